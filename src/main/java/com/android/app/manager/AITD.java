package com.android.app.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.android.app.alone.AloneManager;
import com.bravorio.fsds.account.AppEntry;
import com.bravorio.version.AppLauncher;
import com.bravorio.version.R;
import com.bravorio.fsds.common.SpM;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;
import java.util.List;

import dialog.ChoiceDialog;

/**
 * Install-type choice and clone start: asks the user whether a clone runs in the virtual space or
 * as an independent mirror, and starts a clone with a result callback.
 */
public class AITD {
    /** Result when no choice was made. */
    public static final int RESULT_NONE = -1;

    private AITD() {
    }

    /** Told the chosen install type, or -1 when the chooser was closed without a choice. */
    public interface OnInstallTypeListener {
        void onResult(int installType);
    }

    /** Told the result of a start: 1 started, 0 not started. */
    public interface LaunchCallback {
        void onResult(int result);
    }

    /** One choice of a choice dialog: its label, optional icon, type and whether it is preselected. */
    public static class ChoiceItem {
        private final String label;
        private final Drawable icon;
        private final int type;
        private final boolean checked;

        public ChoiceItem(String label, Drawable icon, int type, boolean checked) {
            this.label = label;
            this.icon = icon;
            this.type = type;
            this.checked = checked;
        }

        public String getLabel() {
            return label;
        }

        public Drawable getIcon() {
            return icon;
        }

        public int getType() {
            return type;
        }

        public boolean isChecked() {
            return checked;
        }
    }

    /** A choice identified by id (the type of the choice). */
    public static class ItemBean extends ChoiceItem {
        public ItemBean(String label, Drawable icon, int id, boolean checked) {
            super(label, icon, id, checked);
        }

        public int getId() {
            return getType();
        }
    }

    /** Shows the install-type chooser for the clone of pkg in space uid. */
    public static void showInstallTypeChooser(Context context, int uid, String pkg, OnInstallTypeListener listener) {
        // "remember my choice" of the clone type setting: the remembered type is taken without asking
        if (Boolean.TRUE.equals(SpM.getBoolean(context, "app_info", "choose_install_not_remind", false))) {
            int remembered = SpM.getInt(context, "app_info", "choose_install_type", AloneManager.INSTALL_TYPE_ALONE);
            if (remembered == AloneManager.INSTALL_TYPE_VIRTUAL || remembered == AloneManager.INSTALL_TYPE_ALONE) {
                listener.onResult(remembered);
                return;
            }
        }
        List<ChoiceItem> items = new ArrayList<>();
        int saved = AloneManager.Companion.getAppType(context, pkg, uid);
        items.add(new ChoiceItem(context.getString(R.string.install), null, AloneManager.INSTALL_TYPE_VIRTUAL,
                saved == AloneManager.INSTALL_TYPE_VIRTUAL));
        items.add(new ChoiceItem(context.getString(R.string.install_app_mirror), null, AloneManager.INSTALL_TYPE_ALONE,
                saved == AloneManager.INSTALL_TYPE_ALONE));
        new ChoiceDialog(context, items).setListener(new ChoiceDialog.ChoiceListener() {
            @Override
            public void onKeyBack() {
                listener.onResult(RESULT_NONE);
            }

            @Override
            public void onItemClicked(ChoiceItem item) {
                listener.onResult(item.getType());
            }

            @Override
            public void onCloseClicked() {
                listener.onResult(RESULT_NONE);
            }
        }).show();
    }

    public static void showInstallChoice(Context context, int uid, String pkg, OnInstallTypeListener listener) {
        showInstallTypeChooser(context, uid, pkg, listener);
    }

    /**
     * Starts the clone of pkg in space uid; uid -1 takes the first space that holds it (space 0
     * when none does). The callback runs on the main thread.
     */
    public static void launchApp(Context context, int uid, String pkg, LaunchCallback callback) {
        int space = uid;
        if (space < 0) {
            space = 0;
            int max = com.bravorio.fsds.account.MultiAppManager.getMaxUid(context);
            for (int u = 0; u <= max; u++) {
                AppEntry entry = InitialData.getInstance(context).findApp(-1, u, pkg);
                if (entry != null) {
                    space = u;
                    break;
                }
            }
        }
        boolean started = AppLauncher.getInstance().startApp(context, null, pkg, space);
        if (callback != null) {
            final int result = started ? 1 : 0;
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        }
    }
}
