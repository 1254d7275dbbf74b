// Stand-in for the MultiImageSelector library (not served); its picker screen is not rebuilt.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class MultiImageSelector {

    private final Intent mIntent = new Intent(Intent.ACTION_PICK).setType("image/*");

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean show) {
        mIntent.putExtra("show_camera", show);
        return this;
    }

    public MultiImageSelector count(int count) {
        mIntent.putExtra("max_select_count", count);
        return this;
    }

    public MultiImageSelector origin(ArrayList<String> origin) {
        mIntent.putExtra("default_list", origin);
        return this;
    }

    /**
     * Starts a generic image-pick intent here, while the library opens its own
     * MultiImageSelectorActivity.
     */
    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(mIntent, requestCode);
    }
}
