/*
 * Hosts the patient-condition list and opens the record editor. initData adds a
 * PatientConditionFragment to the patientConditionFragement container and keeps a reference to it.
 * The right title button starts IllnessRecordsEdit with request code 0. A RESULT_OK reply for that
 * code tells the kept fragment to refresh and reload its flag list.
 */
package com.zenlevio.tumour.personalcenter.illnessrecords.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.personalcenter.illnessrecords.fragment.PatientConditionFragment;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;

public class IllnessRecordsActivity  extends BaseActivity{
	private TitleView title;
	private PatientConditionFragment mPatientConditionFragment;
	
	@Override
	protected void initData() {
		ViewAttacher.attach(this);
		setDefaultFragment();
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int arg0) {
				IllnessRecordsActivity.this.finish();
				
			}

			@Override
			public void onRightClick(int arg0) {
				Intent intent =new Intent(IllnessRecordsActivity.this, IllnessRecordsEdit.class);
				startActivityForResult(intent, 0);
				
			}
		});
		
	}
	
	private void setDefaultFragment()
	{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The fragment is kept in a field because onActivityResult calls it later; a new instance
		// is added each time initData runs.
		mPatientConditionFragment = new PatientConditionFragment();
		transaction.add(R.id.patientConditionFragement, mPatientConditionFragment);
		transaction.commit();
		
	}

	@Override
	protected void initView() {
	}
	@Override
	protected int getLayoutID() {
		return R.layout.activity_illness_records;
	}

	@Override
	protected void refreshData() {

	}
	@Override
	protected void 	onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 0 is the editor started from the right title button. It replies RESULT_OK only
		// after a successful save, so a cancelled edit leaves the list as it is.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				mPatientConditionFragment.setRefrshData(true);
				mPatientConditionFragment.loadFlagList();
				break;

			}
		}
	}

}
