/*
 * Registers and logs in a new patient: it requests an SMS code, waits for a code that differs from
 * any the server already held for the phone, logs in with that code and a fixed password, then
 * saves a profile. The method returns only after the profile reply has updated UserManager.
 */
package com.zenlevio.tumour.user;

import com.zenlevio.tumour.Backend;
import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;

import org.json.JSONObject;

import replacement.server.TumourServer;

/**
 * For tests of other packages: a new patient, registered and logged in with an SMS code, then with
 * a profile, the way the registration screens do it.
 */
public final class Patients {

    private Patients() {
    }

    public static void register(String phone) throws Exception {
        UserManager users = UserManager.getInstance();
        // Read before the request, so a code left from an earlier registration of the same phone
        // is not taken for the new one; it is null when there is none.
        String before = TumourServer.lastCode(phone);
        APIService.getInstance().requestSendVerifyCode(MyApp.getInstance(), phone, new HttpHandler());
        Backend.waitUntil(() -> TumourServer.lastCode(phone) != null && !TumourServer.lastCode(phone).equals(before));
        users.loginByPhoneAndCode(phone, TumourServer.lastCode(phone), null, "pass", null);
        Backend.waitUntil(() -> !users.getSavedToken().isEmpty());
        boolean[] saved = new boolean[1];
        APIService.getInstance().upDateUserInfo(MyApp.getInstance(), null, "王芳", -1, null, 1, "1", null, null, null,
                new HttpHandler() {
                    @Override
                    public void onEnd(String code, String message, JSONObject resultJo) {
                        // The reply writes login state 0 and the same name into UserManager, then
                        // sets the flag the wait below watches.
                        users.putLoginState("0");
                        users.putName("王芳");
                        saved[0] = true;
                    }
                });
        Backend.waitUntil(() -> saved[0]);
    }
}
