package com.galtenor.kxqp.model;

import com.google.gson.annotations.SerializedName;

/**
 * The ad-to-no-ad strategy the server assigns ("adDelBtn"): the group name that the discount
 * request sends back so the server answers with the matching offer.
 */
public class AdToNoAdBean {
    @SerializedName("adDelBtn")
    private String adDelBtn;

    /** The group name, or "" when the server sent none. */
    public String getAdDelBtn() {
        return adDelBtn == null ? "" : adDelBtn;
    }

    @Override
    public String toString() {
        return "AdToNoAdBean{adDelBtn='" + adDelBtn + "'}";
    }
}
