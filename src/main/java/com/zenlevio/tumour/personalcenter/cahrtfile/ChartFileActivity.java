/*
 * Hosts two record tabs in one fragment container and switches between them when the title bar's
 * radio buttons are clicked. initData must get the fragment manager before initView runs, because
 * initView at once shows the tab that is checked in the title. getTabView creates each tab's
 * fragment the first time it is needed, caches it by index and passes it to addOrShowFragment,
 * which hides the visible fragment rather than replacing it. The title's right button opens an add
 * screen for whichever fragment is current. When that screen returns RESULT_OK, onActivityResult
 * uses the request code to reload the matching fragment's data.
 */
package com.zenlevio.tumour.personalcenter.cahrtfile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.personalcenter.illnessrecords.activity.IllnessRecordsEditActivity;
import com.zenlevio.tumour.personalcenter.illnessrecords.fragment.PatientConditionFragment;
import com.zenlevio.tumour.personalcenter.medicalrecords.activity.AddMedicalRecords;
import com.zenlevio.tumour.personalcenter.medicalrecords.activity.MedicalRecordsFragment;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView2;
import com.zenlevio.tumour.view.ViewAttacher;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * FileName: ChartFileActivity.java
 *
 * @Description: 病历档案
 */
public class ChartFileActivity extends BaseActivity {

    /**
     * Maps a tab index to the fragment created for it, so going back to a tab reuses the same
     * instance and its state.
     */
    private final HashMap<Integer, Fragment> mTabViewCache = new HashMap<Integer, Fragment>();//tab的fragment缓存列表
    private static final int TAB_ILLNESS_RECORD = 0; // "病情记录(病历标记)"
    private static final int TAB_MEDICAL_RECORD = 1; // "就诊记录(病历管理)"
    /**
     * The fragment now visible in the container; addOrShowFragment compares against it, and
     * onRightClick uses it to choose which add screen to open.
     */
    private Fragment currentFragment;
    private MedicalRecordsFragment medicalRecordsFragment; // 就诊记录(病历管理)
    private PatientConditionFragment illnessRecordsFragment; // 病情记录(病历标记)
    private FragmentManager fm;
    private TitleView2 titleView;

    @Override
    protected void initData() {
        fm = getSupportFragmentManager();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.chart_file_activity;
    }

    @SuppressLint("NewApi")
    @Override
    protected void initView() {
        ViewAttacher.attach(this);
        titleView.setOnTitleRadioClickListener(new TitleView2.OnTitleRadioClickListener() {
            @Override
            public void OnLeftClick(int id) {
                finish();
            }

            @Override
            public void OnRadioClick(int index) {
                getTabView(index);
            }

            @Override
            public void onRightClick(int index) {
                // Request code 0 is used for a new medical record and 1 for a new illness marker;
                // onActivityResult uses these codes to choose which fragment to refresh.
                if (currentFragment != null) {
                    if (currentFragment == medicalRecordsFragment) {
                        Intent intent = new Intent(ChartFileActivity.this,AddMedicalRecords.class);
                        intent.putExtra("AddNewMedicalRecords", true);
                        startActivityForResult(intent,0);
                        MobclickAgent.onEvent(ChartFileActivity.this,"my_record_newrecord");
                    } else if (currentFragment == illnessRecordsFragment) {
                        Intent intent = new Intent(ChartFileActivity.this, IllnessRecordsEditActivity.class);
                        startActivityForResult(intent,1);
                        MobclickAgent.onEvent(ChartFileActivity.this,"my_record_newmarker");
                    }
                }
            }
        });
        // Shows the tab that starts out checked, so a fragment is current before any right-button
        // click.
        getTabView(titleView.getCheckedIndex());
    }

    @Override
    protected void refreshData() {
    }

    /**
     * Shows the fragment for a tab index in a single transaction. Index 0 yields
     * MedicalRecordsFragment and index 1 PatientConditionFragment, each created only on first use.
     * Any other index leaves the transaction uncommitted and changes nothing.
     */
    private final void getTabView(int index) {
        FragmentTransaction transaction = fm.beginTransaction();
        // A cached tab skips the switch, so clicking tab 1 a second time shows the same
        // PatientConditionFragment again.
        if (mTabViewCache.containsKey(index)) {// 如果界面存在,就显示它;
            addOrShowFragment(transaction, mTabViewCache.get(index));
        } else {
            switch (index) {
                case TAB_ILLNESS_RECORD://就诊记录(病历管理)
                    if (medicalRecordsFragment == null) {
                        medicalRecordsFragment = new MedicalRecordsFragment();
                    }
                    mTabViewCache.put(index, medicalRecordsFragment);
                    addOrShowFragment(transaction, medicalRecordsFragment);
                    break;
                case TAB_MEDICAL_RECORD://病情记录(病历标记)
                    if (illnessRecordsFragment == null) {
                        illnessRecordsFragment = new PatientConditionFragment();
                    }
                    mTabViewCache.put(index, illnessRecordsFragment);
                    addOrShowFragment(transaction, illnessRecordsFragment);
                    break;
                default:
                    break;
            }
        }
    }

    private void addOrShowFragment(FragmentTransaction transaction, Fragment fragment) {
        // Choosing the tab that is already visible does nothing, so no empty hide-and-show is
        // committed.
        if (currentFragment != fragment) {
            if (!fragment.isAdded()) { // 如果没有被添加；
                // On the first call nothing is visible yet, so the fragment is only added.
                if (currentFragment != null) {
                    transaction.hide(currentFragment).add(R.id.chart_file_fragment, fragment).commit();
                } else {
                    transaction.add(R.id.chart_file_fragment, fragment).commit();
                }
            } else {
                // A fragment that was already added is toggled by visibility instead of being
                // added again, so it keeps its views and loaded data.
                transaction.hide(currentFragment).show(fragment).commit();
            }
            currentFragment = fragment;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return triggers a refresh; a cancelled add screen leaves the lists as
        // they were.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {//请求添加就诊记录
            if (medicalRecordsFragment != null)
                medicalRecordsFragment.getInitializeData();
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {//创建病历标识
            // The null checks cover a fragment field that was never created in this activity
            // instance.
            if (illnessRecordsFragment != null) {
                illnessRecordsFragment.setRefrshData(true);
                illnessRecordsFragment.loadFlagList();
            }
        }
    }
}
