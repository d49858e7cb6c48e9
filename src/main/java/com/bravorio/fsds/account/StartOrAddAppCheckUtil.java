/*
 * Decides whether a notice dialog should appear before an app is started or added, and builds that
 * dialog. getNoticeToShow finds the package's config entry through findAppData, then drops the
 * notice if its version is 0, if it is a type 5 permission notice whose permission is already
 * granted, if that version was already recorded as seen, or if it is a type 4 notice with open
 * mode 1 and the Play Store is not installed. The seen versions are kept in the used-start-app
 * config that GlobalConfigManager reads and writes, and both getNoticeToShow and the dialog's
 * "never remind" checkbox add to it. showSpecialAppDialog reports an event and returns a
 * PermissionDialogBuilder whose right button acts according to the notice type.
 */
package com.bravorio.fsds.account;

import com.bravorio.fsds.ads.banner.MarketUtil;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.UsedStartAppConfigBean;
import com.yhao.floatwindow.FloatActivity;
import com.yhao.floatwindow.PermissionListener;
import com.yhao.floatwindow.PermissionUtil;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.util.log.LogUtil;

import java.util.List;

public class StartOrAddAppCheckUtil {
    /**
     * Opens WebActivity with the URL in the "click_url" extra, then dismisses the dialog that
     * triggered it.
     */
    public static void startUrlActivity(Dialog dialog, Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("click_url", url);
        context.startActivity(intent);
        dialog.dismiss();
    }
    public static void openUrl(Dialog dialog, Context context, String url) {
        startUrlActivity(dialog, context, url);
    }
    /**
     * 通过包名，查找 data
     */
    public static StartAppConfigBean.StartAppItem findAppData(Context context, String appPackageName) {
        // Returns the first list entry whose package matches; the result is null when the config
        // or its list is null or nothing matches, and TextUtils.equals also treats two null
        // packages as equal.
        StartAppConfigBean bean = GlobalConfigManager.getStartAppConfig(context);
        if (bean != null) {
            List<StartAppConfigBean.StartAppItem> dataBeans = bean.getList();
            if (dataBeans != null) {
                for (StartAppConfigBean.StartAppItem dataBean : dataBeans) {
                    if (TextUtils.equals(dataBean.getPkg(), appPackageName)) {
                        Log.d("StartOrAddAppCheckUtil", "dataBean.getPkg() = " + dataBean.getPkg() + "  appPackageName = " + appPackageName);
                        return dataBean;
                    }
                }
            }
        }
        return null;
    }

    public static StartAppConfigBean.StartAppItem.StartAppNotice getNoticeToShow(Context context, String appPackageName) {
        StartAppConfigBean.StartAppItem dataBean = findAppData(context, appPackageName);
        Log.d("StartOrAddAppCheckUtil", "checkNeedNotice: " + dataBean);
        if (dataBean != null) {
            StartAppConfigBean.StartAppItem.StartAppNotice bean = dataBean.getNotice();
            if (bean != null) {
                //版本为0则不显示
                if (bean.getVersion() == 0) {
                    return null;
                }

                //动态权限的特殊情况, 有权限的情况下就不用显示
                if (bean.getType() == 5) {
                    boolean hasPermission = PermissionUtil.hasPermissionOnActivityResult(context);
                    Log.d("StartOrAddAppCheckUtil", "checkNeedNotice: hasPermissionOnActivityResult = " + hasPermission);
                    if (hasPermission) {
                        return null;
                    }
                }

                // contain records whether the package already has an entry in the used list, so a
                // second entry is not added below.
                boolean contain = false;
                UsedStartAppConfigBean usedStartAppConfigBean = GlobalConfigManager.getUsedStartAppConfig(context);
                UsedStartAppConfigBean.UsedStartAppItem theUsedItem = null;
                // For the matching package, an equal stored version means this notice was already
                // seen. With a different version and forceFlag 0, the stored version is updated in
                // place: stored 2 and notice 3 shows the notice now, and the next call finds 3 ==
                // 3 and returns null. With any other forceFlag the entry is removed and not added
                // back, so the notice is returned on every call.
                for (UsedStartAppConfigBean.UsedStartAppItem usedStartAppItem : usedStartAppConfigBean.getList()) {
                    if (TextUtils.equals(usedStartAppItem.getPkg(), appPackageName)) {
                        if (usedStartAppItem.getVersion() == bean.getVersion()) {
                            return null;
                        } else {
                            contain = true;
                            if (bean.getForceFlag() == 0) {
                                usedStartAppItem.setVersion(bean.getVersion());
                                theUsedItem = null;
                            } else {
                                theUsedItem = usedStartAppItem;
                            }
                            break;
                        }
                    }
                }
                if (theUsedItem != null) {
                    usedStartAppConfigBean.getList().remove(theUsedItem);
                }
                // A package not seen before is recorded only when forceFlag is 0, so forced
                // notices never create an entry.
                if (!contain && bean.getForceFlag() == 0)
                    usedStartAppConfigBean.getList().add(
                            new UsedStartAppConfigBean.UsedStartAppItem(appPackageName, bean.getVersion(), 0));
                // The used config is saved before the Play Store check below, so a forceFlag 0
                // notice dropped by that check is still recorded as seen.
                GlobalConfigManager.setUsedStartAppConfig(context, usedStartAppConfigBean);
                //类型如果是跳转google play商店，但是当前系统没安装商店。则不应该显示弹窗
                if(bean.getType() == 4 && bean.getOpenMode() == 1) {
                    // "com.android.vending" is the Play Store's package name.
                    if(!GameUtil.isAppInstalled(context,"com.android.vending")) {
                        return null;
                    }
                }
                return bean;
            }
        }
        return null;
    }

    /**
     * 确认打开时的回调
     */
    public interface ClickCallback {
        void onClick();
    }
    /**
     * 弹窗取消时的回调
     */
    public interface CancelCallback {
        void onCancel();
    }

    /**
     * The returned builder has not been shown yet; the caller decides when to build and display
     * it.
     */
    public static DialogUtil.PermissionDialogBuilder showSpecialAppDialog(final StartAppConfigBean.StartAppItem.StartAppNotice dataBean,
                                                final  Context context, final ClickCallback clickCallback,
                                                final  CancelCallback cancelCallback,
                                                final  String startName,
                                                final String appPackageName) {
        // One analytics event with id 101000 is reported for each call, tagged with the notice's
        // type and version.
        BiEventBuilder.getInstance().newEvent().setName("特殊应用弹窗").setEventId(101000).
                setType(dataBean.getType()).setVersion(dataBean.getVersion()).build().report(context);
        // A one-element array lets the anonymous checkbox listener change a value that the
        // left-button callback later reads.
        final boolean[] checked = {false};
        return new DialogUtil.PermissionDialogBuilder()
                .setCancelable(true)
                .setTitle(dataBean.getTitle())
                .setImageUrl(dataBean.getImageUrl())
                .setForce(dataBean.getForceFlag() == 1)
                .setCheckText(context.getResources().getString(R.string.remind_never))
                .setCheckedListener(new DialogUtil.CheckedListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        checked[0] = isChecked;
                    }
                })
                .setNeutralListener(new DialogUtil.NeutralListener() {
                    @Override
                    public void onNeutral() {
                        // cancelCallback may be null and is checked, unlike clickCallback.
                        if (cancelCallback != null) {
                            cancelCallback.onCancel();
                        }
                    }
                })
                .setLeftText(TextUtils.isEmpty(startName) ? context.getResources().getString(R.string.still_open) :
                        startName)
                .setRightText(context.getResources().getString(R.string.sure))
                .setCallback(new DialogUtil.DialogCallback() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        // When "never remind" is ticked, this notice version is saved for the
                        // package, so later getNoticeToShow calls return null for it.
                        if (checked[0]) {
                            UsedStartAppConfigBean usedStartAppConfigBean = GlobalConfigManager.getUsedStartAppConfig(context);
                            usedStartAppConfigBean.getList().add(
                                    new UsedStartAppConfigBean.UsedStartAppItem(appPackageName, dataBean.getVersion(), 0));
                            GlobalConfigManager.setUsedStartAppConfig(context, usedStartAppConfigBean);
                        }

                        // clickCallback is called without a null check, so callers must always
                        // pass one.
                        clickCallback.onClick();
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        int type = dataBean.getType();
                        LogUtil.log("StartOrAddAppCheckUtil", "onClickRight: " + type);
                        // Types 2 and 3 differ only in which URL they open: the web URL or the app
                        // URL.
                        switch (type) {
                            case 1://启动
                                clickCallback.onClick();
                                break;
                            case 2://H5页面
                                openUrl(dialog, context, dataBean.getWebUrl());
                                break;
                            case 3://其他应用
                                openUrl(dialog, context, dataBean.getAppUrl());
                                break;
                            case 4://点击跳转应用商店打分
                                // The target package and open mode are passed to MarketUtil, which
                                // handles the store rating flow.
                                MarketUtil.gradeByType(context, dataBean.getTargetPkg(), dataBean.getOpenMode());
                                break;
                            case 5://动态权限
                                // The start callback runs only if the permission request succeeds;
                                // on failure only a log line is written.
                                FloatActivity.request(context, new PermissionListener() {
                                    @Override
                                    public void onSuccess() {
                                        Log.d("StartOrAddAppCheckUtil", "request onSuccess: ");
                                        clickCallback.onClick();
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onFail() {
                                        Log.d("StartOrAddAppCheckUtil", "request onFail: ");
                                    }
                                });

                                break;
                            default:
                                break;
                        }
                        // The dialog is dismissed for every type right after its action starts, so
                        // for type 5 this happens before the permission result arrives.
                        dialog.dismiss();
                    }
                });
    }
}
