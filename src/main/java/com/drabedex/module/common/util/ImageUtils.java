package com.drabedex.module.common.util;

import android.widget.ImageView;

import com.drabedex.module.common.image.ImageLoader;

public class ImageUtils {

    /** Loads the picture into the view; placeholder 0 means none. */
    public static void loadImage(String url, ImageView view, int placeholder) {
        ImageLoader.loadImage(view.getContext(), url, view, placeholder);
    }
}
