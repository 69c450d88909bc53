package com.zenlevio.tumour.video;

import android.app.Activity;

/**
 * A video's page (extra video), which the older video list opens; nothing is written in it yet.
 */
public class VideoTextActivity extends Activity {
}
