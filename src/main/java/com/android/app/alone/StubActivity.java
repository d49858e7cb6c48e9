package com.android.app.alone;

import android.app.Activity;
import android.app.Dialog;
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
import com.bravorio.fsds.account.FreeTimeCallback;
import com.bravorio.fsds.account.PluginManager;
import com.bravorio.fsds.account.SpAesHelper;
import com.bravorio.fsds.account.VipUtil;
import com.bravorio.fsds.ads.banner.ProducerBridge;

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
            this.userPrefs = getSharedPreferences("USERINFO", 0);
            boolean loggedIn = SpAesHelper.getInstance().isLoggedIn(this);
            Boolean paySuccess = SpM.getBoolean(this, "pay_pre_use_file", "user_pay_success", false);
            boolean vip = VipUtil.isVip(this);
            int userId = F();
            // Values are captured here, so the background task sees this moment's state, not later
            // changes.
            ThreadUtil.execute(() -> lambda$made$1(this, loggedIn, paySuccess, userId, vip));
            // Posted to the main looper, so it runs after startFlow returns, even when startFlow
            // is already on the main thread.
            mainHandler.post(() -> lambda$made$0(this));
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
                FTI.getInstance().startFreeTime(this, new FreeTimeCallback() {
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

    private native void J(boolean loggedIn, Boolean paySuccess, int userId, boolean vip);

    private native void K();

    private native void L();

    private native void M();

    private native void N(ApkVersionInfo info);

    private native void O(DialogInterface dialog, int which);

    private native void P(boolean value);

    private native void Q();

    public static native void a0(Activity activity, String title, boolean flag, String message, Runnable onConfirm, Runnable onCancel);

    public static native void f(StubActivity activity, ApkVersionInfo info);

    public static native void lambda$made$0(StubActivity activity);

    public static native void h(StubActivity activity);

    public static native void i(StubActivity activity, boolean value);

    public static native void lambda$made$1(StubActivity activity, boolean loggedIn, Boolean paySuccess, int userId, boolean vip);

    public static native void k(StubActivity activity);

    public static native void l(StubActivity activity);

    public static native void m(StubActivity activity, DialogInterface dialog, int which);

    public static native boolean n(StubActivity activity, boolean value);

    public static native boolean o(StubActivity activity);

    public static native void p(StubActivity activity);

    public static native boolean q(StubActivity activity, boolean value);

    public static native void r(StubActivity activity);

    public native int A();

    public final native String B();

    public final native int C();

    public native String D();

    public final native String E();

    public final native int F();

    public native String G();

    public native boolean H();

    public native boolean I();

    public native boolean R();

    public native void S();

    public native void T();

    public final native void U();

    public final native void V();

    public final native void W();

    public final native void X(int requestCode, int resultCode, Intent data);

    public native boolean Y();

    public final native void Z();

    @Override
    @NonNull
    public native String b();

    public native void b0();

    public final native void c0();

    public final native void d0();

    @Override
    public native void finalize() throws Throwable;

    @Override
    public native void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);

    @Override
    public native void onBackPressed();

    @Override
    public native void onCreate(@Nullable Bundle savedInstanceState);

    @Override
    public native void onDestroy();

    @Override
    public native void onNewIntent(Intent intent);

    @Override
    public native void onResume();

    public final native boolean t(String key);

    public native boolean u();

    public native boolean v();

    public final native boolean w();

    public final native void x();

    public final native int y();

    public native String z();
}
