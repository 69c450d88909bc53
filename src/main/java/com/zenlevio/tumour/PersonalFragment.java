/*
 * Personal-centre tab: builds its view once and keeps it for later onCreateView calls, refreshes
 * the head image and login button in onResume from the login state, and routes taps on its rows to
 * other screens. The signed-in user's profile is fetched through APIService, parsed with Gson into
 * userInfo, and reused on every later resume, so the request is made only while userInfo is null.
 * Click handling checks the login state at tap time rather than relying on which views are
 * visible.
 */
package com.zenlevio.tumour;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.zenlevio.tumour.baidu.MyMessageActivity;
import com.zenlevio.tumour.config.ImageLoaderConfig;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.personalcenter.settings.SettingsActivity;
import com.zenlevio.tumour.personalcenter.collection.activity.MyCollectionActivity;
import com.zenlevio.tumour.personalcenter.me.activity.PersonalInfoActivity;
import com.zenlevio.tumour.user.PhoneVerifyCodeActivity;
import com.zenlevio.tumour.user.UserInfo;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.Copywriting;
import com.zenlevio.tumour.view.TitleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class PersonalFragment extends Fragment implements View.OnClickListener {
	
	private LinearLayout lyMessage, lySettings, lyFavorite;
	private ImageView ivHead;
	private Button btnLogin;
	private TitleView title;
	private View rootView;
	
	/**
	 * Profile from the server; null until the first successful fetch, and kept for the fragment's
	 * lifetime after that.
	 */
	private UserInfo userInfo;
	
	private LinearLayout linearLayout;

	/**
	 * The arguments bundle is empty; it is set so getArguments is non-null in onCreate.
	 */
	public static PersonalFragment newInstance() {
        PersonalFragment fragment = new PersonalFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public PersonalFragment() {}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (getArguments() != null) {
        	
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Reuse the cached view, detaching it from its previous parent
    	if(rootView == null) {
    		rootView = createView(inflater, container, savedInstanceState);
    	}
    	// The cached view may still be attached to the container from an earlier onCreateView, and
    	// the fragment machinery adds the returned view itself, so it must be detached first or
    	// adding it again throws IllegalStateException.
    	ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
		return rootView;
    }
    
    private View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Inflated with a null root so the view is not bound to any container and can be
    	// reattached to a different one later.
    	View v = inflater.inflate(R.layout.frg_personal, null);
    	lyMessage = (LinearLayout) v.findViewById(R.id.lyMessage);
    	lySettings = (LinearLayout) v.findViewById(R.id.lySettings);
    	lyFavorite = (LinearLayout) v.findViewById(R.id.lyFavorite);
    	btnLogin = (Button) v.findViewById(R.id.btnLogin);
    	ivHead = (ImageView)v.findViewById(R.id.ivHead);
    	title = (TitleView)v.findViewById(R.id.title);
    	
    	lyMessage.setOnClickListener(this);
    	lySettings.setOnClickListener(this);
    	lyFavorite.setOnClickListener(this);
    	btnLogin.setOnClickListener(this);
    	ivHead.setOnClickListener(this);
    	
    	// The title text comes from Copywriting looked up by a string key, not from a string
    	// resource.
    	title.setTitleString(new Copywriting("tab4_name_ver2").toString());
    	
    	return v;
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Runs on every resume so the header follows logins and logouts made in other screens,
    	// e.g. returning from PhoneVerifyCodeActivity after signing in hides btnLogin.
    	if(UserManager.getInstance().isLogined()) {
    		if(userInfo == null) {
    			// A placeholder head is shown until getUserInfo's reply replaces it with the
    			// downloaded image.
    			ivHead.setImageResource(R.drawable.personal_center_user_head_logined);
        		getUserInfo();
    		} else {
    			ImageLoader.getInstance().displayImage(userInfo.getHeadImage(), ivHead, ImageLoaderConfig.opHeadImgLogin);
    		}
    		btnLogin.setVisibility(View.GONE);
    	} else {
    		ivHead.setImageResource(R.drawable.personal_center_user_head_unlogin);
    		btnLogin.setVisibility(View.VISIBLE);
    	}
    }
    
    private void getUserInfo() {
    	// The id saved in UserManager selects whose profile is fetched.
    	APIService.getInstance().getUserInfo(getActivity(), UserManager.getInstance().getSaveID(), new HttpHandler() {

			@Override
			public void onFailure(String code, String message) {
				super.onFailure(code, message);
			}
			
			@Override
			public void onError() {
				super.onError();
			}
			
			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				Gson gson = new Gson();
				// Only onEnd sets userInfo; after a failure or error it stays null, so the next
				// onResume sends the request again.
				userInfo = gson.fromJson(resultJo.toString(), UserInfo.class);
				ImageLoader.getInstance().displayImage(userInfo.getHeadImage(), ivHead, 
						ImageLoaderConfig.opHeadImgLogin);
			}
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
    }

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()) {
		case R.id.lyMessage:
			intent = new Intent(getActivity(), MyMessageActivity.class);
			startActivity(intent);
			break;
		case R.id.lySettings:
			intent = new Intent(getActivity(), SettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.lyFavorite:
			intent = new Intent(getActivity(), MyCollectionActivity.class);
			startActivity(intent);
			break;
		// Login opens only when signed out, and the head opens the profile only when signed in;
		// both are re-checked here because the state may have changed since onResume set the
		// views.
		case R.id.btnLogin:
			if(!UserManager.getInstance().isLogined()) {
				intent = new Intent(getActivity(), PhoneVerifyCodeActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ivHead:
			if(UserManager.getInstance().isLogined()) {
				intent = new Intent(getActivity(), PersonalInfoActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
}
