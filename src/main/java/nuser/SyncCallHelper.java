package nuser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.galtenor.kxqp.model.ApiResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs the nuser request on the calling thread and keeps its reply. Without a network the request
 * is not sent and the result stays null.
 */
public class SyncCallHelper {
    private static final String TAG = "SyncCallHelper";

    private final Context context;
    private ApiResponse<NUserInfo> result;

    public SyncCallHelper(Context context) {
        this.context = context;
    }

    public void execute(Call<ApiResponse<NUserInfo>> call) {
        result = null;
        if (call == null || !isNetworkAvailable()) {
            return;
        }
        try {
            Response<ApiResponse<NUserInfo>> response = call.execute();
            if (response.isSuccessful()) {
                result = response.body();
            } else {
                Log.d(TAG, "execute: http " + response.code());
            }
        } catch (Exception e) {
            Log.d(TAG, "execute: " + e);
        }
    }

    /** The reply of a successful request (code 1), else null. */
    public ApiResponse<NUserInfo> result() {
        if (result == null || !result.isSuccess()) {
            return null;
        }
        return result;
    }

    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return true;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return true;
        }
    }
}
