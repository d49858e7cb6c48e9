package com.bravorio.fsds.ads.banner;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * A payment result. Built either from the result map of the Alipay app-pay SDK ("resultStatus",
 * "result", "memo"; "result" holds alipay_trade_app_pay_response and its sign), or filled from the
 * server's check of earlier payments (type, status).
 */
public class AlreadyPayInfo {
    private static final String RESPONSE_KEY = "\"alipay_trade_app_pay_response\":";

    private String resultStatus;
    private String result;
    private String memo;
    private String content;
    private String sign;
    private String timestamp;
    private String aliTrade;
    private String ourTrade;

    private int type;
    private int status;

    public AlreadyPayInfo() {
    }

    public AlreadyPayInfo(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        parseResult();
    }

    private void parseResult() {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            sign = json.optString("sign");
            JSONObject response = json.optJSONObject("alipay_trade_app_pay_response");
            if (response != null) {
                timestamp = response.optString("timestamp");
                aliTrade = response.optString("trade_no");
                ourTrade = response.optString("out_trade_no");
            }
            // The signature covers the response object exactly as sent, so its text is cut out
            // of the result rather than rebuilt from the parsed object.
            int start = result.indexOf(RESPONSE_KEY);
            int end = result.lastIndexOf(",\"sign\"");
            if (start >= 0 && end > start) {
                content = result.substring(start + RESPONSE_KEY.length(), end);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    public String getContent() {
        return content;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getAliTrade() {
        return aliTrade;
    }

    public String getOurTrade() {
        return ourTrade;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The VIP level the server's check gives (its "type"). */
    public int getFlag() {
        return type;
    }

    /** Nonzero when the server's check found a paid order (its "status"). */
    public int getVip() {
        return status;
    }

    @Override
    public String toString() {
        return "AlreadyPayInfo{resultStatus=" + resultStatus + ", memo=" + memo + ", type=" + type
                + ", status=" + status + "}";
    }
}
