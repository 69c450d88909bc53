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

/**
 * One welcome page showing two lines of text over a background image.
 */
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
		// The view fields must be bound before the texts and background are set on them.
		View v = inflater.inflate(R.layout.frg_welcome, null);
		ViewAttacher.attach(v, this);
		tv1.setText(text1);
		tv2.setText(text2);
		lyBg.setBackgroundResource(image);
		return v;
	}

	
	/**
	 * Values are held in plain fields rather than arguments, so a fragment re-created by the
	 * system gets null texts and image 0.
	 */
	public static DefaultWelcomeFragment newInstance(String text1, String text2, int image){
		DefaultWelcomeFragment fragment = new DefaultWelcomeFragment();
		fragment.text1 = text1;
		fragment.text2 = text2;
		fragment.image = image;
		return fragment;
	}
}
