/*
 * Keeps one JSON object per category in a private SharedPreferences file, keyed by the category id
 * as a string. Access goes through an eagerly created singleton that reaches the preferences
 * through the application instance.
 */
package com.zenlevio.tumour.article;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlevio.tumour.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelManage {

    private static final String sp_name = "label_manage";

    private static LabelManage ourInstance = new LabelManage();

    public static LabelManage getInstance() {
        return ourInstance;
    }

    private LabelManage() {
    }

    /**
     * 存储label
     */
    public void saveLabel(int categoryID,JSONObject jo) {

        SharedPreferences.Editor ed = getEditor();
        // For example, category 5 is stored under key "5", and saving again for the same id
        // replaces the earlier object; commit writes synchronously.
        ed.putString(String.valueOf(categoryID), jo.toString());
        ed.commit();
    }

    /**
     * 获取label
     */
    public JSONObject getLabel(int category) {
        SharedPreferences sp = getSp();
        String s = sp.getString(String.valueOf(category), null);

        // Returns null when nothing is stored, when the stored string is empty, or when it fails
        // to parse as JSON.
        if (!TextUtils.isEmpty(s)) {
            try {
                return new JSONObject(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private SharedPreferences getSp() {
        return MyApp.instance.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        return getSp().edit();
    }
}
