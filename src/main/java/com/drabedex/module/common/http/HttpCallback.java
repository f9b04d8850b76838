package com.drabedex.module.common.http;

/**
 * The answer of an HttpRequest, on the main thread. The body arrives at onResponse, which hands it
 * to onSuccess; a failed connection arrives at onError(String), which hands it to onFailure; an
 * HTTP error status at onError(int, String). Callers override the names they use.
 */
public abstract class HttpCallback {

    public void onResponse(Object body) {
        onSuccess(body);
    }

    public void onSuccess(Object body) {
    }

    public void onError(String message) {
        onFailure(message);
    }

    public void onFailure(String message) {
    }

    public void onError(int code, String message) {
    }
}
