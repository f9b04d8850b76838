package com.drabedex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * Part of the server stand-in (see StandInServer): the works gallery, a user's posts and follows,
 * delete and unfollow, from the data file's "works" section (gallery: the works, each with its
 * author's uid; follows: uid to the ids of the works that user follows). Each answers
 * {retcode, msg, data}; data.works is a list of works (id, title, pic, pics, like_num).
 */
class WorksCalls {

    private final StandInServer server;

    WorksCalls(StandInServer server) {
        this.server = server;
    }

    /** app/gallery/get_works: every work, for anyone. */
    JsonObject gallery(JsonObject request) {
        return worksAnswer(gallery());
    }

    /** user/get_works: {uid, password} gives the user's own works. */
    JsonObject myWorks(JsonObject request) {
        JsonObject account = server.account(request);
        if (account == null) {
            return StandInServer.wrongPassword();
        }
        JsonArray works = new JsonArray();
        for (JsonElement work : gallery()) {
            if (work.getAsJsonObject().get("uid").equals(account.get("uid"))) {
                works.add(work);
            }
        }
        return worksAnswer(works);
    }

    /** user/get_follows: {uid, password} gives the works the user follows. */
    JsonObject myFollows(JsonObject request) {
        JsonObject account = server.account(request);
        if (account == null) {
            return StandInServer.wrongPassword();
        }
        JsonArray followed = follows(account);
        JsonArray works = new JsonArray();
        for (JsonElement work : gallery()) {
            if (followed.contains(work.getAsJsonObject().get("id"))) {
                works.add(work);
            }
        }
        return worksAnswer(works);
    }

    /** user/delete_work: {uid, password, wid} deletes one of the user's own works. */
    JsonObject deleteWork(JsonObject request) {
        JsonObject account = server.account(request);
        if (account == null) {
            return StandInServer.wrongPassword();
        }
        JsonPrimitive wid = new JsonPrimitive(request.get("wid").getAsLong());
        for (JsonElement work : gallery()) {
            if (work.getAsJsonObject().get("id").equals(wid)
                    && work.getAsJsonObject().get("uid").equals(account.get("uid"))) {
                gallery().remove(work);
                for (Map.Entry<String, JsonElement> followed
                        : server.data("works").getAsJsonObject().getAsJsonObject("follows").entrySet()) {
                    followed.getValue().getAsJsonArray().remove(wid);
                }
                return StandInServer.ok(new JsonObject());
            }
        }
        return StandInServer.failure("5", "作品不存在");
    }

    /** user/cancel_follow: {uid, password, wid} stops following that work. */
    JsonObject cancelFollow(JsonObject request) {
        JsonObject account = server.account(request);
        if (account == null) {
            return StandInServer.wrongPassword();
        }
        if (!follows(account).remove(new JsonPrimitive(request.get("wid").getAsLong()))) {
            return StandInServer.failure("5", "没有关注这个作品");
        }
        return StandInServer.ok(new JsonObject());
    }

    private JsonArray gallery() {
        return server.data("works").getAsJsonObject().getAsJsonArray("gallery");
    }

    private JsonArray follows(JsonObject account) {
        JsonObject follows = server.data("works").getAsJsonObject().getAsJsonObject("follows");
        String uid = account.get("uid").getAsString();
        if (!follows.has(uid)) {
            follows.add(uid, new JsonArray());
        }
        return follows.getAsJsonArray(uid);
    }

    private static JsonObject worksAnswer(JsonArray works) {
        JsonObject data = new JsonObject();
        data.add("works", works);
        return StandInServer.ok(data);
    }
}
