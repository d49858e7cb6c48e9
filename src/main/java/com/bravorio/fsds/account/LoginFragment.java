/*
 * Runs a login screen for a phone account with three modes: password, SMS code, and password plus
 * code. A login passes from onLoginClick through local input checks to checkAccount, an encrypted
 * pre-check. When that passes, it goes on through requestLogin and sendLoginRequest to
 * handleLoginResponse, which saves the user state and routes by the host intent's "from" extra.
 * Codes fetched by requestVerifyCode are decrypted and stored per account with a timestamp, and
 * checkVerifyCode matches input against them locally. The main-looper handler is shared: message
 * 10 reports a server error and clears user info, 100 ticks the resend countdown, and 1 closes
 * loading and finishes the host.
 */
package com.bravorio.fsds.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.example.bytedancebi.BiManager;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.version.VersionManager;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.ppp.ali.PU;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.fsds.util.log.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import netrequest.NetRequestUtil;

import phoneinfo.PhoneInfoUser;

import page.PageNameProvider;

/**
 * Click events come only from the tagged views registered in initViews, and editor actions only
 * from the three input fields.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, PageNameProvider {
    /**
     * Set by casting getActivity() in onCreate, so the fragment must be attached to a
     * LoginActivity; nearly every method calls into it.
     */
    public LoginActivity host;
    public Context context;
    public View rootView;

    public EditText accountEdit;
    public ImageView clearAccountIcon;
    public EditText passwordEdit;
    public RelativeLayout passwordLayout;

    public EditText codeEdit;
    public RelativeLayout codeLayout;

    public ImageView clearPasswordIcon;
    public ImageView switchPasswordIcon;
    public TextView loginButton;
    public TextView forgetPasswordText;
    public TextView getCodeText;
    public TextView countdownText;
    public TextView switchModeText;
    public TextView protocolText;
    public CheckBox agreementCheckBox;

    /**
     * Prefilled from the stored USER_NAME in initViews; handleVerifyCodeResponse falls back to
     * host.getLoginState() when it is empty.
     */
    public String userName;
    /**
     * loginMode takes one of these three values. MODE_PASSWORD_CODE is entered only when
     * checkAccount receives server flag 2, and toggleLoginMode sends any non-password mode back to
     * MODE_PASSWORD.
     */
    public final int MODE_PASSWORD = 0;//密码登录
    public final int MODE_CODE = 1;//验证码登录
    public final int MODE_PASSWORD_CODE = 2;//验证码和密码登录
    public int loginMode = MODE_PASSWORD;
    /**
     * Created in onCreate; dismissLoading, clearUserInfo and the login response recreate it if it
     * is null, and onDestroy detaches its context.
     */
    public LoadingDialog mloading = null;
    public SharedPreferences userInfoPrefs;
    public SharedPreferences msgCodePrefs;
    /**
     * Set to 60 when a code is sent and decremented once per message 100 until it reaches zero.
     */
    public int countdownSeconds;
    /**
     * Holds the switch-device dialog, so a new call to showSwitchDeviceDialog can dismiss one that
     * is still showing.
     */
    public Dialog dialog;
    /**
     * True while the password is shown as plain text; flipped by the tag 1 click.
     */
    public boolean isVisible = false;

    @NonNull
    @Override
    public String getPageName() {
        return "登录页面";
    }

    /**
     * checkAccount calls this when the account check passes (flag 1), or when flag 2 arrives while
     * the combined mode is already active.
     */
    public interface LoginCallback {
        void onSuccess();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LoginFragment", "onCreate: ");
        host = (LoginActivity) getActivity();
        context = host;
        // The layout is inflated here and not in onCreateView, so initViews and setLoginMode can
        // run during onCreate; onCreateView only hands back this view.
        rootView = ResourceUtil2.inflateLayout(host, R.layout.activity_login);
        mloading = LoadingDialog.create();
        mloading.setContext(context);
        //获取本地保存的数据
        userInfoPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        msgCodePrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE",Context.MODE_PRIVATE);

        // initViews must run first, because setLoginMode touches the password, code and switch
        // views that it finds.
        initViews();
        setLoginMode(MODE_PASSWORD);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("LoginFragment", "onCreateView: ");
        return rootView;
    }

    /**
     * Validates the account, posts it encrypted to the device-switch URL, saves user info from the
     * reply and then acts on its flag. With isLogin true and flag 1 the loading dialog is left up,
     * because requestLogin follows and sendLoginRequest dismisses it; every other case dismisses
     * it here.
     */
    public final void checkAccount(Context context, String account, boolean isLogin, LoginCallback loginCallback) {
        if (!PhoneInfoUser.isEnvironmentNormal(context)) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, R.string.network_unavailable));
            return;
        }
        if (!checkAccountInput(account)) return;

        String requestParams = RequestParamsBuilder.getInstance().buildAccountParams(context, account);
        // An empty parameter string ends the check silently, with no toast or error message.
        if (TextUtils.isEmpty(requestParams)) return;

        Log.d("LoginFragment", "checkAccount: requestParams:" + requestParams);

        String content = AES.encrypt(requestParams);
        mloading.setMessage(R.string.checking);
        ApiClient.getInstance().postAsync(CommonData.switchDeviceUrl, content, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("LoginFragment", "onSuccess: response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt yields 0 for a missing or non-numeric flag, so such a reply takes
                    // case 0 and shows the server-error toast.
                    int flag = jsonObject.optInt("flag");
                    int vip = jsonObject.optInt("vip");
                    String email = jsonObject.optString("email");
                    // The returned email is kept on the host as the login phone, which the
                    // ChangePhoneNumber intent later reads.
                    host.setLoginPhone(email);
                    int cycle = jsonObject.optInt("is_cycle");
                    // User info and the cycle payment status are saved before the flag is
                    // examined, so they are written for every flag, not only on success.
                    RequestParamsBuilder.getInstance().saveUserInfo(context, jsonObject);
                    SpM.putInt(context, "USERINFO", "cycle_payment_status", cycle);

                    Log.d("LoginFragment", "flag: " + flag + "  vip:" + vip);
                    if (isLogin) {
                        if (flag != 1) {
                            mloading.dismiss();
                        }
                    } else {
                        mloading.dismiss();
                    }
                    // Flags outside 0–3 do nothing more here; the loading dialog has already been
                    // dismissed for them.
                    switch (flag) {
                        case 0://缺少必要的参数没有上传
                            Log.d("LoginFragment", "缺少必要的参数没有上传");
                            // Removing before sending keeps at most one pending error message, so
                            // a burst of failures shows one toast.
                            handler.removeMessages(10);
                            handler.sendEmptyMessage(10);
                            break;
                        case 1://通过校验
                            host.setBackClickable(false);
                            String endTime = jsonObject.optString("endtime", "0");
                            String adEndTime = jsonObject.optString("ad_end_time");
                            String current = jsonObject.optString("current", "0");
                            VipUtil.saveVipEndTime(context, endTime);
                            VipUtil.saveAdEndTime(context, adEndTime);
                            // The later of the two end times counts. Multiplying by 1000L widens
                            // to long before the product forms: for example 2,000,000,000 * 1000
                            // overflows an int, while 2,000,000,000 * 1000L gives
                            // 2,000,000,000,000 milliseconds.
                            int localEndTime = Math.max(GameUtil.toSeconds(endTime), GameUtil.toSeconds(adEndTime));
                            // A zero or negative end time, such as the "0" default when endtime is
                            // missing, reports no remaining VIP time.
                            if (localEndTime > 0) {
                                BiManager.setVipRemainTime(TimeFormatter.calculateDiff(localEndTime * 1000L, GameUtil.toSeconds(current) * 1000L));
                            } else {
                                BiManager.setVipRemainTime(0);
                            }

                            if (loginCallback != null)
                                loginCallback.onSuccess();

                            break;
                        case 2://已处于验证码和密码登录时直接回调，否则切换到该模式
                            if (loginMode == MODE_PASSWORD_CODE) {
                                if (loginCallback != null) {
                                    loginCallback.onSuccess();
                                }
                                return;
                            }
                            // The callback is not run here. The screen switches to the combined
                            // mode with both fields shown, so the user must enter a code and
                            // submit again.
                            host.setBackClickable(true);
                            setLoginMode(MODE_PASSWORD_CODE);
                            break;

                        case 3://账号未注册
                            String msg = ResourceUtil2.getString(context, R.string.account_no_register);
                            ToastUtil.showToast(context, msg);
                            // Login state is stored and registration opened only when the account
                            // is exactly 11 digits; otherwise only the toast appears.
                            if (isPhoneNumberValid(account)) {
                                host.setLoginState(account);
                                launchRegisterUI();
                            }
                            break;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.removeMessages(10);
                    handler.sendEmptyMessage(10);
                }

            }

            @Override
            public void onFailed(String errorMessage) {
                Log.d("LoginFragment", "onFailed  info = " + errorMessage);
                handler.removeMessages(10);
                handler.sendEmptyMessage(10);
            }
        });
    }

    /**
     * The account is validated with the same pattern as isValidPassword: 6 to 20 ASCII letters or
     * digits. An 11-digit number passes, while anything containing '@' or '+' fails.
     */
    public final boolean checkAccountInput(String account) {
        if (TextUtils.isEmpty(account) || !isValidPassword(account)) {
            ToastUtil.showToast(context, R.string.user_input_legal_account_phone_number);
            return false;
        }
        return true;
    }

    public final void initViews() {
        // ViewFinder resolves ids against rootView, since this runs in onCreate before the
        // fragment has a view of its own.
        ViewFinder viewFinder = ViewFinder.create(context);
        accountEdit = viewFinder.findViewById(R.id.et_input_account, rootView);
        //输入框的小叉
        clearAccountIcon = viewFinder.findViewById(R.id.iv_clear_account, rootView);
        //密码
        passwordEdit = viewFinder.findViewById(R.id.et_input_password, rootView);
        passwordLayout = viewFinder.findViewById(R.id.rl_input_mm, rootView);

        //验证码
        codeEdit = viewFinder.findViewById(R.id.et_input_identify_code, rootView);
        codeLayout = viewFinder.findViewById(R.id.rl_input_indentify_code, rootView);
        //剩余
        countdownText = viewFinder.findViewById(R.id.tv_time_down, rootView);


        // onClick dispatches on each view's integer tag, and the numbers passed here line up with
        // its cases: 0 clear password, 1 show/hide, 2 login, 3 forgot password, 4 get code, 5
        // switch mode.
        clearPasswordIcon = viewFinder.findView(rootView, R.id.iv_clear, 0);
        switchPasswordIcon = viewFinder.findView(rootView, R.id.iv_switch, 1);
        loginButton = viewFinder.findView(rootView, R.id.tv_login, 2);
        forgetPasswordText = viewFinder.findView(rootView, R.id.tv_forget_pwd, 3);
        getCodeText = viewFinder.findView(rootView, R.id.tv_get_indentify_code, 4);
        switchModeText = viewFinder.findView(rootView, R.id.tv_swtich, 5);

        clearPasswordIcon.setOnClickListener(this);
        switchPasswordIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        switchModeText.setOnClickListener(this);

        clearPasswordIcon.setVisibility((passwordEdit.getText().toString().length() == 0) ? View.GONE : View.VISIBLE);
        // Prefills the account field with the last stored user name.
        userName = SpStateNative.getInstance().getStringValue(userInfoPrefs, "USER_NAME");
        accountEdit.setText(userName);
        clearAccountIcon.setVisibility((accountEdit.getText().toString().length() == 0) ? View.GONE : View.VISIBLE);
        // The account clear icon gets its own listener and no tag, so it never reaches onClick's
        // switch.
        clearAccountIcon.setOnClickListener(v -> accountEdit.setText(""));
        // The button starts disabled; the text watchers and setLoginMode's call to
        // checkLoginEnableState enable it once the required fields are filled.
        loginButton.setEnabled(false);
        // Tag 0 drives the account clear icon. Tags 1 and 2 both drive clearPasswordIcon, so
        // typing in the code field also shows or hides the password clear icon.
        addInputWatcher(accountEdit, 0);
        addInputWatcher(passwordEdit, 1);
        addInputWatcher(codeEdit, 2);
        //华为手机手动设置为密码模式
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        accountEdit.setOnEditorActionListener(this);
        passwordEdit.setOnEditorActionListener(this);
        codeEdit.setOnEditorActionListener(this);
        protocolText = rootView.findViewById(R.id.tv_protocol);
        agreementCheckBox = rootView.findViewById(R.id.check_box_protocol);
        // The host fills the protocol note text; agreementCheckBox is read later by
        // shouldBlockForProtocol.
        host.setProtocolNote(protocolText);
    }

    @Override
    public void onClick(View v) {
        // Every view registered with this listener must carry an Integer tag, or the unboxing cast
        // throws.
        int tag = (int) v.getTag();
        switch (tag) {
            case 0:
                passwordEdit.setText("");
                break;
            case 1:
                if (passwordEdit != null) {
                    if (!isVisible) {
                        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    isVisible = !isVisible;
                    // After the transformation changes, the cursor is put back at the end of the
                    // text so typing continues from there.
                    passwordEdit.postInvalidate();
                    CharSequence text = passwordEdit.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                    passwordEdit.setSelection(text.length());
                }
                // The icon follows the new state: closed eye while masked, open eye while the text
                // is visible.
                if (!isVisible) {
                    switchPasswordIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.eye_close));
                } else {
                    switchPasswordIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.eye_open));
                }
                break;
            case 2:
                onLoginClick();
                break;
            case 3:
                Intent intent1 = new Intent(context, ForgotPasswordActivity.class);
                intent1.putExtra("phone_number", accountEdit.getText().toString());
                // Request code 1 is the one onActivityResult checks for, together with result code
                // 1.
                startActivityForResult(intent1, 1);
                ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case 4:
                requestVerifyCode();
                break;
            case 5:
                toggleLoginMode();
                break;
            case 6:
                Intent intent2 = new Intent(context, ChangePhoneNumberActivity.class);
                intent2.putExtra("phone", userName);
                intent2.putExtra("email", host.getLoginPhone());
                startActivity(intent2);
                ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
        }
    }

    /**
     * b2 is true in code mode or when the password is filled; b3 is true in password mode or when
     * the code is filled. For example, in the combined mode with account and password filled but
     * no code, b3 is false and the button stays disabled.
     */
    public final void checkLoginEnableState() {
        Log.d("LoginFragment", "checkLoginEnableState: ");
        boolean b1 = !TextUtils.isEmpty(accountEdit.getText().toString());
        boolean b2 = loginMode != MODE_CODE && TextUtils.isEmpty(passwordEdit.getText().toString()) ? false : true;
        boolean b3 = loginMode != MODE_PASSWORD && TextUtils.isEmpty(codeEdit.getText().toString()) ? false : true;
        loginButton.setEnabled(b1 && b2 && b3);

    }

    /**
     * 给edittext增加监听事件
     */
    public final void addInputWatcher(EditText accountOrPassword, int tag) {
        // A null field gets no watcher, and the method returns without any error.
        if (accountOrPassword == null) return;
        accountOrPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-evaluates the login button before updating the clear icon.
                checkLoginEnableState();
                if (tag == 0)//用户名
                    clearAccountIcon.setVisibility((s.toString().length() == 0) ? View.GONE : View.VISIBLE);
                else {
                    clearPasswordIcon.setVisibility((s.toString().length() == 0) ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    /**
     * Only emptiness is checked here; no length or character rule applies to the password.
     */
    public final boolean checkPasswordInput(String password) {
        if (TextUtils.isEmpty(password)) {
            String msg = ResourceUtil2.getString(context, R.string.please_enter_pwd);
            ToastUtil.showToast(context, msg);
            return false;
        }
        return true;
    }

    /**
     * @return true : has show protocol dialog
     */
    public boolean shouldBlockForProtocol() {
        // An unchecked agreement box shows the permission dialog, and the true result stops the
        // login.
        if (agreementCheckBox != null && !agreementCheckBox.isChecked()) {
            PermissionDialogUtil.showPermissionDialog(context, agreementCheckBox);
            return true;
        }
        return false;
    }

    public final void onLoginClick() {
        // The agreement check is skipped entirely when host is null.
        if ((host != null) && shouldBlockForProtocol()) {
            LoginActivity activity = host;
            activity.hideInputKeyBoard(passwordEdit);
            return;
        }

        if (!PhoneInfoUser.isEnvironmentNormal(context)) {

            String msg = ResourceUtil2.getString(context, R.string.network_unavailable);
            ToastUtil.showToast(context, msg);
            return;
        }
        final String account = accountEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();
        final String identifyCode = codeEdit.getText().toString().trim();
        // finalLoginType is 1 for a password login, 3 for a code login and -1 when a local check
        // failed. The combined mode checks the code locally and then logs in as type 1 with the
        // password. Because of short-circuiting, a failed password check skips the code check, so
        // only one toast appears.
        int finalLoginType;
        if (!checkAccountInput(account)) return;
        if (loginMode == MODE_PASSWORD) {
            if (checkPasswordInput(password)) finalLoginType = 1;
            else finalLoginType = -1;
        } else if (loginMode == MODE_CODE) {
            if (checkVerifyCode(identifyCode)) finalLoginType = 3;
            else finalLoginType = -1;
        } else {
            if (loginMode == MODE_PASSWORD_CODE && checkPasswordInput(password) && checkVerifyCode(identifyCode)) {
                finalLoginType = 1;
            } else finalLoginType = -1;
        }
        if (finalLoginType != -1) {
            // isLogin is true, so on flag 1 the loading dialog stays up until the login response
            // arrives.
            checkAccount(context, account, true, new LoginCallback() {
                @Override
                public void onSuccess() {
                    if (finalLoginType == 3) {
                        // A code login sends a fixed masked string in place of the password
                        // field's contents.
                        requestLogin(account, "******", 3);
                    } else {
                        requestLogin(account, password, 1);
                    }
                }
            });
        }
    }

    /**
     * Compares the input with the code stored for the current account. The stored code expires
     * once more than 30 whole minutes have passed: saved 31 minutes ago gives diffTime 31 and is
     * rejected, while 30.9 minutes truncates to 30 and is accepted.
     */
    public final boolean checkVerifyCode(String code) {
        if (TextUtils.isEmpty(code)) {
            String msg = ResourceUtil2.getString(context, R.string.user_input_indentify_code);
            ToastUtil.showToast(context, msg);
            return false;
        }
        String account = accountEdit.getText().toString().trim();
        String sCode = msgCodePrefs.getString("MSG_CODE_" + account, "");
        long localSaveTime = msgCodePrefs.getLong("MSG_TIME_" + account, 0);
        long currentTime = System.currentTimeMillis();
        int diffTime = (int) ((currentTime - localSaveTime) / (1000 * 60));
        Log.d("LoginFragment", "diffTime = " + diffTime);
        // A save time of 0 means no code was ever stored. The expiry check is skipped, and the
        // empty stored default then fails the comparison because code is non-empty. After a
        // successful login, handleLoginResponse writes a save time of 1, so diffTime is far above
        // 30 and the old code is rejected.
        if (diffTime > 30 && localSaveTime != 0) {
            String msg = ResourceUtil2.getString(context, R.string.user_get_code_has_died);
            ToastUtil.showToast(context, msg);
            return false;
        }
        if (!TextUtils.equals(code, sCode)) {
            String msg = ResourceUtil2.getString(context, R.string.user_get_code_error);
            ToastUtil.showToast(context, msg);
            return false;
        }
        return true;
    }

    /**
     * Matches the whole string against 6 to 20 ASCII letters or digits; the pattern is compiled
     * again on each call.
     */
    public final boolean isValidPassword(String password) {
        String passwordRegex = "^[0-9A-Za-z]{6,20}$";
        Pattern p = Pattern.compile(passwordRegex);
        Matcher m = p.matcher(password);
        return m.matches();
    }

    /**
     * Bound to the main looper, so messages sent from network callbacks or the version-check
     * thread are handled on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by the version-check thread in handleLoginResponse when it finishes.
                case 1://登录成功
                    dismissLoading();
                    break;
                case 10://发生异常
                    String msg1 = ResourceUtil2.getString(context, R.string.server_exception);
                    ToastUtil.showToast(context, msg1);
                    clearUserInfo();
                    break;
                // Starting from 60, the first tick shows 59. When the tick at 1 shows 0 it still
                // reschedules, and the next tick at 0 restores the get-code button, about 61
                // seconds after the code was requested.
                case 100://倒计时
                    if (getCodeText != null && countdownText != null) {
                        if (countdownSeconds > 0) {
                            countdownSeconds--;
                            String again = ResourceUtil2.getString(context, R.string.user_get_indentify_code_again);
                            countdownText.setText(countdownSeconds + again);
                            // Removing before re-sending keeps a single countdown chain, even if
                            // requestVerifyCode restarts it.
                            handler.removeMessages(100);
                            handler.sendEmptyMessageDelayed(100, 1000);
                        } else {
                            getCodeText.setVisibility(View.VISIBLE);
                            countdownText.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Hides the keyboard, closes the loading dialog and finishes the host activity, which ends the
     * login screen.
     */
    public final void dismissLoading() {
        host.hideInputKeyBoard(passwordEdit);
        if (mloading == null) {
            mloading = LoadingDialog.create();
            mloading.setContext(context);
        }
        mloading.dismiss();
        host.finishSelf();
    }

    /**
     * Requires an 11-digit account, then runs checkAccount with isLogin false, so loading is
     * dismissed on every flag. The SMS request (type 2) goes out only from the pre-check's success
     * callback; on flag 2 outside the combined mode the screen switches modes and no code is sent.
     */
    public final void requestVerifyCode() {
        SmsCodeManager smsCodeManager = SmsCodeManager.getInstance();
        final String account = accountEdit.getText().toString().trim();
        if (!isPhoneNumberValid(account)) {
            String msg = ResourceUtil2.getString(context, R.string.user_input_legal_phone_number);
            ToastUtil.showToast(context, msg);
            return;
        }
        checkAccount(context, account, false, new LoginCallback() {
            @Override
            public void onSuccess() {
                smsCodeManager.sendIdentifyCode(account, 2, new SmsCodeManager.IdentifyCodeCallback() {
                    @Override
                    public void onResponse(String message) {
                        Log.d("LoginFragment", "response = " + message);
                        if (!TextUtils.isEmpty(message)) {
                            handleVerifyCodeResponse(message, account);
                        } else {
                            String msg = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                            ToastUtil.showToast(context, msg);
                            Log.d("LoginFragment", "response is null");
                        }

                    }

                    @Override
                    public void onFailed(String msgFailed) {
                        String msg = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                        Log.d("LoginFragment", "msgFailed = " + msgFailed);
                        ToastUtil.showToast(context, msg);
                    }
                },context);
                // The "sent" toast and the countdown start right after sendIdentifyCode is called,
                // without waiting for its callback.
                String msg = ResourceUtil2.getString(context, R.string.user_get_code_has_send);
                ToastUtil.showToast(context, msg);
                if (getCodeText != null && countdownText != null) {
                    getCodeText.setVisibility(View.GONE);
                    countdownText.setVisibility(View.VISIBLE);
                    countdownSeconds = 60;//秒
                    String again = ResourceUtil2.getString(context, R.string.user_get_indentify_code_again);
                    countdownText.setText(countdownSeconds + again);
                    handler.removeMessages(100);
                    handler.sendEmptyMessageDelayed(100, 1000);
                }
            }
        });

    }

    /**
     * Decrypts the SMS response with CommonData.AESKey; a decryption failure is logged and treated
     * as empty content. A code is stored only when status is "1", flag is "0" and the code is
     * non-empty, while flag "1" means the request limit was reached.
     */
    public final void handleVerifyCodeResponse(String response, String account) {
        if (TextUtils.isEmpty(userName)) {
            userName = host.getLoginState();
        }
        String content = null;
        try {
            content = PU.decryptString(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("LoginFragment", "exception = " + e.getMessage());
        }
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                String status = jsonObject.optString("status", "0");
                String flag = jsonObject.optString("flag", "0");
                Log.d("LoginFragment", "status:" + status + "  flag:" + flag);
                if (TextUtils.equals(status, "1")) {
                    if (TextUtils.equals(flag, "0")) {
                        String messageCode = jsonObject.optString("code");
                        if (!TextUtils.isEmpty(messageCode)) {
                            Log.d("LoginFragment", "code received");
                            // These MSG_CODE_ and MSG_TIME_ keys, suffixed with the account, are
                            // the ones checkVerifyCode reads; each value is written with its own
                            // apply.
                            msgCodePrefs.edit().putString("MSG_CODE_" + account, messageCode).apply();
                            msgCodePrefs.edit().putLong("MSG_TIME_" + account, System.currentTimeMillis()).apply();
                        } else {
                            Log.d("LoginFragment", "code is empty");
                        }
                    } else if (TextUtils.equals(flag, "1")) {
                        String msg = ResourceUtil2.getString(context, R.string.user_get_code_reach_limit);
                        ToastUtil.showToast(context, msg);
                    } else {
                        Log.d("LoginFragment", "暂无处理");
                    }
                } else {
                    String msg = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.showToast(context, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("LoginFragment", "exception = " + e.getMessage());
            }

        } else {
            Log.d("LoginFragment", "data is empty");
        }
    }

    /**
     * 判断是否为手机号码
     *
     * @param number - 手机号码
     * @return true : 是手机号码
     */
    public static boolean isPhoneNumber(@NonNull String number) {
        String regex = "\\d{11}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(number);
        return matcher.matches();
    }

    public static boolean isPhoneNumberValid(String number) {
        return isPhoneNumber(number);
    }

    /**
     * Shows the host's fragment 1 and unchecks the agreement box, so the user must accept it again
     * there.
     */
    public final void launchRegisterUI() {
        host.showFragment(1);
        //取消协议公约选中
        Log.d("LoginFragment", "laucnRegisterUI: mCheckProtocol = " + agreementCheckBox);
        uncheckProtocol();
    }

    public void uncheckProtocol() {
        Log.d("LoginFragment", "disableCheckProtocol: ");
        if (agreementCheckBox != null) {
            agreementCheckBox.setChecked(false);
        }
    }

    /**
     * Posts the encrypted parameters to the login URL and dismisses loading on any reply. An empty
     * or undecryptable reply, or invalid JSON, becomes message 10; od equal to 1 opens the
     * switch-device dialog; anything else goes to handleLoginResponse.
     */
    public final void sendLoginRequest(final String requestParams, final String account, final String password) {
        String content = AES.encrypt(requestParams);
        Log.d("LoginFragment", "content : " + content);
        ApiClient.getInstance().postAsync(CommonData.loginUrl, content, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                if (mloading == null) {
                    mloading = LoadingDialog.create();
                    mloading.setContext(context);
                }
                mloading.dismiss();
                Log.d("LoginFragment", "response = " + response);
                String content = null;
                try {
                    content = AES.decrypt(response, CommonData.AESKey);
                    if (TextUtils.isEmpty(content)) {
                        Log.d("LoginFragment", "content is empty");
                        handler.removeMessages(10);
                        handler.sendEmptyMessage(10);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("LoginFragment", "AES exception = " + e.getMessage());
                    handler.removeMessages(10);
                    handler.sendEmptyMessage(10);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // optInt gives 0 when "od" is absent, so a normal reply goes straight to the
                    // flag handling.
                    if (jsonObject.optInt("od") == 1) {
                        showSwitchDeviceDialog();
                    } else {
                        handleLoginResponse(jsonObject, account, password);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("LoginFragment", "json exception");
                    handler.removeMessages(10);
                    handler.sendEmptyMessage(10);
                }
            }

            @Override
            public void onFailed(String errorMessage) {
                Log.d("LoginFragment", "onFailed info = " + errorMessage);
                handler.removeMessages(10);
                handler.sendEmptyMessage(10);
            }
        });
    }

    /**
     * In every toast below, a non-empty server msg takes priority over the local string.
     */
    public final void handleLoginResponse(JSONObject jsonObject, String account, String password) {
        int flag = jsonObject.optInt("flag");
        String msg = jsonObject.optString("msg");
        LogUtil.debug("LoginFragment", "flag = " + flag + ", " + msg);
        switch (flag) {
            case 1://帐号密码都正确,登录成功
                SpStateNative spStateNative = SpStateNative.getInstance();
                userInfoPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                spStateNative.setUserStatus(userInfoPrefs, CommonData.USER_STATUS, true);
                //使验证码无效
                msgCodePrefs.edit().putLong("MSG_TIME_" + account, 1).commit();
                PU.resetPayState(context);

                String msg1 = ResourceUtil2.getString(context, R.string.login_success);
                ToastUtil.showToast(context, TextUtils.isEmpty(msg) ? msg1 : msg);
                spStateNative.setFlag(userInfoPrefs, "SWITCH_ACCOUNT", true);
                String lockPassword = "";
                // Only when the stored USER_NAME is "no_username" (the default for a missing name)
                // is lockPass_no_username read. After USER_NAME becomes the account, that lock
                // password is copied to lockPass_<account> unless the account already has one.
                SharedPreferences lockPrefs = context.getSharedPreferences("lock_app", Context.MODE_PRIVATE);
                String accountName = userInfoPrefs.getString("USER_NAME", "no_username");
                if ("no_username".equals(accountName)) {
                    lockPassword = lockPrefs.getString("lockPass_"+accountName, "");
                }
                spStateNative.setStringValue(userInfoPrefs, "USER_NAME", account);
                if (!TextUtils.isEmpty(lockPassword)) {
                    String loaclAccountName = userInfoPrefs.getString("USER_NAME", "no_username");
                    String lockPassword1 = lockPrefs.getString("lockPass_"+loaclAccountName, "");
                    if (TextUtils.isEmpty(lockPassword1)) {
                        lockPrefs.edit().putString("lockPass_"+loaclAccountName, lockPassword).commit();
                    }
                }
                //保存密码
                spStateNative.setStringValue(userInfoPrefs, "USER_P002", password);

                RequestParamsBuilder.saveLoginUserInfo(context, jsonObject);
                userInfoPrefs.edit().putBoolean("OFFLINE_NOTICE", false).apply();
                NetRequestUtil.INSTANCE.getVipStatusFromServer(context);
                // Without an activity, routing and the closing of loading and the host are both
                // skipped.
                if (getActivity() == null) return;
                String from = getActivity().getIntent().getStringExtra("from");
                // The "from" extra of the launching intent picks what follows: "hello" opens the
                // main screen and broadcasts a finish action, "mission" opens the sign page, and
                // "pay_vip" sets RESULT_OK.
                if ("hello".equals(from)) {
                    startActivity(new Intent(context, MainActivity.class));
                    ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    Intent intent = new Intent(context.getPackageName() + "action.finish.hello");
                    context.sendBroadcast(intent);
                } else if ("mission".equals(from)) {
                    Intent signIntent = new Intent(context, LazySignActivity.class);
                    signIntent.putExtra("click_url", CommonData.LAZY_SIGN_H5_URL);
                    signIntent.putExtra("from", "sign");
                    context.startActivity(signIntent);
                } else if ("pay_vip".equals(from)) {
                    getActivity().setResult(Activity.RESULT_OK);
                }

                // With no stored ext_app_info pkg, a background thread runs the version check with
                // 6000 and 6000, then message 1 calls dismissLoading on the main thread. Otherwise
                // dismissLoading runs at once. In both cases the host finishes.
                String pkg = SpM.getString(context, "ext_app_info", "pkg", "");
                boolean isDismiss = false;
                if (TextUtils.isEmpty(pkg)) {
                    final VersionManager versionManager = VersionManager.getInstance();
                    versionManager.setContext(context);
                    new Thread() {
                        @Override
                        public void run() {
                            versionManager.canRun(6000, 6000);
                            handler.removeMessages(1);
                            handler.sendEmptyMessage(1);
                        }
                    }.start();
                } else {
                    isDismiss = true;
                }

                if (isDismiss)
                    dismissLoading();
                break;
            // An unregistered account clears the profile fields and opens registration.
            case 2:
                String msg2 = ResourceUtil2.getString(context, R.string.account_no_register);
                ToastUtil.showToast(context, TextUtils.isEmpty(msg) ? msg2 : msg);
                clearUserInfo();
                launchRegisterUI();
                break;
            case 3://账号存在，密码错误
                String msg3 = ResourceUtil2.getString(context, R.string.check_account_pwd);
                ToastUtil.showToast(context, TextUtils.isEmpty(msg) ? msg3 : msg);
                clearUserInfo();
                break;
            // Any other flag, including 0 when "flag" is missing, is reported as a server error.
            default:
                handler.removeMessages(10);
                handler.sendEmptyMessage(10);
                break;

        }
    }

    /**
     * 输入框按下enter键的回调
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Go action with an enabled button triggers login; returning false leaves other
        // actions to default handling.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            if (loginButton.isEnabled()) {
                host.hideInputKeyBoard(v);
                onLoginClick();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 with result 1 comes back from the forgot-password screen. It re-locks back
        // navigation, shows the switch text and re-applies the current mode, which hides that text
        // again if the mode is combined.
        if (requestCode == 1 && resultCode == 1) {
            host.setBackClickable(false);
            switchModeText.setVisibility(View.VISIBLE);
            setLoginMode(this.loginMode);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing the fragment runs onPause or onResume directly, so showing it again
        // can trigger refreshSavedAccount.
        if (this.isAdded()) {
            if (hidden) {
                onPause();
            } else {
                onResume();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (host.isPayPreLogin()) {
            refreshSavedAccount();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("LoginFragment", "onPause()");
    }

    @Override
    public void onDestroy() {
        // Drops pending handler messages, such as the countdown tick, before the loading dialog
        // loses its context.
        handler.removeCallbacksAndMessages(null);
        if (mloading != null) {
            mloading.dismiss();
            mloading.setContext(null);
        }
        super.onDestroy();

    }

    /**
     * Clears the pay pre-login flag first, so each time it is set this runs once. It then fills
     * the fields with the saved phone number and password and logs in as type 1, without
     * checkAccount or the agreement check.
     */
    public void refreshSavedAccount() {
        host.setPayPreLogin(false);
        String account = SpStateNative.getInstance().getStringValue(userInfoPrefs, CommonData.USER_PHONENUMBER);
        String password = SpStateNative.getInstance().getStringValue(userInfoPrefs, "USER_P002");

        if (account != null && password != null) {
            accountEdit.setText(account);
            passwordEdit.setText(password);
            requestLogin(account, password, 1);
        }
    }

    /**
     * Shows a non-cancelable dialog. The left button logs in again as type 2 with the current
     * field values; the right button only closes it.
     */
    public final void showSwitchDeviceDialog() {
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
        }

        String message = ResourceUtil2.getString(context, R.string.notice_to_switch_device);
        String loginStr = ResourceUtil2.getString(context, R.string.user_login);
        String cancel = ResourceUtil2.getString(context, R.string.dialog_cancel);
        dialog = DialogUtil.showDialog(context, message, false,
                loginStr, cancel,
                new DialogUtil.DialogCallback() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        Log.d("LoginFragment", "click left");
                        // This dialog is the callback parameter, which hides the field of the same
                        // name.
                        if (dialog != null) {
                            if (dialog.isShowing())
                                dialog.dismiss();
                        }
                        final String account = accountEdit.getText().toString().trim();
                        final String password = passwordEdit.getText().toString().trim();
                        requestLogin(account, password, 2);
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        if (dialog != null) {
                            if (dialog.isShowing())
                                dialog.dismiss();
                        }
                        Log.d("LoginFragment", "click right");
                    }
                });

        if (dialog != null) {
            dialog.setCancelable(false);
        }
        if (dialog != null && !dialog.isShowing())
            dialog.show();
    }

    public final void toggleLoginMode() {
        if (loginMode == MODE_PASSWORD) {
            setLoginMode(MODE_CODE);
        } else {
            setLoginMode(MODE_PASSWORD);
        }
    }

    /**
     * Shows the password layout, the code layout or both for the mode; the switch text is hidden
     * in the combined mode, since toggling only moves between the other two.
     */
    public final void setLoginMode(int mode) {
        this.loginMode = mode;
        if (mode == MODE_PASSWORD) {
            forgetPasswordText.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.GONE);
            switchModeText.setVisibility(View.VISIBLE);
            switchModeText.setText(ResourceUtil2.getString(context, R.string.user_indentify_code_login));
        } else if (mode == MODE_CODE) {
            passwordLayout.setVisibility(View.GONE);
            forgetPasswordText.setVisibility(View.INVISIBLE);
            codeLayout.setVisibility(View.VISIBLE);
            switchModeText.setVisibility(View.VISIBLE);
            switchModeText.setText(ResourceUtil2.getString(context, R.string.user_password_login));
        } else {
            passwordLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.VISIBLE);
            forgetPasswordText.setVisibility(View.VISIBLE);
            switchModeText.setVisibility(View.GONE);
        }
        // The button state is recomputed because the set of required fields has just changed.
        checkLoginEnableState();
        //自动聚焦到空白处
        if (TextUtils.isEmpty(accountEdit.getText().toString())) {
            accountEdit.requestFocus();
        } else {
            if (mode == MODE_PASSWORD) {
                passwordEdit.requestFocus();
            } else {
                codeLayout.requestFocus();
            }
        }
    }

    /**
     * 登录请求
     */
    public final void requestLogin(final String account, final String password, int loginType) {
        LogUtil.debug("LoginFragment", "tosever start");
        String requestParams = RequestParamsBuilder.getInstance().buildRequestParams(context, account, password, loginType);
        if (TextUtils.isEmpty(requestParams)) {
            Log.d("LoginFragment", "requestParams is empty");
            handler.removeMessages(10);
            handler.sendEmptyMessage(10);
            return;
        }
        sendLoginRequest(requestParams, account, password);

    }

    /**
     * Dismisses loading, then resets the nickname, sex, birthday, phone number and USER_V001
     * fields, and calls clearAccountData with 0. It runs on every server error and on flags 2 and
     * 3.
     */
    public final void clearUserInfo() {
        if (mloading == null) {
            mloading = LoadingDialog.create();
            mloading.setContext(context);
        }
        mloading.dismiss();
        userInfoPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        SpStateNative spStateNative = SpStateNative.getInstance();
        spStateNative.setStringValue(userInfoPrefs, CommonData.USER_NICKNAME, "");
        spStateNative.setIntValue(userInfoPrefs, CommonData.USER_SEX, 0);
        spStateNative.setStringValue(userInfoPrefs, CommonData.USER_BIRTHDAY, "");
        spStateNative.setStringValue(userInfoPrefs, CommonData.USER_PHONENUMBER, "");
        spStateNative.setIntValue(userInfoPrefs, "USER_V001", 0);//v001设置回0
        spStateNative.clearAccountData(context, 0);
    }

}
