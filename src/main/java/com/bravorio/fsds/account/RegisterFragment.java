/*
 * Drives a phone-number registration form inside a LoginActivity: it validates the typed number,
 * password and SMS code, requests a code, checks that code locally, and posts an encrypted
 * registration request. requestIdentifyCode sends the code request and starts a countdown driven
 * by the main-thread handler. handleCodeResult decrypts the reply and stores the code and its
 * arrival time in codePrefs, under keys built from the account text. submitRegistration later
 * reads those same keys and calls requestRegister only on a match; requestRegister builds its JSON
 * through buildRegisterParams. On a successful reply the credentials are written to preferences
 * and the host switches to fragment 0.
 */
package com.bravorio.fsds.account;

import com.bravorio.version.AppInfo;

import content.EventReporter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.TouTiaoApiUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.account.device.ImeiChecker;
import com.bravorio.fsds.pay.ali.PayUtil;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.fsds.util.log.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import device.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import page.PageNameProvider;

import phoneinfo.PhoneInfoUser;

public class RegisterFragment extends Fragment implements View.OnClickListener, EditText.OnEditorActionListener, PageNameProvider {
    private static final String TAG = "RegisterFragment";
    /**
     * Used only as a Message.what value, not as a delay; the ticks are spaced by the 1000 ms
     * passed with each send.
     */
    private static final int update_time = 100;

    public View rootView;
    public EditText accountInput, passwordInput, identifyCodeInput;
    public ImageView clearAccountView, passwordToggleView, clearPasswordView;
    public TextView countDownText, registerButton, identifyCodeButton;
    public boolean passwordVisible = false;
    /**
     * Seconds left before the code button comes back; requestIdentifyCode sets it to 60 and each
     * handler tick lowers it by one.
     */
    public int countDown;
    public String defaultAccount;
    public Context context;
    /**
     * codePrefs holds the last received SMS code and its receive time for each account; userPrefs
     * is assigned only after a successful registration.
     */
    public SharedPreferences codePrefs, userPrefs;
    public LoadingDialog loadingDialog = null;
    public LoginActivity hostActivity;
    public TextView protocolText;
    public CheckBox protocolCheckBox;

    /**
     * Runs on the main looper so the countdown can change views directly; each tick posts the next
     * one a second later until countDown reaches zero.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == update_time && identifyCodeButton != null && countDownText != null) {
                // Tracing from 60: each tick lowers and shows the count, so 59 appears after 1 s
                // and 0 after 60 s; the tick at 61 s finds zero and brings the button back.
                if (countDown > 0) {
                    countDown--;
                    String restart = ResourceUtil2.getString(context, R.string.user_get_indentify_code_again);
                    countDownText.setText(countDown + restart);
                    // Clearing pending ticks before posting keeps a single tick chain, so a
                    // restart from requestIdentifyCode cannot make the count drop twice per
                    // second.
                    handler.removeMessages(update_time);
                    handler.sendEmptyMessageDelayed(update_time, 1000);
                } else {
                    identifyCodeButton.setVisibility(View.VISIBLE);
                    countDownText.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        // The cast requires the host to be a LoginActivity; its showFragment, getLoginState,
        // hideInputKeyBoard and setProtocolNote are used throughout.
        hostActivity = (LoginActivity) getActivity();
        context = hostActivity;
        // The layout is inflated here so that initViews and the prefilled account both run in
        // onCreate; onCreateView only returns this same view.
        rootView = ResourceUtil2.inflate(hostActivity, R.layout.activity_register);
        loadingDialog = LoadingDialog.getInstance();
        loadingDialog.init(context);
        // The same preference file that handleCodeResult writes and submitRegistration reads.
        codePrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        defaultAccount = hostActivity.getLoginState();
        // Must run before the account text is set, because that setText fires the input watcher,
        // which reads all three inputs and the clear icons.
        initViews();
        // Prefills the account from the host's login state; the watcher this fires also updates
        // the register button.
        accountInput.setText(hostActivity.getLoginState());
        clearAccountView.setVisibility(accountInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // Returns the view built in onCreate, so every call hands back the same instance.
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick so the handler stops touching views once the fragment
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Switches the host to fragment index 0 and unticks the agreement box, so coming back to this
     * page requires ticking it again.
     */
    public final void launchLoginUI() {
        hostActivity.showFragment(0);
        Log.d(TAG, "laucnLoginUI: mCheckProtocol = " + protocolCheckBox);
        disableProtocolCheck();
    }

    public final void submitRegistration() {
        // checkProtocolAgreed returns true when the box exists and is unticked, after showing a
        // hint, so validation runs only when the box is ticked or absent. With no host activity,
        // check stays false and validation also runs.
        boolean check = hostActivity == null ? false : checkProtocolAgreed();
        if (!check) {
            String no_network = ResourceUtil2.getString(context, R.string.network_unavailable);
            String user_input_phone = ResourceUtil2.getString(context, R.string.user_input_phone_number);
            String password_error = ResourceUtil2.getString(context, R.string.account_password_length);
            String password_illegal = ResourceUtil2.getString(context, R.string.please_set_password);
            String user_input_legal = ResourceUtil2.getString(context, R.string.user_input_legal_phone_number);
            String password_group = ResourceUtil2.getString(context, R.string.password_group);
            String indentify_code = ResourceUtil2.getString(context, R.string.user_input_indentify_code);
            // The checks run in a fixed order and stop at the first failure with one toast:
            // environment, empty account, empty password, password length, 11-digit number,
            // password makeup, empty code, code age, code match.
            if (!PhoneInfoUser.isEnvironmentNormal(context)) {
                ToastUtil.show(context, no_network);
                return;
            }
            String account = accountInput.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                ToastUtil.show(context, user_input_phone);
                return;
            }
            // The password is trimmed before it is measured, so "  abcd1234  " counts as 8
            // characters and passes the 8 to 20 range, while 7 or 21 characters are rejected.
            String password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                ToastUtil.show(context, password_illegal);
                return;
            } else if (TextUtils.isEmpty(password) || password.length() < 8 || password.length() > 20) {
                ToastUtil.show(context, password_error);
                return;
            }
            // The number format is checked after the password length, so a short password is
            // reported before a malformed number.
            if (!isLegalPhoneNumber(account)) {
                ToastUtil.show(context, user_input_legal);
                return;
            }
            // The rule for which characters the password must contain lives in
            // SmsCodeManager.isValidPassword; only its boolean decides the toast here.
            if (!SmsCodeManager.isValidPassword(password)) {
                ToastUtil.show(context, password_group);
                return;
            }
            String codeStr = identifyCodeInput.getText().toString().trim();
            if (TextUtils.isEmpty(codeStr)) {
                ToastUtil.show(context, indentify_code);
                return;
            }
            String toastStr;
            String code = identifyCodeInput.getText().toString().trim();
            // The keys are "MSG_CODE_" and "MSG_TIME_" plus the trimmed account, matching what
            // handleCodeResult stored; with no stored entry the code reads "" and the time 0.
            String cacheCode = codePrefs.getString("MSG_CODE_" + accountInput.getText().toString().trim(), "");
            long lastTime = codePrefs.getLong("MSG_TIME_" + accountInput.getText().toString().trim(), 0);
            // Counts whole minutes since the code was stored, truncated: 30 min 59 s gives 30 and
            // is accepted, 31 min gives 31 and is rejected. A time of 0 means nothing was stored,
            // so the age check is skipped and the comparison below fails for any non-empty code.
            int diffTime = (int) ((System.currentTimeMillis() - lastTime) / 60000);
            Log.d(TAG, "diffTime = " + diffTime);
            // a received code is accepted for 30 minutes
            if (diffTime > 30 && lastTime != 0) {
                toastStr = ResourceUtil2.getString(context, R.string.user_get_code_has_died);
                ToastUtil.show(context, toastStr);
                return;
            }
            // The typed code is compared only with the cached copy; it is not included in the
            // registration request.
            if (TextUtils.equals(code, cacheCode)) {
                // When PayUtil requires an IMEI and none is available, the attempt ends with only
                // a log entry and no toast; otherwise requestRegister is called.
                if (PayUtil.needsImeiCheck(context)) {
                    if (!ImeiChecker.hasImei(context)) {
                        Log.d(TAG, "没有获取到imei");
                    } else {
                        requestRegister(account, password);
                    }
                } else {
                    requestRegister(account, password);
                }
            } else {
                toastStr = ResourceUtil2.getString(context, R.string.user_get_code_error);
                ToastUtil.show(context, toastStr);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        if (TextUtils.isEmpty(accountInput.getText().toString())) {
            accountInput.requestFocus();
        } else {
            passwordInput.requestFocus();
        }

    }

    /**
     * type selects the behaviour: 0 is the account field, 1 the password field, 2 the code field;
     * a null field is ignored.
     */
    public final void addInputWatcher(final EditText editText, final int type) {
        if (editText == null) {
            return;
        }
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (type == 1) {//password
                    // Caps the password at 20 characters: pasting 25 keeps the first 20, puts the
                    // cursor at position 20 and shows the length toast. The setText re-enters this
                    // watcher with length 20, so it does not loop.
                    if (s.length() > 20) {
                        String password_error = ResourceUtil2.getString(context, R.string.account_password_length);
                        ToastUtil.show(context, password_error);
                        editText.setText(s.subSequence(0, 20));
                        editText.setSelection(20);
                    }
                }
                // Runs for every field, so the register button follows all three inputs after any
                // edit.
                checkRegisterEnableState();

                if (type == 0) {
                    clearAccountView.setVisibility(s.toString().length() == 0 ? View.GONE : View.VISIBLE);
                } else {
                    clearPasswordView.setVisibility(s.toString().length() == 0 ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    @Override
    @NonNull
    public String getPageName() {
        // A fixed page name reported through PageNameProvider.
        return "注册页面";
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the GO action submits, and only while the register button is enabled, which means
        // all three fields are non-empty; other actions return false and are left to the default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_GO && registerButton.isEnabled()) {
            hostActivity.hideInputKeyBoard(v);
            submitRegistration();
            return true;
        }
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing a fragment does not pause or resume it, so the callbacks are called
        // here by hand, and onResume moves the focus again; isAdded keeps them from running on a
        // detached fragment.
        if (isAdded()) {
            if (hidden)
                onPause();
            else onResume();
        }
    }

    public final void checkRegisterEnableState() {
        Log.d(TAG, "checkRegisterEnableState: ");
        // Uses untrimmed text, so spaces alone enable the button; submitRegistration trims them
        // and rejects the field.
        boolean accountEmpty = TextUtils.isEmpty(accountInput.getText().toString());
        boolean isPasswordEmpty = TextUtils.isEmpty(passwordInput.getText().toString());
        boolean isCodeEmpty = TextUtils.isEmpty(identifyCodeInput.getText().toString());
        registerButton.setEnabled(!accountEmpty && !isPasswordEmpty && !isCodeEmpty);
    }

    public boolean checkProtocolAgreed() {
        boolean result = false;
        // Returns true, meaning not agreed, only when the box exists and is unticked, and shows
        // the hint in that case.
        if (protocolCheckBox != null && !protocolCheckBox.isChecked()) {
            PermissionResultHandler.showProtocolHint(context, protocolCheckBox);
            result = true;
        }
        return result;
    }

    /**
     * Unticks the box; called after a successful registration hands control to fragment 0.
     */
    public void disableProtocolCheck() {
        Log.d(TAG, "disableCheckProtocol: ");
        if (protocolCheckBox != null) {
            protocolCheckBox.setChecked(false);
        }
    }

    /**
     * Fills the three parts of RegisterRequest, then copies each value into one flat JSONObject
     * with short keys. Returns the JSON text, or "" if any put throws, which requestRegister
     * treats as a failure. rsn is written unchanged; requestRegister passes 1.
     */
    public final String buildRegisterParams(String account, String password, int rsn) {
        RegisterRequest jsonInfo = new RegisterRequest();
        jsonInfo.appInfo = new AppInfo();
        jsonInfo.deviceParams = new DeviceParams();
        jsonInfo.accountInfo = new AccountInfo();
        GameUtil gameUtil = GameUtil.getInstance();
        jsonInfo.accountInfo.userName = account;
        jsonInfo.accountInfo.password = password;
        // extraPhone serves both as the empty phoneNumber that is sent and as the return value,
        // which stays "" unless serialisation succeeds.
        String extraPhone = "";
        jsonInfo.accountInfo.phoneNumber = extraPhone;
        jsonInfo.appInfo.mainChannel = gameUtil.getApkMainCh();
        jsonInfo.appInfo.subChannel = gameUtil.getApkSubCh();
        jsonInfo.appInfo.packageName = context.getPackageName();
        jsonInfo.deviceParams.aid = PhoneInfoUser.getAid(context);
        jsonInfo.deviceParams.androidVersion = DeviceInfo.getAndroidVersion();
        jsonInfo.deviceParams.sdkVersion = DeviceInfo.getSdkVersion();
        jsonInfo.deviceParams.model = DeviceInfo.getModel();
        jsonInfo.deviceParams.screen = DeviceInfo.getScreenSize(context);
        jsonInfo.deviceParams.netType = DeviceInfo.getNetworkType(context);
        jsonInfo.deviceParams.memInfo = gameUtil.getTotalMemory();
        // A uid stored in "userInfo" from an earlier session is sent along; when there is none,
        // the uid key is left out.
        SharedPreferences preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String oldUID = preferences.getString("uid", null);
        JSONObject allJson = new JSONObject();
        try {
            allJson.put("userName", jsonInfo.accountInfo.userName);
            allJson.put("pwd", jsonInfo.accountInfo.password);
            allJson.put("phoneNumber", jsonInfo.accountInfo.phoneNumber);
            allJson.put("chid", jsonInfo.appInfo.mainChannel);
            allJson.put("subchid", jsonInfo.appInfo.subChannel);
            allJson.put("pkgName", jsonInfo.appInfo.packageName);
            allJson.put("aid", jsonInfo.deviceParams.aid);
            allJson.put("andVer", jsonInfo.deviceParams.androidVersion);
            allJson.put("sdkVer", jsonInfo.deviceParams.sdkVersion);
            allJson.put("model", jsonInfo.deviceParams.model);
            allJson.put("screen", jsonInfo.deviceParams.screen);
            allJson.put("netType", jsonInfo.deviceParams.netType);
            allJson.put("memInfo", jsonInfo.deviceParams.memInfo);
            // The returned object replaces allJson, so the keys put after this call go into it and
            // override any same-named keys that appendCommonParams set.
            allJson = gameUtil.appendCommonParams(context, allJson);
            allJson.put("rsn", rsn);
            allJson.put("issl", "0");
            allJson.put("vercode", DualaidApkInfoUser.getApkVersion(context));
            allJson.put("vername", DualaidApkInfoUser.getApkVersionName(context));
            allJson.put("grade", 1);
            if (!TextUtils.isEmpty(oldUID)) {
                allJson.put("uid", oldUID);
            }
            extraPhone = allJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "获取参数异常");
        }
        return extraPhone;
    }

    public final void requestRegister(String account, String password) {
        Log.d(TAG, "toserver start");
        String params = buildRegisterParams(account, password, 1);
        final String passwordStr = password;
        final String userID = account;
        // Empty parameters mean buildRegisterParams failed, so nothing is sent and the generic
        // server error is shown.
        if (TextUtils.isEmpty(params)) {
            Log.d(TAG, "requestParams is empty");
            String toastStr = ResourceUtil2.getString(context, R.string.server_exception);
            ToastUtil.show(context, toastStr);
        } else {
            loadingDialog.show(R.string.user_registering);
            // The JSON text is encrypted with AES.encrypt before posting; the reply is parsed
            // below as plain JSON.
            params = AES.encrypt(params);
            ApiClient.getInstance().postAsync(CommonData.registerUrl, params, new ApiClient.ApiCallback() {
                @Override
                public void onFailed(String error) {
                    // Both callbacks close the loading dialog first, so it does not stay up after
                    // a reply.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    Log.d(TAG, "failed = " + error);
                    String toastStr = ResourceUtil2.getString(context, R.string.server_exception);
                    ToastUtil.show(context, toastStr);
                }

                @Override
                public void onSuccess(String data) {
                    String toastStr;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    Log.d(TAG, "onsuccess = " + data);
                    int flag;
                    String msg;
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject json = new JSONObject(data);
                            flag = json.optInt("flag");
                            msg = json.optString("msg");
                            LogUtil.debug(TAG, "flag = " + flag + ", " + msg);
                            // Flag 1 means registered: TouTiaoApiUtil is called, PayUtil is
                            // notified, a message is shown, and the credentials are saved before
                            // switching to fragment 0.
                            if (flag == 1) {
                                TouTiaoApiUtil.pushRegisterAsync(getContext(), TouTiaoApiUtil.buildDefaultParams(context), new TouTiaoApiUtil.ResultCallback() {
                                    @Override
                                    public void onSuccess(String data) {
                                        Log.d(TAG, "pushRegist onSuccess: " + data);
                                    }
                                });
                                PayUtil.onRegistered(context);
                                json.optInt("rid");
                                toastStr = ResourceUtil2.getString(context, R.string.user_register_success);
                                // The server text wins when it is non-empty, and the local string
                                // is only a fallback; the other flags follow the same rule.
                                ToastUtil.show(context, TextUtils.isEmpty(msg) ? toastStr : msg);
                                // Through SpStateNative, the account string is saved as both user
                                // name and phone number, the password under "USER_P002", and
                                // USER_STATUS set to false.
                                userPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                                SpStateNative util = SpStateNative.getInstance();
                                util.setFlag(userPrefs, CommonData.USER_STATUS, false);
                                util.putString(userPrefs, "USER_P002", passwordStr);
                                util.putString(userPrefs, "USER_NAME", userID);
                                util.putString(userPrefs, CommonData.USER_PHONENUMBER, userID);

                                EventReporter.getInstance().newEvent().setName("完成注册").setEventId(9000).build().report(context);
                                // Sets the host's pre-login flag before launchLoginUI shows
                                // fragment 0 and unticks the agreement box.
                                hostActivity.setPayPreLogin(true);
                                launchLoginUI();

                            } else if (flag == 2) {
                                // Flag 2 means the account already exists: the password and code
                                // fields are cleared, which also disables the register button
                                // through the watchers, while the account stays.
                                toastStr = ResourceUtil2.getString(context, R.string.has_register);
                                ToastUtil.show(context, TextUtils.isEmpty(msg) ? toastStr : msg);
                                passwordInput.setText("");
                                identifyCodeInput.setText("");
                            } else {
                                // Any other flag, including 0 when the key is missing, shows the
                                // server message or the generic server error.
                                toastStr = ResourceUtil2.getString(context, R.string.server_exception);
                                ToastUtil.show(context, TextUtils.isEmpty(msg) ? toastStr : msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d(TAG, "json exception");
                            toastStr = ResourceUtil2.getString(context, R.string.server_exception);
                            ToastUtil.show(context, toastStr);
                        }
                    } else {
                        Log.d(TAG, "服务器返回为空");
                        toastStr = ResourceUtil2.getString(context, R.string.server_exception);
                        ToastUtil.show(context, toastStr);
                    }
                }
            });
        }
    }

    /**
     * The number is validated before a code is requested: empty, not 11 digits, or a bad
     * environment each stop with a toast. The request is then sent with type 1, and the "sent"
     * toast and countdown start right away, without waiting for the reply.
     */
    public final void requestIdentifyCode() {
        String user_input_phone_number = ResourceUtil2.getString(context, R.string.user_input_phone_number);
        String user_input_legal_phone_number = ResourceUtil2.getString(context, R.string.user_input_legal_phone_number);
        String no_network = ResourceUtil2.getString(context, R.string.network_unavailable);
        String phoneNumStr = accountInput.getText().toString().trim();
        String toastStr;
        if (TextUtils.isEmpty(phoneNumStr)) {
            ToastUtil.show(context, user_input_phone_number);
            return;
        }
        if (!isLegalPhoneNumber(phoneNumStr)) {
            ToastUtil.show(context, user_input_legal_phone_number);
            return;
        }
        if (!PhoneInfoUser.isEnvironmentNormal(context)) {
            ToastUtil.show(context, no_network);
            return;
        }

        // The reply arrives through this callback: an empty reply or a failure only shows the
        // failed toast, and a non-empty reply goes to handleCodeResult.
        SmsCodeManager.getInstance().sendIdentifyCode(phoneNumStr, 1, new SmsCodeManager.IdentifyCodeCallback() {
            @Override
            public void onResponse(String response) {
                LogUtil.debug(TAG, "response = " + response);
                String toastStr;
                if (!TextUtils.isEmpty(response)) {
                    handleCodeResult(response);
                } else {
                    toastStr = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.show(context, toastStr);
                    Log.d(TAG, "response is null");
                }
            }

            @Override
            public void onFailed(String error) {
                String toastStr = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                Log.d(TAG, "msgFailed = " + error);
                ToastUtil.show(context, toastStr);
            }
        }, context);
        toastStr = ResourceUtil2.getString(context, R.string.user_get_code_has_send);
        ToastUtil.show(context, toastStr);
        // Hides the request button and shows a 60-second count; the handler's ticks bring the
        // button back.
        if (identifyCodeButton != null && countDownText != null) {
            identifyCodeButton.setVisibility(View.GONE);
            countDownText.setVisibility(View.VISIBLE);
            countDown = 60;
            String restart = ResourceUtil2.getString(context, R.string.user_get_indentify_code_again);
            countDownText.setText(countDown + restart);
            handler.removeMessages(update_time);
            handler.sendEmptyMessageDelayed(update_time, 1000);
        }
    }

    /**
     * Decrypts the reply with CommonData.AESKey as UTF-8; a decrypt exception leaves data null,
     * which ends in the empty-data log with no toast.
     */
    public final void handleCodeResult(String response) {
        String data = null;
        try {
            data = PayUtil.decrypt(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
        }
        LogUtil.debug(TAG, "data received");
        String toastStr;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                // A missing status defaults to "0" and counts as a failure; only status "1" goes
                // on to read the flag, which also defaults to "0".
                String status = json.optString("status", "0");
                Log.d(TAG, "status = " + status);
                if (TextUtils.equals(status, "1")) {
                    String flag = json.optString("flag", "0");
                    String msg = json.optString("msg");
                    LogUtil.debug(TAG, "flag = " + flag + ", " + msg);
                    // Flag "0" carries the code, which is stored with the current time under the
                    // account text as it reads when the reply is handled, so submitRegistration
                    // must see the same trimmed account to find it; an empty code is only logged.
                    if (TextUtils.equals(flag, "0")) {
                        String code = json.optString("code");
                        if (!TextUtils.isEmpty(code)) {
                            codePrefs.edit().putString("MSG_CODE_" + accountInput.getText().toString().trim(), code).apply();
                            codePrefs.edit().putLong("MSG_TIME_" + accountInput.getText().toString().trim(), System.currentTimeMillis()).apply();
                        } else {
                            Log.d(TAG, "code is empty");
                        }
                    } else if (TextUtils.equals(flag, "1")) {
                        // Flag "1" reports that the request limit was reached and flag "2" that
                        // the number is already registered; any other flag is only logged.
                        toastStr = ResourceUtil2.getString(context, R.string.user_get_code_reach_limit);
                        ToastUtil.show(context, TextUtils.isEmpty(msg) ? toastStr : msg);
                    } else if (TextUtils.equals(flag, "2")) {
                        toastStr = ResourceUtil2.getString(context, R.string.has_register);
                        ToastUtil.show(context, TextUtils.isEmpty(msg) ? toastStr : msg);
                    } else {
                        Log.d(TAG, "暂无处理");
                    }
                } else {
                    toastStr = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.show(context, toastStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "exception = " + e.getMessage());
            }
        } else {
            Log.d(TAG, "data is empty");
        }
    }

    public final boolean isValidPhone(String phone) {
        // Matched with matches(), so the whole input must be exactly 11 digits: "12345678901"
        // passes, while 10 or 12 digits, a leading "+" or spaces fail.
        String regex = "\\d{11}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher macher = pattern.matcher(phone);
        return macher.matches();
    }

    /**
     * The rule shared by submitRegistration and requestIdentifyCode; it passes straight through to
     * isValidPhone.
     */
    public final boolean isLegalPhoneNumber(String phone) {
        return isValidPhone(phone);
    }

    /**
     * Looks up every view in rootView, so rootView must be inflated first. Tagged views are routed
     * through onClick by their tag, while the account clear icon has its own listener. The
     * register button starts disabled until the watchers see all three fields filled.
     */
    public final void initViews() {
        ViewFinder viewFinder = ViewFinder.getInstance(context);

        accountInput = viewFinder.findView(R.id.et_input_account, rootView);
        passwordInput = viewFinder.findView(R.id.et_input_password, rootView);
        identifyCodeInput = viewFinder.findView(R.id.et_input_identify_code, rootView);

        clearAccountView = viewFinder.findView(R.id.iv_clear_account, rootView);
        countDownText = viewFinder.findView(R.id.tv_time_down, rootView);

        // the last argument is the view's tag, read back in onClick
        clearPasswordView = viewFinder.findTaggedView(rootView, R.id.iv_clear, 0);
        registerButton = viewFinder.findTaggedView(rootView, R.id.tv_register, 1);
        passwordToggleView = viewFinder.findTaggedView(rootView, R.id.iv_switch, 2);
        identifyCodeButton = viewFinder.findTaggedView(rootView, R.id.tv_get_indentify_code, 3);

        clearPasswordView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        passwordToggleView.setOnClickListener(this);
        identifyCodeButton.setOnClickListener(this);

        registerButton.setEnabled(false);
        clearAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountInput.setText("");
            }
        });

        // Sets the clear icons for any text already present, since the watchers only react to
        // later changes.
        clearAccountView.setVisibility(accountInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
        clearPasswordView.setVisibility(passwordInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
        // Attached after the clear icons and register button are found, because every watcher
        // callback touches them.
        addInputWatcher(accountInput, 0);
        addInputWatcher(passwordInput, 1);
        addInputWatcher(identifyCodeInput, 2);
        accountInput.setOnEditorActionListener(this);
        passwordInput.setOnEditorActionListener(this);
        identifyCodeInput.setOnEditorActionListener(this);
        protocolText = rootView.findViewById(R.id.tv_protocol);
        protocolCheckBox = rootView.findViewById(R.id.check_box_protocol);
        // Hands the agreement text view to the host; the checkbox beside it is read by
        // checkProtocolAgreed.
        hostActivity.setProtocolNote(protocolText);
    }

    @Override
    public void onClick(View v) {
        // Every view routed here must carry a tag that parses as an integer; tags 0 to 3 are set
        // in initViews.
        int position = Integer.parseInt(v.getTag().toString());
        switch (position) {
            case 0://clear pwd
                passwordInput.setText("");
                break;
            case 1://register
                hostActivity.hideInputKeyBoard(registerButton);
                submitRegistration();
                break;
            case 2://password switcher
                if (passwordInput != null) {
                    if (!passwordVisible) {
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    passwordVisible = !passwordVisible;
                    passwordInput.postInvalidate();
                    // Moving the selection to the end after swapping the transformation method
                    // keeps the cursor after the last character.
                    Editable text = passwordInput.getText();
                    if (text instanceof Spannable) {
                        Selection.setSelection(text, text.length());
                    }
                    passwordInput.setSelection(text.length());
                }
                // The icon follows the new state: a closed eye while the password is masked, an
                // open eye while it is shown.
                if (!passwordVisible) {
                    passwordToggleView.setImageDrawable(context.getResources().getDrawable(R.drawable.eye_close));
                } else {
                    passwordToggleView.setImageDrawable(context.getResources().getDrawable(R.drawable.eye_open));
                }
                break;
            case 3://identify code
                requestIdentifyCode();
                break;
            case 4://protocol clicked
                // Tag 4 opens WebViewActivity on the service agreement URL with "from" set to
                // "protocol", sliding in from the left.
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("click_url", CommonData.APP_SERVICE_PROTOCOL_URL);
                intent.putExtra("from", "protocol");
                startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
        }
    }
}
