/*
 * Makes a mirror copy of another app for its hosting activity, installs that copy and then
 * launches it. startMirror reads the intent through handleAppInfo. In launch-only mode it starts
 * an existing mirror right away. Otherwise it goes through the storage-permission check when an
 * obb file exists, and then to startProduce, which builds the apk on a background thread and
 * returns to the main thread to call tryRequestInstall. Install permission goes through
 * openUnknownSourcesSettings and request code 100, and the install result is seen both by a
 * package-change listener and by onResume. The activity must forward its lifecycle, permission and
 * activity results here and call release on destroy; flags such as startInstall, resumed,
 * autoLaunched and hasAutoLaunchApp carry state between those callbacks.
 */
package app.mirror.launch

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.android.app.alone.AloneManager
import com.android.app.alone.producer.Producer
import com.android.app.alone.producer.ProducerManager
import com.android.app.alone.producer.util.MirrorHelper
import com.android.app.mirror.ui.MirrorProducerActivity
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.ReportReceiver
import com.galtenor.kxqp.util.ListenerHelper
import com.galtenor.kxqp.util.IntentUtil
import com.galtenor.kxqp.util.RewardAdUtil
import com.galtenor.kxqp.util.ThreadUtil
import com.bravorio.version.GameUtil
import com.bravorio.version.R
import com.bravorio.fsds.account.ApkInstaller
import com.bravorio.fsds.account.AppState
import com.bravorio.fsds.account.DialogUtil
import com.bravorio.fsds.account.PermissionDialogUtil
import com.bravorio.fsds.ads.banner.LaunchWindowAnimation
import app.config.GlobalConfig
import pkginfo.PackageUtil
import com.bravorio.fsds.ppp.ali.PU
import page.PageNameProvider
import image.PreloadManager

import java.io.File
import java.util.Locale
import kotlin.math.abs

/**
 * MirrorProducerActivity 的非UI核心逻辑抽取类
 */
class MirrorProducerCore(
    application: Application,
    val activity: MirrorProducerActivity,
    uiName: String
) {

    /**
     * Only its packageManager is used, for install-permission checks and launch-intent lookups.
     */
    private var application: Application? = application
    /**
     * Used as da_activity and as the prefix of dialog names in reports; only this class can change
     * it.
     */
    var uiName: String? = uiName
        private set

    private val TAG = "MirrorProducerCore"
    /**
     * Besides the install request itself, this count is reported by onResume, the package listener
     * and autoLaunchApp, so their events carry the number of install attempts made so far.
     */
    var installCount = 0 //安装次数

    var requestDialogCount = 0 //安装对比次数

    // 安装应用权限请求次数
    var requestPermissionCount = 0

    // 继续安装GIF弹窗展示次数
    var gifInstallDialogCount = 0

    // 安装权限GIF弹窗展示次数
    var gifPermissionDialogCount = 0

    /**
     * Source app from the "mirror" extra; startProduce does nothing while this is null.
     */
    private var packageInfo: PackageInfo? = null
    /**
     * Cached between startProduce calls; once set, the icon is not loaded again.
     */
    var icon: File? = null
    /**
     * Set by startProduce from ProducerManager; every install step returns early while it is null.
     */
    private var producer: Producer? = null
    /**
     * True when pkgName is com.tencent.mm; such a mirror skips icon loading and, in startMirror,
     * skips producing unless toInstallPermission is set.
     */
    var isWechat = false
    /**
     * Main-thread handler for the delayed finish tasks; release removes anything still queued.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * When true, a finished install closes the activity instead of launching the mirror, and the
     * title shows the update text.
     */
    private var replace = false
    /**
     * When true, startProduce skips loading the app icon.
     */
    private var fake = false
    /**
     * Launch-only mode: startMirror starts an existing mirror and never produces or installs.
     */
    private var forLaunch = false
    /**
     * Set by the mirror launch callback; it blocks further autoLaunchApp calls and makes onStop
     * finish the activity.
     */
    private var hasAutoLaunchApp = false

    /**
     * -1 means no icon resource; the value is passed to produce and also picks the GIF variant in
     * the continue-install dialog.
     */
    var mirrorIconRes = -1
    /**
     * Mirror index from the intent, defaulting to 0; startProduce turns it into the title suffix.
     */
    var uid = -1

    var pkgName: String? = null
    /**
     * True when the source app has a main obb file; startMirror then asks for storage permission
     * before producing, and the flag is passed to produce.
     */
    private var hasObb = false

    /**
     * Taken right before the request-101 launch so that handleActivityResult can measure how soon
     * a result came back.
     */
    private var launchTime = 0L

    /**
     * Ensures autoLaunchApp starts at most one launch per instance.
     */
    private var autoLaunched = false
    /**
     * Kept together with launchUid for the logs and reports written when the launch result
     * arrives.
     */
    private var launchPkgName: String? = null
    private var launchUid = -1
    /**
     * startInstall and installStartTime are set after ApkInstaller.install; onResume reads them to
     * judge whether the install went through.
     */
    private var startInstall = false
    private var installStartTime = 0L
    /**
     * True between onResume and onPause; the package listener only auto-launches while this is
     * true.
     */
    private var resumed = false
    /**
     * Set when a request-101 result is accepted; it stops the 10 s fallback in autoLaunchApp from
     * finishing the activity.
     */
    private var hasOnActivityResult = false
    /**
     * When not empty, replaces the computed mirror title in startProduce.
     */
    var customTitle: String? = null

    /**
     * When true, produce receives 0 instead of the front overlay drawable.
     */
    var skipFrontIcon = false

    var pending = false

    fun checkStoragePermission(
        successBlock: Runnable? = null, cancelBlock: Runnable? = null
    ) {
        // When storage access is already available, the dialog is skipped and production starts at
        // once with only successBlock; cancelBlock is used only by the dialog's left button.
        val requestStorage = GlobalConfig.checkExternalStorage(activity, false)
        Log.d(TAG, "handleStoragePermisson: $requestStorage")
        if (!requestStorage) {

            // The exposure event is sent before the dialog is shown, so every display is counted
            // once.
            BiReport.newReport().putKey("da_activity", uiName).putKey(
                "da_dialog", "$uiName-存储权限提示申请弹窗"
            ).putKey(
                "da_pkg", packageInfo?.packageName
            ).putKey("da_uid", uid).apply("da_dialog_exposure")
            val label = activity.getString(R.string.request_media_for_mirror)
            PermissionDialogUtil.showStorageDialog(activity, label, {
                //左边按钮点击
                val c = activity.getString(R.string.wont)
                BiReport.newReport().putKey("da_activity", uiName).putKey(
                    "da_dialog", "$uiName-存储权限提示申请弹窗"
                ).putKey(
                    "da_pkg", packageInfo?.packageName
                ).putKey("da_uid", uid).putKey(
                    "da_view", "$uiName-存储权限提示申请弹窗-${c}"
                ).apply("da_click")


                // Declining also logs a failed mirror attempt for missing storage permission, and
                // only then runs cancelBlock.
                BiReport.newReport().putKey(
                    "da_pkg", packageInfo?.packageName
                ).putKey("da_uid", uid).putKey(
                    "da_launch_status", "添加独立分身失败-未授予存储权限"
                ).putKey("da_launch_position", "主界面ICON").putKey(
                    "da_app_type", "独立分身"
                ).apply("da_launch_app")
                cancelBlock?.run()

            }, {
                //右边按钮点击
                BiReport.newReport().putKey("da_activity", uiName).putKey(
                    "da_dialog", "$uiName-存储权限提示申请弹窗"
                ).putKey("da_pkg", packageInfo?.packageName).putKey("da_uid", uid).putKey(
                    "da_view", "$uiName-存储权限提示申请弹窗-去授予"
                ).apply("da_click")

                // The tap time lets StoragePermissionCallback measure how quickly a denial came
                // back.
                val startTime = System.currentTimeMillis()
                val view = PermissionDialogUtil.createPermissionView(
                    activity, R.array.write_external_storage
                )
                // Asks with request code 4; onPermissionResult later routes the system result to
                // ListenerHelper.permissionListener and clears it.
                PermissionDialogUtil.requestPermission(
                    activity, 4, StoragePermissionCallback(
                        this, view, successBlock, startTime
                    )
                )
                // The explanation view stays on screen during the system prompt; both callback
                // paths hide it.
                PermissionDialogUtil.showView(activity, view)
            })
        } else {
            startProduce(successBlock, null)
        }
    }


    /**
     * 存储权限回调
     */
    private class StoragePermissionCallback(
        private val core: MirrorProducerCore,
        private val view: View,
        private val runnable: Runnable?,
        private val startTime: Long
    ) : ListenerHelper.PermissionListener {

        /**
         * A denial with no rationale to show that arrives within 1000 ms of the tap opens the app
         * settings page instead. For example, a diffTime of 400 opens settings, while a diffTime
         * of 3000 only hides the view.
         */
        override fun onPermissionDenied() {
            Log.d(core.TAG, "onPermissionDenied: ")
            val endTime = System.currentTimeMillis()
            val diffTime = abs(endTime - startTime)
            val showRequestPermissionRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(
                    core.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            Log.d(
                core.TAG,
                "handleStoragePermisson onClickRight: showRequestPermissionRationale = $showRequestPermissionRationale, diffTime = $diffTime"
            )
            if (!showRequestPermissionRationale && diffTime <= 1000) {
                // When no settings intent is returned, nothing opens and only the view is hidden.
                val intent = IntentUtil.getAppSettingsIntent(core.activity.packageName)
                if (intent != null) {
                    core.activity.startActivity(intent)
                }
            }
            PermissionDialogUtil.hideView(view)
        }

        /**
         * On grant, production starts with the original success runnable and no cancel block.
         */
        override fun onPermissionGranted() {
            Log.d(core.TAG, "onPermissionGranted: ")
            PermissionDialogUtil.hideView(view)
            core.startProduce(runnable, null)
        }
    }

    fun startMirror(intent: Intent, uiRunnable: Runnable) {
        // Must run first, because pkgName, uid, forLaunch, hasObb and packageInfo all come from
        // the intent here.
        handleAppInfo(intent)
        isWechat = TextUtils.equals(pkgName, "com.tencent.mm")
        // An explicit icon resource from the caller is kept; the fallback applies only while
        // mirrorIconRes is still -1.
        if (isWechat && mirrorIconRes == -1) {
            mirrorIconRes = R.drawable.com_tencent_mm
        }
        // Registered before any launch so that the callback cannot be missed. In launch-only mode
        // it dismisses the launch animation and finishes 100 ms later; release unregisters it.
        MirrorHelper.setMirrorLaunchCallBack {
            Log.d(TAG, "onCreate: setMirrorLaunchCallBack forLaunch = $forLaunch")
            hasAutoLaunchApp = true
            if (forLaunch) {
                handler.postDelayed({
                    LaunchWindowAnimation.getInstance()
                        .setLaunchStatus(false).dismissDialog()
                    Log.d(TAG, "onCreate: setMirrorLaunchCallBack finish")
                    activity.finish()
                }, 100)
            }
        }

        // Launch-only path: the mirror's package name comes from Producer.getAlonePkgName. When it
        // has no launch intent the activity just closes, and either way the method returns without
        // producing or writing the onCreate report.
        if (forLaunch) {
            val pkg = Producer.getAlonePkgName(pkgName, uid)

            val launchIntent = application!!.packageManager.getLaunchIntentForPackage(pkg)

            if (launchIntent != null) {
                autoLaunchApp(launchIntent, activity, pkgName!!, uid)
            } else {
                activity.finish()
            }
            return
        } else {
            //仅生成分身的才上报log
            BiReport.newReport().putKey("da_activity", uiName).putKey(
                "da_pkg", packageInfo?.packageName
            ).putKey("da_uid", uid).putKey(
                "da_ui_event_name", "onCreate"
            ).apply("da_ui_activity_event")
        }

        // Returns before producing unless toInstallPermission has already been set.
        if (isWechat && !toInstallPermission) {
            //微信默认使用内置图标，只需检测权限
            return
        }

        // uiRunnable is passed only on the path without an obb file; the storage path is called
        // with no callbacks.
        if (!hasObb) {
            startProduce(uiRunnable, null)
        } else {
            checkStoragePermission(null, null)
        }
    }


    // Getter方法
    val packageName2: String?
        get() = packageInfo?.packageName

    /**
     * 处理应用信息
     */
    private fun handleAppInfo(intent: Intent) {
        // Reads the source app, replace, is_fake, pkgName, uid (default 0) and for_launch extras.
        packageInfo = intent.getParcelableExtra("mirror")
        replace = intent.getBooleanExtra("replace", false)
        if (replace) {
            activity.findViewById<TextView>(com.kwad.sdk.R.id.title)?.text =
                activity.getString(R.string.update_mirror)
        }
        fake = intent.getBooleanExtra("is_fake", false)
        pkgName = intent.getStringExtra("pkgName")
        uid = intent.getIntExtra("uid", 0)
        forLaunch = intent.getBooleanExtra("for_launch", false)
        // The obb check applies only when producing; launch-only mode keeps hasObb false.
        if (!forLaunch) {
            try {
                if (GlobalConfig.getAppContext().obbDir != null) {
                    // The source app's obb folder is derived from this app's own obbDir by
                    // swapping the package name in the path. For example, a path ending in
                    // Android/obb/<host> becomes Android/obb/<source>.
                    val obbDir =
                        GlobalConfig.getAppContext().obbDir.absolutePath.replace(
                            GlobalConfig.getAppContext().packageName, packageInfo!!.packageName
                        )
                    // Follows the main obb naming scheme; versionCode 120 with package a.b gives
                    // main.120.a.b.obb.
                    val fileName = "main.${packageInfo!!.versionCode}.${packageInfo!!.packageName}.obb"
                    // One package counts as having an obb even when the file is absent.
                    hasObb =
                        File(obbDir, fileName).exists() || TextUtils.equals(packageInfo!!.packageName, "com.tencent.tmgp.pubgmhd")
                    Log.d(TAG, "handleAppInfo: obbDir = $obbDir, hasObb = $hasObb")
                }
            } catch (e: Exception) {
                // Any failure here, such as a missing packageInfo, leaves hasObb false, and the
                // method continues.
                e.printStackTrace()
            }
        }
        Log.d(
            TAG,
            "handleAppInfo: $packageInfo, $replace, uid=$uid, fake=$fake, launch=$forLaunch"
        )
    }

    /**
     * 处理Activity结果
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(
            TAG,
            "onActivityResult: requestCode = $requestCode, resultCode = $resultCode, data = $data, hasAutoLaunchApp = $hasAutoLaunchApp, forLaunch = $forLaunch, launchPkgName = $launchPkgName, launchUid = $launchUid"
        )
        // Code 100 is the unknown-sources settings page opened by openUnknownSourcesSettings. The
        // grant result is reported, and the install is requested whether or not permission was
        // granted.
        if (requestCode == 100) {
            if (Build.VERSION.SDK_INT >= 26) {
                val canInstall = application!!.packageManager.canRequestPackageInstalls()
                Log.d(TAG, "onActivityResult: canRequestPackageInstalls = $canInstall")
                BiReport.newReport().putKey("da_pkg", launchPkgName)
                    .putKey("da_uid", uid).putKey(
                        "da_launch_status", "授予安装应用权限-" + if (canInstall) {
                            "成功"
                        } else {
                            "失败"
                        }
                    ).putKey("da_request_permission_times", requestPermissionCount).putKey(
                        "da_app_type", "独立分身"
                    ).apply("da_launch_app")

                // toInstallPermission is cleared only when a producer exists, so a later
                // tryRequestInstall without permission opens settings again rather than installing
                // at once.
                requestInstall(producer)
                if (producer != null) {
                    toInstallPermission = false
                }
            }
        } else if (requestCode == 101) {
            val diffTime = abs(System.currentTimeMillis() - launchTime)
            Log.d(
                TAG,
                "onActivityResult: requestCode = 101, $resultCode, hasAutoLaunchApp = $hasAutoLaunchApp, diffTime = $diffTime"
            )
            // For example, a cancel 120 ms after launch is dropped. hasOnActivityResult then stays
            // false, so the 10 s fallback can still finish the activity.
            if (resultCode == Activity.RESULT_CANCELED && diffTime < 300) {
                Log.e(TAG, "onActivityResult: 部分机型关联启动后，实际能启动成功但是立马会返回取消，过滤掉这种场景")
                return
            }
            hasOnActivityResult = true
            // When the mirror launch callback has already fired, no report is written here; only
            // launch-only mode finishes.
            if (hasAutoLaunchApp) {
                if (forLaunch) {
                    Log.d(TAG, "onActivityResult: finish")
                    activity.finish()
                }
                return
            }
            // Any non-OK result shows the retry toast and dismisses the launch animation; the
            // report and finish below run for every accepted result.
            if (resultCode != Activity.RESULT_OK) {
                Toast.makeText(
                    activity, "启动分身应用失败，请点击\"打开\"", Toast.LENGTH_SHORT
                ).show()
                LaunchWindowAnimation.getInstance().setLaunchStatus(false)
                    .dismissDialog()
            }
            BiReport.newReport().putKey("da_pkg", launchPkgName).putKey(
                "da_uid", launchUid
            ).putKey(
                "da_launch_status",
                if (resultCode == Activity.RESULT_OK) "和独立引擎交互_打开" else "和独立引擎交互_取消"
            ).putKey("da_launch_position", "主界面ICON").putKey(
                "da_ad_app_is_foreground", AppState.isForeground()
            ).putKey("da_app_type", "独立分身").apply("da_launch_app")
            Log.d(TAG, "onActivityResult: finish")
            activity.finish()
        }
    }

    /**
     * 查询已安装的包
     */
    fun queryInstalledPackage(pkg: String?): PackageInfo? {
        // onResume treats a null result as the mirror not being installed.
        return PackageUtil.getPackageInfo(GlobalConfig.getAppContext(), pkg, true)
    }

    /**
     * 释放资源
     */
    fun release() {
        // Clearing the callback and the handler also drops any queued 100 ms or 10 s finish tasks,
        // so they cannot run after destroy.
        MirrorHelper.setMirrorLaunchCallBack(null)
        handler.removeCallbacksAndMessages(null)
        Log.d(TAG, "onDestroy: ")
    }

    /**
     * 处理暂停事件
     */
    fun onPause() {
        // While paused, the package listener records the install but does not auto-launch.
        resumed = false
        Log.d(TAG, "onPause: ")
    }

    /**
     * 处理权限结果
     */
    fun onPermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first grant result is read. An empty result array leaves the listener in place;
        // otherwise it is cleared after one dispatch, so later results are ignored.
        if (grantResults.isNotEmpty() && ListenerHelper.permissionListener != null) {
            Log.d(TAG, "onRequestPermissionsResult: $requestCode, ${grantResults[0]}")
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ListenerHelper.permissionListener?.onPermissionGranted()
            } else {
                ListenerHelper.permissionListener?.onPermissionDenied()
            }
            ListenerHelper.permissionListener = null
        }
    }


    /**
     * 处理恢复事件
     */
    fun onResume(runnable: Runnable?) {
        resumed = true
        Log.d(TAG, "onResume: startInstall = $startInstall, $installStartTime")
        // Runs only after requestInstall has started an install and a producer exists.
        if (startInstall && installStartTime > 0 && producer != null) {
            // A resume within 1000 ms of starting the install is skipped, and the flags are kept
            // so the next resume is judged instead; for example, a resume at 600 ms is ignored.
            if (abs(System.currentTimeMillis() - installStartTime) < 1000) {
                Log.e(TAG, "onResume: 授权安装权限回来发起安装瞬间的resume，过滤掉这种场景")
                return
            }
            // Cleared before checking, so each install attempt is judged once.
            startInstall = false
            installStartTime = 0
            val target: PackageInfo? = queryInstalledPackage(producer!!.getTargetPackageName())
            Log.d(TAG, "onResume: target = $target, replace = $replace")
            // Installed: an update just closes the activity, while a new mirror is launched under
            // the source package name and uid.
            if (target != null) {
                if (replace) {
                    activity.finish()
                } else {
                    val launchIntent = application!!.packageManager.getLaunchIntentForPackage(
                        producer!!.getTargetPackageName()
                    )
                    autoLaunchApp(launchIntent, activity, producer?.getSourcePackageName()!!, uid)
                }
            } else {
                // Not installed: with install permission (always below API 26), dialog type 1
                // offers to continue installing; without it, type 0 leads to the settings page and
                // counts a permission request.
                val installed = if (Build.VERSION.SDK_INT >= 26) {
                    application!!.packageManager.canRequestPackageInstalls()
                } else {
                    true
                }
                showGifForInstallDialog(activity, if (installed) 1 else 0, packageInfo?.packageName,
                    uid,
                    Runnable {
                        if (installed) {
                            requestInstall(producer)
                        } else {
                            requestPermissionCount++
                            openUnknownSourcesSettings()
                        }
                    })
                Toast.makeText(activity, "检测到您未安装，如需重新安装请点击安装按钮！", Toast.LENGTH_SHORT)
                    .show()
                BiReport.newReport().putKey("da_pkg", packageInfo?.packageName).putKey(
                    "da_uid", uid
                ).putKey(
                    "da_launch_status", "添加独立分身失败-用户取消安装"
                ).putKey("da_launch_position", "主界面ICON").putKey(
                    "da_app_type", "独立分身"
                ).putKey("da_install_times", installCount).putKey(
                    "da_launch_from", if (BiReport.launchFromOther) "安装兜底页" else null
                ).apply("da_launch_app")
            }
        }
    }

    /**
     * Set once the unknown-sources settings page has been opened. tryRequestInstall reads it so
     * the page is not reopened, handleActivityResult clears it, and startMirror checks it on the
     * isWechat path.
     */
    var toInstallPermission = false


    /**
     * 处理停止事件
     */
    fun onStop() {
        Log.d(TAG, "onStop: hasAutoLaunchApp = $hasAutoLaunchApp")
        // Once the mirror has been launched, leaving the screen closes this activity.
        if (hasAutoLaunchApp) {
            activity.finish()
        }
    }

    /**
     * dialogType 1 is the continue-install dialog and 0 the install-permission dialog, matching
     * the companion constants. rightRunnable runs after the confirm button dismisses the dialog.
     */
    private fun showGifForInstallDialog(
        context: Context,
        dialogType: Int,
        pkg: String?,
        uid: Int,
        rightRunnable: Runnable,
    ) {
        val dialog = DialogUtil.createDialog(context, R.layout.dialog_gif_for_install)
        // This local uiName hides the field: it comes from the context's pageName or falls back to
        // a fixed page label.
        val uiName = (context as? PageNameProvider)?.pageName ?: "制作分身界面"
        val dialogStr = if (dialogType == 1) {
            "$uiName-继续安装提醒GIF弹窗"
        } else {
            "$uiName-应用安装权限提醒GIF弹窗"
        }

        // Pre-increment per type, so the first showing of a dialog reports 1; every click and
        // exposure event from this showing carries that number.
        val requestDialogTimes = if (dialogType == 1) {
            ++gifInstallDialogCount
        } else {
            ++gifPermissionDialogCount
        }

        val imgGif = dialog.findViewById<ImageView>(R.id.iv_gif)
        val tvTitle = dialog.findViewById<TextView>(R.id.tv_title)
        val tvContent = dialog.findViewById<TextView>(R.id.tv_content)
        val btnCancel = dialog.findViewById<TextView>(R.id.btn_left)
        // Cancel only logs and dismisses; no install or settings step follows.
        btnCancel.setOnClickListener {
            BiReport.newReport().putKey("da_activity", uiName).putKey("da_dialog", dialogStr)
                .putKey("da_view", "$dialogStr-取消").putKey("da_pkg", pkg).putKey("da_uid", uid)
                .putKey("da_request_dialog_times", requestDialogTimes).apply("da_click")
            dialog.dismiss()
        }
        val btnConfirm = dialog.findViewById<TextView>(R.id.btn_right)
        // Lowercased with the root locale so that the brand cases below match regardless of device
        // language.
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.ROOT)
        Log.d(TAG, "showGifForInstallDialog: dialogType=$dialogType，Build.MANUFACTURER=$manufacturer")
        // Any other dialogType keeps the layout's default text and loads no GIF.
        when (dialogType) {
            DIALOG_TYPE_INSTALL_PERMISSION -> {
                val gif = "https://images.example/app_img/188/1732786601395110.gif"
                PreloadManager.instance.with(context).load(gif).into(imgGif)
                tvTitle.text = context.getString(R.string.install_permission_title)
                tvContent.text = context.getString(R.string.install_permission_desc)
                btnConfirm.text = context.getString(R.string.to_open_permission_install)
            }


            // The GIF depends on the lowercased manufacturer (four named brands or any other) and
            // on mirrorIconRes: the com_tencent_mm drawable, R.drawable.icon, or anything else
            // including -1.
            DIALOG_TYPE_CONTINUE_INSTALL -> {
                tvTitle.text = context.getString(R.string.continue_install_title)
                tvContent.text = context.getString(R.string.continue_install_desc)
                btnConfirm.text = context.getString(R.string.continue_install)
                //1.华为
                //2.vivo
                //3.oppo
                //4.小米
                //5.其他
                //不同手机安装弹窗
                val url = when (manufacturer) {
                    "huawei" -> when (mirrorIconRes) {
                        R.drawable.com_tencent_mm -> "https://images.example/app_img/200/1732786960784804.gif"
                        R.drawable.icon ->
                            "https://images.example/app_img/195/1732786895289292.gif"

                        else ->
                            "https://images.example/app_img/220/1739757739996098.gif"
                    }

                    "xiaomi" -> when (mirrorIconRes) {
                        R.drawable.com_tencent_mm ->
                            "https://images.example/app_img/201/1732786971612573.gif"

                        R.drawable.icon -> "https://images.example/app_img/196/1732786908909317.gif"
                        else -> "https://images.example/app_img/223/1739757810614215.gif"
                    }

                    "vivo" -> when (mirrorIconRes) {
                        R.drawable.com_tencent_mm ->
                            "https://images.example/app_img/199/1732786949903677.gif"

                        R.drawable.icon -> "https://images.example/app_img/194/1732786884917378.gif"
                        else -> "https://images.example/app_img/222/1739757788883472.gif"
                    }

                    "oppo" -> when (mirrorIconRes) {
                        R.drawable.com_tencent_mm ->
                            "https://images.example/app_img/198/1732786938623304.gif"

                        R.drawable.icon -> "https://images.example/app_img/193/1732786873449509.gif"
                        else -> "https://images.example/app_img/221/1739757763482662.gif"
                    }

                    else -> when (mirrorIconRes) {
                        R.drawable.com_tencent_mm ->
                            "https://images.example/app_img/197/1732786923927948.gif"

                        R.drawable.icon -> "https://images.example/app_img/189/1732786862283446.gif"
                        else -> "https://images.example/app_img/219/1739757445927953.gif"
                    }
                }
                PreloadManager.instance.with(context).load(url).into(imgGif)
            }
        }
        // The dialog is dismissed before the action runs; the report uses the button's current
        // text, so the two dialog types log different view names.
        btnConfirm.setOnClickListener {
            dialog.dismiss()
            BiReport.newReport().putKey("da_activity", uiName).putKey(
                "da_dialog", dialogStr
            ).putKey("da_view", "$dialogStr-${btnConfirm.text}").putKey("da_pkg", pkg).putKey(
                "da_uid", uid
            ).putKey("da_request_dialog_times", requestDialogTimes).apply("da_click")
            rightRunnable.run()
        }
        // Outside touches cannot dismiss the dialog. The back key is only logged, and returning
        // false leaves the key unconsumed.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnKeyListener { _: DialogInterface, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                BiReport.newReport().putKey("da_activity", uiName).putKey(
                    "da_dialog", dialogStr
                ).putKey("da_view", "$dialogStr-Back键").putKey("da_uid", uid).putKey(
                    "da_pkg", pkg
                ).putKey("da_request_dialog_times", requestDialogTimes).apply("da_click")
            }
            false
        }
        RewardAdUtil.showDialog(dialog)
        // The exposure event is sent after showing, with the display count chosen above.
        BiReport.newReport().putKey("da_activity", uiName).putKey(
            "da_dialog", dialogStr
        ).putKey("da_pkg", pkg).putKey("da_uid", uid).putKey(
            "da_request_dialog_times", requestDialogTimes
        ).apply("da_dialog_exposure")
    }

    /**
     * 开始制作分身
     * 已有icon时不会重复加载
     */
    fun startProduce(
        successBlock: Runnable? = null, cancelBlock: Runnable? = null
    ) {
        // Without a source app nothing happens: no report is sent and neither callback runs.
        packageInfo ?: return

        BiReport.newReport().putKey("da_pkg", packageInfo?.packageName).putKey(
            "da_uid", uid
        ).putKey("da_launch_status", "开始制作分身").putKey(
            "da_launch_position", "主界面ICON"
        ).putKey("da_app_type", "独立分身").apply("da_launch_app")
        // Both loading the icon and producing the apk run off the main thread; only the callbacks
        // return to it.
        ThreadUtil.runInBackground {
            Log.d(TAG, "produceApk: fake = $fake, m = $isWechat")
            // The icon is loaded once and cached in the field. Fake and WeChat mirrors rely on
            // mirrorIconRes instead. The blocking get() is only allowed because this runs on a
            // background thread.
            if (!fake && !isWechat && icon == null) {
                try {
                    icon = PreloadManager.instance.with(GlobalConfig.getAppContext()).asFile()
                        .load(packageInfo).placeholder(R.drawable.com_tencent_mm).submit()
                        .get()
                } catch (e: Throwable) {
                    Log.d(TAG, "produceApk: load icon exception = ${e.message}")
                    reportProduceFailure(e)
                    // A failed icon load ends this run after the failure report, so no install is
                    // requested.
                    return@runInBackground
                }
            }
            Log.d(TAG, "produceApk: icon = $icon")
            val label = GameUtil.loadLabel(
                packageInfo!!.applicationInfo, GlobalConfig.getAppContext().packageManager
            )
            // When no producer is found, produce is skipped but the success report and the
            // main-thread step still run, and tryRequestInstall then returns at its null check.
            producer = ProducerManager.getInstance().getProducer(packageInfo!!.packageName)
            val mirrorUid = uid
            try {
                // Title suffix: uid 0 gives "1", and any uid above 0 gives uid + 1. For example,
                // label Foo with uid 2 gives "Foo3" on free trial; otherwise the app_independent
                // text is placed between label and number.
                val sb = if (PU.isFreeTrial(activity)) {
                    label + (if (mirrorUid > 0) (mirrorUid + 1) else "1")
                } else {
                    label + activity.getString(R.string.app_independent) + (if (mirrorUid > 0) (mirrorUid + 1) else "1")
                }
                producer?.produce(
                    icon,
                    mirrorIconRes,
                    if (skipFrontIcon) 0 else R.drawable.icon_front_mirror,
                    if (TextUtils.isEmpty(customTitle)) sb else customTitle,
                    label,
                    mirrorUid,
                    getAbiName(),
                    hasObb
                )
                BiReport.newReport().putKey("da_pkg", packageInfo?.packageName)
                    .putKey("da_uid", uid).putKey("da_launch_status", "制作分身成功")
                    .putKey("da_launch_position", "主界面ICON").putKey(
                        "da_app_type", "独立分身"
                    ).apply("da_launch_app")
                // successBlock runs before the install is requested, and cancelBlock is handed on
                // to tryRequestInstall.
                ThreadUtil.runOnMain {
                    successBlock?.run()
                    tryRequestInstall(cancelBlock)
                }
            } catch (e: Throwable) {
                Log.d(TAG, "performExecute: has exception = ${e.message}")
                // Failures thrown by produce are reported the same way as icon failures, and no
                // install follows.
                reportProduceFailure(e)
            }
        }
    }

    /** Reports a mirror that could not be made (da_launch_app) and logs the cause. */
    private fun reportProduceFailure(e: Throwable) {
        BiReport.newReport().putKey("da_pkg", packageInfo?.packageName).putKey(
            "da_uid", uid
        ).putKey(
            "da_launch_status", "添加独立分身失败-生成分身异常"
        ).putKey("da_launch_position", "主界面ICON").putKey("da_app_type", "独立分身")
            .putKey("da_exception_detial", e.message).apply("da_launch_app")
        e.printStackTrace()
    }


    /**
     * 请求安装
     */
    fun requestInstall(p: Producer?) {
        Log.d(TAG, "requestInstall: $p")
        // Nothing happens unless a producer is given and its apk file exists.
        val producer = p ?: return
        //申请安装
        if (producer.getApkFile() != null && producer.getApkFile().exists()) {
            // Each call replaces the previous listener, which is set before the install starts so
            // that the broadcast cannot be missed. It reacts only to added or replaced events for
            // the target package, and it unregisters itself only once a launch intent is found.
            ReportReceiver.setPackageChangeListener { context, action, packageName ->
                if (TextUtils.equals(
                        action, Intent.ACTION_PACKAGE_ADDED
                    ) || TextUtils.equals(
                        action, Intent.ACTION_PACKAGE_REPLACED
                    )
                ) {
                    Log.d(
                        TAG,
                        "requestInstall: setPackageChange=$context, $packageName, ${producer.getTargetPackageName()}, ${producer.getSourcePackageName()}, resumeStatus=$resumed"
                    )
                    if (TextUtils.equals(packageName, producer.getTargetPackageName())) {
                        val launchIntent =
                            context.packageManager.getLaunchIntentForPackage(producer.getTargetPackageName())
                        Log.d(
                            TAG,
                            "requestInstall: launchIntentForPackage=$launchIntent"
                        )
                        launchIntent?.let {
                            BiReport.newReport().putKey("da_pkg", producer.getSourcePackageName()).putKey(
                                "da_uid", uid
                            ).putKey(
                                "da_launch_status", "添加分身成功"
                            ).putKey("da_launch_position", "主界面ICON").putKey(
                                "da_app_type", "独立分身"
                            ).putKey(
                                "da_ad_app_is_foreground", AppState.isForeground()
                            ).putKey("da_install_times", installCount).putKey(
                                "da_launch_from", if (BiReport.launchFromOther) "安装兜底页" else null
                            ).apply("da_launch_app")

                            // Auto-launch happens only for a new mirror while this screen is in
                            // front; otherwise onResume handles the follow-up.
                            if (!replace && resumed) {
                                autoLaunchApp(launchIntent, activity, producer.getSourcePackageName()!!, uid)
                            }
                            ReportReceiver.setPackageChangeListener(null)
                        }
                    }
                }
            }

            // The permission state is only reported here; the install is started either way.
            val installed = if (Build.VERSION.SDK_INT >= 26) {
                application!!.packageManager.canRequestPackageInstalls()
            } else {
                true
            }
            // installCount is pre-incremented, so the first install attempt is reported as 1.
            BiReport.newReport().putKey("da_pkg", producer.getSourcePackageName()).putKey(
                "da_uid", uid
            ).putKey("da_launch_status", "分身发起安装").putKey(
                "da_launch_position", "主界面ICON"
            ).putKey("da_app_type", "独立分身").putKey(
                "da_install_times", ++installCount
            ).putKey(
                "da_request_permission_times", requestPermissionCount
            ).putKey(
                "da_has_install_permission", if (installed) 1 else 0
            ).putKey(
                "da_launch_from", if (BiReport.launchFromOther) "安装兜底页" else null
            ).apply("da_launch_app")

            ApkInstaller.install(GlobalConfig.getAppContext(), producer.getApkFile())
            // Recorded after the installer is started so that onResume can both ignore the
            // immediate resume and check the result later.
            installStartTime = System.currentTimeMillis()
            startInstall = true
        }
    }


    /**
     * Does nothing below API 26; the result comes back to handleActivityResult as request code
     * 100.
     */
    private fun openUnknownSourcesSettings() {
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                val uri = Uri.parse("package:${activity.packageName}")
                //注意这个是8.0新API
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
                activity.startActivityForResult(intent, 100)
                // Set only once the page has opened; if opening fails, the install is attempted
                // directly instead.
                toInstallPermission = true
            } catch (e: Exception) {
                e.printStackTrace()
                requestInstall(producer)
            }
        }
    }

    /**
     * Without permission on API 26+, the first call opens settings and counts a request, and a
     * call after that page was opened installs directly. For example: call 1 opens settings, call
     * 2 installs.
     */
    fun tryRequestInstall(failBlock: Runnable? = null) {
        Log.d(TAG, "requestInstallWrapper: $toInstallPermission, $producer")
        producer ?: run {
            Log.e(TAG, "requestInstallWrapper: producer is null")
            return
        }
        if (Build.VERSION.SDK_INT >= 26) {
            val canInstall = application!!.packageManager.canRequestPackageInstalls()
            Log.d(TAG, "requestInstallWrapper: canRequestPackageInstalls=$canInstall")
            //未获取安装权限
            if (!canInstall) {
                if (toInstallPermission) {
                    // 已打开过设置页，不再重复打开，直接发起安装
                    toInstallPermission = false
                    requestInstall(producer)
                } else {
                    requestPermissionCount++
                    openUnknownSourcesSettings()
                }
            } else {
                // When permission is already held, the grant is logged before the install.
                BiReport.newReport().putKey("da_pkg", packageInfo?.packageName).putKey(
                    "da_uid", uid
                ).putKey(
                    "da_launch_status", "授予安装应用权限-已授予"
                ).putKey("da_request_permission_times", requestPermissionCount).putKey(
                    "da_app_type", "独立分身"
                ).apply("da_launch_app")
                requestInstall(producer)
            }
        } else {
            requestInstall(producer)
        }
    }


    fun autoLaunchApp(
        launchIntent: Intent?, context: Activity, packageName: String, uid: Int
    ) {
        Log.d(TAG, "autoLaunchApp: $launchIntent, $packageName, $uid, $hasAutoLaunchApp")
        // Rejects a missing intent, an empty package name, or any instance that has already
        // launched or seen the launch callback, so at most one launch is attempted.
        if (launchIntent == null || TextUtils.isEmpty(packageName) || autoLaunched || hasAutoLaunchApp) {
            Log.e(TAG, "autoLaunchApp: error params")
            return
        }
        // The package, uid and intent go to AloneManager before the activity is started below.
        AloneManager.launchApp(
            context, packageName, uid, 2, launchIntent
        )
        // The flags are set before startActivityForResult, so a launch that throws is not retried
        // by later calls.
        autoLaunched = true
        launchPkgName = packageName
        launchUid = uid
        // The "start launching" event is written only when producing, not in launch-only mode.
        if (!forLaunch) {
            BiReport.newReport().putKey("da_pkg", packageName).putKey("da_uid", uid).putKey(
                "da_launch_status", "开始启动应用"
            ).putKey("da_launch_position", "主界面ICON").putKey(
                "da_ad_app_is_foreground", AppState.isForeground()
            ).putKey("da_install_times", installCount).putKey(
                "da_app_type", "独立分身"
            ).putKey("da_launch_from", if (BiReport.launchFromOther) "安装兜底页" else null).apply("da_launch_app")

        }
        try {
            BiReport.newReport().putKey("da_pkg", packageName).putKey("da_uid", uid).putKey(
                "da_launch_status", "和独立引擎交互"
            ).putKey("da_launch_position", "主界面ICON").putKey(
                "da_ad_app_is_foreground", AppState.isForeground()
            ).putKey("da_install_times", installCount).putKey(
                "da_app_type", "独立分身"
            ).apply("da_launch_app")
            // Recorded immediately before the start, for the 300 ms cancel filter in
            // handleActivityResult.
            launchTime = System.currentTimeMillis()
            context.startActivityForResult(launchIntent, 101)
            // Fallback: if no accepted request-101 result has arrived 10 s later, the animation is
            // dismissed and the activity finishes.
            handler.postDelayed({
                Log.d(
                    TAG, "autoLaunchApp: post delay 10s hasOnActivityResult = $hasOnActivityResult"
                )
                if (!hasOnActivityResult) {
                    Log.d(TAG, "autoLaunchApp: finish")
                    LaunchWindowAnimation.getInstance().setLaunchStatus(false)
                        .dismissDialog()
                    context.finish()
                }
            }, 10 * 1000.toLong())
        } catch (e: Exception) {
            Log.e(TAG, "autoLaunchApp: has exception = ${e.message}")
            e.printStackTrace()
        }

    }

    fun getAbiName(): String {
        // Wraps resolveAbi and logs the result; startProduce passes this value to produce.
        return resolveAbi().also { Log.e(TAG, "getAbiName: $it") }
    }

    private fun resolveAbi(): String {
        // The canonical file resolves links, so the ABI is read from the real folder name. For
        // example, "arm64" gives arm64-v8a, "arm" gives armeabi-v7a, "x86_64" gives x86_64, and
        // any other name without arm or 64 gives x86.
        val libDir = GameUtil.getNativeLibraryDir(packageInfo)
        val name = File(libDir).canonicalFile.name
        return if (name.contains("arm")) {
            if (name.contains("64")) {
                "arm64-v8a"
            } else {
                "armeabi-v7a"
            }
        } else {
            if (name.contains("64")) {
                "x86_64"
            } else {
                "x86"
            }
        }
    }

    /**
     * dialogType values for showGifForInstallDialog; onResume passes the matching literals 1 and
     * 0.
     */
    companion object {
        private const val DIALOG_TYPE_INSTALL_PERMISSION = 0
        private const val DIALOG_TYPE_CONTINUE_INSTALL = 1
    }
}
