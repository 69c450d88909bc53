/*
 * Package-private Weibo settings: the app key that WeiboShareActivity passes to
 * WeiboShareSDK.createWeiboAPI, plus a redirect URL and a permission scope list.
 */
package com.zenlevio.tumour.weibo;

interface Constants {

    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY"; // 应用的APPKEY

    public static final String REDIRECT_URL = "http://www.sina.com";
    /**
     * Comma-separated permission names with no spaces, so each concatenated piece must end with a
     * comma before the next one starts.
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

}
