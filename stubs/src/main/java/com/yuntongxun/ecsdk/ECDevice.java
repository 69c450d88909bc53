package com.yuntongxun.ecsdk;

/**
 * Stand-in for the IM cloud SDK's device. The IM cloud can't be had: the device keeps the account
 * that logged in and the app's receiver, and its chat manager completes sends itself. Whoever
 * plays the cloud hands incoming messages to {@link #getOnChatReceiveListener()}.
 */
public class ECDevice {
    private static String account;
    private static OnChatReceiveListener receiver;
    private static final ECChatManager CHAT_MANAGER = new ECChatManager();

    public static void login(String voipAccount) {
        // This logs in at once with no server check; the SDK logs in through its cloud.
        account = voipAccount;
    }

    public static void logout() {
        account = null;
    }

    public static boolean isLogined() {
        return account != null && account.length() > 0;
    }

    public static String getAccount() {
        return account;
    }

    public static void setOnChatReceiveListener(OnChatReceiveListener listener) {
        receiver = listener;
    }

    public static OnChatReceiveListener getOnChatReceiveListener() {
        return receiver;
    }

    public static ECChatManager getECChatManager() {
        return CHAT_MANAGER;
    }
}
