/*
 * Runs a top-up from the package list to payment. refreshData loads the packages, the two lists
 * record the picked package and pay way, and the pay button asks the server for a pay log. Alipay
 * then pays on a worker thread and reports back through mHandler. WeChat first fetches its pay
 * parameters and reports back through onWXResult. Both paths end in showResult, which notifies the
 * registered wallet on success, opens TopUpResultFeedBack and closes this screen.
 */
package com.zenlevio.tumour.pay.activity;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.pay.adapter.ChooseBrankAdapter;
import com.zenlevio.tumour.pay.adapter.TopUpAdapter;
import com.zenlevio.tumour.pay.bean.ChooseBanksBean;
import com.zenlevio.tumour.pay.bean.TopUpBean;
import com.zenlevio.tumour.pay.zhifubao.PayResult;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseActivity;
import com.zenlevio.tumour.view.TitleView;
import com.zenlevio.tumour.view.ViewAttacher;
import com.zenlevio.tumour.wxapi.WXPayManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值: the user picks a package of the server's list and a pay way, the server hands out the pay
 * log for it, and the pay SDK pays it. The result screen follows; once paid, the wallet that
 * listens reloads the balance, which the server raises when the payment provider confirms it.
 */
public class TopUpActivity extends BaseActivity implements View.OnClickListener, WXPayManager.WXPayResultListener {

	/** Told to reload the balance after a paid top-up. */
	public interface RefrshMyPurse {
		void refrshDatas();
	}

	/** The wallet that opened the top-up; there is one wallet screen at a time. */
	private static RefrshMyPurse refrshMyPurse;

	/**
	 * Replaces any earlier listener. The field is static, so the listener stays set after this
	 * screen closes, until it is replaced.
	 */
	public static void addListener(RefrshMyPurse listener) {
		refrshMyPurse = listener;
	}

	/**
	 * The what of the message the Alipay thread posts; handleMessage ignores any other code.
	 */
	private static final int SDK_ALIPAY_FLAG = 17;
	/** WXPayManager's flag for a top-up (ChattingOrderActivity pays with 1). */
	private static final int WX_FLAG_TOP_UP = 2;

	private TitleView title;
	private ListView packageList;
	private ListView bankList;
	private Button payBtn;
	private List<TopUpBean> topUpBeans = new ArrayList<TopUpBean>();
	private List<ChooseBanksBean> banks = new ArrayList<ChooseBanksBean>();
	private TopUpAdapter topUpAdapter;
	private ChooseBrankAdapter brankAdapter;
	/**
	 * Both start at 0, so without a tap the first package and the first pay way, Alipay, are used.
	 */
	private int packagePosition;
	private int bankPosition;

	@Override
	protected void initData() {
		// Order matters because bankPosition indexes this list: position 0 pays with payType 1 and
		// position 1 with payType 2.
		banks.add(new ChooseBanksBean(getString(R.string.pay_alipay), R.drawable.icon_alipay, 1));
		banks.add(new ChooseBanksBean(getString(R.string.pay_wechat), R.drawable.icon_wx, 2));
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_top_up;
	}

	@Override
	protected void initView() {
		// Must run before the lines below. They use title, packageList, bankList and payBtn, and
		// no other line in this class assigns them.
		ViewAttacher.attach(this);
		topUpAdapter = new TopUpAdapter(this, topUpBeans);
		packageList.setAdapter(topUpAdapter);
		packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				packagePosition = position;
				// The adapter marks the row, and packagePosition keeps the index for onClick.
				topUpAdapter.setItemPosition(position);
			}
		});
		brankAdapter = new ChooseBrankAdapter(this, banks);
		bankList.setAdapter(brankAdapter);
		bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				bankPosition = position;
				brankAdapter.setItemPosition(position);
			}
		});
		payBtn.setOnClickListener(this);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int index) {
				finish();
			}

			@Override
			public void onRightClick(int index) {

			}
		});
	}

	@Override
	protected void refreshData() {
		// When checkNetWork fails, nothing is requested and the list stays empty, so the pay
		// button does nothing.
		if (checkNetWork()) {
			showDialog();
			APIService.getInstance().getPackageList(this, UserManager.getInstance().getSaveID(), new HttpHandler() {
				@Override
				public void onEnd(String code, String message, JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					// A missing list skips the loop and adds no packages, and optInt turns a
					// missing field into 0. For example,
					// {"packageId":3,"currencyNum":100,"price":10} becomes TopUpBean(3, 100, 10).
					JSONArray list = resultJo.optJSONArray("list");
					for (int i = 0; list != null && i < list.length(); i++) {
						JSONObject p = list.optJSONObject(i);
						topUpBeans.add(new TopUpBean(p.optInt("packageId"), p.optInt("currencyNum"), p.optInt("price")));
					}
					topUpAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(String code, String message) {
					super.onFailure(code, message);
					ToastUtil.showMessage("数据加载失败");
				}

				@Override
				public void onFinish() {
					super.onFinish();
					hideDialog();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Paying needs a loaded package list, so with none the tap does nothing. The picked
		// package and the payType of the picked way go on to the pay log request.
		if (v.getId() == R.id.payBtn && !topUpBeans.isEmpty() && checkNetWork()) {
			getPayLogId(topUpBeans.get(packagePosition), banks.get(bankPosition).getPayType());
		}
	}

	/** The server's pay log for the package: Alipay pays its order string, WeChat asks for its prepaid order. */
	private void getPayLogId(final TopUpBean bean, final int payType) {
		showDialog();
		APIService.getInstance().getPayLogId(this, bean.getPackageId(), new HttpHandler() {
			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				// payType 1 is Alipay, whose order string comes back as alipayUrl. Any other value
				// takes the WeChat path with the payLogId.
				if (payType == 1) {
					alipay(resultJo.optString("alipayUrl"));
				} else {
					wxPay(bean, resultJo.optString("payLogId"));
				}
			}

			@Override
			public void onFailure(String code, String message) {
				super.onFailure(code, message);
				ToastUtil.showMessage("请求支付信息(" + code + ")");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideDialog();
			}
		});
	}

	private void alipay(final String orderInfo) {
		// payV2 waits until the user leaves the Alipay screen, so it runs off the main thread;
		// true asks it to show its loading view.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> result = new PayTask(TopUpActivity.this).payV2(orderInfo, true);
				// Posts the raw result map to mHandler, so showResult runs on the main thread,
				// where it can show a toast and start an activity.
				mHandler.sendMessage(mHandler.obtainMessage(SDK_ALIPAY_FLAG, result));
			}
		}).start();
	}

	/**
	 * Created with the activity on the main thread, so the Alipay result is handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SDK_ALIPAY_FLAG) {
				@SuppressWarnings("unchecked")
				String status = new PayResult((Map<String, String>) msg.obj).getResultStatus();
				// A null status, which a null map gives, does not equal 9000 and counts as failed.
				// Any other status goes into the failure toast unchanged.
				showResult(TextUtils.equals(status, "9000"), status);
			}
		}
	};

	private void wxPay(TopUpBean bean, String payLogId) {
		UserManager user = UserManager.getInstance();
		// The client IP sent to the server comes from the current Wi-Fi connection, formatted as
		// dotted text.
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		String ip = Formatter.formatIpAddress(wifi.getConnectionInfo().getIpAddress());
		showDialog();
		APIService.getInstance().getWinxinPayParam(this, user.getSaveID(), user.getSavedToken(), bean.getPackageId() + "",
				ip, bean.getPrice() + "", payLogId, new HttpHandler() {
					@Override
					public void onEnd(String code, String message, JSONObject resultJo) {
						super.onEnd(code, message, resultJo);
						// Hands the server's answer to WXPayManager with the top-up flag;
						// onWXResult acts only on results that carry this flag.
						WXPayManager.getInstance().payFromJS(TopUpActivity.this, WX_FLAG_TOP_UP, resultJo);
					}

					@Override
					public void onFailure(String code, String message) {
						super.onFailure(code, message);
						ToastUtil.showMessage("请求支付信息(" + code + ")");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						hideDialog();
					}
				});
	}

	@Override
	public void onWXResult(int flag, BaseResp resp) {
		// Results with other flags are ignored, so a WeChat payment made for another screen does
		// not end this one. ERR_OK counts as paid, and any other errCode goes into the toast.
		if (flag == WX_FLAG_TOP_UP) {
			showResult(resp.errCode == BaseResp.ErrCode.ERR_OK, resp.errCode + "");
		}
	}

	/** Paid: the wallet reloads its balance. Either way the result screen replaces this one. */
	private void showResult(boolean paid, String status) {
		if (paid) {
			if (refrshMyPurse != null) {
				refrshMyPurse.refrshDatas();
			}
		} else {
			ToastUtil.showMessage("支付失败(" + status + ")");
		}
		// paid goes in the flag extra. finish removes this screen, so going back from the result
		// does not return to it.
		Intent intent = new Intent(this, TopUpResultFeedBack.class);
		intent.putExtra("flag", paid);
		startActivity(intent);
		finish();
	}
}
