/*
 * Checks the profile screen for the third test account. One test saves the baby's nickname,
 * birthday and sex through the server. The other uploads a picked avatar and reads it back from
 * the server. setUp resets the server and logs in before each test, so
 * DownloadUtils.getCurrentUser holds what the server last returned.
 */
package com.drabedex.module.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.util.DownloadUtils;
import com.drabedex.module.common.util.PrefsStore;
import com.drabedex.module.me.userCenter.UserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        MeTestSupport.start();
        MeTestSupport.loggedIn("13800000003", "test-pass-3");
    }

    @Test
    public void babyProfileIsSavedThroughTheServer() throws Exception {
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_info_nickname)).setText("小宇");
        ((EditText) activity.findViewById(R.id.et_info_birthday)).setText("2021-05-06");
        activity.findViewById(R.id.rb_info_girl).performClick();
        activity.findViewById(R.id.btn_info_save).performClick();
        // The save is answered on another thread, so the test waits for the nickname before
        // reading the other fields. The girl button is stored as sex "2".
        MeTestSupport.waitFor(() -> "小宇".equals(DownloadUtils.getCurrentUser().getBaby_nikename()));
        UserEntity user = DownloadUtils.getCurrentUser();
        assertEquals("2021-05-06", user.getBaby_birth());
        assertEquals("2", user.getBaby_sex());
    }

    @Test
    public void pickedAvatarIsUploaded() throws Exception {
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        activity.findViewById(R.id.iv_info_avatar).performClick();
        // The avatar tap starts a content picker for a result. The test answers it itself with a
        // file URI, as the system picker would.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The AVATER_UPDATE preference becoming non-null marks the end of the upload. After that,
        // the user's avatar holds a URL on the server.
        MeTestSupport.waitFor(() -> PrefsStore.getInstance().getString("AVATER_UPDATE") != null);
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        try (InputStream in = new URL(DownloadUtils.getCurrentUser().getAvater()).openStream()) {
            // Reads the served file one byte at a time until read returns -1, so the whole body
            // can be compared with the bytes written.
            for (int n; (n = in.read()) >= 0; ) {
                served.write(n);
            }
        }
        assertArrayEquals(image, served.toByteArray());
    }
}
