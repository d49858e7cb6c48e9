package bdvid;

import android.content.Context;

import com.bravorio.fsds.common.SpM;

/**
 * The Baidu ad click id (bd_vid) this install came from, kept in the preference file
 * "touTiaoApi"; empty when the app was not installed through such an ad.
 */
public class BdVidUtil {
    private static final String FILE = "touTiaoApi";
    private static final String KEY = "bd_vid";

    public static String getBdVid(Context context) {
        return SpM.getString(context, FILE, KEY, "");
    }

    public static void setBdVid(Context context, String bdVid) {
        SpM.putString(context, FILE, KEY, bdVid == null ? "" : bdVid);
    }
}
