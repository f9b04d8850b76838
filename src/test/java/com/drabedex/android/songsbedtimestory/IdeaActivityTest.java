/*
 * Robolectric tests of IdeaActivity. After setup the feedback fragment is present and the back
 * view finishes the screen. A recreated activity holds exactly one child in the feedback
 * container.
 */
package com.drabedex.android.songsbedtimestory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdeaActivityTest {

    @Test
    public void feedbackConversationWithBackButton() {
        IdeaActivity activity = Robolectric.buildActivity(IdeaActivity.class).setup().get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.feedback_fragment_container));
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecreatedScreenShowsOneFeedbackConversation() {
        IdeaActivity activity = Robolectric.buildActivity(IdeaActivity.class).setup().recreate().get();
        // One child after recreate means the restored screen did not add a second feedback view.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.feedback_fragment_container)).getChildCount());
        // The test only needs this call with a null intent to return without throwing.
        activity.onNewIntent(null);
    }
}
