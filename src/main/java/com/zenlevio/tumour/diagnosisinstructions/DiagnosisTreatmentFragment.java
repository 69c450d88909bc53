/*
 * Shows a surgery-treatment web page in a WebView from the base web fragment, and switches a
 * bottom article toolbar and the activity's tab bar according to handler messages. Messages 1041
 * and 1042 hide or show the tab and drop the current article. Message 1043 carries an article,
 * shows the toolbar and fetches the article's details, which fill the article and its favorite
 * state. The toolbar toggles the favorite on the server, switches text zoom between 100 and 150
 * and saves it, or opens a forward screen. A local "shareClick2" broadcast opens a share dialog
 * for the current article.
 */
package com.zenlevio.tumour.diagnosisinstructions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.camerademo.modify.TransmitActivity;
import com.zenlevio.tumour.MainActivity;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.article.ShareDialog;
import com.zenlevio.tumour.article.bean.ArticleInfo;
import com.zenlevio.tumour.article.bean.DefaultArticleInfo;
import com.zenlevio.tumour.diagnosisinstructions.bean.Cancer;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.BaseWebFragment;
import com.zenlevio.tumour.util.NetWorkUtils;
import com.zenlevio.tumour.util.UserPreferences;
import com.zenlevio.tumour.view.ViewAttacher;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

public class DiagnosisTreatmentFragment extends BaseWebFragment{

	private View rootView;

	private boolean isShowTab = true;//判断是否隐藏tab
	/**
	 * True while the fragment is on screen; tab changes reach the activity only then, while
	 * isShowTab still records the wanted tab state for refreshView to apply later.
	 */
	private boolean isShowFragment = true;
	/**
	 * Records whether the host has selected this fragment, so onResume restores isShowFragment
	 * only for the selected one.
	 */
	private boolean isCurrentFragment = true;

	private LinearLayout webContainer;
	private ProgressBar progressBar;
	private LinearLayout bottom_layout;
	private TextView collectionBtn;
	private TextView textBtn;
	private TextView shareBtn;

	/**
	 * Set by message 1043 and filled in by loadArticleInfo, cleared by 1041 and 1042, and read by
	 * the favorite, forward and share actions.
	 */
	protected ArticleInfo article;
	private MainActivity mActivity;

	private MyArticleReceiver myarticlereceiver ;
	private LocalBroadcastManager manager ;
	/**
	 * Mirrors the server's favorite flag: reset by hideShareView, set from "isStore" in the
	 * details, or set after a successful update.
	 */
	private boolean isFavorite;

	/**
	 * Sets both flags together, so a later onResume keeps the same visibility.
	 */
	public void setShowFragment(boolean isShowFragment) {
		this.isShowFragment = isShowFragment;
		this.isCurrentFragment = isShowFragment;
	}
	public DiagnosisTreatmentFragment() {
		super();
	}

	public static DiagnosisTreatmentFragment newInstance() {
		DiagnosisTreatmentFragment f = new DiagnosisTreatmentFragment();
		return f;
	}

	@Override
	protected void continueHandleMessage(Message msg) {
		// Cases 1041 and 1042 differ only in the tab state; both drop the article and reset the
		// toolbar, zoom and favorite button.
		switch(msg.what){
			case 1041://隐藏tab
				isShowTab = false;
				if(isShowFragment){
					mActivity.showHideTab(View.GONE);
				}
				article=null;
			    hideShareView();
				break;
			case 1042://显示tab
				isShowTab = true;
				if(isShowFragment){
					mActivity.showHideTab(View.VISIBLE);
				}
				article=null;
			    hideShareView();
				break;
			case 1043://显示分享栏
				// msg.obj is null when the page's article could not be read: nothing to show.
				article =(ArticleInfo)msg.obj;
				if (article == null) break;
				showShareView();
                // The details response writes its fields into this same article object.
                loadArticleInfo(article.getArticleId());
				break;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The view is inflated once and reused, so it must be removed from any old parent first; a
		// view added to a second parent makes the framework throw.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_diagnosis_treatment, container, false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		if (getActivity() != null) {
			// The cast requires the host to be a MainActivity; any other activity throws
			// ClassCastException here.
			mActivity = (MainActivity) getActivity();
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sets loadUrl before the receiver is registered, so the entry page is known before any
		// broadcast arrives.
		initData();
		//声明IntentFilter
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("shareClick2");
		//实例化自定义的BroadcastReceiver
		myarticlereceiver = new MyArticleReceiver();
		// The receiver registered here is unregistered in onDestroyView.
		manager=LocalBroadcastManager.getInstance(mActivity);
		//注册BroadcastReceiver,Action是shareClick2
		manager.registerReceiver(myarticlereceiver, intentFilter);
	}

	//必须继承的方法，初始化webview
	protected void initWebView() {
		// webContainer, progressBar, bottom_layout and the three buttons are used from here on but
		// are not assigned anywhere else in this class.
		ViewAttacher.attach(rootView,this);
		// The WebView is built with the application context, not the activity.
		mWebview = new WebView(getActivity().getApplicationContext());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webContainer.addView(mWebview, lp);
		progressBar.setMax(100);
		// The toolbar stays hidden until message 1043 shows it.
		showHidelan(View.GONE);
		collectionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "article_detail_add");//咨询详情收藏
				if(UserManager.getInstance().isLogined()){
					// Sends the opposite of the current flag; the button is redrawn only once the
					// request finishes.
					setArticleFav(isFavorite?false:true);
				}else{
					isRefreshLogin = false;
					toLogin();
				}
			}
		});
		textBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "article_detail_font");//咨询详情字号
				// Selected means 150 percent: a first click on an unselected button sets zoom 150
				// and saves 150, the next click goes back to 100.
				if(textBtn.isSelected()) {
					textBtn.setSelected(false);
					if(mWebview != null) {
						mWebview.getSettings().setTextZoom(100);
					}
					UserPreferences.saveArticleFont(100);
				}else{
					textBtn.setSelected(true);
					if(mWebview != null) {
						mWebview.getSettings().setTextZoom(150);
					}
					UserPreferences.saveArticleFont(150);
				}
			}
		});
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the article's fields to the forward screen as extras, with "flg" fixed to
				// "0".
				Intent intent2=new Intent(getActivity(),TransmitActivity.class);
				intent2.putExtra("articleId",article.getArticleId());
				intent2.putExtra("articlePath",article.getArticleUrl());
				intent2.putExtra("modifyDate",article.getModifyDate());
				intent2.putExtra("previewImg",article.getPreviewImg());
				intent2.putExtra("shareUrl",article.getShareUrl());
				intent2.putExtra("summary",article.getSummary());
				intent2.putExtra("title",article.getTitle());
				intent2.putExtra("typeNum",article.getType());
				intent2.putExtra("flg","0");
				startActivity(intent2);
			}
		});
	}

	@Override
	protected void setWebViewListener() {
		mWebview.setWebViewClient(new CusWebViewClient(){
			@Override
			public void doUpdateVisitedHistory(WebView view, String url,boolean isReload) {
				// When history reaches exactly loadUrl, the entry page, message 1042 brings the
				// tab back and hides the toolbar.
				if(StringUtils.isEquals(url, loadUrl)){
					mHandler.sendEmptyMessage(1042);
				}
				super.doUpdateVisitedHistory(view, url, isReload);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}


		});
		mWebview.setWebChromeClient(new CusWebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String titleStr) {
				super.onReceivedTitle(view, titleStr);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only an INVISIBLE bar is shown again; once a full load has set it GONE it stays
				// GONE for later pages.
				if(newProgress == 100){
					progressBar.setVisibility(View.GONE);//加载完网页进度条消失
				}else{
					if(View.INVISIBLE == progressBar.getVisibility()){
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

	}

	@Override
	protected void webViewIntercept(Map<String, String> valueMap) {
	}
	/**当重新切到该Fragment时调用*/
	public void refreshView(){
		// Does nothing until onCreateView has set mActivity.
		if(mActivity != null){
			isShowFragment = true;
			isCurrentFragment = true;
			Log.d("isShowFragment", isShowFragment+"");
			Log.d("isCurrentFragment", isCurrentFragment+"");
			if(isShowTab){
				mActivity.showHideTab(View.VISIBLE);
			}else{
				mActivity.showHideTab(View.GONE);
			}
		}
	}

	public void onSelectCancer(Cancer cancer) {
	}

	private void showHidelan(int visible){
		bottom_layout.setVisibility(visible);
	}
	private void showShareView(){
		showHidelan(View.VISIBLE);
		isShowTab = false;
		if(isShowFragment){
			mActivity.showHideTab(View.GONE);
		}

		// A saved zoom other than 100 or 150 is applied but leaves the text button's selection as
		// it was.
		int textZoom = UserPreferences.getArticleFont();
		mWebview.getSettings().setTextZoom(textZoom);
		if(textZoom == 100) {
			textBtn.setSelected(false);
		}else if(textZoom == 150){
			textBtn.setSelected(true);
		}
	}

	private void hideShareView() {
		showHidelan(View.GONE);
		// Zoom goes back to 100 without saving, so the saved size returns the next time
		// showShareView runs.
		mWebview.getSettings().setTextZoom(100);
		isFavorite = false;
		setUpArticleFavoriteBtn();
		textBtn.setSelected(false);
	}

	public void initData(){
		// The same loadUrl is compared in doUpdateVisitedHistory to detect a return to the entry
		// page.
		loadUrl = APIService.getNet()+"/sres/surgery/index.html";//手术治疗页面
		refreshCurUrl(loadUrl);
	}

	/**
	 * 获取文章详细信息
	 */
    private void loadArticleInfo(final String id) {
        // When the network check fails no request is made and the toolbar keeps its reset state.
        if (NetWorkUtils.checkNetWork(true)) {
            showDialog();
            APIService.getInstance().getArticleById(getActivity(), id, new HttpHandler() {
                @Override
                public void onEnd(String code, String message, JSONObject resultJo) {
                    super.onEnd(code, message, resultJo);
                    // "000" is the success code; a new DefaultArticleInfo is made if 1041 or 1042
                    // cleared the article while the request was pending. An "isStore" of 1 marks
                    // it a favorite; a missing key gives 0 and not a favorite.
                    if (code.equals("000")) {
                        if (article == null) {
                            article = new DefaultArticleInfo();
                        }
                        article.setArticleId(resultJo.optString("articleId"));
                        article.setArticleUrl(resultJo.optString("articlePath"));
                        article.setModifyDate(resultJo.optString("modifyDate"));
                        article.setPreviewImg(resultJo.optString("previewImg"));
                        article.setShareUrl(resultJo.optString("shareUrl"));
                        article.setSummary(resultJo.optString("summary"));
                        article.setTitle(resultJo.optString("title"));
                        article.setType(resultJo.optString("typeNum"));
                        isFavorite = resultJo.optInt("isStore")==1 ? true : false;
                        setUpArticleFavoriteBtn();
                    } else {
                        ToastUtil.showMessage("文章加载失败");
                    }
                }
                @Override
                public void onFailure(String code, String message) {
                    super.onFailure(code, message);
                    ToastUtil.showMessage("文章加载失败");
                }
                @Override
                public void onError() {
                    super.onError();
                    ToastUtil.showMessage("文章加载失败");
                }
                @Override
                public void onFinish() {
                    super.onFinish();
                    // Closes the dialog opened before the request.
                    hideDialog();
                }
            });
        }
    }
	private void setArticleFav(final boolean fav){
		// With no article or an empty id no request is sent, so the favorite click does nothing.
		if(article == null || TextUtils.isEmpty(article.getArticleId()))
			return;
		APIService.getInstance().updateFavoriteData(getActivity(),article.getArticleId(),
				fav, new HttpHandler() {
			@Override
			public void onFailure(String code, String message) {
				super.onFailure(code, message);
				if(fav){
					ToastUtil.showMessage("收藏失败");
				}else{
					ToastUtil.showMessage("取消收藏失败");
				}
			}
			@Override
			public void onError() {
				super.onError();
				if(fav){
					ToastUtil.showMessage("收藏失败");
				}else{
					ToastUtil.showMessage("取消收藏失败");
				}
			}
			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				// Only a "success" result changes isFavorite; any other result leaves it, and
				// onFinish then redraws the button from it, so a failed toggle shows the old state
				// again.
				String result = resultJo.optString("result");
				if("success".equals(result)){
					if(fav){
						ToastUtil.showMessage("收藏成功");
					}else{
						ToastUtil.showMessage("取消收藏成功");
					}
					isFavorite = fav;
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				setUpArticleFavoriteBtn();
			}
		});

	}
	/**
	 * The button's selected state always equals isFavorite.
	 */
	private void setUpArticleFavoriteBtn(){
		if(isFavorite){
			collectionBtn.setSelected(true);
		}else{
			collectionBtn.setSelected(false);
		}
	}
	/**
	 * The dialog shows itself as it is built (BaseCustomDialog); then it gets the article.
	 */
	private void showShareDialog() {
		if(article==null) return;
            ShareDialog shareDialog = new ShareDialog(getActivity());
            shareDialog.setArticle(article);
	}

	@Override
	public void onResume() {
		if(isCurrentFragment){
			isShowFragment = true;
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// Cleared so tab messages while hidden don't change the activity's tab; refreshView
		// applies the stored state on return.
		isShowFragment = false;
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onActivityCreated; the null checks cover a view destroyed
		// before that ran.
		if(manager != null && myarticlereceiver != null){
			manager.unregisterReceiver(myarticlereceiver);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mWebview != null){
			// Detaches the WebView from its container when the fragment is destroyed.
			webContainer.removeView(mWebview);
		}
	}



    /**
     * An inner class, so a received broadcast can call this fragment's showShareDialog.
     */
    public class MyArticleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("shareClick2")){
                showShareDialog();//如果收到了发来的广播，处理相关信息
            }
        }

    }

}
