/*
 * Runs a two-step password change. Step one compares the typed old password with the value stored
 * under USER_P002, without any request, and on a match swaps step1Layout for step2Layout. Step two
 * validates the new password pair and sends it with device details as AES-encrypted JSON, then
 * reads the status and flag fields of the reply. The separate watcher classes reach this
 * activity's views through the static getters to keep button states and clear icons in sync. A
 * successful reset writes the new password back under USER_P002, so the next step-one check
 * expects it.
 */
package com.bravorio.fsds.account;

import retrofit2.Callback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.fsds.util.log.LogUtil;
import com.bravorio.fsds.uuu.info.DAI;

import device.DeviceInfo;

import org.json.JSONObject;

import com.galtenor.kxqp.util.ButtonStyler;
import com.galtenor.kxqp.util.LayoutInflaterUtil;

import phoneinfo.PhoneInfoUser;

/**
 * 密码重置Activity
 */
public class PasswordResetActivity extends BaseActivity2 implements View.OnClickListener {
    private static final String TAG = "PassWordReset";
    public TextView sendCodeButton;
    public ImageView backButton;
    public Context context;
    /**
     * The old password is used in step one; the new and repeated passwords are used in step two.
     */
    public EditText oldPwdInput, newPwdInput, confirmPwdInput;

    /**
     * Read from prefs in onCreate, then forwarded to the forgot-password screen and sent as
     * phoneNum in the reset request.
     */
    public String phoneNumber;
    public View rootView;
    public RelativeLayout step1Layout, step2Layout;
    /**
     * Track whether each password field currently shows plain text; onClick flips them and picks
     * the eye icon from them.
     */
    public boolean newPwdVisible = false,oldPwdVisible = false;
    public TextView forgetPwdButton;
    public TextView confirmButton;
    public ImageView switchNewPwdIcon,switchOldPwdIcon,clearOldIcon,clearNewIcon,clearConfirmIcon;

    /**
     * The USERINFO preferences, opened in onCreate and read and written through SpStateNative.
     */
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        BiReport.builder().putKey("da_activity", getPageName()).putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        rootView = ResourceUtil2.inflate(context, R.layout.activity_reset_pwd);
        // If inflation fails, nothing is shown and no views or watchers are set up, which leaves
        // the view fields null.
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }

        prefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        // Loaded after the views exist; it is only read later, on clicks and in the reset request.
        phoneNumber = SpStateNative.getInstance().getString(prefs, CommonData.USER_PHONENUMBER);
    }

    public final void initViews() {
        // Views fetched through finder carry the indexes 0 to 5, which match the case numbers
        // onClick switches on. The step layouts and the clear icons are looked up directly and do
        // not go through onClick.
        ViewFinder finder = ViewFinder.getInstance(context);
        step1Layout = findViewById(R.id.step1_layout);
        step2Layout = findViewById(R.id.step2_layout);
        backButton = (ImageView) finder.findView(rootView, R.id.iv_back, 0);
        backButton.setOnClickListener(this);
        // Light-background themes get a dark back arrow and, below, a dark title colour in place
        // of the layout's defaults.
        if (BuildFlags.isWhiteTheme() || BuildFlags.isLightTheme() || BuildFlags.isPlainTheme()){
            backButton.setImageResource(R.drawable.button_back_normal_black);
        }
        TextView titleTv = findViewById(R.id.title);
        if (BuildFlags.isWhiteTheme() || BuildFlags.isLightTheme() || BuildFlags.isPlainTheme()){
            titleTv.setTextColor(ResourceUtil2.getColor(context,R.color.color_333333));
        }
        oldPwdInput = findViewById(R.id.edit_old_pwd);
        oldPwdInput.addTextChangedListener(new OldPwdWatcher(this));
        sendCodeButton = (TextView) finder.findView(rootView, R.id.send, 1);
        Drawable bg = LayoutInflaterUtil.getDrawable(context, "user_button_bg_selector");
        ButtonStyler.setBgDrawable(sendCodeButton, bg, "send");
        sendCodeButton.setOnClickListener(this);
        // Starts disabled with the grey colour; OldPwdWatcher enables it once the old password has
        // text.
        sendCodeButton.setEnabled(false);
        sendCodeButton.setTextColor(ResourceUtil2.getColor(context,sendCodeButton.isEnabled() ? R.color.app_title_white:R.color.image_item_text_color));

        forgetPwdButton = (TextView) finder.findView(rootView, R.id.forget_pwd, 2);
        forgetPwdButton.setOnClickListener(this);
        newPwdInput = findViewById(R.id.new_pwd_input);
        newPwdInput.addTextChangedListener(new NewPwdWatcher(this));
        confirmPwdInput = findViewById(R.id.new_pwd_confirm);
        confirmPwdInput.addTextChangedListener(new ConfirmPwdWatcher(this));
        switchNewPwdIcon = (ImageView) finder.findView(rootView, R.id.iv_switch, 3);
        switchNewPwdIcon.setOnClickListener(this);


        confirmButton = (TextView) finder.findView(rootView, R.id.btn_confirm_new_pwd, 4);
        Drawable confirmBg = LayoutInflaterUtil.getDrawable(context, "user_button_bg_selector");
        ButtonStyler.setBgDrawable(confirmButton, confirmBg, "btn_confirm_new_pwd");
        // Also starts disabled, and only NewPwdWatcher and ConfirmPwdWatcher turn it on, when the
        // two inputs match.
        confirmButton.setEnabled(false);
        confirmButton.setTextColor(ResourceUtil2.getColor(context, !confirmButton.isEnabled() ? R.color.image_item_text_color : R.color.app_title_white));
        confirmButton.setOnClickListener(this);

        switchOldPwdIcon = (ImageView) finder.findView(rootView, R.id.iv_switch_old_pwd, 5);
        switchOldPwdIcon.setOnClickListener(this);

        clearOldIcon = findViewById(R.id.iv_clear_old_pwd);
        // The clear icons use method references rather than onClick, so they need no tag. Clearing
        // the text fires the field's watcher, which hides the icon again.
        clearOldIcon.setOnClickListener(this::clearOldPwd);
        // Sets the initial visibility, because the watchers only run after the first edit.
        int visibility = oldPwdInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE;
        clearOldIcon.setVisibility(visibility);

        clearNewIcon = findViewById(R.id.iv_clear_new_pwd);
        clearNewIcon.setOnClickListener(this::clearNewPwd);
        int clearNewVisibility = newPwdInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE;
        clearNewIcon.setVisibility(clearNewVisibility);

        clearConfirmIcon = findViewById(R.id.iv_clear_new_pwd_confirm);
        clearConfirmIcon.setOnClickListener(this::clearConfirmPwd);
        int clearVisibility = confirmPwdInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE;
        clearConfirmIcon.setVisibility(clearVisibility);

    }

    @NonNull
    @Override
    public String getPageName() {
        // Reported as the da_activity value of the onCreate analytics event.
        return "修改密码";
    }

    //返回键
    @Override
    public void onBackPressed() {
        // closeScreen also hides the keyboard before finishing.
        super.onBackPressed();
        closeScreen();
    }

    @Override
    public void onClick(View v) {
        // Every view routed here must carry a tag that parses as an integer; numbers other than 0
        // to 5 fall through the switch and do nothing.
        int tag = Integer.valueOf(v.getTag().toString());
        switch (tag) {
            case 0:
                closeScreen();
                break;
            case 1://校验旧密码
                verifyOldPassword();
                // The keyboard is hidden even when verification fails and a toast is shown.
                hideKeyboard(oldPwdInput);
                break;
            case 2:
                //跳转忘记密码
                Intent intent = new Intent(context, ForgotPasswordActivity.class);
                // The phone number is passed, marked not editable, only when one was stored;
                // otherwise the next screen gets neither extra.
                if (phoneNumber != null) {
                    intent.putExtra("phone_number", phoneNumber);
                    intent.putExtra("editable", false);
                }
                startActivity(intent);
                // This screen is finished so that back from the forgot-password screen does not
                // return here; the slide animation is set after startActivity and finish.
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case 3:
               if (newPwdInput != null) {
                if (!newPwdVisible) {
                    // HideReturnsTransformationMethod shows the characters, and
                    // PasswordTransformationMethod masks them again.
                    newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

                    }
                newPwdVisible = !newPwdVisible;
                newPwdInput.postInvalidate();
                // Puts the caret after the last character once the display mode has changed.
                Editable text = newPwdInput.getText();
                if (text instanceof Spannable) {
                    Selection.setSelection((Spannable) text, text.length());
                }
            }
                // The icon follows the flag after it was flipped: eye_open while the text is
                // shown, eye_close while it is masked.
                if (!newPwdVisible) {
                    Drawable switchIcon = context.getResources().getDrawable(R.drawable.eye_close);
                    switchNewPwdIcon.setImageDrawable(switchIcon);

                }else {
                    Drawable switchIcon = context.getResources().getDrawable(R.drawable.eye_open);
                    switchNewPwdIcon.setImageDrawable(switchIcon);
                }
                break;
            case 4:
                submitNewPassword();
                break;
            case 5:
                // The same toggle as case 3, applied to the old-password field and its own flag.
                if (oldPwdInput != null) {
                    if (!oldPwdVisible) {
                        oldPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

                    }
                    oldPwdVisible = !oldPwdVisible;
                    oldPwdInput.postInvalidate();
                    Editable text = oldPwdInput.getText();
                    if (text instanceof Spannable) {
                        Selection.setSelection((Spannable) text, text.length());
                    }
                }
                Drawable drawable;
                if (!oldPwdVisible) {
                    drawable = context.getResources().getDrawable(R.drawable.eye_close);
                }else {
                    drawable = context.getResources().getDrawable(R.drawable.eye_open);
                }
                switchOldPwdIcon.setImageDrawable(drawable);
                break;
        }
    }

    //校验旧密码
    public final void verifyOldPassword() {
        // The environment check comes first, so with no usable network nothing else is validated.
        if (!PhoneInfoUser.isEnvironmentNormal(context)) {
            String networkError = ResourceUtil2.getString(context, R.string.network_unavailable);
            ToastUtil.showToast(context, networkError);
            return;
        }
        // This local shadows the phoneNumber field and holds the value stored under USER_P002,
        // which handleResetResult overwrites with each new password.
        String phoneNumber = SpStateNative.getInstance().getString(prefs, "USER_P002");
        String oldPassword = oldPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword)) {
            String toastContent = ResourceUtil2.getString(context,R.string.please_enter_pwd);
            ToastUtil.showToast(context,toastContent);
            return;
        }
        // The input is rejected only when it passes neither the account format test nor the
        // password format test.
        if (!SmsCodeManager.isValidAccount(oldPassword) && !SmsCodeManager.isValidPassword(oldPassword)) {
            String toastContent = ResourceUtil2.getString(context,R.string.user_pwd_be_error);
            ToastUtil.showToast(context,toastContent);
            return;
        }
        // A plain string comparison with the stored value, made on the device with no request; a
        // match reveals step two.
        if (!phoneNumber.equals(oldPassword)) {
            String toastContent = ResourceUtil2.getString(context,R.string.user_pwd_be_error);
            ToastUtil.showToast(context,toastContent);
        } else {
            String toastContent = ResourceUtil2.getString(context,R.string.pwd_reset_confirm_success);
            ToastUtil.showToast(context,toastContent);
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.VISIBLE);
        }
    }

    //提交新密码
    public final void submitNewPassword() {
        // Checks run in a fixed order and stop at the first failure: empty new password, empty
        // repeat, length, character rules, mismatch, then network.
        String newPwd = newPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            String toastContent = ResourceUtil2.getString(context,R.string.please_set_password);
            ToastUtil.showToast(context,toastContent);
            return;
        }
        String confirmPwd = confirmPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            String toastContent = ResourceUtil2.getString(context,R.string.please_repeat_password);
            ToastUtil.showToast(context,toastContent);
            return;
        }
        // Both trimmed values must be 8 to 20 characters inclusive. For example, a 7-character
        // value fails here, while an 8-character one passes on to the character-rule check.
        if (TextUtils.isEmpty(newPwd) || newPwd.length() < 8 || newPwd.length() > 20 ||
                TextUtils.isEmpty(confirmPwd) || confirmPwd.length() < 8 || confirmPwd.length() > 20) {
            String toastContent = ResourceUtil2.getString(context,R.string.account_password_length);
            ToastUtil.showToast(context,toastContent);
            return;
        }
        SmsCodeManager manager = SmsCodeManager.getInstance();
        if (!(manager.isValidPassword(newPwd) && manager.isValidPassword(confirmPwd))) {
            String toastContent = ResourceUtil2.getString(context, R.string.password_group);
            ToastUtil.showToast(context, toastContent);
            return;
        }

        // Compared after trimming, so inputs that differ only in surrounding spaces count as
        // equal.
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            String toastContent = ResourceUtil2.getString(context, R.string.two_unlike);
            ToastUtil.showToast(context, toastContent);
            return;
        }

        if (!PhoneInfoUser.isEnvironmentNormal(context)) {
            String networkError = ResourceUtil2.getString(context, R.string.network_unavailable);
            ToastUtil.showToast(context, networkError);
            return;
        }

        // The dialog is dismissed in both callbacks, whether or not a response body arrives.
        final LoadingDialog loading = LoadingDialog.getInstance();
        loading.init(context);
        loading.show(R.string.user_pwd_resetting);
        // phoneNumber here is the field read in onCreate, not the USER_P002 value used in
        // verifyOldPassword.
        String json = buildResetRequestJson(phoneNumber, newPwd);
        final String encryptedParams = AES.encrypt(json);

        HttpClient.getInstance().postAsync(CommonData.GETBACKPWD_URL, encryptedParams, new HttpClient.Callback() {
            @Override
            public void onSuccess(String responseBody) {
                LogUtil.debug(TAG, "response = " + responseBody);
                loading.dismiss();
                if (!TextUtils.isEmpty(responseBody)) {
                    // newPwd is passed on so that a confirmed success can store it.
                    handleResetResult(responseBody, newPwd);
                } else {
                    // An empty body is treated the same as a server error.
                    Log.d(TAG, "response is empty");
                    String toastContent = ResourceUtil2.getString(context, R.string.server_exception);
                    ToastUtil.showToast(context, toastContent);
                }
            }

            @Override
            public void onFailed(String error) {
                loading.dismiss();
                Log.d(TAG, "onFailed = " + error);
                String toastContent = ResourceUtil2.getString(context, R.string.server_exception);
                ToastUtil.showToast(context, toastContent);
            }
        });
    }

    /**
     * 构建重置密码请求的JSON数据
     */

    public final String buildResetRequestJson(String phoneNumber, String password) {
        // Any exception while filling the object is logged and yields null in place of a JSON
        // string.
        try {
            JSONObject object = new JSONObject();
            object.put("phoneNum", phoneNumber);
            object.put("pwd", password);

            GameUtil gameUtil = GameUtil.getInstance();
            String aid = PhoneInfoUser.getAid(context);
            String pkgName = context.getPackageName();
            String model = DeviceInfo.getModel();
            String screen = DeviceInfo.getScreen(context);
            int compVer = DAI.getCompVersion(context);
            int mainVer = DAI.getMainVersion(context);
            int otaVer = gameUtil.getOTAVersion();
            int chId = gameUtil.getApkMainCh();
            int subchid = gameUtil.getApkSubCh();
            // Sent as the constant 1 on every request.
            int grade = 1;

            object.put("aid", aid);
            object.put("pkgName", pkgName);
            object.put("model", model);
            object.put("screen", screen);
            object.put("compVer", compVer);
            object.put("mainVer", mainVer);
            object.put("otaVer", otaVer);
            object.put("chid", chId);
            object.put("subchid", subchid);
            object.put("grade", grade);

            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "excepiton = " + e.getMessage());
            return null;
        }
    }

    public final void handleResetResult(String responseStr, String pwd) {
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            // optString gives an empty string for a missing key, so an absent status or flag falls
            // into the error branches rather than throwing.
            String status = jsonObject.optString("status");
            String flag = jsonObject.optString("flag");
            String msg = jsonObject.optString("msg");
            LogUtil.debug(TAG, "status = " + status + ", flag = " + flag + ", msg = " + msg);

            String toastMsg = null;
            // Only status "1" with flag "1" counts as success, and in every branch a non-empty
            // server msg replaces the built-in text. For example,
            // {"status":"1","flag":"2","msg":""} shows user_phone_num_un_bound and leaves the
            // screen open.
            if (TextUtils.equals(status, "1")) {
                if (TextUtils.equals(flag, "1")) {
                    toastMsg = ResourceUtil2.getString(context, R.string.user_pwd_success_reset);
                    toastMsg = TextUtils.isEmpty(msg) ? toastMsg : msg;
                    ToastUtil.showToast(context, toastMsg);
                    // Storing the new value under USER_P002 means the next step-one check in
                    // verifyOldPassword compares against it.
                    SpStateNative.getInstance().putString(prefs, "USER_P002", pwd);
                    closeScreen();
                } else if (TextUtils.equals(flag, "2")) {
                    toastMsg = ResourceUtil2.getString(context, R.string.user_phone_num_un_bound);
                    toastMsg = TextUtils.isEmpty(msg) ? toastMsg : msg;
                    ToastUtil.showToast(context, toastMsg);
                } else if (TextUtils.equals(flag, "3")) {
                    toastMsg = ResourceUtil2.getString(context, R.string.user_pwd_reset_sample);
                    toastMsg = TextUtils.isEmpty(msg) ? toastMsg : msg;
                    ToastUtil.showToast(context, toastMsg);
                } else {
                    toastMsg = ResourceUtil2.getString(context, R.string.server_exception);
                    toastMsg = TextUtils.isEmpty(msg) ? toastMsg : msg;
                    ToastUtil.showToast(context, toastMsg);
                }
            } else {
                toastMsg = ResourceUtil2.getString(context, R.string.server_exception);
                toastMsg = TextUtils.isEmpty(msg) ? toastMsg : msg;
                ToastUtil.showToast(context, toastMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
            String toastContent = ResourceUtil2.getString(context, R.string.server_exception);
            ToastUtil.showToast(context, toastContent);
        }
    }

    public final void closeScreen() {
        // Any view in the window supplies the window token, so the old-password field serves
        // whether or not step two is showing.
        hideKeyboard(oldPwdInput);
        finish();
    }

    public final void hideKeyboard(View view) {
        // Returns quietly for a null view, which is what closeScreen passes if the layout never
        // inflated.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void clearOldPwd(View view) {
        // setText fires OldPwdWatcher, which disables the send button and hides this icon.
        oldPwdInput.setText("");
    }

    private void clearNewPwd(View view) {
        // Fires NewPwdWatcher, which also clears the confirm field and disables the confirm
        // button.
        newPwdInput.setText("");
    }

    private void clearConfirmPwd(View view) {
        confirmPwdInput.setText("");
    }

    /**
     * These static getters let the watcher classes reach this activity's views and context.
     */
    public static TextView getSendCodeButton(PasswordResetActivity activity) {
        return activity.sendCodeButton;
    }

    public static Context getContext(PasswordResetActivity activity) {
        return activity.context;
    }

    public static ImageView getClearOldIcon(PasswordResetActivity activity) {
        return activity.clearOldIcon;
    }

    public static EditText getNewPwdInput(PasswordResetActivity activity) {
        return activity.newPwdInput;
    }

    public static EditText getConfirmPwdInput(PasswordResetActivity activity) {
        return activity.confirmPwdInput;
    }

    public static TextView getConfirmButton(PasswordResetActivity activity) {
        return activity.confirmButton;
    }

    public static ImageView getClearNewIcon(PasswordResetActivity activity) {
        return activity.clearNewIcon;
    }

    public static ImageView getClearConfirmIcon(PasswordResetActivity activity) {
        return activity.clearConfirmIcon;
    }

    /**
     * Static pass-through to handleResetResult for callers that hold only the activity.
     */
    public static void onResetResult(PasswordResetActivity activity, String response, String pwd) {
        activity.handleResetResult(response, pwd);
    }

    /**
     * Inner, not static, so subclasses must be constructed with an enclosing activity. It supplies
     * empty bodies for the two unused callbacks, so subclasses override only afterTextChanged.
     */
    public abstract class PasswordWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

}
