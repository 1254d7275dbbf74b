/*
 * Asks whether to add images or a video. One listener gets both taps and tells them apart by view
 * id (action_image or action_video). The dialog never dismisses itself.
 */
package com.mellelor.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.mellelor.main.R;

public class PublishDynamicTypeDialog extends Dialog {

    public PublishDynamicTypeDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_publish_dynamic_type);
    }

    public void setOnActionListener(View.OnClickListener listener) {
        findViewById(R.id.action_image).setOnClickListener(listener);
        findViewById(R.id.action_video).setOnClickListener(listener);
    }
}
