/*
 * Replacement for andbase's dialog helper (working replacement): showDialog shows the view in a
 * full-width dialog at the given gravity; removeDialog dismisses the dialog shown last.
 */
package com.ab.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class AbDialogUtil {
    private static Dialog shown;

    public static void showDialog(View view, int gravity) {
        removeDialog(view.getContext());
        final Dialog dialog = new Dialog(view.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(gravity);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (shown == dialog) {
                    shown = null;
                }
            }
        });
        shown = dialog;
        dialog.show();
    }

    public static void removeDialog(Context context) {
        if (shown != null) {
            shown.dismiss();
            shown = null;
        }
    }
}
