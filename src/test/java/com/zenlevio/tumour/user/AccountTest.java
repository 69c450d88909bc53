/*
 * Runs the account flows through their screens against the replacement server: log in,
 * registration with an SMS code and a profile, refused codes, a reset password, the saved login at
 * start, a WeChat reply, and how result codes reach HttpHandler callbacks. account seeds a
 * server-side account and logs the device out, and newCode reads the code the server recorded for
 * a phone. next follows each screen to the one it started by building that screen from the started
 * intent. Server replies arrive asynchronously, so each step waits on a toast, a finished screen
 * or the state of the shared UserManager.
 */
package com.zenlevio.tumour.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.zenlevio.tumour.Backend;
import com.zenlevio.tumour.LauncherActivity;
import com.zenlevio.tumour.MainActivity;
import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.R;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.personalcenter.me.activity.CityActivity;
import com.zenlevio.tumour.personalcenter.me.activity.ProvinceActivity;
import com.zenlevio.tumour.personalcenter.me.choosetumour.TumourSelectActivity;
import com.zenlevio.tumour.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import replacement.server.TumourServer;

/**
 * The account jobs through their screens, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private UserManager users;

    @Before
    public void setUp() throws Exception {
        Backend.online();
        users = UserManager.getInstance();
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        account("13800000001", "pass1", "李四");
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edtPhone, "13800000001");
        type(login, R.id.edtPassword, "pass1");
        login.findViewById(R.id.btnLogin).performClick();

        // The login screen finishes on success, and the name set by account comes back with the
        // login.
        Backend.waitUntil(login::isFinishing);
        assertTrue(users.isLogined());
        assertEquals("李四", users.getRealName());
    }

    @Test
    public void logInRefusesEmptyFieldsUnknownPhonesAndWrongPasswords() throws Exception {
        account("13800000002", "right", "王五");
        LoginActivity login = open(LoginActivity.class);
        // The phone field is prefilled with the number account just used.
        assertEquals("13800000002", ((EditText) login.findViewById(R.id.edtPhone)).getText().toString());
        // The button is disabled while the password is empty, but performClick still runs its
        // listener, so these toasts come from the screen's own empty-field checks.
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edtPhone, "");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(ShadowToast.showedToast("手机号码不能为空"));
        assertEquals(null, ShadowDialog.getLatestDialog());

        // An unknown phone, and then a known phone with the wrong password, each get their own
        // toast; the user stays logged out and the screen stays open.
        type(login, R.id.edtPhone, "13800009999");
        type(login, R.id.edtPassword, "right");
        login.findViewById(R.id.btnLogin).performClick();
        Backend.waitUntil(() -> "用户不存在！".equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.edtPhone, "13800000002");
        type(login, R.id.edtPassword, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        Backend.waitUntil(() -> "密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(users.isLogined());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerWithTheSmsCodeThenFillTheProfile() throws Exception {
        String phone = "13800000003";
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.newUserRegistered).performClick();
        RegisteredActivity registered = next(login);
        type(registered, R.id.edtPhone, phone);
        // Next leads to SetPasswordActivity and sends a code, and newCode with null accepts the
        // first code the server records.
        registered.findViewById(R.id.btnNext).performClick();

        SetPasswordActivity password = next(registered);
        submit(password, newCode(phone, null), "secret");
        // The profile screen opens once the code is accepted, yet the user stays logged out until
        // the profile is saved.
        Backend.waitUntil(() -> shadowOf(password).peekNextStartedActivity() != null);
        PhoneAndVerifyCodeActivity profile = next(password);
        assertFalse(users.isLogined());
        type(profile, R.id.name, "张三");
        profile.findViewById(R.id.address).performClick();
        ProvinceActivity province = next(profile);
        // Position 2 in the province list and position 0 in its city list give the address shown,
        // province and city joined with nothing between; these are the same two strings the server
        // stores.
        pick(province, R.id.select_list, 2);
        CityActivity city = next(province);
        pick(city, R.id.select_list, 0);
        // Runs the work queued on the main looper before the address is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("河北省石家庄市", ((TextView) profile.findViewById(R.id.address)).getText().toString());

        profile.findViewById(R.id.cancer).performClick();
        TumourSelectActivity tumour = next(profile);
        ListView cancers = (ListView) tumour.findViewById(R.id.tumourListView);
        // The tumour list is filled from the server, so the pick waits for a first item.
        Backend.waitUntil(() -> cancers.getAdapter().getCount() > 0);
        pick(tumour, R.id.tumourListView, 0);
        // Activities built separately get no results from one another, so the tumour screen's
        // result code and intent are handed to the profile by hand.
        shadowOf(profile).receiveResult(tumour.getIntent(), shadowOf(tumour).getResultCode(),
                shadowOf(tumour).getResultIntent());
        assertEquals("肺癌", ((TextView) profile.findViewById(R.id.cancer)).getText().toString());

        profile.findViewById(R.id.btnNext).performClick();
        Backend.waitUntil(profile::isFinishing);
        assertTrue(users.isLogined());
        assertEquals("张三", users.getRealName());
        JSONObject info = userInfo();
        assertEquals("河北省", info.getString("addressProvince"));
        assertEquals("石家庄市", info.getString("addressCity"));
        assertEquals("肺癌", info.getString("cancerTypeName"));
        assertEquals(phone, info.getString("telNo"));
    }

    @Test
    public void aWrongOrStaleCodeIsRefused() throws Exception {
        String phone = "13800000004";
        SetPasswordActivity password = passwordScreen(phone, "new_user");
        String code = newCode(phone, null);
        // A code sure to differ from the real one: 1111 if the real code is 0000, and 0000
        // otherwise.
        submit(password, code.equals("0000") ? "1111" : "0000", "secret");
        Backend.waitUntil(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));

        // A lifetime of 0 makes the right code stale at once; the finally block restores 10 * 60 *
        // 1000 ms, ten minutes, so later tests get working codes.
        TumourServer.setCodeLifetime(0);
        try {
            submit(password, code, "secret");
            Backend.waitUntil(() -> "验证码过期".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TumourServer.setCodeLifetime(10 * 60 * 1000);
        }
        // Neither refusal saves a token or closes the screen.
        assertEquals("", users.getSavedToken());
        assertFalse(password.isFinishing());
    }

    @Test
    public void aForgottenPasswordIsSetAnew() throws Exception {
        String phone = "13800000005";
        account(phone, "old", "赵六");
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edtPhone, phone);
        login.findViewById(R.id.fogetPassword).performClick();
        RegisteredActivity registered = next(login);
        assertEquals("重置密码", ((TextView) registered.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(phone, ((EditText) registered.findViewById(R.id.edtPhone)).getText().toString());
        registered.findViewById(R.id.btnNext).performClick();

        // The server still holds the code account used for this phone, so newCode waits for one
        // that differs from it.
        String oldCode = TumourServer.lastCode(phone);
        SetPasswordActivity password = next(registered);
        submit(password, newCode(phone, oldCode), "new1");
        Backend.waitUntil(password::isFinishing);
        assertTrue(users.isLogined());

        // Logging out and back in through UserManager shows that the new password is the one
        // stored.
        users.logoutClear();
        users.loginByPhoneAndPassword(phone, "new1");
        Backend.waitUntil(users::isLogined);
    }

    @Test
    public void theSavedAccountLogsInOnStartAndAnExpiredOneIsSentToLogIn() throws Exception {
        account("13800000006", "pass", "孙七");
        users.loginByPhoneAndPassword("13800000006", "pass");
        Backend.waitUntil(users::isLogined);
        // Saves a user holding the live token, so the launcher starts from saved data.
        users.saveUser(saved(users.getSavedToken()));
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The screen the launcher starts is dropped; only the reloaded name is checked.
        shadowOf(launcher).getNextStartedActivity();
        Backend.waitUntil(() -> "孙七".equals(users.getRealName()));
        assertTrue(users.isLogined());

        // With a token the server does not know, the key login sends the open main screen to
        // LoginActivity.
        users.saveUser(saved("expired"));
        MainActivity main = open(MainActivity.class);
        users.loginByPhoneAndKey();
        Backend.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWechatLoginReplyLogsIn() throws Exception {
        // Builds a successful SendAuth reply and packs it into the intent's extras with toBundle,
        // and WXEntryActivity is built with that intent.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code-1";
        Intent intent = new Intent();
        android.os.Bundle extras = new android.os.Bundle();
        resp.toBundle(extras);
        intent.putExtras(extras);

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        // The entry screen finishes at once, while the login completes afterwards, seen as a saved
        // token and a toast.
        assertTrue(entry.isFinishing());
        Backend.waitUntil(() -> !users.getSavedToken().isEmpty());
        assertEquals("微信登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultCodesReachTheMatchingCallbacks() throws Exception {
        account("13800000007", "pass", "周八");
        List<String> calls = new ArrayList<>();
        // Code 000 reaches onEnd with the result success and then onFinish; a wrong password
        // reaches onFailure with 1010 and then onFinish.
        APIService.getInstance().loginByPhoneAndPassword(MyApp.getInstance(), "13800000007", "pass", recorder(calls));
        Backend.waitUntil(() -> calls.contains("finish"));
        assertEquals("[end 000 success, finish]", calls.toString());

        calls.clear();
        APIService.getInstance().loginByPhoneAndPassword(MyApp.getInstance(), "13800000007", "bad", recorder(calls));
        Backend.waitUntil(() -> calls.contains("finish"));
        assertEquals("[failure 1010, finish]", calls.toString());

        int port = Integer.parseInt(System.getProperty("tumour.net").replaceAll("\\D+$", "").replaceAll(".*:", ""));
        // With the server stopped, onError comes first and onEnd never comes.
        TumourServer.stop();
        try {
            calls.clear();
            APIService.getInstance().loginByPhoneAndPassword(MyApp.getInstance(), "13800000007", "pass", recorder(calls));
            Backend.waitUntil(() -> calls.contains("finish"));
            assertEquals("error", calls.get(0));
            assertFalse(calls.toString().contains("end"));
        } finally {
            TumourServer.start(port);
        }
    }

    private static HttpHandler recorder(List<String> calls) {
        // Logs each callback as a short tag in call order; onEnd adds the code and the result
        // field, which optString reads as empty when it is absent.
        return new HttpHandler() {
            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                calls.add("end " + code + " " + resultJo.optString("result"));
            }

            @Override
            public void onFailure(String code, String message) {
                calls.add("failure " + code);
            }

            @Override
            public void onError() {
                calls.add("error");
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        };
    }

    /** An account on the server with a password and a name; the device is logged out again. */
    private void account(String phone, String password, String name) throws Exception {
        // Requests a code, then logs in with it and the password to create the account, then sets
        // the name through modifyUserInfo. Each step waits for the reply the next one needs, and
        // logoutClear leaves the device logged out.
        APIService.getInstance().requestSendVerifyCode(MyApp.getInstance(), phone, new HttpHandler());
        users.loginByPhoneAndCode(phone, newCode(phone, null), null, password, null);
        Backend.waitUntil(() -> !users.getSavedToken().isEmpty());
        users.modifyUserInfo(null, name, -1, null, -1, null, null, null, null, "ok", "err");
        Backend.waitUntil(() -> name.equals(users.getRealName()));
        users.logoutClear();
    }

    private User saved(String token) {
        // Copies the id and phone from the current login, so that only the token and login state
        // are chosen by the caller.
        User user = new User();
        user.setId(users.getSaveID());
        user.setPhone(users.getSavePhone());
        user.setToken(token);
        user.setLoginState("0");
        return user;
    }

    private JSONObject userInfo() throws Exception {
        // A one-slot array carries the reply out of the callback, and the wait ends when onEnd has
        // stored it.
        JSONObject[] info = new JSONObject[1];
        APIService.getInstance().getUserInfo(MyApp.getInstance(), users.getSaveID(), new HttpHandler() {
            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                info[0] = resultJo;
            }
        });
        Backend.waitUntil(() -> info[0] != null);
        return info[0];
    }

    /** The code the server "texts" to the phone once it differs from the one before. */
    private static String newCode(String phone, String before) throws Exception {
        // equals(null) is false, so a null before accepts the first code; otherwise an unchanged
        // code keeps the wait going.
        Backend.waitUntil(() -> TumourServer.lastCode(phone) != null && !TumourServer.lastCode(phone).equals(before));
        return TumourServer.lastCode(phone);
    }

    private static void submit(SetPasswordActivity screen, String code, String password) {
        type(screen, R.id.edtVerifyCode, code);
        type(screen, R.id.edtPassword, password);
        type(screen, R.id.confirmCasswordEdit, password);
        screen.findViewById(R.id.btnSubmit).performClick();
    }

    private SetPasswordActivity passwordScreen(String phone, String user) {
        // Opens the password screen directly with the extras the earlier screens would pass.
        Intent intent = new Intent().putExtra("user", user).putExtra("userPhone", phone);
        return Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
    }

    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // Takes the next started intent off the queue and fails if there is none. It then builds
        // the named class from that intent so its extras arrive; because of the unchecked cast,
        // the caller's type must match that class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent != null);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void pick(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // Clicks the list item at that position through the shadow, which needs the adapter to
        // hold that position.
        shadowOf(list).performItemClick(position);
    }
}
