package login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bravorio.fsds.account.SpStateNative;
import com.galtenor.kxqp.util.CommonData;

/**
 * Login state of the account stored in "USERINFO".
 */
public class LoginChecker {

    private static final String TAG = "LoginChecker";

    private LoginChecker() {
    }

    public static boolean isLoggedIn(Context context) {
        return SpStateNative.getInstance().isLoggedIn(context);
    }

    /**
     * Run at start: a login state whose account name is missing cannot be used for any request,
     * so it is cleared and the user counts as logged out.
     */
    public static void checkLogin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SpStateNative.USER_INFO_FILE, Context.MODE_PRIVATE);
        if (prefs.getBoolean(CommonData.USER_STATUS, false)
                && TextUtils.isEmpty(prefs.getString("USER_NAME", ""))) {
            Log.d(TAG, "checkLogin: logged in without an account name, clearing");
            prefs.edit().putBoolean(CommonData.USER_STATUS, false).apply();
        }
    }
}
