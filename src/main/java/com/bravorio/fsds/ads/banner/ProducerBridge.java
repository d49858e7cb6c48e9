/*
 * Connects the app to producer, mirror, plugin and text services, mostly by forwarding each call
 * to one static helper. Start-up goes through init or onContextReady, which between them run
 * initSdk at most once: it stores the application in GlobalConfig and registers translate with
 * TextProvider, so text lookups reach VMFU. onIntent redirects incoming intents to MainActivity,
 * and handleAction passes actions that ASM supports to ThreadUtil.runOnThread.
 */
package com.bravorio.fsds.ads.banner;

import com.bravorio.fsds.account.PluginManager.PluginCallback;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.app.alone.producer.Producer;
import com.android.app.alone.producer.util.MirrorHelper;
import com.android.app.mirror.ui.MirrorProducerActivity;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.fsds.app.platforms.ASM;
import com.bravorio.fsds.ads.PluginAction;
import com.bravorio.fsds.ads.BaseBridge;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.fsds.util.VMFU;

import app.elvetix.ElveTixManagerFragment;

import okhttp3.Interceptor;

import org.json.JSONObject;

import content.EventReporter;
import app.config.GlobalConfig;
import textres.TextProvider;

public class ProducerBridge extends BaseBridge {
    public final String tag = "ClassForAllPkg";

    @Override
    public void onApplicationCreate(Application app) {
        super.onApplicationCreate(app);
    }

    @Override
    public void onIntent(Context context, Intent intent) {
        // A null intent is logged and dropped before the base class sees it.
        if (intent == null) {
            Log.e(tag, "startMainUI: intent is null");
            return;
        }
        super.onIntent(context, intent);
        // Whatever component the intent named, it is sent to MainActivity in this app's own
        // package.
        ComponentName componentName = new ComponentName(context.getPackageName(), MainActivity.class.getName());
        intent.setComponent(componentName);
        context.startActivity(intent);
    }

    public void reportEvent(Context context, String eventId, String jsonObj) {
        EventReporter.report(context, eventId, jsonObj);
    }

    public void initSdk(Application app) {
        // An app context set earlier is kept; only a missing one is filled.
        if (GlobalConfig.getAppContext() == null) {
            GlobalConfig.setAppContext(app);
        }

        // Text lookups go through translate(), which needs GlobalConfig's app context; that is why init must
        // run before registering.
        TextProvider.register((text, source) -> translate(text, source));
    }

    public boolean handleAction(Context context, PluginAction action) {
        // Returns true for every action name ASM supports, even when checkReady fails and nothing
        // is launched; false leaves the action to the caller.
        if (ASM.isSupported(action.getName())) {
            ASM manager = new ASM(context);
            if (manager.checkReady(context)) {
                ThreadUtil.runOnThread(() -> runPlugin(context, action, manager));
            }
            return true;
        }
        return false;
    }

    public static void runPlugin(Context context, PluginAction action, ASM manager) {
        ASM.launch(context, action, manager);
    }

    public String queryProducer(String key, int defVal) {
        return Producer.query(key, defVal);
    }

    public JSONObject fetchMirrorInfo(Context context, String packageName) {
        return MirrorHelper.getMirrorInfo(context, packageName);
    }

    public Dialog createDialog(Context context, PluginCallback callback) {
        return VipRightsDialogUtil.showVipRightsDialog(context, 102, callback);
    }

    public void startMirrorActivity(Activity context, String packageName, int uid, boolean isVirtual) {
        MirrorProducerActivity.Companion.startActivity(context, packageName, isVirtual, uid);
    }

    public Fragment createFragment() {
        return new ElveTixManagerFragment();
    }

    public IBinder createMirrorBinder(int uid, int reserve, Runnable callback) {
        return MirrorHelper.createBinder(uid, reserve, callback);
    }

    public String queryProducerString(String key, String defVal) {
        return Producer.queryString(key, defVal);
    }

    /** Set once initSdk ran in this process through init or onContextReady. */
    private static boolean sdkReady;

    /** Start-up of the main process: sets up the SDK side once (see initSdk). */
    public void init(Application app) {
        synchronized (ProducerBridge.class) {
            // The flag is set inside the lock but initSdk runs after it, so a racing caller
            // returns at once, possibly before setup has finished. A null app returns without
            // setting the flag, so a later call can still init.
            if (sdkReady || app == null) {
                return;
            }
            sdkReady = true;
        }
        initSdk(app);
    }

    /**
     * Called by every process once its context is ready: sets up the SDK side (see initSdk) with
     * the application, unless init already did.
     */
    public void onContextReady(Context context) {
        if (context == null) {
            return;
        }
        // Prefers the application context and falls back on the context itself being an
        // Application; otherwise setup is skipped and logged.
        Context app = context.getApplicationContext();
        if (app instanceof Application) {
            init((Application) app);
        } else if (context instanceof Application) {
            init((Application) context);
        } else {
            Log.e(tag, "onContextReady: no application for " + context);
        }
    }

    /**
     * When a free period of a standalone clone ended unpaid: offers the multi-open VIP rights
     * (createDialog); callback hears whether the user took them up.
     */
    public Dialog checkUpdate(Activity activity, PluginCallback callback) {
        return createDialog(activity, callback);
    }

    public static String translate(String value, int dim) {
        // Argument order flips here: getText takes dim first, then the text.
        return VMFU.getInstance(GlobalConfig.getAppContext()).getText(dim, value);
    }

    public void addInterceptor(Interceptor interceptor) {
    }


}
