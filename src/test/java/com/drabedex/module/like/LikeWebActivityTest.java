/*
 * Checks that the "/like/web" ARouter route starts LikeWebActivity with its loadURL extra. It then
 * checks that the screen loads that URL into its WebView under the like_web_title toolbar title.
 * Last, it checks that showTitle keeps a long title on one line between the toolbar's side
 * buttons.
 */
package com.drabedex.module.like;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.server.StandInServer;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LikeWebActivityTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    public void routeOpensTheScreenWhichLoadsItsUrl() throws Exception {
        // ARouter has to be initialised before build() can resolve the route.
        ARouter.init(RuntimeEnvironment.getApplication());
        String url = StandInServer.start() + "media/page/welcome.html"; // the splash ad's link
        ARouter.getInstance().build("/like/web").withString("loadURL", url).navigation();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LikeWebActivity.class.getName(), started.getComponent().getClassName());

        // The recorded Intent builds the activity, so the extra arrives the way the route sent it.
        LikeWebActivity activity = Robolectric.buildActivity(LikeWebActivity.class, started).setup().get();
        assertEquals(activity.getString(R.string.like_web_title),
                ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString());
        // A second of looper time lets the WebView's load run before getUrl is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(url, ((WebView) activity.findViewById(R.id.webView)).getUrl());

        // A long page title stays on one line between the bar's side buttons.
        activity.showTitle("https://app.example/doc/agreement.php?id=3&from=the-agreement-dialog");
        // Idling lets the new title be measured and laid out before its line count and bounds are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView title = activity.findViewById(R.id.tv_toolbar_title);
        assertEquals(1, title.getLineCount());
        int side = activity.findViewById(R.id.iv_toolbar_back).getRight();
        // The title may not start before the back button's right edge. It must also end at least
        // that same distance from the parent's right edge, so room is left on both sides.
        assertTrue(title.getLeft() >= side);
        assertTrue(title.getRight() <= ((View) title.getParent()).getWidth() - side);
    }
}
