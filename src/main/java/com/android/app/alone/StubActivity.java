package com.android.app.alone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtenor.kxqp.ui.BaseTransparentFragmentActivity;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.version.GameUtil;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.free.FTI;
import com.bravorio.fsds.util.log.LogUtil;
import com.bravorio.fsds.account.ApkVersionInfo;
import com.bravorio.fsds.account.ActionCallback;
import com.bravorio.fsds.account.PluginManager;
import com.bravorio.fsds.account.SpStateNative;
import com.bravorio.fsds.account.VipUtil;
import com.bravorio.fsds.ads.banner.ProducerBridge;
import com.bravorio.fsds.account.DialogUtil;
import com.bravorio.fsds.free.FSU;
import com.bravorio.version.R;

import java.util.HashMap;
import java.util.Map;

import app.abtest.ABTestManager;

import page.PageNameProvider;

public class StubActivity extends BaseTransparentFragmentActivity implements PageNameProvider {
    public final int requestCodeLogin = 100;
    public final int requestCodePay = 101;
    public String userToken;
    public String userName;
    public SharedPreferences userPrefs;
    public Intent launchIntent;
    public boolean started;
    public boolean finishRequested;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Dialog loadingDialog;
    public int mirrorUserId;
    public String payPreference;

    /**
     * If H() is true, only V() runs; nothing below happens.
     */
    public final void startFlow() {
        if (H()) {
            V();
        } else {
            // x() runs before the stored login and pay values are read.
            x();
            this.userPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
            boolean loggedIn = SpStateNative.getInstance().isLoggedIn(this);
            Boolean paySuccess = SpM.getBoolean(this, "pay_pre_use_file", "user_pay_success", false);
            boolean vip = VipUtil.isVip(this);
            int userId = F();
            // Values are captured here, so the background task sees this moment's state, not later
            // changes.
            ThreadUtil.execute(() -> logLaunchState(this, loggedIn, paySuccess, userId, vip));
            // Posted to the main looper, so it runs after startFlow returns, even when startFlow
            // is already on the main thread.
            mainHandler.post(() -> finishIfRequested(this));
            boolean wxLoginSuccess = I();
            LogUtil.log("StubActivity", "onCreate: getMirrorUserId=" + userId + ", " + wxLoginSuccess);
            // The flag key includes the user id, so each mirror user keeps a separate record.
            if (wxLoginSuccess) {
                SpM.putBoolean(this, "abi_config", "wx_login_success_" + userId, true);
            }
            LogUtil.log("StubActivity", "onCreate: paySuccess=" + paySuccess);
            // A user who has paid but is not logged in, where login is required, is sent to login
            // with payPreToLogin set. finishRequested is set and the rest of the flow is skipped.
            if (!loggedIn && VipUtil.isLoginRequired(this, true) && paySuccess) {
                Map<String, Object> map = new HashMap<>();
                map.put("payPreToLogin", Boolean.TRUE);
                GameUtil.startLogin(this, map);
                LogUtil.log("StubActivity", "finish 014");
                this.finishRequested = true;
                return;
            }
            // The free-time flow only runs when the test flag is on. Otherwise free-time state is
            // reset and d0() runs.
            if (ABTestManager.isEnabled()) {
                FTI.getInstance().startFreeTime(this, new ActionCallback() {
                    // Set once freeOne times out, so a later onSuccess does not call p() a second
                    // time.
                    public boolean freeOneTimedOut = false;

                    @Override
                    public void onFreeTimeOut(String type) {
                        Log.d("StubActivity", "onFreeTimeOut: " + type);
                        // Only the freeOne type is handled; other timeout types are only logged.
                        if (TextUtils.equals(type, "freeOne")) {
                            freeOneTimedOut = true;
                            // Without payment and without free quota, the update check decides the
                            // next step. Otherwise p() runs directly.
                            if (!VipUtil.hasPaid(StubActivity.this, false) && !VipUtil.hasFreeQuota(StubActivity.this, false)) {
                                new ProducerBridge().checkUpdate(StubActivity.this, new PluginManager.PluginCallback() {
                                    @Override
                                    public void onSuccess(String msg) {
                                        StubActivity.q(StubActivity.this, true);
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        StubActivity.p(StubActivity.this);
                                    }

                                    // Cancelling the check does nothing, and neither p nor q is
                                    // called.
                                    @Override
                                    public void onCancel() {
                                    }
                                });
                            } else {
                                StubActivity.p(StubActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        StubActivity.p(StubActivity.this);
                    }

                    @Override
                    public void onSuccess() {
                        if (!freeOneTimedOut) {
                            StubActivity.p(StubActivity.this);
                        }
                    }
                });
            } else {
                FTI.getInstance().reset(getApplicationContext());
                d0();
            }
        }
    }

    /** Background part of the start: logs the state the gate starts from. */
    private void J(boolean loggedIn, Boolean paySuccess, int userId, boolean vip) {
        LogUtil.log("StubActivity", "launch state: loggedIn=" + loggedIn + ", paySuccess=" + paySuccess
                + ", userId=" + userId + ", vip=" + vip);
    }

    /** Runs after startFlow: a flow that asked to finish (login opened first) closes the gate now. */
    private void K() {
        if (finishRequested && !isFinishing()) {
            finish();
        }
    }

    private native void L();

    private native void M();

    private native void N(ApkVersionInfo info);

    private native void O(DialogInterface dialog, int which);

    private native void P(boolean value);

    private native void Q();

    public static native void a0(Activity activity, String title, boolean flag, String message, Runnable onConfirm, Runnable onCancel);

    public static native void f(StubActivity activity, ApkVersionInfo info);

    public static void finishIfRequested(StubActivity activity) {
        activity.K();
    }

    public static native void h(StubActivity activity);

    public static native void i(StubActivity activity, boolean value);

    public static void logLaunchState(StubActivity activity, boolean loggedIn, Boolean paySuccess, int userId, boolean vip) {
        activity.J(loggedIn, paySuccess, userId, vip);
    }

    public static native void k(StubActivity activity);

    public static native void l(StubActivity activity);

    public static native void m(StubActivity activity, DialogInterface dialog, int which);

    public static native boolean n(StubActivity activity, boolean value);

    public static native boolean o(StubActivity activity);

    /** The free-time step is over: the VIP/paid gate decides (d0). */
    public static void p(StubActivity activity) {
        activity.d0();
    }

    /** Sets finishRequested: the gate closes when it is shown again (onResume). */
    public static boolean q(StubActivity activity, boolean value) {
        activity.finishRequested = value;
        return value;
    }

    /** The step was cancelled: the clone is not started. */
    public static void r(StubActivity activity) {
        activity.finish();
    }

    public native int A();

    public final native String B();

    public final native int C();

    public native String D();

    public final native String E();

    /** The space (user id) of the clone this mirror was made from. */
    public final int F() {
        return mirrorUserId;
    }

    public native String G();

    /** An active VIP starts the clone at once, without the login, pay and free-time steps. */
    public boolean H() {
        return VipUtil.isVip(this, true);
    }

    /** The launch follows a successful WeChat login in the clone. */
    public boolean I() {
        Intent intent = getIntent();
        return intent != null && intent.getBooleanExtra("wx_login_success", false);
    }

    public native boolean R();

    /** "Open VIP" of the pay prompt: opens the VIP purchase page; the gate closes on return. */
    public void S() {
        GameUtil.openVipPage(this);
        finishRequested = true;
    }

    /** The gate is passed: starts the clone's own activity and closes the gate. */
    public void T() {
        started = true;
        if (launchIntent != null) {
            try {
                startActivity(launchIntent);
            } catch (RuntimeException e) {
                LogUtil.error("StubActivity", "T: cannot start " + launchIntent + ": " + e);
            }
        } else {
            LogUtil.error("StubActivity", "T: no target intent");
        }
        finish();
    }

    /**
     * The multi-open VIP rights offer for a signed-in user without VIP or free time; LoginCallback
     * hears how it ends (open: the gate closes on return; back: it closes now).
     */
    public final void U() {
        if (new ProducerBridge().createDialog(this, new LoginCallback(this)) == null) {
            finish();
        }
    }

    /** The start without checks (see H). */
    public final void V() {
        x();
        T();
    }

    public final native void W();

    public final native void X(int requestCode, int resultCode, Intent data);

    public native boolean Y();

    public final native void Z();

    @Override
    @NonNull
    public String getPageName() {
        return "独立分身启动页";
    }

    public native void b0();

    public final native void c0();

    /**
     * The gate: an active VIP, a recorded payment, free quota or a running trial ("free", "freeOne",
     * "multi") starts the clone; a signed-in user gets the VIP rights offer (U), anyone else the
     * prompt to open VIP, and the gate closes when the prompt does.
     */
    public final void d0() {
        FSU trials = FSU.getInstance(this);
        boolean allowed = VipUtil.isVip(this, true) || VipUtil.hasPaid(this, true) || VipUtil.hasFreeQuota(this, true)
                || trials.getFlag("free") == FSU.FLAG_RUNNING || trials.getFlag("freeOne") == FSU.FLAG_RUNNING
                || trials.getFlag("multi") == FSU.FLAG_RUNNING;
        LogUtil.log("StubActivity", "d0: allowed=" + allowed);
        if (allowed) {
            T();
            return;
        }
        if (isFinishing()) {
            return;
        }
        if (SpStateNative.getInstance().isLoggedIn(this)) {
            U();
            return;
        }
        Dialog dialog = DialogUtil.createDialog(this, getString(R.string.can_not_use_free_multi), false,
                getString(R.string.dialog_cancel), getString(R.string.open_vip), new DialogActionListener(this));
        if (dialog == null) {
            finish();
            return;
        }
        dialog.setOnDismissListener(d -> finish());
        dialog.show();
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    /** Back from login or payment: the gate is checked again. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == requestCodeLogin || requestCode == requestCodePay) && resultCode == RESULT_OK) {
            finishRequested = false;
            d0();
        }
    }

    /** Back leaves without starting the clone. */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startFlow();
    }

    @Override
    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /** A flow that opened another page (login, VIP) and asked to finish closes the gate on return. */
    @Override
    public void onResume() {
        super.onResume();
        if (finishRequested && !isFinishing()) {
            finish();
        }
    }

    public final native boolean t(String key);

    public native boolean u();

    public native boolean v();

    public final native boolean w();

    /** Reads the launch: the clone's own intent (Intent.EXTRA_INTENT) and its space ("uid"). */
    public final void x() {
        Intent intent = getIntent();
        if (intent != null) {
            launchIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            mirrorUserId = intent.getIntExtra("uid", 0);
        }
    }

    public final native int y();

    public native String z();
}
