/*
 * Groups integer message codes for the home page, each offset from a shared base so the group
 * occupies its own numeric range.
 */
package com.zenlevio.tumour.common;

public interface CommonMessageType {
	/**
	 * 首页信息
	 */
	public interface HomePageMessage {
		public final int BASE = 0x10000000;
		/** 广告滚动 **/
		public final int HOME_PAGE_AD_AUTO_SCROLL = BASE + 1;
		/** 焦点遍历 **/
		public final int HOME_PAGE_FOCUS_TRAVERSE = BASE + 2;
		/** 文章刷新 **/
		public final int HOME_PAGE_ARTICLE_REFRESH = BASE + 3;
        /** 联系人 **/
        public final int HOME_PAGE_CONTACTS = BASE + 4;
	}
}
