package com.zenlevio.tumour.baidu;

import android.app.Activity;

/**
 * The message list that the older personal tab opens; nothing is written in it yet.
 */
public class MyMessageActivity extends Activity {
}
