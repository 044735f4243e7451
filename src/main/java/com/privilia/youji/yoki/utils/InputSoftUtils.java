/*
 * Hides the soft keyboard for the window that the given view is attached to.
 */
package com.privilia.youji.yoki.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class InputSoftUtils {

    public static void hideInputKeyWord(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token ties the request to the view's window; 0 means no extra flags.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
