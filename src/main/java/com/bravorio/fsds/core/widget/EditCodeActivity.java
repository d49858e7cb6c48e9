package com.bravorio.fsds.core.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravorio.fsds.common.SpM;

/**
 * The page of the "editCode" menu item: shows the code the user entered before (e.g. an invitation
 * code) and saves a new one.
 */
public class EditCodeActivity extends Activity {
    public static final String FILE = "app_info";
    public static final String KEY_CODE = "edit_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setText(SpM.getString(this, FILE, KEY_CODE, ""));
        root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Button save = new Button(this);
        save.setText(android.R.string.ok);
        save.setOnClickListener(v -> {
            String code = input.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                SpM.remove(this, FILE, KEY_CODE);
            } else {
                SpM.putString(this, FILE, KEY_CODE, code);
            }
            Toast.makeText(this, code, Toast.LENGTH_SHORT).show();
            finish();
        });
        root.addView(save, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }
}
