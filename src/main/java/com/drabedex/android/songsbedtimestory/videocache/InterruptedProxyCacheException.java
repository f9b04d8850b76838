/*
 * Subtype of ProxyCacheException that marks a cache operation stopped by an interruption, so
 * callers can catch it apart from other cache failures.
 */
package com.drabedex.android.songsbedtimestory.videocache;

/**
 * Exception shows that proxy cache is interrupted.
 */
public class InterruptedProxyCacheException extends ProxyCacheException {

    public InterruptedProxyCacheException(String msg) {
        super(msg);
    }

    public InterruptedProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }

    public InterruptedProxyCacheException(Throwable cause) {
        super(cause);
    }
}
