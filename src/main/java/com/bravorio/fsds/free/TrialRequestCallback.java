/*
 * Reads the server's answer to a trial request sent by FTU.r and routes it to the FTU handler for
 * its action: claim (1), check (2) or coupon (3). An answer counts only when its code is 1 and
 * data.action echoes the request's action. Every other case, malformed JSON and transport failure
 * included, ends in FTU.t, which logs the reason and posts onError.
 */
package com.bravorio.fsds.free;

import android.util.Log;

import com.bravorio.fsds.account.HttpClient;
import com.bravorio.fsds.account.ResultCallback;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.util.log.LogUtil;

import netrequest.NetRequestUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TrialRequestCallback implements HttpClient.Callback {

    public final FTU freeTrialUtil;
    /**
     * Taken from the request body; flagKey is empty for the check and coupon actions, which carry
     * no "flag".
     */
    public final int action;
    public final String flagKey;
    public final ResultCallback callback;

    public TrialRequestCallback(FTU freeTrialUtil, int action, String flagKey, ResultCallback callback) {
        this.freeTrialUtil = freeTrialUtil;
        this.action = action;
        this.flagKey = flagKey;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) {
        // With mockEnabled the real answer is swapped for a canned one of the same action, so the
        // parsing below runs unchanged.
        if (FTU.mockEnabled) {
            if (action == 1) {
                response = "{    'code':1,    'msg':'success',    'data':{        'action':1,        'time':1586484171,        'trial':{            'freeFlag':{                'flag':1,                'endTime':1587903317            }        }    }}";
                // The canned claim answer reports the trial under the name that was claimed, so
                // FTU.l finds it by flagKey.
                response = response.replace("freeFlag", flagKey);
            } else if (action == 2) {
                response = "{  'code': 1,  'msg': 'success',  'data': {    'action': 2,    'time': 1586484171,    'trial': {      'free': {        'flag': 2,        'endTime': 1587903317      },      'multi': {        'flag': 2,        'endTime': 1587903317      },      'ad': {        'flag': 2,        'endTime': 1587903317      },      'coupon': {         'flag': 2,        'endTime': 1587903317        },      'adVip': {         'flag': 2,        'endTime': 1587903317        }      }    }  }";
            } else if (action == 3) {
                response = "{    'code':1,    'msg':'success',    'data':{        'action':3,        'time':1586484171,        'trial':{            'free':{                'flag':1,                'endTime':1587903317,            }        }    }}";
            }
        }
        LogUtil.log("FreeTrialUtil", "tryFreeTrial onSuccess: response = " + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            if (code == 1) {
                JSONObject data = jsonObject.optJSONObject("data");
                Log.d("FreeTrialUtil", "onSuccess: data = " + data + ", action=" + action);
                // A mismatched action is refused instead of being handled by the wrong FTU method.
                if (data.optInt("action") == action) {
                    if (action == 1) {
                        // FTU.l stores the trials and tells the callback whether flagKey was and
                        // is running. Only claims then ask the server for the VIP status as well.
                        FTU.c(freeTrialUtil, data, flagKey, callback);
                        //获取VIP信息
                        NetRequestUtil.instance.getVipStatusFromServer(FTU.d(freeTrialUtil));
                    } else if (action == 2) {
                        // The time of the last successful check is stored in milliseconds, in the
                        // same "alipay" file that FSU keeps trial states in, before the states are
                        // stored.
                        SpM.putLong(FTU.d(freeTrialUtil), "alipay",
                                "free_last_check_time", System.currentTimeMillis());

                        FTU.e(freeTrialUtil, data, callback);
                    } else if (action == 3) {
                        FTU.f(freeTrialUtil, data, callback);
                    } else {
                        FTU.g(freeTrialUtil, callback, "unknown action");
                    }
                } else {
                    FTU.g(freeTrialUtil, callback, "not request action");
                }
            } else {
                String msg = jsonObject.optString("msg");
                FTU.g(freeTrialUtil, callback, "code = " + code + " msg = " + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FTU.g(freeTrialUtil, callback, "JSONException");
        } catch (Exception e) {
            // Also catches runtime errors, such as a missing data object, so the callback still
            // gets onError.
            e.printStackTrace();
            FTU.g(freeTrialUtil, callback, "Exception");
        }
    }


    @Override
    public void onFailed(String info) {
        LogUtil.log("FreeTrialUtil", "onFailed: info = " + info);
        // The failure info is only logged; the callback gets the same onError as for a refused
        // answer.
        FTU.g(freeTrialUtil, callback, "onFailed");
    }
}
