/*
 * Walks the app from its launcher activity to the main screen in one test. Each activity is built
 * with Robolectric from the intent the previous one started, and a drawing of its window is saved.
 * The loop ends when an activity starts nothing further; that last activity is then used as the
 * main screen, and its four tabs are clicked and saved in turn. Every snapshot first idles the
 * main looper, so pending posted work shows in the image.
 */
package com.zenlevio.tumour;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenlevio.tumour.http.APIService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, with Robolectric as the host: starts the replacement server, launches the manifest's
 * launcher with MyApp as the application, follows it through the guide to the main screen, opens
 * each tab and writes a PNG of every screen to target/screens/.
 * Run: mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {
    /**
     * A relative path, so it resolves against the working directory; the folder is created on the
     * first snapshot.
     */
    private final File screens = new File("target/screens");

    @Test
    public void start() throws Exception {
        Backend.online();
        Context app = RuntimeEnvironment.getApplication();
        // The launcher is built but never saved; only the activities it leads to are snapped.
        Activity current = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent next = shadowOf(current).getNextStartedActivity();
        while (next != null) {
            current = open(next);
            snap(current, current.getClass().getSimpleName());
            // Only the guide has this pager, so the branch runs once. It jumps to the last page
            // without animation (a count of 4 gives index 3) and clicks the enter button shown
            // there.
            if (current.findViewById(R.id.vp) != null) {
                ViewPager pager = (ViewPager) current.findViewById(R.id.vp);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                snap(current, "WelcomeActivity-last");
                current.findViewById(R.id.gotoMainBtn).performClick();
                // The enter button starts the main screen only after the upgrade check. Without
                // this wait, getNextStartedActivity could return null and the loop would stop on
                // the guide.
                Backend.waitUntil(() -> APIService.isReqUpgrade);
            }
            next = shadowOf(current).getNextStartedActivity();
        }
        int[] tabs = {R.id.tvTab1, R.id.tvTab2, R.id.tvTab3, R.id.tvTab4};
        for (int i = 0; i < tabs.length; i++) {
            current.findViewById(tabs[i]).performClick();
            snap(current, "MainActivity-tab" + (i + 1));
        }
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        // Resolves the component's class by name so any activity in the chain can be built;
        // asSubclass throws ClassCastException if the class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start and resume and makes the window visible, so the decor view
        // is laid out before snap reads its size.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void snap(Activity activity, String name) throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which is fixed by the w360dp-h640dp
        // qualifier; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        screens.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            // PNG is lossless, so the quality value has no effect; a file of the same name is
            // overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
