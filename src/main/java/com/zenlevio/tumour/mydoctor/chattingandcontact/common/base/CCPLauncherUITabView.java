/*
 * Declares only the callback for a tab click, which receives the tab's index.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.common.base;

/**
 * The older my-doctor launcher's tab strip; its pager adapter listens for a tab's click.
 */
public class CCPLauncherUITabView {

	public interface OnUITabViewClickListener {
		void onTabClick(int index);
	}
}
