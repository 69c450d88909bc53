/*
 * Stores the article font size in the app's private "user_preferences" file, defaulting to 100
 * when unset.
 */
package com.zenlevio.tumour.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlevio.tumour.MyApp;

public class UserPreferences {
    public static final String USER_PREFERENCES = "user_preferences";

    private static SharedPreferences getSharedPreferences() {
        return MyApp.getInstance().getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static int getArticleFont() {
        int result = getSharedPreferences().getInt("article_font", 100);
        return result;
    }

    /**
     * commit writes synchronously, so the next getArticleFont returns this value.
     */
    public static void saveArticleFont(int fontSize) {
        SharedPreferences.Editor edit = getSharedPreferences().edit();
        edit.putInt("article_font", fontSize);
        edit.commit();
    }
}
