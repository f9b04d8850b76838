package com.drabedex.module.me;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drabedex.module.me.userCenter.login.LoginActivity;
import com.drabedex.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Shared steps of the me module's tests: the server stand-in, its answers, logging in. */
final class MeTestSupport {

    private MeTestSupport() {
    }

    /** The server stand-in with its data file's accounts, and the router as the app starts it. */
    static void start() throws Exception {
        StandInServer.reset();
        ARouter.init(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds: the server answers on another thread. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in time");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Fills in and sends the login screen, as a user does; returns the screen. */
    static LoginActivity login(String mobile, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_mobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    /** Logs in and waits for the screen to close. */
    static void loggedIn(String mobile, String password) throws Exception {
        final LoginActivity activity = login(mobile, password);
        waitFor(activity::isFinishing);
    }
}
