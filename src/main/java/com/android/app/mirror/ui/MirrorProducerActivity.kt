/*
 * Drives the making of a mirror for one target package and shows its progress, with
 * MirrorProducerCore doing the actual work while this activity passes every lifecycle, permission
 * and result callback on to it. The companion starts it in one of two ways: launch mode, which
 * sets for_launch and shows no layout, or make mode, which carries the package info. onCreate
 * restores the core's counters, reads pkgName and uid, builds the UI unless in launch mode and
 * then calls startMirror with finishRunnable. When isWechat is set, the user first picks a name
 * and icon, and "start" writes those edits and calls startProduce. Otherwise the button goes
 * straight to tryRequestInstall with closeRunnable.
 */
package com.android.app.mirror.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.app.alone.AloneManager
import com.android.app.alone.producer.util.IconMergeUtility
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.ui.InitialData
import com.galtenor.kxqp.util.ThreadUtil
import com.bravorio.version.GameUtil
import com.bravorio.version.R
import com.bravorio.version.VersionManager
import com.bravorio.fsds.account.BaseActivity
import com.bravorio.fsds.account.DensityUtil
import com.bravorio.version.GameInfo
import com.bravorio.fsds.account.ImageCache
import com.bravorio.fsds.account.banner.CommonAdapter
import com.bravorio.fsds.ads.banner.CommonViewHolder
import com.bravorio.fsds.util.log.LogUtil
import app.config.GlobalConfig
import model.IconItem
import image.PreloadManager
import app.mirror.launch.MirrorProducerCore
import pkginfo.PackageUtil
import com.bravorio.fsds.ppp.ali.PU

class MirrorProducerActivity : BaseActivity(), View.OnClickListener {

    companion object {
        private const val TAG = "MirrorProducerActivity"

        /**
         * 以启动模式打开，不显示制作界面
         */
        fun startActivityForLaunchApp(
            activity: Context,
            pkgName: String,
            uid: Int
        ) {
            // Only pkgName, uid and for_launch are sent, so onCreate skips setContentView and
            // initView, and onResume does not hand closeRunnable to the core.
            Log.d(TAG, "startActivityForLaunchApp: $pkgName, $uid")
            activity.startActivity(
                Intent(
                    activity, MirrorProducerActivity::class.java
                ).apply {
                    putExtra("pkgName", pkgName)
                    putExtra("uid", uid)
                    putExtra("for_launch", true)
                })
        }

        /**
         * Java callers may omit uid, which then defaults to 0; this always goes through
         * startActivityForResult with forResult false.
         */
        @JvmOverloads
        fun startActivity(activity: Context, pkgName: String, replace: Boolean, uid: Int = 0) {
            startActivityForResult(activity, pkgName, replace, uid, false)
        }

        fun startActivityForResult(
            activity: Context,
            pkgName: String,
            replace: Boolean,
            uid: Int,
            forResult: Boolean
        ) {
            // When the target package is not found, a package info built by AloneManager for the
            // hard-coded package id and label is used instead, and is_fake records that fallback.
            val packageInfo = PackageUtil.getPackageInfo(activity, pkgName, true)
            Log.d(TAG, "startActivityForResult: $packageInfo, $replace, $uid, $forResult, $activity")
            var isReal = true
            val mirror = if (packageInfo == null) {
                isReal = false
                AloneManager.createPackageInfo(activity, "com.tencent.mm", "微信")
            } else {
                packageInfo
            }
            // If even the fallback is null, nothing is started.
            if (mirror == null) {
                Log.e(TAG, "startActivity: packageInfo is null")
                return
            }
            (activity as Activity).startActivityForResult(Intent(activity, MirrorProducerActivity::class.java).apply {
                putExtra("mirror", mirror)
                putExtra("replace", replace)
                putExtra("pkgName", pkgName)
                putExtra("uid", uid)
                putExtra("is_fake", isReal.not())
            }, 1000)
        }
    }


    /**
     * Set to this activity first thing in onCreate; the views, adapters and background icon work
     * all use it.
     */
    private lateinit var context: Context

    private var startInstall = false
    private var installStartTime = 0L
    /**
     * Created in onCreate before any saved state is read into it; IconAdapter reaches it through
     * the activity reference, which is why it is not private.
     */
    lateinit var mirrorProducerCore: MirrorProducerCore
    private lateinit var bigIcon: ImageView
    private lateinit var installView: TextView
    private lateinit var makeStatusView: TextView
    private lateinit var editAppGroup: Group
    private lateinit var makeTipsView: RecyclerView
    private lateinit var appNameEdit: EditText
    /**
     * Starts as the default picked in buildIconList and is replaced by IconAdapter clicks; onClick
     * reads it for the preview bitmap and produceApk reads it for ppath.
     */
    private var selectedIcon: IconItem? = null

    /**
     * Given to startMirror and startProduce; showMakeFinished touches views that only initView
     * sets up.
     */
    private val finishRunnable = Runnable {
        showMakeFinished()
    }
    /**
     * Given to the core in onResume and tryRequestInstall so the core can close this screen.
     */
    private val closeRunnable = Runnable {
        finishActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate: ")
        context = this
        BiReport.launchFromOther = false
        mirrorProducerCore = MirrorProducerCore(application, this, pageName)
        forLaunch = intent.getBooleanExtra("for_launch", false)
        // savedInstanceState is null on a fresh start, so each counter starts at 0 or false; after
        // recreation it gets the values from onSaveInstanceState, whose keys must match these.
        mirrorProducerCore.toInstallPermission = savedInstanceState?.getBoolean("toInstallPermission", false) ?: false
        LogUtil.debug(
            TAG,
            "onCreate: producerComplete = $savedInstanceState, $mirrorProducerCore"
        )
        mirrorProducerCore.requestDialogCount = savedInstanceState?.getInt("requestDialogCount", 0) ?: 0
        mirrorProducerCore.requestPermissionCount = savedInstanceState?.getInt("requestPermissionCount", 0) ?: 0
        mirrorProducerCore.gifInstallDialogCount = savedInstanceState?.getInt("gifInstallDialogCount", 0) ?: 0
        mirrorProducerCore.gifPermissionDialogCount =
            savedInstanceState?.getInt("gifPermissionDialogCount", 0) ?: 0
        mirrorProducerCore.installCount = savedInstanceState?.getInt("installCount", 0) ?: 0
        // Only overwritten when there is saved state; in the isWechat edit flow, buildIconList
        // later sets it again.
        savedInstanceState?.let {
            mirrorProducerCore.mirrorIconRes = it.getInt("mirrorIconRes", 0)
        }
        // uid defaults to 0 when the extra is missing, which is the case for callers that used the
        // default uid.
        mirrorProducerCore.pkgName = intent.getStringExtra("pkgName")
        mirrorProducerCore.uid = intent.getIntExtra("uid", 0)
        Log.d(TAG, "onCreate: pkgName = ${mirrorProducerCore.pkgName}, uid = ${mirrorProducerCore.uid}")
        // Compares against the hard-coded package id; this flag picks the name-and-icon editing
        // flow in initView.
        mirrorProducerCore.isWechat = TextUtils.equals(mirrorProducerCore.pkgName, "com.tencent.mm")
        // In launch mode no layout is inflated, so the lateinit views stay unset.
        if (!forLaunch) {
            setContentView(R.layout.activity_producer)
            initView()
        }
        // Runs in both modes, after the views exist, so the core can call finishRunnable back.
        mirrorProducerCore.startMirror(intent, finishRunnable)
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this::onBackClick)
        bigIcon = findViewById(R.id.icon)
        editAppGroup = findViewById(R.id.cl_edit_app)
        appNameEdit = findViewById(R.id.et_app_name)

        findViewById<View>(R.id.iv_close).setOnClickListener(this::clearAppName)
        installView = findViewById<TextView>(R.id.tv_install).apply {
            setOnClickListener(this@MirrorProducerActivity)
        }
        makeStatusView = findViewById(R.id.tv_make_status)
        // One row for each string in R.array.make_tips.
        makeTipsView = findViewById<RecyclerView>(R.id.tv_make_tips).apply {
            layoutManager = LinearLayoutManager(this@MirrorProducerActivity.context, RecyclerView.VERTICAL, false)
            val tips = resources.getStringArray(R.array.make_tips)
            adapter = TipsAdapter(this@MirrorProducerActivity.context, tips.toList())
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Adds an 8dp gap above every row except the first; with three tips, only rows
                    // 1 and 2 get the gap.
                    val position = parent.getChildAdapterPosition(view)
                    if (position != 0) {
                        outRect.top = DensityUtil.dpToPx(this@MirrorProducerActivity.context, 8f)
                    }
                }
            })
        }
        var packageInfo: PackageInfo? = null
        var iconDrawable: Drawable? = null
        // The third argument passes toInstallPermission; this package info is used only for the
        // background icon load below.
        packageInfo = PackageUtil.getPackageInfo(
            GlobalConfig.getAppContext(),
            mirrorProducerCore.pkgName,
            mirrorProducerCore.toInstallPermission
        )
        // For other packages, the launcher icon is loaded synchronously as a fallback; any
        // exception leaves iconDrawable null.
        if (!mirrorProducerCore.isWechat) {
            val packageManager = context.packageManager
            try {
                val applicationInfo = PackageUtil.getApplicationInfo(context, mirrorProducerCore.pkgName)
                Log.d(TAG, "initView: applicationInfo = $applicationInfo")
                iconDrawable = applicationInfo?.let {
                    GameUtil.loadIcon(it, packageManager)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            LogUtil.debug(TAG, "initView packageInfo = $packageInfo, iconDrawable = $iconDrawable")
            // The blocking get() must stay off the main thread; if the load fails, icon becomes
            // null and mergeIcon gets R.drawable.icon instead, together with the front drawable,
            // uid and black.
            ThreadUtil.runInBackground {
                mirrorProducerCore.icon = try {
                    PreloadManager.with(context).asFile().load(packageInfo).submit().get()
                } catch (e: Exception) {
                    null
                }
                LogUtil.debug(TAG, "initView: icon = ${mirrorProducerCore.icon}")

                val icon = mirrorProducerCore.icon
                val bitmap: Bitmap? = IconMergeUtility.mergeIcon(
                    application,
                    icon ?: R.drawable.icon,
                    R.drawable.icon_front_mirror,
                    mirrorProducerCore.uid,
                    Color.BLACK
                )
                Log.d(TAG, "produceApk: bitmap = $bitmap")

                // Views may only be touched on the main thread; if the merge gave no bitmap,
                // PreloadManager shows iconDrawable, with default_icon on error.
                ThreadUtil.runOnMainThread {
                    if (bitmap != null) {
                        bigIcon.setImageBitmap(bitmap)
                    } else {
                        PreloadManager.with(context)
                            .asDrawable()
                            .load(iconDrawable)
                            .error(R.drawable.default_icon)
                            .into(bigIcon)
                    }
                }
            }
            editAppGroup.visibility = View.GONE
            makeTipsView.visibility = View.VISIBLE
        }
        makeStatusView.text = getString(R.string.mirror_producer_running)
        val toInstallPermission = mirrorProducerCore.toInstallPermission
        // The edit screen is shown only for isWechat and only when not coming back from the
        // install-permission step.
        if (!toInstallPermission && mirrorProducerCore.isWechat) {
            // Looks up the stored record for this uid and package; it is null when none exists.
            val viewValuesChange: GameInfo? = InitialData.getInstance(context)
                .findGameInfo(-1, mirrorProducerCore.uid, mirrorProducerCore.pkgName)
            val applicationInfo = PackageUtil.getApplicationInfo(context, mirrorProducerCore.pkgName)
            val oriName: String = if (applicationInfo == null) {
                getString(R.string.wx)
            } else {
                GameUtil.loadLabel(
                    applicationInfo,
                    context.packageManager
                )
            }
            val isShareRandom = PU.isFreeTrial(context)
            // The suffix is uid + 1 when uid > 0, else 1; for example, uid 2 gives label + "3" and
            // uid 0 gives label + "1", and outside the free-trial case the app_independent string
            // goes between the label and the number.
            var defaultTitle = if (isShareRandom) {
                "${oriName}${if (mirrorProducerCore.uid > 0) mirrorProducerCore.uid + 1 else 1}"
            } else {
                "${oriName}${context.getString(R.string.app_independent)}${if (mirrorProducerCore.uid > 0) mirrorProducerCore.uid + 1 else 1}"
            }
            // A stored name that differs from the label takes precedence over the built title.
            if (viewValuesChange != null && !TextUtils.equals(oriName, viewValuesChange.appName)) {
                defaultTitle = viewValuesChange.appName
            }
            // Kept as the title unless onClick finds a non-empty typed name.
            mirrorProducerCore.customTitle = defaultTitle
            appNameEdit.hint = defaultTitle
            val appIconList = findViewById<RecyclerView>(R.id.rv_app_icon)
            // Passes the stored icon path so that icon comes up preselected; buildIconList also
            // sets mirrorIconRes and selectedIcon.
            val iconList = buildIconList(viewValuesChange?.iconPath ?: "")
            appIconList.adapter = IconAdapter(iconList, this, context)
            appIconList.setHasFixedSize(true)
            appIconList.layoutManager = GridLayoutManager(context, 3)
            makeTipsView.visibility = View.GONE
            installView.visibility = View.VISIBLE
            // onClick compares the button text with this exact string to pick the start-making
            // branch, so this text acts as the mode marker.
            installView.text = getString(R.string.start_to_make)
        } else {
            // All other cases show the install button labelled with the app's name, and the tips
            // instead of the edit group.
            installView.text = String.format(getString(R.string.install_app_mirror), GameUtil.getAppLabel(context, mirrorProducerCore.pkgName))
            bigIcon.visibility = View.VISIBLE
            editAppGroup.visibility = View.GONE
            makeTipsView.visibility = View.VISIBLE
        }
    }

    private fun clearAppName(view: View) {
        appNameEdit.setText("")
    }

    /**
     * Wrapped so closeRunnable can end the screen.
     */
    private fun finishActivity() {
        finish()
    }

    private fun onBackClick(view: View) {
        reportBackClick()
        finish()
    }

    /**
     * Used by both the back button and onBackPressed, so both report the same da_click event.
     */
    fun reportBackClick() {
        BiReport.getInstance()
            .putKey("da_activity", pageName)
            .putKey("da_view", "$pageName-Back")
            .putKey("da_pkg", mirrorProducerCore.packageName2)
            .putKey("da_uid", mirrorProducerCore.uid)
            .apply("da_click")
    }

    /**
     * Shows the install button again, which is hidden while producing, and switches the status
     * text to finished.
     */
    private fun showMakeFinished() {
        installView.visibility = View.VISIBLE
        makeStatusView.text = getString(R.string.mirror_producer_finish)
    }

    override fun onResume() {
        super.onResume()
        // In launch mode, the core's resume handling and closeRunnable are skipped.
        if (forLaunch) return
        mirrorProducerCore.onResume(closeRunnable)
    }

    override fun onPause() {
        super.onPause()
        mirrorProducerCore.onPause()
    }

    override val pageName: String
        get() = "制作分身界面"

    override fun finish() {
        super.finish()
        Log.d(TAG, "finish: ")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy: ")
        // launchFromOther is reset only when the core has nothing pending; release runs in every
        // case.
        if (!mirrorProducerCore.pending) {
            BiReport.launchFromOther = false
        }
        mirrorProducerCore.release()
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart: startInstall = $startInstall, $installStartTime")
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop: ")
        mirrorProducerCore.onStop()
    }

    /**
     * 以 for_launch 打开时为 true，此时不显示制作界面
     */
    private var forLaunch = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mirrorProducerCore.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        Log.d(TAG, "onRestoreInstanceState: ")
    }

    /**
     * The keys here mirror the reads in onCreate; adding a counter means adding it in both places.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("toInstallPermission", mirrorProducerCore.toInstallPermission)
        outState.putInt("requestDialogCount", mirrorProducerCore.requestDialogCount)
        outState.putInt("requestPermissionCount", mirrorProducerCore.requestPermissionCount)
        outState.putInt("gifInstallDialogCount", mirrorProducerCore.gifInstallDialogCount)
        outState.putInt("gifPermissionDialogCount", mirrorProducerCore.gifPermissionDialogCount)
        outState.putInt("installCount", mirrorProducerCore.installCount)
        outState.putInt("mirrorIconRes", mirrorProducerCore.mirrorIconRes)
    }

    /**
     * Builds six items: the first is merged from com_tencent_mm with the mirror front drawable,
     * and the five custom_* items are decoded plainly with skipFrontIcon true. Each item is then
     * matched against iconRes by iconPath.
     */
    private fun buildIconList(iconRes: String?): MutableList<IconItem> {
        // step 1 build all icon list
        val list = arrayListOf<IconItem>()
        val uid = mirrorProducerCore.uid
        val wxBack = IconMergeUtility.mergeIcon(
            application,
            R.drawable.com_tencent_mm, R.drawable.icon_front_mirror, uid, Color.BLACK
        )
        val wxIconPath = "${VersionManager.getInstance().dataRootPath}game_res/3rd/icon/com.tencent.mm.png"
        list.add(IconItem(name = R.drawable.com_tencent_mm, iconRes = wxBack, iconPath = wxIconPath, isIcon = true, skipFrontIcon = false))
        list.add(IconItem(name = R.drawable.custom_photo, iconRes = BitmapFactory.decodeResource(context.resources, R.drawable.custom_photo), iconPath = "custom_photo", isIcon = false, skipFrontIcon = true))
        list.add(IconItem(name = R.drawable.custom_game, iconRes = BitmapFactory.decodeResource(context.resources, R.drawable.custom_game), iconPath = "custom_game", isIcon = false, skipFrontIcon = true))
        list.add(IconItem(name = R.drawable.custom_build, iconRes = BitmapFactory.decodeResource(context.resources, R.drawable.custom_build), iconPath = "custom_build", isIcon = false, skipFrontIcon = true))
        list.add(IconItem(name = R.drawable.custom_mail, iconRes = BitmapFactory.decodeResource(context.resources, R.drawable.custom_mail), iconPath = "custom_mail", isIcon = false, skipFrontIcon = true))
        list.add(IconItem(name = R.drawable.custom_edit, iconRes = BitmapFactory.decodeResource(context.resources, R.drawable.custom_edit), iconPath = "custom_edit", isIcon = false, skipFrontIcon = true))
        // step 2  filter exist icon list
        LogUtil.debug(TAG, "getEditIconList: appInfo.iconPath = $iconRes")
        val filterList = arrayListOf<IconItem>()
        for (i in list) {
            if (TextUtils.equals(iconRes, i.iconPath)) {
                filterList.add(i)
            }
        }
        // With no match, mirrorIconRes and selectedIcon fall back to the first item.
        if (filterList.isEmpty()) {
            mirrorProducerCore.mirrorIconRes = list[0].name
            // 记录默认选中的图标
            selectedIcon = list[0]
        } else {
            mirrorProducerCore.mirrorIconRes = filterList[0].name

            // 给原本列表中的算法设置最后选择的图标
            for (i in list) {
                // Every item whose path matches is marked; mirrorIconRes takes the first match and
                // selectedIcon the last, which are the same item when paths are unique.
                i.isSelected = TextUtils.equals(iconRes, i.iconPath)
                if (i.isSelected) {
                    selectedIcon = i
                }
            }
        }
        return list
    }

    override fun onClick(v: View) {
        // Only tv_install is handled; its current text decides between starting to make and
        // installing.
        if (v.id == R.id.tv_install) {
            if (TextUtils.equals(installView.text, getString(R.string.start_to_make))) {
                // Custom icons fall into the else case and report 0.
                val iconType = mirrorProducerCore.mirrorIconRes
                // 上报点击开始制作按钮事件
                BiReport.getInstance()
                    .putKey("da_activity", pageName)
                    .putKey("da_view", "$pageName-开始制作按钮")
                    .putKey("da_pkg", mirrorProducerCore.packageName2)
                    .putKey("da_uid", mirrorProducerCore.uid)
                    .putKey(
                        "da_icon_type", when (iconType) {
                            R.drawable.com_tencent_mm -> 3 // 微信图标
                            R.drawable.icon -> 4 // 应用图标
                            else -> 0
                        }
                    )
                    .apply("da_click")
                // An empty field keeps the title chosen in initView.
                val appName = appNameEdit.text.toString()
                if (!TextUtils.isEmpty(appName)) {
                    mirrorProducerCore.customTitle = appName
                }
                editAppGroup.visibility = View.GONE
                bigIcon.visibility = View.VISIBLE
                // produceApk runs in the background while startProduce is called right away, and
                // nothing orders the two.
                ThreadUtil.runInBackground { produceApk(appName) }
                // The preview falls back to decoding R.drawable.icon when no icon was picked.
                val bmp = selectedIcon?.iconRes
                    ?: BitmapFactory.decodeResource(resources, R.drawable.icon)
                bigIcon.setImageBitmap(bmp)
                makeStatusView.text = getString(R.string.mirror_producer_running)
                installView.visibility = View.INVISIBLE
                makeTipsView.visibility = View.VISIBLE
                // From now on, the text no longer matches start_to_make, so the next click takes
                // the install branch.
                installView.text = getString(R.string.install)
                mirrorProducerCore.startProduce(finishRunnable)
            } else {
                // 启动包的启动入口，入口是制作分身页面-安装
                BiReport.launchFromOther = false
                BiReport.getInstance()
                    .putKey("da_pkg", mirrorProducerCore.packageName2)
                    .putKey("da_uid", mirrorProducerCore.uid)
                    .putKey("da_launch_status", "制作分身页面-点击安装")
                    .putKey("da_launch_position", "主界面ICON")
                    .putKey("da_app_type", "独立分身")
                    .apply("da_launch_app")
                // Passes closeRunnable so the core can finish the screen after the install
                // request.
                mirrorProducerCore.tryRequestInstall(closeRunnable)
            }
        }
    }

    /**
     * ppath is sent only when no stored record exists or the picked path differs from the stored
     * one; gname is sent only for a typed name. For example, an unchanged icon and an empty name
     * give an empty map. After the edit, the image cache is cleared and the
     * "<packageName>.action.refresh.app" broadcast is sent.
     */
    private fun produceApk(appName: String?) {
        val viewValuesChange: GameInfo? =
            InitialData.getInstance(context).findGameInfo(-1, mirrorProducerCore.uid, mirrorProducerCore.pkgName)
        val editMap = hashMapOf<String, String>()
        if (viewValuesChange == null || !TextUtils.equals(selectedIcon?.iconPath, viewValuesChange.iconPath)) {
            editMap["ppath"] = selectedIcon?.iconPath ?: ""
        }
        if (!appName.isNullOrEmpty()) {
            editMap["gname"] = appName
        }
        LogUtil.debug(TAG, "onClick: editMap = $editMap")
        VersionManager.getInstance().editAppListFile(
            viewValuesChange?.gid ?: "",
            mirrorProducerCore.pkgName,
            editMap,
            mirrorProducerCore.uid,
            false
        )
        ImageCache.getInstance(context).clear()
        val intent = Intent("${context.packageName}.action.refresh.app")
        context.sendBroadcast(intent)
    }

    /**
     * Single-choice icon grid that writes the choice straight into the activity and its core.
     */
    class IconAdapter(list: MutableList<IconItem>, val activity: MirrorProducerActivity, context: Context) : CommonAdapter<IconItem>(context, R.layout.item_edit_mirror_icon, list) {

        private fun onIconClicked(holder: CommonViewHolder, view: View) {
            // Read at click time, so the position stays correct after rebinding.
            val adapterPosition = holder.adapterPosition
            mDatas.forEachIndexed { i, item ->
                item.isSelected = (adapterPosition == i)
                if (item.isSelected) {
                    activity.mirrorProducerCore.mirrorIconRes = item.name
                    activity.selectedIcon = item
                    // skipFrontIcon reaches the core only through a click, not through the default
                    // chosen in buildIconList.
                    activity.mirrorProducerCore.skipFrontIcon = item.skipFrontIcon
                }
            }
            // Redraws every row so the previous check mark clears.
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
            val icon = holder.getView<ImageView>(R.id.iv_mirror_icon)
            icon.setImageBitmap(mDatas[position].iconRes)
            // Both the icon and the check view get the selected state, so the layout can style the
            // chosen row.
            icon.isSelected = mDatas[position].isSelected
            val holderSelect = holder.getView<ImageView>(R.id.iv_select)
            holderSelect.isSelected = mDatas[position].isSelected
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
            val holder = super.onCreateViewHolder(parent, viewType)
            // The listener is attached once for each holder, at creation, and not on every bind.
            holder.itemView.setOnClickListener {
                onIconClicked(holder, it)
            }
            return holder
        }
    }

    /**
     * 收到权限请求申请完毕
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result on to the core, which handles the requests it made.
        mirrorProducerCore.onPermissionResult(requestCode, permissions, grantResults)
    }

    override fun onBackPressed() {
        reportBackClick()
        // Reports the same back event as the back button before the default handling finishes the
        // activity.
        super.onBackPressed()
    }

}
