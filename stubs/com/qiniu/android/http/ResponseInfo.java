// Stand-in for Qiniu's upload result (see UploadManager): whether the file was stored.
package com.qiniu.android.http;

public final class ResponseInfo {

    private final boolean mOk;

    public ResponseInfo(boolean ok) {
        mOk = ok;
    }

    /**
     * Here isOK is a fixed flag; Qiniu derives it from the HTTP status and the error.
     */
    public boolean isOK() {
        return mOk;
    }
}
