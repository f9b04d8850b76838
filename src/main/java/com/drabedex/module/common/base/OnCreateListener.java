/*
 * Callback interface with a single no-argument onCreate hook.
 */
package com.drabedex.module.common.base;

public interface OnCreateListener {

    void onCreate();

}
