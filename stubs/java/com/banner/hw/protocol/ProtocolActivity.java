// Stand-in for the Huawei ads demo helper com.banner.hw.protocol.ProtocolActivity: a plain
// agree/decline screen. The answer is stored under PreferenceUtil.KEY_PROTOCOL (read by
// PreferenceUtil and ProtocolHelper) and returned as RESULT_OK (agree) or RESULT_CANCELED.
package com.banner.hw.protocol;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.banner.hw.util.PreferenceUtil;

/**
 * Builds its layout in code, with padding of 24 dp scaled by display density (48 px at density 2),
 * and either button stores its answer before setting the result and finishing.
 */
public class ProtocolActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(this);
        message.setText("使用本应用前，请阅读并同意用户协议和隐私政策。");
        message.setPadding(0, 0, 0, padding);
        root.addView(message);
        root.addView(answerButton("同意", true));
        root.addView(answerButton("不同意", false));
        setContentView(root);
    }

    private Button answerButton(String text, final boolean agreed) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceUtil.putBoolean(ProtocolActivity.this, PreferenceUtil.KEY_PROTOCOL, agreed);
                setResult(agreed ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        });
        return button;
    }
}
