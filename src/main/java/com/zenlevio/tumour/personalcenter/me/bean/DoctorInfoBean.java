/*
 * Plain Serializable fields, so a province or a city can travel as an Intent extra, as it does in
 * CityActivity.
 */
package com.zenlevio.tumour.personalcenter.me.bean;

import java.io.Serializable;

/**
 * One "name^id" row of a region list; a province also carries the resource id of its city list.
 */
public class DoctorInfoBean implements Serializable {
    private String id;
    private String name;
    /**
     * CityActivity passes this to getStringArray, so for a province it must name a string-array
     * resource. It is 0 unless set.
     */
    private int arryID;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getArryID() {
        return arryID;
    }

    public void setArryID(int arryID) {
        this.arryID = arryID;
    }
}
