/*
 * Opens a URL passed as the "url" extra inside a cloned WeChat instance of the multi-app space and
 * decides which instance to use. onCreate starts loading the virtual space in the background if
 * needed. checkEnterStatus then refills the static pendingApps, safeApps and loggedInApps lists
 * and returns either a result code or a uid. One candidate goes straight to checkVmAndEnter, which
 * polls through the handler until the space is loaded and then calls enterMultiWeChatUi; several
 * logged-in candidates are shown in a bottom popup grid whose clicks take the same path. startApp
 * either asks a helper package to open the URL or starts the WeChat web view inside the chosen
 * uid, and onStop sends any deferred request and finishes the activity.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.PackageChecker;
import com.bravorio.version.AppInfo;
import com.bravorio.fsds.account.BaseActivity;
import com.mibelor.maid.core.ScreenUtil;
import com.bravorio.fsds.common.SpUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.fsds.wra.PMW;
import com.bravorio.fsds.ads.banner.LaunchWindowAnimation;
import com.mibelor.maid.core.util.ResourceHelper;
import com.bravorio.fsds.account.MultiAppManager;
import com.bravorio.version.ViewBackgroundUtil;
import com.galtenor.kxqp.repository.IconCache;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficalAccountManagerActivity extends BaseActivity
        implements View.OnClickListener {
    private static final String TAG = "OfficalAccountManager";

    /**
     * Set by checkCanEnterUi only when exactly one instance qualifies; being static and never
     * reset here, it keeps the last chosen uid across activity instances.
     */
    public static int enterUid = -1;

    private Context context;

    /**
     * Static working lists shared by every caller of checkEnterStatus, which clears them first:
     * pendingApps collects candidate instances, safeApps collects instances flagged safe before
     * their login state is asked of a helper package, and loggedInApps holds those confirmed
     * logged in, which the popup grid and startApp later read.
     */
    private static List<AppInfo> pendingApps = new ArrayList<>();
    private static List<AppInfo> loggedInApps = new ArrayList<>();
    private static List<AppInfo> safeApps = new ArrayList<>();

    private View popupView;
    private PopupWindow popupWindow;

    //应用列表
    private GridView gridView;
    /**
     * Guards hidePopupAnimated so that a second back press or touch during the exit animation does
     * not start another one.
     */
    private boolean animating;

    private AppListAdapter adapter;
    /**
     * Comes from the "url" extra and is handed to WeChat either as "rawUrl" or inside the bundle
     * sent to the helper package.
     */
    private String url;
    /**
     * Set together by startApp when the helper gave no answer and the instance was not running;
     * onStop sends the stored intent once and clears all three.
     */
    private boolean pendingLaunch;
    private AppInfo pendingInfo;
    private Intent pendingIntent;
    /**
     * Kept so that each new launch dialog can remove the previous one-minute auto-close before
     * posting its own.
     */
    private Runnable closeRunnable;

    /**
     * Message 100 carries the target uid in arg1 and reposts itself every 100 ms until the virtual
     * space reports loaded. Message.obtain(msg) makes a copy because the message being handled is
     * still in use by the looper and cannot be sent again.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 100){
                Log.d(TAG, "handleMessage: MSG_CHECK_VM_LOAD_AND_START_APP");
                boolean vmLoaded = PackageChecker.isVmLoaded();
                if(vmLoaded){
                    enterMultiWeChatUi(msg.arg1);
                }else{
                    // Dropping queued 100 messages keeps at most one poll pending.
                    handler.removeMessages(100);
                    handler.sendMessageDelayed(Message.obtain(msg), 100);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.item_offical_account);
        Intent intent = getIntent();
        // A missing or empty url ends the activity at once, and the return keeps the rest of
        // onCreate from running after finish.
        if(intent != null){
            url = intent.getStringExtra("url");
            if(TextUtils.isEmpty(url)){
                finish();
                return;
            }
        }
        initView();

        // Loading runs on a background thread and any error is only printed; the handler poll in
        // checkVmAndEnter is what waits for it.
        boolean vmLoaded = PackageChecker.isVmLoaded();
        if(!vmLoaded){
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try{
                        PackageChecker.getInstance().initVm(context);
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                }
            });
        }

        // checkEnterStatus reads isVmLoaded itself, so whether the background load has already
        // finished decides which of its two paths runs.
        int result = checkEnterStatus(context);
        Log.d(TAG, "onCreate: result = "+result);
        if(result != RESULT_CODE_NONE){
            switch (result){
                case RESULT_CODE_ONE_WECHAT_LOGGED:
                    // This code comes only from selectWeChatApp, which adds exactly one entry to
                    // loggedInApps before returning it, so index 0 is present.
                    int uid = loggedInApps.get(0).getUid();
                    Log.d(TAG, "onCreate: uid = "+uid);
                    checkVmAndEnter(uid);
                    break;
                case RESULT_CODE_LOGGED_WECHAT_LIST:
                    // The popup is shown after a short delay so the activity window can be
                    // attached first; showSelectGrid also retries by itself if showing throws.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSelectGrid();
                        }
                    }, 100);
                    break;
                default:
                    //结果为uid,直接进
                    checkVmAndEnter(result);
                    break;
            }
        }else{
            finish();
        }
    }

    /**
     * Builds a full-width, wrap-height popup listing loggedInApps. Tapping a cell sends its uid to
     * checkVmAndEnter, and any dismissal finishes the activity.
     */
    private void showSelectGrid() {
        popupView = LayoutInflater.from(this).inflate
                (R.layout.ly_gridview_offical_account_manager_popup_window, null, false);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupView.setLayoutParams(params);
        // MeasureSpec value 0 means unspecified with size 0, so the view is measured at its
        // natural size.
        popupView.measure(0, 0);
        popupWindow = new PopupWindow(popupView, ScreenUtil.getScreenWidth(context),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The grid id is resolved by name at runtime from this package's resources.
        int grid = getResources().getIdentifier("grid_view", "id", getPackageName());
        gridView = popupView.findViewById(grid);
        adapter = new AppListAdapter();
        // setItems copies the entries into the adapter's own list, so a later checkEnterStatus
        // that clears loggedInApps does not empty the grid.
        adapter.setItems(loggedInApps);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<AppInfo> adapterItems = adapter.getItems();
                AppInfo appInfo = adapterItems.get(position);
                checkVmAndEnter(appInfo.getUid());
            }
        });

        // The background is transparent, and setFocusable(false) overrides the true passed to the
        // constructor. With outside touches not dismissing the popup, a touch outside it reaches
        // the activity, whose onTouchEvent starts the exit animation.
        ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(colorDrawable);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.d(TAG, "onDismiss");
                // Because dismissal ends the activity, hiding the popup through back or an outside
                // touch also closes this screen.
                if(!isFinishing()) finish();
            }
        });

        if(popupWindow!=null && !popupWindow.isShowing()) {
            //显示失败时稍后重试
            try {
                // The anchor view only supplies the window; Gravity.BOTTOM with zero offsets puts
                // the popup at the bottom edge. Each retry 200 ms later inflates a completely new
                // popup.
                View view = findViewById(R.id.share_center_main_top);
                Log.d(TAG, "showSelectGrid: view = "+view);
                popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.bottom_ok_in);
                popupView.startAnimation(anim);
            } catch (Exception e) {
                e.printStackTrace();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSelectGrid();
                    }
                }, 200);
            }
        }
    }

    // -1表示无法进入，1表示只有一个已登录的微信，2表示有多个已登录的微信需弹出框让用户选择，其他值为直接进入的uid
    private static final int RESULT_CODE_NONE = -1;
    private static final int RESULT_CODE_ONE_WECHAT_LOGGED = 1;
    private static final int RESULT_CODE_LOGGED_WECHAT_LIST = 2;

    /**
     * Clears the three static lists and picks a path. If the space is not loaded, only the first
     * installed WeChat in getAllApps is checked through its copied preference file. If it is
     * loaded, every uid is scanned by checkCanEnterUi.
     */
    public static int checkEnterStatus(Context context) {
        boolean vmLoaded = PackageChecker.isVmLoaded();
        pendingApps.clear();
        loggedInApps.clear();
        safeApps.clear();
        ArrayList<AppInfo> appInfoList = InitialData
                .getInstance(context).getAllApps();

        if(!vmLoaded){
            //虚拟空间没有启动,只判断有没有微信登录过
            return selectWeChatApp(context, appInfoList);
        }
        return checkCanEnterUi(context);
    }

    /**
     * Scans uids 0 through maxUid inclusive and takes at most one WeChat entry per uid. Safe
     * entries go to safeApps and the rest to pendingApps. Example: WeChat at uid 0 (not safe,
     * logged in) and uid 2 (not safe, not logged in) gives two pending entries; the filter leaves
     * one logged-in entry, so 0 is returned and used as the uid.
     */
    private static int checkCanEnterUi(Context context) {
        int maxUid = MultiAppManager.getMaxUid(context);
        Log.d(TAG, "checkCanEnterOfficalUI:"
                + " maxUid = " + maxUid);

        // Becomes true only for safe entries, and it only decides whether the helper packages are
        // queried.
        boolean hasWeChatApp = false;
        //先查找出已加入多开中的微信
        for (int a = 0; a <= maxUid; a++) {
            ArrayList<AppInfo> appInfos = InitialData.getInstance
                    (context).getApps(-1, a);
            Log.d(TAG, "checkCanEnterOfficalUI: appInfos size = "
                    + appInfos.size());
            for(int index = 0; index < appInfos.size(); index++){
                String appPackageName = appInfos.get(index).getAppPackageName();
                Log.d(TAG, "checkCanEnterOfficalUI: "+appPackageName);
                if("com.tencent.mm".equals
                        (appPackageName)){
                    AppInfo appInfo = appInfos.get(index);
                    if(appInfo.getSafe()){
                        safeApps.add(appInfo);
                        hasWeChatApp = true;
                    }else{
                        pendingApps.add(appInfo);
                    }
                    // Stopping at the first match means a uid with duplicate WeChat entries
                    // contributes only one.
                    break;
                }
            }
        }
        Log.d(TAG, "onCreate: "+pendingApps.size()+", "+safeApps.size()+", "+hasWeChatApp);

        if(hasWeChatApp){
            // The query may append safe entries to pendingApps, so it must run before the size
            // checks below.
            queryLoginStatus(context);
        }
        if(pendingApps.size() == 1){
            //只有一个,直接进
            enterUid = pendingApps.get(0).getUid();
            Log.d(TAG, "checkCanEnterOfficalUI: "+enterUid);

            // checkHasLogin returns true for safe entries without reading any file.
            boolean hasLogin = checkHasLogin(context, pendingApps.get(0));
            if(hasLogin){
                loggedInApps.add(pendingApps.get(0));
                return enterUid;
            }else{
                return RESULT_CODE_NONE;
            }
        }else{
            if(pendingApps.size() > 1){
                // With several candidates, each one is checked and only logged-in entries are
                // kept. Exactly one logged-in entry gives its uid, several give the list code, and
                // none gives -1.
                for(int a = 0; a < pendingApps.size(); a++){
                    boolean hasLogin = checkHasLogin(context, pendingApps.get(a));
                    if(hasLogin){
                        loggedInApps.add(pendingApps.get(a));
                    }
                }
                Log.d(TAG, "checkCanEnterOfficalUI: login = "+loggedInApps.size());
                if(loggedInApps.size() == 1){
                    //只有一个已登录的微信,直接进
                    enterUid = loggedInApps.get(0).getUid();
                    return enterUid;
                }else if(loggedInApps.size() > 1){
                    //登录的微信大于1个,选择微信
                    return RESULT_CODE_LOGGED_WECHAT_LIST;
                }else{
                    return RESULT_CODE_NONE;
                }
            }else{
                return RESULT_CODE_NONE;
            }
        }
    }

    /**
     * Groups safeApps by owning helper package. An entry without one gets the package saved under
     * "ext_app_info"/"pkg", which is also written back into that AppInfo. Each package is then
     * asked once for login state, and every entry it reports is appended to pendingApps with its
     * running flag set.
     */
    private static void queryLoginStatus(Context context) {
        //需要安全进程查询
        String ffhPkg = SpUtil.getString(context, "ext_app_info", "pkg", "");
        HashMap<String, Integer> tmps = new HashMap<>();
        for(int a = 0; a < safeApps.size(); a++){
            AppInfo appInfo = safeApps.get(a);
            String appFfhPkg = appInfo.getBelongFfhPkg();
            if(TextUtils.isEmpty(appFfhPkg)){
                appInfo.setBelongFfhPkg(ffhPkg);
                appFfhPkg = ffhPkg;
            }
            Log.d(TAG, "checkCanEnterOfficalUI: ffhPkg = "+appFfhPkg);
            // Only the key set of this map is read below; the per-package counts are stored but
            // not used.
            int cnt = 1;
            if(tmps.get(appFfhPkg) != null){
                cnt = tmps.get(appFfhPkg) + 1;
            }
            tmps.put(appFfhPkg, cnt);
        }
        Log.d(TAG, "checkCanEnterOfficalUI: starttime");
        Set<String> keySet = tmps.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()){
            String key = iterator.next();
            Log.d(TAG, "checkCanEnterOfficalUI: key = "+key);
            Bundle info = null;
            try {
                info = PackageChecker.callExtApp(context, "check_wechat_login_status", key, null, true);
                // With no reply, the helper's "<pkg>.act.action.ext" activity is started and that
                // package is skipped, so its instances do not become candidates on this pass.
                if(info == null){
                    Intent intent = new Intent(key+".act.action.ext");
                    intent.setPackage(key);
                    context.startActivity(intent);
                    continue;
                }
                String res = info.getString("has_login_wechat_info");
                Log.d(TAG, "checkCanEnterOfficalUI: info = "+res);
                if(!TextUtils.isEmpty(res)){
                    try {
                        // Expects an array such as [{"uid":3,"running":true}], which marks the
                        // safe entry with uid 3 as running and adds it to pendingApps. optInt
                        // makes a missing uid read as 0, and a uid listed twice is appended twice.
                        JSONArray jsonArray = new JSONArray(res);
                        for(int a = 0; a < jsonArray.length(); a++){
                            JSONObject object = jsonArray.getJSONObject(a);
                            int uid = object.optInt("uid");
                            boolean running = object.optBoolean("running");
                            for(int b = 0; b < safeApps.size(); b++){
                                AppInfo appInfo1 = safeApps.get(b);
                                if(appInfo1.getUid() == uid){
                                    appInfo1.setRunning(running);
                                    pendingApps.add(appInfo1);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "checkCanEnterOfficalUI: endTime");
    }

    /**
     * Only the first WeChat entry in the list is considered. If it is logged in, it becomes the
     * single loggedInApps entry and code 1 is returned; otherwise the result is -1.
     */
    private static int selectWeChatApp(Context context, ArrayList<AppInfo> appInfoList) {
        //查找安装的微信列表
        boolean hasWeChatApp = false;
        for(int a = 0; a < appInfoList.size(); a++){
            String appPackageName = appInfoList.get(a).getAppPackageName();
            if("com.tencent.mm".equals
                    (appPackageName)) {
                pendingApps.add(appInfoList.get(a));
                hasWeChatApp = true;
                break;
            }
        }
        if(hasWeChatApp){
            boolean hasLogin = checkHasLogin(context, pendingApps.get(0));
            if(hasLogin){
                loggedInApps.add(pendingApps.get(0));
                return RESULT_CODE_ONE_WECHAT_LOGGED;
            }else{
                return RESULT_CODE_NONE;
            }
        }else{
            return RESULT_CODE_NONE;
        }
    }

    /**
     * Copies the instance's WeChat preference file into this app's shared_prefs under a per-uid
     * name, reads "isLogin", and then deletes the copy. Example: uid 3 reads
     * dataDir/gameplugins/3/com.tencent.mm/shared_prefs/com.tencent.mm_preferences.xml into
     * com.tencent.mm_sp_3.xml, while uid 0 has no uid folder in the source path.
     */
    private static boolean checkHasLogin(Context context, AppInfo appInfo) {
        if (appInfo.getSafe()) {
            return true;
        } else {
            int uid = appInfo.getUid();
            Log.d(TAG, "start checkHasLogin: " + uid);
            String srcFile = (context.getApplicationInfo().dataDir) +
                    "/gameplugins/"
                    + (uid > 0 ? uid + "/" : "")
                    + "com.tencent.mm/shared_prefs/com.tencent.mm_preferences.xml";
            String destFile = (context.getApplicationInfo().dataDir)
                    + "/shared_prefs/com.tencent.mm_sp_" + uid + ".xml";
            try {
                File srcFileTmp = new File(srcFile);
                if (srcFileTmp.exists()) {
                    PackageChecker.getInstance().copyFile(srcFileTmp, new File(destFile));
                } else {
                    // A missing source file is only logged, and the preference read below still
                    // runs.
                    Log.d(TAG, srcFile + "不存在");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String name = "com.tencent.mm_sp_" + uid;
            // MODE_MULTI_PROCESS makes Android check the file on disk for changes even if this
            // preferences name was already loaded in the process, so a freshly copied file is
            // read.
            SharedPreferences preferences = context.getSharedPreferences(name,
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            boolean islogin = false;
            if (preferences != null) {
                islogin = preferences.getBoolean("isLogin", false);
                Log.d(TAG, "islogin = " + islogin);
            }
            try {
                File file = new File(destFile);
                // Deleting the copy keeps an old file from being read on the next check.
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "end checkHasLogin: " + uid + ", " + islogin);
            return islogin;
        }
    }

    /**
     * Enters at once if the space is loaded. Otherwise it queues message 100 with the uid,
     * replacing any queued one, so a later tap overrides an earlier uid still waiting.
     */
    private void checkVmAndEnter(int result) {
        boolean vmLoaded = PackageChecker.isVmLoaded();
        Log.d(TAG, "checkVmLoadedAndEnterOfficalUI: " + vmLoaded);

        if(vmLoaded){
            enterMultiWeChatUi(result);
            return;
        }

        Message message = handler.obtainMessage(100);
        message.arg1 = result;
        handler.removeMessages(100);
        handler.sendMessageDelayed(message, 100);
    }

    /**
     * Safe instances take their running state from the helper's reply; other instances ask
     * MultiAppManager. A running instance is switched to directly. Otherwise a launch dialog is
     * shown, closed after one minute, before starting the app. If no AppInfo is found, the
     * activity finishes.
     */
    private void enterMultiWeChatUi(int uid) {
        AppInfo appInfoTmp = findLoggedInApp(uid);
        boolean running;
        if(appInfoTmp != null && appInfoTmp.getSafe()){
            running = appInfoTmp.isRunning();
        }else{
            running = MultiAppManager.getInstance().isAppRunning("com.tencent.mm", uid);
        }

        Log.d(TAG, "1enterMultiWeChatOfficalUI: " + uid+ ", "+running);

        if(running){
            //已经在后台运行,直接切换过去
            startApp(uid);

        }else{

            //没有在运行
            AppInfo appInfo = findAppInList(uid);
            Log.d(TAG, "enterMultiWeChatOfficalUI: "+appInfo);

            if(appInfo != null){
                LaunchWindowAnimation.getInstance().setAppInfo
                        (appInfo).setActive(true).showDialog(context);
                handler.removeCallbacks(closeRunnable);
                //一分钟后关闭面板
                closeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        LaunchWindowAnimation.getInstance().setActive(false).dismiss();
                    }
                };

                // 60 * 1000 = 60000 ms, the one-minute auto-close.
                handler.postDelayed(closeRunnable, 60 * 1000);

                startApp(uid);
            }else{
                Log.d(TAG, "enterMultiWeChatOfficalUI: finish");
                finish();
            }
        }
    }

    private AppInfo findLoggedInApp(int uid) {
        for(int a = 0; a < loggedInApps.size(); a++){
            if(loggedInApps.get(a).getUid() == uid){
                return loggedInApps.get(a);
            }
        }
        return null;
    }

    /**
     * Looks the uid up in the adapter's own copy when the grid was built, because loggedInApps is
     * static and may have been refilled since.
     */
    private AppInfo findAppInList(int uid) {
        if(adapter != null){
            List<AppInfo> items = adapter.getItems();
            for(int a = 0; a < items.size(); a++){
                if(items.get(a).getUid() == uid){
                    return items.get(a);
                }
            }
        }else{
            if(loggedInApps.size() > 0){
                return loggedInApps.get(0);
            }
        }
        return null;
    }

    /**
     * Safe instances are asked through their helper package to open the URL, with uid and url in
     * the bundle, and a non-null reply ends the work here. Other instances get an explicit intent
     * to WeChat's web view activity, carrying the URL as "rawUrl" and started inside the uid
     * through PMW on a worker thread.
     */
    private void startApp(int uid) {
        // 需要安全进程查询
        AppInfo appInfo = findLoggedInApp(uid);
        if (appInfo != null && appInfo.getSafe()) {
            Bundle bundle = new Bundle();
            bundle.putInt("uid", uid);
            bundle.putString("url", url);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            Bundle infoFromMulti = PackageChecker.callExtApp(context, "launch_wechat_offical_account",
                    appInfo.getBelongFfhPkg(), intent);
            if(infoFromMulti == null){
                // The instance is not running, so it is started first and the URL request is kept
                // for onStop, which runs once this activity is no longer visible.
                if(!appInfo.isRunning()) {
                    Log.d(TAG, "startApp: startAppNew");
                    MultiAppManager.getInstance().startApp
                            (context, appInfo.getPath(), appInfo.getAppPackageName(), appInfo
                                            .getUid(), appInfo.withPlugin);
                    pendingLaunch = true;
                    pendingInfo = appInfo;
                    pendingIntent = intent;
                }else{
                    // The instance is already running, so the request is sent a second time inside
                    // this log call, and its reply is only logged.
                    Log.d(TAG, "startApp: infoFromMulti = "+ PackageChecker.callExtApp
                            (context, "launch_wechat_offical_account", appInfo.getBelongFfhPkg(),
                                    intent));
                }
            }
        } else {
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    ThreadUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent("android.intent.action.MAIN");
                            intent.addCategory("android.intent.category.LAUNCHER");
                            // The new-task flag is set because the intent is started from a worker
                            // thread rather than from this activity's own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setClassName("com.tencent.mm",
                                    "com.tencent.mm.plugin.webview.ui.tools.WebviewMpUI");
                            intent.putExtra("rawUrl", url);
                            int ret = PMW.getInstance().startActivity(uid, intent);
                            Log.d(TAG,
                                    "2enterMultiWeChatOfficalUI: " + uid+", "+ret);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    /**
     * Closes the launch dialog and sends any deferred URL request exactly once. The activity then
     * finishes 200 ms later, so leaving the screen in any way ends it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
        LaunchWindowAnimation.getInstance().dismiss();
        if(pendingLaunch){

            Bundle infoFromMulti = PackageChecker.callExtApp(context, "launch_wechat_offical_account",
                    pendingInfo.getBelongFfhPkg(),
                    pendingIntent);
            pendingLaunch = false;
            pendingInfo = null;
            pendingIntent = null;
            Log.d(TAG, "startApp: infoFromMulti = "+infoFromMulti);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarColor(context, R.color.transparent);
    }

    /**
     * Removing all handler callbacks stops the load poll, popup retries and the one-minute
     * auto-close from running after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void initView() {

    }

    /**
     * Returns true only when it starts the exit animation. It returns false when an animation is
     * already running, no popup is showing, or the activity is finishing, which lets callers fall
     * back to default handling.
     */
    private boolean hidePopupAnimated() {
        if (animating) {
            return false;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            if (!isFinishing()) {
                animating = true;
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.bottom_ok_out);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            if (!isFinishing()) {
                                // Dismissing fires the popup's onDismiss, which finishes the
                                // activity.
                                popupWindow.dismiss();
                            }
                        }
                        // The reference is dropped even if the popup could not be dismissed, so a
                        // later hide call finds nothing to animate.
                        popupWindow = null;
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                popupView.startAnimation(anim);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The first back press animates the popup away, which ends the activity through onDismiss;
        // without a popup to hide, back behaves as usual.
        if (!hidePopupAnimated()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "onTouchEvent: "+event.getAction());
        // Only a touch-down on the activity itself, outside the popup, starts hiding it.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            hidePopupAnimated();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Caches one grid cell's views in the cell's tag so recycled cells skip the findViewById
     * lookups.
     */
    class ViewHolder {
        View rootView;
        ImageView icon;
        TextView nameView;
    }

    /**
     * Keeps its own copy of the entries. getItems returns that internal list, and both the click
     * handler and findAppInList index into it.
     */
    class AppListAdapter extends BaseAdapter {

        private List<AppInfo> items = new ArrayList();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getAppInfo(position);
        }

        public void setItems(List<AppInfo> itemList) {
            items.clear();
            items.addAll(itemList);
        }

        public List<AppInfo> getItems() {
            return items;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public AppInfo getAppInfo(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_offical_account, null);
                viewHolder = new ViewHolder();

                viewHolder.rootView = convertView.findViewById(R.id.rl_root);
                int screenWidth = ScreenUtil.getScreenWidth(context);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                        (screenWidth / 4, screenWidth / 4);
                viewHolder.rootView.setLayoutParams(params);

                viewHolder.icon = convertView.findViewById(R.id.iv_icon);

                viewHolder.nameView = convertView.findViewById(R.id.tv_name);

                //设置背景选择器
                ViewBackgroundUtil.setBackgroundDrawable
                        (R.drawable.dr_light_bg, convertView, convertView.getContext());

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            AppInfo appInfo = items.get(position);
            // The label shows the uid plus one, so uid 0 appears as "Name(1)".
            viewHolder.nameView.setText(appInfo.getAppName() + "(" + (appInfo.getUid()+1) + ")");
            bindIcon(viewHolder, appInfo);
            return convertView;
        }

        /**
         * Tries sources in order: the bitmap already on the AppInfo, then IconCache by icon path,
         * then, if the path has no separator, a resource named by it. Every bitmap found is marked
         * per uid through decorateIcon. Only when all of these fail is the path loaded as a file
         * by the image loader, with default_icon as the placeholder.
         */
        private void bindIcon(ViewHolder viewHolder, AppInfo appInfo) {
            String appIconPath = appInfo.getAppIconPath();
            Bitmap bitmap = appInfo.getAppIcon();
            BitmapDrawable drawable = null;
            if (bitmap != null) {
                drawable = decorateIcon(appInfo, bitmap);
            } else {
                bitmap = IconCache.getInstance(context)
                        .getIcon(appInfo.getIconPath());
                if (bitmap != null) {
                    drawable = decorateIcon(appInfo, bitmap);
                }
            }
            if (drawable == null) {
                if (!TextUtils.isEmpty(appIconPath)) {
                    if (!appIconPath.contains(File.separator)) {
                        try {
                            bitmap = ResourceHelper.getIconBitmap(context, appIconPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (bitmap != null) {
                            drawable = decorateIcon(appInfo, bitmap);
                        }
                    }
                }
            }

            if (drawable == null) {
                if (appIconPath != null) {
                    // A path containing "<package>_<uid>" is first evicted from the loader's
                    // memory cache, so a rewritten per-instance icon file is read again instead of
                    // the cached copy.
                    if (appIconPath.contains(appInfo.getAppPackageName() + "_" + appInfo.getUid())) {
                        ImageLoader imageLoader = ImageLoaderUtil.getImageLoader();
                        if (imageLoader != null) {
                            MemoryCacheUtils.removeFromCache("file://" + appIconPath, imageLoader.getMemoryCache());
                        }
                    }
                }
                try {
                    ImageLoaderUtil.displayImage(context, "file://" + appIconPath, viewHolder.icon, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            Log.d(TAG, "onLoadingComplete: "+appInfo.count);
                            // The loaded bitmap is stored back on the AppInfo through setIcon.
                            appInfo.setIcon(loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    }, 0, 0, R.drawable.default_icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                viewHolder.icon.setImageDrawable(drawable);
            }
        }

        /**
         * Wraps the bitmap, asks PackageChecker for a copy marked with the package and uid, and
         * wraps that result for display.
         */
        private BitmapDrawable decorateIcon(AppInfo appInfo, Bitmap bitmap) {
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            Bitmap tag = PackageChecker.getMarkedIcon(context, drawable, appInfo.getAppPackageName(), appInfo.getUid());
            return new BitmapDrawable(context.getResources(), tag);
        }
    }
}
