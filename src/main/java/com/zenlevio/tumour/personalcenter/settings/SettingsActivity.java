/*
 * Logout takes two steps. A click calls UserManager.reqLogout, and the outcome returns as an
 * EventBus string handled in onEventMainThread, which clears the local session only after
 * "logout". mcallBack is static, so the last listener registered outlives this activity until it
 * is replaced, and addListen(null) removes it. EventBus registration spans initData to onDestroy.
 */
package com.zenlevio.tumour.personalcenter.settings;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.upgrade.UpgradeUtils;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.util.UpdateUtil;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.ypy.eventbus.EventBus;

/**
 * 设置: checks for an update by hand, shows the current version, and logs out; after a logout the
 * me tab (CallBack) and the my-doctor tab (broadcast zhuxiao) show the logged-out state.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
	private static CallBack mcallBack;

	private TitleView title;
	private View checkUpdate;
	private TextView versionText;
	private Button logout;

	public static void addListen(CallBack callBack) {
		mcallBack = callBack;
	}

	public interface CallBack {
		void reFrshData();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_settings;
	}

	@Override
	protected void initData() {
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initView() {
		ViewAttacher.attach(this);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int index) {
				finish();
			}

			@Override
			public void onRightClick(int index) {
			}
		});
		versionText.setText("V" + UpgradeUtils.getAppVersionName(this));
		checkUpdate.setOnClickListener(this);
		logout.setOnClickListener(this);
		// The logout button is hidden when no one is logged in.
		logout.setVisibility(UserManager.getInstance().isLogined() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void refreshData() {
	}

	@Override
	public void onClick(View v) {
		// Only checkUpdate and logout are given this listener, so any view other than checkUpdate
		// is the logout button.
		if (v == checkUpdate) {
			UpdateUtil.getInstance().checkUpdate(this, true, false, false);
		} else if (checkNetWork()) {
			showDialog();
			UserManager.getInstance().reqLogout();
		}
	}

	public void onEventMainThread(String s) {
		if ("logout".equals(s)) {
			// The session is cleared first, so the broadcast receivers and the callback already
			// see the logged-out state.
			UserManager.getInstance().logoutClear();
			sendBroadcast(new Intent("com.zenlevio.tumour.zhuxiao"));
			if (mcallBack != null) {
				mcallBack.reFrshData();
			}
			finish();
		} else if ("logout_fail".equals(s)) {
			ToastUtil.showMessage("退出登录失败");
		}
		// Runs for every String event, including unrelated ones.
		hideDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
