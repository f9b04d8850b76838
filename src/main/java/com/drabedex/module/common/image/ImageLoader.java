/*
 * Every entry point builds its Picasso request through request, which turns a blank URL into
 * either a placeholder-only request or nothing at all. The public methods then add cropping,
 * rounding or a callback before loading into the view. loadWithCallback keeps its Target in a
 * weak-keyed map so the target stays reachable while its view is.
 */
package com.drabedex.module.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.Map;
import java.util.WeakHashMap;

/** Pictures from URLs into image views, with Picasso. An empty URL shows the placeholder. */
public class ImageLoader {

    /**
     * With weak keys, an entry disappears once its ImageView is collected, and a new Target put
     * for the same view replaces the old one.
     */
    private static final Map<ImageView, Target> TARGETS = new WeakHashMap<>();

    public interface ImageLoadCallback {
        void onLoaded(Drawable result);

        void onFailed();
    }

    public static void load(Context context, String url, ImageView view) {
        // Same as the three-argument loadImage, with no placeholder.
        loadImage(context, url, view, 0);
    }

    public static void loadImage(Context context, String url, ImageView view) {
        loadImage(context, url, view, 0);
    }

    /** placeholder 0 means none. */
    public static void loadImage(Context context, String url, ImageView view, int placeholder) {
        RequestCreator request = request(context, url, placeholder);
        if (request != null) {
            request.into(view);
        }
    }

    /** The picture cropped to fill the view. */
    public static void loadBackground(Context context, String url, ImageView view) {
        RequestCreator request = request(context, url, 0);
        if (request != null) {
            // fit waits until the view is measured and scales the picture to its bounds, and
            // centerCrop then cuts off whatever overflows.
            request.fit().centerCrop().into(view);
        }
    }

    /** The picture with corners rounded by radius pixels. */
    public static void loadRounded(Context context, String url, ImageView view, int placeholder, final int radius) {
        RequestCreator request = request(context, url, placeholder);
        if (request == null) {
            return;
        }
        request.transform(new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // The source is drawn through a clamped shader into a new bitmap of the same size
                // with alpha, so the parts outside the rounded rectangle stay transparent.
                Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                        radius, radius, paint);
                // Picasso requires a transformation that returns a new bitmap to recycle its
                // input, and it throws otherwise.
                source.recycle();
                return output;
            }

            @Override
            public String key() {
                // Picasso folds this key into its cache key, so each radius is cached as its own
                // result.
                return "rounded" + radius;
            }
        }).into(view);
    }

    public static void loadWithCallback(Context context, String url, final ImageView view,
                                        final ImageLoadCallback callback) {
        RequestCreator request = request(context, url, 0);
        // A blank URL reports failure at once, on the calling thread, and leaves the view as it
        // was.
        if (request == null) {
            callback.onFailed();
            return;
        }
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The drawable set on the view is the same object handed to onLoaded.
                Drawable drawable = new BitmapDrawable(view.getResources(), bitmap);
                view.setImageDrawable(drawable);
                callback.onLoaded(drawable);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                callback.onFailed();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Picasso keeps targets weakly: this map holds each view's latest one.
        TARGETS.put(view, target);
        request.into(target);
    }

    private static RequestCreator request(Context context, String url, int placeholder) {
        if (url == null || url.trim().isEmpty()) {
            // Example: a blank URL with a placeholder loads just that drawable. With placeholder 0
            // it returns null, and the callers skip loading, so the view keeps what it shows.
            return placeholder == 0 ? null : Picasso.with(context).load(placeholder);
        }
        RequestCreator request = Picasso.with(context).load(url);
        // The placeholder also serves as the error image when the URL fails to load.
        return placeholder == 0 ? request : request.placeholder(placeholder).error(placeholder);
    }
}
