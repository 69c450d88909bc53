/*
 * Base for the chat-area fragments; it only keeps the activity that a host passes in, for
 * subclasses to use.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * A page of the chat area; its host hands it the activity that shows it.
 */
public class BaseFragment extends Fragment {

	/**
	 * Null until setActionBarActivity is called; nothing in this class sets it.
	 */
	protected Activity mActionBarActivity;

	public void setActionBarActivity(Activity activity) {
		mActionBarActivity = activity;
	}
}
