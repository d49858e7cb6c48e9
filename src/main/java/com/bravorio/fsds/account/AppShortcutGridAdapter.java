/*
 * Feeds the home screen GridView from one flat position range split into sections: an optional VIP
 * card and search cell, the clones, recommendations, activity icons, activity ads, ad entries, a
 * try-lucky cell, an add-game cell and fillers. getCount, getItemViewType and getSectionOffset
 * must agree on that order. getView inflates or reuses a holder for each type, then a bind method
 * sets icons, dots and listeners. Taps share the touchTimes debounce and lead into the launch,
 * install-choice and download paths. uiHandler runs delayed UI steps by message code, and
 * startOnCreate tears down the receiver, handler work and the icon loader.
 */
package com.bravorio.fsds.account;

import retrofit2.Callback;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.android.app.alone.AloneManager;
import com.android.app.content.avds.NativeListAvd;
import com.android.app.manager.AITD;
import com.android.app.mirror.ui.MirrorProducerActivity;
import com.android.app.util.resource.ResourceUtil;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.DownloadStatusHelper;
import com.galtenor.kxqp.DownloadTask;
import com.galtenor.kxqp.DownloadTaskManager;
import com.galtenor.kxqp.ReportReceiver;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.ScreenChangeHelper;
import com.galtenor.kxqp.util.ConcatStringPool;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.ListenerHelper;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.fsds.account.AdConfig;
import com.bravorio.version.AppInfo;
import com.bravorio.version.BaseGameUtil;
import com.bravorio.version.DownloadServiceHelper;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.version.VersionManager;
import com.bravorio.version.ViewBackgroundUtil;
import com.bravorio.version.VirtualAppManager;
import com.bravorio.fsds.app.platforms.ASM;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.free.FSU;
import com.bravorio.fsds.home.helper.AdSwitchHelper;
import com.bravorio.fsds.ads.banner.GuideOverlayManager;
import com.bravorio.fsds.ads.banner.FeatureChecker;
import com.bravorio.fsds.core.FreeTrialManager;
import com.bravorio.fsds.wra.PMW;
import com.galtenor.kxqp.repository.IconCache;
import com.bravorio.fsds.ads.banner.LaunchWindowAnimation;
import com.bravorio.fsds.account.pay.VipPayActivity;
import com.bravorio.fsds.ads.banner.VipRightsDialogUtil;
import com.bravorio.fsds.ppp.ali.PU;
import com.bravorio.fsds.statistic.StatisticUtil;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.fsds.ui.MainFragment;
import com.bravorio.fsds.core.AdItemHelper;
import com.bravorio.fsds.core.OnDataChangedListener;
import com.bravorio.version.GuideItem;
import com.galtenor.kxqp.AppStateNotifier;
import com.bravorio.fsds.util.log.LogUtil;

import abi.AbiConfig;
import device.DeviceInfo;
import dialog.ChoiceDialog;
import device.DeviceUtil;
import login.LoginChecker;
import net.NetworkChecker;
import app.mirror.launch.PermissionHelper;
import pkginfo.PackageUtil;
import remote.RemoteConfig;
import skin.SkinConfig;
import com.galtenor.kxqp.util.ButtonStyler;
import storage.StoragePath;
import unblock.UnblockDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** 主界面分身列表的网格适配器 */
public class AppShortcutGridAdapter extends BaseAppAdapter {

    /**
     * Static, so every adapter instance and the recommendation click path share one list.
     * setRecommList replaces it only with a non-null list. While showRecomm is false, countList
     * reports it as empty, which hides the whole section without clearing it.
     */
    public static List<AppInfo> recommList;
    /**
     * URLs whose resource download is in flight. onRecommendClick adds a URL under the set's own
     * lock before starting its thread, and the thread's finally block removes it. A second tap or
     * rebind while the first download runs returns at once, and a failed download can be tried
     * again later.
     */
    public static final HashSet<String> downloadingUrls = new HashSet<>();
    /**
     * Static popup tracked across instances. closeSelection dismisses it and reports whether it
     * did, and initContext resets the reference to null.
     */
    public static PopupWindow popupWindow = null;
    public static int popupPosition = -1;
    public static boolean hasClicked = false;
    public static String[] offlineNamesA = null;
    public static String[] offlineNamesB = null;
    public static boolean isFirstStart = false;
    public static final String[] typeCodes = new String[]{"0", "1", "2", "3", "4", "5", "6", "11"};
    public static boolean isReady = false;

    public Dialog importDialog;
    /**
     * Page callback handed out by getItemCallback; it is set only through setItemCallback.
     */
    public PageInfo itemCallback;
    //正在播放安装动画的视图
    public View installingView;
    /**
     * Created in initContext and set to null by startOnCreate. The handler cases, bind methods and
     * pause helpers read it directly, so those paths are only valid between the two calls.
     */
    public IconLoader iconLoader;
    public List<AppEntry> advList;
    /**
     * Launch intent for the type "0" ad that was tapped last, taken from the PackageManager in the
     * ad click handler. Handler case 22 starts it once the install animation ends.
     */
    public Intent pendingIntent;
    //当前安装方式
    public int launchType;
    /**
     * Entry of the last tapped ad cell, set by the ad click handler and by openRedPocket. Handler
     * case 22 reads it to decide whether to fire pendingIntent.
     */
    public AppEntry currentApp;
    /**
     * Native ad object that bindAdvHolder registers on type "1" ad cells. setAvdList sets it and
     * refreshAfterPay drops it.
     */
    public NativeListAvd nativeAvd;
    public List<AppEntry> activityList;
    //进度条
    public CircleProgressView cpProgressBar;
    public NativeListAvd activityAvd;
    /**
     * One native ad per activity entry, kept in step with activityList. bindActivityAdv takes the
     * element at the same position, so both lists must keep the same length and order while the
     * section shows.
     */
    public List<NativeListAvd> avdList;
    /**
     * Long-press menu for clone cells, shown by onAppLongClick when the grid is not in edit mode.
     */
    public CustomPopupWindow popupMenu;
    /**
     * Preference file "deleRomm". setAdvEntries reads the per-package "_time" entries from the
     * same file to keep blocked ads hidden for a day.
     */
    public SharedPreferences deleteRecommPrefs;
    /**
     * Preference file "offLineClick" holding the semicolon-joined names of ad entries the user has
     * tapped (isOfflineAdClicked and saveOfflineAdClicked).
     */
    public SharedPreferences offlinePrefs;
    /**
     * Preference file named by offlineFileName, holding the semicolon-joined names of activity ads
     * already shown (isOfflineAdShown and saveOfflineAdShown). Both files use the key
     * "offLineAdNames", so only the file tells the two sets apart.
     */
    public SharedPreferences offlineClickPrefs;
    public SharedPreferences lockAppPrefs;
    /**
     * Time of the last notifyDataSetChanged issued by updateProgress, used to throttle progress
     * redraws to about one per second.
     */
    public long lastNotifyTime;
    public ProgressDialog loadingDialog;
    /**
     * Auto-dismiss task for the launch window. showLaunchWindow removes the previous task before
     * posting a new one, so only the latest timer can close the window.
     */
    public Runnable dismissRunnable;
    public Context context;
    /**
     * Quit safely and cleared in startOnCreate; nothing in this class starts it.
     */
    public HandlerThread handlerThread;
    /**
     * Reset to false on every bindAdvHolder and set by openRedPocket after it swaps in the clicked
     * icon, so one bind swaps the icon at most once.
     */
    public boolean iconSwitched;
    /**
     * When true, prepareLaunch skips the preload branch and always shows the launch window without
     * its ad.
     */
    public boolean launchAnimDisabled;
    /**
     * Launch helper built in initContext. startApp, updateAppState, handleAppStatus and the
     * cloud-app path all go through it.
     */
    public ASM startupManager;
    public PowerManager.WakeLock wakeLock = null;
    public final boolean useOffline = false;
    public final String offlineFileName = "OFFLINECLICKCC_FILE_NAME";
    public boolean isStarted = false;
    //标记开启选择页和全选页
    public boolean isEditing = false;
    /**
     * Adds one header cell (view type 6) right after the optional VIP card. Through getHeaderCount
     * it shifts every later section by one.
     */
    public boolean showSearch = false;
    /**
     * Gates the recommendation section in countList and getCount.
     */
    public boolean showRecomm = true;
    /**
     * Adds one add-game cell (type 4) after the gift cell.
     */
    public boolean showAddApp = false;
    /** Set while there are clones, from the stored app count. */
    public boolean hasApps = false;
    /**
     * Adds one cell to getCount. getItemViewType has no section of its own for it, so that extra
     * position falls through to the filler type 5.
     */
    public boolean showExtraItem = false;
    public boolean showGiftItem = false;
    /**
     * Gates both the ad section (type 2) and the activity ad section (type 7) in getItemViewType,
     * while getCount adds only the ad list under it.
     */
    public boolean showAdvList = true;
    /**
     * Gates the activity ad section in getCount. While it is false, setActivityList ignores new
     * lists.
     */
    public boolean showActivityList = false;
    /**
     * While false, countList reports the activity icon list as empty. getCount adds that count
     * unconditionally at its end.
     */
    public boolean showActivityIcons = false;
    public boolean showTopItem = false;
    /** The VIP/trial card shows in the first cell (set by the home page for users who did not pay). */
    public boolean showVipItem = false;
    /**
     * Delete mode: cells shake and show delete badges, and on most cells the next tap only leaves
     * this mode instead of acting. The broadcast receiver, setDeleteMode and several click
     * handlers flip it.
     */
    public boolean isDeleteMode = false;
    /**
     * Holds the paused flag last passed to setPaused; the next call compares against it to detect
     * a resume.
     */
    public boolean isDestroyed = false;
    public int columnCount = 2;

    /**
     * Registered in initContext for <package>.action.dele and unregistered in startOnCreate. On
     * that broadcast the grid leaves delete mode, tells the host view and redraws.
     */
    public BroadcastReceiver deleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            if ((context.getPackageName() + ".action.dele").equals(paramIntent.getAction())) {
                isDeleteMode = false;
                if (context instanceof MainView) {
                    ((MainView) context).setDeleteMode(false);
                }
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Raw list of AppEntry clones in cell order. setAppList rebuilds it and moveItem reorders it.
     * getApps and getAppList hand out this same list, not a copy.
     */
    public List appList = new ArrayList<>();
    /**
     * Maps package name to AppInfo for configured apps with cid 0 or 1 whose state is not 4.
     * setAppList rebuilds it and keeps only clones whose package is a key here or whose category
     * is -1.
     */
    public Map<String, AppInfo> appMap = new HashMap<>();
    public Dialog dialogA = null;
    public Dialog dialogB = null;
    public Dialog dialogC = null;
    public Dialog dialogD = null;
    public boolean isAddVisible = false;
    public boolean isShowingIcons = false;
    public boolean isTrialSet = false;
    public int index = 0;
    /**
     * Overwritten in the constructor with 40 dp in pixels.
     */
    public int iconSize = 38;
    /**
     * Counts the type "1" ads registered during one pass over the ad section. bindAdvHolder resets
     * it to -1 when it binds ad position 0.
     */
    public int adRegisterIndex = -1;
    public HashMap<Integer, Integer> positionMap = new HashMap<>();
    /**
     * Set to false once any type "1" ad has been registered with nativeAvd.
     */
    public boolean adNotRegistered = true;
    public List<AppEntry> activityIconList = new ArrayList<>();
    /**
     * Chooses between the two drawables that bindActivityIcon uses for tag 5 entries.
     */
    public boolean showFreedomMark = false;
    /**
     * Creation time of the adapter. For 800 ms after it, getView reuses cached cell views instead
     * of binding again.
     */
    public long lastActionTime = 0L;
    public Dialog dialogM = null;
    public Dialog dialogN = null;
    /**
     * Height of the add-game cell, measured once on its first bind; -1 means not measured yet.
     */
    public int addItemHeight = -1;
    /**
     * Parallel to cachedTypes and indexed by grid position. It is filled only during the first 800
     * ms, and any later getView call clears it.
     */
    public List<View> cachedViews = new ArrayList<>();
    public List<Integer> cachedTypes = new ArrayList<>();
    /**
     * Set by startOnCreate. sendRefreshMessage asks for a recommendation refresh only while it is
     * true.
     */
    public boolean isLoaded = false;
    /**
     * Placeholder clones while an add is running. A non-empty list lets a tap skip the
     * ConnectionChecker gate in onAppItemClickWithTrial and decides which cell gets the install
     * animation.
     */
    public List<AppEntry> pendingApps = new ArrayList<>();

    /**
     * Main-looper handler in which each message code stands for one deferred UI step. Senders
     * remove an older message of the same code first, so only the latest one is pending.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Finishes the host screen. context must be an Activity here, because the cast
                // runs before the null check; casting null itself does not throw.
                case 0: {
                    Context ctx = context;
                    Activity activity = (Activity) ctx;
                    if (ctx != null) {
                        activity.finish();
                    }
                    break;
                }
                case 1:
                    dismissLoading();
                    break;
                // Import finished. arg1 0 marks success, and arg2 1 also asks the home list to
                // refresh its recommendations. obj may carry a package to start afterwards.
                case 3:
                    if (iconLoader != null) {
                        iconLoader.onImportFinished();
                        int result = message.arg1;
                        final String pkg = (String) message.obj;
                        if (result == 0) {
                            iconLoader.setResult(1);
                            if (message.arg2 == 1 && context != null) {
                                Intent intent = new Intent(context.getPackageName() + VersionManager.ACTION_DLIST_SUFFIX);
                                intent.putExtra("type", VersionManager.FUNC_CODE_REFRESH);
                                intent.putExtra("refreshRecomm", true);
                                context.sendBroadcast(intent);
                            }
                        } else {
                            iconLoader.setResult(-1);
                        }
                        iconLoader.reset();
                        // The delayed start runs 500 ms after the loader reset, on the main
                        // looper, and only when PMW.getInstance(context).isInstalled(0, pkg) is
                        // false. sendRefreshMessage sets no obj, so its messages never start an
                        // app here.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (pkg != null && !PMW.getInstance(context).isInstalled(0, pkg)) {
                                    startByPackage(pkg);
                                }
                            }
                        }, 500L);
                    }
                    break;
                // Sent by startInstallAnimation. The front overlay is hidden before the animation
                // plays, and installingView is cleared so the same cell does not play twice.
                case 4:
                    if (iconLoader.isAnimating() && installingView != null) {
                        InstalledAppHolder holder = (InstalledAppHolder) installingView.getTag();
                        holder.frontView.setVisibility(View.GONE);
                        if (iconLoader != null) {
                            iconLoader.playAnimation(installingView, null, holder.nameView, holder.frontView);
                            installingView = null;
                        }
                    }
                    break;
                // Sent by setPaused on resume while the loader is still running; starts the clone
                // in the last cell of appList.
                case 5: {
                    AppEntry last = (AppEntry) appList.get(appList.size() - 1);
                    if (last != null) {
                        startApp(last);
                    }
                    break;
                }
                case 6:
                    if (LaunchWindowAnimation.getInstance().isShowing()) {
                        LaunchWindowAnimation.getInstance().setActive(false).dismiss();
                    }
                    break;
                // Sent 800 ms after a type "0" ad tap when the ad's resource file already exists.
                // A leftover file in the app data directory is removed first, and any error there
                // is ignored so the launch state still updates with whether the ad's APK is ready.
                case 7: {
                    try {
                        File file = new File(context.getApplicationInfo().dataDir + "/"
                                + ConcatStringPool.getInstance().buildSixthKey());
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                    }
                    AppEntry entry = (AppEntry) message.obj;
                    if (entry != null) {
                        boolean apkReady = GameUtil.isApkReady(entry.getApkPath());
                        updateAppState(entry, apkReady);
                    }
                    break;
                }
                // Hides the guide overlay 500 ms after onAppItemClickWithTrial shows it.
                case 9:
                    GuideOverlayManager.getInstance().hide(context);
                    break;
                // Shows the import dialog for the path in obj, with the import type in arg1.
                case 10: {
                    String path = (String) message.obj;
                    int type = message.arg1;
                    showImportDialog(path, type);
                    break;
                }
                // Stops the icon loader and closes the launch window. onStopCleanup removes this
                // code, so a pending stop cannot run after the page stops.
                case 17:
                    if (iconLoader != null) {
                        iconLoader.stop();
                    }
                    if (!LaunchWindowAnimation.getInstance().isDismissed()) {
                        LaunchWindowAnimation.getInstance().dismiss();
                    }
                    break;
                // Starts every ad entry whose ad type is "0"; the isEmpty2 check skips entries
                // with an empty type before the compare.
                case 20:
                    Log.e("AppShortcutGridAdapter", "\u5f00\u59cb\u79bb\u7ebf\u5e7f\u544a");
                    if (advList != null && advList.size() > 0) {
                        for (int i = 0; i < advList.size(); i++) {
                            if (!EmptyUtil.isEmpty2(advList.get(i).getAdType())
                                    && "0".equals(advList.get(i).getAdType())) {
                                startApp(advList.get(i));
                            }
                        }
                    }
                    break;
                // End of the install animation. The app's own launch intent fires when the install
                // type is 5, or when the entry reports it has not been launched yet, so an entry
                // already launched is not started twice.
                case 22:
                    iconLoader.finishAnimation();
                    installingView = null;
                    if (pendingIntent != null && currentApp != null
                            && (launchType == 5 || !currentApp.isLaunched())) {
                        context.startActivity(pendingIntent);
                    }
                    break;
                // Asks the icon loader to reload with the current context.
                case 66:
                    iconLoader.refresh(context);
                    break;
                default:
                    break;
            }
        }
    };

    public Dialog tipDialog = null;
    /**
     * Set by onPauseWithDelay when it schedules the launch-window dismissal.
     */
    public boolean isPaused = false;
    //卖萌和引导界面
    public boolean longNoticeClicked = false;
    public boolean shortNoticeClicked = false;
    public boolean adapterLongClick = false;
    /**
     * 最多显示两行Activity
     * 这个定义为3
     */
    public final int maxLines = 3;
    /**
     * Shared tap debounce: slot 1 holds the latest tap time and slot 0 the one before. Each click
     * handler shifts the slots and compares them. For example, taps at 1000 ms and 1250 ms differ
     * by 250, below the 300 ms limit, so the second is dropped. Because all cells share these
     * slots, a quick tap on another cell counts too.
     */
    public long[] touchTimes = new long[2];
    /**
     * bindVipHolder sets it on the first bind of the pay card, so the card's exposure report goes
     * out once per adapter.
     */
    public boolean recommClicked = false;
    /**
     * Host package name. getView reads it again on every call, and refresh and
     * sendClickAddRecomApp build broadcast actions from it.
     */
    public String packageName;
    public int screenWidth;
    public int screenHeight;
    /**
     * Side of a square cell: a third of the screen width, less the side margins. With a 1080 px
     * screen and 26 dp = 78 px at density 3, it is (1080 - 78) / 3 = 334 px.
     */
    public int itemWidth;

    /** The home page that hears about item actions (long-press menu results). */
    public OnDataChangedListener itemActionListener;
    /** Whether the introduction cell (how to add a clone) is shown. */
    public boolean showIntroduction = true;
    /** The special entries were put in their order (try-lucky last) by the home page. */
    public boolean specialItemsSorted;
    /** The "ic" entry was taken out because no icon ad could be shown for it. */
    public boolean icItemRemoved;
    /** The icons of the items changed; the cells load them again. */
    public boolean iconsChanged;
    /** True while an app is being added to the first space. */
    public boolean adding;
    public List<GuideItem> guideItems = new ArrayList<>();
    public final AdItemHelper adItemHelper = new AdItemHelper();
    /**
     * Redraws the grid on any app-state change. It is added in the constructor and removed in
     * startOnCreate, so an adapter that never reaches startOnCreate stays registered.
     */
    public final AppStateNotifier.Listener stateListener = item -> notifyDataSetChanged();

    public AppShortcutGridAdapter(Context context) {
        // Must run first: it sets context, which every later line reads, and it registers
        // deleteReceiver.
        initContext(context);
        packageName = this.context.getPackageName();
        iconSize = GameUtil.dp2px(this.context, 40.0F);
        screenWidth = ScreenChangeHelper.getRealScreenWidth(this.context);
        // getScreenSize returns "width,height" and the second field is taken, so "1080,2340" gives
        // 2340.
        screenHeight = Integer.parseInt(DensityUtil.getScreenSize(this.context).split(",")[1]);
        itemWidth = (screenWidth - DensityUtil.dp2px(this.context, 26.0F)) / 3;
        DebugLog.d("gridViewWidth=" + itemWidth);
        Log.d("AppShortcutGridAdapter", "screen:" + screenWidth + " X " + screenHeight);
        lastActionTime = System.currentTimeMillis();
        AppStateNotifier.addListener(stateListener);
    }

    /** The home page this grid belongs to. */
    public void setHost(MainFragment host) {
        fragment = host;
    }

    /**
     * The listener is told by onResultLoaded after the base class has handled new results.
     */
    public void setOnItemActionListener(OnDataChangedListener listener) {
        itemActionListener = listener;
    }

    @Override
    public void onResultLoaded(List list) {
        // The base class handles the loaded list first; the listener then hears about the change.
        super.onResultLoaded(list);
        if (itemActionListener != null) {
            itemActionListener.onDataChanged();
        }
    }

    /** The special entries of the first grid (try-lucky, icon ad, download entries). */
    public void setData(List list) {
        // Goes through setAdvEntries, so for VIP users the stored ad list ends up empty whatever
        // is passed in.
        setAdvEntries((List<AppEntry>) list);
    }

    /** The clones of the first space, in cell order. */
    public List<AppItem> getApps() {
        // Unchecked cast of the live list; changes the caller makes show up in the grid at the
        // next redraw.
        return (List<AppItem>) appList;
    }

    /** Every item of the grid: the clones, then the special entries. */
    public List<AppItem> getAllItems() {
        // Copies the clones into a new list and appends the special entries, so the caller can
        // change the result without touching the adapter.
        List<AppItem> all = new ArrayList<>((List<AppItem>) appList);
        if (advList != null) {
            all.addAll(advList);
        }
        return all;
    }

    /** The entries shown ahead of their add (placeholders while an app is being added). */
    public List<AppItem> getPreviewItems() {
        // Double cast of the live placeholder list; no copy is made.
        return (List<AppItem>) (List<?>) pendingApps;
    }

    /** Reads the clones of the first space again and shows them. */
    public void reloadItems() {
        // Space -1 and user 0 select the clones of the first space; setAppList then filters them
        // and redraws.
        setAppList(InitialData.getInstance(context).getApps(-1, 0));
    }

    public void setIconsChanged(boolean changed) {
        // A change to false stores the flag without a redraw.
        iconsChanged = changed;
        if (changed) {
            notifyDataSetChanged();
        }
    }

    public void setGuideItems(List<GuideItem> items) {
        // Copies the given items; null clears the list.
        guideItems.clear();
        if (items != null) {
            guideItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    public AdItemHelper getAdItemHelper() {
        return adItemHelper;
    }

    public void setAdding(boolean adding) {
        this.adding = adding;
    }

    /** The user paid: the ad entries go and the grid is drawn again. */
    public void refreshAfterPay() {
        // A fresh empty list replaces advList instead of clearing it, so a list the caller handed
        // to setData keeps its contents.
        advList = new ArrayList<>();
        nativeAvd = null;
        adItemHelper.release();
        notifyDataSetChanged();
    }

    /** The page stopped: the add animation of a cell stops. */
    public void stopAnimations() {
        // Undoes startInstallAnimation: the cell stops animating, setAppList may redraw again once
        // refreshLocked is cleared, and any pending animation message (code 4) is dropped.
        View view = installingView;
        if (view != null) {
            view.clearAnimation();
            installingView = null;
        }
        AdConfig.refreshLocked = false;
        uiHandler.removeMessages(4);
    }

    private void launchAfterChoice(View itemView, AppEntry entry) {
        onAppItemClick(itemView, entry);
    }

    private void onInstallChoice(AppEntry currentApp, View convertView, PackageInfo packageInfo, int choice) {
        // Every choice first tells the app list to refresh. Choice 0 goes through the normal
        // launch check and then onAppItemClick. Choice 1 reports the start and opens the mirror
        // producer screen for this package and user. Any other value only refreshes.
        context.sendBroadcast(new Intent(context.getPackageName() + ".action.refresh.app"));
        if (choice == 0) {
            AppLaunchUtil.checkBeforeLaunch(context, currentApp, () -> launchAfterChoice(convertView, currentApp));
        } else if (choice == 1) {
            BiReport.builder().putKey("da_pkg", currentApp.getPackageName()).putKey("da_uid", currentApp.getUid())
                    .putKey("da_install_status", packageInfo == null ? 0 : 1)
                    .putKey("da_launch_status", "\u5f00\u59cb\u6dfb\u52a0")
                    .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                    .putKey("da_app_type", "\u72ec\u7acb\u5206\u8eab").apply("da_launch_app");
            MirrorProducerActivity.Companion.startActivity(context, currentApp.getPackageName(), false, currentApp.getUid());
        }
    }

    private void handleAppClickCallback(View convertView, AppEntry currentApp) {
        onAppItemClick(convertView, currentApp);
    }

    private void handleStartClick(AppEntry currentApp) {
        // Starts the independent clone directly when AppLockManager says it is ready and the grid
        // is not in edit mode; otherwise the permission helper checks it and starts it.
        if (AppLockManager.getInstance().isReady(context, currentApp) && !isEditing) {
            ASM.startAloneApp(context, currentApp, false);
        } else {
            PermissionHelper.INSTANCE.verifyAndStart(context, currentApp);
        }
    }

    private void onActivityIconDelete(String type, AppEntry entry, View view) {
        // Type "4" entries keep a flag per id so they stay hidden on later loads; other types only
        // leave the in-memory list.
        if ("4".equals(type)) {
            SpM.putBoolean(context, "activity_icon_sp_file", "show_wa_icon_boolean_" + entry.getId(), false);
        }
        activityIconList.remove(entry);
        // If the removed icon was the current download entry, the current entry is cleared so
        // later progress updates do not target it.
        AppEntry current = DownloadTaskManager.getCurrentEntry();
        if (current != null && TextUtils.equals(current.getId(), entry.getId())) {
            DownloadTaskManager.setCurrentEntry(null);
        }
        notifyDataSetChanged();
    }

    private boolean onActivityIconLongClick(final String type, final AppEntry entry, View view) {
        // Asks for confirmation first; the left button deletes with the same steps as
        // onActivityIconDelete. Returning false leaves the long press unconsumed, so Android may
        // also deliver a click to the same view.
        if (ConnectionChecker.shouldBlock(context)) {
            return false;
        }
        String message = ResourceUtil2.getString(context, R.string.custom_dialog_message_del);
        String deleteText = ResourceUtil2.getString(context, R.string.dele);
        String cancelText = ResourceUtil2.getString(context, R.string.dialog_cancel);
        Dialog dialog = DialogUtil.createDialog(context, message, false, deleteText, cancelText, new DialogUtil.DialogCallback() {
            @Override
            public void onLeftClick(Dialog dialog) {
                if ("4".equals(type)) {
                    SpM.putBoolean(context, "activity_icon_sp_file", "show_wa_icon_boolean_" + entry.getId(), false);
                }
                activityIconList.remove(entry);
                AppEntry current = DownloadTaskManager.getCurrentEntry();
                if (current != null && TextUtils.equals(current.getId(), entry.getId())) {
                    DownloadTaskManager.setCurrentEntry(null);
                }
                notifyDataSetChanged();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onRightClick(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        if (dialog != null && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        return false;
    }

    public static boolean consumeLongClick(View view) {
        // Consumes every long press, so no click follows it.
        return true;
    }

    private void onLuckyClick(final ImageView pointView, View v) {
        // 300 ms debounce. The check comes before the delete-mode exit, so a quick second tap does
        // nothing at all.
        touchTimes[0] = touchTimes[1];
        touchTimes[1] = System.currentTimeMillis();
        if (touchTimes[1] - touchTimes[0] < 300L) {
            Log.d("AppShortcutGridAdapter", "onClick: ------getLuckView-----");
            return;
        }

        // In delete mode the tap only leaves delete mode.
        if (isDeleteMode) {
            isDeleteMode = false;
            if (context instanceof MainView) {
                ((MainView) context).setDeleteMode(false);
            }
            notifyDataSetChanged();
            return;
        }

        pointView.setVisibility(View.GONE);

        Intent intent = new Intent();
        // The target screen is named by class within this package, and the new-task flag is set
        // because context may not be an Activity.
        intent.setClassName(context, "com.galtenor.kxqp.sdk.Try_luckyActivity");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void onFreeClick(final View v) {
        // Order: delete-mode exit, then the connection gate, then the 300 ms debounce. The first
        // two return without touching touchTimes.
        if (isDeleteMode) {
            isDeleteMode = false;
            if (context instanceof MainView) {
                ((MainView) context).setDeleteMode(false);
            }
            notifyDataSetChanged();
            return;
        }
        if (ConnectionChecker.shouldBlock(context)) {
            return;
        }
        touchTimes[0] = touchTimes[1];
        touchTimes[1] = System.currentTimeMillis();
        if (touchTimes[1] - touchTimes[0] < 300L)
            return;
        Intent intent;
        // Users who are neither VIP nor on trial go to the pay page. Everyone else gets the
        // lock-app screen through the "show_lock_app" action, with LockAppActivity as the target
        // and from = 1.
        if (!PU.isVip(context) && !PU.isTrialVip(context)) {
            intent = new Intent(context, VipPayActivity.class);
        } else {
            intent = new Intent("show_lock_app");
            intent.setPackage(context.getPackageName());
            Bundle bundle = new Bundle();
            bundle.putString("targetActivity", LockAppActivity.class.getName());
            intent.putExtras(bundle);
            intent.putExtra("from", 1);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void launchAppStatus(AppEntry item, int result) {
        // Stores the chosen install type for this entry and asks the app list to refresh;
        // onSelectItemCallback runs it off the main thread.
        AloneManager.INSTANCE.setInstallType(context, item, result);
        context.sendBroadcast(new Intent(context.getPackageName() + ".action.refresh.app"));
    }

    private void onSelectItemCallback(AppEntry item, View itemView, int result) {
        // Result 2 shows the limit dialog and stops. Result -1 stores nothing and goes on with the
        // entry's current install type. Any other result is saved in the background and also set
        // on the entry at once, so handleAppStatus already sees it.
        boolean alreadyUsed = result == 2;
        if (!alreadyUsed) {
            if (result != -1) {
                ThreadUtil.runAsync(() -> launchAppStatus(item, result));
                item.setInstallType(result);
            }
            handleAppStatus(itemView, item);
        } else {
            ((MainActivity) context).getMainFragment().showAloneLimitDialog();
        }
    }

    /**
     * 启动前的操作
     */
    public void onAppItemClickWithTrial(final boolean isFreeShopItem, final AppEntry item, final RelativeLayout root, final ImageView select, View itemView) {
        // Longer debounce here: two taps within 800 ms launch only once.
        touchTimes[0] = touchTimes[1];
        touchTimes[1] = System.currentTimeMillis();
        if (touchTimes[1] - touchTimes[0] < 800L) {
            Log.d("AppShortcutGridAdapter", "onClick: use app fast click in 800ms");
            return;
        }

        GuideOverlayManager mGuide = GuideOverlayManager.getInstance();
        // isFreeShopItem is the cell's superscript flag. Such a tap clears the superscript, tells
        // the list page (FUNC_CODE_5) about this user and package, shows the guide over the cell,
        // and schedules message 9 to hide it 500 ms later. Nothing is launched.
        if (isFreeShopItem) {
            mGuide.isShowing = false;
            item.setHasSuperscript(false);
            Intent intent = new Intent(context.getPackageName() + VersionManager.ACTION_DLIST_SUFFIX);
            intent.putExtra("type", VersionManager.FUNC_CODE_5);
            intent.putExtra("user", item.getUid());
            intent.putExtra("pkg", item.getPackageName());
            context.sendBroadcast(intent);

            mGuide.show(context, root, select);
            uiHandler.removeMessages(9);
            Message message = uiHandler.obtainMessage(9);
            uiHandler.sendMessageDelayed(message, 500L);
            return;
        }
        // Status 1 means still waiting to install and status 2 means an animation is running; both
        // only show a toast.
        if (item.getStatus() == 1) {
            ToastUtil.show(context, R.string.waiting_app);
            return;
        }
        if (item.getStatus() == 2) {
            ToastUtil.show(context, R.string.toast_adv_animation);
            return;
        }

        List<AppEntry> pending = this.pendingApps;
        // && binds tighter than ||, so the launch path runs when placeholders are pending or when
        // ConnectionChecker.shouldBlock is false. For example, with one pending app and
        // shouldBlock true, the path still runs.
        if (pending != null && !pending.isEmpty() || !ConnectionChecker.shouldBlock(this.context)) {
            ASM.onAppClicked(this.context, item);
            int cstate = item.getInstallType();
            String appType = AloneManager.INSTANCE.getAppTypeName(item);
            PackageInfo packageInfo = PackageUtil.getPackageInfoCompat(this.context, item.getPackageName(), true);
            BiReport.builder().putKey("da_pkg", item.getPackageName()).putKey("da_uid", item.getUid())
                    .putKey("da_launch_status", "\u70b9\u51fb\u542f\u52a8").putKey("da_app_type", appType)
                    .putKey("da_install_status", packageInfo != null ? 1 : 0)
                    .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON").apply("da_launch_app");

            // The account-unblock entry opens its own dialog instead of launching.
            if (TextUtils.equals("com.mm.tencent.unblock", item.getPackageName())) {
                showAccountUnblock(context);
                return;
            }
            // A cloud clone with no local data directory starts through the cloud path once
            // startupManager reports it ready. Either way, the normal launch is skipped.
            String filePath = VirtualAppManager.getAppDataPath(context, item.getPackageName(), item.getUid());
            // 云控分身
            if (!new File(filePath).exists() && ASM.isCloudApp(item.getPackageName())) {
                if (startupManager.checkCloudReady(context)) {
                    ASM.startCloudApp(context, item, startupManager);
                }
                return;
            }
            LogUtil.d("AppShortcutGridAdapter", "getUseView: appInstallType = " + cstate);

            // Install type -1 means none has been chosen yet. For the package checked by name, the
            // chooser appears only for user 0 while logged in, and only the first time per user.
            // The shown flag is written before the dialog even when needChoose is already false,
            // so user 1 never sees it and user 0 sees it once.
            if (cstate == -1) {
                boolean needChoose = true;
                if (TextUtils.equals(item.getPackageName(), "com.tencent.mm")) {
                    needChoose = item.getUid() == 0 && LoginChecker.isLoggedIn(context);
                    boolean hasShowDialog = SpM.getBoolean(context, "app_info", "wechat_dialog_for_cloud_" + item.getUid(), false);

                    LogUtil.d("AppShortcutGridAdapter", "createListForInstall: hasShowDialog = $hasShowDialog");

                    if (!hasShowDialog) {
                        SpM.putBoolean(context, "app_info", "wechat_dialog_for_cloud_" + item.getUid(), true);
                    } else {
                        needChoose = false;
                    }
                }
                LogUtil.d("AppShortcutGridAdapter", "createListForInstall: needChoose = " + needChoose);
                if (needChoose) {
                    // The chooser reports through onSelectItemCallback, which later calls
                    // handleAppStatus; returning here avoids handling the app twice.
                    AITD.showInstallChoice(this.context, item.getUid(), item.getPackageName(),
                            result -> onSelectItemCallback(item, itemView, result));
                    return;
                }
            }
            handleAppStatus(itemView, item);
        }
    }

    public boolean onAppLongClick(AppEntry item, int position, View itemView) {
        // In delete mode a long press only shows a hint and is consumed.
        if (isDeleteMode) {
            ToastUtil2.showToastResId(context, R.string.delete_status_hint, android.widget.Toast.LENGTH_SHORT);
            return true;
        }
        // Acts only while nothing is being dragged (dragState -1) and the connection gate allows
        // it.
        if (AdConfig.dragState == -1 && !ConnectionChecker.shouldBlock(context)) {
            // The unblock entry ignores a long press while the grid also holds the package checked
            // by name; returning false leaves the press unconsumed.
            if (TextUtils.equals("com.mm.tencent.unblock", item.getPackageName())) {
                boolean hasWechat = false;
                if (appList != null && appList.size() > 0) {
                    for (int i = 0; i < appList.size(); i++) {
                        if (TextUtils.equals("com.tencent.mm", ((AppEntry) appList.get(i)).getPackageName())) {
                            hasWechat = true;
                            break;
                        }
                    }
                }
                if (hasWechat) {
                    return false;
                }
            }
            // In edit mode a long press enters delete mode; otherwise the popup menu opens at the
            // cell.
            if (isEditing) {
                isDeleteMode = true;
                if (context instanceof MainView) {
                    ((MainView) context).setDeleteMode(true);
                }
                notifyDataSetChanged();
            } else {
                popupMenu.showAt(context, itemView, position, item, this);
            }
        }
        return true;
    }

    private void showErrorOrStatus(int status) {
        FreeTrialManager.getInstance().setStatus(status);
        LogUtil.d("AppShortcutGridAdapter", "status = " + status);
        // Status 3 is a network failure. Any other status checks PU.isFreePay: when it is true,
        // the rights dialog shows and the home page refreshes its VIP state; otherwise a toast
        // explains and the grid redraws.
        if (status == 3) {
            ToastUtil.show(context, R.string.network_error);
        } else {
            boolean freePay = PU.isFreePay(context, true);
            LogUtil.d("AppShortcutGridAdapter", "freePay = " + freePay);
            if (freePay) {
                VipRightsDialogUtil.showVipRightsDialog(context, 100, null);
                MainFragment fragment = this.fragment;
                if (fragment != null) {
                    fragment.refreshVipState(true);
                }
            } else {
                ToastUtil.show(context, R.string.free_trial_toast_2);
                notifyDataSetChanged();
            }
        }
    }

    private void onTrialCardClick(boolean isFree, View itemView) {
        if (ConnectionChecker.shouldBlock(context)) {
            return;
        }
        // In add-game mode the card adds an app instead. Once the permission dialog grants access,
        // the add screen opens with a zoom transition.
        if (DeviceUtil.isAddGameMode(context)) {
            StatisticUtil.reportAddApp(context);

            BiReport.builder().clickView("\u4e3b\u754c\u9762-\u5206\u8eabTab",
                    "\u4e3b\u754c\u9762-\u5206\u8eabTab" + "-Icon\u4f4d-\u6dfb\u52a0\u5206\u8eab");
            PermissionDialogUtil.showPermissionDialog(context, new ListenerHelper.PermissionListener() {

                @Override
                public void onDenied() {
                    ToastUtil.show(context, R.string.not_agree_permission);
                }

                @Override
                public void onGranted() {
                    Intent intent = new Intent(context, AddGameActivity.class);
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                    }
                }
            });
            return;
        }
        // isFree means no trial is left (see bindVipHolder), so the card opens the VIP page.
        // Otherwise it requests the trial and showErrorOrStatus handles the result.
        if (isFree) {
            BiEventBuilder.getInstance().newEvent().setAction(121000).setNavigation(26).useSlot1().send(context);

            // 点击 Icon位-开通VIP
            BiReport.builder().clickView("\u4e3b\u754c\u9762-\u5206\u8eabTab",
                    "\u4e3b\u754c\u9762-\u5206\u8eabTab" + "-icon\u4f4d-\u5f00\u901aVIP");
            GameUtil.startVipActivity((Activity) context);
        } else {
            // 点击 Icon位-领取试用
            BiReport.builder().clickView("\u4e3b\u754c\u9762-\u5206\u8eabTab",
                    "\u4e3b\u754c\u9762-\u5206\u8eabTab" + "-icon\u4f4d-\u9886\u53d6\u8bd5\u7528");
            FreeTrialManager.getInstance().requestTrial(context, status -> showErrorOrStatus(status));
        }
    }

    private void showAccountUnblockDialog(Context context, UnblockDialog dialog) {
        long lastTime = SpM.getLong(context, "cloud_phone", "unblock_account_time", 0L);

        // 1740000 ms is 29 minutes. If a previous unblock started within that window, the user can
        // continue it or start anew. For example, a start 10 minutes ago shows the choice, while
        // one 30 minutes ago goes straight to a new unblock. Math.abs also keeps a clock set back
        // inside the window.
        if (lastTime > 0L && Math.abs(System.currentTimeMillis() - lastTime) < 1740000L) {
            ArrayList<AITD.ChoiceItem> listItems = new ArrayList<>();
            listItems.add(new AITD.ChoiceItem(context.getResources().getString(R.string.continue_unblock), null, 1, true));
            listItems.add(new AITD.ChoiceItem(context.getResources().getString(R.string.new_acount_unblock), null, 2, false));

            new ChoiceDialog(context, listItems).setListener(new ChoiceDialog.ChoiceListener() {
                @Override
                public void onKeyBack() {
                    Log.d("AppShortcutGridAdapter", "onKeyBack: ");
                }

                @Override
                public void onItemClicked(@NonNull AITD.ChoiceItem item) {
                    LogUtil.d("AppShortcutGridAdapter", "onItemClicked: " + item.getType() + ", " + item.getLabel());
                    // Choice type 1 continues the earlier unblock; type 2 starts a new one.
                    if (item.getType() == 1) {
                        ((MainActivity) context).getMainFragment().continueUnblock();
                    } else {
                        ((MainActivity) context).getMainFragment().startNewUnblock(true);
                    }
                    dialog.dismiss();
                }

                @Override
                public void onCloseClicked() {
                    Log.d("AppShortcutGridAdapter", "onCloseClicked: ");
                }
            }).show();
        } else {
            ((MainActivity) context).getMainFragment().startNewUnblock(true);
            dialog.dismiss();
        }
    }

    public final void bindAppHolder(AppHolder holder, int position, View itemView) {
        // Binds the type 6 header cell. Holders are reused across positions, so every optional
        // view is reset to hidden first.
        AppEntry item = (AppEntry) getItem(position);
        TextView nameView = holder.nameView;
        ImageView iconView = holder.iconView;
        holder.progressView.setVisibility(View.GONE);
        holder.pointView.setVisibility(View.GONE);
        ImageView hintView = holder.hintView;
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
        ImageView cornerView = holder.cornerView;
        GifView gifView = holder.gifView;
        if (gifView != null) {
            gifView.setPaused(true);
            gifView.setVisibility(View.GONE);
        }
        int cornerRes;
        // The corner badge depends on PU.isVip: one drawable for VIP users and another for
        // everyone else.
        if (!PU.isVip(context)) {
            cornerRes = R.drawable.corner_try;
        } else {
            cornerRes = R.drawable.corner_pre;
        }
        if (cornerRes != 0) {
            ViewBackgroundUtil.setBackgroundResource(cornerRes, cornerView, context);
        }
        cornerView.setVisibility(View.VISIBLE);
        // Long click is enabled here and turned off again a few lines below, so the cell ends up
        // not long-clickable; taps go to onFreeClick.
        itemView.setClickable(true);
        itemView.setLongClickable(true);
        iconView.setVisibility(View.VISIBLE);
        nameView.setText(R.string.priv_sz);
        Bitmap bitmap = GameUtil.getIconBitmap((BitmapDrawable) context.getResources().getDrawable(R.drawable.icn_sz),
                "icn_sz", 0);
        iconView.setBackground(new BitmapDrawable(bitmap));
        iconView.setImageDrawable(null);
        iconView.setLongClickable(false);
        itemView.setLongClickable(false);
        itemView.setOnClickListener(v -> onFreeClick(v));
    }

    /**
     * 点击的时候
     */
    public final void showActivityIconDialog(final AppEntry item) {
        // Switch value 1 asks for confirmation before downloading. Any other value goes through
        // showNoWifiDialog, which checks the network first. In this dialog the left button cancels
        // and the right one starts the download.
        if (SpM.getInt(context, "activity_icon_sp_file", "switch_dialog", 0) == 1) {
            String messge = String.format(context.getString(R.string.dialog_download), item.getName());
            String title = context.getString(R.string.dialog_cancel);
            String positiveBtnText = context.getString(R.string.dialog_sure);
            DialogUtil.createDialog(
                    context,
                    messge,
                    false,
                    title,
                    positiveBtnText,
                    new DialogUtil.DialogCallback() {

                        @Override
                        public void onLeftClick(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightClick(Dialog dialog) {
                            dialog.dismiss();
                            doInstallOrDownload(item, true);
                        }
                    }).show();
        } else {
            showNoWifiDialog(item);
        }
    }

    /**
     * Filler cells get no content or listeners; getView has already sized them.
     */
    public final void bindAddHolder(EmptyHolder holder, View itemView) {
    }

    public final void loadIcon(ImageView view, String url, Bitmap bitmap) {
        // Order of sources: the loader's memory cache, then the given bitmap, then the default
        // icon with an async load for http(s) URLs. A non-http URL with no cache or bitmap keeps
        // only the default background. A null URL leaves the view unchanged.
        if (url != null) {
            Bitmap cached = IconLoader.getCachedBitmap(url);
            if (cached != null) {
                view.setImageBitmap(cached);
            } else if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                setDefaultIcon(view);
                view.setImageDrawable(null);
                if (url.toLowerCase().startsWith("http")) {
                    GlideUtil.setUseAppIcon(context, url, view);
                }
            }
        }
    }

    public final void bindInstalledHolder(InstalledAppHolder holder, final int position, View itemView) {
        final AppEntry item = (AppEntry) getItem(position);
        // While the install animation runs, this picks the cell it should play on. With no
        // placeholders pending, that is the last clone cell when it is idle (status 0). With
        // search hidden the offset is 1, so with 5 clones and the VIP card (header 1), position 5
        // = 5 + 1 - 1 matches. With placeholders pending, it is the cell whose package equals the
        // first placeholder's.
        if (iconLoader.isAnimating()) {
            int offset = !showSearch ? 1 : 0;
            List<AppEntry> pending = this.pendingApps;
            if (pending != null && pending.size() != 0
                    || position != appList.size() + getHeaderCount() - offset || item.getStatus() != 0) {
                List<AppEntry> pendingList = this.pendingApps;
                if (pendingList != null && pendingList.size() > 0
                        && item.getPackageName().equals(this.pendingApps.get(0).getPackageName())) {
                    installingView = itemView;
                }
            } else {
                installingView = itemView;
            }
        }
        TextView nameView = holder.nameView;
        // In search mode the front overlay always shows; it may be hidden again at the end of
        // getView for superscript cells.
        if (showSearch) {
            holder.frontView.setVisibility(View.VISIBLE);
        }
        final RelativeLayout root = holder.rootLayout;
        final ImageView iconView = holder.iconView;
        final ImageView frontView = holder.frontView;
        ImageView pointView = holder.pointView;
        final ImageView countView = holder.countView;
        // The red dot follows ASM.hasNotice. It also turns on for user 0 of the package checked by
        // name when AbiConfig is enabled, bit 0 of the remote flags is clear and the stored login
        // flag is set.
        boolean showPoint = ASM.hasNotice(context, item);
        boolean notFlagged = (RemoteConfig.getFlags(context) & 1) == 0;
        if (AbiConfig.isEnabled() && notFlagged) {
            Boolean loginReal = SpM.getBoolean(context, "abi_config", "w_login_real_0", false);
            if (TextUtils.equals(item.getPackageName(), "com.tencent.mm") && item.getUid() == 0 && loginReal) {
                LogUtil.d("AppShortcutGridAdapter", "getUseView: pointShow checkIsJG1");
                showPoint = true;
            }
        }
        pointView.setImageResource(R.drawable.notifice_point);
        pointView.setVisibility(showPoint ? View.VISIBLE : View.GONE);
        if (holder.hasSuperscript) {
            holder.superscriptText.setBackgroundResource(R.drawable.bg_selectable);
            holder.superscriptText.setVisibility(View.VISIBLE);
        } else {
            holder.superscriptText.setVisibility(View.GONE);
        }
        iconView.setVisibility(View.VISIBLE);
        // A waiting entry shows a fixed label. Otherwise the name gets a suffix when this is not a
        // multi-app build, the alone feature is on and the install type is 1.
        if (item.getStatus() == 1) {
            nameView.setText(R.string.waitting_install);
        } else {
            String name = item.getName();
            nameView.setText(!DualaidApkInfoUser.isMultiApp() && FeatureChecker.isAloneEnabled(context) && item.getInstallType() == 1
                    ? name + context.getString(R.string.app_independent) : name);
        }
        if (TextUtils.equals(item.getPackageName(), "com.mm.tencent.unblock")) {
            iconView.setBackgroundResource(R.drawable.icon_account_unblock);
        } else {
            // Icon sources in order: the bitmap on the entry, then the IconCache keyed by package
            // plus uid ("com.a.b" with uid 2 gives "com.a.b2"), then a bundled resource named by
            // iconPath, then an async load. Each bitmap found goes through createUserIcon to get
            // the per-user look.
            Bitmap bitmap = item.getIcon();
            String iconPath = item.getIconPath();
            BitmapDrawable drawable;
            if (bitmap != null) {
                drawable = createUserIcon(item, bitmap);
            } else {
                bitmap = IconCache.getInstance(context).get(item.getPackageName() + item.getUid());
                drawable = bitmap != null ? createUserIcon(item, bitmap) : null;
            }
            LogUtil.d("AppShortcutGridAdapter",
                    "getUseView appIconPath = " + iconPath + ", bd = " + drawable + ", appInfo count = " + item.count);
            // A path without a file separator is taken as a resource name rather than a file.
            // Lookup errors are printed and the async path takes over.
            if (drawable == null && iconPath != null && !iconPath.contains(File.separator)) {
                try {
                    bitmap = ResourceUtil.getBitmap(context, iconPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    drawable = createUserIcon(item, bitmap);
                }
            }
            if (drawable != null) {
                // The resolved bitmap is cached on the entry, so the next bind takes the first and
                // cheapest branch.
                item.setIcon(drawable.getBitmap());
                applyUpdateFilter(item, drawable);
                iconView.setBackground(drawable);
            } else {
                // The async loader sets the background, caches the bitmap on the entry and redraws
                // the count badge itself, because the badge below is drawn before the icon
                // arrives.
                GlideUtil.setUseAppIconAsRoundBackground(context, item, iconView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap loaded) {
                        BitmapDrawable loadedDrawable = new BitmapDrawable(loaded);
                        item.setIcon(loaded);
                        iconView.setBackground(loadedDrawable);
                        applyUpdateFilter(item, loadedDrawable);
                        if (countView != null) {
                            if (item.count > 0) {
                                Bitmap badge = GameUtil.drawCountBadge(
                                        GameUtil.getIconBitmap(loadedDrawable, item.getPackageName(), item.getUid()),
                                        item.count, context);
                                countView.setBackground(new BitmapDrawable(badge));
                                countView.setVisibility(View.VISIBLE);
                            } else {
                                countView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onLoadingFailed() {
                        Log.d("AppShortcutGridAdapter", "onLoadingFailed: ");
                    }
                });
            }
            // A positive count draws the number onto the icon as a badge; zero hides the badge
            // view.
            if (countView != null) {
                if (item.count > 0) {
                    Bitmap badge = GameUtil.drawCountBadge(
                            GameUtil.getIconBitmap(drawable, item.getPackageName(), item.getUid()), item.count, context);
                    countView.setBackground(new BitmapDrawable(badge));
                    countView.setVisibility(View.VISIBLE);
                } else {
                    countView.setVisibility(View.GONE);
                }
            }
        }
        final boolean hasSuperscript = holder.hasSuperscript;
        // The listener captures the holder's superscript flag at bind time; getView refreshes that
        // flag before each bind.
        itemView.setOnClickListener(v -> onAppItemClickWithTrial(hasSuperscript, item, root, frontView, v));
        ImageView editView = holder.editView;
        // Drag states 0 and -2 tint the cell; every other state gives a white background.
        int state = AdConfig.dragState;
        if (state != 0 && state != -2) {
            itemView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            itemView.setBackgroundColor(Color.parseColor("#E7FFE7"));
        }
        // Outside edit mode, the edit badge and the animations are left as they are.
        if (isEditing) {
            if (isDeleteMode) {
                editView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_dele));
                editView.setVisibility(View.VISIBLE);
                holder.iconView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
                editView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
            } else {
                editView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_dele));
                editView.setVisibility(View.GONE);
                editView.clearAnimation();
                holder.iconView.clearAnimation();
            }
        }
        itemView.setLongClickable(true);
        itemView.setOnLongClickListener(v -> onAppLongClick(item, position, v));
        // The delete button carries the clone's index in appList and its AppInfo from appMap.
        // Entries admitted by category -1 may have no AppInfo, so the listener can receive null.
        holder.deleteView.setOnClickListener(new ItemClickListener(this, appList.indexOf(item), appMap.get(item.getPackageName())));
    }

    public void showImportDialog(final String path, final int type) {
        // An import dialog that is already showing is dismissed first, so only one is ever on
        // screen; the new one cannot be cancelled with back.
        Dialog dialog = importDialog;
        if (dialog != null && dialog.isShowing()) {
            importDialog.dismiss();
        }
        String importNow = ResourceUtil2.getString(context, R.string.import_now);
        String cancel = ResourceUtil2.getString(context, R.string.dialog_cancel);
        String message = ResourceUtil2.getString(context, R.string.import_line_camera);
        Dialog created = DialogUtil.createDialog(context, message, false, cancel, importNow, new DialogUtil.DialogCallback() {
            @Override
            public void onLeftClick(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    importDialog = null;
                }
            }

            @Override
            public void onRightClick(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    importDialog = null;
                }
                int resId;
                // importApp returning non-null counts as success. Either way, the list page is
                // then told to refresh.
                if (VersionManager.getInstance().importApp(path, type) != null) {
                    resId = R.string.add_success;
                } else {
                    resId = R.string.add_fail;
                }
                context.getResources().getString(resId);
                ToastUtil.show(context, resId);
                Intent intent = new Intent(context.getPackageName() + VersionManager.ACTION_DLIST_SUFFIX);
                intent.putExtra("type", VersionManager.FUNC_CODE_REFRESH);
                context.sendBroadcast(intent);
            }
        });
        importDialog = created;
        if (created != null) {
            created.setCancelable(false);
        }
        Dialog shown = importDialog;
        if (shown != null && !shown.isShowing()) {
            importDialog.show();
        }
    }

    /**
     * Bind Vip view
     */
    public final void bindVipHolder(VipHolder holder, final int position, final View itemView) {
        // isFree is true when no trial can be taken. The card takes one of three looks: add-game
        // mode, the pay card (isFree), or the three-day trial card. onTrialCardClick gets the same
        // flag.
        final boolean isFree = !FSU.getInstance(context).canTrial();

        if (DeviceUtil.isAddGameMode(context)) {
            holder.vipLayout.setBackgroundColor(Color.parseColor("#3DC43E"));
            holder.labelView.setText(R.string.add_game);
            holder.iconView.setImageResource(R.drawable.ic_add_tou);
            int padding = DensityUtil.dp2px(context, 4.0F);
            holder.iconView.setPadding(padding, padding, padding, padding);
        } else if (isFree) {
            holder.vipLayout.setBackgroundResource(R.drawable.selector_main_purple);
            holder.labelView.setText(R.string.main_vip);
            // The exposure report is sent only on the first bind of the pay card in this adapter.
            if (!recommClicked) {
                recommClicked = true;
                // 曝光 Icon位-开通VIP
                BiReport.builder().exposureView("\u4e3b\u754c\u9762-\u5206\u8eabTab",
                        "\u4e3b\u754c\u9762-\u5206\u8eabTab" + "-icon\u4f4d-\u5f00\u901aVIP");
            }
        } else {
            holder.vipLayout.setBackgroundResource(R.color.bg_trial_vip_icon);
            holder.labelView.setText(R.string.free_trial_three_days);
        }

        holder.vipLayout.setOnClickListener((view) -> onTrialCardClick(isFree, view));
    }

    public void startApp(final AppEntry item) {
        LogUtil.d("AppShortcutGridAdapter", "startApp: mContext=" + context);
        if (context != null) {
            // The launch helper is shared by all cells, so it gets the current edit mode before
            // each start.
            startupManager.setEditMode(isEditing);
            startupManager.startApp(this.context, item);
        }
    }

    public final void setDefaultIcon(ImageView view) {
        // Scales the default drawable to the w_app dimension and rounds it with round_radius. If
        // rounding returns null, the unrounded drawable is used instead.
        Drawable drawable = context.getResources().getDrawable(R.drawable.default_icon);
        if (view != null) {
            Bitmap bitmap = BaseGameUtil.drawableToBitmap(drawable);
            int size = ResourceUtil2.getDimension(context, R.dimen.w_app);
            float scaledSize = size;
            Bitmap scaled = ResourceUtil.scalBitmap(context, bitmap, scaledSize, scaledSize);
            int radius = ResourceUtil2.getDimension(context, R.dimen.round_radius);
            Bitmap rounded = ResourceUtil.drawableToRoundBitmap(scaled, radius, radius);
            ViewBackgroundUtil.setBackground(view, rounded != null ? new BitmapDrawable(context.getResources(), rounded) : drawable);
        }
    }

    public void onAppItemClickDefault(final AppEntry entry) {
        // true marks the launch check as passed for this entry.
        updateAppState(entry, true);
    }

    public final void addRecommendClick(final int current) {
        // 300 ms debounce first, then the connection gate. The tap time is written before the
        // index check, so it counts even when the list has changed.
        touchTimes[0] = touchTimes[1];
        touchTimes[1] = System.currentTimeMillis();
        if (touchTimes[1] - touchTimes[0] < 300L)
            return;

        if (ConnectionChecker.shouldBlock(context)) {
            return;
        }
        hasClicked = true;

        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("isClickTime", Context.MODE_PRIVATE).edit();
            editor.putLong("clickTime", System.currentTimeMillis());
            editor.apply();
        }

        // A stale position (the list shrank after binding) only redraws.
        if (current >= recommList.size()) {
            notifyDataSetChanged();
            return;
        }
        final String packageName = recommList.get(current).packageName;

        // In delete mode the tap deletes: the package is remembered as removed and dropped from
        // the shared static list before a redraw.
        if (isDeleteMode) {
            SpM.putBoolean(context, "has_delete_recomm_mm", "has_delete_recomm_mm_" + packageName, true);
            recommList.remove(current);
            refresh();
            return;
        }
        if (ConnectionChecker.shouldBlock(context)) {
            return;
        }
        PackageInfo mPkgInfo;
        // Only packages installed on the device can be added. A missing package throws
        // NameNotFoundException and is treated as absent.
        try {
            mPkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            mPkgInfo = null;
        }

        boolean pkgExist = mPkgInfo != null;

        // The package checked by name is allowed even when it is not installed on the device.
        pkgExist = pkgExist || TextUtils.equals(packageName, "com.tencent.mm");

        if (pkgExist) {
            if (fragment != null) {
                ArrayList<String> dlist = new ArrayList<>();
                dlist.add(recommList.get(current).packageName);
                // With a home page set, the package goes to fragment.addPackages as a one-element
                // list; without one, nothing happens.
                fragment.addPackages(dlist, 2, 0);
            }
        } else {
            ToastUtil.show(context, R.string.uninstall);
        }
    }

    public void updateAppState(final AppEntry item, boolean censuResult) {
        startupManager.updateLaunchState(item, censuResult);
    }

    public final void onAppItemClick(View itemView, AppEntry item) {
        // When the guide should show and the remote feature is on, the permission guide may take
        // over the tap. The tapped cell is stored on the home page first.
        if (GuideChecker.shouldShowGuide(context)) {
            MainFragment fragment = this.fragment;
            if (fragment != null) {
                fragment.clickedView = itemView;
                if (RemoteConfig.isFeatureEnabled(context) && PermissionGuide.showIfNeeded(this.fragment.getActivity())) {
                    return;
                }
            }
        }
        // The tap time is stored in "isClickTime" for any tap that gets past the guide.
        hasClicked = true;
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("isClickTime", Context.MODE_PRIVATE).edit();
            editor.putLong("clickTime", System.currentTimeMillis());
            editor.apply();
        }
        // In delete mode a tap never launches; if edit mode is also on, it opens the edit panel
        // for the entry.
        if (isDeleteMode) {
            if (isEditing) {
                AppEditPanel panel = new AppEditPanel();
                panel.init(context, this, getAppList(), advList);
                panel.show(item);
            }
            return;
        }
        // Outside edit mode, the launch is reported and LaunchInterceptor may veto it. In edit
        // mode both steps are skipped and the app starts directly.
        if (!isEditing) {
            LaunchReporter.report(context.getApplicationContext(), item, false);
            if (!LaunchInterceptor.getInstance().check(context, item, new LaunchInterceptor.Callback() {
            })) {
                return;
            }
        }
        // The launch window anchors to the tapped cell before the start.
        LaunchWindowAnimation.getInstance().setAnchorView(itemView);
        startApp(item);
    }

    public void sendRefreshMessage() {
        // Replaces any pending code 3 message. arg1 0 means success to the handler, and arg2 is 1
        // only when isLoaded is set and recommendation refresh is enabled. The bundle carries the
        // same two values.
        uiHandler.removeMessages(3);
        Message message = uiHandler.obtainMessage(3);
        Bundle bundle = new Bundle();
        bundle.putInt("arg1", 0);
        bundle.putInt("arg2", isLoaded && GameUtil.isRefreshRecommEnabled() ? 1 : 0);
        message.setData(bundle);
        message.arg1 = bundle.getInt("arg1");
        message.arg2 = bundle.getInt("arg2");
        uiHandler.sendMessage(message);
    }

    // 应用刚更新过时将图标置灰
    public final void applyUpdateFilter(AppEntry item, BitmapDrawable drawable) {
        Context ctx = context;
        if (ctx == null) {
            return;
        }
        // The preference holds a flag per package and one shared "updateTime". An icon is filtered
        // only within 60 s of that time: an app updated 30 s ago is darkened, one updated 90 s ago
        // is not. Math.abs also covers a clock moved back.
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("pkgUpdateInfo", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean(item.getPackageName(), false)
                && Math.abs(System.currentTimeMillis() - sharedPreferences.getLong("updateTime", 0L)) < 60000L) {
            drawable.setColorFilter(-7829368, PorterDuff.Mode.MULTIPLY);
        }
    }

    public final void startByPackage(String pkg) {
        LogUtil.d("AppShortcutGridAdapter", "toStart: packageName = " + pkg);
        // Looks the package up among the clones of space -1, user 0; an unknown package does
        // nothing.
        AppEntry entry = InitialData.getInstance(context).findApp(-1, 0, pkg);
        if (entry != null) {
            // The null view means the launch window has no anchor cell.
            prepareLaunch(entry, null);
            onAppItemClickDefault(entry);
        }
    }

    public final void openRedPocket(ImageView pointView, int position, boolean iconLoaded, String clickedIconUrl,
            ImageView iconView, Bitmap clickedIcon) {
        // Marks the ad as tapped (its name is stored once), then opens its URL in the web view
        // with "&amp;" turned back into "&". A null URL is passed on as null.
        pointView.setVisibility(View.GONE);
        if (!isOfflineAdClicked(advList.get(position).getName())) {
            saveOfflineAdClicked(advList.get(position).getName());
        }
        String url = (currentApp = advList.get(position)).getUrl();
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("click_url", url != null ? url.replaceAll("&amp;", "&") : url);
        intent.putExtra("isRedPocketPage", true);
        context.startActivity(intent);
        // When the normal icon was loaded and a clicked icon exists, the clicked icon is swapped
        // in and the time saved; isIconClickedRecently then keeps showing it for 24 hours.
        if (iconLoaded && !iconSwitched && !TextUtils.isEmpty(clickedIconUrl)) {
            loadIcon(iconView, clickedIconUrl, clickedIcon);
            context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE).edit()
                    .putLong("last_icon_click_time", System.currentTimeMillis()).apply();
            iconSwitched = true;
        }
    }

    public void showActivityAdEditor(AppEntry item) {
        // Builds an editor panel over the clones and the activity entries with their ad, then asks
        // it to remove the entry.
        AppListManager panel = new AppListManager();
        panel.setup(context, this, getAppList(), activityList, activityAvd);
        panel.deleteApp(item);
    }

    public final boolean isActivityIconClicked(String id) {
        // Clicked ids are stored joined by ";" and each id must match exactly, so with "12;34"
        // stored, id "3" does not count as clicked.
        String names = SpM.getString(context, "activity_icon_sp_file", "activity_icon_string_", "");
        LogUtil.d("AppShortcutGridAdapter", "activityNames = " + names);
        if (!TextUtils.isEmpty(names)) {
            String[] ids = names.split(";");
            if (ids != null) {
                for (String clickedId : ids) {
                    if (id.equals(clickedId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void showAdEditor(AppEntry item) {
        // Same as showActivityAdEditor, but over the ad entries and without an ad object.
        AppListManager panel = new AppListManager();
        panel.setup(context, this, getAppList(), advList, null);
        panel.deleteApp(item);
    }

    public final boolean isOfflineAdClicked(String name) {
        // Exact name match against the tapped-ad list; with no stored list, the ad counts as not
        // tapped.
        String adNames = offlinePrefs.getString("offLineAdNames", null);
        if (adNames != null) {
            String[] names = adNames.split(";");
            if (names != null) {
                for (String adName : names) {
                    if (name.equals(adName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void onConfigurationChanged(Configuration configuration) {
        // densityDpi / 160 converts dp to px: at 480 dpi the factor is 3.0, so 360 dp wide gives
        // 1080 px. itemWidth then follows the same formula as in the constructor.
        float density = configuration.densityDpi / 160.0F;
        screenHeight = (int) (configuration.screenHeightDp * density);
        screenWidth = (int) (configuration.screenWidthDp * density);
        itemWidth = (screenWidth - DensityUtil.dp2px(context, 26.0F)) / 3;
    }

    public final boolean isOfflineAdShown(String name) {
        // Same lookup as isOfflineAdClicked, but in the shown-ads file; a null name returns false.
        String adNames = offlineClickPrefs.getString("offLineAdNames", null);
        Log.v("AppShortcutGridAdapter", "5445 name:" + name + " adNames:" + adNames);
        if (adNames != null && name != null) {
            String[] names = adNames.split(";");
            if (names != null) {
                for (String adName : names) {
                    if (name.equals(adName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final void openActivityWeb(AppEntry item) {
        Intent intent = new Intent(context, WebViewActivity.class);
        String url = item.getUrl();
        LogUtil.d("AppShortcutGridAdapter", "accessToAliWebViewActivity url=" + url);
        // An empty URL opens nothing and is not recorded. A URL ending in ".apk" asks the web
        // screen to hand it to the system browser. The click is recorded only after the screen
        // starts.
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("click_url", item.getUrl());
            if (url.endsWith(".apk")) {
                intent.putExtra("type", "apk");
                intent.putExtra("browserType", "system");
            }
            context.startActivity(intent);
            saveActivityIconClicked(item.getId());
        } else {
            Log.d("AppShortcutGridAdapter", "activity icon url is empty");
        }
    }

    public final void saveActivityIconClicked(String id) {
        // Appends the id with ";" without checking for duplicates, so repeated taps store the id
        // again; isActivityIconClicked still matches it.
        String names = SpM.getString(context, "activity_icon_sp_file", "activity_icon_string_", "");
        StringBuilder builder;
        if (TextUtils.isEmpty(names)) {
            builder = new StringBuilder();
            builder.append(id);
        } else {
            builder = new StringBuilder(names);
            builder.append(";" + id);
        }
        SpM.putString(context, "activity_icon_sp_file", "activity_icon_string_", builder.toString());
    }

    @Override
    public void setAppList(List list) {
        // Order matters: appMap and appList are both cleared before anything is read, so the list
        // passed in must not be appList itself. appMap is then rebuilt from the configured and
        // extra app lists, keeping cid 0 or 1 and skipping state 4.
        boolean isEmpty = list == null || list.isEmpty();
        appMap.clear();
        appList.clear();
        VersionManager manager = VersionManager.getInstance();
        manager.loadConfig(context);
        List<AppInfo> infos = manager.getAppList(false);
        infos.addAll(manager.getExtraAppList(false, true));
        Iterator<AppInfo> iterator = infos.iterator();
        while (iterator.hasNext()) {
            AppInfo info = iterator.next();
            LogUtil.d("AppShortcutGridAdapter", "addList()" + info.appName + "  CID = " + info.cid);
            int cid = info.cid;
            if (cid != 0 && cid != 1 || info.state == 4) {
                continue;
            }
            appMap.put(info.packageName, info);
        }
        if (!isEmpty) {
            // Of entries that share package, source and uid, only the first is kept. Entries whose
            // package is not in appMap are dropped unless their category is -1.
            for (AppEntry entry : (List<AppEntry>) list) {
                boolean exists = false;
                for (AppEntry added : (List<AppEntry>) appList) {
                    if (added.getPackageName().equals(entry.getPackageName()) && added.getSource().equals(entry.getSource())
                            && added.getUid() == entry.getUid()) {
                        exists = true;
                    }
                }
                if (!exists && (appMap.containsKey(entry.getPackageName()) || entry.category == -1)) {
                    appList.add(entry);
                }
            }
        }
        // While the install animation runs, refreshLocked holds back the redraw so the animating
        // cell is not rebound.
        if (!AdConfig.refreshLocked) {
            notifyDataSetChanged();
        }
    }

    public final void saveOfflineAdShown(String name) {
        String adNames = offlineClickPrefs.getString("offLineAdNames", null);
        Log.v("AppShortcutGridAdapter", "name:" + name + " adNames:" + adNames);
        StringBuilder builder;
        // A missing or empty value starts a new list; otherwise the name is appended with ";".
        // Names are not checked for duplicates.
        if (adNames != null && !"".equals(adNames)) {
            builder = new StringBuilder(adNames);
            builder.append(";" + name);
        } else {
            builder = new StringBuilder();
            builder.append(name);
        }
        offlineClickPrefs.edit().putString("offLineAdNames", builder.toString()).apply();
    }

    @Override
    public PageInfo getItemCallback() {
        return itemCallback;
    }

    public final void saveOfflineAdClicked(String name) {
        // Same append rule as saveOfflineAdShown, in the tapped-ads file.
        String adNames = offlinePrefs.getString("offLineAdNames", null);
        StringBuilder builder;
        if (adNames != null && !"".equals(adNames)) {
            builder = new StringBuilder(adNames);
            builder.append(";" + name);
        } else {
            builder = new StringBuilder();
            builder.append(name);
        }
        offlinePrefs.edit().putString("offLineAdNames", builder.toString()).apply();
    }

    /** The item at position was hidden: it leaves the grid at once (the hide itself runs later). */
    public static void onItemClick(AppShortcutGridAdapter adapter, int position) {
        // The entry leaves appList at once when the position is in range; out-of-range positions
        // still trigger a refresh.
        List list = adapter.appList;
        if (list != null && position >= 0 && position < list.size()) {
            list.remove(position);
        }
        adapter.refresh();
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
        // An empty grid tells the host to hide its switch button: behavior 2 with visibility 8,
        // the value of View.GONE.
        if (getCount() == 0) {
            Intent intent = new Intent(packageName + ".action.switch.button");
            intent.putExtra("behavior", 2);
            intent.putExtra("view_gone_visible", 8);
            Context ctx = context;
            if (ctx != null) {
                ctx.sendBroadcast(intent);
            }
        }
    }

    /**
     * 隐藏 ProgressDialog
     */
    public final void dismissLoading() {
        Dialog dialog = this.loadingDialog;
        if (dialog != null) {
            // cancel also runs the dialog's cancel listener, if one is registered, before
            // dismissing.
            dialog.cancel();
        }
    }

    public void startInstallAnimation() {
        // Acts only while the loader animates. refreshLocked stops setAppList from redrawing, and
        // message 4 plays the animation on installingView; stopAnimations clears the lock.
        if (iconLoader.isAnimating()) {
            AdConfig.refreshLocked = true;
            uiHandler.removeMessages(4);
            Message message = uiHandler.obtainMessage(4);
            uiHandler.sendMessage(message);
        }
    }

    public final void prepareLaunch(AppEntry item, View itemView) {
        // The window is skipped only when preload is on, preloading is needed (the splash is not
        // skipped and the package is installed in the virtual space) and animation is allowed.
        // Otherwise it shows with its ad when the entry is not silent, the window can show and
        // animation is allowed, and without the ad in every other case.
        boolean preload = GameUtil.isPreloadEnabled();
        boolean needPreload = preload && !SplashAdChecker.getInstance().shouldSkip(context, item)
                && VirtualAppManager.getInstance().isAppInstalled(context, item.getPackageName());
        if (!preload || !needPreload || launchAnimDisabled) {
            boolean canShow = LaunchWindowAnimation.getInstance().canShow(context);
            if (!item.isSilentLaunch() && canShow && !launchAnimDisabled) {
                showLaunchWindow(item, itemView, true);
            } else if (!needPreload || launchAnimDisabled) {
                showLaunchWindow(item, itemView, false);
            }
        }
    }

    public void onActivityAdShown(NativeListAvd avd, int position, ViewGroup group) {
        List<AppEntry> list = activityList;
        if (list != null && position < list.size()) {
            // Records the ad as shown, then hides the red dot on its cell. The child index is the
            // section start plus position plus 1, and the method returns quietly if no such child
            // or holder exists.
            saveOfflineAdShown(activityList.get(position).getName());
            int childIndex = getSectionOffset(7) + position + 1;
            Log.v("AppShortcutGridAdapter", "index1 :" + childIndex + "  appname:" + activityList.get(position).getName());
            View childAt = group.getChildAt(childIndex);
            if (childAt == null) {
                return;
            }
            Object tag = childAt.getTag();
            AppHolder holder;
            if (tag instanceof AppHolder) {
                holder = (AppHolder) tag;
            } else {
                holder = null;
            }
            if (holder == null) {
                return;
            }
            holder.pointView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEditPanel(AppEntry item) {
        AppEditPanel panel = new AppEditPanel();
        panel.init(context, this, getAppList(), advList);
        panel.show(item);
    }

    public final int countList(List<?> list) {
        // The section checks compare list identity, not content. Only the exact objects held in
        // recommList and activityIconList are hidden by their flags; a copy with the same items is
        // still counted.
        int size = list == null ? 0 : list.size();
        if (list == recommList && !showRecomm) {
            return 0;
        }
        if (list == activityIconList && !showActivityIcons) {
            return 0;
        }
        return size;
    }

    public void onAdShown(NativeListAvd avd, int position, ViewGroup group) {
        List<AppEntry> list = advList;
        AppEntry last;
        int luckyCount;
        // A last entry of type "2" is the try-lucky cell placed after the ads, and it is left out
        // of the offset. With 20 cells, that cell, 3 ads in avd and position 0, the child index is
        // 20 - 1 - 1 - 3 + 0 = 15, and the home page removes ad index advList.size() - 1 - 3.
        if (list != null && (last = list.get(list.size() - 1)) != null && last.getAdType() != null
                && last.getAdType().equals("2")) {
            luckyCount = 1;
        } else {
            luckyCount = 0;
        }
        int childIndex = getCount() - 1 - luckyCount - avd.getCount() + position;
        fragment.removeAd(advList.size() - luckyCount - avd.getCount() + position);
        ((AppHolder) group.getChildAt(childIndex).getTag()).pointView.setVisibility(View.GONE);
    }

    public final boolean isIconClickedRecently() {
        Context ctx = context;
        if (ctx != null) {
            long lastClick = ctx.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE).getLong("last_icon_click_time", 0L);
            // 86400000 ms is 24 hours since the last clicked-icon swap.
            if (lastClick > 0L && System.currentTimeMillis() - lastClick < 86400000L) {
                return true;
            }
        }
        return false;
    }

    //销毁
    public void startOnCreate() {
        // Tears everything down, so it must run only once per adapter: the receiver can be
        // unregistered only once. isLoaded turns true first. Pending handler work, the worker
        // thread and the icon loader stop, the launch window closes, and appList is emptied.
        isLoaded = true;
        context.unregisterReceiver(deleteReceiver);
        AppStateNotifier.removeListener(stateListener);
        Handler handler = this.uiHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        HandlerThread thread = handlerThread;
        if (thread != null) {
            thread.quitSafely();
            handlerThread = null;
        }
        IconLoader loader = iconLoader;
        if (loader != null) {
            loader.stop();
            iconLoader = null;
        }
        if (!LaunchWindowAnimation.getInstance().isDismissed()) {
            LaunchWindowAnimation.getInstance().dismiss();
        }
        List list = appList;
        if (list != null) {
            list.clear();
        }
    }

    public final void handleAppStatus(final View convertView, final AppEntry currentApp) {
        // Install type -1 with the alone feature on shows the mode chooser (onInstallChoice). Of
        // the other types besides 0, only 1 does anything: it reports and starts the independent
        // clone after the launch helper's check. Type 0, and type -1 with the feature off, go
        // through the normal launch check into onAppItemClick.
        int cstate = currentApp.getInstallType();
        LogUtil.d("AppShortcutGridAdapter", "getUseView: getAppInstallType=" + cstate);
        PackageInfo packageInfo = PackageUtil.getPackageInfo(context, currentApp.getPackageName());
        if (FeatureChecker.isAloneEnabled(context) && cstate == -1) {
            PermissionHelper.INSTANCE.showInstallModeChoice(context, currentApp,
                    (choice) -> onInstallChoice(currentApp, convertView, packageInfo, choice));
        } else if (cstate != -1 && cstate != 0) {
            if (cstate == 1) {
                BiReport.builder().putKey("da_pkg", currentApp.getPackageName()).putKey("da_uid", currentApp.getUid())
                        .putKey("da_launch_status", "\u5f00\u59cb\u542f\u52a8\u5e94\u7528")
                        .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                        .putKey("da_app_type", "\u72ec\u7acb\u5206\u8eab")
                        .putKey("da_install_status", packageInfo == null ? 0 : 1).apply("da_launch_app");
                startupManager.checkBeforeStart(context, currentApp, () -> handleStartClick(currentApp));
            }
        } else {
            AppLaunchUtil.checkBeforeLaunch(context, currentApp, () -> handleAppClickCallback(convertView, currentApp));
        }
    }

    public boolean onPauseDelay() {
        // Waits 20 seconds before the launch window is closed.
        return onPauseWithDelay(20);
    }

    @Override
    public int getCount() {
        // Sum of all sections. For example, with the VIP card, 4 clones, 2 recommendations, 3 ads,
        // the gift and the add cell: 4 + 1 + 1 + 2 + 1 + 3 = 12. The sum must match the positions
        // that getItemViewType hands out.
        int count = appList.size();
        if (showVipItem) {
            count++;
        }
        if (showSearch) {
            count++;
        }
        if (showAddApp) {
            count++;
        }
        if (showExtraItem) {
            count++;
        }
        List<AppInfo> recomm = recommList;
        if (recomm != null && showRecomm) {
            count += recomm.size();
        }
        if (showGiftItem) {
            count++;
        }
        if (showAdvList) {
            List<AppEntry> ads = advList;
            if (ads != null && ads.size() > 0) {
                count += advList.size();
            }
        }
        if (showActivityList) {
            List<AppEntry> activities = activityList;
            if (activities != null && activities.size() > 0) {
                count += activityList.size();
            }
        }
        return count + countList(activityIconList);
    }

    @Override
    public Object getItem(int position) {
        // The search header has no item. Clones sit at positions getHeaderCount() through
        // getHeaderCount() + size - 1, so the result is meaningful only for positions that
        // getItemViewType maps to 0; later positions give null.
        if (showSearch && position == (showVipItem ? 1 : 0)) {
            return null;
        }
        int prefixCount = getHeaderCount();
        if (position < appList.size() + prefixCount) {
            return appList.get(position - prefixCount);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Section order: VIP card (9), search (6), clones (0), recommendations (1), activity icons
        // (8), activity ads (7), ads (2), gift (3), add-game (4), filler (5). With the VIP card, 4
        // clones, 2 recommendations, 3 ads, the gift and the add cell: position 0 is 9, 1-4 are 0,
        // 5-6 are 1, 7-9 are 2, 10 is 3 and 11 is 4.
        int prefixCount = getHeaderCount();
        int recommCount = countList(recommList);
        int appCount = countList(appList);
        int iconCount = countList(activityIconList);
        int activityCount = countList(activityList);
        int advCount = countList(advList);
        int vipCount = showVipItem ? 1 : 0;
        if (vipCount != 0 && position == 0) {
            return 9;
        }
        if (showSearch && position == vipCount) {
            return 6;
        }
        if (position < appList.size() + prefixCount) {
            return 0;
        }
        int listCount = recommCount + appCount;
        int recommEnd = listCount + prefixCount;
        if (position < recommEnd) {
            return 1;
        }
        if (position < recommEnd + iconCount) {
            return 8;
        }
        // Both ad sections depend on showAdvList; with it off, their positions fall to the later
        // sections.
        boolean adv = showAdvList;
        if (adv && position < listCount + iconCount + activityCount + prefixCount) {
            return 7;
        }
        if (adv && position < listCount + iconCount + advCount + prefixCount + activityCount) {
            return 2;
        }
        int giftCount = showGiftItem ? 1 : 0;
        if (giftCount != 0 && position < listCount + iconCount + 1 + advCount + prefixCount + activityCount) {
            return 3;
        }
        if (showAddApp && position < listCount + iconCount + advCount + giftCount + 1 + prefixCount + activityCount) {
            return 4;
        }
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // When the real grid width plus 12 dp no longer matches screenWidth, for example after a
        // resize, the width is read again and itemWidth is recomputed, here with an 18 dp margin
        // instead of the 26 dp used elsewhere.
        if (parent != null && parent.getWidth() > 0
                && screenWidth != parent.getWidth() + DisplayUtil.dp2px(context, 12.0F)) {
            screenWidth = ScreenChangeHelper.getRealScreenWidth(context);
            itemWidth = (screenWidth - DensityUtil.dp2px(context, 18.0F)) / 3;
        }
        LogUtil.d("AppShortcutGridAdapter", "getView: screenWidth=" + screenWidth);

        // 创建后 800ms 内复用已缓存的视图
        long currentTime = System.currentTimeMillis();
        long createTime = this.lastActionTime;
        // True only within 800 ms of the adapter's creation. During that time views are cached per
        // position; after it, the cache is dropped on every call.
        boolean isLoadingIcons = createTime != 0L && Math.abs(currentTime - createTime) < 800L;

        int type = getItemViewType(position);
        LogUtil.i("AppShortcutGridAdapter", "  parmInt:" + position + " paramView" + convertView);

        packageName = context.getPackageName();
        View cachedView;
        int cachedType;

        if (isLoadingIcons) {
            cachedView = position < this.cachedViews.size() ? this.cachedViews.get(position) : null;
            cachedType = position < this.cachedTypes.size() ? this.cachedTypes.get(position) : -1;
            // When the grid hands back the cached view of the same type, it is returned without
            // rebinding; ad cells (type 2) are always bound again.
            if (cachedType != -1 && cachedType == type && cachedType != 2 && cachedView != null && cachedView == convertView) {
                return convertView;
            }
        } else {
            this.cachedViews.clear();
            this.cachedTypes.clear();
            cachedView = null;
            cachedType = -1;
        }

        Log.v("AppShortcutGridAdapter", "type=" + type);
        switch (type) {
            case 0: // 应用（含游戏）
                // A reused clone cell gets the new entry's superscript flag before binding.
                if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof InstalledAppHolder) {
                    ((InstalledAppHolder) convertView.getTag()).hasSuperscript = ((AppEntry) getItem(position)).hasSuperscript();
                }
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof InstalledAppHolder)) {
                    itemView = LayoutInflater.from(this.context).inflate(R.layout.app_category_shortcut_activity_recomm, null);
                    InstalledAppHolder holder = new InstalledAppHolder();
                    holder.rootLayout = (RelativeLayout) itemView.findViewById(R.id.root_relative);
                    holder.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(this.itemWidth, this.itemWidth));
                    holder.frontView = (ImageView) itemView.findViewById(R.id.item_front);
                    holder.frontView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_front));
                    AppEntry entry = (AppEntry) getItem(position);
                    // The front overlay is hidden at inflate time in edit mode and for the unblock
                    // entry; reused views keep whatever bindInstalledHolder sets.
                    if (isEditing || TextUtils.equals(entry.getPackageName(), "com.mm.tencent.unblock")) {
                        holder.frontView.setVisibility(View.GONE);
                    }
                    holder.pointView = (ImageView) itemView.findViewById(R.id.hint_point);
                    holder.pointView.setVisibility(View.GONE);
                    holder.nameView = (TextView) itemView.findViewById(R.id.item_app_name);
                    holder.iconView = (ImageView) itemView.findViewById(R.id.item_app_icon);
                    holder.countView = (ImageView) itemView.findViewById(R.id.item_count);
                    holder.hasSuperscript = entry.hasSuperscript();
                    holder.editView = (ImageView) itemView.findViewById(R.id.edit_item);
                    holder.deleteView = (ImageView) itemView.findViewById(R.id.delete_item);
                    holder.superscriptText = (TextView) itemView.findViewById(R.id.tv_superscript);
                    itemView.setTag(holder);
                }
                bindInstalledHolder((InstalledAppHolder) itemView.getTag(), position, itemView);
                break;
            case 1: { // 推荐游戏列表
                int recommIndex = -1;
                // Finds the recommendation index i with start + i == position; it stays -1 when
                // nothing matches.
                if (countList(recommList) > 0) {
                    int start = countList(appList) + getHeaderCount();
                    int pos = -1;
                    for (int i = 0; i < recommList.size(); i++) {
                        if (pos < 0) {
                            pos = start;
                        } else {
                            pos++;
                        }
                        if (pos == position) {
                            recommIndex = i;
                            break;
                        }
                    }
                }
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof RecommHolder)) {
                    itemView = LayoutInflater.from(this.context).inflate(R.layout.app_category_shortcut_activity_recomm, null);
                    RecommHolder stateHolder = new RecommHolder();
                    stateHolder.rootLayout = (LinearLayout) itemView.findViewById(R.id.root);
                    stateHolder.rootLayout.setLayoutParams(new AbsListView.LayoutParams(this.itemWidth, this.itemWidth));
                    stateHolder.frontView = (ImageView) itemView.findViewById(R.id.item_front);
                    stateHolder.frontView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_front));
                    stateHolder.frontView.setVisibility(View.GONE);
                    stateHolder.nameView = (TextView) itemView.findViewById(R.id.item_app_name);
                    stateHolder.iconView = (ImageView) itemView.findViewById(R.id.item_app_icon);
                    stateHolder.pointView = (ImageView) itemView.findViewById(R.id.hint_point);
                    stateHolder.pointView.setVisibility(View.GONE);
                    stateHolder.deleteView = (ImageView) itemView.findViewById(R.id.delete_item);
                    itemView.setTag(stateHolder);
                }
                bindRecommHolder((RecommHolder) itemView.getTag(), recommIndex, itemView);
                break;
            }
            case 2: { // 广告
                // The ad index is rotated by the stored "move" value: with 4 ads, a cell at ad
                // slot 1 and move 6 shows (1 + 6) % 4 = 3. Without ads the index is -1.
                int advIndex;
                if (showAdvList) {
                    int move = context.getSharedPreferences("spAdinfosList", Context.MODE_PRIVATE).getInt("move", 0);
                    int baseIndex = countList(recommList) + countList(appList) + countList(activityIconList) + countList(activityList) + getHeaderCount();
                    List<AppEntry> list = advList;
                    if (list != null && list.size() > 0) {
                        int found = -1;
                        int pos = -1;
                        for (int i = 0; i < countList(advList); i++) {
                            if (pos < 0) {
                                pos = baseIndex;
                            } else {
                                pos++;
                            }
                            if (pos == position) {
                                found = i;
                                break;
                            }
                        }
                        advIndex = (found + move) % advList.size();
                    } else {
                        advIndex = -1;
                    }
                } else {
                    advIndex = -1;
                }

                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof AppHolder)) {
                    itemView = LayoutInflater.from(this.context).inflate(R.layout.app_category_shortcut_activity_adv, null);
                    ViewBackgroundUtil.setBackgroundResource(R.drawable.selector_grid_view, itemView, itemView.getContext());
                    AppHolder tag = new AppHolder();
                    tag.rootLayout = (RelativeLayout) itemView.findViewById(R.id.root_relative);
                    tag.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(this.itemWidth, this.itemWidth));
                    tag.nameView = (TextView) itemView.findViewById(R.id.item_app_name);
                    tag.iconView = (ImageView) itemView.findViewById(R.id.item_app_icon);
                    tag.progressView = (CircleProgressView) itemView.findViewById(R.id.circle_progress_view);
                    tag.pointView = (ImageView) itemView.findViewById(R.id.hint_point);
                    tag.pointView.setVisibility(View.GONE);
                    tag.cornerView = (ImageView) itemView.findViewById(R.id.secret_item);
                    tag.cornerView.setVisibility(View.GONE);
                    tag.hintView = (ImageView) itemView.findViewById(R.id.adv_hint_img);
                    tag.downloadView = (ImageView) itemView.findViewById(R.id.adv_download_img);
                    tag.gifView = (GifView) itemView.findViewById(R.id.item_gif_view);
                    itemView.setTag(tag);
                }
                bindAdvHolder((AppHolder) itemView.getTag(), advIndex, itemView);
                break;
            }
            case 3: // 试试手气
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof GiftHolder)) {
                    itemView = LayoutInflater.from(this.context).inflate(R.layout.app_category_shortcut_activity_adv, null);
                    ViewBackgroundUtil.setBackgroundResource(R.drawable.selector_grid_view, itemView, itemView.getContext());
                    GiftHolder stateHolder3 = new GiftHolder();
                    stateHolder3.rootLayout = (LinearLayout) itemView.findViewById(R.id.root);
                    stateHolder3.rootLayout.setLayoutParams(new AbsListView.LayoutParams(this.itemWidth, this.itemWidth));
                    stateHolder3.nameView = (TextView) itemView.findViewById(R.id.item_app_name);
                    stateHolder3.iconView = (ImageView) itemView.findViewById(R.id.item_app_icon);
                    stateHolder3.pointView = (ImageView) itemView.findViewById(R.id.hint_point);
                    stateHolder3.pointView.setVisibility(View.GONE);
                    itemView.setTag(stateHolder3);
                }
                bindGiftHolder((GiftHolder) itemView.getTag(), itemView);
                break;
            case 4: // 添加游戏
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof AddGameHolder)) {
                    itemView = LayoutInflater.from(this.context).inflate(R.layout.app_category_shortcut_activity_adv, null);
                    ViewBackgroundUtil.setBackgroundResource(R.drawable.selector_grid_view, itemView, itemView.getContext());
                    AddGameHolder addHolder = new AddGameHolder();
                    addHolder.rootLayout = (LinearLayout) itemView.findViewById(R.id.root);
                    addHolder.rootLayout.setLayoutParams(new AbsListView.LayoutParams(this.itemWidth, this.itemWidth));
                    addHolder.nameView = (TextView) itemView.findViewById(R.id.item_app_name);
                    addHolder.iconView = (ImageView) itemView.findViewById(R.id.item_app_icon);
                    itemView.setTag(addHolder);
                }
                bindAddGameHolder((AddGameHolder) itemView.getTag(), itemView);
                break;
            case 5: // 填充
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof EmptyHolder)) {
                    itemView = LayoutInflater.from(this.context).inflate(R.layout.app_category_shortcut_activity_adv, null);
                    ViewBackgroundUtil.setBackgroundResource(R.drawable.selector_grid_view, itemView, itemView.getContext());
                    EmptyHolder stateHolder5 = new EmptyHolder();
                    stateHolder5.rootLayout = (LinearLayout) itemView.findViewById(R.id.root);
                    stateHolder5.rootLayout.setLayoutParams(new AbsListView.LayoutParams(this.itemWidth, this.itemWidth));
                    stateHolder5.nameView = (TextView) itemView.findViewById(R.id.item_app_name);
                    stateHolder5.iconView = (ImageView) itemView.findViewById(R.id.item_app_icon);
                    itemView.setTag(stateHolder5);
                }
                bindAddHolder((EmptyHolder) itemView.getTag(), itemView);
                break;
            case 6: // 隐私空间
                if (convertView != null && convertView.getTag() != null && (convertView.getTag() instanceof AppHolder)) {
                    AppHolder oldHolder = (AppHolder) convertView.getTag();
                }
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof AppHolder)) {
                    itemView = LayoutInflater.from(this.context).inflate(R.layout.app_category_shortcut_activity_adv, null);
                    ViewBackgroundUtil.setBackgroundResource(R.drawable.selector_grid_view, itemView, itemView.getContext());
                    AppHolder tag2 = new AppHolder();
                    tag2.itemType = 6;
                    tag2.rootLayout = (RelativeLayout) itemView.findViewById(R.id.root_relative);
                    tag2.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(this.itemWidth, this.itemWidth));
                    tag2.pointView = (ImageView) itemView.findViewById(R.id.hint_point);
                    tag2.pointView.setVisibility(View.GONE);
                    tag2.progressView = (CircleProgressView) itemView.findViewById(R.id.circle_progress_view);
                    tag2.progressView.setVisibility(View.GONE);
                    tag2.nameView = (TextView) itemView.findViewById(R.id.item_app_name);
                    tag2.iconView = (ImageView) itemView.findViewById(R.id.item_app_icon);
                    tag2.cornerView = (ImageView) itemView.findViewById(R.id.secret_item);
                    tag2.hintView = (ImageView) itemView.findViewById(R.id.adv_hint_img);
                    tag2.downloadView = (ImageView) itemView.findViewById(R.id.adv_download_img);
                    tag2.gifView = (GifView) itemView.findViewById(R.id.item_gif_view);
                    itemView.setTag(tag2);
                }
                bindAppHolder((AppHolder) itemView.getTag(), position, itemView);
                break;
            case 7: {
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof AppHolder)) {
                    itemView = LayoutInflater.from(this.context).inflate(R.layout.app_category_shortcut_activity_adv, null);
                    ViewBackgroundUtil.setBackgroundResource(R.drawable.selector_grid_view, itemView, itemView.getContext());
                    AppHolder tag = new AppHolder();
                    tag.rootLayout = (RelativeLayout) itemView.findViewById(R.id.root_relative);
                    tag.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(this.itemWidth, this.itemWidth));
                    tag.nameView = (TextView) itemView.findViewById(R.id.item_app_name);
                    tag.iconView = (ImageView) itemView.findViewById(R.id.item_app_icon);
                    tag.progressView = (CircleProgressView) itemView.findViewById(R.id.circle_progress_view);
                    tag.pointView = (ImageView) itemView.findViewById(R.id.hint_point);
                    tag.pointView.setVisibility(View.GONE);
                    tag.pointView = (ImageView) itemView.findViewById(R.id.hint_point);
                    tag.pointView.setVisibility(View.GONE);
                    tag.cornerView = (ImageView) itemView.findViewById(R.id.secret_item);
                    tag.cornerView.setVisibility(View.GONE);
                    tag.hintView = (ImageView) itemView.findViewById(R.id.adv_hint_img);
                    tag.downloadView = (ImageView) itemView.findViewById(R.id.adv_download_img);
                    itemView.setTag(tag);
                }
                // Offset inside the activity ad section.
                int idx = position - getSectionOffset(7);
                Log.v("AppShortcutGridAdapter", "index:" + idx + "  parmInt:" + position + " -recommNum:" + countList(recommList)
                        + " checkList(mAppList):" + countList(appList));
                bindActivityAdv((AppHolder) itemView.getTag(), idx, itemView);
                break;
            }
            case 8: {
                LogUtil.d("AppShortcutGridAdapter", "type = 8");
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ActivityIconHolder)) {
                    itemView = LayoutInflater.from(context).inflate(R.layout.ly_item_activity_icon, null);
                    ViewBackgroundUtil.setBackgroundResource(R.drawable.dr_leftmenu_item, itemView, itemView.getContext());
                    ActivityIconHolder tag = new ActivityIconHolder();
                    tag.rootLayout = (RelativeLayout) itemView.findViewById(R.id.root_relative);
                    tag.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
                    tag.frontView = (ImageView) itemView.findViewById(R.id.item_front);
                    tag.frontView.setVisibility(View.GONE);
                    tag.superscriptView = (ImageView) itemView.findViewById(R.id.iv_superscript);
                    tag.nameView = (TextView) itemView.findViewById(R.id.item_app_name);
                    tag.iconView = (ImageView) itemView.findViewById(R.id.item_app_icon);
                    tag.progressView = (CircleProgressView) itemView.findViewById(R.id.circle_progress_view);
                    tag.pointView = (ImageView) itemView.findViewById(R.id.hint_point);
                    tag.pointView.setVisibility(View.GONE);
                    tag.deleteView = (ImageView) itemView.findViewById(R.id.delete_item);
                    itemView.setTag(tag);
                }
                // Offset inside the activity icon section.
                int idx2 = position - getSectionOffset(8);
                bindActivityIcon((ActivityIconHolder) itemView.getTag(), idx2, itemView);
                break;
            }
            case 9: { // VIP入口
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof VipHolder)) {
                    itemView = LayoutInflater.from(this.context).inflate(R.layout.app_category_vip_entrance, null);
                    VipHolder vipHolder = new VipHolder();
                    vipHolder.vipLayout = (LinearLayout) itemView.findViewById(R.id.ll_main_vip);
                    vipHolder.iconView = (ImageView) itemView.findViewById(R.id.img_icon);
                    vipHolder.labelView = (TextView) itemView.findViewById(R.id.vip_icon_text);
                    itemView.setTag(vipHolder);
                }
                VipHolder vipHolder = (VipHolder) itemView.getTag();
                if (vipHolder != null) {
                    // The layout size is set on every bind, so a width change reaches reused VIP
                    // cells.
                    vipHolder.vipLayout.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
                    bindVipHolder(vipHolder, position, itemView);
                }
                break;
            }
            default:
                break;
        }

        // Cells with a superscript never show the front overlay, whatever the bind set.
        if (itemView != null && itemView.getTag() instanceof InstalledAppHolder && ((InstalledAppHolder) itemView.getTag()).hasSuperscript) {
            ((InstalledAppHolder) itemView.getTag()).frontView.setVisibility(View.GONE);
        }

        if (isLoadingIcons) {
            // During the caching window, views are stored in call order: an existing slot is
            // replaced, otherwise the view is appended. This matches the position only while
            // positions arrive from 0 upward.
            if (cachedView != null) {
                this.cachedViews.set(position, itemView);
            } else {
                this.cachedViews.add(itemView);
            }
            if (cachedType != -1) {
                this.cachedTypes.set(position, type);
            } else {
                this.cachedTypes.add(type);
            }
        }

        return itemView;
    }

    public final void showNoWifiDialog(final AppEntry item) {
        // No connection only shows a toast. On mobile data a confirm dialog comes first; on other
        // networks the download starts at once. The report calls parse the entry id as an int, so
        // ids must be numeric.
        if (!NetworkChecker.isConnected(context)) {
            ToastUtil.show(context, R.string.check_network);
            return;
        }
        if (DeviceInfo.isMobileData(context)) {
            String message = context.getString(R.string.new_no_wifi_ad_download);
            String title = context.getString(R.string.custom_dialog_btn_cancel);
            String positiveBtnText = context.getString(R.string.go_on);
            Dialog dialog = DialogUtil.createDialog(this.context, message, false, title, positiveBtnText, new DialogUtil.DialogCallback() {

                @Override
                public void onLeftClick(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onRightClick(Dialog dialog) {
                    dialog.dismiss();

                    doInstallOrDownload(item, true);
                    // Entry types "6" and "11" send their own confirm reports in addition to the
                    // shared one.
                    if ("6".equals(item.getType())) {
                        BiEventBuilder.getInstance().newEvent().setModule(143).setAction(2).useSlot2().send(context);
                    } else if ("11".equals(item.getType())) {
                        BiEventBuilder.getInstance().newEvent().setModule(172).setAction(1).useSlot7().send(context);
                    }

                    // 无wifi提示弹窗点击确认
                    BiEventBuilder.getInstance().newEvent().setDescription("\u65e0wifi\u63d0\u793a\u5f39\u7a97\u70b9\u51fb\u786e\u8ba4")
                            .setAction(63000).setNavigation(6)
                            .setId(Integer.parseInt(item.getId())).setTag(item.getTagType())
                            .useSlot1().send(context);
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            // Reports that the dialog was shown: one per type as above, then the shared one.
            if ("6".equals(item.getType())) {
                BiEventBuilder.getInstance().newEvent().setModule(143).setAction(2).useSlot1().send(context);
            } else if ("11".equals(item.getType())) {
                BiEventBuilder.getInstance().newEvent().setModule(172).setAction(1).useSlot6().send(context);
            }

            // 无wifi提示弹窗展示
            BiEventBuilder.getInstance().newEvent().setDescription("\u65e0wifi\u63d0\u793a\u5f39\u7a97\u5c55\u793a")
                    .setAction(63000).setNavigation(5)
                    .setId(Integer.parseInt(item.getId())).setTag(item.getTagType())
                    .useSlot1().send(context);
        } else {
            doInstallOrDownload(item, true);
        }
    }

    public boolean onPauseWithDelay(int delay) {
        Log.d("AppShortcutGridAdapter", "onPause: time = " + delay);
        // A one-shot skip set elsewhere: the first pause after it is ignored and the flag is
        // cleared.
        if (AdConfig.ignoreNextPause) {
            AdConfig.ignoreNextPause = false;
            return false;
        }
        isPaused = true;
        uiHandler.removeMessages(6);
        // Schedules message 6 to close the launch window after delay seconds (20 gives 20000 ms),
        // or after 5 minutes when AdTimeUtil asks for the long delay. Any earlier scheduling is
        // dropped first.
        uiHandler.sendEmptyMessageDelayed(6, AdTimeUtil.isLongDelay() ? TimeUnit.MINUTES.toMillis(5L) : delay * 1000);
        return false;
    }

    public boolean closeSelection() {
        // Returns true only when it dismissed a showing popup.
        PopupWindow window = popupWindow;
        if (window != null && window.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            return true;
        }
        return false;
    }

    public void showAdItem(final NativeListAvd avdItem, int position, final GridView gridView, int progress) {
        List<AppEntry> list = activityList;
        if (list != null && list.size() > position) {
            // Child index of the progress cell: with one activity entry it is the section start
            // plus position; with two it adds one more; with any other count it falls back to
            // child 0.
            AppHolder advHolder = (AppHolder) gridView.getChildAt(activityList.size() == 1 ? getSectionOffset(7) + position
                    : activityList.size() == 2 ? getSectionOffset(7) + position + 1 : 0).getTag();
            advHolder.progressView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gamebox_item_press_bg));
            advHolder.progressView.setVisibility(View.VISIBLE);
            advHolder.progressView.setProgress(progress);
        }
    }

    // 断点续传下载资源文件，savePath 下载中以 .dload 结尾
    public void onRecommendClick(final String url, final String savePath) {
        HashSet<String> set = downloadingUrls;
        // One download per URL: a URL already in flight returns at once. The lock is the set
        // itself, the same lock the finally block uses.
        synchronized (set) {
            if (set.contains(url)) {
                return;
            }
            set.add(url);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                String dirPath = Environment.getExternalStorageDirectory().getPath() + "/proic";
                String tempPath = savePath + ".dload";
                BufferedInputStream input = null;
                RandomAccessFile output = null;
                try {
                    new File(dirPath).mkdirs();
                    File tempFile = new File(tempPath);
                    File targetFile = new File(savePath);
                    URL downloadUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) downloadUrl.openConnection();
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    // The identity encoding keeps the server from compressing the body, so
                    // Content-Length and Range offsets count the bytes actually written to disk.
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    int downloaded;
                    // A leftover .dload file resumes: a Range request asks for the bytes after its
                    // length, and a 206 reply continues appending.
                    if (tempFile.exists()) {
                        downloaded = (int) tempFile.length();
                        connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
                        // Any other reply means the server ignored Range. A new connection is
                        // opened because request headers cannot change once a response has been
                        // read. If the full length equals the partial file, the file was already
                        // complete and is renamed into place; otherwise the download restarts from
                        // 0.
                        if (connection.getResponseCode() != 206) {
                            connection.disconnect();
                            connection = (HttpURLConnection) downloadUrl.openConnection();
                            connection.setRequestProperty("Accept-Encoding", "identity");
                            int contentLength = connection.getContentLength();
                            if (downloaded == contentLength) {
                                String finalPath = tempPath.substring(0, tempPath.lastIndexOf(".dload"));
                                new File(finalPath).delete();
                                new File(tempPath).renameTo(new File(finalPath));
                                connection.disconnect();
                                return;
                            }
                            if (downloaded != contentLength) {
                                tempFile.delete();
                                downloaded = 0;
                            }
                        }
                    } else if (targetFile.exists()) {
                        // A finished target file is checked the same way: if its length matches
                        // the full length the method stops, otherwise the file is deleted and
                        // downloaded again.
                        downloaded = (int) targetFile.length();
                        connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
                        if (connection.getResponseCode() != 206) {
                            connection.disconnect();
                            connection = (HttpURLConnection) downloadUrl.openConnection();
                            connection.setRequestProperty("Accept-Encoding", "identity");
                            if (downloaded == connection.getContentLength()) {
                                connection.disconnect();
                                return;
                            }
                            targetFile.delete();
                            downloaded = 0;
                        }
                    } else {
                        downloaded = 0;
                    }
                    // On a 206 reply, Content-Length is the remaining part, so adding the bytes on
                    // disk gives the full size: 400 bytes on disk plus 600 remaining gives 1000,
                    // and the first write lands at offset 400.
                    int total = connection.getContentLength() + downloaded;
                    input = new BufferedInputStream(connection.getInputStream());
                    output = new RandomAccessFile(tempFile, "rw");
                    output.seek(downloaded);
                    int lastPercent = 0;
                    while (true) {
                        int read = input.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        downloaded += read;
                        output.write(buffer, 0, read);
                        // Percent of the full size; it is tracked here only and nothing is
                        // notified.
                        int percent = (int) ((float) downloaded / total * 100.0F);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                        }
                    }
                    connection.disconnect();
                    input.close();
                    output.close();
                    // The final name is the temp path without ".dload". Any old file there is
                    // deleted first, because File.renameTo may fail when the target exists.
                    String finalPath = tempPath.substring(0, tempPath.lastIndexOf(".dload"));
                    new File(finalPath).delete();
                    new File(tempPath).renameTo(new File(finalPath));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Streams are closed again here, since an exception may skip the closes above;
                    // close errors are ignored. This runs on success and on failure alike, so the
                    // URL can be requested again.
                    try {
                        if (input != null) {
                            input.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                    } catch (Exception e) {
                    }
                    //释放下载列表中的该地址
                    synchronized (downloadingUrls) {
                        downloadingUrls.remove(url);
                    }
                }
            }
        }).start();
    }

    public boolean onResumeAction() {
        // Resuming stops the icon loader; the return value is always false.
        iconLoader.stop();
        return false;
    }

    public final void doInstallOrDownload(final AppEntry item, final boolean showToast) {
        // Without permission the method returns, and once permission is granted it runs again with
        // the same arguments; a denial does nothing.
        if (!PermissionDialogUtil.checkPermission(context, new ListenerHelper.PermissionListener() {
            @Override
            public void onDenied() {
            }

            @Override
            public void onGranted() {
                doInstallOrDownload(item, showToast);
            }
        })) {
            return;
        }
        // The file name is package + category + ".apk" in the apk folder of the base dir; for
        // example, "com.a.b" with category 3 gives "com.a.b3.apk".
        String fileName = item.getPackageName() + item.category + ".apk";
        String dirPath = StoragePath.getBaseDir(packageName) + "apk";
        File file = new File(dirPath, fileName);
        boolean exists = file.isFile();
        LogUtil.d("AppShortcutGridAdapter", file.getPath() + " is exist:" + exists);
        long apkSize = item.apkSize;
        // An apkSize of 0 means the size is unknown, and any existing file counts as complete.
        // With apkSize 5000, a 3000-byte file is incomplete and is downloaded again.
        boolean incomplete = apkSize != 0L && file.length() < apkSize;
        // A complete file drops its download task, installs, clears the current download entry,
        // hides the progress ring, then tells the home page the activity APK was installed.
        if (exists && !incomplete) {
            DownloadTask task = DownloadTaskManager.findTask(item.getUrl());
            if (task != null) {
                DownloadTaskManager.removeTask(task);
            }
            ApkInstaller.install(context, file);
            DownloadTaskManager.setCurrentEntry(null);
            View progress = cpProgressBar;
            if (progress != null) {
                progress.setVisibility(View.GONE);
                cpProgressBar = null;
            }
            ((MainActivity) context).getMainFragment().onActivityApkInstalled(item.getType(), item.getId());
        } else {
            // Otherwise the download service starts with the file name, folder and URL. Unless the
            // entry already shows as downloading (status 2), the ring is reset, a partial file is
            // deleted and a toast shows; the matching task is then marked 2, reported, and made
            // the current entry.
            Intent intent = new Intent(context.getPackageName() + ".action.download");
            intent.putExtra("filename", fileName);
            intent.putExtra("gameid", item.getPackageName());
            intent.putExtra("isShowUpatePrompt", false);
            context.getPackageName();
            intent.setPackage(context.getPackageName());
            intent.putExtra("filepath", dirPath);
            intent.putExtra("urlpath", item.getUrl());
            intent.putExtra("type", "apk");
            DownloadServiceHelper.start(context, intent);
            if (item.getDownloadStatus() != 2) {
                CircleProgressView progress = cpProgressBar;
                if (progress != null) {
                    progress.setProgress(0);
                    cpProgressBar.setVisibility(View.VISIBLE);
                }
                if (exists) {
                    LogUtil.d("AppShortcutGridAdapter", "downloadApk: delete=" + file.delete());
                }
                ToastUtil.show(context, R.string.downloading);
                DownloadTask task = DownloadTaskManager.findTask(item.getUrl());
                if (task != null) {
                    task.downloadStatus = 2;
                    ReportReceiver.getInstance().report(context, task);
                    DownloadStatusHelper.update(context, 2, task);
                    item.setDownloadStatus(2);
                    DownloadTaskManager.setCurrentEntry(item);
                }
            }
        }
    }

    public void onStopAction() {
    }

    public List<AppEntry> getActivityIconList() {
        return activityIconList;
    }

    /**
     * Drops pending codes 16 and 17 and closes the launch window when the page stops.
     */
    public void onStopCleanup() {
        Log.d("AppShortcutGridAdapter", "onStop");
        Handler handler = this.uiHandler;
        if (handler != null) {
            handler.removeMessages(16);
            this.uiHandler.removeMessages(17);
        }
        LaunchWindowAnimation.getInstance().dismiss();
    }

    public final void bindActivityIcon(final ActivityIconHolder holder, int position, View itemView) {
        LogUtil.d("AppShortcutGridAdapter", "getActivityIconView ");
        // With an empty list, nothing is bound.
        List<AppEntry> list = activityIconList;
        if (list != null && list.size() > 0) {
            ImageView iconView = holder.iconView;
            LogUtil.d("AppShortcutGridAdapter", "activity tag = " + iconView.getTag());
            // Clears any tag left by an earlier use of this reused view.
            iconView.setTag(null);
            final AppEntry entry = activityIconList.get(position);
            final String type = entry.getType();
            int tag = entry.getTagType();
            LogUtil.d("AppShortcutGridAdapter", "getActivityIconView: tag:" + tag + " type:" + entry.getType());
            int markRes;
            int frontRes;
            // The tag type chooses the corner mark: 0 and 3 an ad mark, 5 the freedom or activity
            // mark (per showFreedomMark), 7 welfare, 8 recommend, any other none. The default skin
            // shows it in the superscript view; other skins draw the matching front image instead.
            if (tag == 0 || tag == 3) {
                markRes = R.drawable.icon_ad_foot;
                frontRes = R.drawable.br_icon_ad_foot;
            } else if (tag == 5) {
                if (showFreedomMark) {
                    markRes = ResourceUtil.getIdOfDrawable(context, "icon_freedom_superscript");
                    frontRes = R.drawable.br_icon_freedom_superscript;
                } else {
                    markRes = ResourceUtil.getIdOfDrawable(context, "icon_activity_foot");
                    frontRes = R.drawable.br_icon_activity_foot;
                }
            } else if (tag == 7) {
                markRes = ResourceUtil.getIdOfDrawable(context, "icon_foot_welfare");
                frontRes = R.drawable.br_icon_foot_welfare;
            } else if (tag == 8) {
                markRes = ResourceUtil.getIdOfDrawable(context, "icon_foot_recommend");
                frontRes = R.drawable.br_icon_foot_recommend;
            } else {
                markRes = 0;
                frontRes = 0;
            }
            if (SkinConfig.isDefaultSkin()) {
                holder.superscriptView.setImageDrawable(markRes != 0 ? context.getResources().getDrawable(markRes) : null);
            } else {
                holder.superscriptView.setVisibility(View.GONE);
                holder.frontView.setVisibility(View.VISIBLE);
                ButtonStyler.setBgDrawable(holder.frontView, ResourceUtil2.getDrawable(context, frontRes), "item_front");
            }
            holder.pointView.setImageDrawable(context.getResources().getDrawable(R.drawable.point_new_red));
            // The red dot stays until saveActivityIconClicked records the id.
            boolean clicked = isActivityIconClicked(entry.getId());
            LogUtil.d("AppShortcutGridAdapter", "clickedActivityIcon = " + clicked);
            if (clicked) {
                holder.pointView.setVisibility(View.GONE);
            } else {
                holder.pointView.setVisibility(View.VISIBLE);
            }
            holder.nameView.setText(entry.getName());
            holder.nameView.setTextColor(Color.parseColor("#ffffff"));
            holder.progressView.setVisibility(View.GONE);
            if (position >= 0 && position < activityIconList.size()) {
                String iconUrl = entry.getIconUrl();
                if (iconUrl != null && iconUrl.toLowerCase().startsWith("http")) {
                    GlideUtil.setUseAppIcon(context, iconUrl, iconView);
                }
            }
            // A running download (status 2) shows the ring and makes it the ring that
            // doInstallOrDownload updates.
            if (entry.getDownloadStatus() == 2) {
                (cpProgressBar = holder.progressView).setVisibility(View.VISIBLE);
            }
            entry.getUrl();
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connection gate first, then a 1000 ms debounce.
                    if (ConnectionChecker.shouldBlock(context)) {
                        return;
                    }
                    touchTimes[0] = touchTimes[1];
                    touchTimes[1] = System.currentTimeMillis();
                    if (touchTimes[1] - touchTimes[0] < 1000L) {
                        return;
                    }
                    // Per-type click reports. A parse failure in them is printed, and the shared
                    // report still runs afterwards.
                    try {
                        if ("0".equals(type)) {
                            ActivityIconTracker.getInstance().markClicked(context, 3);
                            BiEventBuilder.getInstance().newEvent().setModule(107).setAction(Integer.parseInt(entry.getId())).useSlot1().send(context);
                        } else if ("1".equals(type)) {
                            BiEventBuilder.getInstance().newEvent().setModule(107).setAction(Integer.parseInt(entry.getId())).useSlot2().send(context);
                        } else if ("2".equals(type)) {
                            BiEventBuilder.getInstance().newEvent().setModule(107).setAction(Integer.parseInt(entry.getId())).useSlot3().send(context);
                        } else if ("3".equals(type)) {
                            BiEventBuilder.getInstance().newEvent().setModule(107).setAction(Integer.parseInt(entry.getId())).useSlot4().send(context);
                        } else if ("4".equals(type)) {
                            BiEventBuilder.getInstance().newEvent().setModule(107).setAction(Integer.parseInt(entry.getId())).useSlot5().send(context);
                        } else if ("6".equals(type)) {
                            BiEventBuilder.getInstance().newEvent().setModule(107).setAction(Integer.parseInt(entry.getId())).useSlot5().send(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BiEventBuilder.getInstance().newEvent().setDescription("icon\u4f4d\u70b9\u51fb").setAction(63000).setNavigation(4)
                            .setId(Integer.parseInt(entry.getId())).setTag(entry.getTagType())
                            .useSlot1().send(context);
                    // Type "3" only records the click, and type "4" does nothing more. Type "6"
                    // with action "2", and type "11", install at once when already downloading;
                    // otherwise they keep this ring and show the download dialog. Other types open
                    // the web page, except the one id compared here.
                    if ("3".equals(type)) {
                        saveActivityIconClicked(entry.getId());
                    } else if (!"4".equals(type)) {
                        if ("6".equals(type)) {
                            if ("2".equals(entry.getActionType())) {
                                if (entry.getDownloadStatus() == 2) {
                                    doInstallOrDownload(entry, false);
                                    return;
                                }
                                cpProgressBar = holder.progressView;
                                showActivityIconDialog(entry);
                            }
                            saveActivityIconClicked(entry.getId());
                        } else if ("11".equals(type)) {
                            if (entry.getDownloadStatus() == 2) {
                                doInstallOrDownload(entry, false);
                                return;
                            }
                            cpProgressBar = holder.progressView;
                            showActivityIconDialog(entry);
                            BiEventBuilder.getInstance().newEvent().setModule(172).setAction(1).useSlot2().send(context);
                            saveActivityIconClicked(entry.getId());
                        } else if (!TextUtils.equals(entry.getId(), "10036")) {
                            openActivityWeb(entry);
                        }
                    }
                }
            });
            // The delete badge shows only for deletable entries. Both the badge and a long press
            // remove the icon, the long press only after a confirm.
            holder.deleteView.setVisibility(entry.isDeletable() ? View.VISIBLE : View.GONE);
            holder.deleteView.setOnClickListener(v -> onActivityIconDelete(type, entry, v));
            holder.rootLayout.setOnLongClickListener(v -> onActivityIconLongClick(type, entry, v));
        }
    }

    public void initContext(Context context) {
        // Order: context first, since the loader, the preference files and the receiver
        // registration all use it. Each construction registers deleteReceiver once, matched by the
        // single unregister in startOnCreate.
        this.context = context;
        iconLoader = new IconLoader(context, this);
        lockAppPrefs = this.context.getSharedPreferences("lock_app", Context.MODE_PRIVATE);
        deleteRecommPrefs = this.context.getSharedPreferences("deleRomm", Context.MODE_PRIVATE);
        offlinePrefs = this.context.getSharedPreferences("offLineClick", Context.MODE_PRIVATE);
        offlineClickPrefs = this.context.getSharedPreferences("OFFLINECLICKCC_FILE_NAME", Context.MODE_PRIVATE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(this.context.getPackageName() + ".action.dele");
        this.context.registerReceiver(deleteReceiver, intentFilter);
        popupWindow = null;
        popupMenu = new CustomPopupWindow();
        startupManager = new ASM(this.context);
    }

    public final void bindAddGameHolder(AddGameHolder holder, View itemView) {
        // The cell hides itself when no activity answers the add-game intent.
        holder.iconView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icn_add));
        holder.nameView.setText(R.string.gamebox_add_text);
        Intent addIntent = new Intent(context, AddGameActivity.class);
        if (context.getPackageManager().resolveActivity(addIntent, 64) == null) {
            Log.d("AppShortcutGridAdapter", "getView AddGameActivity is not exist");
            itemView.setVisibility(View.GONE);
        }
        holder.rootLayout.setLongClickable(true);
        // A long press is consumed, so it does nothing.
        holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasClicked is set before the debounce, so even a dropped tap counts; the tap
                // time is saved only after the debounce.
                hasClicked = true;
                touchTimes[0] = touchTimes[1];
                touchTimes[1] = System.currentTimeMillis();
                if (touchTimes[1] - touchTimes[0] < 300L) {
                    return;
                }
                if (context != null) {
                    SharedPreferences.Editor editor = context.getSharedPreferences("isClickTime", Context.MODE_PRIVATE).edit();
                    editor.putLong("clickTime", System.currentTimeMillis());
                    editor.apply();
                }
                if (ConnectionChecker.shouldBlock(context)) {
                    return;
                }
                if (isDeleteMode) {
                    isDeleteMode = false;
                    if (context instanceof MainView) {
                        ((MainView) context).setDeleteMode(false);
                    }
                    notifyDataSetChanged();
                    return;
                }
                Intent intent = new Intent(context, AddGameActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // The zoom transition applies only when context is MainActivity or
                // LockAppActivity.
                if (context instanceof MainActivity || context instanceof LockAppActivity) {
                    ((Activity) context).overridePendingTransition(R.anim.zoom_in, 0);
                }
            }
        });
        // Measured once with unspecified size; later binds keep the first height.
        if (addItemHeight == -1) {
            itemView.measure(0, 0);
            addItemHeight = itemView.getMeasuredHeight();
        }
    }

    public void moveItem(int from, int to) {
        // from and to are grid positions, so the header count is subtracted first. The entry at to
        // ends at index from: with [A,B,C,D,E], from 2 and to 4, E is inserted at 2 and the old
        // copy (now at index 5) removed, giving [A,B,E,C,D]; from 4 and to 1 gives [A,C,D,E,B]. No
        // redraw is triggered.
        if (appList != null) {
            int fromIndex = from - getHeaderCount();
            int toIndex = to - getHeaderCount();
            AppEntry entry = (AppEntry) appList.get(toIndex);
            if (toIndex < fromIndex) {
                fromIndex++;
                appList.add(fromIndex, entry);
                appList.remove(toIndex);
            } else {
                appList.add(fromIndex, entry);
                toIndex++;
                appList.remove(toIndex);
            }
        }
    }

    public final void bindActivityAdv(AppHolder holder, final int position, View itemView) {
        List<AppEntry> list = activityList;
        // Position -1 or an empty list binds nothing. When avdList is non-empty, the ad object
        // comes from the same position in it.
        if (list != null && list.size() > 0 && position != -1) {
            final AppEntry entry = activityList.get(position);
            List<NativeListAvd> avds = this.avdList;
            NativeListAvd avd;
            if (avds != null && avds.size() > 0) {
                avd = this.avdList.get(position);
            } else {
                avd = null;
            }
            boolean exposed = entry.isExposed();
            boolean canEdit = true;
            // Marked exposed on its first bind.
            if (!exposed) {
                entry.setExposed(true);
            }
            holder.cornerView.setVisibility(View.GONE);
            ImageView downloadView = holder.downloadView;
            if (downloadView != null) {
                // Category -2 entries get the new mark, the red dot variant and no download mark;
                // other entries get the ad and download marks.
                if (entry.category != -2) {
                    downloadView.setVisibility(View.VISIBLE);
                } else {
                    downloadView.setVisibility(View.GONE);
                }
                ViewBackgroundUtil.setBackgroundResource(R.drawable.icon_download_foot, holder.downloadView, context);
            }
            int hintRes;
            if (entry.category == -2) {
                hintRes = R.drawable.icon_new_foot;
            } else {
                hintRes = R.drawable.icon_ad_foot;
            }
            ImageView hintView = holder.hintView;
            if (hintView != null) {
                if (hintRes == 0) {
                    hintView.setVisibility(View.GONE);
                } else {
                    hintView.setVisibility(View.VISIBLE);
                }
                ViewBackgroundUtil.setBackgroundResource(hintRes, holder.hintView, context);
            }
            ImageView iconView = holder.iconView;
            iconView.setTag(null);
            GifView gifView = holder.gifView;
            if (gifView != null) {
                iconView.setVisibility(View.VISIBLE);
                gifView.setPaused(true);
                gifView.setVisibility(View.GONE);
            }
            LogUtil.d("AppShortcutGridAdapter", "advCC tag = " + iconView.getTag());
            int pointRes;
            if (entry.category == -2) {
                pointRes = R.drawable.point_new_red;
            } else {
                pointRes = R.drawable.point_new;
            }
            if (pointRes != 0) {
                holder.pointView.setImageDrawable(context.getResources().getDrawable(pointRes));
            }
            String name = entry.getName();
            // Other categories keep the dot until their name is recorded as shown; category -2
            // never shows it.
            if (entry.category != -2) {
                if (isOfflineAdShown(name)) {
                    holder.pointView.setVisibility(View.GONE);
                } else {
                    holder.pointView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.pointView.setVisibility(View.GONE);
            }
            View progress = holder.progressView;
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            if (position >= 0 && position < activityList.size()) {
                String iconUrl = entry.getIconUrl();
                Bitmap bitmap = entry.getIcon();
                // Icon sources: the cache, then the entry bitmap, then by URL kind. http(s) URLs
                // load async, android.resource URIs are set directly, and any other value is
                // looked up as a drawable name in this package; an unknown name leaves the default
                // icon.
                if (iconUrl != null) {
                    Bitmap cached = IconLoader.getCachedBitmap(iconUrl);
                    if (cached != null) {
                        iconView.setImageBitmap(cached);
                    } else if (bitmap != null) {
                        iconView.setImageBitmap(bitmap);
                    } else {
                        setDefaultIcon(iconView);
                        iconView.setImageDrawable(null);
                        if (iconUrl.toLowerCase().startsWith("http")) {
                            GlideUtil.setUseAppIcon(context, iconUrl, iconView);
                        } else if (iconUrl.startsWith("android.resource")) {
                            iconView.setImageURI(Uri.parse(iconUrl));
                            iconView.setBackgroundColor(0);
                        } else {
                            int identifier = context.getResources().getIdentifier(iconUrl, "drawable", context.getPackageName());
                            if (identifier != 0) {
                                iconView.setImageDrawable(context.getResources().getDrawable(identifier));
                                iconView.setBackgroundColor(0);
                            }
                        }
                    }
                }
                holder.nameView.setText(name);
                // The native ad tracks interaction on the whole cell.
                if (avd != null) {
                    avd.registerForViewInteraction(itemView, null, entry.adData);
                }
            }
            itemView.setLongClickable(true);
            // Editing needs VIP from either check. A non-editable category -2 cell gets no
            // long-press handler at all.
            if (!PU.isVip(context) && !VipUtil.isVip(context)) {
                canEdit = false;
            }
            if (entry.category == -2 && !canEdit) {
                itemView.setOnLongClickListener(null);
            } else {
                final boolean editable = canEdit;
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A stale position is swallowed only when editing is not allowed;
                        // otherwise the editor opens for the captured entry.
                        if (position >= activityList.size() && !editable) {
                            return true;
                        }
                        showActivityAdEditor(entry);
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Broadcast with behavior 4 to the host's switch-button receiver.
     */
    public void sendClickAddRecomApp() {
        Log.d("AppShortcutGridAdapter", "sendClickAddRecomApp");
        Intent intent = new Intent(packageName + ".action.switch.button");
        intent.putExtra("behavior", 4);
        context.sendBroadcast(intent);
    }

    public final void bindAdvHolder(AppHolder holder, final int position, View itemView) {
        // Binding ad position 0 starts a new pass, so the registration counter restarts.
        if (position == 0) {
            adRegisterIndex = -1;
        }
        List<AppEntry> list = advList;
        if (list != null && list.size() > 0) {
            if (!advList.get(position).isExposed()) {
                advList.get(position).setExposed(true);
            }
            final ImageView iconView = holder.iconView;
            final GifView gifView = holder.gifView;
            LogUtil.d("AppShortcutGridAdapter", "advView tag = " + iconView.getTag());
            iconView.setBackground(null);
            iconView.setTag(null);
            holder.cornerView.setVisibility(View.GONE);
            AppEntry entry = advList.get(position);
            String adType = entry.getAdType();
            // Type "1" cells stop here, after the exposure mark and the icon reset.
            if ("1".equals(adType)) {
                return;
            }
            // Corner mark: a type "0" ad that is downloaded (status 1), versioned and from source
            // "1" shows the temp-install mark; a "new" flag shows welfare; everything else shows
            // the ad mark. The mark hides when the remote feature is off.
            int hintRes = "0".equals(adType) && entry.getDownloadStatus() == 1 && entry.getVersionNumber() >= 0
                    && String.valueOf(1).equals(entry.getSource())
                    ? ResourceUtil.getIdOfDrawable(context, "icon_temp_install")
                    : TextUtils.equals("new", entry.getFlag()) ? ResourceUtil.getIdOfDrawable(context, "icon_foot_welfare")
                    : R.drawable.icon_ad_foot;
            ImageView hintView = holder.hintView;
            boolean iconLoaded = false;
            if (hintView != null) {
                hintView.setVisibility(View.VISIBLE);
                ViewBackgroundUtil.setBackgroundResource(hintRes, holder.hintView, context);
                if (!RemoteConfig.isFeatureEnabled(context)) {
                    holder.hintView.setVisibility(View.GONE);
                }
            }
            if ("0".equals(adType)) {
                ImageView downloadView = holder.downloadView;
                if (downloadView != null) {
                    downloadView.setVisibility(View.VISIBLE);
                    ViewBackgroundUtil.setBackgroundResource(R.drawable.icon_download_foot, holder.downloadView, context);
                }
            }
            // The red dot shows until the ad's name is recorded as tapped. The try-lucky cell
            // follows the home page's lucky flag instead, and type "1" follows isAdClicked.
            holder.pointView.setImageDrawable(context.getResources().getDrawable(R.drawable.point_new));
            holder.pointView.setVisibility(View.VISIBLE);
            if (isOfflineAdClicked(advList.get(position).getName())) {
                holder.pointView.setVisibility(View.GONE);
            } else {
                holder.pointView.setVisibility(View.VISIBLE);
            }
            CircleProgressView progress = holder.progressView;
            if (progress != null && this.fragment != null
                    && ("1".equals(advList.get(position).getAdType()) || "2".equals(advList.get(position).getAdType()))) {
                progress.setVisibility(View.GONE);
            }
            final ImageView pointView = holder.pointView;
            if (this.fragment != null && "2".equals(advList.get(position).getAdType())) {
                if (!this.fragment.isLuckyClicked()) {
                    pointView.setVisibility(View.VISIBLE);
                } else {
                    pointView.setVisibility(View.GONE);
                }
            }
            if (this.fragment != null && "1".equals(advList.get(position).getAdType())) {
                if (!this.fragment.isAdClicked(position)) {
                    pointView.setVisibility(View.VISIBLE);
                } else {
                    pointView.setVisibility(View.GONE);
                }
            } else if (this.fragment != null && "0".equals(advList.get(position).getAdType()) && progress != null) {
                // Type "0" ads show the progress ring only for download status 2, 4 or 6, with the
                // stored progress.
                int status = advList.get(position).getDownloadStatus();
                if (status != 2 && status != 4 && status != 6) {
                    progress.setVisibility(View.GONE);
                } else {
                    progress.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gamebox_item_press_bg));
                    progress.setVisibility(View.VISIBLE);
                    progress.setProgress(advList.get(position).getProgress());
                }
            }
            iconSwitched = false;
            Bitmap clickedIcon;
            String clickedIconUrl;
            if (position >= 0 && position < advList.size()) {
                String iconUrl = advList.get(position).getIconUrl();
                Bitmap bitmap = advList.get(position).getIcon();
                clickedIconUrl = advList.get(position).clickedIconUrl;
                clickedIcon = advList.get(position).clickedIcon;
                // If a clicked-icon URL was swapped in within the last 24 hours, it replaces the
                // normal icon, and iconLoaded stays false so a later tap does not swap again. A
                // local gif path plays in the gif view instead of the image.
                if (!TextUtils.isEmpty(clickedIconUrl) && isIconClickedRecently()) {
                    loadIcon(iconView, clickedIconUrl, clickedIcon);
                } else {
                    if (iconUrl != null && iconUrl.endsWith("gif") && !iconUrl.startsWith("http") && gifView != null) {
                        gifView.setVisibility(View.VISIBLE);
                        iconView.setVisibility(View.GONE);
                        gifView.setMovieResource(iconUrl);
                    } else {
                        loadIcon(iconView, iconUrl, bitmap);
                    }
                    iconLoaded = true;
                }
                holder.nameView.setText(advList.get(position).getName());
                if ("2".equals(advList.get(position).getAdType())) {
                    // The try-lucky cell always shows its fixed label and gift icon.
                    holder.nameView.setText(ResourceUtil.getIdOfString(context, "try_lucky"));
                }
                if (!EmptyUtil.isEmpty2(adType)) {
                    if (adType.equals("2")) {
                        int giftRes = ResourceUtil.getIdOfDrawable(context, "icn_gift");
                        if (giftRes > 0) {
                            iconView.setBackgroundDrawable(context.getResources().getDrawable(giftRes));
                        }
                    } else if (adType.equals("0")) {
                        iconView.setBackgroundDrawable(null);
                    }
                    if (adType.equals("1") && ++adRegisterIndex > -1) {
                        NativeListAvd avd = nativeAvd;
                        if (avd != null) {
                            avd.registerForViewInteraction(itemView, null, advList.get(position).adData);
                        }
                        adNotRegistered = false;
                    }
                }
            } else {
                clickedIconUrl = "";
                clickedIcon = null;
                iconLoaded = false;
            }
            itemView.setLongClickable(true);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long press: type "0" prepares the entry and opens the edit panel, type "3"
                    // opens the ad editor, and stale positions are consumed.
                    if (position >= advList.size()) {
                        return true;
                    }
                    AppEntry ad = advList.get(position);
                    if (ad != null && ad.getAdType() != null && ad.getAdType().equals("0")) {
                        ad.prepareEdit();
                        showEditPanel(advList.get(position));
                    }
                    if (ad != null && ad.getAdType() != null && ad.getAdType().equals("3")) {
                        showAdEditor(advList.get(position));
                    }
                    return true;
                }
            });
            final boolean loaded = iconLoaded;
            final String iconUrlForClick = clickedIconUrl;
            final Bitmap iconForClick = clickedIcon;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tap order: connection gate, 300 ms debounce, delete-mode exit,
                    // stale-position redraw, then the action for the ad type.
                    if (ConnectionChecker.shouldBlock(context)) {
                        return;
                    }
                    boolean resourceReady = false;
                    touchTimes[0] = touchTimes[1];
                    touchTimes[1] = System.currentTimeMillis();
                    if (touchTimes[1] - touchTimes[0] < 300L) {
                        return;
                    }
                    if (isDeleteMode) {
                        isDeleteMode = false;
                        if (context instanceof MainView) {
                            ((MainView) context).setDeleteMode(false);
                        }
                        notifyDataSetChanged();
                        return;
                    }
                    if (position >= advList.size()) {
                        notifyDataSetChanged();
                        return;
                    }
                    String clickedType = advList.get(position).getAdType();
                    if (!EmptyUtil.isEmpty2(clickedType)) {
                        // Try-lucky: the home page stores the tap and the dot hides before the
                        // activity opens by class name.
                        if ("2".equals(clickedType)) {
                            MainFragment fragment = AppShortcutGridAdapter.this.fragment;
                            if (fragment != null) {
                                fragment.setLuckyClicked(true);
                            }
                            pointView.setVisibility(View.GONE);
                            Intent intent = new Intent();
                            intent.setClassName(context, "com.galtenor.kxqp.ui.TryLuckyActivity");
                            intent.setPackage(context.getPackageName());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else if (!"1".equals(clickedType)) {
                            if ("0".equals(clickedType)) {
                                pointView.setVisibility(View.GONE);
                                if (!isOfflineAdClicked(advList.get(position).getName())) {
                                    saveOfflineAdClicked(advList.get(position).getName());
                                }
                                currentApp = advList.get(position);
                                // A type "0" ad may need a resource file under /proic, named after
                                // the last URL segment. It downloads if missing, and an existing
                                // file marks the resource ready.
                                String resourceUrl = currentApp.getResourceUrl();
                                if (resourceUrl != null && resourceUrl.length() > 0) {
                                    String dirPath = Environment.getExternalStorageDirectory().getPath() + "/proic";
                                    String savePath;
                                    if (resourceUrl.lastIndexOf("/") >= 0) {
                                        savePath = dirPath + resourceUrl.substring(resourceUrl.lastIndexOf("/"));
                                    } else {
                                        savePath = dirPath + "/" + resourceUrl;
                                    }
                                    if (!new File(savePath).exists()) {
                                        onRecommendClick(resourceUrl, savePath);
                                    } else {
                                        resourceReady = true;
                                    }
                                }
                                launchType = currentApp.getDownloadStatus();
                                PackageManager packageManager = context.getPackageManager();
                                // The ad's launch intent and download status are kept so handler
                                // case 22 can use them when the animation ends.
                                pendingIntent = packageManager.getLaunchIntentForPackage(advList.get(position).getPackageName());
                                ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                                        .getSystemService("connectivity");
                                String apkPath = currentApp.getApkPath();
                                if (currentApp.getVipLevel() != null && currentApp.getVipLevel().length() > 0) {
                                    Integer.parseInt(currentApp.getVipLevel());
                                }
                                // Downloaded APK present (status 1), versioned and from source
                                // "1": the animation starts, through the launch window when
                                // possible and the loader's install animation otherwise. With the
                                // resource ready, the start is left to message 7, 800 ms later;
                                // otherwise the app starts now.
                                if (new File(apkPath).exists() && launchType == 1 && currentApp.getVersionNumber() >= 0
                                        && String.valueOf(1).equals(currentApp.getSource())) {
                                    GuideOverlayManager.getInstance();
                                    if (LaunchWindowAnimation.getInstance().canShow(context)) {
                                        LaunchWindowAnimation.getInstance().setActive(true).setAnchorView(v);
                                    } else {
                                        iconLoader.showInstallAnimation(currentApp, context, v);
                                    }
                                    if (resourceReady) {
                                        uiHandler.removeMessages(7);
                                        Message message = uiHandler.obtainMessage(7);
                                        message.obj = currentApp;
                                        uiHandler.sendMessageDelayed(message, 800L);
                                    } else {
                                        startApp(currentApp);
                                    }
                                } else {
                                    // Every other ad starts directly.
                                    startApp(currentApp);
                                    String localApk = VersionManager.getInstance().getApkPath(currentApp.getPackageName());
                                    if (!new File(localApk).exists() || launchType != 1) {
                                        new File(localApk + ".dload").exists();
                                    }
                                }
                            } else if ("3".equals(clickedType)) {
                                // A red-pocket ad stops its gif before opening the web page.
                                View gif = gifView;
                                if (gif != null && gif.getVisibility() == View.VISIBLE) {
                                    iconView.setVisibility(View.VISIBLE);
                                    gifView.setPaused(true);
                                    gifView.setVisibility(View.GONE);
                                }
                                openRedPocket(pointView, position, loaded, iconUrlForClick, iconView, iconForClick);
                            }
                        }
                    }
                }
            });
            // Each bind also prefetches this ad's resource file, so a later tap finds it ready.
            List<AppEntry> ads = advList;
            if (ads != null && position >= 0 && position < ads.size()) {
                String resourceUrl = advList.get(position).getResourceUrl();
                if (resourceUrl != null && resourceUrl.length() > 0) {
                    String dirPath = Environment.getExternalStorageDirectory().getPath() + "/proic";
                    String savePath;
                    if (resourceUrl.lastIndexOf("/") >= 0) {
                        savePath = dirPath + resourceUrl.substring(resourceUrl.lastIndexOf("/"));
                    } else {
                        savePath = dirPath + "/" + resourceUrl;
                    }
                    if (!new File(savePath).exists()) {
                        onRecommendClick(resourceUrl, savePath);
                    }
                }
            }
        }
    }

    public void setActivityIconList(List<AppEntry> list) {
        // The passed list is copied, so later changes to it do not reach the grid; it must not be
        // null, and no redraw follows.
        activityIconList.clear();
        activityIconList.addAll(list);
    }

    public int indexOf(String pkgName, int userId) {
        List list = appList;
        int appIndex = -1;
        // The loop does not stop at the first match, so the last cell with that package and user
        // wins; the result is -1 when none matches.
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < appList.size(); i++) {
                AppEntry appEntry = (AppEntry) appList.get(i);
                if (TextUtils.equals(appEntry.getPackageName(), pkgName) && userId == appEntry.getUid()) {
                    appIndex = i;
                }
            }
        }
        LogUtil.d("AppShortcutGridAdapter", "getAppIndexFromList: appIndex=" + appIndex);
        return appIndex;
    }

    public void setItemCallback(PageInfo callback) {
        itemCallback = callback;
    }

    public List getAppList() {
        return appList;
    }

    public void updateProgress(String id, int state, int progress) {
        // Finds the ad by id, updates its status, then redraws.
        if (id != null) {
            List<AppEntry> list = advList;
            if (list != null && !list.isEmpty()) {
                Iterator<AppEntry> iterator = advList.iterator();
                AppEntry entry = null;
                int position;
                boolean found;
                while (true) {
                    if (!iterator.hasNext()) {
                        found = false;
                        position = 0;
                        break;
                    }
                    entry = iterator.next();
                    if (id.equals(entry.getId())) {
                        position = advList.indexOf(entry);
                        found = true;
                        break;
                    }
                }
                if (found) {
                    // State 0 marks downloading unless the entry is already at 4. States 0 and 1
                    // only raise progress, never lower it. States 2, 4 and 6 set that status.
                    if (state == 0) {
                        if (entry.getDownloadStatus() != 4) {
                            entry.setDownloadStatus(2);
                            if (progress > entry.getProgress()) {
                                entry.setProgress(progress);
                            }
                        }
                    } else if (state == 1) {
                        entry.setDownloadStatus(1);
                        if (progress > entry.getProgress()) {
                            entry.setProgress(progress);
                        }
                    } else if (state == 2) {
                        entry.setDownloadStatus(2);
                        if (entry.getDownloadStatus() != 4) {
                            entry.setDownloadStatus(2);
                        }
                    } else if (state == 4) {
                        entry.setDownloadStatus(4);
                        VersionManager.getInstance();
                    } else if (state == 6) {
                        entry.setDownloadStatus(6);
                    }
                    advList.set(position, entry);
                    long currentTime = System.currentTimeMillis();
                    // Redraws are throttled: progress updates (states other than 2, 4 and 6)
                    // within 1 s of the last redraw are skipped while progress is 90 or below. For
                    // example, a 50 % update 400 ms after the last redraw is skipped, while a 95 %
                    // update is drawn.
                    if (state != 4 && state != 2 && state != 6 && currentTime - lastNotifyTime < 1000L && progress <= 90) {
                        return;
                    }
                    lastNotifyTime = currentTime;
                    notifyDataSetChanged();
                }
            }
        }
    }

    public int getHeaderCount() {
        // Header cells before the clones: the search cell and the VIP card, each counting 0 or 1.
        return (showSearch ? 1 : 0) + (showVipItem ? 1 : 0);
    }

    public void setPaused(boolean paused) {
        // isDestroyed holds the previous paused state. On resume (true, then false), a running
        // loader triggers message 5, which starts the last clone; a loader that is not running is
        // stopped. Every call then stores the new state.
        if (isDestroyed && iconLoader.isRunning() && !paused) {
            uiHandler.removeMessages(5);
            uiHandler.sendEmptyMessage(5);
        } else if (isDestroyed && !paused) {
            iconLoader.setRunning(false);
            iconLoader.stop();
        }
        isDestroyed = paused;
    }

    public IconLoader getIconLoader() {
        // Returns the loader, or null after startOnCreate.
        IconLoader loader = iconLoader;
        if (loader != null) {
            return loader;
        }
        return null;
    }

    public void setDeleteMode(boolean deleteMode) {
        // Unlike the receiver path, this does not tell the host view.
        isDeleteMode = deleteMode;
        notifyDataSetChanged();
    }

    public int getSectionOffset(int type) {
        // Start position of each section, in getItemViewType's order. Case 0 is the header count,
        // case 1 falls through to header plus clones, and case 6 is the search cell's position.
        // With the VIP card, 4 clones and 2 recommendations, ads start at 1 + 4 + 2 = 7. Unknown
        // types give -1.
        int prefixCount = getHeaderCount();
        switch (type) {
            case 0:
                break;
            case 1:
                prefixCount += countList(appList);
                break;
            case 2:
                return prefixCount + countList(appList) + countList(recommList) + countList(activityIconList) + countList(activityList);
            case 3:
                return prefixCount + countList(appList) + countList(recommList) + countList(activityIconList) + countList(activityList)
                        + countList(advList);
            case 4:
                return prefixCount + countList(appList) + countList(recommList) + countList(activityIconList) + countList(activityList)
                        + countList(advList) + (showGiftItem ? 1 : 0);
            case 5:
                return prefixCount + countList(appList) + countList(recommList) + countList(activityIconList) + countList(activityList)
                        + countList(advList) + (showGiftItem ? 1 : 0) + 1;
            case 6:
                return showVipItem ? 1 : 0;
            case 7:
                return prefixCount + countList(appList) + countList(recommList) + countList(activityIconList);
            case 8:
                return prefixCount + countList(appList) + countList(recommList);
            default:
                return -1;
        }
        return prefixCount;
    }

    public void setAvdList(NativeListAvd nativeListAvd) {
        // Stores the single native ad object used for type "1" cells.
        nativeAvd = nativeListAvd;
    }

    public final void showLaunchWindow(AppEntry item, View itemView, boolean showAd) {
        // Removes the previous auto-dismiss and posts a new one: 5 minutes for long-delay
        // packages, 100 seconds for the rest.
        LaunchWindowAnimation.getInstance().setEntry(item).setActive(true).setShowAd(showAd).setEditMode(isEditing)
                .setAnchorView(itemView).show(context, false);
        uiHandler.removeCallbacks(dismissRunnable);
        uiHandler.postDelayed(dismissRunnable = new Runnable() {
            @Override
            public void run() {
                LaunchWindowAnimation.getInstance().setActive(false).dismiss();
            }
        }, AdTimeUtil.isLongDelayApp(item.getPackageName()) ? TimeUnit.MINUTES.toMillis(5L) : TimeUnit.SECONDS.toMillis(100L));
    }

    public final void bindGiftHolder(GiftHolder holder, View itemView) {
        // Gift cell: the long press is consumed, the red dot shows, and a tap goes to
        // onLuckyClick.
        final ImageView pointView = holder.pointView;
        View iconView = holder.iconView;
        int giftRes = ResourceUtil.getIdOfDrawable(context, "icn_gift");
        iconView.setBackgroundDrawable(giftRes != 0 ? context.getResources().getDrawable(giftRes) : null);
        holder.rootLayout.setLongClickable(true);
        holder.rootLayout.setOnLongClickListener(v -> consumeLongClick(v));
        holder.nameView.setText(ResourceUtil.getIdOfString(context, "try_lucky"));
        holder.pointView.setImageDrawable(context.getResources().getDrawable(R.drawable.point_new));
        holder.pointView.setVisibility(View.VISIBLE);
        itemView.setOnClickListener(v -> onLuckyClick(pointView, v));
    }

    public void setAdvList(List<NativeListAvd> ls) {
        // Stores the per-entry native ads used by bindActivityAdv.
        this.avdList = ls;
    }

    public List<AppEntry> getAdvListPublic() {
        return advList;
    }

    public void setAdvEntries(List<AppEntry> list) {
        // Any entry flagged "new" counts. VIP users (by either check) get an empty list. For other
        // users, when ads are on or new entries exist, entries blocked within the last 24 hours
        // are removed and older block marks are cleared. With ads off, only the "new" entries
        // remain.
        boolean isNewVersion = false;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.equals("new", list.get(i).getFlag())) {
                    isNewVersion = true;
                }
            }
        }

        if (!PU.isVip(context) && !VipUtil.isVip(context) && (AdSwitchHelper.isAdEnabled(context) || isNewVersion)) {
            String[] infos = BlockListUtil.getBlockedPackages(context);
            if (infos != null && infos.length > 0) {
                SharedPreferences sp = context.getSharedPreferences("deleRomm", Context.MODE_PRIVATE);
                Iterator<AppEntry> ite = list.iterator();
                while (ite.hasNext()) {
                    AppEntry app = ite.next();
                    boolean iscontains = false;
                    for (int i = 0; i < infos.length; i++) {
                        // The delete time is read per package under "<package>_time". An entry
                        // blocked 2 hours ago is removed; one blocked 2 days ago is unblocked and
                        // stays.
                        long deleteTime = sp.getLong(app.getPackageName() + "_time", 0L);
                        if (infos[i].equals(app.getPackageName())
                                && Math.abs(System.currentTimeMillis() - deleteTime) < 86400000L) {
                            iscontains = true;
                            break;
                        } else if (infos[i].equals(app.getPackageName())) {
                            BlockListUtil.removeBlocked(app.getPackageName(), context);
                        }
                    }
                    if (iscontains) {
                        ite.remove();
                    }
                }
            }
            if (!AdSwitchHelper.isAdEnabled(context) && isNewVersion && list != null && list.size() > 0) {
                Iterator<AppEntry> ite = list.iterator();
                while (ite.hasNext()) {
                    if (!TextUtils.equals("new", ite.next().getFlag())) {
                        ite.remove();
                    }
                }
            }
        } else {
            list = new ArrayList<>();
        }

        advList = list;
    }

    public List<AppEntry> getActivityListPublic() {
        return activityList;
    }

    public void setActivityList(List<AppEntry> list) {
        // Ignored while the section is hidden, so the old list stays.
        if (showActivityList) {
            activityList = list;
        }
    }

    public final void bindRecommHolder(RecommHolder holder, final int position, View itemView) {
        // A position past the end is clamped to the last element.
        int safeIndex = position;
        if (position >= recommList.size()) {
            safeIndex = recommList.size() - 1;
        }
        String name = recommList.get(safeIndex).appName;
        Drawable icon = recommList.get(safeIndex).icon;
        ImageView pointView = holder.pointView;
        View iconView = holder.iconView;
        ImageView frontView = holder.frontView;
        pointView.setImageDrawable(context.getResources().getDrawable(R.drawable.point_new));
        pointView.setVisibility(View.VISIBLE);
        frontView.setVisibility(View.GONE);
        iconView.setBackgroundDrawable(icon);
        if (name != null) {
            holder.nameView.setText(name);
        } else {
            holder.nameView.setText("");
        }
        // Delete mode shakes the icon and shows the delete badge; otherwise both stay still.
        if (isDeleteMode) {
            ImageView deleteView = holder.deleteView;
            deleteView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_dele));
            deleteView.setVisibility(View.VISIBLE);
            iconView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
            deleteView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
        } else {
            ImageView deleteView = holder.deleteView;
            deleteView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_dele));
            deleteView.setVisibility(View.GONE);
            deleteView.clearAnimation();
            iconView.clearAnimation();
        }
        // A long press enters delete mode (stale positions only redraw) and is always consumed.
        holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (ConnectionChecker.shouldBlock(context)) {
                    return true;
                }
                if (position >= recommList.size()) {
                    notifyDataSetChanged();
                    return true;
                }
                isDeleteMode = true;
                if (context instanceof MainView) {
                    ((MainView) context).setDeleteMode(true);
                }
                refresh();
                return true;
            }
        });
        AppEntry entry = new AppEntry(context, recommList.get(safeIndex).packageName, name, null, "", "", "0", String.valueOf(5),
                "" + (name + recommList.get(safeIndex).packageName).hashCode(), 0L);
        entry.setDownloadStatus(1);
        entry.launchMode = 0;
        // The tap passes the unclamped position; addRecommendClick redraws when it is out of
        // range.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addRecommendClick(position);
            }
        });
    }

    public void setRecommList(List<AppInfo> lt) {
        // null keeps the current shared list.
        if (lt != null) {
            recommList = lt;
        }
    }

    public final BitmapDrawable createUserIcon(AppEntry item, Bitmap bitmap) {
        // Wraps the bitmap and lets GameUtil.getUserIcon add the per-user look for this package
        // and uid.
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        Bitmap userIcon = GameUtil.getUserIcon(context, drawable, item.getPackageName(), item.getUid());
        return new BitmapDrawable(userIcon);
    }

    public final void showAccountUnblock(Context context) {
        // context must be a FragmentActivity; confirming the dialog leads to
        // showAccountUnblockDialog.
        UnblockDialog dialog = new UnblockDialog();
        dialog.setOnConfirm(() -> showAccountUnblockDialog(context, dialog));
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "accountUnblockDialog");
    }

    /**
     * Holder of the VIP card (type 9).
     */
    public class VipHolder {
        public LinearLayout vipLayout;
        public ImageView iconView;
        public TextView labelView;
    }

    /**
     * Holder of activity icon cells (type 8).
     */
    public class ActivityIconHolder {
        public RelativeLayout rootLayout;
        public ImageView frontView;
        public ImageView superscriptView;
        public ImageView iconView;
        public ImageView pointView;
        public TextView nameView;
        public CircleProgressView progressView;
        public ImageView deleteView;
    }

    /**
     * 底部填充图标的holder
     */
    public class EmptyHolder {
        public LinearLayout rootLayout;
        public ImageView iconView;
        public TextView nameView;
    }

    /**
     * Holder of the add-game cell (type 4).
     */
    public class AddGameHolder {
        public LinearLayout rootLayout;
        public ImageView iconView;
        public TextView nameView;
    }

    /**
     * Holder of the try-lucky cell (type 3).
     */
    public class GiftHolder {
        public LinearLayout rootLayout;
        public ImageView iconView;
        public ImageView pointView;
        public TextView nameView;
    }

    /**
     * Shared by ad cells (type 2), the header cell (type 6) and activity ads (type 7). getView
     * tells them apart only by view type, and itemType is set only for type 6.
     */
    public class AppHolder {
        public RelativeLayout rootLayout;
        public ImageView iconView;
        public ImageView cornerView;
        public ImageView hintView;
        public ImageView pointView;
        public CircleProgressView progressView;
        public TextView nameView;
        public ImageView downloadView;
        public GifView gifView;
        public int itemType;
    }

    /**
     * Holder of recommendation cells (type 1).
     */
    public class RecommHolder {
        public LinearLayout rootLayout;
        public ImageView deleteView;
        public ImageView iconView;
        //小红点
        public ImageView pointView;
        public TextView nameView;
        public ImageView frontView;
    }

    /**
     * Holder of clone cells (type 0); hasSuperscript is refreshed before every bind.
     */
    public class InstalledAppHolder {
        public RelativeLayout rootLayout;
        public ImageView iconView;              // 主图标
        public ImageView deleteView;              // 删除按钮
        public ImageView editView;              // 编辑状态图标
        public TextView nameView;               // app name
        public ImageView frontView;              // item_front
        public ImageView pointView;              // 红点
        public ImageView countView;              // 分身数量角标
        /** 角标文字 */
        public TextView superscriptText;
        //是否显示角标
        public boolean hasSuperscript;
    }
}
