/*
 * A Serializable pair of title and image strings with getters only; nothing here sets them.
 */
package com.zenlevio.tumour.video;

import java.io.Serializable;

/**
 * A video of the older video list: its title and picture.
 */
public class Video implements Serializable {

    private String title;
    private String image;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
