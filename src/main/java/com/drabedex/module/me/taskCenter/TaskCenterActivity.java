/*
 * Runs the task screen, where a logged-in user checks in daily, sees a seven-slot check-in streak
 * and a points total, and tracks profile tasks. onCreate binds the views, builds the presenter,
 * asks it for the task list and wires the click handlers. onResume and each presenter callback end
 * in refresh, which rereads the current user from DownloadUtils and redraws the avatar, points,
 * task buttons and streak. Today's check-in is recorded in PrefsStore under a key built from the
 * uid and the current date; initData reads it, onSignResult writes it, and the signedToday field
 * mirrors it for both check-in handlers.
 */
package com.drabedex.module.me.taskCenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.image.ImageLoader;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.util.AppUtils;
import com.drabedex.module.common.util.DownloadUtils;
import com.drabedex.module.common.util.PrefsStore;
import com.drabedex.module.common.util.StringUtils;
import com.drabedex.module.common.util.TimeUtils;
import com.drabedex.module.common.util.ToastUtils;
import com.drabedex.module.me.MeFragment;
import com.drabedex.module.me.R;
import com.drabedex.module.me.data.model.TaskItem;
import com.drabedex.module.me.adv.RemoveAdvActivity;
import com.drabedex.module.me.userCenter.UserInfoActivity;
import com.drabedex.module.me.userCenter.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class TaskCenterActivity extends BaseActivity implements TaskCenterContract.TaskCenterView {
    ImageView userLogo,backButton,boneImage1,boneImage2,boneImage3,
    boneImage4,boneImage5,boneImage6,boneImage7;
    TextView currentScoreText,mobileButton,nicknameButton,birthdayButton,sexButton,
    uploadButton,daySignButton,playButton,shareButton;
    LinearLayout headLayout;
    LinearLayout scoreRemoveAdvLayout;
    Context context;
    ArcRectangleView arcView;
    TaskCenterContract.TaskCenterPresenter presenter;
    UserEntity user;
    List<TaskItem> tasks;
    /**
     * Streak length parsed from the user's sign_days in refresh; it stays -1 until a non-empty
     * value arrives.
     */
    int signDayCount=-1;
    /**
     * True once today's check-in key is found in PrefsStore or a successful sign result arrives.
     * Both check-in handlers consult it, and refresh uses it to pick which streak branch to draw.
     */
    boolean signedToday=false;
    /**
     * Last parsed point total. It is left unchanged when the user's point string is empty, so the
     * label then shows the previous value, which starts at 0.
     */
    int points=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_center);
        context=this;
        ARouter.getInstance().inject(this);
        // initData and setListeners both use the views found here, so this call must come first.
        initViews();
        initData();
        setListeners();
    }

    @Override
    protected void initViews() {
        backButton=findViewById(R.id.iv_back);
        userLogo=findViewById(R.id.iv_user_logo);
        arcView=findViewById(R.id.arcRectangleView);
        scoreRemoveAdvLayout=findViewById(R.id.ll_score_remove_adv);
        headLayout=findViewById(R.id.ll_head);
        currentScoreText=findViewById(R.id.tv_current_score);
        boneImage1=findViewById(R.id.iv_bone_1);
        boneImage2=findViewById(R.id.iv_bone_2);
        boneImage3=findViewById(R.id.iv_bone_3);
        boneImage4=findViewById(R.id.iv_bone_4);
        boneImage5=findViewById(R.id.iv_bone_5);
        boneImage6=findViewById(R.id.iv_bone_6);
        boneImage7=findViewById(R.id.iv_bone_7);
        mobileButton=findViewById(R.id.tv_btn_mobile);
        nicknameButton=findViewById(R.id.tv_btn_nicename);
        birthdayButton=findViewById(R.id.tv_btn_birthday);
        sexButton=findViewById(R.id.tv_btn_sex);
        uploadButton=findViewById(R.id.tv_btn_upload);
        daySignButton=findViewById(R.id.tv_btn_day_sign);
        playButton=findViewById(R.id.tv_btn_play);
        shareButton=findViewById(R.id.tv_btn_share);
    }
    /**
     * Loads the avatar only for a logged-in user with a non-empty avatar URL, and skips the load
     * while the activity is finishing. A logged-out user gets the sign-in drawable instead. A
     * missing current user shows a toast and ends the activity.
     */
    public void loadAvatar(){
        if(MeFragment.isLoggedIn){
            user = DownloadUtils.getCurrentUser();
            if (user == null) {
                ToastUtils.show("重新登录...");
                finish();
                return;
            }
            if (user.getAvater() != null && user.getAvater().length() > 0&&!isFinishing()){
                // The stored AVATER_UPDATE value is appended as a t query parameter, so a new
                // stored value gives a different URL string for the same avatar path, e.g.
                // ".../a.png" becomes ".../a.png?t=3".
                String version=PrefsStore.getInstance().getString("AVATER_UPDATE");
                ImageLoader.loadImage(this, user.getAvater()+"?t="+version,userLogo, R.drawable.ic_sign_in);
            }
        }else{
            userLogo.setImageResource(R.drawable.ic_sign_in);
        }
    }
    /**
     * Needs a current user; without one it shows a toast and finishes before any presenter work
     * runs. The check-in key has the form task_sign_<uid>_<date>, so it is separate for each user
     * and starts empty on a new date. A null lookup means no check-in has been recorded today.
     */
    @Override
    protected void initData() {
        arcView = new ArcRectangleView(this);
        arcView.invalidate();
        user = DownloadUtils.getCurrentUser();
        if (user == null) {
            ToastUtils.show("重新登录...");
            finish();
            return;
        }
        // The list is created before loading starts, because showTasks clears and refills this
        // same instance.
        tasks=new ArrayList<>();
        // loadTasks on the next line needs the presenter field to be assigned through setPresenter
        // by the time start returns. The loaded tasks come back through showTasks.
        new TaskCenterPresenterImpl(context, this).start(true);
        presenter.loadTasks(user);
        String strSign=PrefsStore.getInstance().getString("task_sign_" + user.getUid() + "_" + TimeUtils.getCurrentDate());
        if(strSign==null){
            daySignButton.setText("去完成");
            daySignButton.setBackgroundResource(R.drawable.btn_tofinish_click);
        }else{
            signedToday=true;
            daySignButton.setText("已完成");
            daySignButton.setBackgroundResource(R.drawable.bg_top_bar_edittext);
        }
    }

    /**
     * Attaches all click handlers. The views must already be bound by initViews.
     */
    @Override
    protected void setListeners() {
        // Ad removal needs a login. Without one, a toast is shown and LoginActivity opens with
        // loginType 1.
        scoreRemoveAdvLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MeFragment.isLoggedIn){//已登录
                    Intent intent=new Intent(AppUtils.getContext(), RemoveAdvActivity.class);
                    startActivity(intent);
                }else{//未登录，弹出登陆窗口
                    ToastUtils.show("请先登录...");
                    Intent intent = new Intent(AppUtils.getContext(), LoginActivity.class);
                    intent.putExtra("loginType", 1);
                    startActivity(intent);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping the header starts the same check-in as daySignButton, but it also rereads the
        // points at once. The server's answer still arrives later through onSignResult, which
        // redraws again.
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if(!signedToday){
                        presenter.signIn(user);
                        updatePoints();
                    }else{
                        ToastUtils.show("您今天已经签到过...");
                    }
            }
        });
        mobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Nickname, birthday, sex and upload all open UserInfoActivity. The refresh in onResume
        // picks up any edits when the user returns.
        nicknameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(context, UserInfoActivity.class);
                startActivity(in);
            }
        });
        birthdayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(context, UserInfoActivity.class);
                startActivity(in);
            }
        });
        sexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(context, UserInfoActivity.class);
                startActivity(in);
            }
        });
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(context, UserInfoActivity.class);
                startActivity(in);
            }
        });
        // A second check-in on the same day is refused on the client side with a toast, based on
        // signedToday.
        daySignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!signedToday){
                    presenter.signIn(user);
                }else{
                    ToastUtils.show("您今天已经签到过...");
                }
            }
        });
        // The play and share buttons both route to /video/play with type 0.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/video/play").withInt("type", 0).navigation();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/video/play").withInt("type", 0).navigation();
            }
        });
    }

    /**
     * Redraws on every return to the screen, so profile edits or a new check-in made elsewhere
     * show up here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Maps task ids 4 to 8 onto the mobile, nickname, birthday, sex and upload buttons. Any status
     * other than "0" counts as done, and a null status counts as done too. A button is only ever
     * switched to completed here, never back. Ids outside 4..8 are ignored.
     */
    void updateTaskStatus(){
        String taskId,status;
        for (TaskItem taskItem:tasks){
            taskId=taskItem.getTaskId();
            status=taskItem.getStatus();
            boolean done=!"0".equals(status);
            if("4".equals(taskId)){
                if(done){
                    mobileButton.setText("已完成");
                    mobileButton.setBackgroundResource(R.drawable.bg_top_bar_edittext);
                }
            }else if("5".equals(taskId)){
                if(done){
                    nicknameButton.setText("已完成");
                    nicknameButton.setBackgroundResource(R.drawable.bg_top_bar_edittext);
                }
            }else if("6".equals(taskId)){
                if(done){
                    birthdayButton.setText("已完成");
                    birthdayButton.setBackgroundResource(R.drawable.bg_top_bar_edittext);
                }
            }else if("7".equals(taskId)){
                if(done){
                    sexButton.setText("已完成");
                    sexButton.setBackgroundResource(R.drawable.bg_top_bar_edittext);
                }
            }else if("8".equals(taskId)){
                if(done){
                    uploadButton.setText("已完成");
                    uploadButton.setBackgroundResource(R.drawable.bg_top_bar_edittext);
                }
            }
        }
    }
    /**
     * loadAvatar and updatePoints each reread the user and can finish the activity. The user is
     * then read a third time here, so the checks below see the latest stored record. Each profile
     * button is set only from whether its field is empty, which replaces whatever updateTaskStatus
     * set before.
     */
    void refresh(){
        loadAvatar();
        updatePoints();
        user = DownloadUtils.getCurrentUser();
        if (user == null) {
            ToastUtils.show("重新登录...");
            finish();
            return;
        }
        // An empty field shows the unfinished label and the clickable style. A filled field shows
        // the completed style.
        if(StringUtils.isEmpty(user.getMobile())){
            mobileButton.setText("未完成");
            mobileButton.setBackgroundResource(R.drawable.btn_login_click);
        }else{
            mobileButton.setText("已完成");
            mobileButton.setBackgroundResource(R.drawable.bg_top_bar_edittext);
        }
        if(StringUtils.isEmpty(user.getBaby_nikename())){
            nicknameButton.setText("未完成");
            nicknameButton.setBackgroundResource(R.drawable.btn_login_click);
        }else{
            nicknameButton.setText("已完成");
            nicknameButton.setBackgroundResource(R.drawable.bg_top_bar_edittext);
        }
        if(StringUtils.isEmpty(user.getBaby_birth())){
            birthdayButton.setText("未完成");
            birthdayButton.setBackgroundResource(R.drawable.btn_login_click);
        }else{
            birthdayButton.setText("已完成");
            birthdayButton.setBackgroundResource(R.drawable.bg_top_bar_edittext);
        }
        if(StringUtils.isEmpty(user.getBaby_sex())){
            sexButton.setText("未完成");
            sexButton.setBackgroundResource(R.drawable.btn_login_click);
        }else{
            sexButton.setText("已完成");
            sexButton.setBackgroundResource(R.drawable.bg_top_bar_edittext);
        }
        if(StringUtils.isEmpty(user.getAvater())){
            uploadButton.setText("未完成");
            uploadButton.setBackgroundResource(R.drawable.btn_login_click);
        }else{
            uploadButton.setText("已完成");
            uploadButton.setBackgroundResource(R.drawable.bg_top_bar_edittext);
        }
        // The streak is redrawn from scratch: resetSignBones runs first, then bones 1..n are lit,
        // where n is sign_days. For example, sign_days "3" lights bones 1 to 3. With no sign_days
        // value, the bones are left as they were.
        if(!StringUtils.isEmpty(user.getSign_days())){
            signDayCount=StringUtils.toInt(user.getSign_days());
            Log.e("====tag==","====="+signDayCount);
            resetSignBones();
            // After today's check-in, n = 0 is treated as a finished week and lights all seven
            // bones. Values of 7 or more, or below 0, leave every bone reset.
            if(signedToday){
                if(signDayCount==1){
                    boneImage1.setImageResource(R.drawable.bg_sign_in_ok_1);boneImage1.setBackgroundResource(R.drawable.bg_sign_sel);
                }else if(signDayCount==2){
                    boneImage1.setImageResource(R.drawable.bg_sign_in_ok_1);boneImage1.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage2.setImageResource(R.drawable.bg_sign_in_ok_2);boneImage2.setBackgroundResource(R.drawable.bg_sign_sel);
                }else if(signDayCount==3){
                    boneImage1.setImageResource(R.drawable.bg_sign_in_ok_1);boneImage1.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage2.setImageResource(R.drawable.bg_sign_in_ok_2);boneImage2.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage3.setImageResource(R.drawable.bg_sign_in_ok_3);boneImage3.setBackgroundResource(R.drawable.bg_sign_sel);
                }else if(signDayCount==4){
                    boneImage1.setImageResource(R.drawable.bg_sign_in_ok_1);boneImage1.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage2.setImageResource(R.drawable.bg_sign_in_ok_2);boneImage2.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage3.setImageResource(R.drawable.bg_sign_in_ok_3);boneImage3.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage4.setImageResource(R.drawable.bg_sign_in_ok_4);boneImage4.setBackgroundResource(R.drawable.bg_sign_sel);
                }else if(signDayCount==5){
                    boneImage1.setImageResource(R.drawable.bg_sign_in_ok_1);boneImage1.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage2.setImageResource(R.drawable.bg_sign_in_ok_2);boneImage2.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage3.setImageResource(R.drawable.bg_sign_in_ok_3);boneImage3.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage4.setImageResource(R.drawable.bg_sign_in_ok_4);boneImage4.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage5.setImageResource(R.drawable.bg_sign_in_ok_5);boneImage5.setBackgroundResource(R.drawable.bg_sign_sel);
                }else if(signDayCount==6) {
                    boneImage1.setImageResource(R.drawable.bg_sign_in_ok_1);boneImage1.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage2.setImageResource(R.drawable.bg_sign_in_ok_2);boneImage2.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage3.setImageResource(R.drawable.bg_sign_in_ok_3);boneImage3.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage4.setImageResource(R.drawable.bg_sign_in_ok_4);boneImage4.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage5.setImageResource(R.drawable.bg_sign_in_ok_5);boneImage5.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage6.setImageResource(R.drawable.bg_sign_in_ok_6);boneImage6.setBackgroundResource(R.drawable.bg_sign_sel);
                }else if(signDayCount==0) {
                    boneImage1.setImageResource(R.drawable.bg_sign_in_ok_1);boneImage1.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage2.setImageResource(R.drawable.bg_sign_in_ok_2);boneImage2.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage3.setImageResource(R.drawable.bg_sign_in_ok_3);boneImage3.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage4.setImageResource(R.drawable.bg_sign_in_ok_4);boneImage4.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage5.setImageResource(R.drawable.bg_sign_in_ok_5);boneImage5.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage6.setImageResource(R.drawable.bg_sign_in_ok_6);boneImage6.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage7.setImageResource(R.drawable.bg_sign_in_ok_7);boneImage7.setBackgroundResource(R.drawable.bg_sign_sel);
                }
            }else{
                // Before today's check-in, n = 0 lights nothing, because it is not treated as a
                // finished week. The same happens for values of 7 or more, or below 0.
                if(signDayCount==1){
                    boneImage1.setImageResource(R.drawable.bg_sign_in_ok_1);boneImage1.setBackgroundResource(R.drawable.bg_sign_sel);
                }else if(signDayCount==2){
                    boneImage1.setImageResource(R.drawable.bg_sign_in_ok_1);boneImage1.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage2.setImageResource(R.drawable.bg_sign_in_ok_2);boneImage2.setBackgroundResource(R.drawable.bg_sign_sel);
                }else if(signDayCount==3){
                    boneImage1.setImageResource(R.drawable.bg_sign_in_ok_1);boneImage1.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage2.setImageResource(R.drawable.bg_sign_in_ok_2);boneImage2.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage3.setImageResource(R.drawable.bg_sign_in_ok_3);boneImage3.setBackgroundResource(R.drawable.bg_sign_sel);
                }else if(signDayCount==4){
                    boneImage1.setImageResource(R.drawable.bg_sign_in_ok_1);boneImage1.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage2.setImageResource(R.drawable.bg_sign_in_ok_2);boneImage2.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage3.setImageResource(R.drawable.bg_sign_in_ok_3);boneImage3.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage4.setImageResource(R.drawable.bg_sign_in_ok_4);boneImage4.setBackgroundResource(R.drawable.bg_sign_sel);
                }else if(signDayCount==5){
                    boneImage1.setImageResource(R.drawable.bg_sign_in_ok_1);boneImage1.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage2.setImageResource(R.drawable.bg_sign_in_ok_2);boneImage2.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage3.setImageResource(R.drawable.bg_sign_in_ok_3);boneImage3.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage4.setImageResource(R.drawable.bg_sign_in_ok_4);boneImage4.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage5.setImageResource(R.drawable.bg_sign_in_ok_5);boneImage5.setBackgroundResource(R.drawable.bg_sign_sel);
                }else if(signDayCount==6) {
                    boneImage1.setImageResource(R.drawable.bg_sign_in_ok_1);boneImage1.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage2.setImageResource(R.drawable.bg_sign_in_ok_2);boneImage2.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage3.setImageResource(R.drawable.bg_sign_in_ok_3);boneImage3.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage4.setImageResource(R.drawable.bg_sign_in_ok_4);boneImage4.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage5.setImageResource(R.drawable.bg_sign_in_ok_5);boneImage5.setBackgroundResource(R.drawable.bg_sign_sel);
                    boneImage6.setImageResource(R.drawable.bg_sign_in_ok_6);boneImage6.setBackgroundResource(R.drawable.bg_sign_sel);
                }
            }
        }
    }
    /**
     * Puts all seven bones back to the unlit image and background. refresh calls it before
     * lighting, so a shorter streak never leaves extra bones lit.
     */
    private void resetSignBones(){
        boneImage1.setImageResource(R.drawable.bg_sign_in_1);boneImage1.setBackgroundResource(R.drawable.bg_sign_nor);
        boneImage2.setImageResource(R.drawable.bg_sign_in_2);boneImage2.setBackgroundResource(R.drawable.bg_sign_nor);
        boneImage3.setImageResource(R.drawable.bg_sign_in_3);boneImage3.setBackgroundResource(R.drawable.bg_sign_nor);
        boneImage4.setImageResource(R.drawable.bg_sign_in_4);boneImage4.setBackgroundResource(R.drawable.bg_sign_nor);
        boneImage5.setImageResource(R.drawable.bg_sign_in_5);boneImage5.setBackgroundResource(R.drawable.bg_sign_nor);
        boneImage6.setImageResource(R.drawable.bg_sign_in_6);boneImage6.setBackgroundResource(R.drawable.bg_sign_nor);
        boneImage7.setImageResource(R.drawable.bg_sign_in_7);boneImage7.setBackgroundResource(R.drawable.bg_sign_nor);
    }
    /**
     * No loading indicator is shown on this screen.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * The presenter hands itself in here, and every presenter call in this class goes through this
     * field.
     */
    @Override
    public void setPresenter(TaskCenterContract.TaskCenterPresenter presenter) {
        this.presenter=presenter;
    }

    /**
     * A non-null user means the check-in succeeded. The record is saved, today's key is written
     * with "1" so a later initData sees it, and the screen is redrawn. If code is "0" and
     * sign_days is 0 (a wrapped seven-day week), a reward of "1000" points is requested, and the
     * answer comes through onPointsResult. Code "1" shows the server message whether or not a user
     * came back.
     */
    @Override
    public void onSignResult(UserEntity user, String code, String message) {
        if(user!=null){
            // This user is the parameter, which shadows the field. It is saved before updatePoints
            // and refresh reread the current user.
            user.updateAll();
            updatePoints();
            signedToday=true;
            // The key uses the same format initData reads, so a check-in survives leaving and
            // reopening the screen on the same date.
            PrefsStore.getInstance().putString("task_sign_" + user.getUid() + "_" + TimeUtils.getCurrentDate(),"1");
            daySignButton.setText("已完成");
            daySignButton.setBackgroundResource(R.drawable.bg_top_bar_edittext);
            refresh();
            if("0".equals(code)) {//一周签到
                if(!StringUtils.isEmpty(user.getSign_days())&&StringUtils.toInt(user.getSign_days())==0){
                    presenter.claimReward(user, "继续签到7天", "1000");
                }
            }
        }
        if("1".equals(code)) {//提示错误信息
            ToastUtils.show(message);
        }

    }

    /**
     * Saves the returned user and shows the reward dialog only when a user came back. refresh runs
     * in every case.
     */
    @Override
    public void onPointsResult(UserEntity user, String code, String message) {
        if(user!=null){
            user.updateAll();
            showPointsDialog();
        }
        refresh();
    }

    /**
     * setContentView is called after show(), so it replaces the layout that show() installs. The
     * ok and close buttons are then looked up in that new content, and both only dismiss the
     * dialog.
     */
    void showPointsDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this,R.style.dialogTheme).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_task_sign_point);
        window.setGravity(Gravity.CENTER);
        ImageButton okButton = window.findViewById(R.id.ok_btn);
        ImageView closeButton = window.findViewById(R.id.item_del_img);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * A null or empty list keeps the earlier tasks untouched. A non-empty list replaces them and
     * updates the task buttons. refresh runs afterward in both cases, and its profile-field checks
     * decide the final button states.
     */
    @Override
    public void showTasks(List<TaskItem> list) {
        if(list!=null&&list.size()>0){
            tasks.clear();
            tasks.addAll(list);
            updateTaskStatus();
        }
        refresh();
    }
    /**
     * Rereads the current user and parses its point string into points; a null or empty string
     * keeps the old value. Integer.parseInt throws NumberFormatException for text that is not a
     * plain integer, e.g. "12.5". A missing user shows a toast and finishes the activity.
     */
    void updatePoints(){
        user = DownloadUtils.getCurrentUser();
        if (user == null) {
            ToastUtils.show("重新登录...");
            finish();
            return;
        }
        if(user.getPoint()!=null&&user.getPoint().length()>0){
            points= Integer.parseInt(user.getPoint());
        }
        currentScoreText.setText("当前积分："+points);
    }
}
