package com.zenlevio.tumour.baike;

import android.app.Activity;

/**
 * The phases of a baike category (extra category), which the older baike page opens; nothing is
 * written in it yet.
 */
public class BaikePhaseActivity extends Activity {
}
