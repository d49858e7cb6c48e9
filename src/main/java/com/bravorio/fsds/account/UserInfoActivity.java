package com.bravorio.fsds.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravorio.version.R;
import com.galtenor.kxqp.user.BoundEmailActivity;
import com.galtenor.kxqp.util.CommonData;

/**
 * The signed-in user's account page: bound phone (tap to change it), email (tap to bind or unbind
 * it), password change and account deletion. Values are read from the stored account on every
 * resume, so a change made on one of the pages it opens shows on return.
 */
public class UserInfoActivity extends BaseActivity2 {

    /** Password LoginFragment stores after a login by SMS code. */
    private static final String CODE_LOGIN_PWD = "******";
    private static final int REQUEST_CANCEL_ACCOUNT = 1;

    private TextView phoneRow;
    private TextView emailRow;
    private TextView passwordRow;
    private TextView cancelRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SpStateNative.getInstance().isLoggedIn(this)) {
            finish();
            return;
        }
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        phoneRow = addRow(list);
        emailRow = addRow(list);
        passwordRow = addRow(list);
        cancelRow = addRow(list);
        phoneRow.setOnClickListener(v -> open(new Intent(this, ChangePhoneNumActivity.class)));
        emailRow.setOnClickListener(v -> open(new Intent(this, BoundEmailActivity.class)));
        passwordRow.setOnClickListener(v -> {
            if (!CODE_LOGIN_PWD.equals(storedPassword())) {
                // The old password is known on the device: change it by typing it again.
                open(new Intent(this, PasswordResetActivity.class));
                return;
            }
            // Signed in by SMS code, so no old password to check: reset it with a code.
            Intent intent = new Intent(this, ForgotPasswordActivity.class);
            intent.putExtra(ForgotPasswordActivity.IS_RESET_PWD, true);
            intent.putExtra("phone_number", boundPhone());
            intent.putExtra("editable", TextUtils.isEmpty(boundPhone()));
            open(intent);
        });
        cancelRow.setOnClickListener(v -> {
            startActivityForResult(new Intent(this, CancelAccountActivity.class), REQUEST_CANCEL_ACCOUNT);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        });
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (phoneRow == null) {
            return;
        }
        if (!SpStateNative.getInstance().isLoggedIn(this)) {
            // The account was deleted or signed out on a page opened from here.
            finish();
            return;
        }
        SharedPreferences prefs = getSharedPreferences(SpStateNative.USER_INFO_FILE, Context.MODE_PRIVATE);
        String phone = boundPhone();
        String email = SpStateNative.getInstance().getString(prefs, CommonData.USER_EMAIL);
        phoneRow.setText(getString(R.string.phone_name) + "  " + (phone == null ? "" : phone));
        emailRow.setText(getString(R.string.email_name) + "  " + (email == null ? "" : email));
        passwordRow.setText(R.string.user_info_reset_password);
        String account = !TextUtils.isEmpty(phone) ? phone : SpStateNative.getInstance().getUserId(this);
        cancelRow.setText(String.format(getString(R.string.cancellation_account), account));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CANCEL_ACCOUNT && resultCode == RESULT_OK) {
            // CancelAccountActivity answers RESULT_OK once the server deleted the account: sign out.
            RequestParamsBuilder.getInstance().clearUserInfo(
                    getSharedPreferences(SpStateNative.USER_INFO_FILE, Context.MODE_PRIVATE), this);
        }
    }

    private String storedPassword() {
        SharedPreferences prefs = getSharedPreferences(SpStateNative.USER_INFO_FILE, Context.MODE_PRIVATE);
        return SpStateNative.getInstance().getStringValue(prefs, "USER_P002");
    }

    private String boundPhone() {
        SharedPreferences prefs = getSharedPreferences(SpStateNative.USER_INFO_FILE, Context.MODE_PRIVATE);
        return SpStateNative.getInstance().getString(prefs, CommonData.USER_PHONENUMBER);
    }

    private TextView addRow(LinearLayout list) {
        TextView row = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextSize(16);
        list.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        View divider = new View(this);
        divider.setBackgroundColor(0x1F000000);
        list.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return row;
    }

    private void open(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    public String getPageTitle() {
        return "个人信息";
    }
}
