/*
 * Switches the pages in one container from a four-tab bottom bar, showing the first tab as soon as
 * the views are set up. It keeps a static handle to itself so that other screens can switch tabs
 * or show and hide the bar. showTab is the single path for switching: it hides the current page,
 * adds a page on its first visit, shows it on later visits, and tells the diagnosis page whether
 * it is in front. Back is consumed on key down and handled on key up, where the page in front gets
 * it first.
 */
package com.zenlevio.tumour;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.tumour.diagnosisinstructions.DiagnosisTreatmentFragment;
import com.zenlevio.tumour.homepage.fragment.HomePageFragment1;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.core.SDKCoreHelper;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.ContactSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.GroupMemberSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.GroupSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.IMessageSqlManager;
import com.zenlevio.tumour.mydoctor.chattingandcontact.storage.RequestAddBuddySqlManager;
import com.zenlevio.tumour.mydoctor.fragment.MyDoctorParentsFragment;
import com.zenlevio.tumour.personalcenter.PersonalCenterFragment;
import com.zenlevio.tumour.upgrade.UpgradeUtils;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.util.BaseWebFragment;
import com.zenlevio.tumour.util.Copywriting;
import com.zenlevio.tumour.util.MyPreferences;
import com.zenlevio.tumour.util.UpdateUtil;
import com.zenlevio.tumour.view.ViewAttacher;

/**
 * The main screen: a bottom bar of four tabs (home, diagnosis, my doctor, me), each showing its
 * page above the bar. The back key leaves the app when pressed twice. When asked again (after a
 * login), it checks for an upgrade again, and offers one while it is in front.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in initData and cleared in onDestroy only if it still points at this screen, so that the
     * teardown of an older instance cannot wipe a newer one; it is null while no main screen
     * exists.
     */
    private static MainActivity instance;

    /**
     * True while the main screen is the one in front.
     */
    public boolean isCurMain;
    /**
     * Set when a later upgrade check showed its dialog here.
     */
    public boolean isShowUpdate;

    private LinearLayout lyTab;
    private TextView tvTab1, tvTab2, tvTab3, tvTab4;
    private ImageView ivBespeakRed;
    private TextView[] tabs;

    /**
     * Each tab's page; a tab whose page is not in the build yet shows nothing. Home:
     * homepage.fragment.HomePageFragment1, diagnosis: diagnosisinstructions.DiagnosisTreatmentFragment,
     * me: personalcenter.PersonalCenterFragment.
     */
    private final Fragment[] fragments = {new HomePageFragment1(), DiagnosisTreatmentFragment.newInstance(), new MyDoctorParentsFragment(), new PersonalCenterFragment()};
    /**
     * Starts at -1, so the first showTab never returns early and has nothing to hide.
     */
    private int currentIndex = -1;
    /**
     * Holds the time of the last back press that showed the exit hint; it starts at 0, so the
     * first press always shows the hint.
     */
    private long mExitTime;

    /**
     * Reruns the upgrade check with this screen as its context whenever the broadcast arrives; it
     * is registered in initView and unregistered in onDestroy.
     */
    private final BroadcastReceiver upgradeAgainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UpdateUtil.getInstance().checkUpdate(MainActivity.this, false, false, true);
        }
    };

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        instance = this;
    }

    @Override
    protected void initView() {
        ViewAttacher.attach(this);
        // Tabs are listed in the same order as fragments, so index i in one array means index i in
        // the other; ViewAttacher must have filled the tab fields before this line.
        tabs = new TextView[]{tvTab1, tvTab2, tvTab3, tvTab4};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // Opens the home page at once and sets currentIndex to 0, which onKeyUp relies on.
        showTab(0);
        updateMyBespeak();
        registerReceiver(upgradeAgainReceiver, new IntentFilter("com.zenlevio.tumour.req.again.upgrade"));
    }

    @Override
    protected void refreshData() {

    }

    @Override
    public void onClick(View v) {
        // Matches the tapped view by identity. Tapping the tab that is already open changes
        // nothing, because showTab returns early.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        if (index == currentIndex) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A tab with no page is skipped here and below, so choosing it just leaves the container
        // empty.
        if (currentIndex >= 0 && fragments[currentIndex] != null) {
            ft.hide(fragments[currentIndex]);
        }
        // Runs only on entering or leaving tab 1; moving between the other tabs never touches the
        // diagnosis page.
        if (index == 1 || currentIndex == 1) {
            // the diagnosis page hides the tab bar only while it is shown
            DiagnosisTreatmentFragment diagnosis = (DiagnosisTreatmentFragment) fragments[1];
            diagnosis.setShowFragment(index == 1);
            if (index == 1) {
                diagnosis.refreshView();
            } else {
                showHideTab(View.VISIBLE);
            }
        }
        Fragment fragment = fragments[index];
        if (fragment != null) {
            // Each page is added once and afterwards only hidden or shown, so its views and state
            // survive tab switches.
            if (fragment.isAdded()) {
                ft.show(fragment);
            } else {
                ft.add(R.id.main_ui_container, fragment);
            }
        }
        // Allowing state loss lets a switch that arrives after the activity has saved its state go
        // through instead of throwing.
        ft.commitAllowingStateLoss();
        // Exactly one tab is left selected after each switch.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
        currentIndex = index;
    }

    public void jumpMyDoctorParentsFragment() {
        showTab(2);
    }

    /**
     * The "my appointment" dot on the me tab, shown under the same test as the me page's own dot.
     */
    public void updateMyBespeak() {
        // Shown only when this run did not open the guide, isShowMyBespeak returns false, and the
        // app's version code is exactly 25.
        boolean show = !LauncherActivity.isShowGuide && !MyPreferences.isShowMyBespeak(this)
                && 25 == UpgradeUtils.getAppVersionCode(this);
        ivBespeakRed.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showHideTab(int visibility) {
        lyTab.setVisibility(visibility);
    }

    /**
     * Clears the chat data of the logged-in account; called while the database is upgraded, so it
     * works on the database handed in.
     */
    public static void delSQLData(SQLiteDatabase db) {
        ContactSqlManager.deleteAll(db);
        GroupSqlManager.delAllGroups(db);
        GroupMemberSqlManager.delAllMember(db, null);
        RequestAddBuddySqlManager.delAllData(db);
        IMessageSqlManager.delALLSessiond(db);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the screen as in front and runs SDKCoreHelper.init on every resume, not only the
        // first.
        isCurMain = true;
        SDKCoreHelper.init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isCurMain = false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The page in front gets the back key first; if it handles the key, the exit logic is
            // skipped.
            if (fragments[currentIndex] instanceof BaseWebFragment
                    && ((BaseWebFragment) fragments[currentIndex]).onKeyUp(keyCode, event)) {
                return true;
            }
            // Example: a first press at 0 ms shows the hint and records the time; a second press
            // at 1500 ms finishes the screen, while one at 2500 ms shows the hint again.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                ToastUtil.showMessage(new Copywriting("exitMsg").toString());
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back on key down so that the default handling cannot finish the screen before
        // onKeyUp decides what to do.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(upgradeAgainReceiver);
        if (instance == this) {
            instance = null;
        }
    }
}
