/*
 * A welcome page showing two lines of text over a background image. newInstance stores the values
 * in the fragment arguments. onCreateView reads them back and applies them to the views that
 * ViewAttacher binds from frg_welcome.
 */
package com.zenlevio.tumour.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevio.tumour.R;
import com.zenlevio.tumour.util.BaseFragment;
import com.zenlevio.tumour.view.ViewAttacher;

public class DefaultWelcomeFragment extends BaseFragment {

	private String text1;
	private String text2;
	private int image;
    private TextView tv1;
    private TextView tv2;
    private RelativeLayout lyBg;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frg_welcome, null);
		// Nothing else here assigns tv1, tv2 or lyBg, so this call must come before they are used
		// below.
		ViewAttacher.attach(v, this);
		Bundle args = getArguments();
		// With no arguments the texts stay null and image stays 0, and setBackgroundResource(0)
		// removes the background.
		if (args != null) {
			text1 = args.getString("text1");
			text2 = args.getString("text2");
			image = args.getInt("image");
		}
		tv1.setText(text1);
		tv2.setText(text2);
		lyBg.setBackgroundResource(image);
		return v;
	}

	
	/**
	 * Values are held in the fragment arguments, so a fragment re-created by the
	 * system keeps its texts and image.
	 */
	public static DefaultWelcomeFragment newInstance(String text1, String text2, int image){
		DefaultWelcomeFragment fragment = new DefaultWelcomeFragment();
		Bundle args = new Bundle();
		args.putString("text1", text1);
		args.putString("text2", text2);
		args.putInt("image", image);
		fragment.setArguments(args);
		return fragment;
	}
}
