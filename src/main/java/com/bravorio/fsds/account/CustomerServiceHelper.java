package com.bravorio.fsds.account;

import retrofit2.Callback;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.util.enc.AES;
import com.galtenor.kxqp.customer.CustomerConsultActivity;
import com.galtenor.kxqp.util.CommonData;

import org.json.JSONObject;

/**
 * Customer service: its settings from the server (phone number, chat page), kept in the
 * "customer_service_info" preferences, and the ways to reach it (the customer center page, the
 * phone).
 */
public class CustomerServiceHelper {
    private static final String TAG = "CustomerServiceHelper";
    private static final String FILE = "customer_service_info";
    private static final long REFRESH_INTERVAL = 24L * 60 * 60 * 1000;

    /** Loads the settings when the stored ones are older than a day. */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        long nextUpdate = SpM.getLong(context, FILE, "customer_service_update_time", 0L);
        if (System.currentTimeMillis() >= nextUpdate) {
            loadConfig(context);
        }
    }

    /** Asks the server for the customer service settings and stores them. */
    public static void loadConfig(Context context) {
        if (context == null) {
            return;
        }
        final Context app = context.getApplicationContext();
        JSONObject params = new JSONObject();
        try {
            params.put("rid", SpStateNative.getInstance().getRid(app));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().postAsync(CommonData.CUSTOMER_CONSULT, AES.encrypt(params.toString()), new ApiClient.Callback() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject json = new JSONObject(AES.decrypt(body, CommonData.AESKey));
                    JSONObject data = json.optJSONObject("data");
                    if (json.optInt("code") != 1 || data == null) {
                        return;
                    }
                    SpM.putString(app, FILE, "tel", data.optString("tel"));
                    SpM.putString(app, FILE, "to_chat_url", data.optString("to_chat_url"));
                    SpM.putString(app, FILE, "reception_time", data.optString("reception_time"));
                    SpM.putLong(app, FILE, "customer_service_update_time", System.currentTimeMillis() + REFRESH_INTERVAL);
                } catch (Exception e) {
                    Log.d(TAG, "loadConfig: " + e.getMessage());
                }
            }

            @Override
            public void onFailed(String msg) {
                Log.d(TAG, "loadConfig onFailed: " + msg);
            }
        });
    }

    /** Opens the customer center. */
    public static void openService(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CustomerConsultActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openCustomerService(Context context) {
        openService(context);
    }

    /** Opens the dialer with the customer service number. */
    public static void dialPhone(Context context) {
        String tel = SpM.getString(context, FILE, "tel", "");
        if (TextUtils.isEmpty(tel)) {
            tel = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE).getString("tel", "");
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (tel == null ? "" : tel)));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "no dialer");
        }
    }

    /**
     * Stores the customer service settings from an already decrypted server answer (the same
     * fields {@link #loadConfig} stores). An answer that is empty, not JSON or not successful
     * leaves the stored settings as they are.
     */
    public static void saveConfig(Context context, String decrypted) {
        if (context == null || TextUtils.isEmpty(decrypted)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(decrypted);
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("code") != 1 || data == null) {
                return;
            }
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            SpM.putString(app, FILE, "tel", data.optString("tel"));
            SpM.putString(app, FILE, "to_chat_url", data.optString("to_chat_url"));
            SpM.putString(app, FILE, "reception_time", data.optString("reception_time"));
            SpM.putLong(app, FILE, "customer_service_update_time", System.currentTimeMillis() + REFRESH_INTERVAL);
        } catch (Exception e) {
            Log.d(TAG, "saveConfig: " + e.getMessage());
        }
    }
}
