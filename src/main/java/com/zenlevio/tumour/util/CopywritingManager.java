/*
 * Singleton that holds display texts by key. Its map of content and update time is filled from a
 * local table by loadCopywriting and merged with server results in the handler's onEnd, which also
 * saves them to the table. getContent checks that map first and then a fixed set of built-in
 * constants.
 */
package com.zenlevio.tumour.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenlevio.tumour.db.CopywritingTable;
import com.zenlevio.tumour.http.HttpHandler;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CopywritingManager {
    private static final String TAG = "CopywritingManager";
    private Context context;
    /**
     * Created eagerly when the class loads, so the constant texts are available before any context
     * is set.
     */
    private static CopywritingManager ourInstance = new CopywritingManager();
    private boolean loaded = false;
    /**
     * Each value is a two-element array holding the content and the formatted update time.
     */
    private HashMap<String, String[]> map = new HashMap<>();

    public static CopywritingManager getInstance() {
        return ourInstance;
    }

    public void initContext(Context context) {
        this.context = context;
    }

    /**
     * key为常量标识，value为常量值
     */
    private HashMap<String, String> constMap = new HashMap<>();
    /**
     * Callbacks for a server request. Only onEnd changes state; failure and error just log.
     */
    private HttpHandler handler = new HttpHandler() {
        @Override
        public void onFailure(String code, String message) {
            super.onFailure(code, message);
            LogUtil.d("CopywritingManager", "copywrite on failure");
        }

        @Override
        public void onError() {
            super.onError();
            LogUtil.d("CopywritingManager", "copywrite on error");
        }

        @Override
        public void onEnd(String code, String message, JSONObject resultJo) {
            super.onEnd(code, message, resultJo);
            LogUtil.d("CopywritingManager", "copywrite on end");

            // Expects a "list" array of objects with name, content and update_time fields.
            JSONArray resultJa = resultJo.optJSONArray("list");

            HashMap<String, String[]> subMap = new HashMap<>();
            int length = resultJa.length();
            {
                int i = 0, leni = length;
                for (; i < leni; i++) {
                    JSONObject item = resultJa.optJSONObject(i);
                    String name = item.optString("name");
                    String content = item.optString("content");
                    String updateTime = item.optString("update_time");

                    // An update time that is empty or fails to parse is stored as an empty string.
                    // A time that parses is reformatted to the yyyy-MM-dd HH:mm:ss pattern.
                    String timeStr = "";
                    try {
                        if (!TextUtils.isEmpty(updateTime)) {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = format.parse(updateTime);
                            timeStr = format.format(date);
                        }
                    } catch (ParseException e) {
                        LogUtil.e("CopywritingManager", "cann't parse update_time of " + name);
                    }

                    subMap.put(name, new String[]{content, timeStr});
                }
            }
            // Entries are saved to the table first and then merged in memory; an entry with the
            // same name replaces the older one.
            CopywritingTable.saveCopywriting(subMap);
            map.putAll(subMap);
        }

        @Override
        public void onStart() {
            super.onStart();

        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    };

    private CopywritingManager() {
        initConstMap();
    }

    private void initConstMap() {
        constMap.put("exitMsg", "再按一次返回键退出程序。");
        constMap.put("networkUnaviableNotify", "网络未连接，请确认手机已联网");
        constMap.put("exitConfirm", "您确定要退出登录吗？");
        constMap.put("fun_name_edu", "认知肿瘤");
        constMap.put("fun_name_column", "康复专栏");
        constMap.put("fun_name_star", "抗癌明星");
        constMap.put("fun_name_qa", "医生天天答");
        constMap.put("fun_name_experts", "肿瘤专家");
    }

    /**
     * 按key取文案，先查已加载的文案，再查常量文案，找不到返回null
     *
     * @param key
     * @return
     */
    public String getContent(String key) {
        // Loaded entries take priority over constants. A loaded key whose value is not a
        // two-element array returns null and does not fall back to the constants.
        if (!TextUtils.isEmpty(key)) {
            if (map.containsKey(key)) {
                String[] arr = map.get(key);
                if (arr != null && arr.length == 2) {
                    return arr[0];
                }
            } else if (constMap.containsKey(key)) {
                return constMap.get(key);
            }
        }
        return null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadCopywriting() {
        // Replaces the whole in-memory map with what the table holds.
        map = CopywritingTable.getCopywriting();

        String lastTime = CopywritingTable.getLastUpdateTime();
        LogUtil.d("CopywritingManager", "last update time is " + lastTime);
        if (!TextUtils.isEmpty(lastTime)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = format.parse(lastTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                lastTime = format.format(date);
            }
        }
    }

}
