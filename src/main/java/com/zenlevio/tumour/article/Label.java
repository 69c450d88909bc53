/*
 * Holds a label's number, name and picture; there are no setters, so the fields are filled only
 * from outside this class.
 */
package com.zenlevio.tumour.article;

/**
 * A label of a column (a topic its articles carry): its number, name and picture.
 */
public class Label {

    private int id;
    private String name;
    private String image;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
