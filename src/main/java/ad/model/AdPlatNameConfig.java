/*
 * Holds the JSON "plat_name" array read by Gson; elements stay untyped, so numbers arrive as
 * Double and nested objects as maps.
 */
package ad.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdPlatNameConfig {
    @SerializedName("plat_name")
    private List<Object> plat_name;     //广告平台名称

    /**
     * Null when the JSON omits the key.
     */
    public List<Object> getPlatName() {
        return plat_name;
    }

    @Override
    public String toString() {
        return "AdPlatNameConfig{" +
                "plat_name=" + plat_name +
                '}';
    }
}
