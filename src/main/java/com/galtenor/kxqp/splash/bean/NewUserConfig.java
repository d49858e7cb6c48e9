package com.galtenor.kxqp.splash.bean;

import com.google.gson.annotations.SerializedName;

/**
 * How long a new user is spared ads at one position: showDay counts days from the first start
 * (day 1 is the install day) and userAct = 1 means the user's own actions end the spare time
 * early. The tou* values apply to users who came from an ad campaign.
 */
public class NewUserConfig {
    @SerializedName("position")
    private int position;
    @SerializedName("showDay")
    private int showDay;
    @SerializedName("userAct")
    private int userAct;
    @SerializedName("touShowDay")
    private int touShowDay;
    @SerializedName("touUserAct")
    private int touUserAct;

    public int getPosition() {
        return position;
    }

    public int getShowDay() {
        return showDay;
    }

    public int getUserAct() {
        return userAct;
    }

    public int getTouShowDay() {
        return touShowDay;
    }

    public int getTouUserAct() {
        return touUserAct;
    }

    @Override
    public String toString() {
        return "NewUserConfig{position=" + position + ", showDay=" + showDay + ", userAct=" + userAct
                + ", touShowDay=" + touShowDay + ", touUserAct=" + touUserAct + "}";
    }
}
