// Stand-in for PhotoView (com.github.chrisbanes.photoview, not served): the app uses it only as an
// ImageView inflated from layouts, so it is a plain ImageView without the zoom gestures.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
