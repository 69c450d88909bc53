/*
 * Turns the server's column list into Column objects through parseJa. Each object's id and name
 * are read with optInt and optString, so a missing key gives a default value instead of an
 * exception.
 */
package com.zenlevio.tumour.frame;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A column (a list of articles) of a module, as the server lists them: its number and name.
 */
public class Column {

    /**
     * Read only through the getters; parseJa is the only place that sets them.
     */
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The columns of a list; null or empty gives none, and entries that are no object are skipped. */
    public static List<Column> parseJa(JSONArray ja) {
        List<Column> list = new ArrayList<Column>();
        for (int i = 0; ja != null && i < ja.length(); i++) {
            JSONObject jo = ja.optJSONObject(i);
            if (jo != null) {
                Column column = new Column();
                column.id = jo.optInt("id");
                column.name = jo.optString("name");
                list.add(column);
            }
        }
        return list;
    }
}
