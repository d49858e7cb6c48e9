/*
 * Hosts the login and register fragments in one container and switches between them by tab.
 * showFragment restyles the two tabs, picks the fragment, records its page name for analytics,
 * then hides both fragments and shows one. A broadcast on "<package>_action_login_switch" with an
 * int "type" extra lets other components switch tabs; it is registered in onCreate and
 * unregistered in onDestroy. Back from the register tab returns to login, while back from login
 * finishes unless the pre-payment rules in getBackClickable keep the user here. finishSelf can
 * then open a payment or ticket screen for a logged-in user.
 */
package com.bravorio.fsds.account;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ProtocolSpanUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.bravorio.version.R;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.core.pay.PayMoreCountsActivity;
import com.bravorio.fsds.util.log.LogUtil;

public class LoginActivity extends BaseActivity {
    public Context activity;
    public View rootView;
    /**
     * 0 means login and 1 means register; showFragment stores any other value unchanged but shows
     * the login page for it.
     */
    public int currentTab = 0;
    public ImageView backButton;
    public TextView loginTab, registerTab;
    public FrameLayout contentLayout;
    public int normalIconRes, disabledIconRes;
    public int disabledTextColor, normalTextColor;
    public LoginFragment loginFragment;
    public RegisterFragment registerFragment;
    /**
     * Reset to "" whenever the register tab is chosen or a switch broadcast arrives.
     */
    public String loginState="";
    public String loginPhone;
    public boolean payPreLogin = false;
    public boolean backClickable = false;

    public void setBackClickable(boolean backClickable) {
        this.backClickable = backClickable;
    }

    public BroadcastReceiver loginSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the package-scoped action is handled; a missing "type" extra defaults to 0, the
            // login tab.
            if (TextUtils.equals(context.getPackageName() + "_action_login_switch", action)) {
                int type = intent.getIntExtra("type", 0);
                setLoginState("");
                showFragment(type);
            }
        }
    };
    /**
     * Replaced by the shown fragment's own page name in showFragment and reported with analytics
     * events.
     */
    public String pageName = "登录注册页面";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        rootView = ResourceUtil2.inflateView(activity, R.layout.activity_login_register);
        // initViews only runs after a successful inflate, and showFragment below relies on the tab
        // views it sets up.
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
        showFragment(0);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(activity.getPackageName() + "_action_login_switch");
        // Paired with unregisterReceiver in onDestroy.
        activity.registerReceiver(loginSwitchReceiver, intentFilter);
        Intent loginIntent = getIntent();
        if (loginIntent != null) {
            // The same extra also decides in getBackClickable whether back may leave the login
            // tab.
            boolean payPreToLogin = loginIntent.getBooleanExtra("payPreToLogin", false);
            if (payPreToLogin) {
                showPayPreDialog();
            }
        }
    }

    public final void showPayPreDialog() {
        String content = ResourceUtil2.getString(activity, R.string.pay_pre_dialog_content1);
        String bottomRight = ResourceUtil2.getString(activity, R.string.exit_dialog_yes);
        // The left label is empty and only the right one has text; both callbacks dismiss the
        // dialog, and the right one also reports the click.
        Dialog payPreDialog = DialogUtil.createDialog(activity, true, content, true,
                "", bottomRight, new DialogUtil.DialogCallback() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        BiReport.builder().clickView(getPageName(), getPageName() + "-绑定会员账号提示弹窗-确定");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }, false, null);
        // Shows the dialog only once it has been created and is not already visible; touching
        // outside does not close it.
        if (payPreDialog != null && !payPreDialog.isShowing()) {
            payPreDialog.setCanceledOnTouchOutside(false);
            payPreDialog.show();
            BiReport.builder().putKey("da_activity", getPageName())
                    .putKey("da_dialog", getPageName() + "-绑定会员账号提示弹窗")
                    .apply("da_dialog_exposure");
        }
    }

    public void showFragment(int showTab) {
        Log.d("LoginActivity", "showFragment:" + showTab);
        currentTab = showTab;
        Fragment showFragment = null;
        // Reset to clickable first, so the register tab always allows back, while the login branch
        // may turn it off again through getBackClickable.
        if (backButton != null) {
            backButton.setClickable(true);
        }
        // Any tab other than the register tab falls back to the login page
        if (showTab != 1) {
            // The active tab gets the disabled icon and is disabled so tapping it again does
            // nothing, while the other tab stays enabled with the normal icon.
            loginTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, disabledIconRes);
            registerTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, normalIconRes);
            loginTab.setTextColor(normalTextColor);
            registerTab.setTextColor(disabledTextColor);
            loginTab.setEnabled(false);
            registerTab.setEnabled(true);
            showFragment = getLoginFragment();
            ((LoginFragment) showFragment).uncheckProtocol();
            if (backButton != null) {
                backButton.setClickable(getBackClickable());
            }
            pageName = ((LoginFragment) showFragment).getPageName();
        } else {
            loginTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, normalIconRes);
            registerTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, disabledIconRes);
            loginTab.setTextColor(disabledTextColor);
            registerTab.setTextColor(normalTextColor);
            loginTab.setEnabled(true);
            registerTab.setEnabled(false);
            showFragment = getRegisterFragment();
            ((RegisterFragment) showFragment).disableProtocolCheck();
            pageName = ((RegisterFragment) showFragment).getPageName();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Each fragment is added to contentLayout only the first time; later switches just change
        // which one is visible.
        if (!showFragment.isAdded()) {
            ft.add(contentLayout.getId(), showFragment);
        }
        // commitAllowingStateLoss lets a switch go through even after the activity state has been
        // saved, for example when the broadcast arrives in the background.
        ft.hide(getLoginFragment()).hide(getRegisterFragment()).show(showFragment).commitAllowingStateLoss();
        // Sent on every tab switch with the new page name, not only when the activity is created.
        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
    }

    @NonNull
    @Override
    public String getPageName() {
        return pageName;
    }

    /**
     * Created lazily, or taken from the fragment manager after recreation, and reused, so
     * showFragment always hides and shows the same two instances.
     */
    public final LoginFragment getLoginFragment() {
        if (loginFragment == null) {
            // If several match, the last fragment found wins.
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof LoginFragment) {
                    loginFragment = (LoginFragment) f;
                }
            }
            if (loginFragment == null) {
                loginFragment = new LoginFragment();
            }
        }
        return loginFragment;
    }

    /**
     * Same lookup as getLoginFragment: reuse the cached or restored RegisterFragment, otherwise
     * create one.
     */
    public final RegisterFragment getRegisterFragment() {
        if (registerFragment == null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof RegisterFragment) {
                    registerFragment = (RegisterFragment) f;
                }
            }
            if (registerFragment == null) {
                registerFragment = new RegisterFragment();
            }
        }
        return registerFragment;
    }

    public final void initViews() {
        // Views are searched under rootView, and the colors and icons set here are later read by
        // showFragment.
        ViewFinder finder = ViewFinder.from(activity);
        backButton = (ImageView) finder.findView(R.id.iv_back, rootView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the soft keyboard before the activity leaves.
                hideInputKeyBoard(backButton);
                finishSelf();
            }
        });
        loginTab = (TextView) finder.findView(R.id.tv_sign_text_login, rootView);
        loginTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the switch when login is already the current tab.
                if (currentTab != 0) {
                    showFragment(0);
                }
            }
        });
        registerTab = (TextView) finder.findView(R.id.tv_sign_text_register, rootView);
        registerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab != 1) {
                    // Clears the login state before moving to register, as the broadcast receiver
                    // does.
                    setLoginState("");
                    showFragment(1);
                }
            }
        });
        contentLayout = (FrameLayout) finder.findView(R.id.fl_content, rootView);
        normalIconRes = R.drawable.login_switch_normal;
        disabledIconRes = R.drawable.login_switch_disabled;
        disabledTextColor = ResourceUtil2.getColor(activity, R.color.button_bg_disable);
        normalTextColor = ResourceUtil2.getColor(activity, R.color.button_bg_nomal);
    }

    public void hideInputKeyBoard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
         Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Formats the protocol text with the app name, then links three ranges: the first 《…》 pair to
     * the partner protocol, the last 《…》 pair to the user protocol, and the text inside the first
     * （…） to the privacy policy. The string must hold these brackets, or indexOf returns -1 for
     * setSpan.
     */
    public void setProtocolNote(TextView tvProtocol) {
        if (activity == null) {
            return;
        }
        String text = activity.getString(R.string.protocol_note_majia,
                activity.getString(R.string.app_name));
        SpannableString spannableString = new SpannableString(text);

        int mColor = getResources().getColor(R.color.button_bg_nomal);
        ClickableSpan protocalWrap = ProtocolSpanUtil.getUserProtocolSpan(activity, false, mColor);
        ClickableSpan privatePolicyWrap = ProtocolSpanUtil.getPrivacyPolicySpan(activity, mColor);
        ClickableSpan partnerWrap = ProtocolSpanUtil.getPartnerProtocolSpan(activity, false, mColor);
        // The +1 makes the span include the closing 》; the privacy span below starts after （ and
        // stops before ）, so the brackets stay unlinked.
        spannableString.setSpan(partnerWrap, text.indexOf("《"), text.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(protocalWrap, text.lastIndexOf("《"), text.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privatePolicyWrap, text.indexOf("（") + 1, text.indexOf("）"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod, taps on a ClickableSpan are not delivered.
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        tvProtocol.setText(spannableString);
        // Appends a zero-width space, so the text ends with a character after the last span.
        tvProtocol.append("\u200B");
    }

    @Override
    public void onBackPressed() {
        // Any tab other than login goes back to login first; on login, back finishes unless the
        // back button has been made unclickable.
        if (currentTab != 0) {
            showFragment(0);
        } else {
            if (backButton != null) {
                if (!backButton.isClickable()) {
                    return;
                }
            }
            finishSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loginSwitchReceiver != null) {
            activity.unregisterReceiver(loginSwitchReceiver);
        }
    }

    public void finishSelf() {
        finish();
        // The activity is already finishing; a logged-in user whose "action" extra is "to_pay"
        // goes on to PayMoreCountsActivity with the ticketId extra, and "to_ticket" opens
        // MyTicketActivity; any other action just closes.
        if (SpStateNative.getInstance().isLoggedIn(activity)) {
            Intent intent = new Intent();
            if ("to_pay".equals(getIntent().getStringExtra("action"))) {
                LogUtil.debug("LoginActivity", "finishSelf: PayMoreCountsActivity");
                intent.setComponent(new ComponentName(activity, PayMoreCountsActivity.class));
                intent.putExtra("ticketId", getIntent().getStringExtra("ticketId"));
                startActivity(intent);
            } else if ("to_ticket".equals(getIntent().getStringExtra("action"))) {
                LogUtil.debug("LoginActivity", "finishSelf: MyTicketActivity");
                intent.setComponent(new ComponentName(activity, MyTicketActivity.class));
                startActivity(intent);
            }
        }
        // No enter animation, and this screen slides out to the right.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * Recomputed on each call: false only when the intent has payPreToLogin true, user_pay_success
     * in pay_pre_use_file is true, and USER_STATUS in USERINFO is false. For example, a successful
     * pre-payment with no login yet gives false, so back on the login tab does nothing.
     */
    public boolean getBackClickable() {
        boolean backClickable = true;
        Intent intent = getIntent();
        if (intent != null) {
            boolean payPreToLogin = intent.getBooleanExtra("payPreToLogin", false);
            if (payPreToLogin) {
                SharedPreferences userSp = activity.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                boolean isLogined = SpStateNative.getInstance().getBoolean(userSp, CommonData.USER_STATUS);
                boolean usePreSuccess = SpM.getBoolean(activity, "pay_pre_use_file", "user_pay_success", false);
                if (usePreSuccess && !isLogined) {
                    backClickable = false;
                }
            }
        }
        Log.d("LoginActivity", "getBackClickable: clickable = " + backClickable);
        return backClickable;
    }

    public void setLoginPhone(String loginPhone) {
        this.loginPhone = loginPhone;
    }

    public void setLoginState(String loginState) {
        this.loginState = loginState;
    }

    public String getLoginState() {
        return loginState;
    }

    public String getLoginPhone() {
        return loginPhone;
    }

    public boolean isPayPreLogin() {
        return payPreLogin;
    }

    public void setPayPreLogin(boolean payPreLogin) {
        this.payPreLogin = payPreLogin;
    }
}
