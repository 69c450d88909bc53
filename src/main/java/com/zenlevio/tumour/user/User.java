/*
 * Carries nineteen account fields across a Parcel. The Parcel constructor reads them in exactly
 * the order writeToParcel writes them, and CREATOR uses that constructor to rebuild a User.
 * Everything else is a getter and setter pair that stores values as given.
 */
package com.zenlevio.tumour.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The account as UserManager keeps it; login_type says how the last login went ("password",
 * "verify_code", "token" or "wechat"). It is also the event that a login succeeded.
 */
public class User implements Parcelable {
    private String id;
    private String token;
    private String phone;
    private String loginState;
    private String subAccountSid;
    private String subToken;
    private String name;
    private String voipAccount;
    private String voipPwd;
    private String headPortraitPicURL;
    /**
     * userType and sex are ints whose codes are not defined in this class.
     */
    private int userType;
    /**
     * login_type keeps its underscore, and its accessors getLogin_type and setLogin_type follow
     * it.
     */
    private String login_type;
    private int sex;
    private String birthDay;
    private String cancerType;
    private String cancerTypeId;
    private String province;
    private String city;
    private String hospitalCode;

    /**
     * Leaves every string null and both ints 0 until the setters fill them.
     */
    public User() {
    }

    /**
     * Each read must match the write at the same position in writeToParcel. Adding, removing or
     * reordering a field in only one of the two shifts every later value into the wrong field.
     */
    protected User(Parcel in) {
        id = in.readString();
        token = in.readString();
        phone = in.readString();
        loginState = in.readString();
        subAccountSid = in.readString();
        subToken = in.readString();
        name = in.readString();
        voipAccount = in.readString();
        voipPwd = in.readString();
        headPortraitPicURL = in.readString();
        // userType and sex go through readInt to mirror writeInt. Reading either as a string here
        // would misalign the rest of the stream.
        userType = in.readInt();
        login_type = in.readString();
        sex = in.readInt();
        birthDay = in.readString();
        cancerType = in.readString();
        cancerTypeId = in.readString();
        province = in.readString();
        city = in.readString();
        hospitalCode = in.readString();
    }

    /**
     * Android looks up this public static field named CREATOR to unparcel a User, for example from
     * an intent extra.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            // Returns an array of nulls of the requested size.
            return new User[size];
        }
    };

    /**
     * flags is ignored, so every field is written the same way each time.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and readString gives it back as null, so unset fields survive
        // the round trip.
        dest.writeString(id);
        dest.writeString(token);
        dest.writeString(phone);
        dest.writeString(loginState);
        dest.writeString(subAccountSid);
        dest.writeString(subToken);
        dest.writeString(name);
        dest.writeString(voipAccount);
        dest.writeString(voipPwd);
        dest.writeString(headPortraitPicURL);
        dest.writeInt(userType);
        dest.writeString(login_type);
        dest.writeInt(sex);
        dest.writeString(birthDay);
        dest.writeString(cancerType);
        dest.writeString(cancerTypeId);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(hospitalCode);
    }

    @Override
    public int describeContents() {
        // 0 marks that the parcel holds no file descriptors.
        return 0;
    }

    public String getId() {
        return id;
    }

    /**
     * Setters accept null or any other value, and no field is derived from another.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLoginState() {
        return loginState;
    }

    public void setLoginState(String loginState) {
        this.loginState = loginState;
    }

    public String getSubAccountSid() {
        return subAccountSid;
    }

    public void setSubAccountSid(String subAccountSid) {
        this.subAccountSid = subAccountSid;
    }

    public String getSubToken() {
        return subToken;
    }

    public void setSubToken(String subToken) {
        this.subToken = subToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVoipAccount() {
        return voipAccount;
    }

    public void setVoipAccount(String voipAccount) {
        this.voipAccount = voipAccount;
    }

    public String getVoipPwd() {
        return voipPwd;
    }

    public void setVoipPwd(String voipPwd) {
        this.voipPwd = voipPwd;
    }

    public String getHeadPortraitPicURL() {
        return headPortraitPicURL;
    }

    public void setHeadPortraitPicURL(String headPortraitPicURL) {
        this.headPortraitPicURL = headPortraitPicURL;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getLogin_type() {
        return login_type;
    }

    public void setLogin_type(String login_type) {
        this.login_type = login_type;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getCancerType() {
        return cancerType;
    }

    public void setCancerType(String cancerType) {
        this.cancerType = cancerType;
    }

    public String getCancerTypeId() {
        return cancerTypeId;
    }

    public void setCancerTypeId(String cancerTypeId) {
        this.cancerTypeId = cancerTypeId;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }
}
