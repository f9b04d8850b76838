package com.drabedex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Base64;

/**
 * Part of the server stand-in (see StandInServer): the calls of the me module's account screens
 * (login, avatar upload, task list, daily sign-in, points for ad-free days). Their settings are
 * the data file's "me_account" section. Profile fields go through user/update_userinfo.
 */
class MeAccountCalls {

    private final StandInServer server;

    MeAccountCalls(StandInServer server) {
        this.server = server;
    }

    /** user/login: {mobile, password} gives data.user, or the wrong-password failure. */
    JsonObject login(JsonObject request) {
        for (JsonObject account : server.accounts().values()) {
            if (account.get("mobile").getAsString().equals(request.get("mobile").getAsString())
                    && account.get("password").getAsString().equals(request.get("password").getAsString())) {
                return AccountCalls.userAnswer(account);
            }
        }
        return StandInServer.wrongPassword();
    }

    /**
     * user/upload_avater: {uid, password, avater = Base64 of the image} keeps the image, served at
     * avater/<uid>, and answers the user with that URL as avater.
     */
    JsonObject uploadAvatar(JsonObject request) {
        JsonObject account = server.account(request);
        if (account == null) {
            return StandInServer.wrongPassword();
        }
        String uid = account.get("uid").getAsString();
        server.stateOf(uid).addProperty("avater", request.get("avater").getAsString());
        account.addProperty("avater", server.url("avater/" + uid));
        return AccountCalls.userAnswer(account);
    }

    /** avater/<uid>: the image that user uploaded. */
    StandInServer.Answer avatar(StandInServer.Request request) {
        JsonObject state = server.stateOf(request.rest);
        if (!state.has("avater")) {
            return StandInServer.Answer.notFound();
        }
        return new StandInServer.Answer(200, "image/png", Base64.getDecoder().decode(state.get("avater").getAsString()));
    }

    /**
     * user/get_tasks: data.tasks, the profile tasks 4 to 8 (mobile, nickname, birthday, sex,
     * avatar) with status "1" when the account has that field, else "0".
     */
    JsonObject getTasks(JsonObject request) {
        JsonObject account = server.account(request);
        if (account == null) {
            return StandInServer.wrongPassword();
        }
        String[] fields = {"mobile", "baby_nikename", "baby_birth", "baby_sex", "avater"};
        JsonArray tasks = new JsonArray();
        for (int i = 0; i < fields.length; i++) {
            JsonObject task = new JsonObject();
            task.addProperty("taskId", String.valueOf(4 + i));
            task.addProperty("status", account.get(fields[i]).getAsString().isEmpty() ? "0" : "1");
            tasks.add(task);
        }
        JsonObject data = new JsonObject();
        data.add("tasks", tasks);
        return StandInServer.ok(data);
    }

    /**
     * user/sign_in: once a day. A sign-in the day after the last one carries the streak on, any
     * other starts it at 1; sign_days counts 1 to 6, then 0 on the seventh day (the app then claims
     * the week's reward). Each sign-in adds me_account.sign_in_point. An account's last sign-in
     * before this run is signed_days_ago days back.
     */
    JsonObject signIn(JsonObject request) {
        JsonObject account = server.account(request);
        if (account == null) {
            return StandInServer.wrongPassword();
        }
        JsonObject state = server.stateOf(account.get("uid").getAsString());
        LocalDate today = LocalDate.now();
        LocalDate last = state.has("sign_date") ? LocalDate.parse(state.get("sign_date").getAsString())
                : account.has("signed_days_ago") ? today.minusDays(account.get("signed_days_ago").getAsLong()) : null;
        if (today.equals(last)) {
            return StandInServer.failure("3", "今天已经签到过了");
        }
        int days = today.minusDays(1).equals(last) ? account.get("sign_days").getAsInt() : 0;
        state.addProperty("sign_date", today.toString());
        account.addProperty("sign_days", String.valueOf((days + 1) % 7));
        int point = account.get("point").getAsInt() + settings().get("sign_in_point").getAsInt();
        account.addProperty("point", String.valueOf(point));
        return AccountCalls.userAnswer(account);
    }

    /**
     * user/exchange_point: {uid, password, days} spends the points me_account.ad_free_prices asks
     * for those days and moves the ad-free end (vip_time, seconds) that many days past the later
     * of now and the current end. Too few points, or days without a price, are refused.
     */
    JsonObject exchangePoint(JsonObject request) {
        JsonObject account = server.account(request);
        if (account == null) {
            return StandInServer.wrongPassword();
        }
        JsonElement price = settings().getAsJsonObject("ad_free_prices").get(request.get("days").getAsString());
        if (price == null) {
            return StandInServer.failure("4", "没有这个兑换项");
        }
        int point = account.get("point").getAsInt() - price.getAsInt();
        if (point < 0) {
            return StandInServer.failure("2", "积分不足");
        }
        long start = Math.max(account.get("vip_time").getAsLong(), Long.parseLong(StandInServer.now()));
        account.addProperty("point", String.valueOf(point));
        account.addProperty("vip_time", String.valueOf(start + request.get("days").getAsLong() * 86400));
        return AccountCalls.userAnswer(account);
    }

    private JsonObject settings() {
        return server.data("me_account").getAsJsonObject();
    }
}
