package paymodel;

import com.google.gson.annotations.SerializedName;

/**
 * Pay parameters the server prepares for one order (decrypted answer of the mini-program and
 * app-to-H5 config requests): the order number, the signed order string for the Alipay SDK, the
 * H5 pay page and the mini-program entry.
 */
public class AlipayParam {

    @SerializedName(value = "out_trade_no", alternate = {"outTradeNo"})
    private String outTradeNo;

    @SerializedName(value = "pay_param", alternate = {"payParam"})
    private String payParam;

    @SerializedName(value = "click_url", alternate = {"clickUrl"})
    private String clickUrl;

    @SerializedName(value = "mini_program_info", alternate = {"miniProgramInfo"})
    private MiniProgramInfo miniProgramInfo;

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getPayParam() {
        return payParam;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public MiniProgramInfo getMiniProgramInfo() {
        return miniProgramInfo;
    }

    @Override
    public String toString() {
        return "AlipayParam{outTradeNo=" + outTradeNo + ", payParam=" + payParam + ", clickUrl="
                + clickUrl + ", miniProgramInfo=" + miniProgramInfo + "}";
    }

    /** The mini-program that takes the payment, and the page that opens it. */
    public static class MiniProgramInfo {
        @SerializedName(value = "app_id", alternate = {"appId"})
        private String appId;
        private String path;
        private String url;

        public String getAppId() {
            return appId;
        }

        public String getPath() {
            return path;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "MiniProgramInfo{appId=" + appId + ", path=" + path + ", url=" + url + "}";
        }
    }
}
