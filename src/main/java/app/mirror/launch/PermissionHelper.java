package app.mirror.launch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.android.app.alone.AloneManager;
import com.android.app.mirror.ui.MirrorProducerActivity;
import com.bravorio.fsds.account.AppEntry;
import com.bravorio.fsds.account.PermissionActivity;
import com.bravorio.fsds.account.PermissionManager;
import com.bravorio.fsds.common.SpM;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission and install-mode helper for clones:
 * <ul>
 * <li>the runtime permissions asked for at start (through {@link PermissionActivity});</li>
 * <li>whether storage needs "all files access";</li>
 * <li>the choice between a clone in the built-in engine (type 0), a standalone mirror copy
 * (type 1) and a cloud clone (type 2), which the user may have the app remember
 * ("app_info" / "choose_install_not_remind", "choose_install_type").</li>
 * </ul>
 */
public class PermissionHelper {
    private static final String TAG = "PermissionHelper";

    public static final int TYPE_INNER = 0;
    public static final int TYPE_ALONE = 1;
    public static final int TYPE_CLOUD = 2;

    private static final String SP_FILE = "app_info";
    private static final String KEY_REMEMBER = "choose_install_not_remind";
    private static final String KEY_TYPE = "choose_install_type";

    public static final PermissionHelper INSTANCE = new PermissionHelper();
    /** The same object as {@link #INSTANCE}. */
    public static final PermissionHelper instance = INSTANCE;

    /** Hears the install mode the user picked (a TYPE_ value). */
    public interface ModeCallback {
        void onModeSelected(int mode);
    }

    /**
     * Hears a jump the user asked for, and the permissions refused on the way.
     */
    public abstract static class JumpCallback {
        public abstract void onJumpClick();

        public abstract void onPermissionDenied(List<String> deniedPermissions);
    }

    /**
     * One install type as the settings list shows it.
     */
    public static class InstallTypeItem {
        private final int type;
        private final String title;
        private final String desc;
        private boolean checked;

        public InstallTypeItem(int type, String title, String desc, boolean checked) {
            this.type = type;
            this.title = title;
            this.desc = desc;
            this.checked = checked;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    // ---- start-up permissions ----

    /**
     * Works out which runtime permissions are still missing; called once when the main process
     * starts.
     */
    public static void requestPermission(Context context) {
        PermissionManager.getInstance().collectUnApplyPermissions(context);
    }

    /**
     * When permissions are missing, opens the permission screen and returns true; onDone runs on
     * the main thread once that screen is done. Returns false (and does not run onDone) when
     * nothing is missing.
     */
    public static boolean requestIfNeeded(Context context, final Runnable onDone) {
        PermissionManager manager = PermissionManager.getInstance();
        List<String> missing = manager.getUnApplyPermissionList();
        if (context == null || missing == null || missing.isEmpty()) {
            return false;
        }
        manager.setFinishedCallback(() -> {
            if (onDone != null) {
                ThreadUtil.runOnMainThread(onDone);
            }
        });
        Intent intent = new Intent(context, PermissionActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        Log.d(TAG, "requestIfNeeded: asking for " + missing);
        return true;
    }

    /**
     * True when storage has to be granted as "all files access" (Android 11 and later, for an app
     * targeting them).
     */
    public static boolean needsManageStorage(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R;
    }

    // ---- install types ----

    /**
     * The install types, the remembered one checked.
     */
    public static List<InstallTypeItem> getInstallTypes(Context context) {
        int chosen = SpM.getInt(context, SP_FILE, KEY_TYPE, TYPE_ALONE);
        List<InstallTypeItem> list = new ArrayList<>();
        list.add(new InstallTypeItem(TYPE_INNER, "内置引擎分身", "在本应用的引擎内运行，无需安装",
                chosen == TYPE_INNER));
        list.add(new InstallTypeItem(TYPE_ALONE, "独立引擎分身", "生成一个独立安装的应用副本运行",
                chosen == TYPE_ALONE));
        list.add(new InstallTypeItem(TYPE_CLOUD, "云端分身", "在云端运行", chosen == TYPE_CLOUD));
        return list;
    }

    /**
     * Asks how the app shall run, built-in engine or standalone copy, unless the user has the
     * choice remembered. The choice is stored for the app and then passed to callback.
     */
    public void showModeDialog(final Context context, final AppEntry app, final ModeCallback callback) {
        Boolean remember = SpM.getBoolean(context, SP_FILE, KEY_REMEMBER, false);
        if (remember != null && remember) {
            int type = SpM.getInt(context, SP_FILE, KEY_TYPE, TYPE_ALONE);
            if (type == TYPE_INNER || type == TYPE_ALONE) {
                onModeChosen(context, app, type, callback);
                return;
            }
        }
        List<InstallTypeItem> types = getInstallTypes(context);
        final List<InstallTypeItem> offered = new ArrayList<>();
        for (InstallTypeItem item : types) {
            if (item.getType() == TYPE_INNER || item.getType() == TYPE_ALONE) {
                offered.add(item);
            }
        }
        CharSequence[] labels = new CharSequence[offered.size()];
        for (int i = 0; i < offered.size(); i++) {
            labels[i] = offered.get(i).getTitle() + "\n" + offered.get(i).getDesc();
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setItems(labels, (dialog, which) -> {
                    dialog.dismiss();
                    onModeChosen(context, app, offered.get(which).getType(), callback);
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Same as {@link #showModeDialog(Context, AppEntry, ModeCallback)}.
     */
    public void showInstallModeChoice(Context context, AppEntry app, ModeCallback callback) {
        showModeDialog(context, app, callback);
    }

    private void onModeChosen(Context context, AppEntry app, int type, ModeCallback callback) {
        Log.d(TAG, "onModeChosen: " + app.getPackageName() + ", type = " + type);
        app.setInstallType(type);
        final Context appContext = context.getApplicationContext();
        ThreadUtil.runAsync(() -> AloneManager.INSTANCE.setInstallType(appContext, app, type));
        if (callback != null) {
            callback.onModeSelected(type);
        }
    }

    /**
     * The standalone copy of the app is not ready to start: opens the screen that makes and
     * installs it.
     */
    public void showAloneInstall(Context context, AppEntry app) {
        MirrorProducerActivity.Companion.startActivity(context, app.getPackageName(), false, app.getUid());
    }

    /**
     * Same as {@link #showAloneInstall(Context, AppEntry)}: the copy is checked and made ready by
     * the producer screen, which then starts it.
     */
    public void verifyAndStart(Context context, AppEntry app) {
        showAloneInstall(context, app);
    }
}
