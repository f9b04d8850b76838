/*
 * Shows a full-screen opening image over the activity's content view, with a skip label counting
 * down once a second, and caches the image for the next launch. show builds the view, adds it to
 * android.R.id.content and schedules the countdown Runnable. Each tick lowers secondsLeft until
 * dismiss(false), while tapping the label calls dismiss(true). stop ends the countdown by setting
 * stopped and removing the pending tick, and dismiss checks stopped so onDismiss is reported at
 * most once. updateData saves the image file plus its URL and link in PrefsStore for a later
 * launch's constructor to read.
 */
package com.drabedex.module.main.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.module.common.util.PrefsStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The opening image: the image saved by updateData (or a default drawable) laid over the whole
 * screen for some seconds, with a countdown that can be tapped to skip.
 */
public class SplashView extends FrameLayout {
    /**
     * Records which URL the saved file came from, which lets updateData skip the download when the
     * same URL comes again.
     */
    private static final String KEY_IMAGE_URL = "splash_image_url";
    private static final String KEY_IMAGE_LINK = "splash_image_link";
    private static final String IMAGE_FILE = "splash_image";

    public interface OnSplashActionListener {
        /**
         * The time ran out (false) or the user skipped (true).
         */
        void onDismiss(boolean skipped);

        void onImageClick(String link);
    }

    /**
     * Created while the view is constructed, so it posts to that thread's Looper; the countdown
     * runs there.
     */
    private final Handler handler = new Handler();
    private final Activity activity;
    private final TextView skipText;
    private final OnSplashActionListener listener;
    /**
     * The number on the label; the first tick, one second after show, lowers it.
     */
    private int secondsLeft;
    private boolean stopped;

    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            // With seconds = 3 the label reads 3, the ticks at one and two seconds show 2 and 1,
            // and the tick at three seconds reaches 0 and dismisses. A start of 1 or less
            // dismisses on the first tick.
            secondsLeft--;
            if (secondsLeft <= 0) {
                dismiss(false);
            } else {
                skipText.setText("跳过 " + secondsLeft);
                handler.postDelayed(this, 1000);
            }
        }
    };

    private SplashView(Activity activity, int seconds, int defaultImageRes, OnSplashActionListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.secondsLeft = seconds;
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        File file = imageFile(activity);
        // decodeFile yields null for a file it cannot decode, so an unreadable cached image falls
        // back to the default drawable.
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        // The link belongs to the saved image, so the default image has none.
        final String link = bitmap != null ? PrefsStore.getInstance().getString(KEY_IMAGE_LINK) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(defaultImageRes);
        }
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An absent or empty link makes the image ignore taps, as does any tap after the
                // countdown has stopped.
                if (link != null && link.length() > 0 && !stopped) {
                    SplashView.this.listener.onImageClick(link);
                    // Only a tap that leaves the screen ends the countdown.
                    if (SplashView.this.activity.isFinishing()) {
                        stop();
                    }
                }
            }
        });
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        skipText = new TextView(activity);
        skipText.setText("跳过 " + seconds);
        skipText.setTextColor(Color.WHITE);
        skipText.setBackgroundColor(0x88000000);
        // 8dp in pixels, which gives the label 16dp horizontal and 8dp vertical padding, and
        // margins of 8dp left, 24dp top and 16dp right.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        skipText.setPadding(2 * padding, padding, 2 * padding, padding);
        skipText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(true);
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT);
        params.setMargins(padding, 3 * padding, 2 * padding, 0);
        addView(skipText, params);
    }

    /**
     * The first tick is posted one second out, so the starting number stays on screen for a full
     * second.
     */
    public static void show(Activity activity, int seconds, int defaultImageRes, OnSplashActionListener listener) {
        SplashView view = new SplashView(activity, seconds, defaultImageRes, listener);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        view.handler.postDelayed(view.countdown, 1000);
    }

    /**
     * Keeps the image and its link for the next launch. A new image URL is downloaded first, and
     * its link is stored once the image is saved.
     */
    public static void updateData(Activity activity, final String imageUrl, final String link) {
        final File file = imageFile(activity);
        // For the same URL with the file present, only the link is rewritten, so a new link for an
        // unchanged image takes effect without a download.
        if (imageUrl.equals(PrefsStore.getInstance().getString(KEY_IMAGE_URL)) && file.exists()) {
            PrefsStore.getInstance().putString(KEY_IMAGE_LINK, link);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The download goes to a ".part" sibling and is renamed onto the image name only
                // when complete, so the constructor never decodes a half-written file.
                File part = new File(file.getPath() + ".part");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(part);
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    out.close();
                    in.close();
                    connection.disconnect();
                    // A failed rename returns before the preferences are written, so the stored
                    // URL still differs and the next call downloads again.
                    if (!part.renameTo(file)) {
                        return;
                    }
                } catch (Exception e) {
                    // Any failure removes the partial file and leaves the stored URL and link as
                    // they were.
                    part.delete();
                    return;
                }
                // The URL and link are written on the main thread only after the file is in place,
                // so the stored URL never names an image that has not been saved.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        PrefsStore.getInstance().putString(KEY_IMAGE_URL, imageUrl);
                        PrefsStore.getInstance().putString(KEY_IMAGE_LINK, link);
                    }
                });
            }
        }).start();
    }

    private static File imageFile(Context context) {
        return new File(context.getFilesDir(), IMAGE_FILE);
    }

    /**
     * The stopped check means a skip tap and the last tick cannot both report a dismissal.
     */
    private void dismiss(boolean skipped) {
        if (!stopped) {
            stop();
            listener.onDismiss(skipped);
        }
    }

    private void stop() {
        stopped = true;
        handler.removeCallbacks(countdown);
    }

    /**
     * Cancels the pending tick when the view leaves the window, so the countdown does not keep
     * posting for a view that is no longer shown.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
