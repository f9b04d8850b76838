package com.drabedex.module.me.data;

import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.http.HttpCallback;
import com.drabedex.module.common.http.HttpRequest;
import com.drabedex.module.common.http.JsonParser;
import com.drabedex.module.common.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The me module's calls to the app's user server, sent as ServerClient sends its user/ calls: the
 * parameters as encrypted JSON in the form field "data", the answer decoded and read as
 * {retcode, msg, data}. Answers arrive on the main thread.
 */
public class AccountRequest {

    public interface Callback {
        /**
         * retcode "0" is success; data is the answer's "data" object, or null. A failed request
         * gives retcode "-1" with a message of its own.
         */
        void onAnswer(String retcode, String message, JSONObject data);
    }

    /** The uid and password every call for a logged-in user carries. */
    public static Map<String, Object> userParams(UserEntity user) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", user.getUid());
        params.put("password", user.getPassword());
        return params;
    }

    /** The answer's user, or null when it holds none. */
    public static UserEntity user(JSONObject data) {
        JSONObject user = data == null ? null : data.optJSONObject("user");
        return user == null ? null : JsonParser.fromJson(user.toString(), UserEntity.class);
    }

    public static void post(String path, Map<String, Object> params, final Callback callback) {
        Gson gson = new GsonBuilder().create();
        String data = StringUtils.encrypt(gson.toJson(params));
        HttpRequest httpRequest = new HttpRequest.HttpRequestBuilder()
                .url("https://a.kidsongs.example/")
                .path(path)
                .param("data", data)
                .build();
        httpRequest.post(new HttpCallback() {

            @Override
            public void onResponse(Object object) {
                try {
                    JSONObject answer = new JSONObject(StringUtils.decodeData((String) object));
                    callback.onAnswer(answer.optString("retcode"), answer.optString("msg"), answer.optJSONObject("data"));
                } catch (Exception e) {
                    onError(e.getMessage());
                }
            }

            @Override
            public void onError(String errorMsg) {
                callback.onAnswer("-1", "网络连接失败，请稍后再试...", null);
            }

            @Override
            public void onError(int code, String errorMsg) {
                onError(errorMsg);
            }
        });
    }
}
