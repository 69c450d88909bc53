/*
 * A tab page whose tab-tap and visibility callbacks both do nothing.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui;

/**
 * The older my-doctor launcher's group list page; the launcher tells it when its page comes to
 * rest in view.
 */
public class GroupListFragment extends TabFragment {

	@Override
	public void onTabFragmentClick() {
	}

	/**
	 * Receives whether the page is visible; the value is not used here.
	 */
	public void onGroupFragmentVisible(boolean visible) {
	}
}
