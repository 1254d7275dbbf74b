// Stand-in for Qiniu's upload result (see UploadManager); the screen reads nothing from it.
package com.qiniu.android.http;

public final class ResponseInfo {
}
