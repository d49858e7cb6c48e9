package ad.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Publishing part of the ad config: which platforms get the winning price reported back, the
 * ratio applied to it, and how the splash page is laid out (showType 1 keeps the app's bottom
 * bar under the ad).
 */
public class AdPubConfig {
    @SerializedName("uploadPlats")
    private List<Integer> uploadPlats;
    @SerializedName("priceRatio")
    private double priceRatio = 1.0;
    @SerializedName("showType")
    private int showType;

    public List<Integer> getUploadPlats() {
        return uploadPlats;
    }

    public double getPriceRatio() {
        return priceRatio;
    }

    public int getShowType() {
        return showType;
    }

    @Override
    public String toString() {
        return "AdPubConfig{uploadPlats=" + uploadPlats + ", priceRatio=" + priceRatio + ", showType=" + showType + "}";
    }
}
