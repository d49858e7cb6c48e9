package com.bravorio.fsds.account;

import android.app.AlertDialog;
import android.content.Context;

import com.bravorio.version.AppInfo;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks which copy of a clone to open when the same app is added in more than one space. Each copy
 * is listed by its label, with the space number (uid + 1) after the first space's copy.
 */
public class SpaceSelectDialog {

    public interface Callback {
        /** The chosen space uid. */
        void onSelected(int doubleIndex);

        void onCancel();
    }

    private Context context;
    private AlertDialog dialog;

    public void init(Context context) {
        this.context = context;
    }

    public void show(String pkg, final Callback callback) {
        final List<Integer> uids = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (AppInfo info : InitialData.getInstance(context).getAllApps()) {
            if (info != null && pkg != null && pkg.equals(info.getPackageName()) && !uids.contains(info.getUid())) {
                uids.add(info.getUid());
                labels.add(info.getAppName() + (info.getUid() > 0 ? " " + (info.getUid() + 1) : ""));
            }
        }
        if (uids.isEmpty()) {
            callback.onCancel();
            return;
        }
        final boolean[] chosen = {false};
        dialog = new AlertDialog.Builder(context)
                .setItems(labels.toArray(new String[0]), (d, which) -> {
                    chosen[0] = true;
                    callback.onSelected(uids.get(which));
                })
                .setOnDismissListener(d -> {
                    if (!chosen[0]) {
                        callback.onCancel();
                    }
                })
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
