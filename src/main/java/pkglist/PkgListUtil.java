package pkglist;

import android.content.Context;

import com.bravorio.version.AppInfo;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;

/** The clones of all spaces as one line for crash reports: "pkg_uid,pkg_uid,...". */
public class PkgListUtil {

    public static String getPkgs(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            ArrayList<AppInfo> apps = InitialData.getInstance(context).getAllApps();
            for (AppInfo app : apps) {
                if (app == null || app.getPackageName() == null || app.getPackageName().isEmpty()) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(app.getPackageName()).append('_').append(app.getUid());
            }
        } catch (Exception e) {
            return "";
        }
        return sb.toString();
    }
}
