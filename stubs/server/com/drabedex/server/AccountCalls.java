package com.drabedex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in (see StandInServer): the account calls under user/ and app/task/.
 * Each checks uid and password and answers {retcode, msg, data}; retcode "0" is success.
 */
class AccountCalls {

    /** Request fields that name the caller or the app rather than a field of the account. */
    private static final List<String> NOT_ACCOUNT_FIELDS = Arrays.asList("uid", "password", "appname");

    private final StandInServer server;

    AccountCalls(StandInServer server) {
        this.server = server;
    }

    /** user/get_userinfo: {uid, password} gives data.user and the server time data.t (seconds). */
    JsonObject getUserInfo(JsonObject request) {
        JsonObject account = server.account(request);
        if (account == null) {
            return StandInServer.wrongPassword();
        }
        return userAnswer(account);
    }

    /** user/update_userinfo: {uid, password, appname, fields...} stores the fields sent. */
    JsonObject updateUserInfo(JsonObject request) {
        JsonObject account = server.account(request);
        if (account == null) {
            return StandInServer.wrongPassword();
        }
        for (Map.Entry<String, JsonElement> field : request.entrySet()) {
            if (!NOT_ACCOUNT_FIELDS.contains(field.getKey())) {
                account.addProperty(field.getKey(), field.getValue().getAsString());
            }
        }
        return userAnswer(account);
    }

    /**
     * user/update_point: {uid, password, oper, oper_point, oper_app} adds oper_point (negative to
     * spend) to the user's points, which can't go below 0. Answers data.point.
     */
    JsonObject updatePoint(JsonObject request) {
        JsonObject account = server.account(request);
        if (account == null) {
            return StandInServer.wrongPassword();
        }
        int point = account.get("point").getAsInt() + request.get("oper_point").getAsInt();
        if (point < 0) {
            return StandInServer.failure("2", "积分不足");
        }
        account.addProperty("point", String.valueOf(point));
        JsonObject answer = userAnswer(account);
        answer.getAsJsonObject("data").addProperty("point", String.valueOf(point));
        return answer;
    }

    /**
     * app/task/do_task: {uid, password, tid} marks task tid done today; a task is done once a day.
     * The points for it are the caller's own update_point.
     */
    JsonObject doTask(JsonObject request) {
        JsonObject account = server.account(request);
        if (account == null) {
            return StandInServer.wrongPassword();
        }
        JsonObject state = server.stateOf(account.get("uid").getAsString());
        if (!state.has("tasks_done")) {
            state.add("tasks_done", new JsonObject());
        }
        JsonObject tasksDone = state.getAsJsonObject("tasks_done");
        String tid = request.get("tid").getAsString();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (tasksDone.has(tid) && today.equals(tasksDone.get(tid).getAsString())) {
            return StandInServer.failure("3", "今天已完成该任务");
        }
        tasksDone.addProperty(tid, today);
        JsonObject data = new JsonObject();
        data.addProperty("tid", tid);
        data.addProperty("t", StandInServer.now());
        return StandInServer.ok(data);
    }

    /** A success answer with data.user (a copy of the account) and data.t. */
    static JsonObject userAnswer(JsonObject account) {
        JsonObject data = new JsonObject();
        data.add("user", account.deepCopy());
        data.addProperty("t", StandInServer.now());
        return StandInServer.ok(data);
    }
}
