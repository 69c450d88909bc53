/*
 * A full-screen onboarding pager over four welcome fragments, with a row of dot indicators; the
 * button to the main screen shows only on the last page. Views are bound in the initView hook of
 * BaseActivity. Clicking the button opens MainActivity when APIService.isReqUpgrade is true or
 * isReqUpgradeNet is false. Otherwise it shows a dialog, and a later Software event on EventBus
 * retries the move. hasGoto keeps MainActivity from being started twice.
 */
package com.zenlevio.tumour.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlevio.tumour.MainActivity;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.DensityUtil;
import com.zenlevio.tumour.upgrade.Software;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.ViewAttacher;
import com.ypy.eventbus.EventBus;

public class WelcomeActivity extends BaseActivity implements OnClickListener{
	
    /**
     * Index of the highlighted dot, kept within the number of dots by viewPageChange.
     */
    private int positionAD = 0;
    private ViewPager vp;
    private LinearLayout pointLayout;
	/**
	 * Set once the button is clicked; Software events that arrive before that do not navigate.
	 */
	private boolean isCanGoto;
	/**
	 * Set once MainActivity has been started; later attempts only hide the dialog.
	 */
	private boolean hasGoto;
    private Button gotoMainBtn;
    private ImageView[] pointImage;

	/**
	 * Built once per activity and handed to the adapter by index; the page count, the dot count
	 * and the last-page check all follow this array's length of four.
	 */
	private Fragment[] fragments = new Fragment[]{
            DefaultWelcomeFragment.newInstance("欢迎使用","肿瘤医疗",R.drawable.welcome1),
			DefaultWelcomeFragment.newInstance("在绿色的生命里","我们会提供高品质的服务",R.drawable.welcome2),
			DefaultWelcomeFragment.newInstance("在康复的道路上","我们会陪伴着你",R.drawable.welcome3),
            DefaultWelcomeFragment.newInstance("在康复的道路上","我们会陪伴着你",R.drawable.welcome4)};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flags are set before super.onCreate, because requestWindowFeature must come
		// before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Registered here so Software events can reach onEventMainThread; unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_welcome;
	}

	@Override
	protected void initView() {
		ViewAttacher.attach(this);
        // Dots are built before the adapter is set, so pointImage exists before any page-selection
        // callback.
        addPoint();
        gotoMainBtn.setOnClickListener(this);
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public Fragment getItem(int i) {
                return fragments[i];
            }
        });
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int index) {
                // With four fragments, only index 3 shows the button; moving back from it hides
                // the button again.
                if(index == fragments.length-1){
                    gotoMainBtn.setVisibility(View.VISIBLE);
                }else{
                    gotoMainBtn.setVisibility(View.GONE);
                }
                viewPageChange(index);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
	}

	@Override
	protected void refreshData() {

	}

    /**
     * Clears the layout and adds one dot per fragment with 5dp side margins, with the first dot
     * marked as selected.
     */
    private void addPoint() {
        pointLayout.removeAllViews();
        int count =fragments.length;
        pointImage = new ImageView[count];
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(this);
            pointImage[i] = imageView;
            if (i == 0) {
                pointImage[i].setBackgroundResource(R.drawable.welcom_point_select);
            } else {
                pointImage[i].setBackgroundResource(R.drawable.welcom_point);
            }
            LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            parmas.setMargins(DensityUtil.dip2px(5), 0, DensityUtil.dip2px(5), 0);
            pointImage[i].setLayoutParams(parmas);
            pointLayout.addView(pointImage[i]);
        }
    }

    /**
     * Highlights the dot for the selected page and resets all the others. Example: with four dots,
     * select 2 gives positionAD 2, so dot 2 becomes selected and dots 0, 1 and 3 become plain. It
     * does nothing before addPoint has run.
     */
    private void viewPageChange(int select) {
        if (pointImage != null) {
            if (pointImage.length <= 0) {
                positionAD = 0;
            } else {
                positionAD = select % pointImage.length;
                for (int i = 0; i < pointImage.length; i++) {
                    if (pointImage[positionAD] != null) {
                        pointImage[positionAD].setBackgroundResource(R.drawable.welcom_point_select);
                        if (positionAD != i) {
                            pointImage[i].setBackgroundResource(R.drawable.welcom_point);
                        }
                    }
                }
            }
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.gotoMainBtn:
				isCanGoto = true;
				toMainActivity();
				break;
		}
	}

	private void toMainActivity() {
		if(hasGoto){
			hideDialog();
			return;
		}
		// When neither condition holds, the dialog stays up and navigation waits for
		// onEventMainThread.
		if(APIService.isReqUpgrade || !APIService.isReqUpgradeNet){
			hideDialog();
			hasGoto = true;
			Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}else{
			showDialog();
		}
	}

	/**
	 * EventBus runs this on the main thread for each Software event, and it navigates only after
	 * the button has been clicked.
	 */
	public void onEventMainThread(Software software) {
		if(isCanGoto)
			toMainActivity();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
