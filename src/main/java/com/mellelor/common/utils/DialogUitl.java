/*
 * Builds, but does not show, a ProgressDialog with the message; it cannot be cancelled, so callers
 * must dismiss it.
 */
package com.mellelor.common.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUitl {

    public static Dialog loadingDialog(Context context, String text) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(text);
        dialog.setCancelable(false);
        return dialog;
    }
}
