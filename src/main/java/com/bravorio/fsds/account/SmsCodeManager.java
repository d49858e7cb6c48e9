/*
 * Checks account credentials and phone numbers, and asks the server for a verification code.
 * sendRequest builds a JSON body from device and app details plus the phone number and position.
 * It encrypts the body with AES, posts it asynchronously to CommonData.INDENTIFY_URL and passes
 * the outcome to the IdentifyCodeCallback. For positions 2 and 3 the body also names the current
 * account, by rid when logged in or by the original phone number otherwise. A failure while
 * building the body ends the request quietly, without a callback.
 */
package com.bravorio.fsds.account;

import retrofit2.Callback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.fsds.util.log.LogUtil;
import com.bravorio.fsds.uuu.info.DAI;

import java.util.regex.Pattern;

import device.DeviceInfo;
import org.json.JSONException;
import org.json.JSONObject;

import phoneinfo.PhoneInfoUser;

public class SmsCodeManager {
    public static SmsCodeManager instance;
    public final LoadingDialog dataSource = LoadingDialog.getInstance();
    public int retryCount = 0;

    private SmsCodeManager() {
    }

    public static SmsCodeManager getInstance() {
        if (instance == null) {
            synchronized (SmsCodeManager.class) {
                if (instance == null) {
                    instance = new SmsCodeManager();
                }
            }
        }

        return instance;
    }

    /**
     * Accepts 8 to 20 characters drawn from letters, digits and the quoted symbols, with at least
     * one digit and one letter. abc12345 passes; abcdefgh fails for lack of a digit.
     */
    public static boolean isValidPassword(String password) {
        String regex = "^(?=.*[0-9])(?=.*[a-zA-Z])[0-9A-Za-z" + Pattern.quote("!@#$%^*.&")
                + "]{8,20}$";
        return password != null && password.matches(regex);
    }

    /**
     * Letters and digits only, 6 to 20 characters long.
     */
    public static boolean isValidAccount(String account) {
        Pattern pattern = Pattern.compile("^[0-9A-Za-z]{6,20}$");
        return pattern.matcher(account).matches();
    }

    public boolean verifyPassword(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, R.string.please_enter_pwd));
            return false;
        }

        // Input passes if it fits either the password rule or the account rule, so a letters-only
        // value such as abcdef is accepted through the account rule.
        if (!isValidPassword(password) && !isValidAccount(password)) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, R.string.user_pwd_be_error));
            return false;
        }
        return true;
    }

    /**
     * Any JSONException from put reaches the catch in buildRequestBody, which turns it into a null
     * body.
     */
    public final JSONObject buildBaseParams(Context context) throws JSONException {
        JSONObject baseParams = new JSONObject();
        GameUtil gameUtil = GameUtil.getInstance();
        String imei = PhoneInfoUser.getAid(context);
        String packageName = context.getPackageName();
        String model = DeviceInfo.getModel();
        String screen = DeviceInfo.getScreen(context);
        int compVer = DAI.getCompVersion(context);
        int mainVer = DAI.getMainVersion(context);
        int otaVer = gameUtil.getOTAVersion();
        int chid = gameUtil.getApkMainCh();
        int subChid = gameUtil.getApkSubCh();
        int grade = 1;
        baseParams.put("aid", imei);
        baseParams.put("pkgName", packageName);
        baseParams.put("model", model);
        baseParams.put("screen", screen);
        baseParams.put("compVer", compVer);
        baseParams.put("mainVer", mainVer);
        baseParams.put("otaVer", otaVer);
        baseParams.put("chid", chid);
        baseParams.put("subchid", subChid);
        baseParams.put("grade", grade);
        return baseParams;
    }

    public final String buildRequestBody(String phone, String originalPhone, int position, Context context) {
        if(context == null){
            return null;
        }

        try {
            JSONObject baseParams = buildBaseParams(context);
            baseParams.put("phoneNum", phone);
            baseParams.put("position", position);
            // For positions 2 and 3, a logged-in user is identified by rid, which is left out when
            // it is empty or "0". A logged-out user falls back to originalPhoneNum, when one is
            // given.
            if (position == 3 || position == 2) {
                boolean loginStatus = SpStateNative.getInstance().isLoggedIn(context);
                Log.d("UserAccountUtil", "loginStatus = " + loginStatus);
                if (loginStatus) {
                    String rid = SpStateNative.getInstance().getRid(context);
                    Log.d("UserAccountUtil", "rid = " + rid);
                    if (!TextUtils.isEmpty(rid) && !TextUtils.equals(rid, "0")) {
                        baseParams.put("rid", rid);
                    }
                } else {
                    Log.d("UserAccountUtil", "loginStatus is false");
                    if (!TextUtils.isEmpty(originalPhone)) {
                        baseParams.put("originalPhoneNum", originalPhone);
                    }
                }
            }
            return baseParams.toString();
        } catch (Exception e) {
            Log.d("UserAccountUtil", "has exception");
            e.printStackTrace();
            return null;
        }
    }

    public void sendIdentifyCode(String phone, int position, final IdentifyCodeCallback callback, Context context) {
        // Passes an empty original number, so originalPhoneNum is never sent through this entry
        // point.
        sendRequest(phone, "", position, callback, context);
    }

    public void sendRequest(final String phone, String originalPhone, final int position, final IdentifyCodeCallback callback, Context context) {
        String body = buildRequestBody(phone, originalPhone, position, context);
        // isEmpty is also true for null, so a null context or a failed build returns here without
        // calling the callback.
        if (TextUtils.isEmpty(body)) {
            Log.d("UserAccountUtil", "未获取到参数");
            return;
        }
        // Only the encrypted text is posted.
        final String content = AES.encrypt(body);
        LogUtil.d("UserAccountUtil", "content = " + content);
        // Server text and failure messages are passed on unchanged; parsing is left to the
        // callback.
        HttpClient.getInstance().postAsync(CommonData.INDENTIFY_URL, content, new HttpClient.Callback() {
            @Override
            public void onSuccess(String resultData) {
                callback.onResponse(resultData);
            }

            @Override
            public void onFailed(String message) {
                Log.d("UserAccountUtil", "onFailed info = " + message);
                callback.onFailed(message);
            }
        });
    }

    public boolean isPhoneNumber(String phone) {
        // matches() must cover the whole input, so this means exactly 11 digits. 12345678901
        // passes; a 10-digit number or one with a leading + fails.
        String pattern = "\\d{11}$";
        return Pattern.compile(pattern).matcher(phone).matches();
    }

    public interface IdentifyCodeCallback {
        void onResponse(String resultData);

        void onFailed(String msg);
    }

    /**
     * Same check as isPhoneNumber.
     */
    public boolean isValidPhone(String phone) {
        return isPhoneNumber(phone);
    }
}
