/*
 * Receives HttpUtil results on the main thread; onError does nothing unless overridden.
 */
package com.mellelor.common.http;

public abstract class HttpCallback {

    public abstract void onSuccess(int code, String msg, String[] info);

    public void onError() {
    }
}
