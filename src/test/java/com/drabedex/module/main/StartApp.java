/*
 * Launches the app the way the home screen would and reports what ends up on screen instead of
 * asserting anything. The launcher activity named by the package manager's launch intent is built
 * and set up, the main looper is idled, and the latest dialog is taken. The activity's visible
 * texts are then printed, its decor view is drawn into a bitmap, and any showing dialog is drawn
 * centred over a dimmed layer. The bitmap is saved as a PNG at the path from the screenshot
 * property.
 */
package com.drabedex.module.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabedex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, not a test: starts the app under Robolectric as the launcher does (the
 * server stand-in in this JVM, the manifest's application and launcher activity created and
 * resumed), prints the activity on screen and its visible texts, and writes a screenshot to
 * target/screenshot.png (or -Dscreenshot=FILE).
 * mvn -o -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    static {
        // Runs once when the class is initialised, not before each test.
        StandInServer.start();
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launch component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling runs whatever setup posted to the main looper before the screen is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // Taken before drawing so the check below sees whatever dialog the launch showed; it may
        // be null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Server stand-in: " + System.getProperty("server.url"));
        System.out.println("On screen: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size; a width or height of zero makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            View dialogView = dialog.getWindow().getDecorView();
            printTexts(dialogView);
            // The dialog window is not in the activity's view tree, so it is measured at up to
            // 9/10 of the screen width and the full height, laid out at the origin and drawn
            // separately.
            dialogView.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() * 9 / 10, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
            dialogView.layout(0, 0, dialogView.getMeasuredWidth(), dialogView.getMeasuredHeight());
            // 0x99000000 is black at about 60% alpha, dimming the activity behind the dialog. The
            // translate then centres the dialog: for example, a 900 px wide dialog on a 1080 px
            // screen starts at x = 90.
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f,
                    (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File file = new File(System.getProperty("screenshot", "target/screenshot.png"));
        FileOutputStream out = new FileOutputStream(file);
        // The quality value 100 is ignored for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Only shown, non-empty texts are printed. Buttons count too, as they are TextViews, and
        // the depth-first walk in child order prints them in layout order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
