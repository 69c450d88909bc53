/*
 * Holds an immutable grid cell, whose fields are set only in the constructor; summary has no
 * getter, so it is stored but cannot be read outside the class.
 */
package com.zenlevio.tumour;

/**
 * A cell of a function grid (FunGridAdapter): its id, title, icon and one-line summary.
 */
public class GridItem {

    private String id;
    private String title;
    private int icon;
    private String summary;

    public GridItem(String id, String title, int icon, String summary) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.summary = summary;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
