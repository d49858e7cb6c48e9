/*
 * Removes one app entry from a shared list after the user confirms in a dialog. setup stores the
 * context, adapter, list and native ad holder in public fields, and deleteApp builds the dialog;
 * only its confirm callback changes state. On confirm it records the package in the "deleRomm"
 * preferences, drops the cached icon, removes the item from the list and the ad holder, renumbers
 * positions and refreshes the adapter. setup must run before deleteApp, because every step reads
 * those fields.
 */
package com.bravorio.fsds.account;

import com.galtenor.kxqp.model.PayConfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.BaseAdapter;

import androidx.collection.LruCache;

import com.android.app.content.avds.NativeListAvd;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.ppp.ali.PU;

import java.util.List;

/**
 * 添加删除等操作
 */

public class AppListManager {
    public Context context;
    public BaseAdapter adapter;
    public List<AppItem> appList;
    public NativeListAvd nativeAd;

    /**
     * The unchecked cast keeps a reference to the caller's own list, not a copy, so removals made
     * in deleteApp change that list.
     */
    public void setup(Context hostActivity, BaseAdapter baseAdapter,
                      List<? extends AppItem> folderList, List<? extends AppItem> src, NativeListAvd nativeListAvd) {
        this.context = hostActivity;
        this.adapter = baseAdapter;
        this.appList = (List<AppItem>) src;
        this.nativeAd = nativeListAvd;
    }

    public void deleteApp(AppItem data) {
        String message = context.getResources().getString(R.string.are_you_sure_del_app, data.getName());
        String cancelText = ResourceUtil2.getString(context, R.string.folder_dialog_cancel);
        String confirmText = ResourceUtil2.getString(context, R.string.dele);
        // Declared final so the confirm callback can read it after deleteApp has returned.
        final SharedPreferences deleteSp = context.getSharedPreferences("deleRomm",
                Context.MODE_PRIVATE);
        Dialog dialog = DialogUtil.createConfirmDialog(context, message, false, cancelText, confirmText, new DialogUtil.DialogCallback() {
                    @Override
                    public void onConfirm(Dialog mDialog) {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }

                        //删除广告项时标记并清理广告开关
                        if("-2".equals(data.type)){
                            // An item whose type is "-2" triggers this step only when at least one
                            // of the three pay checks is true. It stores a flag and clears the
                            // whole "adSwitcher" file; commit writes synchronously before the list
                            // is touched.
                            if ((PU.isPayEnabled(context)
                                    || PayConfig.isPayDialogEnabled(context)
                                    || PayConfig.isPayPromptEnabled(context))){
                                SharedPreferences alipaySp = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
                                alipaySp.edit().putBoolean("delete_baidu_ad",true).commit();
                                //清理数据
                                context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE).edit().clear().commit();
                            }
                        }
                        //保存已删除的包名
                        String str = deleteSp.getString("delepak", "");
                        String pkgs = "";
                        // "delepak" holds a ':'-joined list of package names. For example, ""
                        // becomes "pkgA", and "pkgA" then becomes "pkgA:pkgB". Duplicates are not
                        // filtered, so deleting the same package twice appends it again.
                        if (str.length() != 0) {
                            str = str + ":";
                            pkgs = str;
                        }
                        deleteSp.edit().putString("delepak", pkgs + data.getPackageName()).commit();
                        //更新缓存的apk图标的信息
                        LruCache lru = GameUtil.getIconCache();
                        if (lru != null) {
                            // The cache key is the package name, "_" and the uid; for example,
                            // package a.b with uid 0 gives "a.b_0".
                            lru.remove((data.getPackageName() + "_" + data.getUid()));
                        }
                        if (appList != null && appList.contains(data)) {
                            // The index is read before removal so the ad holder drops the same
                            // slot. After remove, every later item shifts down one and the loop
                            // rewrites its position. For example, removing index 2 from five items
                            // turns old positions 3 and 4 into 2 and 3.
                            int index = appList.indexOf(data);
                            if (nativeAd != null) {
                                nativeAd.remove(index);
                            }

                            appList.remove(data);
                            for (int i = index; i < appList.size(); i++) {
                                AppItem item = appList.get(i);
                                item.position = i;
                            }
                            // Only an AppShortcutGridAdapter is refreshed; any other adapter is
                            // not notified of the removal.
                            if (adapter != null && adapter instanceof AppShortcutGridAdapter) {
                                ((AppShortcutGridAdapter) adapter).refresh();
                            }
                        }

                    }

                    @Override
                    public void onCancel(Dialog mDialog) {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                    }
                });
        // If the returned dialog is already showing, it is dismissed and nulled, so it is not
        // shown again below.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        // The dialog is shown only when the context is an Activity that is not finishing; with any
        // other context the user never sees it and nothing is deleted.
        if (dialog != null && context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }
}
