/*
 * Backs the home screen grid of added apps: it builds a flat item list from an optional VIP/add
 * panel, the added app entries and shortcut suggestions, and turns clicks on each kind of item
 * into launch, add, trial or purchase flows. A tap on an app entry passes a double-tap guard,
 * install-state checks, an optional download, and then a paid/trial gate before the entry reaches
 * useApp. useApp picks a launch route from the entry's install type, and each route ends in
 * launchApp or a separate launch call. appList is the shared state: clicks, long-click deletion,
 * position lookups and refreshItems all read or change it, and every list change ends with refresh
 * so the displayed items are rebuilt from it.
 */
package app.home.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.android.app.alone.AloneManager
import com.android.app.manager.AITD
import com.android.app.mirror.ui.MirrorProducerActivity
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.pay.DiscountManager
import com.galtenor.kxqp.pay.ali.PayOrderDirectDialog
import com.galtenor.kxqp.util.ListenerHelper
import com.galtenor.kxqp.util.ThreadUtil
import com.bravorio.version.ApkPathUtil
import com.bravorio.version.AppInfo
import com.bravorio.version.FlagHolder
import com.bravorio.version.GameUtil
import com.bravorio.version.R
import com.bravorio.fsds.app.platforms.ASM
import com.bravorio.fsds.common.SpM
import com.bravorio.fsds.free.FSU
import com.bravorio.fsds.account.AppEntry
import com.bravorio.fsds.account.AppAddHelper
import com.bravorio.fsds.account.AppLaunchUtil
import com.bravorio.fsds.account.AppListCache
import com.bravorio.fsds.account.AppLockManager
import com.bravorio.fsds.account.ConnectionChecker
import com.bravorio.fsds.account.CustomPopupWindow
import content.EventReporter
import com.bravorio.fsds.account.FeatureGate
import com.bravorio.fsds.account.FreeTrialHelper
import com.bravorio.fsds.account.GameListActivity
import com.bravorio.fsds.account.PermissionDialogUtil
import com.bravorio.fsds.account.PluginHelper
import com.bravorio.fsds.account.RightsDialog
import com.bravorio.fsds.account.ShortcutEditor
import com.bravorio.fsds.account.SpStateNative
import com.bravorio.fsds.account.ToastUtil
import com.bravorio.fsds.account.VipCheckManager
import com.bravorio.fsds.account.VipUtil
import com.bravorio.fsds.ads.banner.ActionListener
import com.bravorio.fsds.ads.banner.LaunchWindowAnimation
import com.bravorio.fsds.ads.banner.VipRightsDialogUtil
import com.bravorio.fsds.ppp.ali.PU
import com.bravorio.fsds.statistic.StatisticUtil
import com.bravorio.fsds.ui.MainActivity
import com.bravorio.fsds.util.log.LogUtil
import viewholder.AppViewHolder
import base.BaseAdapter2
import model.ListItem
import items.AppItem
import items.AppListItem
import unblock.UnblockDialog
import dialog.ChoiceDialog
import app.mirror.launch.PermissionHelper
import pkginfo.PackageUtil
import device.DeviceUtil
import login.LoginChecker
import java.io.File
import java.util.ArrayList

/**
 * Needs a Context that is a MainActivity or FragmentActivity for several flows, because the click,
 * dialog and unblock code casts it to those types without a check.
 */
class AppNewRecyclerAdapter(val context: Context) : BaseAdapter2() {

    /**
     * Source list for app entries; the displayed items are rebuilt from it by refreshItems, so
     * changing it alone does not update the grid.
     */
    private var appList: ArrayList<AppEntry> = arrayListOf()
    /**
     * Held by reference, because setShortcuts stores the caller's ArrayList rather than copying
     * it.
     */
    private var shortcutList: ArrayList<AppInfo> = arrayListOf()
    /**
     * Only read as a gate: when it is null or empty, a tap on an app entry first goes through
     * ConnectionChecker.shouldIntercept; when it has any entries, that check is skipped.
     */
    private var filterList: List<AppEntry>? = null
    /**
     * One ASM instance is kept for the adapter's lifetime and is used for the download check, for
     * preparing alone-type apps and for starting launches.
     */
    private val launcher = ASM(context)
    /**
     * A single ListItem built with 4, placed at the head of the list whenever shouldShowVipPanel
     * is true.
     */
    private var vipItems = listOf(ListItem(4))

    // Times of the last two clicks on an app icon, shared by all holders
    private val clickTimes = LongArray(2)

    /**
     * Full rebuild, including shortcuts, because it passes false to refreshItems.
     */
    fun refresh() {
        refreshItems(false)
    }

    /**
     * Items are always rebuilt in this order: optional panel item, one AppItem per app entry, then
     * one AppListItem per shortcut, but the shortcuts are added only when notify is false. With
     * the panel shown, two apps and three shortcuts, refreshItems(false) gives 6 items and
     * refreshItems(true) gives 3. notifyDataSetChanged is called in both cases.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun refreshItems(notify: Boolean) {
        items.clear()
        if (shouldShowVipPanel()) {
            items.addAll(vipItems)
        }
        items.addAll(appList.map { AppItem(it) })
        if (!notify) {
            items.addAll(shortcutList.map { AppListItem(it) })
        }
        notifyDataSetChanged()
    }

    /**
     * Copies the entries into appList, so later changes to the caller's list are not seen; null
     * empties the grid's app section.
     */
    fun setApps(apps: List<AppEntry>?) {
        appList.clear()
        appList.addAll(apps ?: arrayListOf())
        refresh()
    }

    /**
     * Only an ArrayList is accepted: null or any other List type is ignored, and no refresh
     * happens.
     */
    fun setShortcuts(shortcuts: List<AppInfo>?) {
        if (shortcuts is ArrayList) {
            shortcutList = shortcuts
            refresh()
        }
    }

    /**
     * No refresh is triggered, because the value only affects later taps.
     */
    fun setFilterList(filters: List<AppEntry>?) {
        filterList = filters
    }

    // Position of the app with this package and user id, counted from 1; 0 when absent
    fun getAppPosition(pkg: String, userId: Int): Int {
        if (!appList.isEmpty()) {
            val size = appList.size
            for (i in 0 until size) {
                val appInfo = appList[i]
                if (TextUtils.equals(appInfo.appPackageName, pkg) && userId == appInfo.userId) {
                    return i + 1
                }
            }
        }
        return 0
    }

    /**
     * One instance is created per holder for click and another for long click; both read
     * holder.adapterPosition at event time, so a recycled or moved holder acts on the item it
     * currently shows.
     */
    private inner class ItemClickHandler(private val holder: AppViewHolder) : View.OnClickListener, View.OnLongClickListener {

        override fun onClick(view: View) {
            val item = getItem(holder.adapterPosition)
            // A null item, such as one for a position that no longer exists, ends the click.
            if (item == null) return
            Log.d(TAG, "onCreateViewHolder: " + item.getType())
            if (item.getType() == 0) {
                val appInfo = (item as AppItem).getItem()
                // Shifts the previous click time into slot 0 before recording the current one.
                // With taps at 1000 ms and 1500 ms the gap is 500, under 800, so the second tap is
                // only reported as invalid; the first tap ever compares against 0 and passes.
                clickTimes[0] = clickTimes[1]
                clickTimes[1] = System.currentTimeMillis()
                if (clickTimes[1] - clickTimes[0] < 800L) {
                    Log.d(TAG, "onClick: use app fast click in 800ms")
                    BiReport.getInstance().putKey("da_pkg", appInfo.appPackageName)
                        .putKey("da_uid", appInfo.userId)
                        .putKey("da_launch_status", "error_无效点击")
                        .putKey("da_launch_position", "主界面ICON")
                        .apply("da_launch_app")
                } else if (appInfo.installState == 1) {
                    ToastUtil.show(context, R.string.waiting_app)
                    BiReport.getInstance().putKey("da_pkg", appInfo.appPackageName)
                        .putKey("da_uid", appInfo.userId)
                        .putKey("da_launch_status", "error_waitting_install")
                        .putKey("da_launch_position", "主界面ICON")
                        .apply("da_launch_app")
                } else if (appInfo.installState == 2) {
                    ToastUtil.show(context, R.string.toast_adv_animation)
                    BiReport.getInstance().putKey("da_pkg", appInfo.appPackageName)
                        .putKey("da_uid", appInfo.userId)
                        .putKey("da_launch_status", "error_installing_status")
                        .putKey("da_launch_position", "主界面ICON")
                        .apply("da_launch_app")
                } else {
                    val filterList = filterList
                    // The connection check runs only when no filter list is set.
                    if (filterList == null || filterList.isEmpty()) {
                        if (ConnectionChecker.shouldIntercept(context)) return
                    }
                    ASM.markAppClicked(context, appInfo)
                    // Marks the entry clicked and redraws its row before the special-package
                    // check, so even the unblock entry is redrawn.
                    notifyItemChanged(holder.adapterPosition)
                    if (TextUtils.equals("com.mm.tencent.unblock", appInfo.appPackageName)) {
                        showAccountUnblockDialog(context)
                        return
                    }
                    val appType = AloneManager.instance.getAppType(appInfo)
                    val installedInfo = PackageUtil.getPackageInfo(context, appInfo.appPackageName, true)
                    BiReport.getInstance().putKey("da_pkg", appInfo.appPackageName)
                        .putKey("da_uid", appInfo.userId)
                        .putKey("da_launch_status", "点击启动")
                        .putKey("da_app_type", appType)
                        .putKey("da_install_status", if (installedInfo != null) 1 else 0)
                        .putKey("da_launch_position", "主界面ICON")
                        .apply("da_launch_app")
                    val apkPath = ApkPathUtil.getApkPath(context, appInfo.appPackageName, appInfo.userId)
                    // The download route applies only when the APK path does not exist and ASM
                    // says the package needs a download; the click ends here even when canDownload
                    // is false and nothing starts.
                    if (!File(apkPath).exists() && ASM.needsDownload(appInfo.appPackageName)) {
                        if (launcher.canDownload(context)) {
                            ASM.downloadApp(context, appInfo, launcher)
                        }
                        return
                    }
                    // Entries with user id 0 or below skip the paid/trial gate; all others need
                    // one of the two PU checks to pass, or they go to the ad/payment branch.
                    if (appInfo.userId <= 0 || PU.hasPaid(context) || PU.isFreeTrial(context)) {
                        // An install type of -1 means none has been chosen yet, so the user may be
                        // asked to choose one before launching.
                        if (appInfo.appInstallType == -1) {
                            var needChoose = true
                            // For this package the chooser is offered only for user id 0 with a
                            // logged-in user, and only once per user id: the flag is written
                            // before the chooser appears. On the first eligible tap the flag goes
                            // from false to true and the chooser shows; on later taps the flag is
                            // true, so needChoose becomes false and the entry launches directly.
                            if (TextUtils.equals(appInfo.appPackageName, "com.tencent.mm")) {
                                needChoose = appInfo.userId == 0 && LoginChecker.isLoggedIn(context)
                                val hasShowDialog = SpM.getBoolean(context, "app_info", "wechat_dialog_for_cloud_" + appInfo.userId, false)
                                LogUtil.d(TAG, "createListForInstall: hasShowDialog = $hasShowDialog")
                                if (!hasShowDialog) {
                                    SpM.putBoolean(context, "app_info", "wechat_dialog_for_cloud_" + appInfo.userId, true)
                                } else {
                                    needChoose = false
                                }
                            }
                            LogUtil.d(TAG, "createListForInstall: needChoose = $needChoose")
                            if (needChoose) {
                                AITD.showInstallTypeChooser(context, appInfo.userId, appInfo.appPackageName, object : AITD.OnInstallTypeListener {
                                    override fun onResult(installType: Int) {
                                        // Choice 2 hands off to cloud install on the main fragment
                                        // and does not launch the app.
                                        if (installType == 2) {
                                            (context as MainActivity).mainFragment.showCloudInstall()
                                            return
                                        }
                                        // The choice is saved and a refresh broadcast is sent on a
                                        // worker thread, while the in-memory entry is updated at
                                        // once, so the useApp call below already sees the new
                                        // type; -1 skips saving but still continues to useApp.
                                        if (installType != -1) {
                                            ThreadUtil.runOnWorker {
                                                AloneManager.instance.saveInstallType(context, appInfo, installType)
                                                context.sendBroadcast(Intent(context.packageName + ".action.refresh.app"))
                                            }
                                            appInfo.appInstallType = installType
                                        }
                                        useApp(appInfo, view)
                                    }
                                })
                                return
                            }
                        }
                        useApp(appInfo, view)
                    } else {
                        // When the gate fails: if ads are enabled and a reward ad may be shown,
                        // watching it to the end launches the app; skipping it falls back to the
                        // payment flow. Without an ad, the payment flow is used directly, and its
                        // callback launches the app.
                        val showAd = SpStateNative.getInstance().isAdEnabled(context)
                        LogUtil.d(TAG, "onSingleClick: vip=" + VipUtil.isVip(context, true))
                        if (showAd && VipUtil.canShowRewardAd(context, false)) {
                            VipCheckManager.getInstance().showRewardVideo(context, 1, object : VipCheckManager.Callback() {
                                override fun onSkipped() {
                                    // Callbacks are posted to the main thread because they open
                                    // dialogs or start the launch.
                                    ThreadUtil.runOnMain {
                                        checkPayOrderDirect(Runnable { useApp(appInfo, view) })
                                    }
                                }

                                override fun onFinished() {
                                    ThreadUtil.runOnMain { useApp(appInfo, view) }
                                }
                            })
                        } else {
                            checkPayOrderDirect(Runnable { useApp(appInfo, view) })
                        }
                    }
                }
            } else if (item.getType() == 1) {
                if (ConnectionChecker.shouldIntercept(context)) return
                val packageName = (item as AppListItem).getItem().packageName
                StatisticUtil.reportShortcutClick(context, packageName, 0)
                // getPackageInfo throws NameNotFoundException when the package is not installed on
                // the device, and that case is turned into null here.
                val packageInfo = try {
                    context.packageManager.getPackageInfo(packageName, 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    null
                }
                val hasWechat = packageInfo != null
                // The named package is added even when it is not installed; any other shortcut
                // needs an installed package, or only a toast is shown.
                if (hasWechat || TextUtils.equals(packageName, "com.tencent.mm")) {
                    val mainActivity = context as MainActivity
                    val mainFragment = mainActivity.mainFragment
                    if (mainFragment != null) {
                        val list = ArrayList<String>()
                        list.add(packageName)
                        // Adds the shortcut's package as a new entry through the main fragment;
                        // nothing happens when the fragment is null.
                        mainFragment.addApps(list, 2, 0)
                    }
                } else {
                    Toast.makeText(context, R.string.uninstall, Toast.LENGTH_SHORT).show()
                }
            } else if (item.getType() == 4) {
                if (ConnectionChecker.shouldIntercept(context)) return
                // With room to add apps, the picker opens only after permission is granted.
                // Otherwise the user is offered a free trial if one is available, or else sent to
                // the VIP page.
                if (DeviceUtil.canAddApp(context)) {
                    StatisticUtil.reportAddAppClick(context)
                    BiReport.getInstance().clickView("主界面-分身Tab", "主界面-分身Tab-Icon位-添加分身")
                    PermissionDialogUtil.requestPermission(context, object : ListenerHelper.PermissionCallback {
                        override fun onDenied() {
                            ToastUtil.show(context, R.string.not_agree_permission)
                        }

                        override fun onGranted() {
                            val intent = Intent(context, GameListActivity::class.java)
                            context.startActivity(intent)
                            if (context is Activity) {
                                (context as Activity).overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out)
                            }
                        }
                    })
                } else {
                    if (FSU.getInstance(context).canFreeTrial()) {
                        BiReport.getInstance().clickView("主界面-分身Tab", "主界面-分身Tab-icon位-领取试用")
                        FreeTrialHelper.getInstance().requestFreeTrial(context) { status ->
                            onFreeTrialResult(status)
                        }
                    } else {
                        EventReporter.getInstance().newEvent()
                            .setEventId(121000)
                            .setEventType(26)
                            .build()
                            .report(context)
                        BiReport.getInstance().clickView("主界面-分身Tab", "主界面-分身Tab-icon位-开通VIP")
                        GameUtil.openVipPage(context as Activity)
                    }
                }
            }
        }

        override fun onLongClick(view: View): Boolean {
            // The popup needs all four conditions: not a multi-app build, no drag in progress
            // (dragState -1), no connection interception, and a valid adapter position. In every
            // case the method returns true, so the long press is consumed even when no popup
            // appears.
            if (!DualaidApkInfoUser.isMultiApp() && FlagHolder.dragState == -1 && !ConnectionChecker.shouldIntercept(context)
                && holder.adapterPosition >= 0) {
                val item = getItem(holder.adapterPosition)
                if (item == null) return true
                if (item.getType() == 0) {
                    val popupWindow = CustomPopupWindow()
                    val appInfo = (item as AppItem).getItem()
                    // The unblock entry gets no popup while the package it is checked against is
                    // still in appList.
                    if (TextUtils.equals("com.mm.tencent.unblock", appInfo.appPackageName)) {
                        var hasMMExit = false
                        if (appList.size > 0) {
                            val size = appList.size
                            for (i in 0 until size) {
                                if (TextUtils.equals("com.tencent.mm", appList[i].appPackageName)) {
                                    hasMMExit = true
                                    break
                                }
                            }
                        }
                        Log.d(TAG, "onCreateViewHolder: exitMM=$hasMMExit")
                        if (hasMMExit) return true
                    }
                    // The listener is attached after show, so the popup's callbacks have to come
                    // after this call returns.
                    popupWindow.show(context, holder.itemView, holder.adapterPosition, appInfo)
                    popupWindow.setListener(object : ActionListener() {
                        override fun onAddToHomeOver(result: Int) {
                            Log.d(TAG, "addTohomeOver: ")
                            notifyDataSetChanged()
                        }

                        override fun onCustomOver(result: Int) {
                            Log.d(TAG, "customOver: ")
                            notifyDataSetChanged()
                        }

                        // Deletion is delegated to ShortcutEditor; only its result 2 removes the
                        // entry locally.
                        override fun onDeleteOver(result: Int) {
                            val shortcutEditor = ShortcutEditor()
                            shortcutEditor.init(context)
                            shortcutEditor.deleteApp(appInfo, object : ActionListener() {
                                override fun onDeleteOver(result: Int) {
                                    if (result == 2) {
                                        // Removes every entry that matches both user id and
                                        // package, so duplicates go too; the iterator removal
                                        // avoids modifying the list while looping over it.
                                        val iterator = appList.iterator()
                                        while (iterator.hasNext()) {
                                            val entry = iterator.next()
                                            if (entry.userId == appInfo.userId &&
                                                TextUtils.equals(entry.appPackageName, appInfo.appPackageName)) {
                                                iterator.remove()
                                            }
                                        }
                                        // Saving and refreshing are posted to the main thread, so
                                        // the cache and the grid both come from the pruned
                                        // appList.
                                        ThreadUtil.runOnMain {
                                            AppListCache.save(context, appList)
                                            refresh()
                                        }
                                    }
                                }
                            })
                        }
                    })
                }
            }
            return true
        }
    }

    /**
     * Status 3 shows a network error. For any other status, the rights dialog opens only if the PU
     * free-pay check passes (and the fragment's trial state is refreshed on MainActivity);
     * otherwise a toast appears and the grid is redrawn.
     */
    private fun onFreeTrialResult(status: Int) {
        FreeTrialHelper.getInstance().setStatus(status)
        Log.d("AppShortcutGridAdapter", "status = $status")
        if (status == 3) {
            ToastUtil.show(context, R.string.network_error)
        } else {
            val freePay = PU.checkFreePay(context, true)
            Log.d("AppShortcutGridAdapter", "freePay = $freePay")
            if (freePay) {
                VipRightsDialogUtil.showDialog(context, 100, null)
                if (context is MainActivity) {
                    context.mainFragment.refreshTrialState(true)
                }
            } else {
                ToastUtil.show(context, R.string.free_trial_toast_2)
                notifyDataSetChanged()
            }
        }
    }

    fun showVipRightNotice(callback: Runnable?) {
        Log.d("AppNewRecyclerAdapter", "showVipRightDialog: ")
        FSU.getInstance(context).canFreeTrial()
        showVipRightDialog(callback)
    }

    /**
     * Opens the rights dialog with 102. The right button only reports event 33 or 9, depending on
     * whether a discount exists with isUse 0. The left button runs the callback only when the
     * free-pay check passes, and closing does nothing.
     */
    fun showVipRightDialog(callback: Runnable?) {
        VipRightsDialogUtil.showDialog(context, 102, object : RightsDialog.OnButtonClickListener {
            override fun onRightClick(rightStr: String) {
                val discountInfo = VipRightsDialogUtil.discountInfo
                if (discountInfo != null && discountInfo.isUse == 0) {
                    EventReporter.getInstance()
                        .newEvent()
                        .setEventId(121000)
                        .setEventType(33)
                        .build()
                        .report(context)
                } else {
                    EventReporter.getInstance()
                        .newEvent()
                        .setEventId(121000)
                        .setEventType(9)
                        .build()
                        .report(context)
                }
            }

            override fun onLeftClick(leftStr: String) {
                Log.d("AppNewRecyclerAdapter", "onLeftClick: ")
                if (PU.checkFreePay(context, true)) {
                    callback?.run()
                }
            }

            override fun onClose() {
            }
        })
    }

    /**
     * Second stage after a discount request: with a type-1 group and a positive end time, the
     * direct order dialog gets the callback; otherwise the rights notice is shown instead.
     */
    private fun showPayOrVipDialog(callback: Runnable) {
        val discountManager = DiscountManager.instance
        val discountGroup = discountManager.getSubGroup(context)
        if (discountGroup == null || discountGroup.groupType != 1 || discountManager.getDiscountEndTime() <= 0L) {
            showVipRightNotice(callback)
        } else {
            val payOrderDirectDialog = PayOrderDirectDialog.FACTORY.create(callback)
            payOrderDirectDialog.show((context as FragmentActivity).supportFragmentManager,
                "PayOrderDirectDialog")
        }
    }

    /**
     * Same test as showPayOrVipDialog. If it already passes, the direct order dialog opens at
     * once. Otherwise a discount is requested first (with 3), and the test is repeated in
     * showPayOrVipDialog once the request calls back.
     */
    private fun checkPayOrderDirect(callback: Runnable) {
        val discountManager = DiscountManager.instance
        val discountGroup = discountManager.getSubGroup(context)
        Log.d("AppNewRecyclerAdapter", "checkPayOrderDirectDialog: subGroup=$discountGroup")
        if (discountGroup == null || discountGroup.groupType != 1 || discountManager.getDiscountEndTime() <= 0L) {
            discountManager.requestDiscount(context, 3, Runnable {
                showPayOrVipDialog(callback)
            })
        } else {
            val payOrderDirectDialog = PayOrderDirectDialog.FACTORY.create(callback)
            payOrderDirectDialog.show((context as FragmentActivity).supportFragmentManager,
                "PayOrderDirectDialog")
        }
    }

    /**
     * Routes by install type: -1 with mirror enabled asks for a mode; 1 prepares and starts an
     * alone-type app; -1 without mirror, or 0, goes through AppAddHelper to launchApp. Any other
     * install type does nothing here.
     */
    private fun useApp(appInfo: AppEntry, view: View) {
        val installType = appInfo.appInstallType
        Log.d(TAG, "getUseView: getAppInstallType=$installType")
        val packageInfo = PackageUtil.getPackageInfo(context, appInfo.appPackageName, true)
        // Every mode choice sends the refresh broadcast first. Mode 0 takes the regular launch
        // path, mode 1 opens the mirror producer screen, and any other mode only refreshes.
        if (FeatureGate.isMirrorEnabled(context) && installType == -1) {
            PermissionHelper.instance.showModeDialog(context, appInfo, object : PermissionHelper.ModeCallback {
                override fun onModeSelected(mode: Int) {
                    context.sendBroadcast(Intent(context.packageName + ".action.refresh.app"))
                    if (mode != 0) {
                        if (mode == 1) {
                            BiReport.getInstance().putKey("da_pkg", appInfo.appPackageName)
                                .putKey("da_uid", appInfo.userId)
                                .putKey("da_install_status", if (packageInfo == null) 0 else 1)
                                .putKey("da_launch_status", "开始添加")
                                .putKey("da_launch_position", "主界面ICON")
                                .putKey("da_app_type", "独立分身")
                                .apply("da_launch_app")
                            MirrorProducerActivity.startActivity(context, appInfo.appPackageName, false, appInfo.userId)
                        }
                    } else {
                        AppAddHelper.check(context, appInfo, Runnable { launchApp(view, appInfo) })
                    }
                }
            })
        } else if (installType != -1 && installType != 0) {
            if (installType == 1) {
                BiReport.getInstance().putKey("da_pkg", appInfo.appPackageName)
                    .putKey("da_uid", appInfo.userId)
                    .putKey("da_launch_status", "开始启动应用")
                    .putKey("da_launch_position", "主界面ICON")
                    .putKey("da_install_status", if (packageInfo == null) 0 else 1)
                    .putKey("da_app_type", "独立分身")
                    .apply("da_launch_app")
                // The launch runs in the prepare callback. If AppLockManager reports the entry not
                // ready, the alone-install prompt is shown instead of starting the app.
                launcher.prepareAloneApp(context, appInfo, Runnable {
                    if (AppLockManager.getInstance().isReady(context, appInfo)) {
                        ASM.launchAloneApp(context, appInfo, false)
                    } else {
                        PermissionHelper.instance.showAloneInstall(context, appInfo)
                    }
                })
            }
        } else {
            AppAddHelper.check(context, appInfo, Runnable { launchApp(view, appInfo) })
        }
    }

    /**
     * The launch is recorded before the plugin check, so it is counted even when the check stops
     * the launch here and hands over to AppLaunchCallback.
     */
    private fun launchApp(view: View, appInfo: AppEntry) {
        AppLaunchUtil.recordLaunch(context.applicationContext, appInfo, false)
        if (!PluginHelper.getInstance().checkBeforeLaunch(context, appInfo, AppLaunchCallback(this, appInfo))) {
            return
        }
        // The launch animation is shown from the tapped view before the launch flag is cleared and
        // the app is started.
        LaunchWindowAnimation.getInstance().show(view)
        launcher.setLaunchFlag(false)
        launcher.startApp(context, appInfo)
    }

    fun showAccountUnblockDialog(activity: Context) {
        val dialog = UnblockDialog()
        dialog.setListener(object : UnblockDialog.OnConfirmListener {
            override fun onConfirm() {
                // A stored time of 0 means no unblock has been started, so it always leads to a
                // fresh start. Because of the absolute value, a stored time up to the same span in
                // the future also counts as recent.
                val unblockTime = SpM.getLong(activity, "cloud_phone", "unblock_account_time", 0L)
                // An unblock started less than 29 minutes ago can still be continued
                if (unblockTime > 0L && Math.abs((System.currentTimeMillis() - unblockTime).toDouble()) < 1.74E06) {
                    // Option id 1 continues the earlier unblock and option id 2 starts with a new
                    // account; onItemClicked branches on these ids.
                    val list = ArrayList<AITD.ItemBean>()
                    val continueText = activity.resources.getString(R.string.continue_unblock)
                    list.add(AITD.ItemBean(continueText, null, 1, true))
                    val newAccountText = activity.resources.getString(R.string.new_acount_unblock)
                    list.add(AITD.ItemBean(newAccountText, null, 2, false))
                    val choiceDialog = ChoiceDialog(activity, list)
                    choiceDialog.setListener(object : ChoiceDialog.OnItemClickListener {
                        // Back and close on the choice dialog leave the outer unblock dialog open;
                        // only an item choice dismisses it.
                        override fun onKeyBack() {
                            Log.d("AppNewRecyclerAdapter", "onKeyBack: ")
                        }

                        override fun onItemClicked(itemBean: AITD.ItemBean) {
                            Log.d("AppNewRecyclerAdapter", "onItemClicked: ${itemBean.id}, ${itemBean.isChecked}")
                            val mainActivity = activity as MainActivity
                            if (itemBean.id == 1) {
                                mainActivity.mainFragment.continueUnblock()
                            } else {
                                mainActivity.mainFragment.startUnblock(true)
                            }
                            dialog.dismiss()
                        }

                        override fun onCloseClicked() {
                            Log.d("AppNewRecyclerAdapter", "onCloseClicked: ")
                        }
                    }).show()
                } else {
                    (activity as MainActivity).mainFragment.startUnblock(true)
                    dialog.dismiss()
                }
            }
        })
        // Nothing runs until the user confirms in the shown dialog.
        dialog.show((activity as FragmentActivity).supportFragmentManager, "accountUnblockDialog")
    }

    /**
     * The panel is hidden whenever the add entry is hidden. Otherwise it shows for users without
     * rights, and for users with rights only while they can still add apps.
     */
    fun shouldShowVipPanel(): Boolean {
        return !DeviceUtil.isAddEntryHidden(context) &&
                (!VipUtil.hasRights(context) || DeviceUtil.canAddApp(context))
    }

    /**
     * Returns the live list, not a copy, so changes made by callers bypass refresh.
     */
    fun getApps(): ArrayList<AppEntry> {
        return appList
    }

    fun getShortcuts(): ArrayList<AppInfo> {
        return shortcutList
    }

    fun getAppCount(): Int {
        return appList.size
    }

    /**
     * While a launch is in progress, this call only clears the flag and leaves the animation up;
     * the next call then dismisses it.
     */
    fun dismissLaunchWindow() {
        if (!FlagHolder.isLaunching) {
            LogUtil.d("GridViewCell", "onStop: LaunchWindowAnimation disMissDialog: ")
            LaunchWindowAnimation.getInstance().dismiss()
        } else {
            FlagHolder.isLaunching = false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        // Types 0, 1 and 4 share one layout but use different holder classes; any other type falls
        // back to the base adapter.
        val viewHolder = when (viewType) {
            0 -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.item_app_new, parent, false)
                AppItemHolder(view)
            }
            1 -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.item_app_new, parent, false)
                DualaidAppViewHolder(view)
            }
            4 -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.item_app_new, parent, false)
                ListItemHolder(view)
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
        // Listeners are set or cleared explicitly from the holder's own flags, so a holder that is
        // not clickable carries no handler.
        if (viewHolder.isClickable()) {
            viewHolder.itemView.setOnClickListener(ItemClickHandler(viewHolder))
        } else {
            viewHolder.itemView.setOnClickListener(null)
        }
        if (viewHolder.isLongClickable()) {
            viewHolder.itemView.setOnLongClickListener(ItemClickHandler(viewHolder))
        } else {
            viewHolder.itemView.setOnLongClickListener(null)
        }
        return viewHolder
    }

    companion object {
        private const val TAG = "AppNewRecyclerAdapter"
    }
}
