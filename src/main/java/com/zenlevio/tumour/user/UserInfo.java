/*
 * Holds the profile values in private fields and exposes them through getters, some of which are
 * named unlike their field. getHeadImage reads headImg, getUsertype reads userType, and
 * getCancertypename reads cancerTypeName.
 */
package com.zenlevio.tumour.user;

/**
 * The patient's profile as the server's user info reply holds it (read with Gson).
 */
public class UserInfo {
    private String headImg;
    private String telNo;
    private String name;
    private int sex;
    private int userType;
    private String birthday;
    private String cancerTypeName;
    private String tumourType;

    public String getHeadImage() {
        return headImg;
    }

    public String getTelNo() {
        return telNo;
    }

    public String getName() {
        return name;
    }

    public int getSex() {
        return sex;
    }

    public int getUsertype() {
        return userType;
    }

    public String getBirthDay() {
        return birthday;
    }

    public String getCancertypename() {
        return cancerTypeName;
    }

    public String getTumourType() {
        return tumourType;
    }

    /**
     * Only head image, name, sex and birthday have setters. telNo, userType, cancerTypeName and
     * tumourType can only come in through the fields themselves.
     */
    public void setHeadImage(String headImg) {
        this.headImg = headImg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setBirthDay(String birthday) {
        this.birthday = birthday;
    }
}
