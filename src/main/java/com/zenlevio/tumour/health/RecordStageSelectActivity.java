package com.zenlevio.tumour.health;

import android.app.Activity;

/**
 * The record editor's stage picker (older records generation); nothing is written in it yet.
 */
public class RecordStageSelectActivity extends Activity {
}
