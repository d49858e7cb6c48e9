/*
 * Screen that replaces the phone number on an account in two stages that share one confirm button.
 * First, a one-time code is requested for the account email, and the code in the reply is stored
 * in the "MSG_INDENTIFY_CODE" preferences with a timestamp. The typed code is then checked against
 * that stored copy. On a match, the layout switches to a phone input and the confirm button's tag
 * changes from 4 to 5, so onClick routes the next tap to validation, a confirmation dialog and
 * submitPhoneChange. A Handler drives the resend countdown (message 1) and the generic
 * server-error toast (message 2).
 */
package com.bravorio.fsds.account;

import android.app.Dialog;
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.app.util.resource.ResourceUtil;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.fsds.util.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every button, and onClick picks the action from each view's
 * Integer tag rather than from its id.
 */
public class ChangePhoneNumberActivity extends BaseActivity2 implements View.OnClickListener {

    public Context context;
    public String phoneNumber,email;
    public ImageView backIcon, clearIcon;
    public TextView noteText, emailText, getCodeButton, countdownText, codeWrongText, sureButton, noticeText;
    public LinearLayout  identifyCodeLayout;
    public RelativeLayout phoneInputLayout;
    public EditText identifyCodeInput,phoneInput;
    /**
     * Seconds left on the resend countdown; it is reset to 60 on every code request and drops by
     * one on each Handler tick.
     */
    public int countdownSeconds = 60;
    /**
     * Last code returned by the server, written in the request callback; verification reads the
     * persisted copy from prefs instead.
     */
    public String identifyCode;
    /**
     * Holds the code and send time for each email under "MSG_CODE_"+email and "MSG_TIME_"+email,
     * so a code survives leaving and reopening the screen.
     */
    public SharedPreferences prefs;

    /**
     * Returned as the page title and also sent as the "da_activity" value of the creation
     * analytics event.
     */
    @NonNull
    @Override
    public String getPageTitle() {
        return "更换手机号";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        BiReport.builder().putKey("da_activity", getPageTitle()).putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        setContentView(R.layout.activity_change_num);
        // The code is sent to the email and the phone goes into every request's base parameters,
        // so the screen needs at least one of these extras.
        phoneNumber = getIntent().getStringExtra("phone");
        email = getIntent().getStringExtra("email");
        prefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        // With neither a phone nor an email there is nothing to verify or replace, so the activity
        // closes and initViews never runs.
        if (TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(email)){
            finish();
            return;
        }
        initViews();
    }


    /**
     * Message 1 is one countdown tick and message 2 shows the generic server-error toast; the
     * request callbacks post 2 rather than building that toast themselves.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // Traced from a fresh tap: the first tick shows 60 and leaves 59, the sixtieth
                    // shows 1 and leaves 0, and the tick a second later restores the get-code
                    // button, so the label runs for about sixty seconds.
                    if (countdownSeconds > 0){
                        countdownText.setText(countdownSeconds+"s后重发");
                        countdownSeconds --;
                        // Dropping any queued tick first keeps exactly one tick pending, so a
                        // restarted countdown never runs at double speed.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1,1000);
                    }else{
                        getCodeButton.setVisibility(View.VISIBLE);
                        countdownText.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    ToastUtil.showToast(
                            context,
                            ResourceUtil2.getString(context, R.string.server_exception));

                    break;

            }
        }
    };

    /**
     * Asks the server to send a code to the given email and, on success, persists the returned
     * code with the current time for the check in onClick case 4. The body is the base parameters
     * plus "email", AES-encrypted, and the URL carries a fixed supportType query. An exception
     * while building the request is only printed, so no request goes out and no toast appears.
     */
    public final void sendIdentifyCode(final String email) {

        try {
            JSONObject jb = RequestParamsBuilder.getInstance().buildBaseParams(context,phoneNumber,-1);
            jb.put("email",email);

            LogUtil.debug("ModifyPhoneNumber", "sendIdentifyCode: "+jb.toString());
            String content = AES.encrypt(jb.toString());
            LogUtil.debug("ModifyPhoneNumber","sendIdentifyCode: "+content);
            StringBuilder builder = new StringBuilder();
            builder.append(CommonData.EMAIL_IDENTIFY_URL);
            builder.append("?");
            builder.append("supportType=202207");
            LogUtil.debug("ModifyPhoneNumber","sendIdentifyCode: "+builder.toString());
            // In the reply, "success" 1 stores the code, 2 shows the limit-reached toast, and any
            // other value or unparsable JSON posts message 2; an empty body shows the
            // get-code-failed toast.
            ApiClient.getInstance().post(builder.toString(), content, new ApiClient.ApiCallback() {
                @Override
                public void onFailed(String msg) {
                    Log.d("ModifyPhoneNumber", "onFailed: "+msg);
                    handler.removeMessages(2);
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onSuccess(String response) {
                    Log.d("ModifyPhoneNumber", "onSuccess: "+response);

                    if (!TextUtils.isEmpty(response)) {
                        try {
                            // Unlike the phone-change reply, this response is encrypted and is
                            // decrypted with CommonData.AESKey before parsing.
                            String decrypt = AES.decrypt(response, CommonData.AESKey);
                            JSONObject jsonObject = new JSONObject(decrypt);
                            int status = jsonObject.optInt("success");
                            if (status == 1) {
                                identifyCode = jsonObject.optString("code");
                                // An empty code stores nothing, so any older stored code and time
                                // stay in effect.
                                if (!TextUtils.isEmpty(identifyCode)) {
                                    // The key suffix is the email passed in, which is the same
                                    // field email that case 4 reads back.
                                    prefs.edit().putString("MSG_CODE_"+email, identifyCode).apply();
                                    prefs.edit().putLong("MSG_TIME_"+email, System.currentTimeMillis()).apply();
                                }else{
                                    Log.d("ModifyPhoneNumber", "code is empty");
                                }

                            }else if (status == 2) {
                                ToastUtil.showToast(
                                        context,
                                        ResourceUtil2.getString(
                                                context,
                                                R.string.user_get_code_reach_limit));
                            }else{
                                handler.removeMessages(2);
                                handler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.removeMessages(2);
                            handler.sendEmptyMessage(2);
                        }
                    } else {
                        String errorText = ResourceUtil2.getString(
                                context,
                                R.string.user_get_indentify_code_failed);
                        ToastUtil.showToast(context,errorText);
                        Log.d("ModifyPhoneNumber", "response is null");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the dialog_modify_num template with the new phone through String.format and, on
     * confirm, submits the change with the intent's current number as the original. Touching
     * outside the dialog dismisses it without submitting.
     */
    public final void showConfirmDialog(Context context, final String phone){
        String dialogTips = ResourceUtil2.getString(context, R.string.dialog_modify_num);
        Dialog dialog = DialogUtil.createDialog(context, String.format(dialogTips,phone), false, ResourceUtil2.getString(context, R.string.exit_dialog_no), ResourceUtil2.getString(context, R.string.exit_dialog_yes),
                new DialogUtil.DialogCallback() {
                    @Override
                    public void onCancel(final Dialog dialog) {

                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        submitPhoneChange(phoneNumber,phone);
                    }
                });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Posts the swap to the bind endpoint with "bz" set to "phone", "data" set to newPhone and
     * "originPhone" set to phone, while the shared LoadingDialog is showing. Both callbacks
     * dismiss that dialog before doing anything else. Build errors are only printed.
     */
    public final void submitPhoneChange(String phone,String newPhone) {

        try {
            JSONObject jb = RequestParamsBuilder.getInstance().buildBaseParams(context,phoneNumber,-1);
            jb.put("bz","phone");
            jb.put("data",newPhone);
            jb.put("originPhone",phone);
            LogUtil.debug("ModifyPhoneNumber", "toServer: "+jb.toString());
            String content = AES.encrypt(jb.toString());
            LogUtil.debug("ModifyPhoneNumber","toServer: "+content);
            LoadingDialog loadingDialog = LoadingDialog.getInstance();
            loadingDialog.init(context);
            loadingDialog.show(R.string.submitting);
            StringBuilder builder = new StringBuilder();
            builder.append(CommonData.BIND_EMAIL_PHONE_URL);
            builder.append("?");
            builder.append("supportType=202207");
            LogUtil.debug("ModifyPhoneNumber","toServer: "+builder.toString());
            ApiClient.getInstance().post(builder.toString(), content, new ApiClient.ApiCallback() {
                @Override
                public void onFailed(String msg) {
                    Log.d("ModifyPhoneNumber", "onFailed: "+msg);
                    loadingDialog.dismiss();
                    handler.removeMessages(2);
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onSuccess(String response) {
                    Log.d("ModifyPhoneNumber", "onSuccess: "+response);
                    loadingDialog.dismiss();
                    try {
                        // This reply is parsed as plain JSON without decryption, and its status is
                        // read from "code" rather than "success".
                        JSONObject result = new JSONObject(response);
                        int status = result.optInt("code");
                        if (status == 1){
                            // On success the stored user name and phone number both become the new
                            // phone. A package-scoped "_action_login_switch" broadcast with type 0
                            // then goes out to any receiver of that action, and the screen closes.
                            SharedPreferences userSP = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                            SpStateNative.getInstance().putString(userSP, "USER_NAME", newPhone);
                            SpStateNative.getInstance().putString(userSP, CommonData.USER_PHONENUMBER, newPhone);

                            Intent intent = new Intent(context.getPackageName()+ "_action_login_switch");
                            intent.putExtra("type",0);
                            context.sendBroadcast(intent);

                            finish();
                            // The toast still uses the activity context after finish, because
                            // finish only schedules the close.
                            ToastUtil.showToast(context,ResourceUtil2.getString(context,R.string.modify_success));
                        }else if (status == 2){
                            // Status 2 shows the server's own "msg" text instead of a fixed
                            // string.
                            ToastUtil.showToast(context,result.optString("msg"));
                        }else{
                            handler.removeMessages(2);
                            handler.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.removeMessages(2);
                        handler.sendEmptyMessage(2);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Views are told apart by their tag: 1 back, 2 clear, 3 get code, 4 verify code, 5 confirm new phone
    @Override
    public void onClick(View v) {

        // Every tagged view carries an Integer; sureButton starts at 4 and is retagged to 5 once
        // the code matches.
        int tag = (Integer) v.getTag();
        switch (tag){
            case 1:
                finish();
                break;
            case 2:
                phoneInput.setText("");
                break;
            case 3:
                // The countdown starts at once, whatever the request's outcome, so the get-code
                // button stays hidden for the full 60 seconds even if sending fails.
                sendIdentifyCode(email);
                countdownSeconds = 60;
                getCodeButton.setVisibility(View.GONE);
                countdownText.setVisibility(View.VISIBLE);
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
                break;
            case 4:
                String identifyCodeData = identifyCodeInput.getText().toString();
                if (TextUtils.isEmpty(identifyCodeData)){
                    ToastUtil.showToast(
                            context,
                            ResourceUtil2.getString(context, R.string.identify_cant_null));
                    return;
                }
                // When no code has been stored, pastCode is "" and pastTime is 0. The expiry check
                // is then skipped, and because the input is non-empty it can't equal "", so the
                // wrong-code branch runs.
                String pastCode = prefs.getString("MSG_CODE_"+email, "");
                long pastTime = prefs.getLong("MSG_TIME_"+email, 0);
                // a stored code is valid for 30 minutes
                int failTime = (int) ((System.currentTimeMillis() - pastTime) / (1000 * 60));
                // failTime is the number of minutes since the code was stored. A code stored 31
                // minutes ago gives 31 > 30 and is rejected, while 30 minutes still passes.
                // Math.abs also rejects a stored time more than 30 minutes ahead of the current
                // clock.
                if (Math.abs(failTime) > 30 && pastTime != 0) {
                    ToastUtil.showToast(
                            ChangePhoneNumberActivity.this,
                            ResourceUtil2.getString(ChangePhoneNumberActivity.this, R.string.user_get_code_has_died));
                    codeWrongText.setVisibility(View.VISIBLE);
                    return;
                }
                // A match swaps the code stage for the phone-entry stage on the same screen; the
                // stored code is left in prefs.
                if (TextUtils.equals(identifyCodeData, pastCode)){
                    noteText.setText(ResourceUtil2.getString(ChangePhoneNumberActivity.this, R.string.input_new_phone));
                    emailText.setVisibility(View.GONE);
                    identifyCodeLayout.setVisibility(View.GONE);

                    phoneInputLayout.setVisibility(View.VISIBLE);
                    sureButton.setText(ResourceUtil2.getString(ChangePhoneNumberActivity.this, R.string.sure));
                    // Retagging routes the next tap on the same button to case 5.
                    sureButton.setTag(5);
                    noticeText.setVisibility(View.VISIBLE);
                }else{
                    codeWrongText.setVisibility(View.VISIBLE);
                }
                break;
            case 5:
                String phone = phoneInput.getText().toString();
                // Only numbers accepted by GameUtil.isPhoneNumber reach the confirmation dialog;
                // anything else gets a toast and keeps the user on the phone-entry stage.
                if (GameUtil.isPhoneNumber(phone)){
                    showConfirmDialog(ChangePhoneNumberActivity.this,phone);
                }else{
                    ToastUtil.showToast(
                            context,
                            ResourceUtil2.getString(context, R.string.user_input_legal_account_phone_number));
                }

                break;

        }
    }

    /**
     * Resolves a view by its resource name at runtime instead of a generated R.id constant;
     * initViews finds every view this way.
     */
    public final View findViewByName(Context context, String name) {
        int id = ResourceUtil.getId(context, name);
        return findViewById(id);
    }

    public final String maskEmail(String email){
        int index = email.indexOf("@");
        if (index > 2){
            String first2Letters = email.substring(0,2);
            String last = email.substring(index-1,email.length());
            return first2Letters + "***" + last;
        }
        return email;
    }
    /**
     * Looks up every view and assigns the click tags; the phone-entry views are looked up here
     * too, but only case 4 makes their layout visible.
     */
    public final void initViews() {
        backIcon = (ImageView) findViewByName(context, "iv_back");
        noteText = (TextView) findViewByName(context, "tv_note");
        emailText = (TextView) findViewByName(context, "tv_email");
        identifyCodeLayout = (LinearLayout) findViewByName(context, "ll_input_identify_code");
        identifyCodeInput = (EditText) findViewByName(context, "et_input_identify_code");
        getCodeButton = (TextView) findViewByName(context, "tv_get_identify_code");
        countdownText = (TextView) findViewByName(context, "tv_time_down");
        codeWrongText = (TextView) findViewByName(context, "tv_code_wrong");

        phoneInputLayout = (RelativeLayout) findViewByName(context, "rl_input_phone_num");
        phoneInput = (EditText) findViewByName(context, "et_input_phone_num");
        clearIcon = (ImageView) findViewByName(context, "iv_clear");
        sureButton = (TextView) findViewByName(context, "tv_sure");
        noticeText = (TextView) findViewByName(context, "tv_notice");

        backIcon.setOnClickListener(this);
        backIcon.setTag(1);

        emailText.setText(TextUtils.isEmpty(email) ? "" : maskEmail(email));
        identifyCodeLayout.setVisibility(View.VISIBLE);
        getCodeButton.setOnClickListener(this);
        getCodeButton.setTag(3);
        identifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the code field hides the wrong-code message, so a fresh attempt starts
                // without it.
                if (s.length() == 0){
                    codeWrongText.setVisibility(View.INVISIBLE);
                }
            }
        });


        clearIcon.setOnClickListener(this);
        clearIcon.setTag(2);
        sureButton.setOnClickListener(this);
        // Tag 4 puts the shared button in code-verification mode first.
        sureButton.setTag(4);

    }



}
