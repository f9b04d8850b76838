/*
 * Logs a user in by mobile number and password. login first checks both fields locally and, if one
 * is empty, shows a message and focuses that field. It then disables the button and posts both
 * values to user/login/. An answer with retcode "0" and a user replaces the stored users with that
 * user, saves its uid, sets MeFragment.isLoggedIn and finishes with RESULT_OK. Any other answer
 * shows the server's message or a fallback and turns the button back on.
 */
package com.drabedex.module.me.userCenter.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.util.StringUtils;
import com.drabedex.module.me.MeFragment;
import com.drabedex.module.me.R;
import com.drabedex.module.me.data.AccountRequest;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.util.HashMap;
import java.util.Map;

/**
 * Login with mobile number and password, checked by the user server. On success the server's user
 * becomes the device's current user and the screen closes with RESULT_OK.
 */
@Route(path = "/userCenter/login")
public class LoginActivity extends BaseActivity {
    EditText mobileEdit, passwordEdit;
    TextView messageText;
    Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        setListeners();
    }

    @Override
    protected void initViews() {
        mobileEdit = findViewById(R.id.et_login_mobile);
        passwordEdit = findViewById(R.id.et_login_password);
        messageText = findViewById(R.id.tv_login_message);
        loginButton = findViewById(R.id.btn_login);
    }

    @Override
    protected void setListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    void login() {
        String mobile = mobileEdit.getText().toString().trim();
        // The mobile number is trimmed but the password is not, so leading or trailing spaces are
        // part of what is sent.
        String password = passwordEdit.getText().toString();
        // The mobile number is checked first, so with both fields empty only its message shows.
        if (StringUtils.isEmpty(mobile)) {
            mobileEdit.requestFocus();
            messageText.setText("请输入手机号...");
            return;
        }
        if (StringUtils.isEmpty(password)) {
            passwordEdit.requestFocus();
            messageText.setText("请输入密码...");
            return;
        }
        // Clears an earlier validation or server message before the request.
        messageText.setText("");
        // Stays disabled until the answer arrives, so one tap sends one request; every answer path
        // turns it back on first.
        loginButton.setEnabled(false);
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        AccountRequest.post("user/login/", params, new AccountRequest.Callback() {
            @Override
            public void onAnswer(String retcode, String message, JSONObject data) {
                loginButton.setEnabled(true);
                UserEntity user = AccountRequest.user(data);
                // A "0" retcode without a user in data still counts as a failure.
                if (!"0".equals(retcode) || user == null) {
                    messageText.setText(StringUtils.isEmpty(message) ? "登录失败..." : message);
                    return;
                }
                // One user at a time on the device: the new one replaces any other.
                DataSupport.deleteAll(UserEntity.class);
                user.save();
                StringUtils.saveUid(user.getUid(), "");
                // Set only after the new user is stored and its uid saved.
                MeFragment.isLoggedIn = true;
                // A failed login never reaches here, so the screen only finishes on success.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
