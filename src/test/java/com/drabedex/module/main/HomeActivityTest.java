/*
 * Drives HomeActivity's first-run agreement gate under Robolectric. On a first launch the test
 * reads the dialog's clickable spans, opens the second one and checks that it starts
 * LikeWebActivity with a privacy page in its loadURL extra. It then taps btn_ty and expects
 * yszc_ver to become 1, SplashActivity to start and the home screen to finish. The second test
 * stores yszc_ver = 1 before launch and expects no dialog at all, only the jump to SplashActivity.
 */
package com.drabedex.module.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.drabedex.module.common.util.PrefsStore;

import com.drabedex.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        StandInServer.start();
    }

    @Test
    public void firstLaunchAsksForAgreementThenOpensSplash() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = (TextView) dialog.findViewById(R.id.tv_txt12);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // Index 1 picks the second ClickableSpan in the dialog text, and its onClick is called
        // directly with the TextView as the widget instead of touching the link text.
        links[1].onClick(text);
        Intent web = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals("com.drabedex.module.like.LikeWebActivity", web.getComponent().getClassName());
        assertEquals("https://app.example/doc/privacy.php?id=3", web.getStringExtra("loadURL"));

        dialog.findViewById(R.id.btn_ty).performClick();
        assertEquals(1, PrefsStore.getInstance().getInt("yszc_ver"));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void laterLaunchGoesStraightToSplash() {
        PrefsStore.getInstance().putInt("yszc_ver", 1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // No dialog has been created in this test, so the latest dialog stays null when the
        // agreement is already stored.
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
