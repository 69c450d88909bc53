/*
 * Both fields are set only by the constructors and never change afterwards. Use the one-argument
 * constructor for a tab without a red point.
 */
package com.zenlevio.tumour.frame;

/**
 * A tab of TopTabFragment: its name and the RedPointManage key of its red point (none if null).
 */
public class TabEntity {

    private String name;
    private String redPoint;

    public TabEntity(String name) {
        this.name = name;
    }

    public TabEntity(String name, String redPoint) {
        this.name = name;
        this.redPoint = redPoint;
    }

    public String getName() {
        return name;
    }

    public String getRedPoint() {
        return redPoint;
    }
}
