package com.drabedex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Part of the server stand-in (see StandInServer): the app config, the song lists and the play
 * counts, answered as plain JSON from the data file's app_config and lists sections.
 */
class ContentCalls {

    private final StandInServer server;

    ContentCalls(StandInServer server) {
        this.server = server;
    }

    /** api/ver/ID: the app config for an app id; for a list (or a category in one) its list_ver. */
    StandInServer.Answer version(StandInServer.Request request) {
        JsonObject config = server.data("app_config").getAsJsonObject();
        if (config.has(request.rest)) {
            return StandInServer.Answer.json(config.get(request.rest));
        }
        JsonObject list = server.data("lists").getAsJsonObject().has(request.rest)
                ? server.data("lists").getAsJsonObject().getAsJsonObject(request.rest) : listHolding(request.rest);
        if (list == null) {
            return StandInServer.Answer.notFound();
        }
        JsonObject version = new JsonObject();
        version.add("list_ver", list.get("list_ver"));
        return StandInServer.Answer.json(version);
    }

    /** api/lists/ID: a list's categories, or a category on its own as a list of one. */
    StandInServer.Answer lists(StandInServer.Request request) {
        JsonObject lists = server.data("lists").getAsJsonObject();
        if (lists.has(request.rest)) {
            return StandInServer.Answer.json(lists.getAsJsonObject(request.rest).get("categories"));
        }
        JsonObject list = listHolding(request.rest);
        if (list == null) {
            return StandInServer.Answer.notFound();
        }
        JsonArray single = new JsonArray();
        single.add(categoryIn(list, request.rest));
        return StandInServer.Answer.json(single);
    }

    /** api/update_hits/CONID: counts one play of the song. */
    StandInServer.Answer updateHits(StandInServer.Request request) {
        int hits = -1;
        for (Map.Entry<String, JsonElement> list : server.data("lists").getAsJsonObject().entrySet()) {
            for (JsonElement category : list.getValue().getAsJsonObject().getAsJsonArray("categories")) {
                for (JsonElement song : category.getAsJsonObject().getAsJsonArray("cat_contents")) {
                    JsonObject fields = song.getAsJsonObject();
                    if (fields.get("conid").getAsString().equals(request.rest)) {
                        hits = fields.get("hits").getAsInt() + 1;
                        fields.addProperty("hits", hits);
                    }
                }
            }
        }
        if (hits < 0) {
            return StandInServer.Answer.notFound();
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("retcode", "0");
        answer.addProperty("hits", hits);
        return StandInServer.Answer.json(answer);
    }

    /** The list that holds the category with this id, or null. */
    private JsonObject listHolding(String id) {
        for (Map.Entry<String, JsonElement> list : server.data("lists").getAsJsonObject().entrySet()) {
            if (categoryIn(list.getValue().getAsJsonObject(), id) != null) {
                return list.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject categoryIn(JsonObject list, String id) {
        for (JsonElement category : list.getAsJsonArray("categories")) {
            if (category.getAsJsonObject().get("catid").getAsString().equals(id)) {
                return category.getAsJsonObject();
            }
        }
        return null;
    }
}
