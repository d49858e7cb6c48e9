package nuser;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The user record the backend returns for this install (see api.NUserApi): the nuser id, whether
 * the user is new, and the channels of the first and the latest activation.
 */
public class NUserInfo {
    @SerializedName("nuser_id")
    public String nuserId;
    /** "新用户" or "老用户". */
    @SerializedName("user_type")
    public String userType;
    /** "yyyy-MM-dd HH:mm:ss" */
    @SerializedName("create_date")
    public String createDate;
    @SerializedName("reg_ver")
    public String regVer;
    @SerializedName("nuser_channel")
    public String nuserChannel;
    @SerializedName("nuser_sub_channel")
    public String nuserSubChannel;
    @SerializedName("ad_sub_channel")
    public String adSubChannel;
    @SerializedName("last_channel")
    public String lastChannel;
    @SerializedName("last_sub_channel")
    public String lastSubChannel;
    @SerializedName("last_activation_time")
    public String lastActivationTime;
    @SerializedName("first_channel")
    public String firstChannel;
    @SerializedName("first_sub_channel")
    public String firstSubChannel;
    @SerializedName("sys_device_id")
    public String sysDeviceId;
    /** Server time in seconds. */
    @SerializedName("server_time")
    public Integer serverTime;
    /** Ad attribution values (da_ad_platform, da_ad_aid, ...) to put into the analytics headers. */
    @SerializedName("ad_info")
    public Map<String, Object> adInfo;

    @Override
    public String toString() {
        return "NUserInfo{nuserId=" + nuserId + ", userType=" + userType + ", createDate=" + createDate
                + ", nuserChannel=" + nuserChannel + ", nuserSubChannel=" + nuserSubChannel
                + ", lastChannel=" + lastChannel + ", lastSubChannel=" + lastSubChannel
                + ", firstChannel=" + firstChannel + ", firstSubChannel=" + firstSubChannel
                + ", serverTime=" + serverTime + ", adInfo=" + adInfo + "}";
    }
}
