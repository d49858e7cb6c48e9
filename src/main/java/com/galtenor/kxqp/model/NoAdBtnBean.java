package com.galtenor.kxqp.model;

import com.google.gson.annotations.SerializedName;

/**
 * The ad-to-pay ("去广告") button the server configures for the splash of one position: style and
 * placement (2 = a banner at the bottom, otherwise a button), the texts, the colours as "#RRGGBB"
 * strings and the animation (2 = breathing).
 */
public class NoAdBtnBean {
    @SerializedName("position")
    private int position;
    @SerializedName("style")
    private int style;
    @SerializedName("placement")
    private int placement;
    @SerializedName("animType")
    private int animType;
    @SerializedName("btnText")
    private String btnText;
    @SerializedName("btnTextColor")
    private String btnTextColor;
    @SerializedName("btnColorStart")
    private String btnColorStart;
    @SerializedName("btnColorEnd")
    private String btnColorEnd;
    @SerializedName("bgColorStart")
    private String bgColorStart;
    @SerializedName("bgColorEnd")
    private String bgColorEnd;
    @SerializedName("title")
    private String title;
    @SerializedName("subTitle")
    private String subTitle;
    @SerializedName("titleColor")
    private String titleColor;

    public int getPosition() {
        return position;
    }

    public int getStyle() {
        return style;
    }

    public int getPlacement() {
        return placement;
    }

    public int getAnimType() {
        return animType;
    }

    public String getBtnText() {
        return btnText;
    }

    public String getBtnTextColor() {
        return btnTextColor;
    }

    public String getBtnColorStart() {
        return btnColorStart;
    }

    public String getBtnColorEnd() {
        return btnColorEnd;
    }

    public String getBgColorStart() {
        return bgColorStart;
    }

    public String getBgColorEnd() {
        return bgColorEnd;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitleColor() {
        return titleColor;
    }

    @Override
    public String toString() {
        return "NoAdBtnBean{position=" + position + ", style=" + style + ", placement=" + placement
                + ", animType=" + animType + ", btnText='" + btnText + "', title='" + title + "'}";
    }
}
