/*
 * Shows three child pages (medical record, condition tracking and visit reminders) in a ViewPager
 * under a top tab fragment, and keeps the pager and the tabs in step in both directions. The view
 * and its listeners are built once and then reused. A record set on this host is passed down to
 * the condition page. Activity results are sent on to a child page according to their request code
 * range. The title's left button opens the personal center screen.
 */
package com.zenlevio.tumour.health;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.frame.TabEntity;
import com.zenlevio.tumour.frame.TopTabFragment;
import com.zenlevio.tumour.frame.TopTabFragment.OnTabSelectListener;
import com.zenlevio.tumour.user.PersonalCenterActivity;
import com.zenlevio.tumour.util.Copywriting;
import com.zenlevio.tumour.view.TitleView;

public class HealthManageFragment extends Fragment {

	private View rootView;
	
	private RecordFragment recordFragment = new RecordFragment();
	private PatientConditionFragment patientConditionFragment = new PatientConditionFragment();
	private ReminderFragment reminderFragment = new ReminderFragment();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built only on the first call. Later calls detach the cached view from its
		// old parent before returning it, because a view can belong to only one parent at a time.
		if (rootView == null) {
			rootView = createView(inflater, container, savedInstanceState);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	private RecordInfo recordInfo;

	public RecordInfo getRecordInfo() {
		return recordInfo;
	}

	public void setRecordInfo(RecordInfo recordInfo) {
		// This compares references, not equality, so passing the same object again starts no
		// reload on the condition page.
		if(recordInfo != this.recordInfo){
			this.recordInfo = recordInfo;
			
			patientConditionFragment.setRecordInfo(recordInfo);
		}
	}

	private TitleView title;
	private FrameLayout lyTop;
	private ViewPager vp;

	private View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_health_manage,
				container, false);

		vp = (ViewPager) view.findViewById(R.id.vp);
		lyTop = (FrameLayout) view.findViewById(R.id.lyTop);
		title = (TitleView) view.findViewById(R.id.title);

		init();
		return view;
	}

	private TopTabFragment tabFragment;

	private Fragment[] fragments  = {recordFragment, patientConditionFragment, reminderFragment};
	
	/**
	 * Runs from createView, so tabs, adapter and listeners are wired once per cached root view.
	 */
	private void init() {
		final FragmentManager manager = getChildFragmentManager();
		// The tab order must match the order of the fragments array, because tab index i selects
		// pager page i.
		tabFragment = new TopTabFragment(new TabEntity[] {
				new TabEntity("病历"), new TabEntity("病情跟踪"), new TabEntity("就诊提醒")
		});
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.lyTop, tabFragment);
		transaction.commit();

		// getItem hands back the existing instances instead of creating new ones, so state kept in
		// the page fields survives.
		vp.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.length;
			}

			@Override
			public Fragment getItem(int i) {
				return fragments[i];
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return "title - " + position;
			}
		});

		// Swiping between pages moves the tab highlight to match.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				tabFragment.selectTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		tabFragment.setListener(new OnTabSelectListener() {


			@Override
			public void onSelect(int index, TabEntity tab) {
				// Re-selecting the current tab reloads the reminders
				if(index == vp.getCurrentItem()){
					FragmentPagerAdapter adapter = (FragmentPagerAdapter) vp.getAdapter();
					// getItem returns the live instance from the fragments array, so loadRemind
					// runs on the page actually shown. Re-tapping any other page's tab does
					// nothing.
					Fragment f = adapter.getItem(index);
					if(f instanceof ReminderFragment){
						((ReminderFragment) f).loadRemind();
					}
				}else{
					vp.setCurrentItem(index);
				}
			}
		});


		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int btn) {
				Intent intent = new Intent(getActivity(),
						PersonalCenterActivity.class);
				getActivity().startActivity(intent);
			}

			@Override
			public void onRightClick(int btn) {

			}
		});

		title.setTitleString(new Copywriting("tab4_name_ver4", "病历夹")
				.toString());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes are routed to the child pages by range
		if(requestCode < 10){
			recordFragment.onActivityResult(requestCode, resultCode, data);
		}else if(requestCode >= 10 && requestCode < 20){
			// For example, code 12 fails the first test, falls in 10..19 and goes to the condition
			// page. Any code of 30 or more reaches no child page.
			patientConditionFragment.onActivityResult(requestCode, resultCode, data);
		}else if(requestCode >= 20 && requestCode < 30){
			reminderFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
