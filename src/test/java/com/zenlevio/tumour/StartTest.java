/*
 * Checks start-up under Robolectric: the launcher's choice between the guide and the main screen,
 * the guide's pager and enter button, the guide's text after recreation, tab switching on the main
 * screen, and the update dialog after a repeated version check. Each test starts with
 * Backend.online(). Static flags such as LauncherActivity.isShowGuide and APIService.isReqUpgrade
 * are read straight from the classes, so their values carry across the launches within one test.
 */
package com.zenlevio.tumour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zenlevio.tumour.common.view.MyDialogCreator;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.util.UpdateUtil;
import com.zenlevio.tumour.welcome.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Backend.online();
    }

    @Test
    public void launcherOpensTheGuideOnTheFirstRunAndTheMainScreenLater() {
        // On a first run the launcher starts the guide and sets the static isShowGuide.
        LauncherActivity first = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), started(first).getComponent().getClassName());
        assertTrue(LauncherActivity.isShowGuide);

        // A second launch in the same test starts the main screen instead, so the first launch
        // must leave behind state that changes the launcher's choice.
        LauncherActivity second = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), started(second).getComponent().getClassName());
        assertFalse(LauncherActivity.isShowGuide);
    }

    @Test
    public void guideShowsTheEnterButtonOnTheLastPageOnlyAndItOpensTheMainScreen() throws Exception {
        // The launcher is built first because the enter button depends on the upgrade check that
        // the launcher starts.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.vp);
        View enter = welcome.findViewById(R.id.gotoMainBtn);
        // Index of the last page. The guide has four pages, so last is 3 and the button is checked
        // on pages 2 and 3.
        int last = pager.getAdapter().getCount() - 1;
        assertEquals(4, last + 1);

        pager.setCurrentItem(last - 1, false);
        assertEquals(View.GONE, enter.getVisibility());
        pager.setCurrentItem(last, false);
        assertEquals(View.VISIBLE, enter.getVisibility());

        // The button waits for the launcher's upgrade check, then opens the main screen.
        enter.performClick();
        Backend.waitUntil(() -> APIService.isReqUpgrade);
        assertEquals(MainActivity.class.getName(), started(welcome).getComponent().getClassName());
        // After starting the main screen, the guide finishes itself.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void theGuideKeepsItsTextsWhenTheScreenIsRecreated() {
        ActivityController<WelcomeActivity> guide = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // recreate() destroys the activity and builds a new one, so the first page's text must be
        // restored in the new instance.
        guide.recreate();
        ViewPager pager = (ViewPager) guide.get().findViewById(R.id.vp);
        assertEquals("欢迎使用", ((TextView) pager.getChildAt(0).findViewById(R.id.tv1)).getText().toString());
    }

    @Test
    public void mainScreenSwitchesTabsAndHidesItsBar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.tvTab1).isSelected());
        assertTrue(main.isCurMain);

        main.findViewById(R.id.tvTab4).performClick();
        assertTrue(main.findViewById(R.id.tvTab4).isSelected());
        assertFalse(main.findViewById(R.id.tvTab1).isSelected());

        // Switches to tab 3 from code; the tab views show selection through their selected state.
        main.jumpMyDoctorParentsFragment();
        assertTrue(main.findViewById(R.id.tvTab3).isSelected());

        main.showHideTab(View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.lyTab).getVisibility());
        // The static instance must point at the activity just built.
        assertEquals(main, MainActivity.getInstance());
    }

    @Test
    public void afterALoginTheMainScreenChecksAgainAndOffersTheNewVersion() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Lowering the installed versionCode to 28 lets the version check find something to offer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 28;
        // an app of version 28 has no database of a later version
        app.deleteDatabase("tumorP.db");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The repeated request completes asynchronously, so the test waits for isShowUpdate before
        // it inspects the latest dialog.
        UpdateUtil.getInstance().sendAgainReq(app);
        Backend.waitUntil(() -> main.isShowUpdate);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialogCreator);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Consumes one started intent per call and fails the test when there is none, so two calls
     * read two different starts.
     */
    private static Intent started(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next != null);
        return next;
    }
}
