/*
 * Runs a two-step screen for verifying a phone number by SMS code. Step 1 asks yes or no: no
 * closes the page, and yes reveals step 2 with the phone and code inputs. Requesting a code sends
 * the number through SmsCodeManager and starts a 60-second countdown driven by countdownHandler.
 * The callback's response is turned by PU.decrypt into JSON, and a returned code is saved with its
 * time in the MSG_INDENTIFY_CODE preferences, keyed by phone number. Submitting compares the typed
 * code with the stored one within a 30-minute window, and on a match may start the activity named
 * in the targetActivity extra before closing.
 */
package com.bravorio.fsds.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ViewFinder;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.ppp.ali.PU;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtenor.kxqp.util.LayoutInflaterUtil;
import com.galtenor.kxqp.util.ButtonStyler;

import phoneinfo.PhoneInfoUser;

public class PhoneVerifyActivity extends BaseActivity implements View.OnClickListener {

    public final String TAG = "SetEmailActivity";
    public Context context;
    public Handler countdownHandler;
    /**
     * Seconds left before the request button comes back; requestIdentifyCode sets it to 60 and the
     * handler lowers it by one per tick.
     */
    public int countdown;
    // id of the view currently being looked up in initViews
    public int pendingViewId;

    public EditText phoneInput;
    public EditText codeInput;
    public TextView codeButton;
    public TextView nextButton;
    public TextView countdownText;

    public RelativeLayout step1Layout;
    public LinearLayout step2Layout;

    public TextView noButton;
    public TextView yesButton;

    public ImageView backButton;
    public TextView titleText;
    /**
     * Holds, per phone number, the last received code under MSG_CODE_ plus the number, and its
     * receive time in milliseconds under MSG_TIME_ plus the number.
     */
    public SharedPreferences prefs;
    public PhoneVerifyActivity() {
        pendingViewId = 0;
        // Built in the constructor, before onCreate and initViews, so the handler checks the views
        // for null before using them.
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 100) {
                    if (codeButton != null && countdownText != null) {
                        // Example: starting at 60, the ticks show 59 down to 0 and the next tick
                        // restores the button, about 61 seconds after the request.
                        if (countdown > 0) {
                            countdown--;
                            String each_second_to_reget = ResourceUtil2.getString(context, R.string.user_get_indentify_code_again);
                            countdownText.setText(countdown + each_second_to_reget);
                            // Removing pending ticks before posting the next keeps a single
                            // one-second chain, even after a second request restarts the count.
                            countdownHandler.removeMessages(100);
                            countdownHandler.sendEmptyMessageDelayed(100, 1000);
                        } else {
                            codeButton.setVisibility(View.VISIBLE);
                            countdownText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // closePage hides the keyboard and applies the slide-out animation.
        closePage();
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by the tag strings that initViews gives each view, so a tag changed in
        // one place must change in the other.
        if ("LockAppActivity_yes".equals(v.getTag())) {
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.VISIBLE);
            titleText.setText(getResources().getString(R.string.identify_phone_number));
            return;
        }
        if ("LockAppActivity_no".equals(v.getTag())) {
            closePage();
            return;
        }
        if ("LockAppActivity_back".equals(v.getTag())) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            closePage();
            return;
        }
        if ("LockAppActivity_indentify".equals(v.getTag())) {
            requestIdentifyCode();
            return;
        }
        if ("LockAppActivity_emit".equals(v.getTag())) {
            verifyIdentifyCode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(LayoutInflaterUtil.getLayoutId(this, "activity_lock_email"));
        // Private preferences, so stored codes persist across launches of this screen until
        // overwritten.
        prefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick, so no message runs against the activity after it is
        // destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    public final void verifyIdentifyCode() {
        // The same checks as a request are applied, including network availability, so a stored
        // code cannot be submitted while offline.
        if (TextUtils.isEmpty(checkPhoneNumber(SmsCodeManager.getInstance()))) {
            return;
        }

        if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
            String user_input_indentify_code = ResourceUtil2.getString(context, R.string.user_input_indentify_code);
            ToastUtil.show(context, user_input_indentify_code);
            return;
        }
        String msgCode = codeInput.getText().toString().trim();
        // Lookups use the number currently typed, so editing the number after requesting a code
        // reads another entry.
        String localMsgCode = prefs.getString("MSG_CODE_" + phoneInput.getText().toString().trim(), "");
        long lastGetTime = prefs.getLong("MSG_TIME_" + phoneInput.getText().toString().trim(), 0);
        // Whole minutes since the code arrived; integer division means 30 minutes 59 seconds gives
        // 30, which is still accepted.
        int diffTime = (int) ((System.currentTimeMillis() - lastGetTime) / (1000 * 60));
        Log.d(TAG, "diffTime = -------diffTime:" + diffTime);

        // Example: 31 minutes gives 31 > 30, which is expired. A time of 0 means nothing is stored
        // for this number and falls through to the comparison, where the empty stored code never
        // equals the non-empty input.
        if (diffTime > 30 && lastGetTime != 0) {//已失效
            String user_get_code_has_died = ResourceUtil2.getString(context, R.string.user_get_code_has_died);
            ToastUtil.show(context, user_get_code_has_died);
            return;
        }
        if (!TextUtils.equals(msgCode, localMsgCode)) {
            String user_get_code_error = ResourceUtil2.getString(context, R.string.user_get_code_error);
            ToastUtil.show(context, user_get_code_error);
            return;
        }
        //验证通过,关闭界面
        Intent intent = new Intent();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without a targetActivity extra, a correct code only closes the page; with one, a
            // component of this package is started in a new task.
            String targetActivity = bundle.getString("targetActivity", null);
            if (targetActivity != null) {
                intent.setComponent(new ComponentName(getPackageName(), targetActivity));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

        // Runs on both branches above, so the page always closes after a correct code.
        closePage();
    }

    /**
     * Returns the trimmed number only when it is non-empty, accepted by
     * SmsCodeManager.isPhoneNumber and the network is available. Otherwise it returns null after a
     * toast, or after only a log when the input view is missing.
     */
    public final String checkPhoneNumber(SmsCodeManager smsCodeManager) {
        if (phoneInput == null) {
            Log.d(TAG, "获取不到控件");
            return null;
        }
        String phoneNum = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            String user_input_phone_number = ResourceUtil2.getString(context, R.string.user_input_phone_number);
            ToastUtil.show(context, user_input_phone_number);
            return null;
        }
        if (!smsCodeManager.isPhoneNumber(phoneNum)) {
            String user_input_legal_phone_number = ResourceUtil2.getString(context, R.string.user_input_legal_phone_number);
            ToastUtil.show(context, user_input_legal_phone_number);
            return null;
        }
        // Runs only after the format check passes and before the network check.
        GameUtil.prepareEnv();
        if (!PhoneInfoUser.isNetworkAvailable(context)) {
            String network_unavailable = ResourceUtil2.getString(context, R.string.network_unavailable);
            ToastUtil.show(context, network_unavailable);
            return null;
        }
        return phoneNum;
    }

    public final void closePage() {
        if (null != phoneInput) {
            hideKeyboard(phoneInput);
        }
        finish();
        // Applied right after finish so the closing transition uses the slide-right animations.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public final void requestIdentifyCode() {
        SmsCodeManager smsCodeManager = SmsCodeManager.getInstance();
        String phoneNum = checkPhoneNumber(smsCodeManager);
        // Validation already showed its own toast, so nothing more is shown here.
        if (TextUtils.isEmpty(phoneNum)) {
            return;
        }

        // The response body goes to handleMsgData, while an empty response or onFailed only shows
        // the failure toast.
        smsCodeManager.sendIdentifyCode(phoneNum, 2, new SmsCodeManager.IdentifyCodeCallback() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    handleMsgData(response);
                } else {
                    String user_get_indentify_code_failed = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.show(context, user_get_indentify_code_failed);
                    Log.d(TAG, "response is null");
                }
            }

            @Override
            public void onFailed(String msg) {
                String user_get_indentify_code_failed = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                Log.d(TAG, "msgFailed = " + msg);
                ToastUtil.show(context, user_get_indentify_code_failed);
            }
        }, context);

        // The sent toast and the countdown start as soon as sendIdentifyCode returns, whatever
        // onResponse or onFailed later report.
        String user_get_code_has_send = ResourceUtil2.getString(context, R.string.user_get_code_has_send);
        ToastUtil.show(context, user_get_code_has_send);
        if (codeButton != null && countdownText != null) {
            codeButton.setVisibility(View.GONE);
            countdownText.setVisibility(View.VISIBLE);
            countdown = 60;
            String each_second_to_reget = ResourceUtil2.getString(context, R.string.user_get_indentify_code_again);
            countdownText.setText(countdown + each_second_to_reget);
            countdownHandler.removeMessages(100);
            countdownHandler.sendEmptyMessageDelayed(100, 1000);
        }
    }


    /**
     * Takes the raw response, passes it through PU.decrypt with CommonData.AESKey and acts on the
     * status, flag and code fields of the JSON it yields.
     */
    public final void handleMsgData(String data) {
        String status = null;
        String flag = null;
        String code = null;

        String result = null;
        try {
            // An exception leaves result null, which reaches the final else and is only logged,
            // with no toast.
            result = PU.decrypt(data, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
        }

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                // A missing status counts as "0" and gives the failure toast; only "1" continues
                // to the flag check.
                status = jsonObject.optString("status", "0");
                Log.d(TAG, "status = " + status);
                if (TextUtils.equals(status, "1")) {
                    flag = jsonObject.optString("flag", "0");
                    Log.d(TAG, "flag = " + flag);
                    if (TextUtils.equals(flag, "0")) {
                        // Code and time are saved under the number in the input when the response
                        // arrives, which is the key verifyIdentifyCode later reads.
                        code = jsonObject.optString("code");
                        Log.i(TAG, "handleMsgData: ----------------code received");
                        if (!TextUtils.isEmpty(code)) {
                            //请求成功 缓存验证码至本地和当前时间
                            prefs.edit().putString("MSG_CODE_" + phoneInput.getText().toString().trim(), code).apply();
                            //处理缓存时间点存取
                            prefs.edit().putLong("MSG_TIME_" + phoneInput.getText().toString().trim(), System.currentTimeMillis()).apply();
                        } else {
                            Log.d(TAG, "code is empty");
                        }
                    } else if (TextUtils.equals(flag, "1")) {
                        // Flag "1" and flag "2" each only show a toast and store no code; other
                        // flags are only logged.
                        String user_get_code_reach_limit = ResourceUtil2.getString(context, R.string.user_get_code_reach_limit);
                        ToastUtil.show(context, user_get_code_reach_limit);
                    } else if (TextUtils.equals(flag, "2")) {
                        String has_register = ResourceUtil2.getString(context, R.string.has_register);
                        ToastUtil.show(context, has_register);
                    } else {
                        Log.d(TAG, "暂无处理");
                    }
                } else {
                    String user_get_indentify_code_failed = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.show(context, user_get_indentify_code_failed);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "exception = " + e.getMessage());
            }
        } else {
            Log.d(TAG, "data is empty");
        }
    }

    public final void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        // The service is looked up from the saved context, and nothing is hidden if it is
        // unavailable.
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Must run after setContentView, since every lookup reads the layout set in onCreate.
     */
    public final void initViews() {
        //initNotes
        com.galtenor.kxqp.util.ButtonStyler.setBgColor(ViewFinder.find(R.id.LinearLayout1, this),
                com.galtenor.kxqp.util.LayoutInflaterUtil.getColor(context, "last_step_bg"), "LinearLayout1");
        com.galtenor.kxqp.util.ButtonStyler.setTextColor((TextView) ViewFinder.find(R.id.tv_notice, this),
                com.galtenor.kxqp.util.LayoutInflaterUtil.getColor(context, "text_phone_identify_color"), "tv_notice");

        // pendingViewId is set before each lookup, so it holds the id of the last view requested.
        pendingViewId = R.id.step1Layout;
        step1Layout = findViewById(pendingViewId);
        step1Layout.setVisibility(View.VISIBLE);

        pendingViewId = R.id.step2Layout;
        step2Layout = findViewById(pendingViewId);
        // Step 2 starts hidden and is shown only by the yes button in onClick.
        step2Layout.setVisibility(View.GONE);

        pendingViewId = R.id.btn_no;
        noButton = findViewById(pendingViewId);
        noButton.setTag("LockAppActivity_no");
        noButton.setOnClickListener(this);

        pendingViewId = R.id.btn_yes;
        yesButton = findViewById(pendingViewId);
        ButtonStyler.setBgDrawable(yesButton, com.galtenor.kxqp.util.LayoutInflaterUtil.getDrawable(context, "user_button_bg_selector"),
                "btn_yes");
        yesButton.setTag("LockAppActivity_yes");
        yesButton.setOnClickListener(this);

        pendingViewId = R.id.ib_back;
        backButton = findViewById(pendingViewId);
        backButton.setOnClickListener(this);
        backButton.setTag("LockAppActivity_back");
        pendingViewId = R.id.title;
        titleText = findViewById(pendingViewId);
        pendingViewId = R.id.et_input_phone_number;
        phoneInput = findViewById(pendingViewId);
        pendingViewId = R.id.et_set_password;
        codeInput = findViewById(pendingViewId);
        pendingViewId = R.id.tv_time_down;
        countdownText = findViewById(pendingViewId);
        pendingViewId = R.id.tv_next_step;
        nextButton = findViewById(pendingViewId);
        //初始化views
        com.galtenor.kxqp.util.ButtonStyler.setBgDrawable(nextButton, com.galtenor.kxqp.util.LayoutInflaterUtil.getDrawable(context, "user_button_bg_selector"),
                "mTvNextStep");
        // The next-step button submits the code, and the identify-code button below requests a new
        // one.
        nextButton.setTag("LockAppActivity_emit");
        nextButton.setOnClickListener(this);
        pendingViewId = R.id.tv_get_indentify_code;
        codeButton = findViewById(pendingViewId);
        codeButton.setTag("LockAppActivity_indentify");
        codeButton.setOnClickListener(this);
    }
}
