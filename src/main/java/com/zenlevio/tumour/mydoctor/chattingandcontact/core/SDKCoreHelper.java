/*
 * Matches the IM SDK's login to the app's user: it logs out when nobody is logged in and logs in
 * again only when the voip account has changed. Run init again after every user login or logout.
 * getECChatManager hands out the SDK's chat manager for sending.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.core;

import com.zenlevio.tumour.mydoctor.chattingandcontact.ui.chatting.IMChattingHelper;
import com.zenlevio.tumour.user.UserManager;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;

/**
 * The connection to the IM cloud: logged in with the user's voip account while a user is logged
 * in, with IMChattingHelper receiving its messages.
 */
public class SDKCoreHelper {

	// the connection's states (the older my-doctor launcher takes one)
	public enum Connect { ERROR, CONNECTING, SUCCESS }

	public static void init() {
		String voipAccount = UserManager.getInstance().getVoipAccount();
		// A logged-out user, or a user without a voip account, ends any IM session left from
		// before.
		if (!UserManager.getInstance().isLogined() || voipAccount.length() == 0) {
			ECDevice.logout();
			return;
		}
		// Logging in only when the account differs means repeated init calls do not start a second
		// login.
		if (!voipAccount.equals(ECDevice.getAccount())) {
			ECDevice.login(voipAccount);
		}
		// The listener is set on every call for a logged-in user, so IMChattingHelper receives
		// messages after any account change.
		ECDevice.setOnChatReceiveListener(IMChattingHelper.getInstance());
	}

	public static ECChatManager getECChatManager() {
		return ECDevice.getECChatManager();
	}
}
