/*
 * Shows the account-cancellation page: a title built from the stored account name or a masked
 * phone number, a consent checkbox and a password field, with the confirm button enabled only once
 * the box is ticked and at least six characters are typed. Pressing confirm runs cancelAccount,
 * which checks the password against the locally stored value, adds it to the user request
 * parameters, AES-encrypts the JSON and posts it to the cancellation endpoint. The reply is
 * decrypted on the main thread and its flag picks the outcome; on success the cached avatar file
 * is deleted, RESULT_OK is set and the page closes. All clicks go through onClick, which routes on
 * the integer tag set in initViews.
 */
package com.bravorio.fsds.account;

import retrofit2.Callback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.bravorio.version.R;
import com.bravorio.fsds.ads.banner.ImagePicker;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.fsds.util.log.LogUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtenor.kxqp.util.ButtonStyler;
import com.galtenor.kxqp.util.LayoutInflaterUtil;

/**
 * 注销账号页面
 */
public class CancelAccountActivity extends BaseActivity2 implements View.OnClickListener {
    public EditText passwordInput;
    public CheckBox checkBox;
    public Context context;
    public SharedPreferences prefs;
    public View confirmButton;
    /**
     * Bound to the main looper so the network callbacks can post dialog, toast and finish calls
     * onto the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public @NonNull
    String getPageTitle() {
        return "注销当前账号";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.activity_user_canncel_account);
        // prefs must be set before initViews and cancelAccount, both of which read stored user
        // values through it.
        prefs = getSharedPreferences("USERINFO", MODE_PRIVATE);
        initViews();

        BiReport.builder()
                .putKey("da_activity", getPageTitle())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
    }

    @Override
    public void onBackPressed() {
        // Back goes through closePage so it uses the same slide-out animation as the on-screen
        // back arrow.
        closePage();
    }

    @Override
    public void onClick(View v) {
        // Every clickable view gets an Integer tag in initViews; String.valueOf then parseInt
        // turns it back into BACK, CHECK or CONFIRM.
        int id = Integer.parseInt(String.valueOf(v.getTag()));
        switch (id) {
            case BACK:
                closePage();
                break;
            // Tapping anywhere in the checkbox row flips the box, which fires its change listener
            // and re-evaluates the confirm button.
            case CHECK:
                if (checkBox != null) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
                break;
            case CONFIRM:
                // The enabled check repeats the rule from updateConfirmButton, so a click while
                // the box is unticked or the password is shorter than six characters does nothing.
                if (confirmButton != null) {
                    if (confirmButton.isEnabled()) {
                        //根据用户输入的设置查看密码是否正确，再确定是否注销账号
                        cancelAccount(passwordInput.getText().toString().trim());
                    }
                }
                break;
        }
    }
    //注销账户  先判断前面的是不是真的没有输入错误
    public final void cancelAccount(String passWord) {
        String pwd = SpStateNative.getInstance().getString(prefs, "USER_P002");
        // Passes only when the trimmed input is non-empty and either equals the stored password or
        // the stored value is the literal six-asterisk string, in which case any non-empty input
        // is sent on and the server decides; otherwise a wrong-password toast is shown and no
        // request is made.
        if (TextUtils.isEmpty(passWord) || !(TextUtils.equals(pwd, passWord) || TextUtils.equals(pwd, "******"))) {
            ToastUtil.showMessageRes(context, R.string.user_pwd_be_error);
            return;
        }
        String bodyStr = RequestParamsBuilder.getInstance().buildUserParams(prefs, context);
        JSONObject json = null;
        try {
            json = new JSONObject(bodyStr);
            // The password is added to the common user parameters, so the server receives it
            // inside the encrypted body.
            json.put("pwd", passWord);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If the parameter string is not valid JSON the parse throws, json stays null and the
        // method returns without showing anything.
        if (null == json) return;
        Log.d("UserCannelationAcount", "toServerForCanncellationAccount");
        String encode = AES.encrypt(json.toString());
        // The dialog is shown before the request and dismissed first in both callbacks, so every
        // reply path clears it.
        LoadingDialog loadingDialog = LoadingDialog.getInstance();
        loadingDialog.show(context);
        loadingDialog.setMessage(R.string.checking);
        HttpClient.getInstance().postAsync(CommonData.CANCELLATION_RUL, encode, new HttpClient.Callback() {
            @Override
            public void onSuccess(String response) {
                handler.post(() -> {
                    loadingDialog.dismiss();
                    String result = AES.decrypt(response, CommonData.AESKey);
                    LogUtil.debug("UserCannelationAcount", "onSuccess: " + response + ", " + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // Any code other than 1 returns quietly after the dialog is dismissed,
                        // with no toast.
                        if (code != 1) return;
                        JSONObject optjSON = jsonObject.optJSONObject("data");
                        if (null == optjSON) {
                            ToastUtil.showMessage(context, ResourceUtil2.getString(context, R.string.server_exception));
                            return;
                        }
                        int flag_code = optjSON.optInt("flag");
                        String msg = optjSON.optString("msg");
                        LogUtil.debug("UserCannelationAcount", "onSuccess: " + flag_code + ", " + msg);
                        // Flag 1 is success, 3 a wrong password and 4 a server error, each
                        // preferring the server's msg text and falling back to a string resource
                        // when msg is empty; flag 2 and any other value change nothing on screen.
                        switch (flag_code) {
                            case 1:
                                LogUtil.debug("UserCannelationAcount", "onSuccess: 注销成功");
                                setResult(RESULT_OK);
                                // The avatar file name is usericon followed by the user id, inside
                                // ImagePicker's image directory.
                                String newFileName = "usericon" + SpStateNative.getInstance().getUserId(context);
                                String filePath = ImagePicker.getImageDir(context) + File.separator + newFileName;
                                try {
                                    //删除头像
                                    File file = new File(filePath);
                                    if (file.exists()) {
                                        LogUtil.debug("UserCannelationAcount", "删除头像");
                                        file.delete();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                ToastUtil.showMessage(context,
                                        TextUtils.isEmpty(msg) ? ResourceUtil2.getString(context, R.string.cancellation_success) : msg);
                                // finish is called directly here rather than through closePage, so
                                // a successful cancellation leaves without the slide-out
                                // animation.
                                finish();
                                break;
                            case 2:
                                break;
                            case 3:
                                //密码错误
                                ToastUtil.showMessage(context, TextUtils.isEmpty(msg) ?
                                        context.getString(R.string.user_pwd_be_error) : msg);
                                break;
                            case 4:
                                //服务异常
                                ToastUtil.showMessage(context, TextUtils.isEmpty(msg) ?
                                        ResourceUtil2.getString(context, R.string.server_exception) : msg);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                Log.d("UserCannelationAcount", "onFailed: " + error);
                handler.post(() -> {
                    loadingDialog.dismiss();
                    ToastUtil.showMessage(context, ResourceUtil2.getString(context, R.string.server_exception));
                });

            }
        });
    }

    /**
     * overridePendingTransition follows finish so the exit uses no enter animation and
     * slide_right_out for this page.
     */
    public final void closePage() {
        finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    private static final int BACK = 0x00;
    private static final int CHECK = 0x01;
    private static final int CONFIRM = 0x02;

    public final void initViews() {
        TextView titleView = findViewById(R.id.title);
        ImageView back = findViewById(R.id.iv_back);
        back.setTag(BACK);
        back.setOnClickListener(this);
        // When any of the three light styles is active the back icon switches to its black variant
        // and the title to colour 333333.
        if (FeatureFlags.isLightTheme() || FeatureFlags.isLightStyle() || FeatureFlags.isWhiteStyle()) {
            back.setImageResource(R.drawable.button_back_normal_black);
        }
        if (FeatureFlags.isLightTheme() || FeatureFlags.isLightStyle() || FeatureFlags.isWhiteStyle()) {
            titleView.setTextColor(ResourceUtil2.getColor(context, R.color.color_333333));
        }
        TextView tvContent = findViewById(R.id.tv_content);
        //注销账号文案
        TextView tvCancellationTitle = findViewById(R.id.tv_title_cancellation);
        String accountName = SpStateNative.getInstance().getString(prefs, "USER_NAME");
        String nickName;
        if (!TextUtils.isEmpty(SpStateNative.getInstance().getString(prefs, CommonData.USER_NICKNAME))) {
            nickName = SpStateNative.getInstance().getString(prefs, "USER_NAME");
        } else {
            String phoneNumber = SpStateNative.getInstance().getString(prefs, CommonData.USER_PHONENUMBER);
            // For an 11-digit number such as 13812345678 this keeps the first three digits and
            // everything from index 7 on, giving 138****5678.
            nickName = !TextUtils.isEmpty(phoneNumber)
                    ? phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7) : "";
        }
        //有昵称时显示账号名，否则显示打码的手机号，都没有时显示账号名
        accountName = TextUtils.isEmpty(nickName) ? accountName : nickName;
        tvCancellationTitle.setText(String.format(ResourceUtil2.getString(context, R.string.cancellation_account), accountName));
        LinearLayout checkBoxLayout = findViewById(R.id.ll_check_box_never_remind);
        checkBoxLayout.setTag(CHECK);
        checkBoxLayout.setOnClickListener(this);
        checkBox = findViewById(R.id.check_box_ok);
        // Each tick or untick recomputes whether confirm can be pressed.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            buttonView.setChecked(isChecked);
            updateConfirmButton(isChecked);
        });
        //确认注销的按钮
        confirmButton = findViewById(R.id.tv_canncelation_button);
        // Starts disabled; only updateConfirmButton enables it.
        confirmButton.setEnabled(false);
        ButtonStyler.setBgDrawable(confirmButton, LayoutInflaterUtil.getDrawable(context, "user_button_bg_selector"), "tv_canncelation_button");
        confirmButton.setTag(CONFIRM);
        confirmButton.setOnClickListener(this);
        passwordInput = findViewById(R.id.et_input_password);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("UserCannelationAcount", "afterTextChanged: " + s.length());
                // The keyboard is hidden as soon as the text equals the stored password, and the
                // button state is refreshed on every edit, so deleting below six characters
                // disables it again.
                if (isPasswordMatched()) {//密码匹配后收起软键盘
                    hideSoftInput(passwordInput);
                }
                updateConfirmButton(checkBox.isChecked());
            }
        });
        passwordInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {    //判断是否是“GO”键
                // The GO key only refreshes the button state; returning false lets the input
                // method's default handling continue.
                updateConfirmButton(checkBox.isChecked());
            }
            return false;
        });
    }

    public final void updateConfirmButton(boolean checked) {
        if (confirmButton != null && passwordInput != null && passwordInput.getText() != null) {
            int passwordLength = passwordInput.getText().length();
            // Example: box ticked with 5 characters gives disabled, ticked with 6 gives enabled;
            // the length counts untrimmed text, whereas cancelAccount trims before checking.
            confirmButton.setEnabled(checked && passwordLength >= 6);
        }
    }

    public final boolean isPasswordMatched() {
        if (passwordInput != null) {
            String pwd2 = passwordInput.getText().toString().trim();
            String pwd = SpStateNative.getInstance().getString(prefs, "USER_P002");
            // Unlike cancelAccount, this compares only against the stored password, so a stored
            // six-asterisk value never counts as a match here.
            if (!TextUtils.isEmpty(pwd2) && TextUtils.equals(pwd2, pwd)) {
                return true;
            }
        }
        return false;
    }

    public final void hideSoftInput(View view) {
        // Hiding needs the window token of the given view; a null service is skipped.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d("UserCannelationAcount", "imm = " + imm);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
