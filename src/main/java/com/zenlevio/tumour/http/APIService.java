/*
 * Builds and sends every backend call the app makes through one shared AsyncHttpClient, and routes
 * each reply back to HttpHandler callbacks. Each public method fills a JSONObject and passes it to
 * request. request either adds a ?method= name to HOST plus a servlet file or, with no method,
 * joins a relative path to getNet(). requestUsePathParas instead moves the fields into the query
 * string of a full URL. The six-argument request wraps the body with the token and client fields,
 * runs the text through Des3.encode and posts it. DefaultHandle runs the reply through
 * Des3.decode, records JSESSIONID in sessionid and calls onEnd, onFailure or onError, each
 * followed by onFinish.
 */
package com.zenlevio.tumour.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.zenlevio.tumour.MainActivity;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;
import com.zenlevio.tumour.personalcenter.illnessrecords.bean.CaseFlag;
import com.zenlevio.tumour.personalcenter.medicalrecords.bean.IllnessRecords;
import com.zenlevio.tumour.personalcenter.medicalrecords.bean.RecordCase;
import com.zenlevio.tumour.upgrade.UpgradeUtils;
import com.zenlevio.tumour.user.UserManager;
import com.zenlevio.tumour.util.UrlUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton reached through getInstance. Every request shares its client, handleList and
 * paramMap, so state set by one call carries into the next, such as the user agent and the cached
 * client fields.
 */
public class APIService {
    private static final String TAG = "APIService";
    public static final boolean DEBUG = false;
    /**
     * A complete URL rather than a path, so getStartImage does not follow NET or the tumour.net
     * property.
     */
    private static final String START_IMAGE = "https://app.example/zlyy/srv/mobapp/splash/screen/public/q.spr";
    public static boolean isReqUpgrade;
    public static boolean isReqUpgradeSuc;

    /**
     * Servlet file names. request places each one after HOST and a slash, then adds ?method= with
     * one of the method names below; LOGON_HOST with LOGIN_BY_PASSWORD posts to HOST +
     * "/logon.spr?method=login".
     */
    private static final String LOGON_HOST = "logon.spr";
    private static final String USER_MANAGER_HOST = "userManage.spr";
    private static final String FEEDBACK_HOST = "feedback.spr";
    private static final String REMIND_HOST = "remind.spr";
    private static final String CASE_HOST = "case.spr";
    private static final String GROUP_CHAT_HOST = "groupChat.spr";
    private static final String MY_PURSE_HOST = "myPurse.spr";
    private static final String ORDER_HOST = "order.spr";
    private static final String PAY_HOST = "pay.spr";
    private static final String WEIXIN_PAY = "payWx.spr";
    private static final String ARTICLE_HOST = "article.spr";
    private static final String GROUP_ADD_BUDDY = "groupsDC.spr";

    /**
     * Values for the method query parameter, sent verbatim after ?method=.
     */
    private static final String REQUEST_SEND_VERIFY_CODE = "requestSendVerifyCode";
    private static final String VERIFY_CODE = "loginByTelNoAndCode";
    private static final String LOGIN_BY_PASSWORD = "login";
    private static final String LOGIN_BY_PHONE_AND_TOKEN = "loginByTelNoAndToken";
    private static final String UPDATE_USER_INFO = "updateUserInfo";

    //文章
    private static final String GET_TGCOLUMN_LIST = "getTGColumnList";
    private static final String GET_TGBANNER_LIST = "getTGBannerList";
    private static final String GET_TGCANCER_LIST = "getTGCancerList";
    private static final String GET_GET_TGARTICLE_LIST = "getTGArticleList";
    private static final String LOGIN_BY_WECHAT_CODE = "loginFromWechat";
    private static final String GET_FAVORITE_ARTICLE_LIST = "getFavoriteArticleList";
    private static final String UPDATE_FAVORITE_DATA = "updateFavoriteData";
    private static final String GET_ARTICLE_BY_ID = "getArticleById";
    private static final String GET_BAIKE_CATEGORY = "getBaikeCategory";

    //意见反馈
    private static final String ADD_FEEDBACK = "addFeedback";
    private static final String ADD_REMIND_BYMAP = "addRemindByMap";

    private static final String UPDATE_REMIND = "updateRemind";
    //获取上次的医嘱
    private static final String GET_REMIND_NEXT = "getRemindNext";
    //获取医嘱列表
    private static final String GET_REMIND_LIST = "getRemindList";
    private static final String REQUEST_REMIND = "requestRemind";
    //获取病例的所有肿瘤标记
    private static final String GET_FLAG_LIST = "getCancerFlag";

    //根据日期获取病例
    private static final String GET_CASE_BY_DATE = "getCaseByDate";

    private static final String SAVE_CASE = "saveCase";
    //获取某次病例的所有肿瘤标记
    private static final String GET_FLAG = "getFlag";
    private static final String GEG_GROUP_CHATLIST = "getGroupChatList";
    private static final String GET_ADDDOCTOR_PATIENT = "newDoctorPatient";

    //我的钱包------------------------------
    //获取钱包余额
    private static final String GET_GET_MY_PURSE = "getMyPurse";
    //获取套餐列表
    private static final String GET_GET_PACKAGE_LIST = "getPackageList";
    //获取历史记录（充值和消费）
    private static final String GET_GET_HISTORY_LIST = "getHistoryList";
    //创建订单
    private static final String GET_CREATE_ORDER = "createOrder";
    //获取对话状态
    private static final String GET_ORDER_STATUS = "getOrderStatus";
    //点击计数
    private static final String ADD_CHAT_NUM = "addChatNum";
    //------------------------------------

    //支付宝微信充值------------------------------
    //获取流水号
    private static final String GET_PAY_LOGID = "getPayLogId";
    //获取微信充值所需信息
    private static final String GET_WEIXIN_PAY_DATA = "unifiedorder";
    //------------------------------------

    public static String sessionid;
    /**
     * Holds each response handler from the moment request registers it until
     * DefaultHandle.onFinish removes it; within this class it is only added to and removed from.
     */
    private List<JsonHttpResponseHandler> handleList;
    /**
     * Client description fields, built once by initRequestParams and copied into the top level of
     * every envelope. Because it is filled only while null, the values read at the first request,
     * the network one included, stay for the rest of the process.
     */
    private HashMap<String, String> paramMap;

    /**
     * One client for all calls; request resets its user agent on every call before posting.
     */
    private AsyncHttpClient client;

    public static boolean isTestNet = true;
    public static boolean isReqUpgradeNet = true;

    /**
     * An eager singleton created during class initialization. The constructor touches none of the
     * URL constants, so it does not depend on where they are declared.
     */
    private static APIService ourInstance = new APIService();

    /**
     * 七牛图片域名
     */
    public static String QINIUDOMAIN1 = "http://img1.example/";
    public static String QINIUDOMAIN2 = "http://img2.example/";
    public static String QINIUDOMAIN3 = "http://img3.example/";
    public static String QINIUDOMAIN4 = "http://img4.example/";

    public static final String INTERNET_BETA_HOST = "http://203.0.113.10:8090/";
    public static final String CACTUS_HOST = "http://192.168.1.102:8080/";
    public static final String LIUFEI_HOST = "http://192.168.1.190:8080/";
    public static final String WANGTONG_HOST = "http://192.168.1.250:8080/";
    public static final String YANGLI_HOST = "http://192.168.1.144:8080/";
    public static final String GREEN_HOTEL_HOST = "http://10.31.4.102:8080/";
    public static final String ONLINE_TEST = "https://app.example/";
    public static final String LITAO_HOST = "http://dyn.example:28184/";
    /**
     * The backend's base URL; the system property tumour.net points it at another server.
     */
    public static final String NET = System.getProperty("tumour.net", "https://app.example/");
    public static final String XIANWANG = "https://app.example/";
    public static final String XIAOTAN_HOST = "http://192.168.1.201/";
    public static final String LIU_FEI = "http://devtest.example/";
    public static final String WECHAT_TEST = "http://wechattest.example/";

    /**
     * Appends "zlyy" with no separator, so it relies on NET ending in a slash, as the default
     * does; every path built elsewhere then adds "/" after this result.
     */
    public static String getNet() {
        return NET + "zlyy";
    }

    /**
     * Computed once during class initialization. NET is declared above, so it is already set here;
     * moving this line above NET would make getNet() see null and yield "nullzlyy/mobapp".
     * Changing tumour.net after the class loads has no effect.
     */
    public static final String HOST = getNet() + "/mobapp";
    /**
     * The base for uploaded files, fixed at class load in the same way as HOST.
     */
    public static final String IMAGE = getNet() + "/upload";

    public static APIService getInstance() {
        return ourInstance;
    }

    /**
     * Private, so only ourInstance exists. paramMap stays null until the first request calls
     * initRequestParams.
     */
    private APIService() {
        client = new AsyncHttpClient();
        handleList = new ArrayList<JsonHttpResponseHandler>();
    }

    /**
     * Posts telNo to the logon servlet. As in the other builders, a JSONException from put is
     * printed and the request still goes out with the keys added so far.
     */
    public void requestSendVerifyCode(Context context, String phone, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            // With Android's org.json, putting a null value removes the key, so a null phone sends
            // a body without telNo rather than failing.
            jo.put("telNo", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request(context, LOGON_HOST, REQUEST_SEND_VERIFY_CODE, jo, handler);
    }

    /**
     * Posts the code together with the profile fields in one body. Null arguments drop their keys,
     * and request adds userId when a user is already logged in.
     */
    public void verifyCode(Context context, String phone, String code, String password, String updateTime, String userName, String userType, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("telNo", phone);
            jo.put("code", code);
            jo.put("password", password);
            jo.put("updateTime", updateTime);
            jo.put("userName", userName);
            jo.put("userType", userType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request(context, LOGON_HOST, VERIFY_CODE, jo, handler);
    }

    /**
     * Sends the given userId, but request overwrites body.userId with the saved ID whenever
     * UserManager reports a login. The argument therefore only reaches the server when nobody is
     * logged in.
     */
    public void loginByTelNoAndToken(Context context, String userID, String token, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("userId", userID);
            jo.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request(context, LOGON_HOST, LOGIN_BY_PHONE_AND_TOKEN, jo, handler);
    }

    public void loginByWechat(Context context, String code, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request(context, LOGON_HOST, LOGIN_BY_WECHAT_CODE, jo, handler);
    }

    /**
     * The password travels in the body, which is encoded through Des3.encode together with the
     * rest of the envelope.
     */
    public void loginByPhoneAndPassword(Context context, String phone, String pwd, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("telNo", phone);
            jo.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request(context, LOGON_HOST, LOGIN_BY_PASSWORD, jo, handler);
    }

    /**
     * Reads phone and token from UserManager at call time instead of taking arguments. The phone
     * goes under the key phone, where the login calls use telNo, and the method name is a literal
     * rather than a constant.
     */
    public void logout(Context context, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("phone", UserManager.getInstance().getSavePhone());
            jo.put("token", UserManager.getInstance().getSavedToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request(context, LOGON_HOST, "logout", jo, handler);
    }

    /**
     * 获取科普文章列表
     *
     * @param context
     * @param libraryId
     * @param columnId
     * @param cancerId
     * @param keyWord
     * @param handler
     */
    public void getTGArticleList(Context context, int pageSize, int pageNo,
                                 int libraryId, String columnId,
                                 String cancerId, String keyWord, HttpHandler handler) {

        // Sends userType 1 like the other patient calls. pageSize and pageNo go out as given, with
        // no range check; a null columnId, cancerId or keyWord drops its key.
        JSONObject jo = new JSONObject();
        try {
            jo.put("userType", 1);
            jo.put("libraryId", libraryId);
            jo.put("columnId", columnId);
            jo.put("cancerId", cancerId);
            jo.put("keyWord", keyWord);
            jo.put("pageSize", pageSize);
            jo.put("pageNo", pageNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, ARTICLE_HOST, GET_GET_TGARTICLE_LIST, jo, handler);
    }

    /**
     * 获取收藏的科普文章
     *
     * @param context
     * @param updateTime
     * @param handler
     */
    public void getFavoriteArticleList(Context context, String updateTime, HttpHandler handler) {

        JSONObject jo = new JSONObject();
        try {
            jo.put("userType", 1);
            jo.put("updateTime", updateTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, ARTICLE_HOST, GET_FAVORITE_ARTICLE_LIST, jo, handler);
    }

    /**
     * 收藏文章
     *
     * @param context
     * @param              articleId
     * @param isAddCollect true 收藏  false取消收藏
     * @param handler
     */
    public void updateFavoriteData(Context context, String articleId, boolean isAddCollect, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("userType", 1);
            jo.put("articleId", articleId);
            // true maps to deleteFlag 1 and false to 2, so collecting sends 1 and cancelling sends
            // 2; no other value is ever sent.
            if (isAddCollect) {
                jo.put("deleteFlag", 1);
            } else {
                jo.put("deleteFlag", 2);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, ARTICLE_HOST, UPDATE_FAVORITE_DATA, jo, handler);
    }


    /**
     * 获取专栏列表
     *
     * @param context
     * @param libraryId
     * @param handler
     */
    public void getTGColumnList(Context context, int libraryId, String updateTime, HttpHandler handler) {

        JSONObject jo = new JSONObject();
        try {
            jo.put("updateTime", updateTime);
            jo.put("libraryId", libraryId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, ARTICLE_HOST, GET_TGCOLUMN_LIST, jo, handler);
    }

    /**
     * 获取banner
     *
     * @param context
     * @param handler
     */
    public void getTGBannerList(Context context, int viewId, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("viewId", viewId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, ARTICLE_HOST, GET_TGBANNER_LIST, jo, handler);
    }


    /**
     * 获取肿瘤列表
     *
     * @param context
     * @param handler
     */
    public void getTGCancerList(Context context, String updateTime, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("updateTime", updateTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, ARTICLE_HOST, GET_TGCANCER_LIST, jo, handler);
    }

    /**
     * 获取科普文章的详情
     *
     * @param context
     * @param articleId
     * @param handler
     */
    public void getArticleById(Context context, String articleId, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("articleId", articleId);
            // userId and userType are added only when a saved ID exists. When the user is logged
            // in, request later sets userId again from getSaveID.
            String userId = UserManager.getInstance().getSaveID();
            if (!TextUtils.isEmpty(userId)) {
                jo.put("userId", userId);
                jo.put("userType", 1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, ARTICLE_HOST, GET_ARTICLE_BY_ID, jo, handler);
    }

    // the older article pages: asking a question, the questions asked
    public void startQuestion(Context context, String title, String content, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("title", title);
            jo.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, ARTICLE_HOST, "startQuestion", jo, handler);
    }

    public void getQuestionList(Context context, HttpHandler handler) {
        // An empty object, not null, is passed, so request still creates a body and adds userId to
        // it when logged in; compare getBaikeCategory, which passes null.
        request(context, ARTICLE_HOST, "getQuestionList", new JSONObject(), handler);
    }

    // the older article pages: comments and likes, article search, modules, columns, videos
    public void getCommontList(Context context, String articleId, boolean hot, int pageSize, int pageNo, HttpHandler handler) {
        // hot goes out as a JSON boolean, unlike the numeric flags elsewhere in this class.
        JSONObject jo = new JSONObject();
        try {
            jo.put("articleId", articleId);
            jo.put("hot", hot);
            jo.put("pageSize", pageSize);
            jo.put("pageNo", pageNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, ARTICLE_HOST, "getCommontList", jo, handler);
    }

    public void addComment(Context context, String articleId, String content, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("articleId", articleId);
            jo.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, ARTICLE_HOST, "addComment", jo, handler);
    }

    /**
     * action is passed through as given; its values are not checked here.
     */
    public void zanComment(Context context, String commentId, int action, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("commentId", commentId);
            jo.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, ARTICLE_HOST, "zanComment", jo, handler);
    }

    public void getArticleByKeyword(Context context, String keyword, int pageSize, int pageNo, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("keyword", keyword);
            jo.put("pageSize", pageSize);
            jo.put("pageNo", pageNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, ARTICLE_HOST, "getArticleByKeyword", jo, handler);
    }

    public void getModuleManageList(Context context, HttpHandler handler) {
        request(context, ARTICLE_HOST, "getModuleManageList", new JSONObject(), handler);
    }

    public void getColumnByModulId(Context context, int moduleId, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("moduleId", moduleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, ARTICLE_HOST, "getColumnByModulId", jo, handler);
    }

    public void getVideoList(Context context, int pageNo, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("pageNo", pageNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, ARTICLE_HOST, "getVideoList", jo, handler);
    }


    /**
     * 获取百科分类列表
     *
     * @param context
     * @param handler
     */
    public void getBaikeCategory(Context context, HttpHandler handler) {
        // Passing null rather than an empty object makes request leave out the body key entirely,
        // so no userId is sent even when logged in. The token and client fields are still sent.
        request(context, ARTICLE_HOST, GET_BAIKE_CATEGORY, null, handler);
    }

    /**
     * 改变用户信息
     *
     * @param context
     * @param headImg
     * @param name
     * @param sex
     * @param birthday
     * @param userType
     * @param tumourType
     * @param addressProvince
     * @param addressCity
     * @param hospitalNo
     * @param handler
     */
    public void upDateUserInfo(Context context, String headImg, String name, int sex, String birthday, int userType, String tumourType, String addressProvince, String addressCity, String hospitalNo, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            // Only supplied values are sent. Strings for which StringUtils.isNullEmpty is true are
            // left out, and so are sex or userType equal to -1, so a caller passes -1 to keep
            // those numbers out of the request. Example: name "A", sex -1 and everything else
            // empty sends a body with only name, plus the userId that request adds.
            if (!StringUtils.isNullEmpty(headImg)) {
                jo.put("headImg", headImg);
            }
            if (!StringUtils.isNullEmpty(name)) {
                jo.put("name", name);
            }
            if (sex != -1) {
                jo.put("sex", sex);
            }
            if (!StringUtils.isNullEmpty(birthday)) {
                jo.put("birthday", birthday);
            }
            if (userType != -1) {
                jo.put("userType", userType);
            }
            if (!StringUtils.isNullEmpty(tumourType)) {
                jo.put("tumourType", tumourType);
            }
            if (!StringUtils.isNullEmpty(addressProvince)) {
                jo.put("addressProvince", addressProvince);
            }
            if (!StringUtils.isNullEmpty(addressCity)) {
                jo.put("addressCity", addressCity);
            }
            if (!StringUtils.isNullEmpty(hospitalNo)) {
                jo.put("hospitalNo", hospitalNo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, USER_MANAGER_HOST, UPDATE_USER_INFO, jo, handler);
    }

    /**
     * 获取医护助手
     *
     * @param context
     * @param msgId
     * @param handler
     */
    public void getPhysicianassisted(Context context, int msgId, HttpHandler handler) {
        // Builds an absolute URL from getNet() and sends msgId as a query parameter through
        // requestUsePathParas, so the posted envelope has no body; msgId 7 gives getNet() +
        // "/srv/mobapp/doctorAssistantMsg/click.spr?1=1&msgId=7". Exception is caught because that
        // helper declares UnsupportedEncodingException.
        String host = getNet() + "/srv/mobapp/doctorAssistantMsg/click.spr";
        JSONObject jo = new JSONObject();
        try {
            jo.put("msgId", msgId);
            requestUsePathParas(context, host, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same shape as getPhysicianassisted; only the path differs.
     */
    public void getPhysicianassistedArrive(Context context, int msgId, HttpHandler handler) {
        String host = getNet() + "/srv/mobapp/doctorAssistantMsg/arrive.spr";
        JSONObject jo = new JSONObject();
        try {
            jo.put("msgId", msgId);
            requestUsePathParas(context, host, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reqCheckUpgrade(Context context, HttpHandler handler) {
        String host = getNet() + "/srv/mobapp/versionInfo/public/detail.spr";
        JSONObject jo = new JSONObject();
        try {
            // UpgradeUtils supplies the version code for this context. All three values become
            // query text through optString, so versionType 0 is sent as the characters 0.
            jo.put("versionCode", UpgradeUtils.getAppVersionCode(context));
            jo.put("drivateType", "android");
            jo.put("versionType", 0);
            requestUsePathParas(context, host, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交反馈意见
     */
    public void addFeedback(Context context, String content, String contact, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("content", content);
            jo.put("contact", contact);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, FEEDBACK_HOST, ADD_FEEDBACK, jo, handler);
    }

    /**
     * 获取下次来院时间
     *
     * @param context
     * @param doctorId
     * @param handler
     */

    public void getRemindNext(Context context, String doctorId, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            // The same literal userType 1 that the other remind calls send.
            jo.put("userType", 1);
            jo.put("doctorId", doctorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, REMIND_HOST, GET_REMIND_NEXT, jo, handler);
    }

    /**
     * 增加提醒
     *
     * @param context
     * @param doctorId
     * @param patientId
     * @param date     预约来院时间
     * @param content
     * @param handler
     */
    public void addRemindByMap(Context context, String doctorId, String groupId, String patientId, String date, String content, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("userType", 1);
            jo.put("doctorId", doctorId);
            jo.put("patientId", patientId);
            jo.put("date", date);
            jo.put("content", content);
            jo.put("groupId", groupId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, REMIND_HOST, ADD_REMIND_BYMAP, jo, handler);
    }

    /**
     * 更新提醒
     *
     * @param context
     * @param remindId    医嘱ID
     * @param operationId
     * @param date
     * @param dayTime     自选天数
     * @param handler
     */

    public void updateRemind(Context context, String remindId, String operationId, String date, String dayTime, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("userType", 1);
            jo.put("remindId", remindId);
            // dayTime is a string here and goes out as text, not as a number.
            jo.put("dayTime", dayTime);
            jo.put("operationId", operationId);
            jo.put("date", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, REMIND_HOST, UPDATE_REMIND, jo, handler);
    }

    /**
     * 获取之前的医嘱列表
     *
     * @param context
     * @param patientId   患者id
     * @param operationId
     * @param reDate
     * @param handler
     */

    public void getRemindList(Context context, String patientId, String operationId, String reDate, int pageNo, int pageSize, HttpHandler handler) {
        // The page position is sent as pageNo and pageSize, unlike the path-parameter calls, which
        // use pageNum.
        JSONObject jo = new JSONObject();
        try {
            jo.put("userType", 1);
            jo.put("patientId", patientId);
            jo.put("operationId", operationId);
            jo.put("reDate", reDate);
            jo.put("pageNo", pageNo);
            jo.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, REMIND_HOST, GET_REMIND_LIST, jo, handler);
    }

    /**
     * 获取与该医生的预约(住院表单): result, date, content, remindId
     */
    public void requestRemind(Context context, String patientId, String voip, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("userType", 1);
            jo.put("patientId", patientId);
            jo.put("voip", voip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, REMIND_HOST, REQUEST_REMIND, jo, handler);
    }

    // the older hospital history: the next stay and the list, answering the next stay
    public void getDoctorRemindList(Context context, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("userType", 1);
            // patientId comes from the saved ID, which request also writes to userId when logged
            // in.
            jo.put("patientId", UserManager.getInstance().getSaveID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, REMIND_HOST, "getDoctorRemindList", jo, handler);
    }

    public void updateOneRemind(Context context, String remindId, String operationId, String stateId, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("userType", 1);
            jo.put("remindId", remindId);
            jo.put("operationId", operationId);
            jo.put("stateId", stateId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, REMIND_HOST, "updateOneRemind", jo, handler);
    }

    // the older article lists: a column's or a cancer type's articles, or a search
    public void getArticleList(Context context, String columnId, int pageNo, int pageSize, String cancerType, String keyword, HttpHandler handler) {
        // A null cancerType or keyword drops its key. The search text goes under keyWord with a
        // capital W.
        JSONObject jo = new JSONObject();
        try {
            jo.put("userType", 1);
            jo.put("columnId", columnId);
            jo.put("pageNo", pageNo);
            jo.put("pageSize", pageSize);
            jo.put("cancerType", cancerType);
            jo.put("keyWord", keyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, ARTICLE_HOST, "getArticleList", jo, handler);
    }

    public void getCaseList(Context context, int pageNo, int pageSize, HttpHandler handler) {
        // The saved user ID is part of the path, and pageNo travels as pageNum. Page 2 of 10 posts
        // to .../medicalRecord/<id>/page/list.spr?1=1&pageNum=2&pageSize=10, though the HashMap
        // may put the two parameters in either order.
        String host = getNet() + "/srv/mobapp/medicalRecord/" + UserManager.getInstance().getSaveID() + "/page/list.spr";
        JSONObject jo = new JSONObject();
        try {
            jo.put("pageNum", pageNo);
            jo.put("pageSize", pageSize);
            requestUsePathParas(context, host, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 获取所有的肿瘤标记
     */
    public void getFlagList(Context context, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        // An empty object rather than null, so a body holding userId is still sent when logged in.
        request(context, CASE_HOST, GET_FLAG_LIST, jo, handler);
    }

    // the older records screens: the kinds of case
    public void getCaseTypeList(Context context, HttpHandler handler) {
        request(context, CASE_HOST, "getCaseTypeList", new JSONObject(), handler);
    }

    // the older records tab: saves the patient record
    public void saveCI(Context context, com.zenlevio.tumour.health.RecordInfo info, HttpHandler handler) {
        try {
            // Gson serializes the whole RecordInfo and the text is parsed back into a JSONObject,
            // so every non-null field becomes a body key; Gson leaves null fields out by default.
            // A null info serializes to the text null, which the JSONObject constructor rejects,
            // so the request is skipped and the exception is printed.
            request(context, CASE_HOST, "saveCI", new JSONObject(new Gson().toJson(info)), handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据日期获取病例
     *
     * @param context    上下文
     * @param isDoctor   是不是医生端
     * @param patientId  病例拥有者id
     * @param caseDate   病例时间
     * @param handler
     */
    public void getCaseByDate(Context context, String isDoctor, String patientId, String caseDate, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            // isDoctor is a string flag and is sent exactly as the caller passes it.
            jo.put("isDoctor", isDoctor);
            jo.put("patientId", patientId);
            jo.put("caseDate", caseDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request(context, CASE_HOST, GET_CASE_BY_DATE, jo, handler);
    }

    /**
     * 保存病例的肿瘤标记值
     *
     * @param context
     * @param recordInfo
     * @param handler
     */
    public void saveRecord(Context context, IllnessRecords recordInfo, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            // The TypeToken gives Gson the list's element type explicitly.
            Type type = new TypeToken<ArrayList<CaseFlag>>() {
            }.getType();
            jo.put("caseId", recordInfo.getCaseId());
            jo.put("caseDate", recordInfo.getCasedate());
            String falg;

            falg = gson.toJson(recordInfo.getFlagsList(), type);

            // Gson writes a null list as the text null, so both that case and an empty result send
            // falg as an empty string, while an empty list still sends []. The key is spelled falg
            // and carries the list as a JSON string nested in the body, not as an array.
            if (!TextUtils.isEmpty(falg) && !falg.equals("null")) {
                jo.put("falg", falg);
            } else {
                jo.put("falg", "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        request(context, CASE_HOST, SAVE_CASE, jo, handler);
    }

    public void saveCase(Context context, RecordCase recordCase, JSONArray medicalRecordPics, HttpHandler handler) {

        // A relative path with no method name. The HttpHandler[] overload sees the empty fun and
        // joins the path to getNet() with a slash, giving getNet() +
        // "/srv/mobapp/medicalRecord/<id>/add.spr?1=1". Unlike requestUsePathParas, the fields
        // stay in the body, where request also adds userId.
        String host = "srv/mobapp/medicalRecord/" + UserManager.getInstance().getSaveID() + "/add.spr";
        JSONObject jo = new JSONObject();
        try {

            jo.put("recordDate", recordCase.getCasedate());
            jo.put("description", recordCase.getDescription());
            // The picture array is nested as a real JSON array; a null array removes the key.
            jo.put("medicalRecordPics", medicalRecordPics);
            request(context, host, null, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    // the older condition editor (IllnessRecordsEdit): a case's marker values, as saveRecord sends them
    public void saveCase(Context context, RecordCase recordCase, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("caseId", recordCase.getId());
            jo.put("caseDate", recordCase.getCasedate());
            // Plain Gson here, without the TypeToken and the null check that saveRecord uses, so a
            // null flags list is sent as the text null.
            jo.put("falg", new Gson().toJson(recordCase.getFlagsList()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, CASE_HOST, SAVE_CASE, jo, handler);
    }

    public void updateCase(Context context, RecordCase recordCase, JSONArray medicalRecordPics, HttpHandler handler) {

        // The same path scheme as saveCase, ending in update.spr; recordId carries the RecordCase
        // id.
        String host = "srv/mobapp/medicalRecord/" + UserManager.getInstance().getSaveID() + "/update.spr";
        JSONObject jo = new JSONObject();
        try {
            String caseId = recordCase.getId();
            jo.put("recordId", caseId);
            jo.put("recordDate", recordCase.getCasedate());
            jo.put("description", recordCase.getDescription());
            jo.put("medicalRecordPics", medicalRecordPics);
            request(context, host, null, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 删除一条病例
     *
     * @param context
     * @param caseId
     * @param handler
     */
    public void deleteCase(Context context, String caseId, HttpHandler handler) {
        // The case ID, not the user ID, is in the path. The empty body still gets userId from
        // request when logged in.
        String host = "srv/mobapp/medicalRecord/" + caseId + "/delete.spr";
        JSONObject jo = new JSONObject();
        try {
            request(context, host, null, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取成员某条病例的肿瘤标记值
     *
     * @param context
     * @param isDoctor   是不是医生端
     * @param patientId  病例拥有者id
     * @param handler
     */
    public void getFlag(Context context, String isDoctor, String patientId, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("isDoctor", isDoctor);
            jo.put("patientId", patientId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        request(context, CASE_HOST, GET_FLAG, jo, handler);
    }


    /**
     * @param context
     * @param type     状态
     * @param handler
     */
    public void requestAddDoctorPatient(Context context, String phone, String doctorNum, String type, String groupType, String groupStart, String collaborationId, String remark, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("telNo", phone);
            // doctorNum goes out under the key toTelNo. Every value here is a string, so type and
            // groupType travel as text.
            jo.put("toTelNo", doctorNum);
            jo.put("groupType", groupType);
            jo.put("groupStart", groupStart);
            jo.put("collaborationId", collaborationId);
            jo.put("type", type);
            jo.put("remark", remark);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, GROUP_ADD_BUDDY, GET_ADDDOCTOR_PATIENT, jo, handler);
    }

    // the older add-doctor screens: answering a friend request, deleting a friend
    public void ignoreORAgreedRequestAdd(Context context, String telNo, String toTelNo, String type, String resFlag, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("telNo", telNo);
            jo.put("toTelNo", toTelNo);
            jo.put("type", type);
            jo.put("resFlag", resFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, GROUP_ADD_BUDDY, "ignoreORAgreedRequestAdd", jo, handler);
    }

    public void delbuddy(Context context, String telNo, String type, String toTelNo, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("telNo", telNo);
            jo.put("type", type);
            jo.put("toTelNo", toTelNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, GROUP_ADD_BUDDY, "delbuddy", jo, handler);
    }

    public void requestSearchFromNetWork(Context context, String doctorNum, String telNo, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            // Both a doctor number and a phone are sent; a null one drops its key.
            jo.put("doctorNum", doctorNum);
            jo.put("telNo", telNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, GROUP_ADD_BUDDY, "requestSearchFromNetWork", jo, handler);
    }


    public void getGroupChatlist(Context context, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("userId", UserManager.getInstance().getSaveID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request(context, GROUP_CHAT_HOST, GEG_GROUP_CHATLIST, jo, handler);
    }


    /**
     * 我的钱包----------------------------------
     */

    /**
     * 获取钱包余额
     *
     * @param context
     * @param handler
     */
    public void getMyPurse(Context context, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            // The token is sent inside the body, and request also puts it at the top level of the
            // envelope.
            jo.put("token", UserManager.getInstance().getSavedToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, MY_PURSE_HOST, GET_GET_MY_PURSE, jo, handler);
    }

    /**
     * 获取套餐列表
     *
     * @param context
     * @param patientId 用户ID
     * @param handler
     */
    public void getPackageList(Context context, String patientId, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("patientId", patientId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, MY_PURSE_HOST, GET_GET_PACKAGE_LIST, jo, handler);
    }

    /**
     * @param context
     * @param userType 用户类型
     * @param pageNo
     * @param handler
     */
    public void getHistoryList(Context context, String userType, int pageNo, int pageSize, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("pageNo", pageNo);
            jo.put("token", UserManager.getInstance().getSavedToken());
            jo.put("pageSize", pageSize);
            jo.put("userType", userType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, MY_PURSE_HOST, GET_GET_HISTORY_LIST, jo, handler);

    }

    public void createOrder(Context context, String voipAccount, int count, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            // count goes out as needMoney. Both voip accounts are sent: the caller's own from
            // UserManager as fromVoip and the argument as toVoip.
            jo.put("userId", UserManager.getInstance().getSaveID());
            jo.put("token", UserManager.getInstance().getSavedToken());
            jo.put("userType", 1);
            jo.put("fromVoip", UserManager.getInstance().getVoipAccount());
            jo.put("toVoip", voipAccount);
            jo.put("needMoney", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, ORDER_HOST, GET_CREATE_ORDER, jo, handler);

    }

    public void getOrderStatus(Context context, String voipAccount, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("token", UserManager.getInstance().getSavedToken());
            jo.put("voip", voipAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, ORDER_HOST, GET_ORDER_STATUS, jo, handler);

    }

    public void addChatNum(Context context, String voipAccount, String orderLogId, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("token", UserManager.getInstance().getSavedToken());
            jo.put("toVoip", voipAccount);
            jo.put("fromVoip", UserManager.getInstance().getVoipAccount());
            jo.put("orderLogId", orderLogId);
            jo.put("userType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, ORDER_HOST, ADD_CHAT_NUM, jo, handler);

    }


    /**
     * 支付------------------------------
     *
     * @param context
     * @param packageId
     * @param handler
     */
    public void getPayLogId(Context context, int packageId, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("patientId", UserManager.getInstance().getSaveID());
            jo.put("token", UserManager.getInstance().getSavedToken());
            jo.put("packageId", packageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, PAY_HOST, GET_PAY_LOGID, jo, handler);

    }

    /**
     * 获取微信支付信息
     *
     * @param context
     * @param patientId
     * @param token
     * @param packageId
     * @param mobileIp
     * @param price
     * @param currencyNum 流水号
     * @param handler
     */
    public void getWinxinPayParam(Context context, String patientId, String token, String packageId, String mobileIp, String price, String currencyNum, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {
            // Unlike getPayLogId, patientId and token come from the caller rather than from
            // UserManager, and price is sent as a string.
            jo.put("patientId", patientId);
            jo.put("token", token);
            jo.put("packageId", packageId);
            jo.put("mobileIp", mobileIp);
            jo.put("price", price);
            jo.put("currencyNum", currencyNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request(context, WEIXIN_PAY, GET_WEIXIN_PAY_DATA, jo, handler);

    }


    //----------------------------------


    /**
     * 获取启动图画
     */
    public void getStartImage(Context context, String time, String device, int versionCode, int clienttype, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        try {

            // START_IMAGE is absolute, so this call does not use getNet(). device and clienttype
            // go out as the fixed texts android and 1, and versionCode becomes text through
            // optString.
            jo.put("time", time);
            jo.put("device", "android");
            jo.put("versionCode", versionCode);
            jo.put("clienttype", "1");
            requestUsePathParas(context, START_IMAGE, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void docResList(Context context, String incmntInfo, HttpHandler handler) {
        String host = getNet() + "/srv/mobapp/contact/docResList.spr";
        JSONObject jo = new JSONObject();
        try {
            jo.put("patientId", UserManager.getInstance().getSaveID());
            // incmntInfo is passed through unchanged as a query parameter.
            jo.put("incmntInfo", incmntInfo);
            requestUsePathParas(context, host, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void groupsList(Context context, String incmntInfo, HttpHandler handler) {
        String host = getNet() + "/srv/mobapp/group/patient/relation/pt/get/group/list.spr";
        JSONObject jo = new JSONObject();
        try {
            jo.put("patientId", UserManager.getInstance().getSaveID());
            jo.put("incmntInfo", incmntInfo);
            requestUsePathParas(context, host, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reqGroupInfo(Context context, String groupId, HttpHandler handler) {
        // The group ID sits in the path and no parameters are added, so the URL ends in ?1=1.
        String host = getNet() + "/srv/mobapp/group/" + groupId + "/info/detail.spr";
        JSONObject jo = new JSONObject();
        try {
            requestUsePathParas(context, host, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reqDocOrGroupData(Context context, String patientId, String paramNum, String paramUrl, HttpHandler handler) {
        String host = getNet() + "/srv/mobapp/group/getGroupOrDoctorInfo.spr";
        JSONObject jo = new JSONObject();
        try {
            jo.put("patientId", UserManager.getInstance().getSaveID());
            jo.put("paramNum", paramNum);
            jo.put("paramUrl", paramUrl);
            requestUsePathParas(context, host, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void patientReqJoinGroup(Context context, String patientId, String groupNum, String remark, HttpHandler handler) {
        JSONObject jo = new JSONObject();
        // A relative path with fun null, so it takes the body route to getNet() +
        // "/srv/mobapp/group/patient/relation/pt/request/add.spr?1=1" instead of the
        // query-parameter route.
        String host = "srv/mobapp/group/patient/relation/pt/request/add.spr";
        try {

            jo.put("patientId", UserManager.getInstance().getSaveID());
            jo.put("groupNum", groupNum);
            jo.put("remark", remark);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the try, because the HttpHandler overload of request catches the encoding
        // exception itself.
        request(context, host, null, jo, handler);
    }

    public void reqChatgroupCreate(Context context, String groupNum, HttpHandler handler) {
        String host = "srv/mobapp/chatgroup/create.spr";
        JSONObject jo = new JSONObject();
        try {
            jo.put("patientId", UserManager.getInstance().getSaveID());
            // The groupNum argument is sent under the key groupId.
            jo.put("groupId", groupNum);
            request(context, host, null, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getUserInfo(Context context, String patientId, HttpHandler handler) {
        // The patient ID from the argument, not the saved one, is placed in the path.
        String host = getNet() + "/srv/mobapp/patient/" + patientId + "/info/detail.spr";
        JSONObject jo = new JSONObject();
        try {
            requestUsePathParas(context, host, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reqQunairPaHiList(Context context, int pagenum, int pagesize, HttpHandler handler) {
        String host = getNet() + "/srv/mobapp/survey/history/list.spr";
        JSONObject jo = new JSONObject();
        try {
            jo.put("patientId", UserManager.getInstance().getSaveID());
            // type 1 and the page values become query text through optString.
            jo.put("type", 1);
            jo.put("pageNum", pagenum);
            jo.put("pageSize", pagesize);
            requestUsePathParas(context, host, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getGroupInfo(Context context, String rlGroupId, HttpHandler handler) {
        String host = getNet() + "/srv/mobapp/chatgroup/info/detail.spr";
        JSONObject jo = new JSONObject();
        try {
            jo.put("rlGroupId", rlGroupId);
            requestUsePathParas(context, host, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reqAvatarToken(Context context, HttpHandler handler) {
        // The path lies under /srv/cdn rather than /srv/mobapp, still based on getNet().
        String host = getNet() + "/srv/cdn/qiniu/upload/patient/headImg.spr";
        JSONObject jo = new JSONObject();
        try {
            jo.put("patientId", UserManager.getInstance().getSaveID());
            requestUsePathParas(context, host, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reqCaseToken(Context context, int size, HttpHandler handler) {
        String host = getNet() + "/srv/cdn/qiniu/upload/patient/caseImg.spr";
        JSONObject jo = new JSONObject();
        try {
            // size is sent under the key number.
            jo.put("number", size);
            jo.put("patientId", UserManager.getInstance().getSaveID());
            requestUsePathParas(context, host, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reqHomeNotice(Context context, HttpHandler handler) {
        String host = getNet() + "/srv/mobapp/announcement/public/show/fake/announcementInfo.spr";
        JSONObject jo = new JSONObject();
        try {
            requestUsePathParas(context, host, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reqFindDoctor(Context context, HttpHandler handler) {
        String host = getNet() + "/srv/mobapp/doctor/famous/operation/public/show/fake/doctorInfo.spr";
        JSONObject jo = new JSONObject();
        try {
            requestUsePathParas(context, host, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reqHistoryMessage(Context context, JSONObject jo, HttpHandler handler) {
        String host = getNet() + "/srv/mobapp/chat/record/getApp/chat/record.spr";
        try {
            // Takes a ready JSONObject from the caller. Its values are flattened with optString,
            // so nested objects or arrays reach the URL as their JSON text.
            requestUsePathParas(context, host, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reqOrderState(Context context, String chatterVoip, int orderType, String chatterId, String orderId, HttpHandler handler) {
        String host = getNet() + "/srv/mobapp/adviceOrder/patient/order/state/get.spr";
        JSONObject jo = new JSONObject();
        try {
            jo.put("patientId", UserManager.getInstance().getSaveID());
            jo.put("chattervoip", chatterVoip);
            jo.put("orderType", orderType);
            // chatterId and orderId are optional and sent only when StringUtils.isEmpty is false.
            // chattervoip is spelled in lower case, unlike the parameter name.
            if (!StringUtils.isEmpty(chatterId)) {
                jo.put("chatterId", chatterId);
            }
            if (!StringUtils.isEmpty(orderId)) {
                jo.put("orderId", orderId);
            }
            requestUsePathParas(context, host, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reqPayMsg(Context context, int orderType, String chatterId, int payType, int priceId, int orderValue, HttpHandler handler) {
        String host = getNet() + "/srv/mobapp/adviceOrder/patient/voucher/get.spr";
        JSONObject jo = new JSONObject();
        try {
            jo.put("patientId", UserManager.getInstance().getSaveID());
            jo.put("orderType", orderType);
            jo.put("chatterId", chatterId);
            jo.put("payType", payType);
            jo.put("priceId", priceId);
            jo.put("orderValue", orderValue);
            requestUsePathParas(context, host, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void payStateVerify(Context context, String payId, int payType, HttpHandler handler) {
        // The pay ID is placed in the path; payType goes out as query text.
        String host = getNet() + "/srv/mobapp/adviceOrder/patient/" + payId + "/payState/get.spr";
        JSONObject jo = new JSONObject();
        try {
            jo.put("patientId", UserManager.getInstance().getSaveID());
            jo.put("payType", payType);
            requestUsePathParas(context, host, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void countConversationNum(Context context, String orderId, HttpHandler handler) {
        // The order ID is placed in the path; only patientId is added as a query parameter.
        String host = getNet() + "/srv/mobapp/adviceOrder/patient/" + orderId + "/countNum.spr";
        JSONObject jo = new JSONObject();
        try {
            jo.put("patientId", UserManager.getInstance().getSaveID());
            requestUsePathParas(context, host, jo, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills paramMap on the first request only, with values taken from StatUtils, and every later
     * envelope reuses the same six values. A capacity of 8 holds the six entries without resizing,
     * since the threshold at the default load factor is 6.
     */
    private void initRequestParams() {
        if (paramMap == null) {
            paramMap = new HashMap<String, String>(8);
            paramMap.put("client", StatUtils.getClient());
            paramMap.put("clientVersion", StatUtils.getClientVer());
            paramMap.put("osVersion", StatUtils.getOSVer());
            paramMap.put("screen", StatUtils.getScreen());
            paramMap.put("network", StatUtils.getNetwork());
            paramMap.put("partner", StatUtils.getPartner());
        }
    }

    /**
     * An adapter that adds a null urlParas. The HttpHandler[] overload uses it once the host is
     * resolved.
     */
    private void request(Context context, String host, String fun, JSONObject body, JsonHttpResponseHandler handler) throws UnsupportedEncodingException {
        request(context, host, fun, null, body, handler);
    }

    /**
     * Flattens body into query parameters: every key is read with optString, so numbers and
     * booleans become their text. The post then goes out with a null body, so the envelope holds
     * only the token and client fields and never gets userId. host is used exactly as given, so it
     * has to be a full URL.
     */
    private void requestUsePathParas(Context context, String host, JSONObject body, HttpHandler handler) throws UnsupportedEncodingException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator keys = body.keys();
        while (keys.hasNext()) {
            String key = String.valueOf(keys.next());
            String value = body.optString(key);
            map.put(key, value);
            Log.d("key", value);
        }
        // Wraps the single handler the same way as the body route, so replies take the same
        // DefaultHandle path.
        HttpHandler[] arr = {handler};
        request(context, host, null, map, null, new DefaultHandle(context, arr));
    }

    /**
     * @param context
     * @param fun      方法名
     * @param urlParas url 中需要带的参数
     * @param body     body json中需要带的参数
     * @param handler
     * @throws UnsupportedEncodingException
     */
    private void request(Context context, String host, String fun, HashMap<String, Object> urlParas, JSONObject body, JsonHttpResponseHandler handler) throws UnsupportedEncodingException {
        // The user agent is set on the shared client on every call, built from StatUtils' version
        // name, OS version and model.
        client.setUserAgent("Tumour-Public/" + StatUtils.getClientVerName() + "(Android;" + StatUtils.getOSVer() + ";" + StatUtils.getOSModel() + ")");
        Log.d("client", "Tumour-Public/" + StatUtils.getClientVerName() + "(Android;" + StatUtils.getOSVer() + ";" + StatUtils.getOSModel() + ")");
        // Registered before posting, so the handler stays in handleList until its onFinish.
        if (null != handler) {
            handleList.add(handler);
        }
        initRequestParams();
        JSONObject jo = new JSONObject();
        try {
            // A null body leaves out both the body key and userId. Otherwise userId is written
            // into the caller's own JSONObject, replacing any userId it held.
            if (body != null) {
                if (UserManager.getInstance().isLogined()) {
                    body.put("userId", UserManager.getInstance().getSaveID());
                }
                jo.put("body", body);
            }

            // The token goes at the top level only when StringUtils.isEmpty says it is present,
            // and the client fields from paramMap join it. Example envelope:
            // {"body":{"telNo":"1","userId":"9"},"token":"t","client":...}.
            String token = UserManager.getInstance().getSavedToken();
            if (!StringUtils.isEmpty(token)) {
                jo.put("token", token);
            }
            Set<String> keys = paramMap.keySet();
            for (String key : keys) {
                String value = paramMap.get(key);
                jo.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url;
        // With no method the URL still gets ?1=1, so the loop below can always start each
        // parameter with &. Fun login gives host?method=login, while fun null with msgId 7 gives
        // host?1=1&msgId=7.
        if (StringUtils.isEmpty(fun)) {
            url = host + "?1=1";
        } else {
            url = host + "?method=" + fun;
        }
        Log.d("ceshiurl", url);
        if (null != urlParas) {
            for (Map.Entry<String, Object> entity : urlParas.entrySet()) {
                String k = entity.getKey();
                Object v = entity.getValue();
                // Each value passes through UrlUtil.toUrlParaValue before it is appended; keys are
                // appended as given.
                url += "&" + k + "=" + UrlUtil.toUrlParaValue(v);
                Log.d("ceshiurl2", url);
            }
        }
        LogUtil.d(TAG, "request : " + url);
        String s = jo.toString();
        // 加密
        StringEntity se;
        try {
            // The whole envelope text, not just the body, passes through Des3.encode, while the
            // content type still names JSON in utf-8. Request headers are null. Any exception
            // while building the entity or posting is printed, and no callback reaches the
            // handler.
            se = new StringEntity(Des3.encode(s));
            client.post(context, url, null, se, "application/json;charset=utf-8", handler);
            Log.d("22222", url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bridges the library's JsonHttpResponseHandler callbacks to the app's HttpHandler array. It
     * undoes Des3 on the raw bytes, reads result and message, and on the paths below gives each
     * non-null handler one outcome call followed by onFinish.
     */
    private static class DefaultHandle extends JsonHttpResponseHandler {
        private HttpHandler[] handlerArr;
        private Context context;

        /**
         * Hands itself to each non-null handler through setHandlerReference before the request
         * starts.
         */
        private DefaultHandle(Context context, HttpHandler[] handlerArr) {
            this.context = context;
            this.handlerArr = handlerArr;
            for (HttpHandler h : handlerArr) {
                if (h != null) {
                    h.setHandlerReference(this);
                }
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Keeps the last JSESSIONID cookie seen. substring(11) skips the 11 characters of
            // JSESSIONID= and the split drops the attributes, so "JSESSIONID=ab12; Path=/" stores
            // ab12 in the static sessionid that all requests share.
            for (Header header : headers) {
                if ("Set-Cookie".equalsIgnoreCase(header.getName()) && header.getValue().startsWith("JSESSIONID=")) {
                    sessionid = header.getValue().substring(11).split(";")[0];
                }
            }
            LogUtil.v(TAG, "descrypt " + responseBody);
            String s = null;
            if (responseBody != null) {
                try {
                    // Bytes are read with the handler's charset. An unsupported charset is
                    // reported as a failure with status 0; any other error ends the callback with
                    // no handler notified.
                    s = new String(responseBody, getCharset());
                } catch (UnsupportedEncodingException e) {
                    onFailure(0, headers, (String) null, e);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            try {
                /* 解密 */
                String desResponse = Des3.decode(s);
                onSuccess(statusCode, headers, desResponse);
                LogUtil.d(TAG, getRequestURI() + " - get response:  " + desResponse);
                Log.d("onSuccess", desResponse);
            } catch (UnsupportedEncodingException e) {
                // An encoding error from Des3.decode goes to the failure path with status 0, which
                // calls onError and onFinish on each handler.
                onFailure(0, headers, (String) null, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // optString yields an empty string when result or message is missing, so such a reply
            // falls into the last branch.
            String code = response.optString("result");
            String message = response.optString("message");
            Log.d("onSuccess", message);
            // These four result codes all count as success: each handler gets onEnd with the body
            // object, or with null when body is absent, and then onFinish.
            if ("001".equals(code) || "000".equals(code) || "4008".equals(code) || "1021".equals(code)) {
                for (HttpHandler handler : handlerArr) {
                    if (handler != null) {
                        handler.onEnd(code, message, response.optJSONObject("body"));
                        handler.onFinish();
                    }
                }
            } else if ("100".equals(code)) {
                // 需要重新登录
                if (MainActivity.getInstance() != null) {
                    // Login is opened only when a MainActivity instance exists. Either way the
                    // handlers get onFinish, but neither onEnd nor onFailure.
                    UserManager.getInstance().gotoLoginActivity(MainActivity.getInstance());
                }
                LogUtil.v(TAG, "==code==100");
                for (HttpHandler handler : handlerArr) {
                    if (handler != null) {
                        handler.onFinish();
                    }
                }
            } else {
                // Any other code, an empty one included, reaches the handlers as onFailure with
                // the server's code and message.
                for (HttpHandler handler : handlerArr) {
                    if (handler != null) {
                        handler.onFailure(code, message);
                        handler.onFinish();
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
            // Transport or parse failures run the library's default first, then onError and
            // onFinish on each handler; the status code and the error are not passed on.
            super.onFailure(statusCode, headers, e, errorResponse);
            for (HttpHandler handler : handlerArr) {
                if (handler != null) {
                    handler.onError();
                    handler.onFinish();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
            // The string-body failure is handled the same way, so handlers cannot tell the two
            // failure kinds apart.
            super.onFailure(statusCode, headers, responseBody, e);
            for (HttpHandler handler : handlerArr) {
                if (handler != null) {
                    handler.onError();
                    handler.onFinish();
                }
            }
        }

        @Override
        public void onFinish() {
            // The library-level finish, separate from HttpHandler.onFinish, drops this handler
            // from the singleton's handleList; a handler not in the list is left alone.
            super.onFinish();
            if (APIService.getInstance().handleList.contains(this)) {
                APIService.getInstance().handleList.remove(this);
            }
        }

        @Override
        protected Object parseResponse(String responseBody) throws JSONException {
            return super.parseResponse(responseBody);
        }
    }

    /**
     * Chooses the base. With a method name, host is a servlet file under HOST; without one, host
     * is a relative path under getNet(). LOGON_HOST with login gives HOST +
     * "/logon.spr?method=login", and srv/mobapp/chatgroup/create.spr with null gives getNet() +
     * "/srv/mobapp/chatgroup/create.spr?1=1".
     */
    private void request(Context context, String host, String fun, JSONObject jo, HttpHandler[] arr) throws UnsupportedEncodingException {
        if (StringUtils.isEmpty(fun)) {
            request(context, getNet() + "/" + host, fun, jo, new DefaultHandle(context, arr));
        } else {
            request(context, HOST + "/" + host, fun, jo, new DefaultHandle(context, arr));
        }

    }

    /**
     * The entry point for all body-style calls. It wraps the handler in a one-element array, which
     * may hold null since DefaultHandle skips null entries, and catches the encoding exception so
     * the public methods need no try for it.
     */
    private void request(Context context, String host, String fun, JSONObject jo, HttpHandler handler) {
        HttpHandler[] arr = {handler};
        try {
            request(context, host, fun, jo, arr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
