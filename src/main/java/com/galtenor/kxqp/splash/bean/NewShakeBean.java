package com.galtenor.kxqp.splash.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A per-position splash setting the server sends (shake-to-open, or the button size thresholds):
 * the position it is for and the values as given.
 */
public class NewShakeBean {
    @SerializedName("position")
    private int position;
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;

    public int getPosition() {
        return position;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "NewShakeBean{position=" + position + ", width=" + width + ", height=" + height + "}";
    }
}
