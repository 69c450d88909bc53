/*
 * Persists tumour-category data in the private "tumour_type" SharedPreferences file through a
 * single shared instance. The file holds two kinds of entry: the raw category JSON under "data",
 * and the user's selected category under "id" and "name". loadSelectCategory falls back to an
 * "all" category when nothing was saved.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.ui.contact.baike;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlevio.tumour.MyApp;
import com.zenlevio.tumour.baike.BaikeCategory;

import org.json.JSONException;
import org.json.JSONObject;

public class TumourManage {
    private static TumourManage ourInstance = new TumourManage();

    public static TumourManage getInstance() {
        return ourInstance;
    }

    private TumourManage() {
    }

    /**
     * Returns null in three cases: the key is absent, the stored string is empty, or the stored
     * string fails to parse as JSON.
     */
    public JSONObject getSavedData() {
        SharedPreferences sp = MyApp.getInstance().getSharedPreferences("tumour_type", Context.MODE_PRIVATE);
        if(sp.contains("data")) {
            String data = sp.getString("data",null);
            if(!TextUtils.isEmpty(data)) {
                try {
                    return new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public void saveData(JSONObject resultJo) {
        SharedPreferences sp = MyApp.getInstance().getSharedPreferences("tumour_type",Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // Stores the whole object as one string, replacing any earlier value. commit writes
        // synchronously before returning.
        ed.putString("data",resultJo.toString());
        ed.commit();
    }

    public void saveSelectCategory(BaikeCategory category) {
        SharedPreferences.Editor ed = MyApp.getInstance().getSharedPreferences("tumour_type", Context.MODE_PRIVATE).edit();
        // The id and name are committed together, so loadSelectCategory reads a matching pair.
        ed.putString("id",category.getId());
        ed.putString("name",category.getName());
        ed.commit();
    }

    public BaikeCategory loadSelectCategory() {
        SharedPreferences sp = MyApp.getInstance().getSharedPreferences("tumour_type", Context.MODE_PRIVATE);
        // Without a saved selection this yields id "all" with name "全部".
        String id = sp.getString("id","all");
        String name = sp.getString("name","全部");
        BaikeCategory category = new BaikeCategory(id,name);
        return category;
    }
}
