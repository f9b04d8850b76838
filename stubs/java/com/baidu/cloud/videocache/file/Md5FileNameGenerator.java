// Stand-in for the video cache's Md5FileNameGenerator: a URL's cache file is named by the MD5 of
// the URL, followed by the extension of the URL's path when it has a short one (".mp4", ".mp3").
package com.baidu.cloud.videocache.file;

import android.net.Uri;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5FileNameGenerator implements FileNameGenerator {
    private static final int MAX_EXTENSION_LENGTH = 4;

    @Override
    public String generate(String url) {
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            name = String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        String path = Uri.parse(url).getPath();
        if (path != null) {
            int dot = path.lastIndexOf('.');
            String extension = path.substring(dot + 1);
            if (dot > path.lastIndexOf('/') && !extension.isEmpty() && extension.length() <= MAX_EXTENSION_LENGTH) {
                name += "." + extension;
            }
        }
        return name;
    }
}
