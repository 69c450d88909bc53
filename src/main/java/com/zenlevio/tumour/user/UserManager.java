/*
 * Keeps the signed-in user's profile and credentials in a private SharedPreferences file named
 * "user" and drives the login, auto-login, profile-update and logout requests that fill or clear
 * it. Each request goes through APIService with an anonymous HttpHandler. On success the handler
 * builds a User from the JSON reply, writes it with saveUser and announces the result on the
 * default EventBus, either as the User object or as a fixed string event such as
 * "password_login_err" or "auto_login_error". getUser rebuilds its User from the stored
 * preferences, so the preference file rather than any in-memory object holds the current state.
 */
package com.zenlevio.tumour.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.ToastUtil;
import com.zenlevio.tumour.util.NetWorkUtils;
import com.zenlevio.tumour.util.UpdateUtil;
import com.squareup.otto.Produce;
import com.ypy.eventbus.EventBus;

import org.json.JSONObject;

/**
 * Lazily created singleton whose methods all read and write through one SharedPreferences handle
 * opened in the constructor.
 */
public class UserManager {
    private static final String TAG = "UserManager";
    /**
     * Guards loginByPhoneAndKey against overlapping requests: it is set before the request and
     * cleared either on the early return for missing credentials or in onFinish.
     */
    private boolean isAutoLogining = false;

    /**
     * Synchronized so that two threads making the first call at the same time still end up sharing
     * one instance.
     */
    public static synchronized UserManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new UserManager();
        }
        return ourInstance;
    }

    private static UserManager ourInstance;

    /**
     * Counts as logged in only with a non-empty stored token and a loginState that is non-empty
     * and not "1". For example, token "abc" with state "0" gives true, but the same token with
     * state "1" gives false. The state is taken from the reply's "needName" field at login.
     */
    public boolean isLogined() {
        if (!StringUtils.isEmpty(getSavedToken())
                && !StringUtils.isEmpty(getSaveLoginState())
                && !getSaveLoginState().equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Overwrites the shared user field from the stored preferences on every call and returns that
     * same object, so a caller holding an earlier result sees it change. The login type is not
     * stored, so it keeps whatever was last set on this object.
     */
    @Produce
    public synchronized User getUser() {
        user.setId(getSaveID());
        user.setToken(getSavedToken());
        user.setPhone(getSavePhone());
        user.setLoginState(getSaveLoginState());
        user.setSubAccountSid(getSubAccountSid());
        user.setSubToken(getSubToken());
        user.setName(getRealName());
        user.setVoipAccount(getVoipAccount());
        user.setVoipPwd(getVoipPwd());
        user.setHeadPortraitPicURL(getHeadImage());
        user.setUserType(getUserType());
        return user;
    }

    /**
     * Cached User reused by getUser. Verification-code login and resetUser replace it; password
     * and token logins build local Users and leave it alone.
     */
    private User user = new User();

    private SharedPreferences sp;

    /**
     * Writes every field under the same keys the getters read, and commit writes synchronously.
     * The login type is not persisted. A null string value removes its key, so the matching getter
     * then returns "".
     */
    public synchronized void saveUser(User user) {
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("user_id", user.getId());
        ed.putString("phone", user.getPhone());
        ed.putString("token", user.getToken());
        ed.putString("subAccountSid", user.getSubAccountSid());
        ed.putString("subToken", user.getSubToken());
        ed.putString("realName", user.getName());
        ed.putString("voipAccount", user.getVoipAccount());
        ed.putString("voipPwd", user.getVoipPwd());
        ed.putString("headPortraitPicURL", user.getHeadPortraitPicURL());
        ed.putInt("userType", user.getUserType());
        ed.putString("loginState", user.getLoginState());
        ed.commit();
    }

    /**
     * Reads MyApp's instance, so the first getInstance call must come after the application object
     * exists.
     */
    private UserManager() {
        sp = MyApp.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /************************************************************/
    /************************网络请求方法*************************/

    /**
     * 登录 验证码登录
     */
    void loginByPhoneAndCode(final String phone, final String code, final String userName,
                             final String password, final String userType) {
        // 联网
        if (NetWorkUtils.checkNetWork(true)) {
            // The request is sent only when the network check passes; otherwise the method returns
            // without a toast or event from this code.
            APIService.getInstance().verifyCode(MyApp.instance, phone, code, password, null, userName, userType,
                    new HttpHandler() {
                        @Override
                        public void onEnd(String code, String message, JSONObject resultJo) {
                            super.onEnd(code, message, resultJo);
                            // 解析Json
                            if (resultJo != null) {
                                // Success needs both code "000" and result "success". A null reply
                                // body falls through both branches and posts no event.
                                if ("000".equals(code)) {
                                    // 保存相关数据
                                    if ("success".equals(resultJo.opt("result"))) {
                                        String token = resultJo.optString("token");
                                        String id = resultJo.optString("id");
                                        String subAccountSid = resultJo.optString("subAccountSid");
                                        String subToken = resultJo.optString("subToken");
                                        String voipAccount = resultJo.optString("voipAccount");
                                        String voipPwd = resultJo.optString("voipPwd");
                                        String name = resultJo.optString("name");
                                        String headPortraitPicURL = resultJo.optString("headimg");
                                        int userType = resultJo.optInt("userType");
                                        // The reply's "needName" value is stored as loginState,
                                        // which isLogined treats as logged out when it equals "1".
                                        String loginState = resultJo.optString("needName");
                                        // Replaces the cached field, so later getUser calls refill
                                        // this new object.
                                        user = new User();
                                        user.setUserType(userType);
                                        user.setName(name);
                                        user.setSubAccountSid(subAccountSid);
                                        user.setSubToken(subToken);
                                        user.setVoipAccount(voipAccount);
                                        user.setVoipPwd(voipPwd);
                                        user.setId(id);
                                        user.setPhone(phone);
                                        user.setToken(token);
                                        user.setLogin_type("verify_code");
                                        user.setHeadPortraitPicURL(headPortraitPicURL);
                                        user.setLoginState(loginState);
                                        // Saving comes before posting so that subscribers reading
                                        // the preferences already see the new values; the
                                        // UpdateUtil request follows.
                                        UserManager.this.saveUser(user);
                                        EventBus.getDefault().post(user);
                                        UpdateUtil.getInstance().sendAgainReq(MyApp.instance);
                                    } else {
                                        // A "000" reply whose result is "5001" gets the same
                                        // IM-message failure toast that code "5001" gets below.
                                        if ("5001".equals(resultJo.opt("result"))) {
                                            ToastUtil.showMessage("发送客户端IM消息失败");
                                        } else {
                                            ToastUtil.showMessage("操作失败,请重试("+code+")");
                                        }
                                        EventBus.getDefault().post("verify_code_login_err");
                                    }
                                } else {
                                    // The toasts map code "1011" to an expired verification code
                                    // and "1012" to a wrong one; any other code shows the code
                                    // inside the retry message.
                                    if ("1011".equals(code)) {
                                        ToastUtil.showMessage("验证码过期");
                                    } else if ("1012".equals(code)) {
                                        ToastUtil.showMessage("验证码不正确");
                                    } else if ("5001".equals(code)) {
                                        ToastUtil.showMessage("发送客户端IM消息失败");
                                    } else {
                                        ToastUtil.showMessage("操作失败,请重试("+code+")");
                                    }
                                    EventBus.getDefault().post("verify_code_login_err");
                                }
                            }
                        }

                        // Posts the error event before the toast and uses the same code mapping as
                        // the non-"000" branch of onEnd.
                        @Override
                        public void onFailure(String code, String message) {
                            super.onFailure(code, message);
                            EventBus.getDefault().post("verify_code_login_err");
                            if ("1011".equals(code)) {
                                ToastUtil.showMessage("验证码过期");
                            } else if ("1012".equals(code)) {
                                ToastUtil.showMessage("验证码不正确");
                            } else if ("5001".equals(code)) {
                                ToastUtil.showMessage("发送客户端IM消息失败");
                            } else {
                                ToastUtil.showMessage("操作失败,请重试("+code+")");
                            }
                        }

                        @Override
                        public void onError() {
                            super.onError();
                            EventBus.getDefault().post("verify_code_login_err");
                            ToastUtil.showMessage("操作失败,请重试");
                        }
                    });
        }
    }

    /**
     * by phone and pwd
     */
    void loginByPhoneAndPassword(final String phone, final String pwd) {
        // Unlike the code login, this sends without a network check.
        APIService.getInstance().loginByPhoneAndPassword(MyApp.instance, phone, pwd, new HttpHandler() {

            @Override
            public void onFailure(String code, String message) {
                super.onFailure(code, message);
                // "1010" maps to a wrong-password toast and "2000" to a missing-user toast; every
                // path ends by posting "password_login_err".
                if (code.equals("1010")) {
                    ToastUtil.showMessage("密码错误！");
                } else if (code.equals("2000")) {
                    ToastUtil.showMessage("用户不存在！");
                } else if (code.equals("5001")) {
                    ToastUtil.showMessage("发送客户端IM消息失败");
                } else {
                    ToastUtil.showMessage("登录失败,请重试("+code+")");
                }
                EventBus.getDefault().post("password_login_err");
            }

            @Override
            public void onError() {
                super.onError();
                EventBus.getDefault().post("password_login_err");
                ToastUtil.showMessage("登录失败,请重试");
            }

            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                super.onEnd(code, message, resultJo);
                // Success here depends only on the "result" field; the code is not compared with
                // "000".
                if ("success".equals(resultJo.opt("result"))) {
                    // 保存相关数据
                    String id = resultJo.optString("id");
                    String token = resultJo.optString("token");
                    String name = resultJo.optString("name");
                    String subAccountSid = resultJo.optString("subAccountSid");
                    String subToken = resultJo.optString("subToken");
                    String voipAccount = resultJo.optString("voipAccount");
                    String voipPwd = resultJo.optString("voipPwd");
                    String headPortraitPicURL = resultJo.optString("headimg");
                    int userType = resultJo.optInt("userType");
                    String loginState = resultJo.optString("needName");
                    // Built as a local object, so the cached user field is not replaced.
                    User user = new User();
                    user.setUserType(userType);
                    user.setSubAccountSid(subAccountSid);
                    user.setSubToken(subToken);
                    user.setVoipAccount(voipAccount);
                    user.setVoipPwd(voipPwd);
                    user.setId(id);
                    // The phone comes from the argument, not from the reply.
                    user.setPhone(phone);
                    user.setName(name);
                    user.setToken(token);
                    user.setLogin_type("password");
                    user.setHeadPortraitPicURL(headPortraitPicURL);
                    user.setLoginState(loginState);
                    saveUser(user);
                    EventBus.getDefault().post(user);
                    UpdateUtil.getInstance().sendAgainReq(MyApp.instance);
                } else {
                    EventBus.getDefault().post("password_login_err");
                    ToastUtil.showMessage("登录失败,请重试("+code+")");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * by phone and token
     */
    public void loginByPhoneAndKey() {
        // While an earlier auto-login is still pending, the call does nothing.
        if (isAutoLogining) {
            return;
        }
        isAutoLogining = true;
        String userID = getSaveID();
        final String key = getSavedToken();
        // Needs both a stored id and a stored token. If either is empty, nothing is sent and no
        // event is posted.
        if (StringUtils.isEmpty(userID) || StringUtils.isEmpty(key)) {
            isAutoLogining = false;
            return;
        }
        APIService.getInstance().loginByTelNoAndToken(MyApp.instance, userID, key,
                new HttpHandler() {
                    @Override
                    public void onEnd(String code, String message,
                                      JSONObject resultJo) {
                        // Code "000" with result "success" saves the user. Code "000" with any
                        // other result, or code "1013", clears the stored login. Any other code
                        // changes nothing and posts nothing.
                        if ("000".equals(code)) {
                            if ("success".equals(resultJo.optString("result"))) {
                                // 保存相关数据
                                String id = resultJo.optString("id");
                                String subAccountSid = resultJo.optString("subAccountSid");
                                String name = resultJo.optString("name");
                                String subToken = resultJo.optString("subToken");
                                String voipAccount = resultJo.optString("voipAccount");
                                String voipPwd = resultJo.optString("voipPwd");
                                String headPortraitPicURL = resultJo.optString("headimg");
                                int userType = resultJo.optInt("userType");
                                String loginState = resultJo.optString("needName");
                                User user = new User();
                                user.setUserType(userType);
                                user.setSubAccountSid(subAccountSid);
                                user.setSubToken(subToken);
                                user.setVoipAccount(voipAccount);
                                user.setVoipPwd(voipPwd);
                                user.setId(id);
                                // The phone is reused from storage, and the stored token is kept
                                // because the reply's token is not read.
                                user.setPhone(getSavePhone());
                                user.setName(name);
                                user.setToken(key);
                                user.setLogin_type("token");
                                user.setHeadPortraitPicURL(headPortraitPicURL);
                                user.setLoginState(loginState);
                                saveUser(user);
                                // Success is announced twice, as an EventBus string and as a
                                // broadcast Intent with a custom action.
                                EventBus.getDefault().post("auto_login_success");
                                Intent intent = new Intent("com.zenlevio.tumour.autoLoginSuccess");
                                MyApp.getInstance().sendBroadcast(intent);
                                UpdateUtil.getInstance().sendAgainReq(MyApp.instance);
                            } else {
                                // resetUser keeps only the phone, so isLogined returns false
                                // afterwards.
                                UserManager.this.resetUser();
                                EventBus.getDefault().post("auto_login_error");
                            }
                        }else if ("1013".equals(code)){
                            UserManager.this.resetUser();
                            EventBus.getDefault().post("auto_login_error");
                        }

                    }

                    @Override
                    public void onFailure(String code, String message) {
                        // On any failure or error the stored login is cleared, not just flagged,
                        // so a network failure also logs the user out.
                        super.onFailure(code, message);
                        UserManager.this.resetUser();
                        EventBus.getDefault().post("auto_login_error");
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        UserManager.this.resetUser();
                        EventBus.getDefault().post("auto_login_error");
                    }

                    // Clearing the flag lets the next call start a new attempt.
                    @Override
                    public void onFinish() {
                        isAutoLogining = false;
                        super.onFinish();
                    }
                });
    }

    /**
     * wechat
     */
    public void loginByWechatCode(final String code) {
        // An empty or null code sends nothing and posts no event.
        if (!TextUtils.isEmpty(code)) {
            APIService.getInstance().loginByWechat(MyApp.instance, code,

                    new HttpHandler() {
                        @Override
                        public void onEnd(String code, String message, JSONObject resultJo) {
                            // Only the id and token come from the reply; every other field keeps
                            // its stored value through getUser.
                            if ("success".equals(resultJo.opt("result"))) {
                                // 保存相关数据
                                String id = resultJo.optString("id");
                                String token = resultJo.optString("token");
                                // getUser returns the cached field, so this call changes that
                                // shared object and then saves it again.
                                user = getUser();
                                user.setId(id);
                                user.setToken(token);
                                user.setLogin_type("wechat");
                                saveUser(user);
                                EventBus.getDefault().post(user);
                                ToastUtil.showMessage("微信登录成功");
                            } else {
                                EventBus.getDefault().post("wechat_login_err");
                            }
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            super.onFailure(code, message);
                            EventBus.getDefault().post("wechat_login_err");
                        }

                        @Override
                        public void onError() {
                            super.onError();
                            EventBus.getDefault().post("wechat_login_err");
                        }
                    });
        }
    }

    /**
     * modify my info
     */
    public void modifyUserInfo(String headImg, final String name, final int sex,
                               final String birthday, final int userType, final String tumourType,
                               final String addressProvince, final String addressCity, final String hospitalNo,
                               final String success, final String err) {
        // The success and err strings are chosen by the caller and posted as EventBus events, so
        // each screen can listen for its own names.
        APIService.getInstance().upDateUserInfo(MyApp.getInstance(), headImg, name, sex, birthday,
                userType, tumourType, addressProvince, addressCity, hospitalNo,
                new HttpHandler() {
                    @Override
                    public void onEnd(String code, String message, JSONObject resultJo) {
                        super.onEnd(code, message, resultJo);
                        if ("success".equals(resultJo.optString("result"))) {
                            // Only the name and user type are written locally, and a userType of
                            // -1 skips that write. The other edited fields are sent to the server
                            // but not stored here.
                            if (!StringUtils.isEmpty(name)) {
                                UserManager.getInstance().putName(name);
                            }
                            if (userType != -1) {
                                UserManager.getInstance().putUserType(userType);
                            }
                            EventBus.getDefault().post(success);
                        } else {
                            EventBus.getDefault().post(err);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        super.onFailure(code, message);
                        EventBus.getDefault().post(err);
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        EventBus.getDefault().post(err);
                    }
                });
    }

    /**
     * Posts "logout" for any reply that reaches onEnd, whatever its code. Storage is not cleared
     * here; logoutClear does that separately.
     */
    public void reqLogout() {
        APIService.getInstance().logout(MyApp.instance, new HttpHandler() {
            @Override
            public void onFailure(String code, String message) {
                EventBus.getDefault().post("logout_fail");
                super.onFailure(code, message);
            }

            @Override
            public void onError() {
                EventBus.getDefault().post("logout_fail");
                super.onError();
            }

            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                EventBus.getDefault().post("logout");
                super.onEnd(code, message, resultJo);
            }
        });
    }

    /**
     * reset user
     */
    private void resetUser() {
        // Same effect as logoutClear, except that the cached user field is also replaced.
        user = new User();
        user.setPhone(getSavePhone());
        saveUser(user);
    }

    /************************网络请求方法*************************/
    /************************************************************/


    /***********************全局methods**************************/


    /**
     * 启动登录界面
     */
    public void gotoLoginActivity(Context context) {
        // Plain start of LoginActivity with no flags, so it is pushed on top of the caller.
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Runs the action when the user is logged in; otherwise opens the login screen instead.
     */
    public void checkLoginAndStartIntent(Context context, Runnable action) {
        // Uses isLogined, so a user with a token but loginState "1" is sent to the login screen.
        if (isLogined()) {
            action.run();
        } else {
            gotoLoginActivity(context);
        }
    }

    /***********************全局methods**************************/






    /**********************读写sharedpreference的methods************************/
    public String getVoipPwd() {
        // Every string getter below returns "" when its key is missing.
        return sp.getString("voipPwd", "");
    }

    public String getSubToken() {
        return sp.getString("subToken", "");
    }

    public String getSubAccountSid() {
        return sp.getString("subAccountSid", "");
    }

    public String getSaveID() {
        return sp.getString("user_id", "");
    }

    public String getSaveLoginState() {
        return sp.getString("loginState", "");
    }

    public String getSavePhone() {
        return sp.getString("phone", "");
    }

    public String getSavedToken() {
        return sp.getString("token", "");
    }

    /**
     * Clears only the token, using its own editor on the same "user" file; afterwards isLogined
     * returns false. The local name shadows the sp field.
     */
    public void setToken(){
        SharedPreferences.Editor sp =MyApp.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        sp.putString("token","");
        sp.commit();
    }

    public String getVoipAccount() {
        return sp.getString("voipAccount", "");
    }

    public String getRealName() {
        return sp.getString("realName", "");
    }

    public String getHeadImage() {
        return sp.getString("headPortraitPicURL", "");
    }

    /**
     * Lets single fields be updated without rewriting the whole profile through saveUser.
     */
    public void putHeadImage(String headImage) {
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("headPortraitPicURL", headImage);
        ed.commit();
    }

    public void putName(String name) {
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("realName", name);
        ed.commit();
    }

    public void putUserType(int userType) {
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("userType", userType);
        ed.commit();
    }

    /**
     * Package-private, like putPhone: only classes in this package can change these two values
     * directly.
     */
    void putLoginState(String loginState) {
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("loginState", loginState);
        ed.commit();
    }

    void putPhone(String phone) {
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("phone", phone);
        ed.commit();
    }

    /**
     * Returns 0 when no type has been stored.
     */
    public int getUserType() {
        return sp.getInt("userType", 0);
    }


    /***************************读写sharedpreference的methods****************************/
    /**
     * 清除数据while退出登陆
     */
    public void logoutClear() {
        // Writes a User that holds only the stored phone, so every other key is cleared or emptied
        // while the number stays available for the next login. The cached user field is not
        // replaced.
        User user = new User();
        user.setPhone(getSavePhone());
        saveUser(user);
    }


    //重新启动
    public void restartAPP(Context context) {
        // With FLAG_ACTIVITY_CLEAR_TOP, if LoginActivity is already in the task, the activities
        // above it are finished instead of stacking a new copy.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


}
