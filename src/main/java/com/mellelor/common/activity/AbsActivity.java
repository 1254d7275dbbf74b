/*
 * onCreate sets mContext, inflates getLayoutId() and only then calls main(), so subclasses find
 * their views and do their setup in main().
 */
package com.mellelor.common.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class AbsActivity extends Activity {

    protected Context mContext;

    protected abstract int getLayoutId();

    protected abstract void main();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        main();
    }
}
