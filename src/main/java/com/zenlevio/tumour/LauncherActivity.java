/*
 * Runs the start-up work once and then reads a saved per-screen flag to decide whether this is the
 * first run. It hands off to either the guide or the main screen and finishes itself. isShowGuide
 * is a static field that lives on after this screen is gone, and MainActivity.updateMyBespeak
 * reads it.
 */
package com.zenlevio.tumour;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.CopywritingManager;
import com.zenlevio.tumour.util.MyPreferences;
import com.zenlevio.tumour.util.UpdateUtil;
import com.zenlevio.tumour.welcome.WelcomeActivity;

/**
 * The launcher: its theme shows the splash while it runs the start-up work (the first upgrade
 * check, the copy texts and the saved account's login), then it opens the guide pages on the
 * first run, else the main screen.
 */
public class LauncherActivity extends Activity {
    /**
     * True when this run shows the guide pages.
     */
    public static boolean isShowGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpdateUtil.getInstance().checkUpdate(getApplicationContext(), false, true, false);
        CopywritingManager.getInstance().initContext(getApplicationContext());
        CopywritingManager.getInstance().loadCopywriting();
        UserManager.getInstance().loginByPhoneAndKey();

        String guide = WelcomeActivity.class.getName();
        // The flag is keyed by WelcomeActivity's class name. On the first run it is saved before
        // the guide opens, so every later launch goes straight to the main screen even if the
        // guide is left early.
        isShowGuide = !MyPreferences.activityIsGuided(this, guide);
        if (isShowGuide) {
            MyPreferences.setIsGuided(this, guide);
        }
        startActivity(new Intent(this, isShowGuide ? WelcomeActivity.class : MainActivity.class));
        // Finishing keeps the launcher off the back stack, so back from the next screen does not
        // return here.
        finish();
    }
}
