package com.drabedex.module.like;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.robolectric.Robolectric;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

/** Runs the main looper until the server stand-in's answers have arrived. */
final class ServerWait {

    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Points the app at a local port where nothing answers. */
    static void serverGone() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("server.url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
    }

    /** Shows the fragment the way MainActivity shows a tab: in an activity of the app. */
    static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }
}
