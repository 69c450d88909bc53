package com.zenlevio.tumour.health;

import android.app.Activity;

/**
 * The record editor's tumour type picker (older records generation); nothing is written in it yet.
 */
public class RecordTumourSelectActivity extends Activity {
}
