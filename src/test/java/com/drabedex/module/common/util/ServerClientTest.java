/*
 * Exercises ServerClient's network calls under Robolectric against a local HTTP server and checks
 * what they leave behind in PrefsStore, in a UserEntity and in the server's own counters. The
 * calls return before their work is done, so every test follows a call with waitFor, which pumps
 * the main looper and polls a condition. answering() swaps in a server for one test by pointing
 * the server.url system property at an HttpServer that returns one fixed body. The test stops that
 * server in a finally block and calls StandInServer.start(), so later calls are not left aimed at
 * a closed port. get() and firstSong() read the served data directly to build the expected values.
 */
package com.drabedex.module.common.util;

import android.os.Looper;

import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.server.StandInServer;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {

    private final PrefsStore prefs = PrefsStore.getInstance();

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
    }

    @Test
    public void checkVersionStoresTheConfigItParses() throws Exception {
        // The expected values are read straight from api/ver/3485, so the assertions follow
        // whatever that endpoint serves rather than fixed literals.
        JSONObject config = new JSONObject(get("api/ver/3485"));
        ServerClient.checkVersion();
        // APP_download_url turning non-empty is the signal that the parsed config has been
        // written.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !StringUtils.isEmpty(prefs.getString("APP_download_url"));
            }
        });
        // Each '#'-separated introduction entry contributes its text before the first '@'. With
        // "a@x#b@y#c@z", ads_qq, ads_1 and ads_2 would expect "a", "b" and "c". ads_3 comes the
        // same way from the second '#' field of notes.
        String[] introduction = config.getString("introduction").split("#");
        assertEquals(config.getString("android_downurl"), prefs.getString("APP_download_url"));
        assertEquals(config.getInt("android_version"), prefs.getInt("APP_download_ver"));
        assertEquals(config.getInt("ads_interval"), prefs.getInt("ADS_interval"));
        assertEquals(config.getString("ads"), prefs.getString("ads"));
        assertEquals(introduction[0].split("@")[0], prefs.getString("ads_qq"));
        assertEquals(introduction[1].split("@")[0], prefs.getString("ads_1"));
        assertEquals(introduction[2].split("@")[0], prefs.getString("ads_2"));
        assertEquals(config.getString("notes").split("#")[1].split("@")[0], prefs.getString("ads_3"));
        assertEquals(config.getString("ads_kaiping_end_time"), prefs.getString("ads_kaiping_end_time"));
    }

    @Test
    public void checkVersionStoresTheConfigWithFewerAdEntries() throws Exception {
        JSONObject config = new JSONObject(get("api/ver/3485"));
        // Each row is an introduction and notes pair in a shape the full config lacks. The first
        // splits on '#' into three entries, the first of them empty. The second has no '#' at all.
        // The third keeps the introduction but gives notes no second '#' field. A case passes when
        // the download url is still stored despite that shape.
        String[][] fields = {
                {"#0,0,0;0,0,0;0,0,0#0,5,0,0", config.getString("notes")},
                {"0@1.0@修复已知问题", config.getString("notes")},
                {config.getString("introduction"), "广告设置"}};
        for (String[] field : fields) {
            // Clearing the url first makes waitFor detect this iteration's store, not the one left
            // by the previous iteration.
            prefs.putString("APP_download_url", "");
            // put() changes the same config object, so each iteration overwrites both fields
            // before the body is serialized.
            HttpServer server = answering(config.put("introduction", field[0]).put("notes", field[1]).toString());
            try {
                ServerClient.checkVersion();
                waitFor(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return !StringUtils.isEmpty(prefs.getString("APP_download_url"));
                    }
                });
            } finally {
                // Stopping and restarting in finally keeps a failing iteration from leaving
                // server.url aimed at a stopped server.
                server.stop(0);
                StandInServer.start();
            }
        }
    }

    @Test
    public void aPointUpdateAnsweredWithoutDataChangesNothing() throws Exception {
        // The user starts with 120 points, the baseline for both updates below.
        final UserEntity user = new Gson().fromJson("{\"uid\":\"10001\",\"password\":\"test-pass-1\",\"point\":\"120\"}",
                UserEntity.class);
        // This answer carries retcode "0" but no data, and it is passed through
        // StringUtils.encrypt before being served.
        HttpServer server = answering(StringUtils.encrypt("{\"retcode\":\"0\",\"msg\":\"ok\"}"));
        try {
            ServerClient.updatePoint(user, "task", "40");
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // served counts completed answers, so a positive value means the request
                    // reached this server.
                    return served > 0;
                }
            });
        } finally {
            server.stop(0);
            StandInServer.start();
        }
        // With no data in the answer the points stay at 120; the same call answered by
        // StandInServer then has to give 120 + 40 = 160.
        assertEquals("120", user.getPoint());
        ServerClient.updatePoint(user, "task", "40");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "160".equals(user.getPoint());
            }
        });
    }

    @Test
    public void aFailedPlayReportIsCountedAndSentAgainAfterTheNextOne() throws Exception {
        // conid and hits of the first song in list 3490 are read before any report is sent, as the
        // baseline for the final check.
        final int conid = firstSong().getInt("conid");
        final int hits = firstSong().getInt("hits");
        // The current server.url is kept so it can be restored after the failing report.
        String server = System.getProperty("server.url");

        // Nothing is expected to answer on loopback port 9, so this report fails and the play is
        // counted under play_song_count_<conid>.
        System.setProperty("server.url", "http://127.0.0.1:9/");
        ServerClient.recordPlay(conid);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs.getInt("play_song_count_" + conid) == 1;
            }
        });

        System.setProperty("server.url", server);
        ServerClient.recordPlay(conid);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Success needs both the counter back at 0 and hits up by 2: the new play plus the
                // earlier failed one sent again.
                return prefs.getInt("play_song_count_" + conid) == 0 && firstSong().getInt("hits") == hits + 2;
            }
        });
    }

    /**
     * Written by the server's handler thread and read by the test thread inside waitFor, hence
     * volatile.
     */
    private static volatile int served;

    /** A server that answers every request with this body; server.url points at it. */
    private static HttpServer answering(final String body) throws IOException {
        served = 0;
        // Port 0 lets the system choose a free port, which is read back through getAddress() to
        // build server.url.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] bytes = body.getBytes("UTF-8");
                // The exact byte length is sent in the headers before the body is written.
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
                // Incremented only after the body is closed, so served > 0 means a complete answer
                // went out.
                served++;
            }
        });
        server.start();
        System.setProperty("server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    private static JSONObject firstSong() throws Exception {
        // List 3490 is the first element of the api/lists/3490 array, and its cat_contents array
        // holds the songs.
        return new JSONArray(get("api/lists/3490")).getJSONObject(0).getJSONArray("cat_contents").getJSONObject(0);
    }

    private static String get(String path) throws Exception {
        // start() supplies the base URL, and the path is appended to it without a separator.
        InputStream in = new URL(StandInServer.start() + path).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The bytes are collected whole before decoding as UTF-8, so a multi-byte character split
        // across two reads stays intact.
        return out.toString("UTF-8");
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms give the 10 s limit. The looper is idled before each check so that
        // callbacks posted by a finished request have run.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // One last check through assertTrue turns a timeout into a failure with a message instead
        // of a silent return.
        assertTrue("condition not reached", condition.call());
    }
}
