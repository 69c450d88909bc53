package com.zenlevio.tumour.health;

import android.app.Activity;

/**
 * The case editor that the older case page opens (older records generation); nothing is written in it yet.
 */
public class RecordCaseEditActivity extends Activity {
}
