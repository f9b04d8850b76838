/*
 * HttpRequestBuilder builds each request, joining baseUrl and path into one URL and keeping params
 * in insertion order. get appends the params as a query string, and post sends them as a
 * url-encoded form body. Both pass to send, which runs on a shared cached thread pool and posts
 * the outcome to the main looper. A 2xx body goes to onResponse, any other status to onError(code,
 * message), and an I/O failure to onError(message). DownloadManager.fetch uses redirect as well.
 */
package com.drabedex.module.common.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request to the server, run off the main thread with HttpURLConnection; the body comes back
 * as a String on the main thread. When the system property server.url is set, a URL on one of the
 * app's server addresses goes to that address instead, keeping its path.
 */
public class HttpRequest {

    /**
     * A URL is rerouted only when it starts with one of these prefixes exactly, trailing slash
     * included.
     */
    private static final String[] SERVER_ADDRESSES = {"https://a.kidsongs.example/", "https://content.example/"};
    /**
     * A cached pool makes a new thread for each concurrent request when none is idle, with no
     * upper limit.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Every callback is posted through this handler, so callers may touch views directly.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final Map<String, String> params;

    private HttpRequest(HttpRequestBuilder builder) {
        this.url = builder.baseUrl + builder.path;
        this.params = builder.params;
    }

    public void get(HttpCallback callback) {
        String query = encode(params);
        send(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, null, callback);
    }

    public void enqueue(HttpCallback callback) {
        get(callback);
    }

    public void post(HttpCallback callback) {
        // With no params the form is the empty string, which is not null, so the request still
        // goes out as a POST with an empty body.
        send(url, encode(params), callback);
    }

    public static String redirect(String url) {
        String server = System.getProperty("server.url");
        if (server == null || server.isEmpty()) {
            return url;
        }
        for (String address : SERVER_ADDRESSES) {
            if (url.startsWith(address)) {
                return (server.endsWith("/") ? server : server + "/") + url.substring(address.length());
            }
        }
        return url;
    }

    private void send(final String target, final String form, final HttpCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // redirect is applied as each request runs, so a change to server.url affects
                    // requests sent after it.
                    connection = (HttpURLConnection) new URL(redirect(target)).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    if (form != null) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        out.write(form.getBytes("UTF-8"));
                        out.close();
                    }
                    // This call sends the request and waits for the reply, so a timeout or a
                    // refused connection throws here.
                    final int code = connection.getResponseCode();
                    if (code >= 200 && code < 300) {
                        // Only 2xx bodies are read. For other statuses the body is dropped and
                        // only the status line's message is passed on.
                        final String body = read(connection.getInputStream());
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(body);
                            }
                        });
                    } else {
                        final String message = connection.getResponseMessage();
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(code, message);
                            }
                        });
                    }
                } catch (final IOException e) {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            // valueOf turns a null exception message into the text "null" instead
                            // of passing null on.
                            callback.onError(String.valueOf(e.getMessage()));
                        }
                    });
                } finally {
                    // connection stays null only when building the URL or opening it threw, for
                    // example on a malformed URL, which is also an IOException.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private static void deliver(Runnable runnable) {
        MAIN.post(runnable);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The whole body is buffered in memory and decoded as UTF-8, whatever charset the server
        // declares.
        return out.toString("UTF-8");
    }

    private static String encode(Map<String, String> params) {
        StringBuilder form = new StringBuilder();
        try {
            // Entries come out in LinkedHashMap insertion order, and a key set twice keeps its
            // first position with the later value.
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // URLEncoder form-encodes both sides. For example, "a b&c" becomes "a+b%26c".
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // Every Java platform must support UTF-8, so this line is not expected to run.
            throw new IllegalStateException(e);
        }
        return form.toString();
    }

    public static class HttpRequestBuilder {
        private String baseUrl = "";
        private String path = "";
        private final Map<String, String> params = new LinkedHashMap<>();

        public HttpRequestBuilder url(String url) {
            this.baseUrl = url;
            return this;
        }

        /**
         * An alias of url, and whichever of the two is called last sets the base.
         */
        public HttpRequestBuilder baseUrl(String url) {
            return url(url);
        }

        public HttpRequestBuilder path(String path) {
            this.path = path;
            return this;
        }

        public HttpRequestBuilder param(String key, String value) {
            params.put(key, value);
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
