/*
 * Base checked exception for the video cache; each constructor passes its message, cause or both
 * straight to Exception.
 */
package com.drabedex.android.songsbedtimestory.videocache;

/**
 * Main cache exceptions.
 */
public class ProxyCacheException extends Exception {

    public ProxyCacheException(String message) {
        super(message);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProxyCacheException(Throwable cause) {
        super(cause);
    }
}
