/*
 * Holds one banner; Gson fills the fields by name from the server's bannerList items, so the field
 * names must match those keys.
 */
package com.zenlevio.tumour.banner;

/**
 * One banner of the older pages: its picture, and where a tap goes (jumptype "url" opens param as
 * a link, "article" opens the article whose id param is).
 */
public class Ad {

    private String image;
    private String jumptype;
    private String param;

    public String getImage() {
        return image;
    }

    public String getJumptype() {
        return jumptype;
    }

    public String getParam() {
        return param;
    }
}
