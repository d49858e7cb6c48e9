/*
 * Hosts the in-app message center: an InfoPanel lists messages and hands a tapped item to a chain
 * of ContentListener handlers, one per ContentType, each of which reports the click and opens a
 * matching screen. onCreate must build the handler chain and give it to the panel before attach,
 * then wires delete refreshes and an optional notification tip. Back presses and new intents are
 * forwarded to the panel. The panel callback shows a loading dialog once and dismisses it on the
 * next resume, so the two calls form a pair.
 */
package com.bravorio.fsds.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.android.app.util.resource.ResourceUtil;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.ui.OfficalAccountManagerActivity;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.ads.banner.MarketUtil;
import com.bravorio.fsds.account.banner.PayActivity;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.fsds.uuu.info.DAI;

import content.ContentType;

import handler.ContentListener;

import java.io.File;
import java.util.List;

import panel.InfoPanel;

import phoneinfo.PhoneInfoUser;

public class MessageCenterActivity extends BaseActivity2 {
    private static final String NAME = "InformationCenter";

    public Context context;
    /**
     * Panel callback; its loadingDialog is created lazily and cleared on resume, so repeated
     * showLoading calls while it is open add no second dialog.
     */
    public InfoPanel infoPanel = new InfoPanelCallbackBase() {
        public LoadingDialog loadingDialog;

        @Override
        public Class getMainActivityClass() {
            return MainActivity.class;
        }

        @Override
        public void showLoading() {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.newInstance();
                loadingDialog.attach(activity);
                loadingDialog.show(R.string.loading3);
            }
        }

        // Dismissing here and nulling the field lets the next showLoading create a fresh dialog
        // rather than reuse a dismissed one.
        @Override
        public void onResume() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            //这里每次resume的时候，都刷新一下没消息时的空状态
            if (FeatureFlags.isEmptyStateEnabled()) {
                List<?> list = infoPanel.items;
                Log.d(NAME, "onResume: list=" + list);
                View n = infoPanel.emptyView;
                if (null != list && null != n) {
                    if (list.isEmpty()) {
                        n.setVisibility(View.GONE);
                    } else {
                        n.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void showToast(Context context, String s) {
            ToastUtil.show(context, s);
        }
    };
    /**
     * Each handler below is tied to one ContentType; onCreate links them into a single chain
     * headed by this one, and NOTICE and MESSAGE both lead to the same detail screen.
     */
    public ContentListener vipHandler = new ContentListener(ContentType.VIP) {
        @Override
        public void handle(InfoItemBean info) {
            openVipPage(info);
        }
    };
    public ContentListener officialHandler = new ContentListener(ContentType.OFFICIAL) {
        @Override
        public void handle(InfoItemBean info) {
            handleOfficialMessage(info);
        }
    };

    public ContentListener versionHandler = new ContentListener(ContentType.VERSION) {
        @Override
        public void handle(InfoItemBean info) {
            checkAndInstallVersion(info);
        }
    };

    public ContentListener urlHandler = new ContentListener(ContentType.URL) {
        @Override
        public void handle(InfoItemBean info) {
            openUrlPage(info);
        }
    };
    public ContentListener messageHandler = new ContentListener(ContentType.MESSAGE) {
        @Override
        public void handle(InfoItemBean info) {
            openMessageDetail(info);
        }
    };

    public ContentListener detailHandler = new ContentListener(ContentType.NOTICE) {
        @Override
        public void handle(InfoItemBean info) {
            openMessageDetail(info);
        }
    };

    public ContentListener targetHandler = new ContentListener(ContentType.TARGET) {
        @Override
        public void handle(InfoItemBean info) {
            openTargetActivity(info);
        }
    };

    @Override
    @NonNull
    public String getPageName() {
        return "消息中心";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the activity window exists before the panel attaches and
        // findViewById is used below.
        super.onCreate(savedInstanceState);

        context = this;
        Log.d(NAME, "onCreate: ");
        BiReport.builder().putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        // The panel only receives the head of the chain, so a handler that is not appended here is
        // never reached; the append order is the order the handlers are linked.
        vipHandler.append(officialHandler).append(versionHandler).append(urlHandler).append(messageHandler)
            .append(detailHandler).append(targetHandler);
        infoPanel.setContentListener(vipHandler);
        infoPanel.attach(this);

        // Runs after the panel deletes items, using the same empty-state logic as the resume
        // callback.
        infoPanel.setOnDeleteListener(() -> {
            //这里每次删除都刷新一下没消息时的空状态
            if (FeatureFlags.isEmptyStateEnabled()) {
                List<?> list = infoPanel.items;
                Log.d(NAME, "deleteInfoItemsCallBack: list=" + list);
                View n = infoPanel.emptyView;
                if (null != list && null != n) {
                    if (list.isEmpty()) {
                        n.setVisibility(View.GONE);
                    } else {
                        n.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        if (FeatureFlags.isNotificationTipEnabled()) {
            // The layout is looked up by resource name at runtime, so a layout without this view
            // returns an id of 0 or less and the tip is skipped.
            int id = ResourceUtil.getId(context, "notification_tip_layout");
            if (id > 0 && findViewById(id) != null) {
                View tipLayout = findViewById(id);
                // The tip needs both Android 8.0 (API 26) or later and MarketUtil's own check; the
                // report call only fires when the tip is actually shown.
                boolean showTip = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && MarketUtil.shouldShowNotificationTip(context);
                tipLayout.setVisibility(showTip ? View.VISIBLE : View.GONE);
                if (showTip) {
                    MarketUtil.reportNotificationTip(context, 2);
                }
                id = ResourceUtil.getId(context, "tv_tip_detail");
                if (id > 0) {
                    findViewById(id).setOnClickListener(this::onTipDetailClick);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so leaving the screen on back is up to the panel.
        infoPanel.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets the panel react to a new intent when this activity is brought back instead of being
        // recreated.
        infoPanel.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void onTipDetailClick(View view) {
        MarketUtil.openNotificationSettings(context);
    }

    /**
     * A null entity is ignored, so handlers may call this before checking their item.
     */
    public final void reportClick(InfoItemBean entity) {
        if (null != entity) {
            BiReport.builder().putKey("da_push_position", "notification_center")
                    .putKey("da_push_type", entity.getType())
                    .putKey("da_push_id", entity.getId())
                    .putKey("da_push_title", entity.getTitle())
                    .putKey("da_push_description", entity.getContent())
                    .putKey("da_push_source", "source_self")
                    .apply("da_click_notification");
        }
    }

    /**
     * 打开消息详情界面
     */
    public final void openMessageDetail(InfoItemBean info) {
        reportClick(info);

        // The detail screen gets only title, content and tail as string extras, not the whole
        // item.
        Intent intent = new Intent(this, InfoDetailActivity.class);
        intent.putExtra("message_title", info.getTitle());
        intent.putExtra("message_content", info.getContent());
        intent.putExtra("message_tail", info.getTail());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * 打开url界面
     */
    public final void openUrlPage(InfoItemBean messageInfo) {
        // The click is reported even when the URL is empty and nothing opens.
        reportClick(messageInfo);

        Intent intent = new Intent();
        if (!TextUtils.isEmpty(messageInfo.getUrl())) {
            intent.setComponent(new ComponentName(getPackageName(), WebViewActivity.class.getName()));
            intent.putExtra("click_url", messageInfo.getUrl());
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }

    public final void handleOfficialMessage(InfoItemBean messageInfo) {
        reportClick(messageInfo);

        // Each branch below sets intent for its target type; the try at the end starts whatever
        // was built.
        Intent intent = null;
        String type = messageInfo.getTarget();
        Log.d(NAME, "officalActivityHandle: subType = " + type);
        if ("1".equals(type)) {
            if (!TextUtils.isEmpty(messageInfo.getUrl())) {
                intent = new Intent(context, WebViewActivity.class);
                // The channel ids are appended with a leading question mark, so a stored URL U
                // becomes U?chid=<main>&subchid=<sub> before opening in the web view.
                String url = messageInfo.getUrl() + "?chid=" + DAI.getApkMainCh(context)
                        + "&subchid=" + DAI.getApkSubCh(context);
                intent.putExtra("from", "encourage");
                intent.putExtra("click_url", url);
            }
        } else if ("2".equals(type)) {
            if (FeatureGate.useNewPayPage(this.context)) {
                intent = new Intent();
                intent.setComponent(new ComponentName(this.context, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
            } else {
                intent = new Intent(this.context, PayActivity.class);
            }
            // The message id is stored as the pay index after either pay page is chosen, so the
            // pay screen can read which offer was tapped.
            PayPathUtil.getInstance().setPayIndex(this.context, messageInfo.getId());
        } else if ("3".equals(type)) {
            // Without network the user gets a toast and no screen opens.
            if (!PhoneInfoUser.isNetworkAvailable(this.context)) {
                ToastUtil.show(context, context.getString(R.string.network_unavailable));
                return;
            }
            intent = new Intent(this.context, PrivilegeActivity.class);
        } else {
            Log.d(NAME, "officalActivityHandle: " + messageInfo.toString());
            // Only InfoItemChildBean carries the wx and web flags; other beans fall through to the
            // start attempt with no intent built in this branch.
            if (messageInfo instanceof InfoItemChildBean) {
                InfoItemChildBean child = (InfoItemChildBean) messageInfo;
                int wx = child.getWx();
                if (wx == 1) {
                    int result = OfficalAccountManagerActivity.checkEnterStatus(context);
                    Log.d(NAME, "handle: result = " + result);

                    // A negative status from checkEnterStatus or a missing URL ends with a toast
                    // telling the user to go to the official account instead.
                    if (result < 0 || TextUtils.isEmpty(child.getUrl())) {
                        ToastUtil.show(context, context.getString(R.string.jump_to_wechat_offical_account));
                        return;
                    }

                    intent = new Intent(context, OfficalAccountManagerActivity.class);
                    intent.putExtra("url", child.getUrl());
                } else {
                    // With no URL there is nothing to load, so the message is shown as plain
                    // detail text.
                    if (TextUtils.isEmpty(child.getUrl())) {
                        Log.d(NAME, "officialActivityHandle: messageHandle");
                        openMessageDetail(messageInfo);
                        return;
                    }
                    int web = child.getWeb();
                    // web == 1 hands the URL to an external browser through ACTION_VIEW; any other
                    // value opens the in-app web view with the user's uid.
                    if (web == 1) {//调用浏览器
                        intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(child.getUrl()));
                    } else {
                        intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("click_url", child.getUrl());
                        intent.putExtra("uid", SpStateNative.getInstance().getUid(this.context));
                    }
                }
            }
        }
        // Exceptions from starting the screen are printed and swallowed so the message center
        // stays open.
        try {
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean checkAndInstallVersion(InfoItemBean info) {
        // Compares the installed version code with the message's version; a version string that
        // fails to parse leaves 0, so any installed code of 0 or more reports the latest version.
        // Example: installed 120, message "125" continues, message "120" or "abc" shows the toast.
        int code = DualaidApkInfoUser.getApkVersion(context);
        int version = 0;
        try {
            version = Integer.parseInt(info.getVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (code >= version) {
            ToastUtil.show(context, context.getString(R.string.now_is_the_last_version));
            // Returns true when the update is handled here (already current or installed from a
            // cached file) and false when it falls back to the web page.
            return true;
        }


        reportClick(info);

        String pkgDir;
        // Downloads go to the shared Downloads folder when external storage is mounted, else to
        // the app's private data directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            pkgDir = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
        } else {
            pkgDir = context.getApplicationInfo().dataDir + "/";
        }
        Log.d(NAME, "pkgDir = " + pkgDir);
        // The cached package is named by its lowercased MD5, so an item with md5 "AB12" looks for
        // "ab12.apk" in that directory.
        File file = new File(pkgDir + info.getMd5().toLowerCase() + ".apk");
        if (file.exists()) {
            String fileMd5 = GameUtil.getInstance().computeFileMd5(file.getAbsolutePath());
            Log.d(NAME, "fileMd5 = " + fileMd5);
            // Install only happens when the file's own MD5 matches the message, so a partial or
            // stale download is not installed and the web page is opened instead.
            if (TextUtils.equals(fileMd5.toLowerCase(), info.getMd5().toLowerCase())) {
                ApkInstaller.install(context, file);
                return true;
            }
        }

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(), WebViewActivity.class.getName()));
        // The fallback page opens only when a check-version URL is configured; false is returned
        // either way.
        if (!TextUtils.isEmpty(CommonData.CHECK_VERSION_URL)) {
            intent.putExtra("click_url", CommonData.CHECK_VERSION_URL);
            intent.putExtra("check_version", true);
            intent.putExtra("from", "new_version");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
        return false;
    }

    public final void openVipPage(InfoItemBean info) {
        int id = info.getId();
        // Pay path and index are saved before the pay page starts so it can read where the user
        // came from and which item was tapped.
        PayPathUtil.getInstance().setPayPath(context, 2);
        PayPathUtil.getInstance().setPayIndex(context, id);
        Intent intent = new Intent();

        if (FeatureGate.useNewPayPage(context)) {
            intent.setComponent(new ComponentName(context, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
        } else {
            intent.setClass(context, PayActivity.class);
        }
        startActivity(intent);
        reportClick(info);

        // A second analytics event is sent alongside the click report for this entry point.
        BiEventBuilder.getInstance().newEvent().setEventId(64000).setPosition(2).build().report(context);
    }

    public final void openTargetActivity(InfoItemBean info) {
        Log.d(NAME, "targetActivity = " + info.getTarget());
        reportClick(info);

        // The target is a class name; an empty one ends here after the click is already reported.
        if (TextUtils.isEmpty(info.getTarget())) {
            return;
        }

        try {
            Intent intent = new Intent();
            // This one class name is mapped to the local MyTicketActivity class; any other name is
            // resolved as a component inside this app's package, and a name that does not resolve
            // throws and is caught below.
            if (TextUtils.equals("com.galtenor.kxqp.ui.MyTicketActivity", info.getTarget())) {
                intent.setComponent(new ComponentName(this, MyTicketActivity.class));
            } else {
                intent.setComponent(new ComponentName(getPackageName(), info.getTarget()));
            }
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
