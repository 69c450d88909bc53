package com.zenlevio.tumour.article;

import android.app.Activity;

/**
 * The labels of a column (extras column and title), which the older rehabilitation tab's "more"
 * opens; nothing is written in it yet.
 */
public class LabelActivity extends Activity {
}
