/*
 * Drives the report form's submit button and checks the toast after each tap. Empty fields are
 * named one at a time, and the named field takes the focus. Once every field is filled, the form
 * confirms the submission.
 */
package com.drabedex.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReporAppActivityTest {

    @Test
    public void fieldsAreCheckedInOrderThenConfirmed() {
        ReporAppActivity activity = Robolectric.buildActivity(ReporAppActivity.class).setup().get();
        assertEquals("举报", ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString());
        EditText title = activity.findViewById(R.id.et_1);
        EditText content = activity.findViewById(R.id.et_2);
        EditText contact = activity.findViewById(R.id.et_3);
        // The content is filled, so after the title the contact is named.
        String[] prompts = {"请输入举报标题...", "请输入联系人...", "提交成功，查看进度请联系客服..."};
        EditText[] fields = {title, contact};
        content.setText("内容");
        // Three taps: the first names the title and the second the contact, since the content was
        // filled beforehand. The third, with all filled, gets the success text. fields is one
        // shorter than prompts, so after the last tap nothing is filled.
        for (int i = 0; i < prompts.length; i++) {
            activity.findViewById(R.id.ok_btn).performClick();
            assertEquals(prompts[i], ShadowToast.getTextOfLatestToast());
            if (i < fields.length) {
                assertTrue(fields[i].hasFocus());
                fields[i].setText("x");
            }
        }
    }
}
