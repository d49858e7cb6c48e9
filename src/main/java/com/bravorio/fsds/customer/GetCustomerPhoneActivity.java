package com.bravorio.fsds.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravorio.fsds.account.BaseActivity2;
import com.bravorio.fsds.account.FeedbackManager;
import com.bravorio.fsds.account.LoadingDialog;
import com.bravorio.fsds.account.ToastUtil;
import com.bravorio.version.R;
import com.galtenor.kxqp.model.FeedbackInfo;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.regex.Pattern;

import phoneinfo.PhoneInfoUser;

/**
 * Leaves a mobile number and a short description for customer service to call back (the payment
 * complaint card). It is sent as a customer-service feedback with the number as contact, and the
 * feedback record list opens afterwards.
 */
public class GetCustomerPhoneActivity extends BaseActivity2 {
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final int MAX_CONTENT = 200;

    private EditText phoneEdit;
    private EditText contentEdit;

    @Override
    public String getPageTitle() {
        return "客服回电";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button back = new Button(this);
        back.setText("<");
        back.setOnClickListener(v -> finish());
        bar.addView(back);
        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setText(R.string.consult_customer_service);
        bar.addView(title);
        root.addView(bar);

        phoneEdit = new EditText(this);
        phoneEdit.setHint(R.string.user_input_phone_number);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        root.addView(phoneEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentEdit = new EditText(this);
        contentEdit.setMinLines(4);
        contentEdit.setGravity(Gravity.TOP);
        root.addView(contentEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button submit = new Button(this);
        submit.setText(R.string.consult_customer_service);
        submit.setOnClickListener(v -> submit());
        root.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void submit() {
        String phone = phoneEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        if (!PhoneInfoUser.isNetworkAvailable(this)) {
            ToastUtil.show(this, R.string.network_error_retry);
        } else if (!MOBILE.matcher(phone).matches()) {
            ToastUtil.show(this, R.string.user_input_legal_phone_number);
        } else if (content.isEmpty()) {
            ToastUtil.show(this, R.string.error_feedback_content);
        } else if (content.length() > MAX_CONTENT) {
            ToastUtil.show(this, R.string.error_feedback_content_long);
        } else {
            final FeedbackInfo info = new FeedbackInfo();
            info.setContact(phone);
            info.setContent(content);
            info.setSource(1);
            LoadingDialog.getInstance().show(this);
            LoadingDialog.getInstance().setMessage(R.string.submitting);
            ThreadUtil.runOnBackground(() -> {
                FeedbackManager.getInstance().submit(getApplicationContext(), info);
                ThreadUtil.runOnMain(() -> {
                    LoadingDialog.getInstance().dismiss();
                    Intent intent = new Intent(this, FeedbackRecordActivity.class);
                    intent.putExtra("from", "feedback");
                    startActivity(intent);
                    finish();
                });
            });
        }
    }
}
