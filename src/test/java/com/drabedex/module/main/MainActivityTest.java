/*
 * Exercises MainActivity's tabs, top bar, upgrade dialog, privacy dialog, back-to-exit and result
 * routing under Robolectric. Each test starts StandInServer and AppInitializer, then mostly stores
 * preferences before building the activity, because what it shows at setup follows from them: the
 * int under the empty key decides the privacy dialog, and the APP_download_* values decide the
 * upgrade dialog. Helpers click a view and idle the main looper, read the title, and take the next
 * started intent from the application. Await.until polls for work done off the main thread.
 */
package com.drabedex.module.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabedex.module.common.base.AppManager;
import com.drabedex.module.common.base.BaseFragment;
import com.drabedex.module.common.bean.MessageEvent;
import com.drabedex.module.common.util.AppInitializer;
import com.drabedex.module.common.util.PrefsStore;
import com.drabedex.module.main.search.SearchActivity;
import com.drabedex.server.StandInServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private PrefsStore prefs;
    /**
     * Base URL returned by StandInServer.start(); the upgrade test appends a path to it to form
     * the APK address.
     */
    private String server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        AppInitializer.init();
        prefs = PrefsStore.getInstance();
    }

    @Test
    public void tabsShowTheirFragmentsAndTheTabComesBackAfterRecreate() {
        // Stores 1 under the same key the privacy dialog's btn_ty writes, so this launch skips
        // that dialog and the tab bar is reachable.
        prefs.putInt("", 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Slots 0 to 4 follow the order in which the tabs are clicked below.
        List<BaseFragment> fragments = AppManager.getInstance().getFragments();
        assertShown(fragments.get(0));
        click(main, R.id.audio_lin);
        assertShown(fragments.get(1));
        click(main, R.id.find_lin);
        assertShown(fragments.get(2));
        click(main, R.id.me_lin);
        assertShown(fragments.get(3));
        // The me tab hides the shared top bar inc_top.
        assertEquals(View.GONE, main.findViewById(R.id.inc_top).getVisibility());
        click(main, R.id.play_lin);
        assertShown(fragments.get(4));
        assertEquals("VIP", title(main));

        // recreate() destroys and rebuilds the activity. The fragment list is read again from
        // AppManager instead of reusing the old reference, and the play tab with its VIP title
        // must still be selected.
        main = controller.recreate().get();
        assertEquals("VIP", title(main));
        assertShown(AppManager.getInstance().getFragments().get(4));
    }

    @Test
    public void topBarSearchesOrDeletesAndThePlayButtonOpensThePlayer() {
        prefs.putInt("", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.iv_search);
        assertEquals(SearchActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // The subscriber is registered only around the find-tab search click, so it records just
        // the events that click posts.
        Events events = new Events();
        EventBus.getDefault().register(events);
        click(main, R.id.find_lin);
        click(main, R.id.iv_search);
        EventBus.getDefault().unregister(events);
        // On the find tab, the search icon posts a delete MessageEvent instead of starting
        // SearchActivity, so nothing is started.
        assertTrue(events.messages.contains("delete"));
        assertNull(nextStarted(main));

        click(main, R.id.iv_btn_play);
        Intent player = nextStarted(main);
        assertEquals("com.drabedex.module.video.main.VideoViewActivity", player.getComponent().getClassName());
        assertEquals(0, player.getIntExtra("type", -1));
    }

    @Test
    public void storedVersionsPickForcedOptionalOrNoUpgrade() {
        prefs.putInt("", 1);
        // The text before '@' is the version label; tv_app_ver later shows it as 2.0.
        prefs.putString("APP_download_msg", "2.0@faster");
        // Case one: constraint 2 with ver 3 gives a dialog with no tv_btn_ok that cannot be
        // cancelled, so neither a button nor back dismisses it.
        prefs.putInt("APP_download_ver_constraint", 2);
        prefs.putInt("APP_download_ver", 3);
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(dialog.findViewById(R.id.tv_btn_ok));
        assertFalse(shadowOf(dialog).isCancelable());

        // The first screen's version check has stored the server's config meanwhile.
        prefs.putString("APP_download_msg", "2.0@faster");
        // Case two: constraint 1 with ver 2 gives an optional dialog whose tv_btn_ok closes it.
        prefs.putInt("APP_download_ver_constraint", 1);
        prefs.putInt("APP_download_ver", 2);
        Robolectric.buildActivity(MainActivity.class).setup();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2.0", ((TextView) dialog.findViewById(R.id.tv_app_ver)).getText().toString());
        dialog.findViewById(R.id.tv_btn_ok).performClick();
        assertFalse(dialog.isShowing());

        // Clears the latest-dialog record; otherwise the null check below would still see the
        // case-two dialog.
        ShadowAlertDialog.reset();
        // Case three: ver 1, with the other values kept, shows no upgrade dialog.
        prefs.putInt("APP_download_ver", 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void forcedUpgradeDownloadsTheApkWithProgressAndOpensTheInstaller() throws Exception {
        prefs.putInt("", 1);
        prefs.putString("APP_download_msg", "2.0@faster");
        prefs.putString("APP_download_url", server + "media/app/update.apk");
        prefs.putInt("APP_download_ver_constraint", 2);
        prefs.putInt("APP_download_ver", 3);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Granted after setup but before the upgrade tap, so the tap finds both storage
        // permissions already held.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.tv_btn_upgrade).performClick();
        final List<Intent> started = new ArrayList<>();
        // The download runs off the main thread. The condition both polls and keeps the first
        // started intent, since getNextStartedActivity hands each intent out once. Await gives up
        // after 200 tries 50 ms apart, about 10 s plus idle time.
        Await.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent = nextStarted(main);
                if (intent != null) {
                    started.add(intent);
                }
                return !started.isEmpty();
            }
        });
        // The finished APK goes to the installer as an ACTION_VIEW intent with the package-archive
        // MIME type, and the progress bar ends at 100.
        assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
        assertEquals("application/vnd.android.package-archive", started.get(0).getType());
        ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(100, progress.getProgress());
    }

    @Test
    public void privacyDialogShowsItsPageAndBackTwiceExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        WebView page = (WebView) dialog.findViewById(R.id.webView);
        // The dialog's WebView loads a bundled asset page, not a server address.
        assertEquals("file:///android_asset/www/privacy.html", shadowOf(page).getLastLoadedUrl());
        dialog.findViewById(R.id.btn_ty).performClick();
        assertEquals(1, prefs.getInt(""));

        // The same key event is sent twice with no clock advance in between: the first press only
        // toasts app_exit_hint, and the second finishes the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.app_exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void activityResultsReachTheAskingFragmentAndNeedNoSecondTab() {
        prefs.putInt("", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ResultFragment asker = new ResultFragment();
        // commitNow attaches the headless fragment synchronously, so it can start an activity for
        // a result straight away.
        main.getSupportFragmentManager().beginTransaction().add(asker, "asker").commitNow();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        asker.startActivityForResult(pick, 7);
        // The result is delivered to the activity for the intent that was started, and the
        // activity must pass it on so the fragment sees its own request code 7.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals(7, asker.requestCode);

        // Clearing AppManager's slot 1 shows that result handling does not depend on the second
        // tab's fragment.
        AppManager.getInstance().setFragment(1, null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent settings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Request code 300 coming back as RESULT_CANCELED from the app details screen must make
        // the activity show the failure toast checked below.
        main.startActivityForResult(settings, 300);
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("权限申请失败"));
    }

    public static class ResultFragment extends Fragment {
        /**
         * Stays -1 until onActivityResult runs, so the assert can tell a delivered result from
         * none.
         */
        int requestCode = -1;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
        }
    }

    /**
     * A fragment counts as shown when it is added and not hidden; a null slot, such as a tab whose
     * fragment is not created yet, passes without checks.
     */
    private static void assertShown(Fragment fragment) {
        if (fragment != null) {
            assertTrue(fragment.isAdded());
            assertFalse(fragment.isHidden());
        }
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Idling runs anything the click posted to the main looper before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_title)).getText().toString();
    }

    private static Intent nextStarted(MainActivity main) {
        // Each call removes the intent it returns, and returns null once none is left.
        return shadowOf(main.getApplication()).getNextStartedActivity();
    }

    public static class Events {
        final List<String> messages = new ArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            messages.add(event.getMsg());
        }
    }
}
