package com.galtenor.kxqp.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.mibelor.maid.core.SdkLogger;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.Reflecting;

/**
 * 新头条的sdk加载类
 * <p>
 * 动态加载adsdk的Jar包
 */
public class JrttNewSdkLoader {

    /**
     * Tag shared by every log line written from this loader.
     */
    private static final String TAG = "JrttNewSdkLoader";
    public static JrttNewSdkLoader instance;

    private boolean jrttNewAdCanUse = true;

    public boolean isJrttNewAdCanUse() {
        return jrttNewAdCanUse;
    }

    /**
     * Lazy singleton without synchronization; two threads calling at once may each build an
     * instance, and the last write wins.
     */
    public static JrttNewSdkLoader getInstance() {
        if (instance == null) {
            instance = new JrttNewSdkLoader();
        }
        return instance;
    }

    /**
     * 加载sdk类
     */
    public void loadSdk(Context context) {
        SdkLogger.log(TAG, "loadSdk: ");
        if (context == null) {
            return;
        }
        Class<?>[] aClass = new Class<?>[1];
        aClass[0] = Reflecting.getClass("com.android.app.content.avds.jrttnew.JrttNewFactory");
        SdkLogger.log(TAG, "aClass = " + aClass[0]);
        // If the factory class already resolves, the jar is loaded, so a second call returns here
        // without loading it again.
        if (aClass[0] != null) {
            return;
        }
        // Reflecting lookups need a class loader; the context's loader is set only when none has
        // been set yet, so an earlier one is kept.
        if (Reflecting.mClassLoader == null) {
            Reflecting.mClassLoader = context.getClassLoader();
        }
        try {
            //动态加载jar包
            InitialData.getInstance(context)
                    .loadDynamicJar("jrttnew", "com.android.app.content.avds.jrttnew.JrttNewFactory");
            // The lookup is repeated after loading only so the log shows whether the factory class
            // is now visible; the result is not returned.
            aClass[0] = Reflecting.getClass("com.android.app.content.avds.jrttnew.JrttNewFactory");
            SdkLogger.log(TAG, "loadSdk: aClass = " + aClass[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With needCheck true, listed components that are disabled or in their default state are
     * switched to enabled. With needCheck false, only components explicitly enabled are switched
     * to disabled, so default ones are left alone.
     */
    public void enabledComponent(Context context, boolean needCheck) {
        // Component names are resolved against this app's own package; one entry appears twice,
        // which only repeats the same check.
        String[] infos = new String[]{
                "com.ss.android.downloadlib.activity.TTDelegateActivity",
                "com.ss.android.downloadlib.core.download.DownloadReceiver",
                "com.ss.android.downloadlib.guide.install.InstallGuideActivity",
                "com.ss.android.socialbase.downloader.notification.DownloadNotificationService",
                "com.ss.android.socialbase.downloader.downloader.DownloadService",
                "com.ss.android.socialbase.downloader.downloader.IndependentProcessDownloadService",
                "com.ss.android.socialbase.downloader.impls.DownloadHandleService",
                "com.ss.android.socialbase.downloader.impls.RetryJobSchedulerService",
                "com.ss.android.socialbase.downloader.downloader.SqlDownloadCacheService",
                "com.ss.android.socialbase.appdownloader.DownloadHandlerService",
                "com.ss.android.socialbase.appdownloader.view.DownloadSizeLimitActivity",
                "com.ss.android.socialbase.appdownloader.view.DownloadTaskDeleteActivity",
                "com.ss.android.socialbase.appdownloader.DownloadHandlerService",
                "com.ss.android.socialbase.appdownloader.view.JumpUnknownSourceActivity",
                "com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity",
                "com.bytedance.sdk.openadsdk.activity.TTVideoLandingPageActivity",
                "com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTDelegateActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTWebPageActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTPlayableWebPageActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTVideoWebPageActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTRewardVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTRewardExpressVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTFullScreenVideoActivity",
                "com.bytedance.sdk.openadsdk.activity.base.TTFullScreenExpressVideoActivity",
                "com.bytedance.sdk.openadsdk.multipro.aidl.BinderPoolService",
                "com.bytedance.embedapplog.collector.Collector",
                "com.bytedance.tea.crash.upload.CrashUploadService"
        };
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        for (String info : infos) {
            ComponentName componentName = new ComponentName(packageName, info);
            // Each component is handled in its own try, so one name missing from the manifest does
            // not stop the rest.
            try {
                int componentEnabledSetting = packageManager.getComponentEnabledSetting(componentName);
                SdkLogger.log(TAG, "enabledComponent: state = " + needCheck + ", " +
                        componentEnabledSetting + ", " + componentName);
                if (needCheck) {
                    if (componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                            || componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                        // DONT_KILL_APP keeps the running process alive while the component state
                        // changes.
                        packageManager.setComponentEnabledSetting(componentName,
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                PackageManager.DONT_KILL_APP);
                    }
                } else {
                    if (componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        packageManager.setComponentEnabledSetting(componentName,
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
