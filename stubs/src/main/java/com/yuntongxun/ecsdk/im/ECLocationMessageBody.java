package com.yuntongxun.ecsdk.im;

/**
 * Stand-in for the IM cloud SDK's location body.
 */
public class ECLocationMessageBody extends ECMessageBody {
    private final double latitude;
    private final double longitude;
    private String title;

    public ECLocationMessageBody(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
