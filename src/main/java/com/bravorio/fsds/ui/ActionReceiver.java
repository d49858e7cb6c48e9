/*
 * Receives broadcasts meant for MainFragment and turns each one into changes to the fragment's
 * grids, recommendation list, hint windows and message handler. onReceive compares the action with
 * the app's package name plus a fixed suffix and runs the matching branch; an action that matches
 * none is ignored. Much of the work is put off by posting numbered messages to the fragment's
 * handler, and a pending copy is usually removed first so only one waits. Install results go
 * through handleInstallResult, which either puts the app into the recommendation list at position
 * zero or counts grid slots to decide where it goes.
 */
package com.bravorio.fsds.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import adsocket.AdPositionUtil;

import com.android.app.content.avds.AvdsFactory;
import com.galtenor.kxqp.avds.InitFactory;
import com.android.app.manager.AITD;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.AppIconUtil;
import com.galtenor.kxqp.util.JsonBuilder2;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.version.AppConfigEntry;
import com.bravorio.version.AppInfo;
import com.bravorio.version.FlagHolder;
import com.bravorio.version.GameUtil;
import com.bravorio.version.VersionManager;
import com.bravorio.fsds.account.AnimationUtil;
import com.bravorio.fsds.account.AppItem;
import com.bravorio.fsds.account.AppItemFactory;
import com.bravorio.fsds.account.AppShortcutGridAdapter;
import com.bravorio.fsds.account.BiEventBuilder;
import com.bravorio.fsds.account.BuiltinAppResources;
import com.bravorio.fsds.account.ChannelChecker;
import com.bravorio.fsds.account.IconLoader;
import com.bravorio.fsds.account.LocalAddHelper;
import com.bravorio.fsds.account.SpStateNative;
import com.bravorio.fsds.ads.banner.DragGridView;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.util.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import app.home.adapter.BottomHintWindow;

//广播接收器
public class ActionReceiver extends BroadcastReceiver {
    /**
     * The fragment that every branch reads and updates; most access goes through MainFragment's
     * static helpers, which take this instance.
     */
    public final MainFragment mainFragment;

    public ActionReceiver(MainFragment fragment) {
        mainFragment = fragment;
    }

    /**
     * Returns false in every case, so in onReceive installAppUid can become 0 and the
     * add-local-app branch always goes ahead.
     */
    public final boolean isExistMMInFirstSpace() {
	    return false;
    }

    private void refreshAllAds() {
    }

    public final void handleLaunchResult(Intent data) {
    }

    private void onWechatLaunched(int type, Context context, Intent data, int result) {

    }

    /**
     * Reached from onReceive for FUNC_CODE_4 results; the intent supplies the "game", "arm64" and
     * "pay" extras and the download-guide flag.
     */
    public final void handleInstallResult(Context mContext, Intent data) {
        AppConfigEntry appItem = (AppConfigEntry) data.getSerializableExtra("game");
        boolean is64Bit = data.getBooleanExtra("arm64", false);
        // The arm64 flag defaults to false and is passed on to AppItemFactory; a null AppItem ends
        // the handling here.
        AppItem appInfo = AppItemFactory.create(mContext, appItem, is64Bit);
        if(appInfo == null) {
            return;
        }
        // isAdd becomes 1 when an item with the same package is already in the type -1 list or,
        // failing that, the type 1 list, and stays 0 otherwise; it also counts as one slot in the
        // arithmetic further down.
        int isAdd = 0;
        ArrayList<AppItem> exceptionalItems = InitialData.getInstance(MainFragment.getAppContext(mainFragment)).getItemsByType(-1);
        ArrayList<AppItem> raws = InitialData.getInstance(MainFragment.getAppContext(mainFragment)).getItemsByType(1);
        // True whenever the type -1 list exists, even if it is empty; the slot arithmetic adds one
        // for it.
        boolean fromExceptionalIcon = exceptionalItems != null;
        if (exceptionalItems != null) {
            if (exceptionalItems.size() > 0) {
                for (AppItem exceptionalItem : exceptionalItems) {
                    if (exceptionalItem.getPackageName().equals(appInfo.getPackageName())) {
                        isAdd = 1;
                    }
                }
            }
            if (isAdd == 0) {
                if (raws.size() > 0){
                    for (AppItem raw : raws) {
                        if (raw.getPackageName().equals(appInfo.getPackageName())) {
                            isAdd = 1;
                        }
                    }
                }
            }
        }

        //需要下载引导时先走下载引导
        if (!TextUtils.isEmpty(appItem.guideKey) && AppIconUtil.isGuideEnabled() && !data.getBooleanExtra("fromDownloadGuide", false)
            && TextUtils.isEmpty(GameUtil.getGuidePath(mContext, appItem.guideKey))) {
            // The flag goes into the intent before the guide is shown, so if this same intent
            // comes back to this method it skips the guide instead of showing it again.
            data.putExtra("fromDownloadGuide", true);
            String imagePath = GameUtil.getImagePath(appItem.guideKey);
            // Handling stops here; the guide's result is passed to onDownloadGuideResult along
            // with the same intent.
            AdPositionUtil.getInstance().showDownloadGuide(mContext, appItem.guideKey, imagePath,
                (pkgInfo, pkgName) -> onDownloadGuideResult(mContext, data, pkgInfo, pkgName));
            return;
        }

        final boolean isPay = data.getBooleanExtra("pay", false);
        boolean isContain = isAdd > 0;
        LogUtil.debug("MainFragment", "onReceive: pay = " + isPay + ", isContain = " + isContain);
        // A new app that is not paid goes straight into the recommendation list at index 0 and
        // grid 0; paid apps and apps already listed take the slot-counting path instead.
        if (!isContain && !isPay) {
            MainFragment.setAppsChanged(mainFragment, true);
            List<AppItem> currentItems = MainFragment.getRecommAdapter(mainFragment).getApps();
            if (appInfo.getPackageName() == null) return;

            // addItemToList reports whether the list changed, and the adapter is notified only in
            // that case.
            boolean isNeedToAdd = MainFragment.addItemToList(mainFragment, currentItems, appInfo, 0);
            // A hidden recommendation view is shown again so the new item is visible.
            if (MainFragment.getRecommView(mainFragment) != null && MainFragment.getRecommView(mainFragment).getVisibility() == View.GONE) {
                mainFragment.setRecommVisibility(View.VISIBLE);
            }
            if (isNeedToAdd) {
                MainFragment.getRecommAdapter(mainFragment).notifyDataSetChanged();
            }

            mainFragment.addToGridView(appInfo, 0);

            // After the list changes, icons are flagged for reload on both the loader and the
            // adapter.
            if (MainFragment.getRecommAdapter(mainFragment) != null) {
                IconLoader iconLoader = MainFragment.getRecommAdapter(mainFragment).getIconLoader();
                if (iconLoader != null) {
                    iconLoader.setReload(true);
                }
                MainFragment.getRecommAdapter(mainFragment).setIconsChanged(true);
            }
        } else {
            int appSize = 0;
            // When the never-enabled channel check passes, appSize first holds the number of
            // hidden grids, meaning those whose visibleFlags entry is false.
            if (ChannelChecker.isNeverEnabled(mContext)) {
                int count = 0;
                for (int i = 0; i < MainFragment.getGridManager(mainFragment).visibleFlags.length; i++) {
                    if (MainFragment.getGridManager(mainFragment).visibleFlags[i] == false) {
                        count++;
                    }
                }
                appSize = count;
            }
            //得到应用列表应有的数量,然后减去应该显示的数量
            appSize = MainFragment.getGridManager(mainFragment).getGridViewListSize() + (fromExceptionalIcon ? 1 : 0) - appSize
                - (MainFragment.getGridManager(mainFragment).countApp(appInfo) + (isAdd));
            // appSize is the grid list size, plus one if the type -1 list exists, minus hidden
            // grids, minus this app's count and isAdd. Example: size 3, list present, 1 hidden,
            // countApp 1, isAdd 1 gives 3+1-1-2 = 1, so case 1 runs. Size 2, list present, 0
            // hidden, countApp 2, isAdd 1 gives 3-3 = 0, so case 0 runs.
            switch (appSize) {
                case 1:
                    appInfo.setNewlyAdded(true);
                    MainFragment.getGridManager(mainFragment).addGridViews(1);
                    mainFragment.installApp(appInfo);
                    break;
                case 0:
                    // Only this case also places the item with addToGridView, using the uid read
                    // before a grid is added.
                    int uid = MainFragment.getGridManager(mainFragment).getNextUid();
                    MainFragment.getGridManager(mainFragment).addGridViews(1);
                    mainFragment.installApp(appInfo);
                    mainFragment.addToGridView(appInfo, uid);
                    break;
                // Any other value, negatives included, runs the same three steps as case 1 in a
                // slightly different order.
                default:
                    MainFragment.getGridManager(mainFragment).addGridViews(1);
                    appInfo.setNewlyAdded(true);
                    mainFragment.installApp(appInfo);
                    break;
            }

            // Only the zero case leaves FlagHolder.appAdded unchanged.
            if (appSize != 0) {
                FlagHolder.appAdded = true;
            }
        }
    }

    /**
     * Dispatches on the action. In the first branch the "type" extra picks the work, and in the
     * switch-button branch the "behavior" extra does.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        String pkgName = MainFragment.getAppContext(mainFragment).getPackageName();
        if (action.equals(pkgName + VersionManager.ACTION_DLIST_SUFFIX)) {
            // In multi-app mode this whole result branch is skipped.
            if(DualaidApkInfoUser.isMultiApp()) {
                return;
            }
            String pkg = intent.getStringExtra("pkg");
            int type = intent.getIntExtra("type", 0);
            Log.d("MainFragment", "onReceive: --------------type:"+type + ", " + pkg);
            // Stays -1 unless the condition below picks 0; it is the uid passed to AITD.launchApp.
            int installAppUid = -1;
            if (type == VersionManager.FUNC_CODE_5 || type == VersionManager.FUNC_CODE_6 || type == VersionManager.FUNC_CODE_4) {
                boolean launchSuccess = DualaidApkInfoUser.isLaunchAppSuccess(context);
                Log.d("MainFragment", "installApp: " + launchSuccess + ", " + MainFragment.isLaunchFailed(mainFragment));
                // Only failures are recorded here; a successful launch does not clear the failed
                // flag.
                if(!launchSuccess) {
                    MainFragment.setLaunchFailed(mainFragment, true);
                }
                // Types 4 and 6 with any mode enabled are launched through AITD.launchApp with a
                // callback; all other type 4, 5 and 6 results go to the direct handlers in the
                // else part.
                if ((type == VersionManager.FUNC_CODE_4 || type == VersionManager.FUNC_CODE_6) && ChannelChecker.isAnyModeEnabled(context)) {
                		SpM.putBoolean(context, "app_info", "wechat_dialog_for_cloud_0", true);
                        boolean isExistMMInFirstSpace = isExistMMInFirstSpace();
                        MainFragment.setWechatLaunchUid(mainFragment, -1);
                        LogUtil.debug("MainFragment", "onReceive: isExistMMInFirstSpace = " + isExistMMInFirstSpace + ", " +
                            "launchedWxSuccessedCount = 0");
                        AITD.LaunchCallback onWechatLaunchedCallback = result -> onWechatLaunched(type, context, intent, result);
                        // Because isExistMMInFirstSpace is false, uid 0 is chosen whenever
                        // GameUtil.getWechatCount returns less than 2.
                        if (!isExistMMInFirstSpace && GameUtil.getWechatCount(context) < 2) {
                            installAppUid = 0;
                        }
                        Log.d("MainFragment", "onReceive: uid = " + installAppUid);
                        AITD.launchApp(context, installAppUid, pkg, onWechatLaunchedCallback);
                } else {
                		// The install state is reset and the shared static recommendation list is
                		// emptied before the result is handled.
                		MainFragment.setInstallState(mainFragment, 0);
                        List<AppInfo> recommList = AppShortcutGridAdapter.recommList;
                        if (recommList != null && !recommList.isEmpty()) {
                            recommList.clear();
                            AppShortcutGridAdapter.recommList = recommList;
                        }
	                    if (type == VersionManager.FUNC_CODE_4) {
	            			handleInstallResult(context, intent);
	            		} else if (type == VersionManager.FUNC_CODE_5) {
	            		    handleLaunchResult(intent);
	            		} else if (type == VersionManager.FUNC_CODE_6) {
	            			Log.d("Minify", "receive msg RESULT_TYPE_ADD_TO_MINIFY....");
	            			MainFragment.addToMinify(mainFragment, context, intent);
	            		} else if(type == VersionManager.FUNC_CODE_8) {
                            // Removing pending message 70 before sending keeps only one queued
                            // when broadcasts repeat.
                            MainFragment.getHandler(mainFragment).removeMessages(70);
                            MainFragment.getHandler(mainFragment).sendEmptyMessage(70);
                        }
                }
            }

            //刷新列表
            if (type == VersionManager.FUNC_CODE_2) {
                // refreshtype 1 refreshes the grids in place and 2 calls reloadApps(0); other
                // values do neither.
                int refreshType = intent.getIntExtra("refreshtype", 0);
                if(refreshType == 1) {
                    MainFragment.getGridManager(mainFragment).refresh();
                } else if(refreshType == 2) {
                    mainFragment.reloadApps(0);
                }

                // This holds every item from InitialData, not only type -1 items; below, only its
                // null check is used.
                ArrayList<AppItem> exceptionalItems = InitialData.getInstance(MainFragment.getAppContext(mainFragment)).getItems();
                String starPath = intent.getStringExtra("apkPath");
                String topAppPkg = intent.getStringExtra("pkg");
                if (starPath != null && starPath.length() > 0) {
                    MainFragment.setAppsChanged(mainFragment, true);
                    // Message 8 carries a one-element array with the APK path, or two elements
                    // when a "pkg" extra is present, so the handler has to accept both lengths.
                    Message m = MainFragment.getHandler(mainFragment).obtainMessage(8);
                    m.obj = topAppPkg == null ? new String[]{starPath} :
                        new String[]{starPath, topAppPkg};
                    MainFragment.getHandler(mainFragment).sendMessage(m);
                    if (MainFragment.getRecommAdapter(mainFragment) != null) {
                        IconLoader iconLoader = MainFragment.getRecommAdapter(mainFragment).getIconLoader();
                        if (iconLoader != null) {
                            iconLoader.setReload(true);
                        }
                        MainFragment.getRecommAdapter(mainFragment).setIconsChanged(true);
                    }
                }

                String dlpkg = intent.getStringExtra("dlPkg");
                if (dlpkg != null) {
                    // Any "dlPkg" value, even an empty one, schedules message 20 and replaces one
                    // already pending.
                    MainFragment.getHandler(mainFragment).removeMessages(20);
                    MainFragment.getHandler(mainFragment).sendEmptyMessage(20);
                }

                if (exceptionalItems != null) {
                    boolean refreshRecom = intent.getBooleanExtra("refreshRecomm", false);
                    Log.e("MainFragment", "refreshRecomm" + refreshRecom);

                    // The recommendation list is replaced only when refreshRecomm is set and
                    // MainFragment's list is non-empty; an empty list keeps the current one.
                    if (refreshRecom) {
                        List<AppInfo> listRecom = MainFragment.getRecommList(mainFragment);
                        if (MainFragment.getRecommAdapter(mainFragment) != null && !listRecom.isEmpty()) {
                            MainFragment.getRecommAdapter(mainFragment).setRecommList(listRecom);
                        }
                    }
                    // Setting the adapter again makes the grid rebuild its views from the
                    // adapter's current data.
                    if (MainFragment.getRecommAdapter(mainFragment) != null) {
                        MainFragment.getRecommGridView(mainFragment).setAdapter(MainFragment.getRecommAdapter(mainFragment));
                        MainFragment.updateRecommGrid(mainFragment);
                    }
                    if (MainFragment.getGridManager(mainFragment) != null) {
                        MainFragment.getGridManager(mainFragment).notifyChanged(true);
                    }
                }
            }
        } else if (action.equals(pkgName + "com.galtenor.kxqp.downloadcomponent.error")) {
            String gameId = intent.getStringExtra("gameid");
            // Message 23 carries the game id in obj and the isicon flag as 1 or 0 in arg2.
            Message msg = MainFragment.getHandler(mainFragment).obtainMessage(23);
            msg.obj = gameId;
            msg.arg2 = intent.getBooleanExtra("isicon", false) ? 1 : 0;
            msg.sendToTarget();
        } else if (action.equals(pkgName + "com.galtenor.kxqp.downloadcomponent.progress")) {
            String gameId = intent.getStringExtra("gameid");
            int progress = intent.getIntExtra("progress", 0);
            // Uses the same layout as message 23 plus the progress value in arg1; a missing
            // progress extra reads as 0.
            Message msg = MainFragment.getHandler(mainFragment).obtainMessage(24);
            msg.obj = gameId;
            msg.arg1 = progress;
            msg.arg2 = intent.getBooleanExtra("isicon", false) ? 1 : 0;
            msg.sendToTarget();
        } else if (action.equals(pkgName + ".action.switch.button")) {
            int behavior = intent.getIntExtra("behavior", 0);
            Log.d("MainFragment", "behavior = " + behavior);
            // uid decides what behavior 1 refreshes: -2 means every grid plus the recommendation
            // list, 0 means only the recommendation list, and any other value means the single
            // grid tagged with it.
            int uid = intent.getIntExtra("uid", 0);
            if (behavior == 1) {
                if (MainFragment.getGridManager(mainFragment) != null && uid != 0) {
                    if (uid == -2) {
                        MainFragment.getGridManager(mainFragment).notifyChanged(false);
                    } else {
                        DragGridView dragGridView = MainFragment.getGridManager(mainFragment).findGridViewByTag(uid);
                        // An unknown uid finds no grid and is ignored.
                        if (dragGridView != null) {
                            dragGridView.notifyAdapterChanged();
                        }
                    }
                }

                if (MainFragment.getRecommAdapter(mainFragment) != null &&
                    (uid == 0
                        || uid == -2)) {
                    MainFragment.getRecommAdapter(mainFragment).notifyDataSetChanged();
                }

                if (MainFragment.getHeader(mainFragment) != null) {
                    MainFragment.getHeader(mainFragment).refresh(true);
                }

                if (MainFragment.getViewHolder(mainFragment).hintView != null) {
                    MainFragment.getViewHolder(mainFragment).hintView.setVisibility(View.GONE);
                    MainFragment.setHintHidden(mainFragment, true);
                }

                // Each behavior 1 broadcast creates a new BottomHintWindow that replaces any
                // earlier one.
                MainFragment.setBottomHintWindow(mainFragment, new BottomHintWindow(context));
                MainFragment.getBottomHintWindow(mainFragment).show();

            } else if (behavior == 2) {
                int viewGoneOrVisible = intent.getIntExtra("view_gone_visible", 0);
                // The extra is passed through as a View visibility constant; when it is missing it
                // reads as 0, which is View.VISIBLE.
                mainFragment.setRecommVisibility(viewGoneOrVisible);

            } else if (behavior == 3) {
                int appCount = SpStateNative.getInstance().getCount(context);
                if (MainFragment.getRecommAdapter(mainFragment) != null) {
                    // hasApps follows the stored count. A zero count does not hide the view; it
                    // only keeps the view from being shown again.
                    MainFragment.getRecommAdapter(mainFragment).hasApps = appCount > 0;
		    if (MainFragment.getRecommAdapter(mainFragment).hasApps) {
                        if (!(MainFragment.getRecommView(mainFragment) == null) && MainFragment.getRecommView(mainFragment).getVisibility() == View.GONE) {
                            mainFragment.setRecommVisibility(View.VISIBLE);
                        }
                    }
                    MainFragment.getRecommAdapter(mainFragment).refresh();
                }
            } else if (behavior == 4) {
                Log.d("MainFragment", "BEHAVIOR_ADD_RECOM");
                MainFragment.addRecommItems(mainFragment);
                MainFragment.showRecommItems(mainFragment);
            }

        } else if (action.equals(pkgName + ".action.BADGE_REPORT")) {
            MainFragment.reportBadge(mainFragment);
        } else if (action.equals(pkgName + "iconClickUrl")) {
            MainFragment.getHandler(mainFragment).removeMessages(20);
            MainFragment.getHandler(mainFragment).sendEmptyMessage(20);
        } else if ((pkgName + ".action.refresh_all_ad").equals(action)) {
            // All three ad factories must be ready. If any is null, the check is retried after 300
            // ms through message 69, and a pending retry is cancelled first so only one waits.
            AvdsFactory factory1 = InitFactory.initAdFactory(context, 1);
            AvdsFactory factory7 = InitFactory.initAdFactory(context, 17);
            AvdsFactory factory31 = InitFactory.initAdFactory(context, 31);
            Log.d("MainFragment", "onReceive: ACTION_REFRESH_ALL_AD " + factory1 + "\n "
                + factory7 + "\n " + factory31);
            if(factory1 == null || factory7 == null || factory31 == null) {
                MainFragment.getHandler(mainFragment).removeMessages(69);
                Message m69 = MainFragment.getHandler(mainFragment).obtainMessage(69);
                MainFragment.getHandler(mainFragment).sendMessageDelayed(m69, 300);
            } else {
                ThreadUtil.execute(() -> refreshAllAds());
            }
        } else if ((pkgName + ".action.refresh.app").equals(action)) {
            List<AppItem> builtins = BuiltinAppResources.apps;
            // True when the built-in app list is present and non-empty, and then the broadcast is
            // ignored; refreshing happens only when that list is null or empty.
            boolean builtinsNotChanged = builtins != null && !builtins.isEmpty();
            if(builtinsNotChanged) {
                return;
            }
            // The move's index is reset before the hint window is cleared, so this block runs
            // once per move.
            if(FlagHolder.levelIndex != -1 && MainFragment.getBottomHintWindow(mainFragment) != null) {
                FlagHolder.levelIndex = -1;

                MainFragment.getBottomHintWindow(mainFragment).clear();
                MainFragment.getBottomHintWindow(mainFragment).update();
                MainFragment.updateHintViews(mainFragment);
            }
            // The lists are refreshed whether or not a hint window was cleared.
            mainFragment.refreshAllLists();
        } else if (action.equals(pkgName + ".b64.action.addList.done")) {
            final int from = intent.getIntExtra("from", -1);
            final String pkg = intent.getStringExtra("pkg");
            int uid = intent.getIntExtra("user", 0);
            Log.d("MainFragment", "boadcast .b64.action.addList.done from=" + from + ", " + pkg + ", " + uid);
            String addPkg = LocalAddHelper.getPendingPkg();
            // TextUtils.equals treats two nulls as equal. On a match, the pending package is reset
            // to an empty string before onAdded runs.
            if(TextUtils.equals(addPkg, pkg)) {
                LocalAddHelper.setPendingPkg("");
                LocalAddHelper.getInstance(context).onAdded(uid, addPkg);
            }

            // An event with code 4000 is sent for every completed add, whether or not it matched
            // the pending package; the uid is sent as a string.
            BiEventBuilder.getInstance().newEvent()
                .setContent("\u6dfb\u52a0\u5e94\u7528\u6210\u529f")
                .setCode(4000)
                .setTarget(LocalAddHelper.getLabel(context, pkg, uid))
                .setParams(
                    JsonBuilder2.create()
                        .putString("pkg", pkg)
                        .putString("uid", uid + "")
                        .put("path", LocalAddHelper.getInstance(context).getPath(uid, pkg)).
                        toJsonString())
                .send(context);
            // from is read again with the same default. 1 reloads the recommendation items, 0
            // posts message 22 with the uid in arg1 and the package in obj, and other values do
            // nothing.
            if (intent.getIntExtra("from", -1) == 1) {
                if (MainFragment.getRecommAdapter(mainFragment) != null)
                    MainFragment.getRecommAdapter(mainFragment).reloadItems();
            } else if (intent.getIntExtra("from", -1) == 0) {
                MainFragment.getHandler(mainFragment).removeMessages(22);
                Message msg22 = MainFragment.getHandler(mainFragment).obtainMessage();
                msg22.what = 22;
                msg22.arg1 = uid;
                msg22.obj = pkg;
                MainFragment.getHandler(mainFragment).sendMessage(msg22);
            }
        } else if (action.equals(pkgName + ".b64.action.stop.animation")) {
            // All animations are stopped, then ids 1 and 2 explicitly; message 54 follows 300 ms
            // later and replaces any copy still queued.
            AnimationUtil.stopAll(context);
            AnimationUtil.stop(context, 1);
            AnimationUtil.stop(context, 2);
            MainFragment.getHandler(mainFragment).removeMessages(54);
            MainFragment.getHandler(mainFragment).sendEmptyMessageDelayed(54, 300);
        } else if ((pkgName + ".action.add.local.app").equals(action)) {
            boolean isExistMM = isExistMMInFirstSpace();
            Log.d("MainFragment", "onReceive: ACTION_ADD_LOCAL_APP: " + isExistMM);
            if(!isExistMM) {
                // The preference is written only when it is not already 0, which saves a redundant
                // write; a missing key reads as -1 and gets set.
                int appTypeId = SpM.getInt(context, "app_info", "first_launch_app_type", -1);
                if(appTypeId != 0) {
                    SpM.putInt(context, "app_info", "first_launch_app_type", 0);
                }
                ArrayList<String> pkg = new ArrayList();
                pkg.add("com.tencent.mm");
                mainFragment.addPackages(pkg, 2, 0);
            }
        }
    }

    public static void onDownloadGuideResult(Context context, Intent data, String pkgInfo, String pkgName) {
    }
}
