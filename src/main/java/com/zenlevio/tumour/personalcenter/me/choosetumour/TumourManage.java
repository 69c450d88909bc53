/*
 * Keeps tumour category data in the private "tumour_type" preferences: the last server response as
 * JSON text under "data", and a selected category read from the "id" and "name" keys. One eagerly
 * created instance is shared, and the selected category is read once and then held in memory, so
 * later preference changes are not seen by loadSelectCategory.
 */
package com.zenlevio.tumour.personalcenter.me.choosetumour;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.baike.BaikeCategory;

import org.json.JSONException;
import org.json.JSONObject;

class TumourManage {

    private static TumourManage ourInstance = new TumourManage();

    static TumourManage getInstance() {
        return ourInstance;
    }

    private BaikeCategory selCategory;

    private TumourManage() {
    }

    /**
     * Returns null when the key is absent, its text is empty or it does not parse as JSON.
     */
    public JSONObject getSavedData() {
        SharedPreferences sp = MyApp.instance.getSharedPreferences("tumour_type", Context.MODE_PRIVATE);
        if (sp.contains("data")) {
            String data = sp.getString("data", null);
            if (!TextUtils.isEmpty(data)) {
                try {
                    return new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    void saveData(JSONObject resultJo) {
        SharedPreferences sp = MyApp.instance.getSharedPreferences("tumour_type", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("data", resultJo.toString());
        ed.commit();
    }

    private void loadSelectCategoryInternal() {
        SharedPreferences sp = MyApp.instance.getSharedPreferences("tumour_type", Context.MODE_PRIVATE);
        // Defaults apply when nothing was stored, so a fresh install yields id "1" with the
        // default name.
        String id = sp.getString("id", "1");
        String name = sp.getString("name", "未确诊");
        selCategory = new BaikeCategory(id, name);
    }

    private BaikeCategory loadSelectCategory() {
        if (selCategory == null) {
            loadSelectCategoryInternal();
        }
        return selCategory;
    }
}
