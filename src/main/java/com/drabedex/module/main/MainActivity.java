/*
 * Runs the app's main screen: a top bar, a bottom bar of five tabs that switch among fragments
 * supplied by AppManager, and startup dialogs for privacy consent and app upgrades. onCreate binds
 * views, then initData takes the fragment list, shows the tab whose index was restored from saved
 * state, checks stored upgrade data, and shows the privacy dialog unless it was already accepted.
 * Each select*Tab method first calls resetTabs to clear every tab's styling, then highlights its
 * own tab, sets up the top bar and calls showFragment, which hides the current fragment and adds
 * or shows the target in one transaction. EventBus messages can switch tabs or set
 * quitDialogDisabled. Storage-permission results from either upgrade dialog go through the shared
 * permissionListener, which starts the APK download.
 */
package com.drabedex.module.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.common.base.AppManager;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.bean.MessageEvent;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.image.ImageLoader;
import com.drabedex.module.common.upgradeApp.download.DownloadListener;
import com.drabedex.module.common.upgradeApp.UpgradeUtils;
import com.drabedex.module.common.util.ChannelUtils;
import com.drabedex.module.common.util.DownloadUtils;
import com.drabedex.module.common.util.PrefsStore;
import com.drabedex.module.common.util.ServerClient;
import com.drabedex.module.common.util.ToastUtils;
import com.drabedex.module.common.util.VersionUtils;
import com.drabedex.module.main.search.SearchActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    View topBar;

    LinearLayout animationLayout;

    LinearLayout bottomBar;

    LinearLayout audioLayout;

    LinearLayout playLayout;

    LinearLayout meLayout;

    LinearLayout findLayout;

    TextView tab1Text;

    TextView tab2Text;

    TextView tab3Text;

    TextView tab4Text;

    ImageView tab1Icon;

    ImageView tab2Icon;

    ImageView vipIcon;

    ImageView tab3Icon;

    ImageView tab4Icon;

    ImageView playButton;

    Context context;

    public ImageView menuIcon;

    public ImageView searchIcon;

    public ImageView myWorkIcon;

    public ImageView publishIcon;

    TextView titleText;

    ImageView logoImage;

    DisplayMetrics displayMetrics;

    private long mQuitLastPressedTimeMills = 0;
    private int currentSubIndex = 0;
    private long lastBackPressTime = 0;
    private long lastTimestamp = 0;


    /**
     * These five are filled by position from AppManager's list in initFragments: indices 0–3 go to
     * first through fourth, and index 4 goes to vipFragment.
     */
    private Fragment firstFragment;
    private Fragment secondFragment;
    private Fragment thirdFragment;
    private Fragment fourthFragment;
    private Fragment vipFragment;
    private List<BaseFragment> fragments;

    private FragmentManager fragmentManager;
    /**
     * Starts as a bare Fragment instead of null, so the first showFragment passes its non-null
     * check and the identity check differs for any real tab fragment.
     */
    private Fragment currentFragment = new Fragment();
    /**
     * True only while the download tab is selected (set in selectDownloadTab, cleared by
     * resetTabs). While it is true, the search icon posts "delete" instead of opening search.
     */
    private boolean deleteMode;
    /**
     * Tags are used out of order: selectVipTab uses index 4, selectDownloadTab index 2 and
     * selectMeTab index 3.
     */
    private String[] fragmentTags = {"fragment1", "fragment2", "fragment3", "fragment4", "fragmentHome"};

    /**
     * Ranges over 0..4 in the order of the onClick branches. onSaveInstanceState writes it and
     * onCreate reads it back, so initData reopens the same tab.
     */
    private int currentTabIndex = 0;
    private Intent homeIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initCommon();
        context = this;
        // Must be restored before initData, which reads currentTabIndex to pick the first tab to
        // show.
        if (savedInstanceState != null) {
            currentTabIndex = savedInstanceState.getInt("currTabIndex");
        }

        ARouter.getInstance().inject(this);
        // Registration is paired with the unregister in onDestroy, so onEvent only receives
        // messages while the activity exists.
        EventBus.getDefault().register(this);


        // bindViews has to run first, because initData and setListeners both dereference the view
        // fields it assigns.
        bindViews();
        initData(savedInstanceState);
        setListeners();
    }

    private void initCommon() {
        ServerClient.checkVersion();
    }

    @Override
    protected void bindViews() {
        menuIcon = findViewById(R.id.iv_menu);
        searchIcon = findViewById(R.id.iv_search);
        // Starts with the same search drawable that selectHomeTab and selectGalleryTab set later.
        searchIcon.setBackgroundResource(R.drawable.ic_search_like);
        publishIcon = findViewById(R.id.iv_publish);
        titleText = findViewById(R.id.tv_title);
        logoImage = findViewById(R.id.iv_qinbaoerges);
        myWorkIcon = findViewById(R.id.tv_my_work);
        topBar = findViewById(R.id.inc_top);
        animationLayout = findViewById(R.id.ainmation_lin);
        bottomBar = findViewById(R.id.id_ly_bottombar);
        audioLayout = findViewById(R.id.audio_lin);
        playLayout = findViewById(R.id.play_lin);
        meLayout = findViewById(R.id.me_lin);
        findLayout = findViewById(R.id.find_lin);
        tab1Text = findViewById(R.id.txt1);
        tab2Text = findViewById(R.id.txt2);
        // The third bottom slot (img3) is the VIP icon and has no text field here, so tab3/tab4
        // text and icons map to the fourth and fifth view ids.
        tab3Text = findViewById(R.id.txt4);
        tab4Text = findViewById(R.id.txt5);
        tab1Icon = findViewById(R.id.img1);
        tab2Icon = findViewById(R.id.img2);
        vipIcon = findViewById(R.id.img3);
        tab3Icon = findViewById(R.id.img4);
        tab4Icon = findViewById(R.id.img5);
        playButton = findViewById(R.id.iv_btn_play);
    }


    protected void initData(Bundle savedInstanceState) {
        displayMetrics = getResources().getDisplayMetrics();
        // Loads the avatar into menuIcon before any tab is selected. resetTabs repeats this on
        // every tab change.
        refreshAvatar();
        fragmentManager = getSupportFragmentManager();
        fragments = AppManager.getInstance().getFragments();
        Log.e("====mFragments==", "====mFragments==" + fragments.size());

        // With a null or empty list, no fragment is shown and only a toast tells the user to
        // restart the app.
        if (fragments != null && fragments.size() != 0) {
            initFragments();
            //最后显示当前的Fragment
            if (currentTabIndex == 0)
                selectHomeTab();
            else if (currentTabIndex == 1)
                selectGalleryTab();
            else if (currentTabIndex == 2)
                selectVipTab();
            else if (currentTabIndex == 3)
                selectDownloadTab();
            else if (currentTabIndex == 4)
                selectMeTab();

        }else {
            ToastUtils.show("软件发生未知错误,请重新打开软件...");
        }
        // The upgrade check and the privacy dialog run after the first tab is chosen, whether or
        // not fragments were available. Both dialogs can be created in the same pass.
        checkUpgrade();
        showPrivacyDialog();

    }

    @Override
    protected void setListeners() {

        animationLayout.setOnClickListener(this);
        // bottomBar gets this listener, but onClick has no branch for its id, so a click on it
        // changes nothing.
        bottomBar.setOnClickListener(this);
        audioLayout.setOnClickListener(this);
        playLayout.setOnClickListener(this);
        findLayout.setOnClickListener(this);
        meLayout.setOnClickListener(this);
        playButton.setOnClickListener(this);
        myWorkIcon.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        publishIcon.setOnClickListener(this);
    }



    /**
     * Returns at once when the stored flag is 1. The agree button writes that value, so the dialog
     * appears only until the user accepts once.
     */
    private void showPrivacyDialog(){
        int privacyAgreed = PrefsStore.getInstance().getInt("");
        if(privacyAgreed ==1){
            return;
        }
        // The dialog is shown before its window content is replaced. Cancel and outside-touch are
        // both turned off, so only the two buttons can close it.
        AlertDialog dialog = new AlertDialog.Builder(this,R.style.dialogTheme).create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_yszc_view);
        WebView webView = window.findViewById(R.id.webView);
        // The policy text is a local HTML page from the app's assets.
        webView.loadUrl("file:///android_asset/www/privacy.html");
        Button btn_ty = window.findViewById(R.id.btn_ty);
        Button btn_bty = window.findViewById(R.id.btn_bty);
        btn_ty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepting dismisses the dialog, stores the flag that suppresses it next time,
                // records is_first_um_init as 100, and initializes the analytics SDK with this
                // build's channel.
                dialog.dismiss();
                PrefsStore.getInstance().putInt("",1);
                PrefsStore.getInstance().putInt("is_first_um_init",100);
                String channel=ChannelUtils.getChannel(context);
                UMConfigure.init(context, ""
                        ,channel, UMConfigure.DEVICE_TYPE_PHONE, "");
            }
        });
        btn_bty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Declining ends the whole process, so the app cannot be used without consent.
                System.exit(0);
            }
        });
    }
    /**
     * Only empty fields are filled, so a repeated call keeps the existing fragments. If the list
     * has fewer than five entries, get throws, the catch swallows it, and the later fields stay
     * null; showFragment then skips those tabs.
     */
    private void initFragments() {
        try {
            if (firstFragment == null) {
                firstFragment =  fragments.get(0);
            }
            if (secondFragment == null) {
                secondFragment =  fragments.get(1);
            }
            if (thirdFragment == null) {
                thirdFragment =  fragments.get(2);
            }
            if (fourthFragment == null) {
                fourthFragment =  fragments.get(3);
            }
            if (vipFragment == null) {
                vipFragment =  fragments.get(4);
            }
        } catch (Exception e){
            e.printStackTrace();}
        }

    /**
     * Does nothing if the target is null or is already current. Otherwise it hides the current
     * fragment and shows the target in one transaction, adding the target first if it is not yet
     * attached.
     */
    private void showFragment(Fragment showFragment, String tag) {
        try {
            Log.e("====showFragment==",tag + "=====000==" + showFragment +  "==" + currentFragment );

            if (showFragment != null && currentFragment != null ) {
                if(currentFragment == showFragment){
                    return;}
                Log.e("====showFragment==","=====111==");
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The old fragment is hidden, not removed, so each tab keeps its views and state
                // between switches.
                transaction.hide(currentFragment);
                // currentFragment is updated before commit, so the next call compares against the
                // new tab even though the transaction runs asynchronously.
                currentFragment = showFragment;
                if (!showFragment.isAdded()) {
                    Log.e("====showFragment==","=====222=="+ showFragment);

                    //当前fragment是否已经被添加，如果没有被添加，就进行添加
                    transaction.add(R.id.id_main_content, showFragment, tag).show(showFragment).commitAllowingStateLoss();
                } else {
                    Log.e("====showFragment==","=====333==");

                    transaction.show(showFragment).commitAllowingStateLoss();
                }
            }
        } catch (Exception e){
            // Any exception is logged and swallowed, so a failed switch leaves currentFragment
            // already pointing at the new tab.
            e.printStackTrace();
            Log.e("====showFragment==","=====444==");

        }
    }

    /**
     * Kept as a field because permissionListener reads it after the permission request returns,
     * outside the dialog method.
     */
    String downloadUrl = "";
    private void checkUpgrade() {
        // Stored values decide the dialog. Example: constraint 5 and latest 8 give a forced dialog
        // for installed version 4, an optional one for 6, and none for 8. Equal constraint and
        // latest (5, 5) fail download_ver > ver_constraint, so no dialog appears.
        int ver_constraint = PrefsStore.getInstance().getInt("APP_download_ver_constraint");
        int download_ver = PrefsStore.getInstance().getInt("APP_download_ver");
        String cont = PrefsStore.getInstance().getString("APP_download_msg");
        downloadUrl = PrefsStore.getInstance().getString("APP_download_url");
        if (download_ver > 0 && cont != null && download_ver > ver_constraint) {
            int current_ver = VersionUtils.getVersionCode(context);
            if (current_ver < ver_constraint) {
                showForceUpgradeDialog(cont, downloadUrl);
            } else if (current_ver < download_ver) {
                showOptionalUpgradeDialog(cont, downloadUrl);
            }
        }
    }

    /**
     * Cannot be cancelled and has no dismiss button. Its only action requests storage permission,
     * which leads to the download.
     */
    private void showForceUpgradeDialog(String msg, final String downloadUrl) {

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_app_upgrade_constraint);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView textView;
        textView = window.findViewById(R.id.tv_app_ver);
        StringBuffer sb = new StringBuffer();
        // The message is split on "@": the first piece becomes the version header, and the rest
        // are numbered from 1, one per line. "v2@Fix A@Fix B" gives header "v2" and body "1Fix
        // A\n2Fix B\n". A single piece leaves the header blank and puts the whole text in the
        // body. An empty message blanks both.
        String strings[] = msg.split("@");
        if (strings != null && strings.length > 0 && msg.length() > 0) {
            int count = strings.length;
            if(count > 1){
                textView.setText("" + strings[0]);
                for (int i = 1; i < count; i++) {
                    sb.append(i + "" + strings[i]);
                    sb.append("\n");
                }
            }else {
                textView.setText("");
                sb.append("" + strings[0]);
            }
        } else {
            textView.setText("");
            sb.append("");
        }
        textView = window.findViewById(R.id.tv_upgrade_msg);
        textView.setText(sb.toString());
        TextView btn_upgrade = window.findViewById(R.id.tv_btn_upgrade);
        // progressBar is assigned only here, and the progress callback in permissionListener draws
        // into it.
        progressBar = window.findViewById(R.id.progress_bar);
        btn_upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting this to false makes permissionListener use the download variant with a
                // progress listener.
                directDownload = false;
                // Request code 100 is the value permissionListener checks before starting a
                // download.
                AndPermission.with(MainActivity.this)
                        .requestCode(100)
                        .permission(Permission.STORAGE)
                        .callback(permissionListener)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                                // Shows the library's rationale dialog when the system asks for an
                                // explanation before asking again.
                                AndPermission.rationaleDialog(MainActivity.this, rationale).show();
                            }
                        })
                        .start();

            }
        });
    }
    /**
     * Chooses which download call permissionListener makes. It starts as true, and only the forced
     * dialog's button changes it.
     */
    boolean directDownload = true;
    /**
     * Shared by both upgrade dialogs. Request code 100 triggers the download, and a permanent
     * denial opens the settings dialog with code 300.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> permissions) {
            if (requestCode == 100) {
                if (directDownload) {
                    // Download without progress display, used when directDownload is still true.
                    UpgradeUtils.downloadApk(context, "", downloadUrl
                            , context.getPackageName());
                } else {
                    UpgradeUtils.downloadApk(context, "", downloadUrl
                            , context.getPackageName(), new DownloadListener.ProgressListener() {

                        @Override
                        public void onProgress(long progress) {
                            // The bar is made visible on the first progress tick. The long value
                            // is cast to int for setProgress.
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setProgress((int) progress);
                        }
                    });
                }
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> permissions) {
            //权限申请
            if (requestCode == 100) {
                ToastUtils.show("你拒绝了我们的权限申请，真是不能愉快的玩耍了！");
            }
            //权限申请失败回调
            if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, permissions))
                AndPermission.defaultSettingDialog(MainActivity.this, 300).show();
        }
    };

    ProgressBar progressBar;
    /**
     * Unlike the forced dialog, this one keeps default cancel behaviour and has a dismiss button
     * (tv_btn_ok).
     */
    private void showOptionalUpgradeDialog(String msg, final String downloadUrl) {

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_app_upgrade);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView textView;

        textView = window.findViewById(R.id.tv_app_ver);
        StringBuffer sb = new StringBuffer();
        // Builds the header and numbered body exactly as showForceUpgradeDialog does.
        String strings[] = msg.split("@");
        if (strings != null && strings.length > 0 && msg.length() > 0) {
            int count = strings.length;
            if(count > 1){
                textView.setText("" + strings[0]);
                for (int i = 1; i < count; i++) {
                    sb.append(i + "" + strings[i]);
                    sb.append("\n");
                }
            }else {
                textView.setText("");
                sb.append("" + strings[0]);
            }
        } else {
            textView.setText("");
            sb.append("");
        }
        textView = window.findViewById(R.id.tv_upgrade_msg);
        textView.setText(sb.toString());

        TextView btn_cancel = window.findViewById(R.id.tv_btn_ok);
        TextView btn_upgrade = window.findViewById(R.id.tv_btn_upgrade);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btn_upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // directDownload is not touched here, so unless the forced dialog's button ran
                // earlier, the download starts without progress display.
                AndPermission.with(MainActivity.this)
                        .requestCode(100)
                        .permission(Permission.STORAGE)
                        .callback(permissionListener)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                                AndPermission.rationaleDialog(MainActivity.this, rationale).show();
                            }
                        })
                        .start();

            }
        });
    }

    /**
     * Runs on the main thread, so the view and fragment calls below are allowed. The checks are
     * independent ifs, so one message can match more than one block.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        if (event.getMsg() != null) {


            // performClick goes through onClick, which sets tab index 1 and selects the gallery
            // tab. The follow-up message is posted 500 ms later, after the asynchronously
            // committed transaction has had a chance to run.
            if (event.getMsg().equals("toGalleryFragment")) {
                audioLayout.performClick();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new MessageEvent("comeFromMainActivity"));
                    }
                }, 500);

            }

            // A matching message sets tab 1 directly, without onClick, and schedules message "1"
            // to be posted 200 ms later.
            if (event.getMsg().equals("")) {
                Log.e("HttpClient", "onEvent:DAOLE ");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new MessageEvent("1"));
                    }
                }, 200);
                currentTabIndex = 1;
                selectGalleryTab();
            }

            // Same path as the block above, except that the delayed message is "3".
            if (event.getMsg().equals("")) {
                Log.e("HttpClient", "onEvent:DAOLE ");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new MessageEvent("3"));
                    }
                }, 200);
                currentTabIndex = 1;
                selectGalleryTab();
            }
            // These two messages only switch the quitDialogDisabled flag on and off.
            if ("noShowQuitDialog".equals(event.getMsg())) {
                Log.e("HttpClient", "onEvent:noShowQuitDialog ");
                quitDialogDisabled = true;
            }
            if ("ShowQuitDialog".equals(event.getMsg())) {
                Log.e("HttpClient", "onEvent:noShowQuitDialog ");
                quitDialogDisabled = false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to secondFragment, the index-1 fragment from AppManager's list.
        super.onActivityResult(requestCode, resultCode, data);
        if (secondFragment != null)
            secondFragment.onActivityResult(requestCode, resultCode, data);
        // 300 is the request code passed to the settings dialog in permissionListener.onFailed.
        if (requestCode == 300) {
            ToastUtils.show("权限申请失败,您到设置页面手动授权，否则功能无法正常使用！");
        }
    }

    private boolean quitDialogDisabled;
    @Override
    public void onClick(View view) {
        // Each tab branch sets currentTabIndex before selecting, so the saved index always matches
        // the last tab the user tapped.
        if (view.getId() == R.id.ainmation_lin) {
            currentTabIndex = 0;
            selectHomeTab();
        } else if (view.getId() == R.id.audio_lin) {
            currentTabIndex = 1;
            selectGalleryTab();
        } else if (view.getId() == R.id.play_lin) {
            currentTabIndex = 2;
            selectVipTab();
        } else if (view.getId() == R.id.find_lin) {
            currentTabIndex = 3;
            selectDownloadTab();
        } else if (view.getId() == R.id.me_lin) {
            currentTabIndex = 4;
            selectMeTab();
        } else if (view.getId() == R.id.iv_btn_play) {
            // Opens the /video/play route with type 0.
            ARouter.getInstance().build("/video/play").withInt("type", 0).navigation();

        } else if (view.getId() == R.id.tv_my_work) {
            // Without a current user, the route goes to login instead of the work screen. iv_menu
            // below follows the same rule for the profile screen.
            if (DownloadUtils.getCurrentUser() != null)
                ARouter.getInstance().build("/work/main").navigation();
            else
                ARouter.getInstance().build("/userCenter/login").navigation();

        } else if (view.getId() == R.id.iv_menu) {
            if (DownloadUtils.getCurrentUser() != null)
                ARouter.getInstance().build("/userCenter/userinfo").navigation();
            else
                ARouter.getInstance().build("/userCenter/login").navigation();
        } else if (view.getId() == R.id.iv_search) {
            // The analytics event is logged on every tap, in both search and delete mode.
            MobclickAgent.onEvent(context,"android_home_search");
            if (!deleteMode) {
                startActivity(new Intent(context, SearchActivity.class));
            } else {
                EventBus.getDefault().post(new MessageEvent("delete"));
            }
        } else if (view.getId() == R.id.iv_publish) {
            // Sends the same message that the toGalleryFragment path posts after its delay.
            EventBus.getDefault().post(new MessageEvent("comeFromMainActivity"));
        }
    }

    /**
     * Sends the tab index to analytics as the string value of key "conid".
     */
    void reportTabClick(int tabIndex){
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("conid", ""+tabIndex);
        MobclickAgent.onEvent(this,"android_home_bottom_tabbar",hashMap);

    }

    /**
     * resetTabs runs before the tab-specific settings so that they are not undone. Later calls
     * override the title and icons it resets.
     */
    private void selectHomeTab() {
        reportTabClick(0);
        myWorkIcon.setVisibility(View.GONE);
        currentSubIndex = 0;
        resetTabs();
        menuIcon.setVisibility(View.GONE);
        titleText.setTextColor(getResources().getColor(R.color.tv_title_black));
        titleText.setText("儿童睡前故事精选");
        searchIcon.setVisibility(View.VISIBLE);
        publishIcon.setVisibility(View.GONE);
        searchIcon.setBackgroundResource(R.drawable.ic_search_like);
        topBar.setVisibility(View.VISIBLE);
        tab1Text.setTextColor(getResources().getColor(R.color.main_tab_txt_color_selected));
        tab1Text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tab1Icon.setBackgroundResource(R.drawable.bottom1_select);
        ElasticInterpolator.playScaleAnimation(tab1Icon);
        showFragment(firstFragment, fragmentTags[0]);
    }

    /**
     * The title is blanked after resetTabs has set the default title.
     */
    private void selectGalleryTab() {
        reportTabClick(1);
        myWorkIcon.setVisibility(View.GONE);
        currentSubIndex = 0;
        resetTabs();
        titleText.setText("");
        titleText.setTextColor(getResources().getColor(R.color.tv_title_black));
        menuIcon.setVisibility(View.GONE);
        searchIcon.setVisibility(View.VISIBLE);
        publishIcon.setVisibility(View.GONE);
        searchIcon.setBackgroundResource(R.drawable.ic_search_like);
        topBar.setVisibility(View.VISIBLE);
        tab2Text.setTextColor(getResources().getColor(R.color.main_tab_txt_color_selected));
        tab2Text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tab2Icon.setBackgroundResource(R.drawable.bottom2_select);
        ElasticInterpolator.playScaleAnimation(tab2Icon);
        showFragment(secondFragment, fragmentTags[1]);
    }

    /**
     * Unlike the other tabs, this one does not change myWorkIcon, the search or publish icons, or
     * any tab text. Those keep whatever the previous tab set.
     */
    private void selectVipTab() {
        reportTabClick(2);
        currentSubIndex = 0;
        resetTabs();
        titleText.setText("VIP");
        titleText.setTextColor(getResources().getColor(R.color.tv_title_black));
        vipIcon.setBackgroundResource(R.drawable.tab_ic_vip_selecteded);
        topBar.setVisibility(View.VISIBLE);
        // The VIP fragment uses the last tag, "fragmentHome".
        showFragment(vipFragment, fragmentTags[4]);
    }

    private void selectDownloadTab() {
        reportTabClick(3);
        myWorkIcon.setVisibility(View.GONE);
        currentSubIndex = 0;
        resetTabs();
        titleText.setText("");
        searchIcon.setVisibility(View.VISIBLE);
        publishIcon.setVisibility(View.GONE);
        // The delete icon and deleteMode are set after resetTabs has cleared the flag. This makes
        // the search icon post "delete" while this tab is shown.
        searchIcon.setBackgroundResource(R.drawable.ic_delect);
        deleteMode = true;
        topBar.setVisibility(View.VISIBLE);
        tab3Text.setTextColor(getResources().getColor(R.color.main_tab_txt_color_selected));
        tab3Text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tab3Icon.setBackgroundResource(R.drawable.bottom3_select);
        ElasticInterpolator.playScaleAnimation(tab3Icon);
        showFragment(thirdFragment, fragmentTags[2]);

    }

    private void selectMeTab() {
        reportTabClick(4);
        myWorkIcon.setVisibility(View.GONE);
        currentSubIndex = 0;
        resetTabs();
        // Hides the whole top bar, so the menu and search icons are not reachable on this tab.
        topBar.setVisibility(View.GONE);
        tab4Text.setTextColor(getResources().getColor(R.color.main_tab_txt_color_selected));
        tab4Text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tab4Icon.setBackgroundResource(R.drawable.bottom4_select);
        ElasticInterpolator.playScaleAnimation(tab4Icon);
        showFragment(fourthFragment, fragmentTags[3]);
    }

    /**
     * Returns every tab to its unselected look and clears deleteMode. It also restores the default
     * title and avatar, so each select method must apply its changes afterwards.
     */
    private void resetTabs() {
        deleteMode = false;
        tab1Text.setTextColor(getResources().getColor(R.color.main_tab_txt_color));
        tab2Text.setTextColor(getResources().getColor(R.color.main_tab_txt_color));
        tab3Text.setTextColor(getResources().getColor(R.color.main_tab_txt_color));
        tab4Text.setTextColor(getResources().getColor(R.color.main_tab_txt_color));

        tab1Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tab2Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tab3Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tab4Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        tab1Icon.setBackgroundResource(R.drawable.bottom1);
        tab2Icon.setBackgroundResource(R.drawable.bottom2);
        vipIcon.setBackgroundResource(R.drawable.bottom3);
        // vipIcon and tab3Icon both get the same unselected drawable.
        tab3Icon.setBackgroundResource(R.drawable.bottom3);
        tab4Icon.setBackgroundResource(R.drawable.bottom4);

        titleText.setVisibility(View.VISIBLE);
        logoImage.setVisibility(View.GONE);
        titleText.setText("儿童睡前故事精选");
        // Re-reading the user here means a login or logout is reflected on the next tab change.
        refreshAvatar();
    }

    /**
     * Uses the stored user. With no user, the default head icon is shown. With a user whose avatar
     * is empty, menuIcon is left unchanged.
     */
    void refreshAvatar() {
        UserEntity entity = DownloadUtils.getCurrentUser();
        if (entity != null) {
            if (entity.getAvater() != null && entity.getAvater().length() > 0) {
                //图片缓存刷新需要+版本号
                String avaterUpdateVer = PrefsStore.getInstance().getString("AVATER_UPDATE");
                // The suffix read from AVATER_UPDATE becomes part of the URL, so changing that
                // stored value gives the image loader a different key.
                ImageLoader.loadImage(context, entity.getAvater() + "" + avaterUpdateVer, menuIcon);
            }
        } else {
            menuIcon.setImageResource(R.drawable.icon_default_head);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back must be pressed twice within 2000 ms to exit. Example: a press at t=0 shows the
        // hint and records 0; a press at 1500 exits; a press at 2500 instead shows the hint again.
        // Returning true consumes the key either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                ToastUtils.show(getString(R.string.app_exit_hint));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                AppManager.getInstance().exit(this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only stores the intent. onResume logs it and clears it.
        homeIntent = intent;
    }

    @Override
    protected void onResume() {
        if (homeIntent != null) {
            Log.e("onResume","------------onHomeIntent");
            homeIntent = null;
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("HttpClient", "onDestroy:mainact ");

        // Matches the register in onCreate, so events stop after destruction.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only the tab index is written, under the key that onCreate reads.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
        // super is not called so that fragment state is not saved
        outState.putInt("currTabIndex", currentTabIndex);
    }
}
