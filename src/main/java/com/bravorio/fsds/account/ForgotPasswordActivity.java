/*
 * Runs a two-step password reset screen: first a phone number and SMS code, then a new password
 * typed twice. sendSmsCode checks the number, asks SmsCodeManager for a code and starts a
 * 60-second countdown on timerHandler. handleCodeResponse decrypts the reply and stores the code
 * and its send time in msgPrefs, keyed by phone. verifyCode compares the typed code with that
 * stored entry and swaps the step layouts. submitNewPassword posts an AES-encrypted body built by
 * buildResetRequest, and handleResetResponse saves the phone and password to userPrefs and
 * finishes with RESET_CODE. initViews must run before any click handler, because every view field
 * starts null.
 */
package com.bravorio.fsds.account;

import retrofit2.Callback;

import android.content.Context;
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
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.pay.ali.PayUtil;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.fsds.util.log.LogUtil;
import com.bravorio.version.AppInfo;

import device.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtenor.kxqp.util.ButtonStyler;
import com.galtenor.kxqp.util.LayoutInflaterUtil;

import phoneinfo.PhoneInfoUser;

/**
 * 用户忘记密码页
 *
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "GetBackPwdActivity";

    /**
     * Result code passed to setResult only after a successful reset, so the calling activity can
     * tell a completed reset from a plain back press.
     */
    public static final int RESET_CODE = 1;
    /**
     * Intent extra key read in onCreate into resetMode; when true, initViews fills the phone from
     * saved prefs and locks that field.
     */
    public static final String IS_RESET_PWD = "isResetPassword";
    /**
     * 返回
     */
    public ImageView backTv;
    /**
     * Set to this in onCreate and used for every resource lookup, toast and preference access in
     * the class.
     */
    public Context context;
    public LinearLayout firstStepLayout;
    public LinearLayout secondStepLayout;
    public EditText phoneInput;
    public EditText codeInput;
    public TextView getCodeButton;
    public TextView countdownText;
    public TextView nextButton;
    public EditText newPwdInput;
    public EditText surePwdInput;
    public TextView finishButton;

    /**
     * Seconds left before the get-code button comes back; sendSmsCode sets it to 60 and each
     * message 100 lowers it by one.
     */
    public int countdownSeconds;
    /**
     * Countdown ticker on the main looper, so it can touch views directly. Each message 100 lowers
     * countdownSeconds, refreshes the label and queues the next tick one second later. From 60 the
     * label reaches 0 after 60 ticks; the tick after that finds 0 and swaps the label back to the
     * get-code button, about 61 seconds after sending.
     */
    public Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                // Views are null until initViews runs, or if inflation failed, so the tick does
                // nothing in that case and the countdown stops.
                if (getCodeButton != null && countdownText != null) {
                    if (countdownSeconds > 0) {
                        countdownSeconds--;
                        String number = ResourceUtil2.getString(context, R.string.user_get_indentify_code_again);
                        ForgotPasswordActivity.this.countdownText.setText(countdownSeconds  + number);
                        // Removing pending ticks before queuing one keeps a single tick in flight,
                        // so the count never drops by two per second.
                        timerHandler.removeMessages(100);
                        timerHandler.sendEmptyMessageDelayed(100, 1000);
                    } else {
                        getCodeButton.setVisibility(View.VISIBLE);
                        countdownText.setVisibility(View.GONE);
                    }
                }
            }
        }
    };
    public ImageView clearPhoneInputButton;
    public ImageView clearCodeInputButton;
    public ImageView clearNewPwdInputButton;
    public ImageView clearSurePwdInputButton;
    public ImageView eyeToggle;
    /**
     * Starts false; each eye-toggle click flips it, and while it is true the new-password field
     * shows plain text and the open-eye icon.
     */
    public boolean passwordHidden = false;
    /**
     * Trimmed number from the last verifyCode call, or null if that check failed;
     * submitNewPassword sends it as the phone in the reset request.
     */
    public String validatedPhone;
    /** 是否重设密码 */
    public boolean resetMode;
    public View rootView;
    /**
     * Raw, untrimmed phone text captured when the code matches; saved to userPrefs after a
     * successful reset.
     */
    public String phoneNum;
    /**
     * Optional "phone_number" extra; when present the phone field is pre-filled and gets no text
     * watcher.
     */
    public String initialPhone;
    public SharedPreferences userPrefs;
    /**
     * Holds the last code and send time per phone, under the keys "MSG_CODE_" and "MSG_TIME_"
     * followed by the number.
     */
    public SharedPreferences msgPrefs;

    @Override
    public void onBackPressed() {
        // Back press takes the same slide-out exit as the on-screen back button.
        exitWithAnimation();
    }

    @Override
    public void onClick(View view) {
        // The numbers match the last argument given to findTaggedView in initViews: 0 back, 1 get
        // code, 2 next, 3 finish, 4 eye toggle. A non-numeric tag would make parseInt throw.
        int tag = Integer.parseInt(view.getTag().toString());
        switch (tag) {
            case 0: // back button
                hideKeyboard(backTv);
                exitWithAnimation();
                break;
            case 1:
                // The send is asynchronous, so focus moves to the code field as soon as the
                // request starts, not when the reply arrives.
                sendSmsCode();
                if (codeInput != null) {
                    codeInput.setFocusable(true);
                    codeInput.requestFocus();
                }
                break;
            case 2:
                verifyCode();
                break;
            case 3:
                submitNewPassword();
                hideKeyboard(finishButton);
                break;
            case 4:
                if (newPwdInput != null) {
                    // A false flag switches to plain text and a true flag switches back to dots;
                    // the flag flips afterwards.
                    if (!passwordHidden) {
                        newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    passwordHidden = !passwordHidden;
                    newPwdInput.postInvalidate();
                    // Changing the transformation can move the caret, so it is put back at the end
                    // of the text.
                    CharSequence text = newPwdInput.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                }

                // The icon is chosen after the flip, so it always matches the new visibility
                // state.
                eyeToggle.setImageDrawable(context.getResources().
                        getDrawable(passwordHidden ? R.drawable.eye_open : R.drawable.eye_close));
                break;
        }
    }

    @NonNull
    @Override
    public String getPageName() {
        // Reported as the activity name in the BiReport onCreate event.
        return "忘记密码";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        BiReport.builder().putKey("da_activity", getPageName()).putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        userPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        msgPrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        // The layout is inflated by name; if it comes back null, no content is set and initViews
        // never runs, so every view field stays null.
        rootView = LayoutInflaterUtil.inflate(context, "activity_get_back_pwd");
        resetMode = getIntent().getBooleanExtra(IS_RESET_PWD, false);
        initialPhone = getIntent().getStringExtra("phone_number");
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
    }

    /**
     * Lets the keyboard's Go action on the code field act like the Next button.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            verifyCode();
            return true;
        }
        return false;
    }

    private void clearPhoneInput(View view) {
        phoneInput.setText("");
    }

    private void clearCodeInput(View view) {
        codeInput.setText("");
    }

    private void clearNewPwdInput(View view) {
        newPwdInput.setText("");
    }

    private void clearSurePwdInput(View view) {
        surePwdInput.setText("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping queued ticks stops the handler from touching views of a destroyed activity.
        timerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Step one check: the phone must pass validatePhone, the code must be non-empty and not
     * expired, and it must equal the code stored by handleCodeResponse. Only then is the password
     * step shown. Every failure shows a toast and stays on step one.
     */
    public final void verifyCode() {
        SmsCodeManager manager = SmsCodeManager.getInstance();
        String phoneNumber = validatePhone(manager);
        // Stored even when null, so a failed check also clears the number from any earlier
        // success.
        validatedPhone = phoneNumber;
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            String msg = ResourceUtil2.getString(context, R.string.user_input_indentify_code);
            ToastUtil.show(context, msg);
            return;
        }
        String indentifyCode = codeInput.getText().toString().trim();
        // The key is the phone text as typed now, so a code received for a different number finds
        // nothing and falls back to an empty string.
        String msgCode = msgPrefs.getString("MSG_CODE_" + phoneInput.getText().toString().trim(), "");
        long time = msgPrefs.getLong("MSG_TIME_" + phoneInput.getText().toString().trim(), 0);
        // Whole minutes since the code was stored. Sent 31 minutes ago gives 31 > 30, which counts
        // as expired; 30 minutes still passes.
        int diffTime = (int) ((System.currentTimeMillis() - time) / 60000);
        Log.d(TAG, "diffTime = " + diffTime);
        // A time of 0 means no code was ever stored for this number, so the expiry check is
        // skipped and the empty stored code then fails the comparison.
        if (diffTime > 30 && time != 0) {
            String msg = ResourceUtil2.getString(context, R.string.user_get_code_has_died);
            ToastUtil.show(context, msg);
            return;
        }
        if(TextUtils.equals(indentifyCode, msgCode)) {
            if (firstStepLayout != null && secondStepLayout != null) {
                // Switching layouts in place keeps both steps in one activity; the phone typed
                // here is kept for saving after the reset.
                phoneNum = phoneInput.getText().toString();
                firstStepLayout.setVisibility(View.GONE);
                secondStepLayout.setVisibility(View.VISIBLE);
            }
        } else {
            String msg = ResourceUtil2.getString(context, R.string.user_get_code_error);
            ToastUtil.show(context, msg);
        }
    }

    /**
     * Returns the trimmed phone number, or null after showing a toast when the field is missing,
     * empty, rejected by isPhoneNumber, or the environment check fails.
     */
    public final String validatePhone(SmsCodeManager manager) {
        if (phoneInput == null) {
            Log.d(TAG, "获取不到控件");
            return null;
        }
        String phoneNumber = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            String msg = ResourceUtil2.getString(context, R.string.user_input_phone_number);
            ToastUtil.show(context, msg);
            return null;
        }
        if (!manager.isPhoneNumber(phoneNumber)) {
            String msg = ResourceUtil2.getString(context, R.string.user_input_legal_phone_number);
            ToastUtil.show(context, msg);
            return null;
        }
        GameUtil.getInstance();
        // When PhoneInfoUser reports an abnormal environment, the user sees the
        // network-unavailable message and no number is returned.
        if (!PhoneInfoUser.isEnvironmentNormal(context)) {
            String msg = ResourceUtil2.getString(context, R.string.network_unavailable);
            ToastUtil.show(context, msg);
            return null;
        }
        return phoneNumber;
    }

    /**
     * Parses the reset reply as plain JSON (unlike the code reply, which is decrypted first).
     * Status "1" means the server handled the request, and flag chooses the outcome: "1" reset
     * done, "2" number not bound, "3" the reset_sample message, anything else a server error. A
     * non-empty server msg replaces the default text.
     */
    public final void handleResetResponse(String response, final String password) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.optString("status");
            String flag = jsonObject.optString("flag");
            String msg = jsonObject.optString("msg");
            LogUtil.debug(TAG, "status = " + status + ", flag = " + flag + ", msg = " + msg);
            if (TextUtils.equals(status, "1")) { // 成功
                if (TextUtils.equals(flag, "1")) { // 修改成功
                    ToastUtil.showRes(context, R.string.user_pwd_success_reset);
                    // 存储手机号
                    SpStateNative.getInstance().putString(
                            userPrefs, CommonData.USER_PHONENUMBER, phoneNum);
                    // 存储密码
                    SpStateNative.getInstance().putString(
                            userPrefs, "USER_P002", password);
                    // The result is set before finish so it reaches the caller together with the
                    // close.
                    setResult(RESET_CODE);
                    exitWithAnimation();
                } else if (TextUtils.equals(flag, "2")) {
                    String defaultMsg = ResourceUtil2.getString(context, R.string.user_phone_num_un_bound);
                    ToastUtil.show(context, TextUtils.isEmpty(msg) ? defaultMsg : msg);
                } else if (TextUtils.equals(flag, "3")) {
                    String defaultMsg = ResourceUtil2.getString(context, R.string.user_pwd_reset_sample);
                    ToastUtil.show(context, TextUtils.isEmpty(msg) ? defaultMsg : msg);
                } else {
                    String defaultMsg = ResourceUtil2.getString(context, R.string.server_exception);
                    ToastUtil.show(context, TextUtils.isEmpty(msg) ? defaultMsg : msg);
                }
            } else { // 失败
                // Any status other than "1" ignores the server msg and shows the generic
                // server-error text.
                String defaultMsg = ResourceUtil2.getString(context, R.string.server_exception);
                ToastUtil.show(context, defaultMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
            String msg = ResourceUtil2.getString(context, R.string.server_exception);
            ToastUtil.show(context, msg);
        }
    }


    /**
     * Checks run in this order, each stopping with its own toast: new password empty, confirmation
     * empty, length outside 8 to 20, failing isValidPassword, mismatch, environment not normal.
     * Only then is the request sent.
     */
    public final void submitNewPassword() {
        String password = newPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            String msg = ResourceUtil2.getString(context, R.string.please_set_password);
            ToastUtil.show(context, msg);
            return;
        }
        String surePwd = surePwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(surePwd)) {
            String msg = ResourceUtil2.getString(context, R.string.please_repeat_password);
            ToastUtil.show(context, msg);
            return;
        }

        // Both fields must be 8 to 20 characters after trimming. A 7-character password fails
        // here. The new field is cut to 20 by its watcher, but the confirmation field has no such
        // limit and can still be rejected for being over 20.
        if (TextUtils.isEmpty(password) || password.length() < 8 || password.length() > 20
                || TextUtils.isEmpty(surePwd) || surePwd.length() < 8 || surePwd.length() > 20) {
            String msg = ResourceUtil2.getString(context, R.string.account_password_length);
            ToastUtil.show(context, msg);
            return;
        }

        SmsCodeManager.getInstance();
        if (!SmsCodeManager.isValidPassword(password) || !SmsCodeManager.isValidPassword(surePwd)) {
            String msg = ResourceUtil2.getString(context, R.string.password_group);
            ToastUtil.show(context, msg);
            return;
        }

        // Compared after trimming, matching how the watchers decide whether to enable the finish
        // button.
        if (!TextUtils.equals(password, surePwd)) {
            String msg = ResourceUtil2.getString(context, R.string.two_unlike);
            ToastUtil.show(context, msg);
            return;
        }

        GameUtil.getInstance();
        if (!PhoneInfoUser.isEnvironmentNormal(context)) {
            String msg = ResourceUtil2.getString(context, R.string.network_unavailable);
            ToastUtil.show(context, msg);
            return;
        }

        // The dialog is dismissed in both callbacks, so every completed request, success or
        // failure, closes it.
        final LoadingDialog loadingDialog = LoadingDialog.getInstance();
        loadingDialog.show(context);
        loadingDialog.setMessage(R.string.user_pwd_resetting);

        // Uses validatedPhone from the last verifyCode run, not the current text of the phone
        // field.
        String params = buildResetRequest(validatedPhone, password);
        String decryParams = AES.encrypt(params);
        HttpClient.getInstance().post(CommonData.GETBACKPWD_URL, decryParams,
                new HttpClient.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.debug(TAG, "response = " + response);
                        loadingDialog.dismiss();
                        // An empty body counts as a server error rather than being parsed.
                        if (!TextUtils.isEmpty(response)) {
                            // The plain password is passed along so handleResetResponse can save
                            // it on success.
                            handleResetResponse(response, password);
                        } else {
                            Log.d(TAG, "response is empty");
                            String msg = ResourceUtil2.getString(context, R.string.server_exception);
                            ToastUtil.show(context, msg);
                        }
                    }

                    @Override
                    public void onFailed(String msgFailed) {
                        loadingDialog.dismiss();
                        Log.d(TAG, "onFailed = " + msgFailed);
                        String msg = ResourceUtil2.getString(context, R.string.server_exception);
                        ToastUtil.show(context, msg);
                    }
                });
    }

    /**
     * Finishes first, then replaces the exit animation: no enter animation for the screen below
     * and a slide to the right for this one.
     */
    public final void exitWithAnimation() {
        finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * Builds the reset body: phone and password plus device model, screen, aid, package name,
     * version numbers and channel ids from GameUtil and AppInfo. Any exception while collecting
     * these fields makes it return null instead of a partial body.
     */
    public final String buildResetRequest(String phoneNumber, String password) {
        String result;
        try {
            JSONObject object = new JSONObject();
            object.put("phoneNum", phoneNumber);
            object.put("pwd", password);

            GameUtil util = GameUtil.getInstance();
            String aid = PhoneInfoUser.getAid(context);
            String packageName = context.getPackageName();
            String model = DeviceInfo.getModel();
            String screen = DeviceInfo.getScreen(context);
            int compVer = AppInfo.getCompVersion(context);
            int mainVersion = AppInfo.getMainVersion(context);
            int otaVer = util.getOTAVersion();
            int chID = util.getApkMainCh();
            int subChID = util.getApkSubCh();

            object.put("aid", aid);
            object.put("pkgName", packageName);
            object.put("model", model);
            object.put("screen", screen);
            object.put("compVer", compVer);
            object.put("mainVer", mainVersion);
            object.put("otaVer", otaVer);
            object.put("chid", chID);
            object.put("subchid", subChID);
            object.put("grade", 1);
            result = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
            Log.d(TAG, "excepiton = " + e.getMessage());
        }
        return result;
    }

    /**
     * Validates the phone, requests a code asynchronously and starts the resend countdown. The
     * request uses type argument 2; a non-empty reply goes to handleCodeResponse, and an empty
     * reply or failure shows a toast.
     */
    public final void sendSmsCode() {
        SmsCodeManager manager = SmsCodeManager.getInstance();
        String phoneNumber = validatePhone(manager);
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        manager.sendIdentifyCode(phoneNumber, 2, new SmsCodeManager.IdentifyCodeCallback() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    handleCodeResponse(response);
                } else {
                    String msg = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.show(context, msg);
                    Log.d(TAG, "response is null");
                }
            }

            @Override
            public void onFailed(String msgFailed) {
                String msg = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                Log.d(TAG, "msgFailed = " + msgFailed);
                ToastUtil.show(context, msg);
            }
        }, context);

        // The "code sent" toast and the countdown start right away, before any reply, so they
        // appear even if the send later fails.
        String msg = ResourceUtil2.getString(context, R.string.user_get_code_has_send);
        ToastUtil.show(context, msg);
        if (getCodeButton == null || countdownText == null) {
            return;
        }
        getCodeButton.setVisibility(View.GONE);
        countdownText.setVisibility(View.VISIBLE);
        // Shows 60 immediately; the first tick one second later turns it into 59.
        countdownSeconds = 60;
        String indentifyCode = ResourceUtil2.getString(context, R.string.user_get_indentify_code_again);
        countdownText.setText(countdownSeconds + indentifyCode);
        timerHandler.removeMessages(100);
        timerHandler.sendEmptyMessageDelayed(100, 1000);
    }

    /**
     * Decrypts the code reply with PayUtil and CommonData.AESKey. A decrypt failure leaves data
     * null, which only logs. Status "1" with flag "0" stores the code; flags "1" and "2" show the
     * limit and not-bound messages, with the server msg used when present.
     */
    public final void handleCodeResponse(String response) {
        String data = null;
        try {
            data = PayUtil.decrypt(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
        }
        // the decrypted data carries the verification code, so only its size is logged
        LogUtil.debug(TAG, "data length = " + (data == null ? 0 : data.length()));
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                // A missing status defaults to "0" and is treated as a failed request.
                String status = object.optString("status", "0");
                if (TextUtils.equals(status, "1")) {
                    String flag = object.optString("flag", "0");
                    String msg = object.optString("msg");
                        LogUtil.debug(TAG, "handleMsgData: " + flag + ", " + msg);
                    if (TextUtils.equals(flag, "0")) {
                        String code = object.optString("code");
                            if (!TextUtils.isEmpty(code)) {
                            // These keys are exactly the ones verifyCode reads, and the stored
                            // time is what drives its 30-minute expiry.
                            msgPrefs.edit().putString("MSG_CODE_" + phoneInput.getText().toString().trim(), code).apply();
                            msgPrefs.edit().putLong("MSG_TIME_" + phoneInput.getText().toString().trim(), System.currentTimeMillis()).apply();
                        } else {
                            Log.d(TAG, "code is empty");
                        }
                    } else if (TextUtils.equals(flag, "1")) {
                        String defaultMsg = ResourceUtil2.getString(context, R.string.user_get_code_reach_limit);
                            ToastUtil.show(context, TextUtils.isEmpty(msg) ? defaultMsg : msg);
                    } else if (TextUtils.equals(flag, "2")) {
                        String defaultMsg = ResourceUtil2.getString(context, R.string.user_phone_num_un_bound);
                            ToastUtil.show(context, TextUtils.isEmpty(msg) ? defaultMsg : msg);
                        } else {
                            //  暂无处理
                        Log.d(TAG, "暂无处理");
                    }
                } else {
                    String msg = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.show(context, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "exception = " + e.getMessage());
            }
        } else {
            Log.d(TAG, "data is empty");
        }
    }

    /**
     * Hides the soft keyboard using the window token of the given view; a null view or a missing
     * input manager does nothing.
     */
    public final void hideKeyboard(final View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Looks up the views, sets their listeners and sets the enabled state of both step buttons.
     * The watchers use buttons that are assigned further down; they only run on text changes, so
     * the order of these assignments matters.
     */
    public final void initViews() {
        ViewFinder utility = ViewFinder.getInstance(context);
        backTv = (ImageView) utility.findTaggedView(rootView, R.id.iv_back, 0);
        backTv.setOnClickListener(this);
        TextView title = findViewById(R.id.title);

        // Light-style themes get the black back icon and dark title text.
        if (BuildFlags.isWhiteTheme() || BuildFlags.isLightTheme() || BuildFlags.isSimpleTheme()) {
            backTv.setImageResource(R.drawable.button_back_normal_black);
            title.setTextColor(getResources().getColor(R.color.color_333333));
        }

        firstStepLayout = findViewById(R.id.first_step);
        phoneInput = findViewById(R.id.et_input_phone_number);
        // The watcher is attached only when no phone was passed in; a pre-filled number gets no
        // watcher.
        if (TextUtils.isEmpty(initialPhone)) {
            phoneInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Emptying the phone field also clears the code, because a code belongs to one
                    // number.
                    if (TextUtils.isEmpty(s) && codeInput != null) {
                        codeInput.setText("");
                    }
                    // Next is enabled only for an 11-character phone and a 6-character code after
                    // trimming; an 11-character phone with a 5-character code keeps it disabled.
                    if (phoneInput.getText().toString().trim().length() == 11 && codeInput.getText().toString().trim().length() == 6) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                    nextButton.setTextColor(ResourceUtil2.getColor(context,
                            nextButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                    // In reset mode this watcher fires from the pre-fill below before
                    // clearPhoneInputButton is looked up, which is why this null check is here.
                    if (clearPhoneInputButton != null) {
                        clearPhoneInputButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else {
            phoneInput.setText(initialPhone);
        }

        codeInput = findViewById(R.id.et_input_identify_code);
        codeInput.setOnEditorActionListener(
                (v, actionId, event) -> this.onEditorAction(v, actionId, event));
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(phoneInput.getText().toString().trim().length() == 11 && codeInput.getText().toString().trim().length() == 6) {
                    nextButton.setEnabled(true);
                }
                else {
                    nextButton.setEnabled(false);
                }
                nextButton.setTextColor(ResourceUtil2.getColor(context,
                        nextButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                clearCodeInputButton.setVisibility(codeInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            }
        });

        // Tag 1 routes clicks on this button to sendSmsCode through onClick.
        getCodeButton = (TextView) utility.findTaggedView(rootView, R.id.tv_get_indentify_code, 1);
        getCodeButton.setOnClickListener(this);
        countdownText = (TextView) findViewById(R.id.tv_time_down);

        nextButton = (TextView) utility.findTaggedView(rootView, R.id.tv_next_step, 2);
        ButtonStyler.setBgDrawable(
                nextButton,
                LayoutInflaterUtil.getDrawable(context, "user_button_bg_selector"), "tv_next_step");
        // 设置点击按钮的颜色
        nextButton.setEnabled(false);
        nextButton.setTextColor(ResourceUtil2.getColor(context,
                nextButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
        nextButton.setOnClickListener(this);

        secondStepLayout = findViewById(R.id.second_step);
        newPwdInput = findViewById(R.id.et_set_new_pwd);
        surePwdInput = findViewById(R.id.et_sure_new_pwd);

        newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 最多20位
                int count = s.length();
                // Pasting 25 characters keeps the first 20 and moves the caret to the end. The
                // setText call runs this watcher again with 20 characters, which does not pass the
                // check, so it does not loop.
                if (count > 20) {
                    String msg = ResourceUtil2.getString(context, R.string.account_password_length);
                    ToastUtil.show(context, msg);
                    newPwdInput.setText(s.subSequence(0, 20));
                    newPwdInput.setSelection(20);
                }
                Editable editable = newPwdInput.getText();
                // Emptying the new password also clears the confirmation, so an old match cannot
                // keep finish enabled.
                if (TextUtils.isEmpty(editable) && surePwdInput != null) {
                    surePwdInput.setText("");
                }
                // 设置完成按钮是否可点击
                if (!TextUtils.isEmpty(editable)
                        && newPwdInput.getText().toString().trim()
                        .equals(surePwdInput.getText().toString().trim())) {
                    finishButton.setEnabled(true);
                } else {
                    finishButton.setEnabled(false);
                }

                finishButton.setTextColor(ResourceUtil2.getColor(context,
                        finishButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                clearNewPwdInputButton.setVisibility(
                        TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
            }
        });

        surePwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 设置完成按钮是否可点击
                if (!TextUtils.isEmpty(s)
                        && newPwdInput.getText().toString().trim()
                        .equals(surePwdInput.getText().toString().trim())) {
                    finishButton.setEnabled(true);
                } else {
                    finishButton.setEnabled(false);
                }
                finishButton.setTextColor(ResourceUtil2.getColor(context,
                        finishButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                clearSurePwdInputButton.setVisibility(
                        TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });

        finishButton = (TextView) utility.findTaggedView(rootView, R.id.tv_finish, 3);
        ButtonStyler.setBgDrawable(finishButton,
                LayoutInflaterUtil.getDrawable(context, "user_button_bg_selector"), "mTv_finish");
        finishButton.setEnabled(false);
        finishButton.setTextColor(ResourceUtil2.getColor(context,
                finishButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
        finishButton.setOnClickListener(this);
        // Reset mode fills the phone from saved prefs, locks the field and puts focus in the code
        // input.
        if (resetMode) {
            title.setText(R.string.user_info_reset_password);
            String phone = SpStateNative.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
            phoneInput.setText(phone);
            phoneInput.setEnabled(false);
            codeInput.setFocusable(true);
            codeInput.requestFocus();
            codeInput.setSelection(0);
        }
        clearPhoneInputButton = (ImageView) findViewById(R.id.iv_clear_number);
        clearPhoneInputButton.setOnClickListener(v -> ForgotPasswordActivity.this.clearPhoneInput(v));
        // The clear buttons start visible only if their field already holds text, for example a
        // pre-filled phone.
        clearPhoneInputButton.setVisibility(phoneInput.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);

        clearCodeInputButton = (ImageView) findViewById(R.id.iv_clear_code);
        clearCodeInputButton.setOnClickListener(v -> ForgotPasswordActivity.this.clearCodeInput(v));
        clearCodeInputButton.setVisibility(codeInput.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);
        clearNewPwdInputButton = (ImageView) findViewById(R.id.iv_clear_set_new_pwd);
        clearNewPwdInputButton.setOnClickListener(v -> ForgotPasswordActivity.this.clearNewPwdInput(v));
        clearNewPwdInputButton.setVisibility(newPwdInput.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);
        clearSurePwdInputButton = (ImageView) findViewById(R.id.iv_clear_sure_new_pwd);
        clearSurePwdInputButton.setOnClickListener(v -> ForgotPasswordActivity.this.clearSurePwdInput(v));
        clearSurePwdInputButton.setVisibility(surePwdInput.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);
        eyeToggle = (ImageView) utility.findTaggedView(rootView, R.id.iv_switch, 4);
        eyeToggle.setOnClickListener(this);
        // 是否可编辑
        boolean editable = getIntent().getBooleanExtra("editable", true);
        if (!editable) {
            phoneInput.setEnabled(false);
            phoneInput.setFocusable(false);
            clearPhoneInputButton.setVisibility(View.GONE);
            findViewById(R.id.phone_number_underline).setVisibility(View.GONE);
        }
    }
}
