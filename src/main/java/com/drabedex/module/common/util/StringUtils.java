package com.drabedex.module.common.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class StringUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** The number in the text, or 0 when there is none. */
    public static int toInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int parseInt(String text) {
        return toInt(text);
    }

    public static int length(String text) {
        return text == null ? 0 : text.length();
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /** The lower-case hex MD5 of the UTF-8 text (of "" for null). */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(nullToEmpty(text).getBytes(UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain server body ready to parse: surrounding blanks and a byte-order mark removed. */
    public static String normalize(String body) {
        if (body == null) {
            return null;
        }
        body = body.trim();
        return body.startsWith("\uFEFF") ? body.substring(1) : body;
    }

    public static String decodeResponse(String body) {
        return normalize(body);
    }

    /** Request encoding of the user/ and app/task/ calls: Base64 of the UTF-8 JSON. */
    public static String encrypt(String json) {
        return Base64.encodeToString(json.getBytes(UTF_8), Base64.NO_WRAP);
    }

    /** The JSON of a user/ or app/task/ answer, or null when the body is not so encoded. */
    public static String decodeData(String body) {
        try {
            return new String(Base64.decode(normalize(body), Base64.DEFAULT), UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Keeps the logged-in user's uid under "uid"; the second value is not kept. */
    public static void saveUid(String uid, String unused) {
        PrefsStore.getInstance().putString("uid", nullToEmpty(uid));
    }

    /** A play count as shown: 12345 as "1.2万". */
    public static String formatCount(int count) {
        return count < 10000 ? String.valueOf(count) : String.format(Locale.US, "%.1f万", count / 10000f);
    }

    /** The last part of a URL's path. */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        int query = url.indexOf('?');
        String path = query < 0 ? url : url.substring(0, query);
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
