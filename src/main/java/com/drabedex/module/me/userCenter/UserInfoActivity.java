/*
 * Edits the current user's baby profile and avatar. If there is no current user, onCreate sends
 * the visitor to the login route and closes. Otherwise it fills the form from the user, wires an
 * avatar tap to an image picker and wires the save button to an update request. Both the form save
 * and the picked image go through send, which posts to the user server, writes the returned user
 * over the stored one, keeps it as user and refills the form.
 */
package com.drabedex.module.me.userCenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.image.ImageLoader;
import com.drabedex.module.common.util.DownloadUtils;
import com.drabedex.module.common.util.PrefsStore;
import com.drabedex.module.common.util.StringUtils;
import com.drabedex.module.common.util.ToastUtils;
import com.drabedex.module.me.R;
import com.drabedex.module.me.data.AccountRequest;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * The baby's nickname, birthday and sex, and the avatar, saved through the user server and then on
 * the device. baby_sex is "1" for a boy and "2" for a girl.
 */
@Route(path = "/userCenter/userinfo")
public class UserInfoActivity extends BaseActivity {
    /**
     * Request code for the image picker, checked in onActivityResult.
     */
    static final int PICK_AVATAR = 1;

    ImageView avatarImage;
    EditText nicknameEdit, birthdayEdit;
    RadioGroup sexGroup;
    Button saveButton;
    /**
     * The user whose fields are shown and sent; send replaces it with the server's answer after
     * each successful save.
     */
    UserEntity user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = DownloadUtils.getCurrentUser();
        if (user == null) {
            // Without a current user nothing here can be filled or sent, so the screen hands over
            // to login and stops before setting its layout.
            ARouter.getInstance().build("/userCenter/login").navigation();
            finish();
            return;
        }
        setContentView(R.layout.activity_user_info);
        initViews();
        initData();
        setListeners();
    }

    @Override
    protected void initViews() {
        avatarImage = findViewById(R.id.iv_info_avatar);
        nicknameEdit = findViewById(R.id.et_info_nickname);
        birthdayEdit = findViewById(R.id.et_info_birthday);
        sexGroup = findViewById(R.id.rg_info_sex);
        saveButton = findViewById(R.id.btn_info_save);
    }

    @Override
    protected void initData() {
        // The field names baby_nikename and avater are spelled as the entity and server use them.
        nicknameEdit.setText(user.getBaby_nikename());
        birthdayEdit.setText(user.getBaby_birth());
        // A sex value other than "1" or "2" checks neither button here.
        if ("1".equals(user.getBaby_sex())) {
            sexGroup.check(R.id.rb_info_boy);
        } else if ("2".equals(user.getBaby_sex())) {
            sexGroup.check(R.id.rb_info_girl);
        }
        if (!StringUtils.isEmpty(user.getAvater())) {
            // The stored AVATER_UPDATE value goes into the URL as t, so the loader fetches again
            // after send stores a new one; for example, a.png with value 1700 becomes
            // a.png?t=1700.
            String version = PrefsStore.getInstance().getString("AVATER_UPDATE");
            ImageLoader.loadImage(this, user.getAvater() + "?t=" + version, avatarImage, R.drawable.ic_sign_in);
        }
    }

    @Override
    protected void setListeners() {
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any image type the picker offers is accepted; the choice comes back to
                // onActivityResult under PICK_AVATAR.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_AVATAR);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> params = AccountRequest.userParams(user);
                params.put("baby_nikename", nicknameEdit.getText().toString().trim());
                params.put("baby_birth", birthdayEdit.getText().toString().trim());
                int sex = sexGroup.getCheckedRadioButtonId();
                // With no button checked, an empty baby_sex is sent; a boy sends "1" and a girl
                // "2".
                params.put("baby_sex", sex == R.id.rb_info_boy ? "1" : sex == R.id.rb_info_girl ? "2" : "");
                // false: a profile save leaves AVATER_UPDATE as it was.
                send("user/update_userinfo/", params, false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code, or a result without a URI does nothing.
        if (requestCode != PICK_AVATAR || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // try-with-resources closes the stream even when reading fails; any exception, including
        // one from a null stream, ends in the read-failed toast.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the stream in 8192-byte pieces until read stops returning bytes; the whole
            // image is held in memory before encoding.
            for (int n; (n = in.read(buffer)) > 0; ) {
                image.write(buffer, 0, n);
            }
            Map<String, Object> params = AccountRequest.userParams(user);
            // The raw bytes are sent as one Base64 string; NO_WRAP leaves out line breaks.
            params.put("avater", Base64.encodeToString(image.toByteArray(), Base64.NO_WRAP));
            // true: a successful upload stores a fresh AVATER_UPDATE value.
            send("user/upload_avater/", params, true);
        } catch (Exception e) {
            ToastUtils.show("读取图片失败...");
        }
    }

    /**
     * Sends a change and keeps the server's answer as the device's user. A new avatar gets a new
     * AVATER_UPDATE value, which the screens add to its URL so the old image is not reused.
     */
    void send(String path, Map<String, Object> params, final boolean newAvatar) {
        // The button stays disabled until the server answers, so no save starts during a request;
        // an avatar upload disables it too.
        saveButton.setEnabled(false);
        AccountRequest.post(path, params, new AccountRequest.Callback() {
            @Override
            public void onAnswer(String retcode, String message, JSONObject data) {
                saveButton.setEnabled(true);
                UserEntity saved = AccountRequest.user(data);
                // A retcode other than "0", or an answer without a user, leaves the stored user
                // and the form unchanged; an empty message falls back to a generic failure text.
                if (!"0".equals(retcode) || saved == null) {
                    ToastUtils.show(StringUtils.isEmpty(message) ? "保存失败..." : message);
                    return;
                }
                // updateAll with no conditions overwrites every stored user row with the returned
                // values.
                saved.updateAll();
                user = saved;
                if (newAvatar) {
                    // The current time in milliseconds only needs to differ from the last value so
                    // that the avatar URL changes.
                    PrefsStore.getInstance().putString("AVATER_UPDATE", String.valueOf(System.currentTimeMillis()));
                }
                // Refills the form from the saved user, which also reloads the avatar under its
                // new URL.
                initData();
                ToastUtils.show("保存成功");
            }
        });
    }
}
