/*
 * Lets the user bind an email address to the account, or remove the bound one, by way of an
 * emailed verification code. onCreate reads the stored address from the USERINFO preferences and
 * picks a mode. setMode shows the matching views and re-tags buttons, and onClick routes each tap
 * by its integer tag. A code returned by the server is saved in the MSG_INDENTIFY_CODE preferences
 * under the address, together with its time; confirming compares the typed code with that saved
 * copy before bindEmail sends the change. timerHandler runs the 60-second resend countdown (what
 * 1) and shows the server-error toast (what 2).
 */
package com.galtenor.kxqp.user;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravorio.fsds.util.enc.AES;
import com.bravorio.fsds.account.BaseActivity;
import com.mibelor.maid.core.DialogHelper;
import com.mibelor.maid.core.HttpHelper;
import com.bravorio.fsds.common.PrefsHelper;
import com.bravorio.fsds.account.ToastUtil;
import com.bravorio.fsds.account.RequestParamsBuilder;
import com.mibelor.maid.core.util.StringLookup;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.util.CommonData;

import org.json.JSONException;
import org.json.JSONObject;

public class BoundEmailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 初始设置绑定邮箱，还没绑定过邮箱
     */
    private static final int MODE_BOUND_EMAIL = 1;

    /**
     * 已绑定邮箱，只能解绑
     */
    private static final int MODE_BOUND_EMAIL_ALREADY = 2;

    /**
     * 已绑定邮箱，验证之后才能解绑
     */
    private static final int MODE_BOUND_EMAIL_VERIFY = 3;

    /**
     * Holds one of the MODE_ constants; it is 0 only until onCreate calls setMode.
     */
    private int mode = 0;
    private Context context;
    private RelativeLayout topBar;
    private ImageView backButton;
    private TextView titleView;
    private TextView noteView;
    private RelativeLayout emailInputLayout;
    private EditText emailInput;
    private ImageView clearButton;
    private TextView currentEmailView;
    private LinearLayout identifyCodeLayout;
    private EditText identifyCodeInput;
    private TextView getCodeView;
    private TextView countdownView;

    /**
     * Seconds left before another code may be requested; set to 60 on every request and
     * decremented by timerHandler.
     */
    private int countdownSeconds = 60;
    private TextView codeWrongView;
    private TextView hintView;
    private TextView sureView;
    private SharedPreferences userPrefs;
    /**
     * Holds MSG_CODE_ plus address and MSG_TIME_ plus address entries, written when a code arrives
     * and read back when the user confirms.
     */
    private SharedPreferences codePrefs;
    /**
     * Address the current flow works on. It starts as the stored address and is replaced by the
     * typed one when a code is requested in bind mode; the saved code and time are looked up under
     * it on confirm.
     */
    private String boundEmail;
    /**
     * Last code returned by the server; the confirm checks read the preference copy instead.
     */
    private String serverCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_bound_email);
        initViews();
        // Below API 11 MODE_PRIVATE is used, since MODE_MULTI_PROCESS exists only from API 11 on.
        userPrefs = context.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT<11?MODE_PRIVATE: MODE_MULTI_PROCESS);
        boundEmail = PrefsHelper.getInstance().getString(userPrefs, CommonData.USER_EMAIL);
        codePrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", Build.VERSION.SDK_INT<11?MODE_PRIVATE: MODE_MULTI_PROCESS);
        // A missing or empty stored address means nothing is bound yet.
        if (TextUtils.isEmpty(boundEmail)) {
            mode = MODE_BOUND_EMAIL;
        } else {
            mode = MODE_BOUND_EMAIL_ALREADY;
        }
        setMode(mode);
    }

    private void initViews() {
        topBar = findViewById(R.id.top);
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.title);
        noteView = findViewById(R.id.tv_note);
        emailInputLayout = findViewById(R.id.rl_input_email);
        emailInput = findViewById(R.id.et_input_email);
        clearButton = findViewById(R.id.iv_clear);
        currentEmailView = findViewById(R.id.tv_cur_email);
        identifyCodeLayout = findViewById(R.id.ll_input_identify_code);
        identifyCodeInput = findViewById(R.id.et_input_identify_code);
        getCodeView = findViewById(R.id.tv_get_identify_code);
        countdownView = findViewById(R.id.tv_time_down);
        codeWrongView = findViewById(R.id.tv_code_wrong);
        hintView = findViewById(R.id.tv_hint);
        sureView = findViewById(R.id.tv_sure);

        backButton.setOnClickListener(this);
        backButton.setTag(1);
        clearButton.setOnClickListener(this);
        clearButton.setTag(2);
        getCodeView.setOnClickListener(this);
        getCodeView.setTag(6);

        sureView.setOnClickListener(this);
        // Hides the wrong-code notice once the code field is emptied, so a new attempt starts
        // without the old error.
        identifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    codeWrongView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Besides visibility, each mode sets the tags of getCodeView and sureView, which changes what
     * those buttons do in onClick.
     */
    private void setMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case MODE_BOUND_EMAIL:
                //隐藏已绑定邮箱
                noteView.setVisibility(View.VISIBLE);
                noteView.setText(R.string.bound_note);
                emailInputLayout.setVisibility(View.VISIBLE);
                currentEmailView.setVisibility(View.GONE);
                identifyCodeLayout.setVisibility(View.VISIBLE);
                getCodeView.setTag(6);
                hintView.setVisibility(View.GONE);
                sureView.setText(R.string.bound_email);
                sureView.setTag(3);
                break;
            case MODE_BOUND_EMAIL_ALREADY:
                //隐藏邮箱输入框
                noteView.setVisibility(View.VISIBLE);
                noteView.setText(R.string.email_bound);
                emailInputLayout.setVisibility(View.GONE);
                identifyCodeLayout.setVisibility(View.GONE);
                currentEmailView.setVisibility(View.VISIBLE);
                // Shifted up by 15 dp in this mode; verify mode sets the shift back to 0.
                currentEmailView.setTranslationY(StringLookup.dpToPx(context, -15));
                // Reloads the address from preferences if the field is empty, since the masked
                // text is built from it.
                if (TextUtils.isEmpty(boundEmail)) {
                    boundEmail = PrefsHelper.getInstance().getString(userPrefs, CommonData.USER_EMAIL);
                }
                currentEmailView.setText(maskEmail(boundEmail));

                hintView.setVisibility(View.VISIBLE);
                sureView.setText(R.string.relieve_bound);
                sureView.setTag(5);
                break;
            case MODE_BOUND_EMAIL_VERIFY:
                noteView.setVisibility(View.GONE);
                emailInputLayout.setVisibility(View.GONE);
                currentEmailView.setVisibility(View.VISIBLE);
                currentEmailView.setTranslationY(0);
                if (TextUtils.isEmpty(boundEmail)) {
                    boundEmail = PrefsHelper.getInstance().getString(userPrefs, CommonData.USER_EMAIL);
                }
                currentEmailView.setText(maskEmail(boundEmail));

                identifyCodeLayout.setVisibility(View.VISIBLE);
                // In verify mode the get-code button carries tag 5, so a resend goes back through
                // the unbind dialog, which sends a new code to boundEmail.
                getCodeView.setTag(5);
                hintView.setVisibility(View.GONE);
                // sureView keeps the text set in the already-bound mode; only its tag changes, so
                // confirm runs the unbind check.
                sureView.setTag(4);
                break;
                default:
                    break;
        }

    }

    @Override
    public void onClick(View v) {
        // Tags: 1 back, 2 clear the address field, 3 confirm binding, 4 confirm unbinding, 5 open
        // the unbind dialog, 6 request a code for the typed address.
        int action = (int) v.getTag();
        switch (action) {
            case 1:
                hideKeyboard(v);
                finish();
                break;
            case 2:
                emailInput.setText("");
                break;
            case 3:
                //绑定邮箱时点确定
                String email = emailInput.getText().toString();
                String code = identifyCodeInput.getText().toString();

                if (TextUtils.isEmpty(email)) {
                    ToastUtil.show(context, R.string.email_cant_null);
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(context, R.string.identify_cant_null);
                    return;
                }

                //判断验证码是否过期
                String codeInPref = codePrefs.getString("MSG_CODE_" + boundEmail, "");
                // The saved code and time are looked up under boundEmail, which case 6 set to the
                // address the code was requested for.
                long savedTime = codePrefs.getLong("MSG_TIME_" + boundEmail, 0);
                long timeDiff = System.currentTimeMillis() - savedTime;
                // Whole minutes since the code was saved. 31 minutes gives 1,860,000 ms and
                // totalMinute 31, over 30, so it is rejected; 30 minutes 59 seconds gives 30 and
                // passes. Math.abs also rejects a saved time more than 30 minutes in the future.
                // With no saved time (0) this check is skipped, and the empty default code cannot
                // match a non-empty input.
                int totalMinute = (int) (timeDiff/(1000*60));
                if (Math.abs(totalMinute)>30 && savedTime!= 0) {
                    ToastUtil.show(context, R.string.user_get_code_has_died);
                    codeWrongView.setVisibility(View.VISIBLE);
                    return;
                }
                // The typed address must still equal the one the code was requested for, so
                // editing the field after requesting a code is treated as a wrong code.
                if (TextUtils.equals(email, boundEmail)&&TextUtils.equals(code, codeInPref)) {
                    codeWrongView.setVisibility(View.INVISIBLE);
                    bindEmail(boundEmail);
                } else {
                    codeWrongView.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                //解绑邮箱时点确定
                String code2 = identifyCodeInput.getText().toString();

                if (TextUtils.isEmpty(code2)) {
                    ToastUtil.show(context, R.string.identify_cant_null);
                    return;
                }

                //判断验证码是否过期
                String codeInPref2 = codePrefs.getString("MSG_CODE_" + boundEmail, "");
                // Same 30-minute expiry rule as binding, keyed by the bound address that
                // showUnboundDialog sent the code to.
                long savedTime2 = codePrefs.getLong("MSG_TIME_" + boundEmail, 0);
                long timeDiff2 = System.currentTimeMillis() - savedTime2;
                int totalMinute2 = (int) (timeDiff2/(1000*60));
                if (Math.abs(totalMinute2)>30 && savedTime2!= 0) {
                    ToastUtil.show(context, R.string.user_get_code_has_died);
                    codeWrongView.setVisibility(View.VISIBLE);
                    return;
                }
                if (TextUtils.equals(code2, codeInPref2)) {
                    codeWrongView.setVisibility(View.INVISIBLE);
                    // An empty address asks the server to remove the binding, and bindEmail's
                    // success path then stores the empty string.
                    bindEmail("");
                } else {
                    codeWrongView.setVisibility(View.VISIBLE);
                }
                break;
            case 5:
                showUnboundDialog(context);
                break;
            case 6:
                //获取验证码
                String input = emailInput.getText().toString();
                Log.d("BoundEmailActivity", "onClick: input:" + input);

                //判断邮箱是否为空
                if (TextUtils.isEmpty(input)) {
                    ToastUtil.show(context, R.string.email_cant_null);
                    return;
                }
                //校验邮箱格式
                if (isEmailValid(input)) {
                    // Stored before the request so the confirm step looks up the code under this
                    // address.
                    boundEmail = input;
                    //请求发送邮箱验证码
                    sendCheckIdentifyCode(input);
                    // The countdown starts at once, without waiting for the server's answer; an
                    // address that fails the format check starts nothing.
                    getCodeView.setVisibility(View.GONE);
                    countdownView.setVisibility(View.VISIBLE);
                    countdownSeconds = 60;
                    // Removing pending ticks first keeps only one countdown running even if a new
                    // request restarts it.
                    timerHandler.removeMessages(1);
                    timerHandler.sendEmptyMessage(1);
                } else {
                    ToastUtil.show(context, R.string.email_format_wrong);
                    return;
                }
                break;
            default:
                break;
        }
    }


    /**
     * Requests a code for the already bound address, for unbinding. The response is AES-decrypted
     * with CommonData.AESKey. Success 1 saves a non-empty code and the current time under the
     * address, and 2 reports the request limit. Any other value, unparsable JSON or a transport
     * failure posts what 2 for the server-error toast. A failure while building the request is
     * only printed.
     */
    private void sendIdentifyCode(String email) {
        try {
            String json = RequestParamsBuilder.getInstance().build(userPrefs, context);
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.put("email", email);
            String data = jsonObject.toString();
            HttpHelper.getInstance().request(CommonData.EMAIL_IDENTIFY_URL, data, new HttpHelper.Callback() {
                @Override
                public void onSuccess(String response) {
                    Log.d("BoundEmailActivity", "onSuccess: " + response);

                    if (!TextUtils.isEmpty(response)) {
                        try {
                            String json = AES.decrypt(response, CommonData.AESKey);
                            JSONObject jsonObject = new JSONObject(json);
                            int success = jsonObject.optInt("success");
                            if (success == 1) {
                                serverCode = jsonObject.optString("code");
                                if (!TextUtils.isEmpty(serverCode)) {
                                    // Both entries are written under the same address, so the
                                    // confirm step finds the code and its time together.
                                    codePrefs.edit().putString("MSG_CODE_" + email, serverCode).apply();
                                    codePrefs.edit().putLong("MSG_TIME_" + email, System.currentTimeMillis()).apply();
                                } else {
                                    Log.d("BoundEmailActivity", "code is empty");
                                }
                            } else if (success == 2) {
                                ToastUtil.show(context, R.string.user_get_code_reach_limit);
                            } else {
                                timerHandler.removeMessages(2);
                                timerHandler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            timerHandler.removeMessages(2);
                            timerHandler.sendEmptyMessage(2);
                        }

                    } else {
                        ToastUtil.show(context, R.string.user_get_indentify_code_failed);
                        Log.d("BoundEmailActivity", "response is null");
                    }

                }

                @Override
                public void onFailed(String error) {
                    Log.d("BoundEmailActivity", "onFailed: " + error);
                    timerHandler.removeMessages(2);
                    timerHandler.sendEmptyMessage(2);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as sendIdentifyCode with check set to "1", used when binding a new address; it
     * also handles success 3 by showing the server's msg text.
     */
    private void sendCheckIdentifyCode(String email) {
        try {
            String json = RequestParamsBuilder.getInstance().build(userPrefs, context);
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.put("email", email);
            jsonObject.put("check", "1");
            String data = jsonObject.toString();
            HttpHelper.getInstance().request(CommonData.EMAIL_IDENTIFY_URL, data, new HttpHelper.Callback() {
                @Override
                public void onSuccess(String response) {
                    Log.d("BoundEmailActivity", "onSuccess: " + response);

                    if (!TextUtils.isEmpty(response)) {
                        try {
                            String json = AES.decrypt(response, CommonData.AESKey);
                            JSONObject jsonObject = new JSONObject(json);
                            int success = jsonObject.optInt("success");
                            if (success == 1) {
                                serverCode = jsonObject.optString("code");
                                if (!TextUtils.isEmpty(serverCode)) {
                                    Log.d("BoundEmailActivity", "code received");
                                    codePrefs.edit().putString("MSG_CODE_" + email, serverCode).apply();
                                    codePrefs.edit().putLong("MSG_TIME_" + email, System.currentTimeMillis()).apply();
                                } else {
                                    Log.d("BoundEmailActivity", "code is empty");
                                }
                            } else if (success == 2) {
                                ToastUtil.show(context, R.string.user_get_code_reach_limit);
                            } else if (success == 3) {
                                String msg = jsonObject.optString("msg");
                                ToastUtil.show(context, msg);
                            } else {
                                timerHandler.removeMessages(2);
                                timerHandler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            timerHandler.removeMessages(2);
                            timerHandler.sendEmptyMessage(2);
                        }

                    } else {
                        ToastUtil.show(context, R.string.user_get_indentify_code_failed);
                        Log.d("BoundEmailActivity", "response is null");
                    }

                }

                @Override
                public void onFailed(String error) {
                    Log.d("BoundEmailActivity", "onFailed: " + error);
                    timerHandler.removeMessages(2);
                    timerHandler.sendEmptyMessage(2);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the activity.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // what 1 shows the remaining seconds, counts down and re-posts itself after
                    // 1000 ms. Starting at 60 it shows 60 down to 1, and the tick after 1 brings
                    // back the get-code button about 60 seconds after the request.
                    if (countdownSeconds > 0) {
                        countdownView.setText(countdownSeconds + "s后重发");
                        countdownSeconds--;
                        timerHandler.removeMessages(1);
                        timerHandler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        getCodeView.setVisibility(View.VISIBLE);
                        countdownView.setVisibility(View.GONE);
                    }
                    break;
                // Shared server-error path for all three requests.
                case 2:
                    ToastUtil.show(context, R.string.server_exception);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 屏蔽邮箱信息
     */
    private String maskEmail(String email) {
        int index = email.indexOf("@");
        if (index>2) {
            String subEmail =  email.substring(0,2);
            String subMail1 = email.substring(index-1);
            email = subEmail + "***" + subMail1;
        }
        return email;
    }

    /**
     * 绑定邮箱
     */
    private void bindEmail(String email) {
        // Sends bz "email" with data set to the new address, or to an empty string to unbind.
        // Unlike the code requests, the response is parsed as plain JSON without AES decryption.
        try {
            String json = RequestParamsBuilder.getInstance().build(userPrefs, context);
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.put("bz", "email");
            jsonObject.put("data", email);
            String data = jsonObject.toString();
            HttpHelper.getInstance().request(CommonData.BIND_EMAIL_PHONE_URL, data, new HttpHelper.Callback() {
                @Override
                public void onSuccess(String response) {
                    Log.d("BoundEmailActivity", "onSuccess: " + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("code");
                        // code 0 shows the failure toast, 1 is success, 2 shows the server's msg,
                        // and anything else goes to the server-error toast.
                        if (code == 0) {
                            ToastUtil.show(context, R.string.msg_bound_fail);
                        } else if (code == 1) {
                            if (TextUtils.isEmpty(email)) {
                                ToastUtil.show(context, R.string.msg_unbound_success);
                            } else {
                                ToastUtil.show(context, R.string.msg_bound_success);
                            }
                            // Storing the new address (empty after unbinding) in USER_EMAIL is
                            // what lets the next onCreate choose the right mode.
                            PrefsHelper.getInstance().putString(userPrefs, CommonData.USER_EMAIL, email);
                            finish();
                        } else if (code ==2) {
                            String msg = jsonObject.optString("msg");
                            ToastUtil.show(context, msg);
                        } else {
                            timerHandler.removeMessages(2);
                            timerHandler.sendEmptyMessage(2);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        timerHandler.removeMessages(2);
                        timerHandler.sendEmptyMessage(2);
                    }


                }

                @Override
                public void onFailed(String error) {
                    Log.d("BoundEmailActivity", "onFailed: " + error);
                    timerHandler.removeMessages(2);
                    timerHandler.sendEmptyMessage(2);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //邮箱合法性校验
    private static Boolean isEmailValid(String email){
        if (email.matches("^[a-z0-9A-Z]+[- | a-z0-9A-Z . _]+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-z]{2,}$")) {
            return true;
        }
        return false;
    }

    //显示取消绑定对话框
    private void showUnboundDialog(final Context context) {

        Dialog dialog2Button = DialogHelper.createDialog(context, context.getString(R.string.dialog_unbound), false, context.getString(R.string.exit_dialog_no), context.getString(R.string.relieve_bound), new DialogHelper.ClickListener() {

            @Override
            public void onClickLeft(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onClickRight(Dialog dialog) {
                dialog.dismiss();
                // Confirming switches to verify mode, sends a code to the bound address with
                // sendIdentifyCode and starts the same 60-second countdown as a bind request.
                setMode(MODE_BOUND_EMAIL_VERIFY);

                sendIdentifyCode(boundEmail);
                getCodeView.setVisibility(View.GONE);
                countdownView.setVisibility(View.VISIBLE);
                countdownSeconds = 60;
                timerHandler.removeMessages(1);
                timerHandler.sendEmptyMessage(1);
            }
        });

        dialog2Button.setCanceledOnTouchOutside(true);
        dialog2Button.show();
    }

    //收起键盘
    protected void hideKeyboard(View view) {
        if (view == null)
            return;

        // getSystemService can return null, hence the check before hiding the keyboard for the
        // view's window.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
