/*
 * Replacement for android-gif-drawable's view (working replacement): an ImageView that shows the
 * image (a GIF shows its first frame, as Android decodes it).
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
