package com.zenlevio.tumour.health;

import android.app.Activity;

/**
 * The record editor's sex picker (older records generation); nothing is written in it yet.
 */
public class RecordSexSelectActivity extends Activity {
}
