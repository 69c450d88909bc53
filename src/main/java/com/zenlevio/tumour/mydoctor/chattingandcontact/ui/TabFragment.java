/*
 * Base for fragments shown as tabs; each subclass must handle a repeated tap on its tab.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui;

/**
 * A page shown as a tab; told when its tab is tapped again.
 */
public abstract class TabFragment extends BaseFragment {

	public abstract void onTabFragmentClick();
}
