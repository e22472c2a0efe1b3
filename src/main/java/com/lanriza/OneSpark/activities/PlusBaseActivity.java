/*
 * Abstract Activity base whose onCreate only delegates to the superclass; subclasses must supply
 * updateConnectButtonState and onPlusClientBlockingUI, which takes a flag to show or hide a
 * blocking state.
 */
package com.lanriza.OneSpark.activities;

import android.app.Activity;
import android.os.Bundle;

public abstract class PlusBaseActivity extends Activity {
    private static final String TAG = PlusBaseActivity.class.getSimpleName();

    public boolean mPlusClientIsConnecting = false;

    private static final int OUR_REQUEST_CODE = 49404;

    private boolean mAutoResolveOnFail;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    protected abstract void updateConnectButtonState();

    protected abstract void onPlusClientBlockingUI(boolean show);


}
