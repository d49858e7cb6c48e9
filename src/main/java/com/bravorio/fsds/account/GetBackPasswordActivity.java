/*
 * Lets a user who forgot the app-lock password prove the phone number by SMS code, then clears
 * that password. requestCode validates the number, asks SmsCodeManager for a code and starts a
 * 60-second countdown driven by timerHandler. parseCodeResponse decrypts the reply and stores the
 * code and its arrival time in the MSG_INDENTIFY_CODE prefs, keyed by the phone text. submitCode
 * compares the typed code with that stored copy, rejects it after 30 minutes, blanks
 * lockPass_<user> in the lock_app prefs and opens LockAppActivity2. One onClick routes back, send
 * and submit by view tag.
 */
package com.bravorio.fsds.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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

import org.json.JSONException;
import org.json.JSONObject;

import com.galtenor.kxqp.util.ButtonStyler;
import com.galtenor.kxqp.util.LayoutInflaterUtil;

import phoneinfo.PhoneInfoUser;

/**
 * 发送手机验证码界面
 */
public class GetBackPasswordActivity extends BaseActivity2 implements View.OnClickListener {

    public Context context;
    public View rootView;
    public ImageView backButton;
    public EditText phoneInput;
    public TextView getCodeButton;
    public TextView countdownText;
    public EditText codeInput;
    public TextView nextButton;
    public String phoneNumber;

    public int attempts = 0;

    /**
     * Seconds left before another code can be requested. requestCode sets it to 60 and each
     * message 100 lowers it by one.
     */
    public int countdown;
    public SharedPreferences codePrefs;
    /**
     * Value of the "from" extra, 0 when absent. In submitCode, 1 together with the config flag
     * stops the original extras from being forwarded.
     */
    public int fromSource = 0;
    public SharedPreferences lockPrefs;

    /**
     * Message 100 is the one-second tick. Each tick lowers countdown, rewrites the label and posts
     * the next tick, so a start value of 60 gives about 60 ticks before the send button comes
     * back.
     */
    public Handler timerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 100){
                if(getCodeButton != null && countdownText != null){
                    if(countdown > 0){
                        countdown--;
                        String again = ResourceUtil2.getString(context, R.string.user_get_indentify_code_again);
                        countdownText.setText(countdown + again);
                        // Clearing pending 100s before posting keeps exactly one tick queued, so
                        // ticks never stack up and speed the countdown.
                        timerHandler.removeMessages(100);
                        timerHandler.sendEmptyMessageDelayed(100, 1000);
                    }else {
                        getCodeButton.setVisibility(View.VISIBLE);
                        countdownText.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    @NonNull
    @Override
    public String getPageTitle() {
        return "密码锁-忘记密码";
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    @Override
    public void onClick(View v) {
        // The tag is parsed as an integer that picks the action: 0 is back, 1 is request code, 2
        // is submit. Only views given an integer tag should get this listener.
        int page = Integer.parseInt(v.getTag().toString());
        switch (page){
            case 0:
                hideKeyboard(backButton);
                closePage();
                break;
            case 1:
                requestCode();
                break;
            case 2:
                submitCode();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        BiReport.builder()
                .putKey("da_activity", getPageTitle())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        // If the layout does not inflate, no views are bound, and validatePhoneNumber then returns
        // null for every action.
        rootView = LayoutInflaterUtil.inflateLayout(context, "activity_get_back_secret_pwd");
        if (rootView != null){
            setContentView(rootView);
            initViews();
        }
        // The prefs are loaded after the views exist. They are read only from click and callback
        // paths, which run later.
        codePrefs = getSharedPreferences("MSG_INDENTIFY_CODE", MODE_PRIVATE);
        fromSource = getIntent().getIntExtra("from", 0);
        lockPrefs = getSharedPreferences("lock_app", MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping every queued message stops the ticks once the page is gone, so handleMessage no
        // longer updates its views.
        if(timerHandler != null){
            timerHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null){
            // A reused instance takes the new origin here, so submitCode acts on the latest "from"
            // value.
            fromSource = intent.getIntExtra("from", 0);
        }
    }

    /**
     * 提交验证码
     */
    public final void submitCode() {
        // validatePhoneNumber shows its own toast on any failure and returns null, so an empty
        // result just stops the submit.
        phoneNumber = validatePhoneNumber(SmsCodeManager.getInstance());
        if (TextUtils.isEmpty(phoneNumber)){
            return;
        }
        // 如果输入为空
        String inputCode = codeInput.getText().toString().trim();
        // An empty code prompts the user and stops. Otherwise the trimmed text is the value that
        // gets compared.
        if (TextUtils.isEmpty(codeInput.getText().toString().trim())){
            String inputIndentifyCode = ResourceUtil2.getString(context, R.string.user_input_indentify_code);
            ToastUtil.showToast(context, inputIndentifyCode);
            return;
        }else {
            inputCode = codeInput.getText().toString().trim();
        }
        // 获取验证码如果30分钟过期，需要重新获取
        String codeLocal = codePrefs.getString("MSG_CODE_" + phoneInput.getText().toString().trim(), "");

        long sendTimeLong = codePrefs.getLong("MSG_TIME_" + phoneInput.getText().toString().trim(), 0);

        long currentTimeLong = System.currentTimeMillis();

        long diff = currentTimeLong - sendTimeLong;

        //转换为分钟间隔
        int diffTime = (int) (diff / (1000 * 60));

        Log.d("GetBackPwdActivity", "diffTime = " +diffTime);
        //验证码时间（发送时间不为0时才判断过期）
        if(diffTime > 30 && sendTimeLong != 0){
            String reGet = ResourceUtil2.getString(context, R.string.user_get_code_has_died);
            ToastUtil.showToast(context, reGet);
        }
        //验证验证码
        else if (!TextUtils.equals(inputCode, codeLocal)) {
            String code_error = ResourceUtil2.getString(context, R.string.user_get_code_error);
            ToastUtil.showToast(context, code_error);
        }else {
            hideKeyboard(codeInput);//隐藏键盘

            SharedPreferences share = getSharedPreferences("USERINFO", MODE_PRIVATE);
            // Without a stored USER_NAME the cleared key becomes lockPass_no_username.
            String userName = share.getString("USER_NAME", "no_username");

            Intent lockActivity = new Intent(this, LockAppActivity2.class);
            Bundle intentRecord = getIntent().getExtras();

            //重置之前的应用锁
            if(fromSource == 1 && GlobalConfigManager.isAllowedWithFlag(context, false)){
                lockPrefs.edit().putString("lockPass_" + userName, "").apply();
            } else {
                lockPrefs.edit().putString("lockPass_"+userName, "").apply();
                if(intentRecord != null){
                    lockActivity.putExtras(intentRecord);
                }
            }
            // "from" is always passed on, overriding any copied value, so the lock screen sees the
            // current origin.
            lockActivity.putExtra("from", fromSource);
            startActivity(lockActivity);
            // Finishing here means going back from the lock screen does not return to this page.
            closePage();
        }

    }

    private void showKeyboard() {
        showSoftInput(phoneInput);
    }

    /**
     * Returns the trimmed number only after three checks in this order: the text is not empty,
     * SmsCodeManager.isPhoneNumber accepts it, and the environment check passes. Each failure
     * shows its own toast and returns null, and null also comes back when the input view was never
     * bound.
     */
    public final String validatePhoneNumber(SmsCodeManager instance) {
        if (phoneInput != null){
            String inputPhoneNumber = phoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(inputPhoneNumber)){
                String input_phone_number = ResourceUtil2.getString(context, R.string.user_input_phone_number);
                ToastUtil.showToast(context, input_phone_number);
                return null;
            }else {
                //验证是否为手机号
                if (!instance.isPhoneNumber(inputPhoneNumber)) {
                    String input_right_phone_number = ResourceUtil2.getString(context, R.string.user_input_legal_phone_number);
                    ToastUtil.showToast(context, input_right_phone_number);
                    return null;
                }
                GameUtil.prepareNetworkCheck();
                boolean netConnected = PhoneInfoUser.isEnvironmentNormal(context);

                //网络不给力
                if (!netConnected) {
                    String network_unavailable = ResourceUtil2.getString(context, R.string.network_unavailable);
                    ToastUtil.showToast(context, network_unavailable);
                    return null;
                }else {
                    return inputPhoneNumber;
                }
            }
        }else {
            Log.d("GetBackPwdActivity", "获取不到控件");
            return null;
        }
    }

    /**
     * 发送验证码
     */
    public final void requestCode() {
        SmsCodeManager manager = SmsCodeManager.getInstance();
        String inputPhoneNumber = validatePhoneNumber(manager);
        if (TextUtils.isEmpty(inputPhoneNumber)){
            return;
        }
        // A non-empty reply goes to parseCodeResponse. An empty reply or onFailed shows the
        // failed-to-send toast.
        manager.sendIdentifyCode(inputPhoneNumber, 2, new SmsCodeManager.IdentifyCodeCallback() {
            @Override
            public void onResponse(String response) {
                Log.d("GetBackPwdActivity", "response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    parseCodeResponse(response);
                }else {
                    String msgFailed = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.showToast(context, msgFailed);
                    Log.d("GetBackPwdActivity", "response is null");
                }
            }

            @Override
            public void onFailed(String msgFailed) {
                String reget_indentify_code = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                Log.d("GetBackPwdActivity", "msgFailed = " + msgFailed);
                ToastUtil.showToast(context, reget_indentify_code);
            }
        }, context);
        // The "code sent" toast and the countdown start as soon as the request is issued, before
        // any reply. A failure toast from the callback can follow them.
        String code_has_send = ResourceUtil2.getString(context, R.string.user_get_code_has_send);
        ToastUtil.showToast(context, code_has_send);
        if (getCodeButton != null && countdownText != null){
            getCodeButton.setVisibility(View.GONE);

            countdownText.setVisibility(View.VISIBLE);
            countdown = 60;
            String again = ResourceUtil2.getString(context, R.string.user_get_indentify_code_again);
            countdownText.setText(countdown + again);

            timerHandler.removeMessages(100);
            timerHandler.sendEmptyMessageDelayed(100, 1000);
        }

    }

    /**
     * The reply is decrypted with PU.decrypt and CommonData.AESKey. A decrypt exception leaves
     * data null, which is only logged. With status "1", flag "0" stores the code, flag "1" and
     * flag "2" show their own toasts, and any other flag is only logged. Any status other than
     * "1", including a missing one, shows the failed toast.
     */
    public final void parseCodeResponse(String response) {
        String data = null;
        try {
            data = PU.decrypt(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("GetBackPwdActivity", "exception = " + e.getMessage());
        }
        if (!TextUtils.isEmpty(data)){
            try {
                JSONObject dataJson = new JSONObject(data);
                String status = dataJson.optString("status", "0");
                if (TextUtils.equals(status, "1")){ //正常
                    String flag = dataJson.optString("flag", "0");
                    //获取验证码
                    if (TextUtils.equals(flag, "0")){
                        String code = dataJson.optString("code");
                        if (!TextUtils.isEmpty(code)){
                            // The time is stamped when the reply is handled, so the 30-minute
                            // window in submitCode counts from arrival, not from the request.
                            codePrefs.edit().putString("MSG_CODE_"+ phoneInput.getText().toString().trim(), code).apply();//将验证码存至本地
                            codePrefs.edit().putLong("MSG_TIME_"+ phoneInput.getText().toString().trim(), System.currentTimeMillis()).apply();//系统当前时间
                        }else {
                            Log.d("GetBackPwdActivity", "code is empty");
                        }
                    }else if (TextUtils.equals(flag, "1")) {
                        String reach_limit = ResourceUtil2.getString(context, R.string.user_get_code_reach_limit);
                        ToastUtil.showToast(context,reach_limit);
                    }else if (TextUtils.equals(flag, "2")) {
                        String user_phone_num_un_bound = ResourceUtil2.getString(context, R.string.user_phone_num_un_bound);
                        ToastUtil.showToast(context, user_phone_num_un_bound);
                    }else{
                        Log.d("GetBackPwdActivity", "暂无处理");
                    }
                }else {
                    String msgFailed = ResourceUtil2.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.showToast(context, msgFailed);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("GetBackPwdActivity", "exception = " + e.getMessage());
            }
        }else {
            Log.d("GetBackPwdActivity", "data is empty");
        }
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The IME Go action on the code field submits just like the next button. Returning true
        // consumes the action.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            submitCode();
            return true;
        }
        return false;
    }

    /**
     * Does nothing for a null view or when no input method service is returned.
     */
    public final void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public final void closePage() {
        finish();
    }

    public final void initViews() {
        ViewFinder finder = ViewFinder.getInstance(context);
        // Each number passed to findTaggedView here matches the case in onClick that the button
        // triggers.
        backButton = (ImageView) finder.findTaggedView(rootView, R.id.iv_back, 0);
        backButton.setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.title);
        // Any of the light title styles swaps in the black back icon and dark title text.
        if (BuildFlags.isLightTitleStyle() || BuildFlags.isLightTitleChannel() || BuildFlags.isLightTitleBuild()){
            backButton.setImageResource(R.drawable.button_back_normal_black);
            tvTitle.setTextColor(getResources().getColor(R.color.color_333333));
        }

        phoneInput = findViewById(R.id.et_input_phone_number);
        phoneInput.postDelayed(() -> showKeyboard(), 1000);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the phone field also clears any code already typed for it.
                if(TextUtils.isEmpty(s) && codeInput != null){
                    codeInput.setText("");
                }
            }
        });

        codeInput = findViewById(R.id.et_input_identify_code);
        codeInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        getCodeButton = (TextView) finder.findTaggedView(rootView, R.id.tv_get_indentify_code, 1);
        getCodeButton.setOnClickListener(this);

        countdownText = findViewById(R.id.tv_time_down);

        nextButton = (TextView) finder.findTaggedView(rootView, R.id.tv_next_step, 2);
        ButtonStyler.setBgDrawable(nextButton, LayoutInflaterUtil.getDrawable(context, "user_button_bg_selector"), "mTv_next_step");
        nextButton.setOnClickListener(this);

        // A phone_number extra prefills the field. Only then can editable=false lock the field and
        // hide its underline, so a missing number always leaves the field editable.
        String phoneNumber = getIntent().getStringExtra("phone_number");
        if(!TextUtils.isEmpty(phoneNumber)){
            phoneInput.setText(phoneNumber);
            boolean editable = getIntent().getBooleanExtra("editable", true);
            if(!editable){
                phoneInput.setEnabled(false);
                phoneInput.setFocusable(false);
                findViewById(R.id.phone_number_underline).setVisibility(View.GONE);
            }
        }
    }

}
