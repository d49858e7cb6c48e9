package extra;

import android.content.Context;
import android.os.Build;

import com.galtenor.kxqp.info.DualaidApkInfoUser;

import org.json.JSONObject;

/** Device and app fields sent as one JSON string with the nuser request. */
public class ExtraInfo {

    public static String getExtra(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("brand", Build.BRAND);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("model", Build.MODEL);
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("sdk_int", Build.VERSION.SDK_INT);
            json.put("pkg", context.getPackageName());
            json.put("apk_version", DualaidApkInfoUser.getApkVersion(context));
            json.put("main_channel", DualaidApkInfoUser.getMainChId(context));
            json.put("sub_channel", DualaidApkInfoUser.getSubChId(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
