package com.drabedex.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.drabedex.module.common.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's own server, which can't be had: a small HTTP server on this machine. It
 * answers the app's calls from its data file (stubs/server-data.json, on the test class path),
 * keeps the accounts and what each user does in memory while it runs, and serves placeholder
 * pictures (solid PNGs, img/RRGGBB.png) and media (a few bytes, anything under media/) itself.
 * The URLs in its answers point at its own address. HttpRequest sends the app's server
 * addresses here when the system property server.url is set.
 *
 * To add a call: write a handler method in a *Calls class and register its path in
 * registerRoutes(). Accounts are in accounts(), other per-user data in stateOf(uid), data file
 * sections in data(name).
 */
public class StandInServer {

    private static final String RUNNING_KEY = "server.stand-in.url";
    private static final Gson GSON = new Gson();

    /** What a route answers: an HTTP status, a content type and a body. */
    public static class Answer {
        final int status;
        final String contentType;
        final byte[] body;

        public Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Answer json(JsonElement json) {
            return text(200, GSON.toJson(json));
        }

        public static Answer text(int status, String text) {
            return new Answer(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Answer notFound() {
            return text(404, "not found");
        }
    }

    /** One request: the exchange, the path after the route's prefix, and the form fields. */
    public static class Request {
        public final HttpExchange exchange;
        public final String rest;
        public final Map<String, String> form;
        public final byte[] body;

        Request(HttpExchange exchange, String rest, Map<String, String> form, byte[] body) {
            this.exchange = exchange;
            this.rest = rest;
            this.form = form;
            this.body = body;
        }
    }

    public interface Route {
        Answer answer(Request request) throws Exception;
    }

    /**
     * An account call (user/, app/task/...): gets the JSON decoded from form field data and
     * returns the whole answer ({retcode, msg, data}), which is sent encoded.
     */
    public interface AccountRoute {
        JsonObject answer(JsonObject request) throws Exception;
    }

    private final HttpServer http;
    private final String baseUrl;
    private final Map<String, Route> routes = new TreeMap<>();
    private JsonObject data;
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<String, JsonObject> states = new LinkedHashMap<>();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        load();
        registerRoutes();
        http.createContext("/", this::handle);
    }

    /** Every path the server answers. A path ending in '/' takes everything below it. */
    private void registerRoutes() {
        ContentCalls content = new ContentCalls(this);
        route("api/ver/", content::version);
        route("api/lists/", content::lists);
        route("api/update_hits/", content::updateHits);

        AccountCalls account = new AccountCalls(this);
        accountRoute("user/get_userinfo", account::getUserInfo);
        accountRoute("user/update_userinfo", account::updateUserInfo);
        accountRoute("user/update_point", account::updatePoint);
        accountRoute("app/task/do_task", account::doTask);

        MeAccountCalls me = new MeAccountCalls(this);
        accountRoute("user/login", me::login);
        accountRoute("user/upload_avater", me::uploadAvatar);
        route("avater/", me::avatar);
        accountRoute("user/get_tasks", me::getTasks);
        accountRoute("user/sign_in", me::signIn);
        accountRoute("user/exchange_point", me::exchangePoint);

        WorksCalls works = new WorksCalls(this);
        accountRoute("app/gallery/get_works", works::gallery);
        accountRoute("user/get_works", works::myWorks);
        accountRoute("user/get_follows", works::myFollows);
        accountRoute("user/delete_work", works::deleteWork);
        accountRoute("user/cancel_follow", works::cancelFollow);

        route("img/", this::image);
        route("media/", this::media);
        route("stand-in/reset", request -> {
            load();
            return Answer.text(200, "reset");
        });
    }

    /**
     * Starts the server in this JVM on a free port, once, and points the app at it: sets the
     * system property server.url. Returns its base URL, "http://127.0.0.1:PORT/".
     */
    public static String start() {
        // Kept in a system property so that copies of this class in other class loaders of the
        // same JVM (Robolectric sandboxes) share one server.
        synchronized (System.getProperties()) {
            String url = System.getProperty(RUNNING_KEY);
            if (url == null) {
                final StandInServer[] server = new StandInServer[1];
                // Started from a daemon thread, so its own thread is a daemon too and does not
                // keep a finished test run or app alive.
                Thread starter = new Thread(() -> {
                    try {
                        server[0] = new StandInServer(0);
                        server[0].http.start();
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                });
                starter.setDaemon(true);
                starter.start();
                try {
                    starter.join();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                if (server[0] == null) {
                    throw new IllegalStateException("server stand-in did not start");
                }
                url = server[0].baseUrl;
                System.setProperty(RUNNING_KEY, url);
            }
            System.setProperty("server.url", url);
            return url;
        }
    }

    /** Starts the server if needed and puts its data and accounts back as the data file has them. */
    public static void reset() throws IOException {
        InputStream in = new URL(start() + "stand-in/reset").openStream();
        in.close();
    }

    /** Runs the server until stopped, on the port in system property server.port or a free one. */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Integer.getInteger("server.port", 0));
        server.http.start();
        System.out.println("Server stand-in at " + server.baseUrl);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public void accountRoute(String path, final AccountRoute route) {
        route(path, request -> {
            String form = request.form.get("data");
            JsonObject in = form == null ? new JsonObject()
                    : JsonParser.parseString(StringUtils.decodeData(form)).getAsJsonObject();
            return Answer.text(200, StringUtils.encrypt(GSON.toJson(route.answer(in))));
        });
    }

    /** Reads the data file afresh, with {base} replaced by this server's address. */
    private synchronized void load() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/server-data.json");
        if (in == null) {
            throw new IOException("server-data.json is not on the class path");
        }
        String text = new String(read(in), StandardCharsets.UTF_8).replace("{base}", baseUrl);
        data = JsonParser.parseString(text).getAsJsonObject();
        accounts.clear();
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            accounts.put(account.getAsJsonObject().get("uid").getAsString(), account.getAsJsonObject());
        }
        states.clear();
    }

    public String url(String path) {
        return baseUrl + path;
    }

    /** A section of the data file. */
    public JsonElement data(String name) {
        return data.get(name);
    }

    /** The accounts by uid; each holds the fields answered as data.user. */
    public Map<String, JsonObject> accounts() {
        return accounts;
    }

    /** The account whose uid and password the request holds, or null. */
    public JsonObject account(JsonObject request) {
        JsonObject account = request.has("uid") ? accounts.get(request.get("uid").getAsString()) : null;
        if (account == null || !request.has("password")
                || !account.get("password").getAsString().equals(request.get("password").getAsString())) {
            return null;
        }
        return account;
    }

    /** Per-user data the server keeps besides the account fields (tasks done and the like). */
    public JsonObject stateOf(String uid) {
        JsonObject state = states.get(uid);
        if (state == null) {
            state = new JsonObject();
            states.put(uid, state);
        }
        return state;
    }

    public static JsonObject ok(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("retcode", "0");
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer;
    }

    public static JsonObject failure(String retcode, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("retcode", retcode);
        answer.addProperty("msg", msg);
        return answer;
    }

    public static JsonObject wrongPassword() {
        return failure("1", "用户名或密码错误");
    }

    /** The server time in seconds, as the answers' "t" gives it. */
    public static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String prefix = routes.containsKey(path) ? path : null;
            for (String key : routes.keySet()) {
                if (!routes.containsKey(path) && key.endsWith("/") && path.startsWith(key)
                        && (prefix == null || key.length() > prefix.length())) {
                    prefix = key;
                }
            }
            if (prefix == null) {
                answer = Answer.notFound();
            } else {
                byte[] body = read(exchange.getRequestBody());
                Map<String, String> form = new LinkedHashMap<>();
                parseForm(exchange.getRequestURI().getRawQuery(), form);
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(body, StandardCharsets.UTF_8), form);
                }
                answer = routes.get(prefix).answer(
                        new Request(exchange, path.substring(prefix.length()), form, body));
            }
        } catch (Exception e) {
            answer = Answer.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer.body);
        out.close();
    }

    private static void parseForm(String text, Map<String, String> form) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }

    /** img/RRGGBB.png: a 160x120 PNG of that one colour. */
    private Answer image(Request request) throws IOException {
        if (!request.rest.matches("[0-9a-fA-F]{6}\\.png")) {
            return Answer.notFound();
        }
        int rgb = Integer.parseInt(request.rest.substring(0, 6), 16);
        int width = 160;
        int height = 120;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        byte[] row = new byte[1 + 3 * width];
        for (int x = 0; x < width; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        for (int y = 0; y < height; y++) {
            deflater.write(row);
        }
        deflater.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // Width, height, 8 bits per sample, RGB colour, no interlace.
        pngChunk(png, "IHDR", new byte[] {0, 0, 0, (byte) width, 0, 0, 0, (byte) height, 8, 2, 0, 0, 0});
        pngChunk(png, "IDAT", pixels.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        return new Answer(200, "image/png", png.toByteArray());
    }

    private static void pngChunk(ByteArrayOutputStream png, String type, byte[] content) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        writeInt(png, content.length);
        png.write(typeBytes);
        png.write(content);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /** media/...: a few bytes standing for the song, video, page or package named. */
    private Answer media(Request request) {
        String name = request.rest;
        String type = name.endsWith(".mp3") ? "audio/mpeg"
                : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : "application/octet-stream";
        return new Answer(200, type, ("stand-in media " + name + "\n").getBytes(StandardCharsets.UTF_8));
    }
}
