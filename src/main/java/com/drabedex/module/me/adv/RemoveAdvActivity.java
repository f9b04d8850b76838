/*
 * Shows the current user's points and ad state, and offers a 7-day or 30-day exchange. onCreate
 * sends a logged-out user to login and finishes before any layout is set. Otherwise initViews,
 * setListeners and initData run in that order, because initData writes into the views that
 * initViews finds. exchange posts through AccountRequest. On success the returned user is written
 * to the stored rows, replaces the field, and initData redraws from it.
 */
package com.drabedex.module.me.adv;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.banner.BannerAdsUtil;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.util.DownloadUtils;
import com.drabedex.module.common.util.StringUtils;
import com.drabedex.module.common.util.ToastUtils;
import com.drabedex.module.me.R;
import com.drabedex.module.me.data.AccountRequest;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Exchanges the user's points for days without ads. The user server decides: it takes the points,
 * or refuses when they are too few, and answers the user with the new ad-free end (vip_time).
 */
@Route(path = "/me/removeads")
public class RemoveAdvActivity extends BaseActivity {
    TextView pointsText, stateText;
    UserEntity user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = DownloadUtils.getCurrentUser();
        if (user == null) {
            ARouter.getInstance().build("/userCenter/login").navigation();
            finish();
            // The return keeps the view setup from running on an activity with no layout and no
            // user.
            return;
        }
        setContentView(R.layout.activity_remove_adv);
        initViews();
        setListeners();
        initData();
    }

    @Override
    protected void initViews() {
        pointsText = findViewById(R.id.tv_adv_points);
        stateText = findViewById(R.id.tv_adv_state);
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.btn_adv_week).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exchange(7);
            }
        });
        findViewById(R.id.btn_adv_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exchange(30);
            }
        });
    }

    @Override
    protected void initData() {
        pointsText.setText("当前积分：" + StringUtils.toInt(user.getPoint()));
        // Checked in this order: when ads are being shown that state wins, even for a VIP. Next
        // comes a non-zero vip flag, and only then vip_time as the ad-free end.
        if (BannerAdsUtil.getInstance().shouldShowAds()) {
            stateText.setText("当前显示广告");
        } else if (StringUtils.toInt(user.getVip()) != 0) {
            stateText.setText("VIP会员，免广告");
        } else {
            // vip_time is taken as seconds. The 1000L makes the multiplication long, so
            // 2,000,000,000 seconds becomes 2,000,000,000,000 ms instead of overflowing int.
            long end = StringUtils.toInt(user.getVip_time()) * 1000L;
            stateText.setText("免广告至：" + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(end)));
        }
    }

    void exchange(int days) {
        // The uid and password, plus days, which the buttons set to 7 or 30.
        Map<String, Object> params = AccountRequest.userParams(user);
        params.put("days", days);
        AccountRequest.post("user/exchange_point/", params, new AccountRequest.Callback() {
            @Override
            public void onAnswer(String retcode, String message, JSONObject data) {
                UserEntity exchanged = AccountRequest.user(data);
                // Success needs both retcode "0" and a user object. Otherwise the server's message
                // is shown, or a fallback text when it is empty; a network failure also ends here,
                // as retcode "-1".
                if (!"0".equals(retcode) || exchanged == null) {
                    ToastUtils.show(StringUtils.isEmpty(message) ? "兑换失败..." : message);
                    return;
                }
                // LitePal's updateAll with no conditions writes the returned user's values into
                // every stored UserEntity row.
                exchanged.updateAll();
                user = exchanged;
                initData();
                // Lets a caller that started this screen for a result see that an exchange went
                // through.
                setResult(RESULT_OK);
                ToastUtils.show("兑换成功");
            }
        });
    }
}
