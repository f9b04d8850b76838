/*
 * Gates app entry on a one-time agreement prompt. On create it runs the app initializer and then
 * reads the stored "yszc_ver" value. A value of 0 opens a non-cancelable dialog whose text links
 * to the user agreement and privacy policy pages, and any other value goes straight to the splash
 * screen. Agreeing initializes the user manager and analytics, records consent in the prefs store,
 * then moves to splash; declining exits the process.
 */
package com.drabedex.module.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.manager.UserManager;
import com.drabedex.module.common.util.AppInitializer;
import com.drabedex.module.common.util.UmengInitializer;
import com.drabedex.module.common.util.PrefsStore;

public class HomeActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and read by the agree button handler when it initializes
     * analytics.
     */
    Context context;
    /**
     * Finishing here removes this screen from the back stack, so back from splash does not return
     * to the prompt.
     */
    private void jumpToSplash() {
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    private void showAgreementDialog() {

        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialogTheme).create();
        // The dialog is shown before its window content is replaced with the custom layout, and
        // the view lookups below must come after that replacement.
        dialog.show();
        // Both flags stop back presses and outside taps from closing the dialog, so one of the two
        // buttons must be chosen.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_yszc_view);
        TextView tvTxt1 = window.findViewById(R.id.tv_txt11);
        String appName = getString(R.string.app_name1);
        tvTxt1.setText("欢迎使用" + appName + "精选！");
        TextView tvTxt2 = window.findViewById(R.id.tv_txt12);
        String txt_f = "在您使用" + appName + "前，请您认真阅读并了解《用户协议》和《隐私政策》。";
        SpannableStringBuilder style = new SpannableStringBuilder(txt_f);
        // Each span opens the /like/web route with its own document URL and title.
        ClickableSpan clickableSpan=new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ARouter.getInstance().build("/like/web")
                        .withString("loadURL", "https://app.example/doc/agreement.php?id=3")
                        .withString("title", "用户协议")
                        .navigation();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);  //去除超链接的下划线
            }
        };
        ClickableSpan clickableSpan2=new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ARouter.getInstance().build("/like/web")
                        .withString("loadURL", "https://app.example/doc/privacy.php?id=3")
                        .withString("title", "隐私政策")
                        .navigation();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);  //去除超链接的下划线
            }
        };
        // Offsets count back from the end of the sentence: the last character is the full stop,
        // length-7 to length-1 covers the six-character bracketed privacy title, length-8 is the
        // joining character, and length-14 to length-8 covers the six-character bracketed
        // agreement title. Changing the sentence's tail shifts these ranges.
        style.setSpan(clickableSpan, txt_f.length() - 14, txt_f.length() - 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(clickableSpan2, txt_f.length() - 7, txt_f.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Two span objects are used because one span instance can be attached at only one range.
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF2AACFC"));
        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#FF2AACFC"));
        style.setSpan(span2, txt_f.length() - 14, txt_f.length() - 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(span, txt_f.length() - 7, txt_f.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without the link movement method the clickable spans receive no taps.
        tvTxt2.setMovementMethod(LinkMovementMethod.getInstance());
        tvTxt2.setText(style);
        tvTxt2.setHighlightColor(Color.TRANSPARENT);

        Button btnTy = window.findViewById(R.id.btn_ty);
        Button btnBty = window.findViewById(R.id.btn_bty);

        btnTy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // User manager init and onAgreed run before consent is written, and the first-init
                // marker is stored before the analytics initializer runs.
                UserManager.getInstance().init(HomeActivity.this);
                onAgreed(HomeActivity.this);
                // Writing 1 makes the onCreate check skip the dialog on later launches.
                PrefsStore.getInstance().putInt("yszc_ver", 1);
                PrefsStore.getInstance().putInt("is_first_um_init", 100);
                UmengInitializer.init(context);

                jumpToSplash();
            }
        });
        btnBty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                System.exit(0);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        context = this;
        AppInitializer.init();
        //判断是否需要提示用户同意协议
        if (PrefsStore.getInstance().getInt("yszc_ver") == 0) {
            showAgreementDialog();
        } else {

            jumpToSplash();
        }

    }

    public void onAgreed(Context mContext) {

    }
}
