package com.zenlevio.tumour.user;

import android.app.Activity;

/**
 * The personal center that the older tab hosts open from their title; nothing is written in it yet.
 */
public class PersonalCenterActivity extends Activity {
}
