/*
 * Lets the user bind a phone number to the account in two steps: request an SMS code, then submit
 * the number with that code. The code request goes through SmsCodeManager, and a decrypted,
 * successful reply stores the code and its arrival time in codePrefs under keys ending in the
 * phone number. A main-thread handler then counts down 60 seconds before the get-code button comes
 * back. Submitting checks the inputs against that cached code and a 30-minute age limit, then
 * posts an AES-encrypted JSON body with the number, the account id or original number, and app and
 * device details. The server's status and flag pick the toast; on success the number is saved to
 * userPrefs and the screen closes.
 */
package com.bravorio.fsds.account;

import com.bravorio.version.AppInfo;

import retrofit2.Callback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.ppp.ali.PU;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.fsds.util.log.LogUtil;

import device.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtenor.kxqp.util.ButtonStyler;
import com.galtenor.kxqp.util.LayoutInflaterUtil;

import phoneinfo.PhoneInfoUser;

/**
 * The same instance is the click listener for the back, get-code and bind buttons, and onClick
 * tells them apart only by their numeric view tags.
 */
public class VerifiedPhoneActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "BoundPhoneNumActivity";
    private Context context;

    @NonNull
    @Override
    public String getPageName() {
        // Also used as the "da_activity" value in the onCreate report, so changing it changes what
        // the report records.
        return "绑定手机号";
    }

    private View rootView;

    private ImageView backButton;//返回按钮

    private EditText phoneEdit;//手机号输入框
    private EditText codeEdit;//验证码输入框
    private TextView getCodeButton;//获取验证码
    private TextView countdownText;//倒计时文本
    private TextView boundButton;//绑定按钮

    /**
     * Seconds left before a new code may be requested; set to 60 by requestIdentifyCode and
     * lowered by one on each handler tick.
     */
    private int countdown;//倒计时时间
    /**
     * The "USERINFO" store: USER_ID is read from it when building the bind request, and the bound
     * number is written to it on success.
     */
    private SharedPreferences userPrefs;
    /**
     * Comes from the "phone_num" intent extra and may be null; it is sent with the code request
     * and is the bind request's fallback when there is no user id.
     */
    private String originalPhone;//原手机号
    /**
     * The "MSG_INDENTIFY_CODE" store, which maps "MSG_CODE_<phone>" to the last code received and
     * "MSG_TIME_<phone>" to when it arrived.
     */
    private SharedPreferences codePrefs;
    private ImageView clearPhoneButton;
    private ImageView clearCodeButton;

    //控制倒计时用的
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 100 is the countdown tick. Each tick reposts itself one second later until
            // countdown reaches 0, so a countdown started at 60 shows 59 after one second and 0
            // after 60. The tick after that finds 0, shows the get-code button again and hides the
            // text, about 61 seconds after the click.
            switch (msg.what) {
                case 100:
                    if (getCodeButton != null && countdownText != null) {
                        if (countdown > 0) {
                            countdown--;
                            String string = ResourceUtil2.getString(context, R.string.user_get_indentify_code_again);
                            countdownText.setText(countdown + string);
                            // Dropping any pending tick before posting keeps one tick in the
                            // queue, so the countdown never runs at double speed.
                            handler.removeMessages(100);
                            handler.sendEmptyMessageDelayed(100, 1000);
                        } else {
                            getCodeButton.setVisibility(View.VISIBLE);
                            countdownText.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field so the handler and the anonymous callbacks can reach resources and
        // toasts through it.
        this.context = this;
        BiReport.builder().putKey("da_activity", getPageName()).putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        userPrefs = getSharedPreferences("USERINFO", MODE_PRIVATE);
        codePrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", MODE_PRIVATE);

        // If inflation returns null, no content is set and initViews never runs, so every view
        // field stays null.
        rootView = ResourceUtil2.inflate(context, R.layout.activity_bound_phone_num);

        originalPhone = getIntent().getStringExtra("phone_num");
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes pending countdown ticks so none runs against this activity's views after it is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returning true consumes the GO action, so the phone field does nothing further on it; any
     * other action returns false and gets the default handling.
     */
    private static boolean isDoneAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            return true;
        }
        return false;
    }

    private void initViews() {
        ViewFinder finder = ViewFinder.from(context);
        // onClick relies on view tags 0, 1 and 2 for back, get-code and bind, so any view given
        // this listener must carry one of those numeric tags.
        backButton = (ImageView) finder.findView(rootView, R.id.iv_back, 0);
        if (BuildFlags.isLightSkin() || BuildFlags.isWhiteSkin() || BuildFlags.isPlainSkin()) {
            backButton.setImageResource(R.drawable.button_back_normal_black);
        }
        TextView title = findViewById(R.id.title);
        if (BuildFlags.isLightSkin() || BuildFlags.isWhiteSkin() || BuildFlags.isPlainSkin()) {
            title.setTextColor(ResourceUtil2.getColor(context, R.color.color_333333));
        }

        backButton.setOnClickListener(this);

        phoneEdit = (EditText) findViewById(R.id.et_input_phone_number);
        // The phone and code watchers share one rule: bind is enabled only when the trimmed phone
        // has exactly 11 characters and the trimmed code exactly 6. The text colour follows the
        // enabled state.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the phone also clears the code, which in turn fires the code watcher
                // and hides its clear button.
                if (TextUtils.isEmpty(s)) {
                    if (phoneEdit != null)
                        codeEdit.setText("");
                }
                int phoneNumLength = phoneEdit.getText().toString().trim().length();
                int codeLength = codeEdit.getText().toString().trim().length();
                if (phoneNumLength == 11 && codeLength == 6) {
                    boundButton.setEnabled(true);
                } else {
                    boundButton.setEnabled(false);
                }
                boundButton.setTextColor(ResourceUtil2.getColor(context, boundButton.isEnabled() ?
                        R.color.app_title_white : R.color.image_item_text_color));
                clearPhoneButton.setVisibility(phoneEdit.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            }

        });
        codeEdit = (EditText) findViewById(R.id.et_input_identify_code);
        // This is set after the watchers are added; they run only on later edits, by which time
        // the buttons they touch are assigned.
        phoneEdit.setOnEditorActionListener((v, actionId, event) -> {
            return isDoneAction(v, actionId, event);
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int phoneNumLength = phoneEdit.getText().toString().trim().length();
                int codeLength = codeEdit.getText().toString().trim().length();
                if (phoneNumLength == 11 && codeLength == 6) {
                    boundButton.setEnabled(true);
                } else {
                    boundButton.setEnabled(false);
                }
                boundButton.setTextColor(ResourceUtil2.getColor(context, boundButton.isEnabled() ?
                        R.color.app_title_white : R.color.image_item_text_color));

                clearCodeButton.setVisibility(codeEdit.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        getCodeButton = (TextView) finder.findView(rootView, R.id.tv_get_indentify_code, 1);
        getCodeButton.setOnClickListener(this);
        countdownText = (TextView) findViewById(R.id.tv_time_down);
        boundButton = (TextView) finder.findView(rootView, R.id.tv_bound_phone_num, 2);
        ButtonStyler.setBgDrawable(boundButton, LayoutInflaterUtil.getDrawableByName(context, "user_button_bg_selector"), "tv_bound_phone_num");
        boundButton.setOnClickListener(this);
        ButtonStyler.setBgDrawable(boundButton, LayoutInflaterUtil.getDrawableByName(context, "user_button_bg_selector"), "identify_bound_new");
        // Starts disabled because both fields start empty; only the watchers turn it back on.
        boundButton.setEnabled(false);
        boundButton.setTextColor(ResourceUtil2.getColor(context, boundButton.isEnabled() ?
                R.color.app_title_white : R.color.image_item_text_color));
        clearPhoneButton = (ImageView) findViewById(R.id.iv_clear_number);
        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
            }
        });
        // The clear buttons start hidden for empty fields, and the watchers then keep their
        // visibility in step with the text.
        clearPhoneButton.setVisibility(phoneEdit.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
        clearCodeButton = (ImageView) findViewById(R.id.iv_clear_code);
        clearCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeEdit.setText("");
            }
        });
        clearCodeButton.setVisibility(codeEdit.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The tag must be a numeric string, because Integer.parseInt turns it into the case to
        // run.
        int tag = Integer.parseInt(v.getTag().toString());

        switch (tag) {
            case 0:
                hideKeyboard(backButton);//返回并隐藏键盘
                finish();
                break;

            case 1:
                requestIdentifyCode();//获取验证码
                break;

            case 2://绑定
                submitBind();
                hideKeyboard(boundButton);
                break;
        }
    }

    /**
     * 提交绑定
     */
    private void submitBind() {
        // Checks run in order, and each failure shows a toast and stops: network, empty phone,
        // phone format, empty code, code age, then code match. Only after all pass is the loading
        // dialog shown and the request sent.
        if (!PhoneInfoUser.isNetworkAvailable(context)) {
            String string = ResourceUtil2.getString(context, R.string.network_unavailable);
            ToastUtil.show(context, string);
            return;
        }
        //先获取手机号进行判空
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            String string = ResourceUtil2.getString(context, R.string.user_input_phone_number);
            ToastUtil.show(context, string);
            return;
        }

        if (!SmsCodeManager.getInstance().isPhoneNumber(phone)) {
            String string = ResourceUtil2.getString(context, R.string.user_input_legal_phone_number);
            ToastUtil.show(context, string);
            return;
        }

        if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
            String string = ResourceUtil2.getString(context, R.string.user_input_indentify_code);
            ToastUtil.show(context, string);
            return;
        }

        // The cached code defaults to an empty string, and since an empty input was rejected
        // above, a number with no cached code always fails the match below with the code error.
        String smsCode = codeEdit.getText().toString().trim();

        //判断验证码是否失效
        String code = codePrefs.getString("MSG_CODE_" + phoneEdit.getText().toString().trim(), "");

        // Time is 0 when no code was ever stored for this exact number, and the age check below
        // then skips it.
        long previous = codePrefs.getLong("MSG_TIME_" + phoneEdit.getText().toString().trim(), 0);

        // Elapsed whole minutes, rounded down by integer division. A code stored 31 minutes ago
        // gives 31 and is expired; one stored 30 minutes 59 seconds ago gives 30 and still passes,
        // because the test is strictly greater than 30.
        int diffTime = (int) ((System.currentTimeMillis() - previous) / (1000 * 60));
        Log.d(TAG, "diffTime = " + diffTime);
        if (diffTime > 30 && previous != 0) {
            String string = ResourceUtil2.getString(context, R.string.user_get_code_has_died);
            ToastUtil.show(context, string);
            return;
        }

        //判断验证码是否正确
        if (!TextUtils.equals(smsCode, code)) {
            String string = ResourceUtil2.getString(context, R.string.user_get_code_error);
            ToastUtil.show(context, string);
            return;
        }

        LoadingDialog dialog = LoadingDialog.getInstance();
        dialog.init(context);
        dialog.show(R.string.user_bounding);

        // Null here means neither a user id nor an original number was found, or building the JSON
        // failed; the else branch then reports a user-info error.
        String para = buildBindRequest(phone);

        if (!TextUtils.isEmpty(para)) {
            // The whole JSON string is encrypted and posted as the body; the reply is parsed in
            // checkBoundResult without decrypting.
            String data = AES.encrypt(para);
            HttpClient.getInstance().postAsync(CommonData.BOUND_PHONE_URL, data, new HttpClient.Callback() {
                @Override
                public void onFailed(String msg) {
                    // Both callbacks close the dialog first, so it goes away whatever the result.
                    dialog.dismiss();

                    Log.d(TAG, "onFailed = " + msg);
                    String string = ResourceUtil2.getString(context, R.string.server_exception);
                    ToastUtil.show(context, string);
                }

                @Override
                public void onSuccess(String response) {
                    dialog.dismiss();
                    if (TextUtils.isEmpty(response)) {
                        Log.d(TAG, "response is empty");
                        String string = ResourceUtil2.getString(context, R.string.server_exception);
                        ToastUtil.show(context, string);
                        return;
                    }
                    // The phone passed on is the value checked above, not a fresh read of the
                    // field, so edits made while the request is in flight do not change what gets
                    // saved.
                    checkBoundResult(phone, response);
                }
            });
        } else {
            Log.d(TAG, "data is empty");
            String string = ResourceUtil2.getString(context, R.string.userinfo_error);
            ToastUtil.show(context, string);
        }
    }

    /**
     * 检查绑定结果
     */
    private void checkBoundResult(String phone, String response) {
        try {
            LogUtil.debug(TAG, "checkBoundResult: " + response);
            // Anything that is not a JSON object throws here and ends in the generic
            // server-exception toast below.
            JSONObject obj = new JSONObject(response);
            String status = obj.optString("status");
            String flag = obj.optString("flag");
            String msg = obj.optString("msg");
            LogUtil.debug(TAG, "checkBoundResult: status = " + status + ", flag = " + flag + ", msg = " + msg);
            // Status "1" means the request was handled; flag then gives the result: "1" bound, "2"
            // number already bound to another account, "3" bind failed. In each of these the
            // server's msg is shown if present, and the local string otherwise.
            if (TextUtils.equals(status, "1")) {
                if (TextUtils.equals(flag, "1")) {
                    String string = ResourceUtil2.getString(context, R.string.user_bound_success);
                    ToastUtil.show(context, TextUtils.isEmpty(msg) ? string : msg);
                    // The new number is written both as the phone entry and as USER_NAME, so later
                    // reads of either see the bound number.
                    SpStateNative.getInstance().putString(userPrefs, CommonData.USER_PHONENUMBER, phone);
                    SpStateNative.getInstance().putString(userPrefs, "USER_NAME", phone);
                    // The screen closes only on success; every other path leaves it open for
                    // another try.
                    finish();
                } else if (TextUtils.equals(flag, "2")) {
                    String string = ResourceUtil2.getString(context, R.string.user_phone_has_bound_other);
                    ToastUtil.show(context, TextUtils.isEmpty(msg) ? string : msg);
                } else if (TextUtils.equals(flag, "3")) {
                    String string = ResourceUtil2.getString(context, R.string.user_phone_num_bound_failed);
                    ToastUtil.show(context, TextUtils.isEmpty(msg) ? string : msg);
                } else {
                    String string = ResourceUtil2.getString(context, R.string.server_exception);
                    ToastUtil.show(context, string);
                }
            } else {
                // For any status other than "1", the server's msg is still preferred over the
                // generic text.
                String string = ResourceUtil2.getString(context, R.string.server_exception);
                ToastUtil.show(context, TextUtils.isEmpty(msg) ? string : msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "checkBoundResult: exception = " + e.getMessage());
            String string = ResourceUtil2.getString(context, R.string.server_exception);
            ToastUtil.show(context, string);
        }
    }

    /**
     * Returns the trimmed number when it is non-empty, passes the manager's format check and the
     * network is up; otherwise it shows the matching toast and returns null. Unlike submitBind,
     * the network is checked last here.
     */
    private String validatePhone(SmsCodeManager manager) {
        // 校验手机号与网络
        if (phoneEdit != null) {
            String phone = phoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                String string = ResourceUtil2.getString(context, R.string.user_input_phone_number);
                ToastUtil.show(context, string);
                return null;
            }

            if (!manager.isPhoneNumber(phone)) {
                String string = ResourceUtil2.getString(context, R.string.user_input_legal_phone_number);
                ToastUtil.show(context, string);
                return null;
            }

            if (!PhoneInfoUser.isNetworkAvailable(context)) {
                String string = ResourceUtil2.getString(context, R.string.network_unavailable);
                ToastUtil.show(context, string);
                return null;
            }
            return phone;
        } else {
            // Only reached when the phone field was never set, for example when inflation failed;
            // no toast is shown then.
            Log.d(TAG, "获取不到控件");
        }

        return null;
    }

    /**
     * 整合请求的数据
     */
    private String buildBindRequest(String phone) {
        // The app and device values are gathered into typed holders first, and then copied key by
        // key into a flat JSON object.
        BindRequest request = new BindRequest();
        AppInfo appInfo = new AppInfo();
        DeviceParams deviceInfo = new DeviceParams();
        AccountInfo accountInfo = new AccountInfo();
        request.appInfo = appInfo;
        request.deviceInfo = deviceInfo;
        request.accountInfo = accountInfo;

        GameUtil gameUtil = GameUtil.getInstance();
        appInfo.channelId = gameUtil.getApkMainCh();
        appInfo.subChannelId = gameUtil.getApkSubCh();
        appInfo.packageName = this.getPackageName();
        deviceInfo.aid = PhoneInfoUser.getAid(context);
        deviceInfo.androidVersion = DeviceInfo.getAndroidVersion();
        deviceInfo.sdkVersion = DeviceInfo.getSdkVersion();
        deviceInfo.model = DeviceInfo.getModel();
        deviceInfo.screen = DeviceInfo.getScreenInfo(context);
        deviceInfo.netType = DeviceInfo.getNetType(context);
        deviceInfo.memInfo = gameUtil.getTotalMemory();

        try {
            JSONObject parameters = new JSONObject();
            parameters.put("phoneNum", phone);
            // USER_ID of 0 is taken to mean there is no logged-in user id.
            int userId = SpStateNative.getInstance().getInt(userPrefs, "USER_ID");
            /*
             * 有用户 ID 时传 rid，否则传原手机号；
             * 两者都没有时不生成请求数据
             */
            if (userId != 0) {
                parameters.put("rid", userId);
            } else {
                Log.d(TAG, "userId = " + userId);
                if (!TextUtils.isEmpty(originalPhone)) {
                    parameters.put("originalPhoneNum", originalPhone);
                } else {
                    // With neither identifier, the method returns before any device data is added,
                    // and no request is sent.
                    return null;
                }
            }
            parameters.put("chid", request.appInfo.channelId);
            parameters.put("subchid", request.appInfo.subChannelId);
            parameters.put("pkgName", request.appInfo.packageName);
            parameters.put("aid", request.deviceInfo.aid);
            parameters.put("andVer", request.deviceInfo.androidVersion);
            parameters.put("sdkVer", request.deviceInfo.sdkVersion);
            parameters.put("model", request.deviceInfo.model);
            parameters.put("screen", request.deviceInfo.screen);
            parameters.put("netType", request.deviceInfo.netType);
            parameters.put("memInfo", request.deviceInfo.memInfo);
            // A fixed value of 1 is sent on every bind request.
            parameters.put("grade", 1);
            return parameters.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "excepiton = " + e.getMessage());
        }

        return null;
    }

    /**
     * 请求验证码
     */
    private void requestIdentifyCode() {
        // 获取短信验证码
        SmsCodeManager manager = SmsCodeManager.getInstance();
        // A null or empty result means validatePhone already showed the reason, so nothing more is
        // needed here.
        String phone = validatePhone(manager);

        if (TextUtils.isEmpty(phone)) return;

        // The reply comes back through the callback; only a non-empty reply is handed to
        // handleCodeResponse, and both an empty reply and a failure show the same get-code-failed
        // toast.
        manager.sendRequest(phone, originalPhone, 3, new SmsCodeManager.IdentifyCodeCallback() {
            @Override
            public void onResponse(String response) {
                LogUtil.debug(TAG, "response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    handleCodeResponse(response);
                } else {
                    String string0 = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.show(context, string0);
                    Log.d(TAG, "response is null");
                }
            }

            @Override
            public void onFailed(String msgFailed) {
                String string = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                Log.d(TAG, "msgFailed = " + msgFailed);
                ToastUtil.show(context, string);

            }
        }, context);
        // 短信请求是异步的，此处先行提示已发送
        String string = ResourceUtil2.getString(context, R.string.user_get_code_has_send);
        // This toast and the countdown below start at once, before the reply arrives, so they
        // appear even when the request later fails.
        ToastUtil.show(context, string);

        // UI 倒计时操作
        if (getCodeButton != null && countdownText != null) {
            getCodeButton.setVisibility(View.GONE);
            countdownText.setVisibility(View.VISIBLE);
            // Starting at 60 with the first tick one second later gives a wait of about 61 seconds
            // before the button returns.
            countdown = 60;
            String string0 = ResourceUtil2.getString(context, R.string.user_get_indentify_code_again);
            countdownText.setText(countdown + string0);
            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, 1000);
        }
    }

    /**
     * 解密验证码请求的返回，成功时按手机号缓存验证码和获取时间
     */
    private void handleCodeResponse(String response) {
        String data = null;
        try {
            // If decryption throws, data stays null and the empty-data branch below only logs.
            data = PU.decrypt(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
        }
        LogUtil.debug(TAG, "data = " + data);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A missing status counts as "0" and shows the failure toast; a missing flag
                // counts as "0" and is handled as a code being delivered.
                String status = jsonObject.optString("status", "0");
                if (TextUtils.equals(status, "1")) {
                    String flag = jsonObject.optString("flag", "0");
                    String msg = jsonObject.optString("msg");
                    LogUtil.debug(TAG, "handleMsgData: " + flag + " " + msg);
                    if (TextUtils.equals(flag, "0")) {
                        String code = jsonObject.optString("code");
                        if (!TextUtils.isEmpty(code)) {
                            // The keys use the phone field's text at the time the reply arrives.
                            // If the user changed the number in between, the code is stored under
                            // the new number, and submitBind will look it up there. Two separate
                            // apply calls save the code and its time.
                            codePrefs.edit().putString("MSG_CODE_" + phoneEdit.getText().toString().trim(), code).apply();
                            codePrefs.edit().putLong("MSG_TIME_" + phoneEdit.getText().toString().trim(),
                                    System.currentTimeMillis()).apply();
                        } else {
                            Log.d(TAG, "code is empty");
                        }
                    } else if (TextUtils.equals(flag, "1")) {
                        // Flag "1" shows the limit message and flag "2" the already-bound message,
                        // each preferring the server's msg when it is present.
                        String string = ResourceUtil2.getString(context, R.string.user_get_code_reach_limit);
                        ToastUtil.show(context, TextUtils.isEmpty(msg) ? string : msg);
                    } else if (TextUtils.equals(flag, "2")) {
                        String string = ResourceUtil2.getString(context, R.string.user_phone_has_bound_other);
                        ToastUtil.show(context, TextUtils.isEmpty(msg) ? string : msg);
                    } else {
                        Log.d(TAG, "暂无处理");
                    }
                } else {
                    String string = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.show(context, string);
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
     * 隐藏键盘
     */
    private void hideKeyboard(View v) {
        if (v == null) return;
        // Hides the soft keyboard for the window the given view is attached to; it does nothing
        // when the view or the input service is null.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
