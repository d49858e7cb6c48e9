/*
 * Lets a signed-in user replace the phone number on their account by one of two routes. In the
 * first route, an SMS code is sent to the stored current number. The server's encrypted reply
 * holds the code, which is saved with a timestamp in codePrefs under keys built from phoneNumber.
 * The typed code is then checked locally against it. In the second route, a new number, a password
 * and a radio choice go to NetRequestUtil.bindPhone on a worker thread, and the result is posted
 * back through countdownHandler to the main thread. Both routes end in openNextPage, and initViews
 * must have run before any click arrives.
 */
package com.bravorio.fsds.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.ppp.ali.PU;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtenor.kxqp.util.LayoutInflaterUtil;
import com.galtenor.kxqp.util.ButtonStyler;

import phoneinfo.PhoneInfoUser;

import netrequest.NetRequestUtil;

/**
 * Routes clicks to two paths: one by view id for the second route, and one by numeric view tag for
 * the back, get-code and confirm controls of the first route.
 */
public class ChangePhoneNumActivity extends BaseActivity2 implements View.OnClickListener {
    private static final String TAG = "ChangePhoneNumActivity";
    /**
     * Set to this in onCreate before any other member uses it.
     */
    public Context context;
    public SharedPreferences userInfoPrefs;
    /**
     * Holds MSG_CODE_<phone> and MSG_TIME_<phone>, written by onSendResponse and read by
     * verifyCode.
     */
    public SharedPreferences codePrefs;
    public ImageView backButton;
    public TextView timeDownView;
    public EditText codeInput;
    public EditText phoneInput;
    public EditText passwordInput;
    public TextView getCodeView;
    public TextView confirmButton;
    public TextView submitButton;
    public RadioButton radioButton1;
    public RadioButton radioButton2;
    /**
     * Current account number read in initViews; it is both the SMS target and the suffix of the
     * codePrefs keys.
     */
    public String phoneNumber;
    /**
     * Seconds left before another code may be requested; sendCode sets it to 60 and each handler
     * tick lowers it by one.
     */
    public int countdown;
    public Drawable enabledBg;
    /**
     * Assigned only in the no-skin branch of initViews.
     */
    public Drawable normalBg;
    public ImageView clearCodeButton;
    /**
     * Container for the SMS code route; phoneChangeLayout2 holds the password route that replaces
     * it.
     */
    public View phoneChangeLayout;
    public View rootView;
    public View phoneChangeLayout2;
    @NonNull
    @Override
    public String getPageTitle() {
        // The same fixed title is also sent as the da_activity value in the onCreate report.
        return "修改手机号";
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if(viewId == R.id.tv_phone_not_use){
            // Swaps to the password route; there is no click here that swaps back.
            phoneChangeLayout.setVisibility(View.GONE);
            phoneChangeLayout2.setVisibility(View.VISIBLE);
        }else if(viewId == R.id.radio_button_1){
            radioButton1.setChecked(true);
        }else if(viewId == R.id.radio_button_2){
            radioButton2.setChecked(true);
        } else if(viewId == R.id.identify_bound_new2) {
            SmsCodeManager smsCodeManager = SmsCodeManager.getInstance();
            String phone = phoneInput.getText().toString().trim();
            // Format check on the new number comes first, so an invalid number never reaches the
            // password check or the network.
            boolean phoneNumIsLegal = smsCodeManager.isValidPhone(phone);
            if (!phoneNumIsLegal) {
                String msgFailed = ResourceUtil2.getString(context, R.string.user_input_legal_phone_number);
                ToastUtil.showToast(context, msgFailed);
                return;
            }
            String pwd = passwordInput.getText().toString().trim();
            boolean pwdIsLegal = smsCodeManager.verifyPassword(context,pwd);
            // A failed password check returns here without any toast of its own.
            if(!pwdIsLegal){
                return;
            }
            // The loading dialog stays up until onVerifyResult dismisses it on the main thread.
            LoadingDialog.getInstance().show(context);
            LoadingDialog.getInstance().setState(0);
            // bindPhone returns a boolean directly, so it runs off the main thread to keep the UI
            // responsive.
            ThreadUtil.execute(() -> {
                requestPhoneChange(phone,pwd);
            });
        }



        // Tags are assigned in initViews: 0 back, 1 get code, 2 confirm code
        Object object = view.getTag();
        // Views without a tag stop here, including the submit and radio buttons handled above.
        if (object == null) {
            return;
        }
        // The tag must be a numeric string; any other text would make parseInt throw.
        int pos = Integer.parseInt(object.toString());
        switch (pos) {
            case 0:
                hideKeyboard(backButton);
                finish();
                break;
            case 1:
                sendCode();
                break;
            case 2:
                verifyCode();
                // verifyCode may already have called finish through openNextPage; hiding the
                // keyboard still runs afterwards.
                hideKeyboard(confirmButton);
                break;
            default:
                break;
        }





    }

    private void requestPhoneChange(String phone,String pwd) {
        // The type sent to the server is 0 when neither radio button is checked, 1 for the first
        // and 2 for the second.
        int type = 0;
        if(radioButton1.isChecked()){
            type = 1;
        }else if(radioButton2.isChecked()){
            type = 2;
        }
        boolean result = NetRequestUtil.instance.bindPhone(context,phone,pwd,type);
        // countdownHandler is bound to the main looper, so posting here moves the dialog and toast
        // work back to the UI thread.
        countdownHandler.post(()-> onVerifyResult(result,phone));
    }

    /**
     * On success the new number is passed on, so VerifiedPhoneActivity receives a phone_num extra.
     */
    private void onVerifyResult(boolean result, String phone) {
        LoadingDialog.getInstance().dismiss();
        showResultToast(context,result);
        if(result){
            openNextPage(phone);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        BiReport.builder()
                .putKey("da_activity", getPageTitle())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        userInfoPrefs = getSharedPreferences("USERINFO",MODE_PRIVATE);
        codePrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE",MODE_PRIVATE);
        // If inflation returns null, no content is set and initViews is skipped, so the view
        // fields stay null.
        rootView = ResourceUtil2.inflateLayout(this, R.layout.activity_modify_phone_num);
        if(rootView != null) {
            setContentView(rootView);
            android.util.Log.d(TAG,"!!!!!!!!!!");
            initViews();
        }
    }

    /**
     * Ticks on message 100 about once per second. Starting from 60, the label shows 59 down to 0.
     * The tick after 0 hides the countdown and shows the get-code link again, about 61 seconds
     * after sending. removeMessages keeps at most one tick pending.
     */
    public Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100 && getCodeView != null && timeDownView != null) {
                if (countdown > 0) {
                    countdown--;
                    String countdownMsg = ResourceUtil2.getString(context,R.string.user_get_indentify_code_again);
                    timeDownView.setText(countdown + countdownMsg);
                    countdownHandler.removeMessages(100);
                    countdownHandler.sendEmptyMessageDelayed(100, 1000);
                } else {
                    getCodeView.setVisibility(View.VISIBLE);
                    timeDownView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Requests a code for the stored number, not for anything typed, using request type 2. An
     * empty stored number returns silently.
     */
    public final void sendCode() {
        SmsCodeManager manager = SmsCodeManager.getInstance();
        String phone = phoneNumber;
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        manager.sendIdentifyCode(phone, 2, new SmsCodeManager.IdentifyCodeCallback() {
            @Override
            public void onResponse(String response) {
                android.util.Log.d(TAG, "response = " + response);
                // An empty response body is treated the same as a failure.
                if (!TextUtils.isEmpty(response)) {
                    onSendResponse(response);
                } else {
                    String msgFailed = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.showToast(context, msgFailed);
                    android.util.Log.d(TAG, "response is null");
                }

            }

            @Override
            public void onFailed(String errorMsg) {
                String msgFailed = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                android.util.Log.d(TAG, "msgFailed = " + errorMsg);
                ToastUtil.showToast(context, msgFailed);
            }
        },context);

        // The sent toast and the countdown follow the call whatever the callbacks later report.
        String sendSuccessMsg = ResourceUtil2.getString(context, R.string.user_get_code_has_send);
        ToastUtil.showToast(context, sendSuccessMsg);
        if (getCodeView == null || timeDownView == null) {
            return;
        }
        getCodeView.setVisibility(View.GONE);
        timeDownView.setVisibility(View.VISIBLE);
        countdown = 60;
        String countdownMsg = ResourceUtil2.getString(context, R.string.user_get_indentify_code_again);
        timeDownView.setText(countdown + countdownMsg);
        countdownHandler.removeMessages(100);
        countdownHandler.sendEmptyMessageDelayed(100, 1000);
    }

    /**
     * Decrypts the reply with CommonData.AESKey as UTF-8, then reads status and flag, with both
     * defaulting to "0". Status "1" with flag "0" stores the code and the current time. Flag "1"
     * means the send limit was reached. Any other flag is only logged. A missing or non-"1" status
     * shows the failure toast. A decryption exception leaves decryptData null, which ends in the
     * "data is empty" log.
     */
    public final void onSendResponse(String response) {

        String decryptData = null;
        try {
            decryptData = PU.decryptAes(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.d(TAG, "exception = " + e.getMessage());
        }
        if (!TextUtils.isEmpty(decryptData)) {
            try {
                JSONObject object = new JSONObject(decryptData);
                String status = object.optString("status", "0");
                String flag = object.optString("flag", "0");
                android.util.Log.d(TAG, "status:" + status + "  flag:" + flag);
                if (TextUtils.equals(status, "1")) {
                    flag = object.optString("flag", "0");
                    if (TextUtils.equals(flag, "0")) {
                        String code = object.optString("code");
                        if (!TextUtils.isEmpty(code)) {
                            android.util.Log.d(TAG, "code received");
                            // Both keys use phoneNumber so verifyCode reads back the same entries;
                            // the timestamp starts the 30-minute validity window.
                            codePrefs.edit().putString("MSG_CODE_" + phoneNumber, code).apply();
                            codePrefs.edit().putLong("MSG_TIME_" + phoneNumber, System.currentTimeMillis()).apply();
                        } else {
                            android.util.Log.d(TAG, "code is empty");
                        }
                    } else if (TextUtils.equals(flag, "1")) {
                        String msg = ResourceUtil2.getString(context, R.string.user_get_code_reach_limit);
                        ToastUtil.showToast(context, msg);
                    } else {
                        android.util.Log.d(TAG, "暂无处理");
                    }
                } else {
                    String msgFailed = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.showToast(context, msgFailed);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                android.util.Log.d(TAG, "exception = " + e.getMessage());
            }
        } else {
            android.util.Log.d(TAG, "data is empty");
        }
    }

    /**
     * Emptying the field fires the text watcher, which disables the confirm button and hides this
     * clear icon.
     */
    private void clearCode(View view) {
        codeInput.setText("");
    }

    /**
     * findTaggedView gives the back button, get-code link and confirm button tags 0, 1 and 2,
     * which onClick's switch relies on.
     */
    public final void initViews() {
        ViewFinder viewFinder = ViewFinder.getInstance(context);
        backButton = (ImageView) viewFinder.findTaggedView(rootView,R.id.iv_back,0);
        backButton.setOnClickListener(this);
        // Light, white and day themes get a dark back icon and dark title text, presumably so they
        // stay readable on a light background.
        if(BuildFlags.isLightTheme() || BuildFlags.isWhiteTheme() || BuildFlags.isDayTheme()){
            backButton.setImageResource(R.drawable.button_back_normal_black);
        }


        TextView textView = findViewById(R.id.title);
        if(BuildFlags.isLightTheme() || BuildFlags.isWhiteTheme() || BuildFlags.isDayTheme()){
            textView.setTextColor(ResourceUtil2.getColor(context,R.color.color_333333));
        }

        TextView oldPhoneNum = findViewById(R.id.old_phone_number);

        phoneNumber = SpStateNative.getInstance().getString(userInfoPrefs,CommonData.USER_PHONENUMBER);
        android.util.Log.d(TAG,"num:" + phoneNumber);
        // Masks characters 3 to 6, so "12345678901" shows as "123****8901". Numbers of seven
        // characters or fewer leave the label unchanged.
        if(phoneNumber.length() > 7) {
            oldPhoneNum.setText(String.format(context.getString(R.string.original_phone_number),phoneNumber.substring(0,3) + "****" + phoneNumber.substring(7)));
        }

        codeInput = findViewById(R.id.et_input_identify_code);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Confirm is usable only while the trimmed input is exactly 6 characters: typing
                // the sixth enables it, and a seventh disables it again. The click listener is
                // attached and removed along with the enabled state.
                if (TextUtils.getTrimmedLength(s) == 6) {
                    confirmButton.setBackgroundDrawable(enabledBg);
                    confirmButton.setOnClickListener(ChangePhoneNumActivity.this);
                    confirmButton.setEnabled(true);
                } else {
                    if (LayoutInflaterUtil.getSkinName() == "") {
                        confirmButton.setBackgroundDrawable(normalBg);
                    } else {
                        ButtonStyler.setBgDrawable(confirmButton, LayoutInflaterUtil.getDrawable(context, "user_button_bg_selector"), "identify_bound_new");
                    }
                    confirmButton.setOnClickListener(null);
                    ButtonStyler.setBgDrawable(confirmButton, LayoutInflaterUtil.getDrawable(context, "user_button_bg_selector"), "identify_bound_new");
                    confirmButton.setEnabled(false);
                }
                // Text colour follows the enabled state that was just set.
                confirmButton.setTextColor(ResourceUtil2.getColor(context, confirmButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                // Uses the untrimmed length, so spaces alone still show the clear icon.
                clearCodeButton.setVisibility(codeInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            }
        });

        getCodeView = (TextView) viewFinder.findTaggedView(rootView,R.id.tv_get_indentify_code,1);
        getCodeView.setOnClickListener(this);
        timeDownView = findViewById(R.id.tv_time_down);


        confirmButton = (TextView) viewFinder.findTaggedView(rootView,R.id.identify_bound_new,2);
        enabledBg = getResources().getDrawable(R.drawable.user_button_bg);
        if(LayoutInflaterUtil.getSkinName() == ""){
            normalBg = getResources().getDrawable(R.drawable.user_button_bg_normal);
            confirmButton.setBackgroundDrawable(normalBg);
        }else{
            ButtonStyler.setBgDrawable(confirmButton,LayoutInflaterUtil.getDrawable(context,"user_button_bg_selector"),"identify_bound_new");
        }
        ButtonStyler.setBgDrawable(confirmButton,LayoutInflaterUtil.getDrawable(context,"user_button_bg_selector"),"identify_bound_new");

        // Starts disabled until the watcher sees a six-character code.
        confirmButton.setEnabled(false);
        confirmButton.setTextColor(ResourceUtil2.getColor(context, confirmButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));

        clearCodeButton = findViewById(R.id.iv_clear_code);
        clearCodeButton.setOnClickListener(view1 -> clearCode(view1));
        clearCodeButton.setVisibility(codeInput.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);

        findViewById(R.id.tv_phone_not_use).setOnClickListener(this);
        phoneChangeLayout = findViewById(R.id.change_phone_num_layout);

        phoneChangeLayout2 = findViewById(R.id.change_phone_num_layout_2);
        // When the check fails, the screen opens directly on the password route.
        if(!SpStateNative.getInstance().isPhoneChangeAllowed(context)){
            phoneChangeLayout.setVisibility(View.GONE);
            phoneChangeLayout2.setVisibility(View.VISIBLE);
        }



        initInputViews();

    }

    /**
     * Second-route views; submit and the radio buttons are dispatched by id in onClick, not by
     * tag.
     */
    public final void initInputViews() {
        submitButton = findViewById(R.id.identify_bound_new2);
        submitButton.setOnClickListener(this);
        phoneInput = findViewById(R.id.et_phone_num);
        passwordInput = findViewById(R.id.et_password);
        radioButton1 = findViewById(R.id.radio_button_1);
        radioButton2 = findViewById(R.id.radio_button_2);

        radioButton1.setOnClickListener(this);
        radioButton2.setOnClickListener(this);
    }

    /**
     * Uses the given view's window token; a null view or a missing input service does nothing.
     */
    public final void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Checks run in order: game state, network, empty input, expiry, match. Each failure shows a
     * toast and stops.
     */
    public final void verifyCode() {
        GameUtil.checkGameState();
        boolean netState = PhoneInfoUser.isEnvironmentNormal(context);
        if (!netState) {
            String msgFailed = ResourceUtil2.getString(context, R.string.network_unavailable);
            ToastUtil.showToast(context, msgFailed);
            return;
        }

        String inputCode = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(inputCode)) {
            String msgInput = ResourceUtil2.getString(context, R.string.user_input_indentify_code);
            ToastUtil.showToast(context, msgInput);
            return;
        }

        String savedCode = codePrefs.getString("MSG_CODE_" + phoneNumber, "");
        long savedTime = codePrefs.getLong("MSG_TIME_" + phoneNumber, 0);
        long diffTimeMs = System.currentTimeMillis() - savedTime;
        // Whole minutes by integer division: 30 min 59 s gives 30 and is accepted, while 31
        // minutes gives 31 and is rejected.
        int diffTime = (int) (diffTimeMs / (60 * 1000L));
        android.util.Log.d(TAG, "diffTime = " + diffTime);

        // savedTime 0 means no code was ever stored, so expiry is skipped. The empty saved code
        // then fails the comparison below for any non-empty input.
        if (diffTime > 30 && savedTime != 0) {
            String msgFailed = ResourceUtil2.getString(context, R.string.user_get_code_has_died);
            ToastUtil.showToast(context, msgFailed);
            return;
        }
        if (!TextUtils.equals(inputCode, savedCode)) {
            String msgFailed = ResourceUtil2.getString(context, R.string.user_get_code_error);
            ToastUtil.showToast(context, msgFailed);
            return;
        }
        // The code route passes an empty string, so the next page gets no phone_num extra.
        openNextPage("");
    }

    /**
     * Builds a custom toast view with a rounded 8dp translucent dark background, a 36dp icon and
     * 16sp text. Failure swaps in the close icon and fail text, while success keeps the layout's
     * own icon. It shows for 2000 ms.
     */
    public void showResultToast(Context context, boolean result) {

        View layout = LayoutInflater.from(context).inflate(R.layout.layout_save_app_position, null);

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(DensityUtil.dip2px(context, 8));
        shape.setColor(Color.parseColor("#cc000000"));
        layout.setBackground(shape);

        ImageView iconImg = layout.findViewById(R.id.iv_icon);
        ViewGroup.LayoutParams params = iconImg.getLayoutParams();
        params.width = DensityUtil.dip2px(context, 36);
        params.height = DensityUtil.dip2px(context, 36);

        TextView textView = layout.findViewById(R.id.tv_text);
        textView.setTextSize(16);
        if (!result) {
            iconImg.setImageResource(R.drawable.btn_close);
            textView.setText(R.string.info_verify_fail);
        } else {
            textView.setText(R.string.info_verify_success);
        }

        ToastUtil.showView(context,layout,2000);
    }

    /**
     * Adds phone_num only for a non-empty value. It finishes this activity, so Back from the next
     * page skips this screen.
     */
    public final void openNextPage(String data) {
        Intent intent = new Intent(context, VerifiedPhoneActivity.class);
        if (!TextUtils.isEmpty(data)) {
            intent.putExtra("phone_num", data);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        finish();
    }
}
