package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the ZBar QR scanner's capture screen: the camera is a device that isn't here, so
 * the screen scans nothing and answers RESULT_CANCELED at once (a scan would answer RESULT_OK with
 * the read text in the extra "result").
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
