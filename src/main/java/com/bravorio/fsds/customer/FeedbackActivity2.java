/*
 * Runs a feedback form: the user picks one feedback type, enters a contact number, writes up to
 * 200 characters and attaches up to four images, then submits. onCreate sets up the text fields
 * and the submit handler in initViews, then the picture strip and the flowing row of type buttons.
 * The bitmaps and picPaths lists are kept as parallel lists, and the same watcher instance on both
 * text fields recomputes the submit state, the contact hint and the character counter after every
 * edit. Submission runs on a background thread, then returns to the main thread to clear the form,
 * open the record screen and close this one.
 */
package com.bravorio.fsds.customer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.model.FeedbackInfo;
import com.galtenor.kxqp.util.FeedbackUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.version.R;
import com.bravorio.version.VersionManager;
import com.bravorio.fsds.account.BaseActivity2;
import com.bravorio.fsds.account.DensityUtil;
import com.bravorio.fsds.account.FeedbackManager;
import com.bravorio.fsds.account.LoadingDialog;
import com.bravorio.fsds.account.ToastUtil;
import com.bravorio.fsds.ads.banner.FontUtil;
import com.bravorio.fsds.ads.banner.ImagePicker;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import phoneinfo.PhoneInfoUser;

/**
 * The activity is its own TextWatcher for both EditTexts, so afterTextChanged cannot tell which
 * field changed and refreshes all derived UI every time.
 */
public class FeedbackActivity2 extends BaseActivity2 implements TextWatcher {
    public final String tag = "FeedbackActivity";
    public EditText phoneEditText;
    public EditText contentEditText;
    public VersionManager sdkManager;
    public Context context;
    public TextView wordNumText;
    public TextView submitButton;
    public TextView telHint;

    @Override
    @NonNull
    public String getPageName() {
        // Sent as the page name in the creation event reported by onCreate.
        return "问题反馈";
    }

    /**
     * One entry of the feedback_tag_list_2 array: label becomes the button text, and tag is parsed
     * as an int to become selectedType. checked only sets the initial state of the button.
     */
    public class FeedbackTypeBean {
        public FeedbackTypeBean(String type, String tag) {
            this.label = type;
            this.tag = tag;
        }

        public String tag;

        public String label;

        public boolean checked;

        @Override
        public String toString() {
            return "TypeBean{" +
                    "type='" + label + '\'' +
                    ", tag='" + tag + '\'' +
                    ", isCheck=" + checked +
                    '}';
        }
    }

    public final List<FeedbackTypeBean> typeBeans = new ArrayList<>();
    public RelativeLayout typeLayout;
    public final List<RadioButton> typeButtons = new ArrayList<>();
    /**
     * -1 means no type is chosen, and submit refuses to send while the value is negative.
     * initTypeViews preselects the first entry's tag, and onTypeChecked replaces it.
     */
    public int selectedType = -1;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The contact hint is hidden for an empty or valid phone and shown otherwise; for example,
     * "138" shows the hint. The counter is hidden while the content is empty.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateSubmitButton();
        Editable editable = phoneEditText.getText();
        if (isValidPhone(editable.toString()) || editable.toString().isEmpty()) {
            telHint.setVisibility(View.GONE);
        } else {
            telHint.setVisibility(View.VISIBLE);
        }
        int editLength = contentEditText.getText().toString().length();
        if (editLength == 0) {
            wordNumText.setVisibility(View.GONE);
        } else {
            wordNumText.setVisibility(View.VISIBLE);
            // The counter is only rewritten for lengths up to 200. A longer text leaves the
            // previously shown counter text in place.
            if (editLength <= 200) {
                String str = String.format(getString(R.string.word_num), editLength);
                CharSequence charSequence = new SpannableString(str);
                // At exactly 200 characters the whole counter string is colored red.
                if (editLength == 200) {
                    ((SpannableString) charSequence).setSpan(new ForegroundColorSpan(Color.RED), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                wordNumText.setText(charSequence);
            }
        }
    }

    // verification

    public boolean isValidQq(String qq) {
        // Accepts 5 to 10 digits with no leading zero: "12345" matches, "01234" fails on the first
        // digit, and "1234" is too short.
        String pattern = "^[1-9][0-9]{4,9}$";
        Pattern regex = Pattern.compile(pattern);
        Matcher matcher = regex.matcher(qq);
        return matcher.matches();
    }

    public boolean isValidPhone(String phoneNumber) {
        // Null and any length other than 11 are rejected before the regex is compiled.
        if (phoneNumber == null || phoneNumber.length() != 11) {
            return false;
        }
        // A leading 1, a second and third digit from the allowed prefix set, then exactly 8
        // digits. For example, "13812345678" passes (38 fits 3[0-9], followed by 12345678), while
        // "12012345678" fails because 2 is not an allowed second digit.
        String phonePattern = "^1(3[0-9]|4[01456789]|5[0-35-9]|6[2567]|7[0-8]|8[0-9]|9[0-35-9])\\d{8}$";
        return Pattern.compile(phonePattern).matcher(phoneNumber).matches();
    }

    // initialization
    @SuppressLint("ClickableViewAccessibility")
    public void initViews() {
        phoneEditText = findViewById(R.id.et_address);
        phoneEditText.setTypeface(FontUtil.getTypeface(this));
        phoneEditText.addTextChangedListener(this);

        NestedScrollView scrollView = findViewById(R.id.activity_scroll_view_layout);
        contentEditText = findViewById(R.id.editTextFeedback);
        contentEditText.setTypeface(FontUtil.getTypeface(this));
        contentEditText.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentEditText.addTextChangedListener(this);
        // When the content field can scroll itself, the outer scroll view is told not to intercept
        // touches, so a drag scrolls the text rather than the page, and interception is released
        // again on ACTION_UP. Returning false lets the EditText still handle the touch for cursor
        // and selection.
        contentEditText.setOnTouchListener((v, event) -> {
            final boolean canScroll = contentEditText.canScrollVertically(-1) || contentEditText.canScrollVertically(1);
            Log.d(tag, "onCreate: canScroll=" + canScroll);
            if (canScroll) {
                scrollView.requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                }
            }
            return false;
        });
        wordNumText = findViewById(R.id.word_num);
        submitButton = findViewById(R.id.button_feedback_submit);
        submitButton.setOnClickListener(v -> {
            String phoneNumber;
            // A contact that is neither a valid phone nor a valid number of the other pattern is
            // not rejected; it is sent as an empty string.
            if (isValidPhone(phoneEditText.getText().toString()) || isValidQq(phoneEditText.getText().toString())) {
                phoneNumber = phoneEditText.getText().toString();
            } else {
                phoneNumber = "";
            }

            String content = contentEditText.getText().toString();
            Log.d(tag, "onClick:  " + phoneNumber);
            // The checks run in order and only the first failing one shows a toast: network,
            // contact length, empty content, content over 200, then no type chosen.
            if (!PhoneInfoUser.isNetworkAvailable(context)) {

                Toast.makeText(getApplicationContext(), R.string.network_error_retry, Toast.LENGTH_SHORT).show();
            } else if (phoneNumber.length() > 32) {
                Toast.makeText(getApplicationContext(), R.string.error_ceelphone_long, Toast.LENGTH_SHORT).show();
            } else if (content.length() <= 0) {
                Toast.makeText(getApplicationContext(), R.string.error_feedback_content, Toast.LENGTH_SHORT).show();
            } else if (content.length() > 200) {
                Toast.makeText(getApplicationContext(), R.string.error_feedback_content_long, Toast.LENGTH_SHORT).show();
            } else if (selectedType < 0) {
                Toast.makeText(getApplicationContext(), R.string.type_notice, Toast.LENGTH_SHORT).show();
            } else {
                FeedbackInfo feedbackInfo = new FeedbackInfo();
                feedbackInfo.setContent(content);
                feedbackInfo.setType(selectedType);
                feedbackInfo.setContact(phoneNumber);
                feedbackInfo.setPicPaths(picPaths);
                feedbackInfo.setSource(1);
                LoadingDialog.getInstance().show(FeedbackActivity2.this.context);
                LoadingDialog.getInstance().setMessage(R.string.dialog_loading);
                // The submit call blocks this background thread. The view reset is posted back
                // with runOnMain because views may only be changed on the main thread.
                ThreadUtil.runOnBackground(() -> {
                    FeedbackManager.getInstance().submit(context, feedbackInfo);
                    LoadingDialog.getInstance().dismiss();
                    ThreadUtil.runOnMain(() -> {
                        phoneEditText.setText("");
                        contentEditText.setText("");

                        LinearLayout llShadow = findViewById(R.id.noInput);
                        llShadow.setVisibility(View.GONE);

                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            // v is the submit button, whose window token is used to close the
                            // keyboard.
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }

                        Intent intent = new Intent(context, FeedbackRecordActivity.class);
                        intent.putExtra("from", "feedback");
                        startActivity(intent);
                        // The activity finishes after starting the record screen (with extra
                        // from=feedback), so Back from there does not return to the cleared form.
                        FeedbackActivity2.this.finish();
                    });
                });
            }
        });
    }


    public final int MAX_PIC_COUNT = 4;
    /**
     * 4 × 50 × 1024 = 204800.
     */
    public final int MAX_PIC_SIZE = MAX_PIC_COUNT * 50 * 1024;
    /**
     * bitmaps and picPaths are parallel: index i in both lists belongs to the same picture, so
     * every add and remove must touch both at the same index.
     */
    public ArrayList<Bitmap> bitmaps = new ArrayList<>();
    public ArrayList<String> picPaths = new ArrayList<>();
    public LinearLayout picLayout;
    public TextView picNumText;

    /**
     * On success the image is decoded at the size of the target tile, rotated by the degree read
     * from the file, and appended to both lists; the strip and the submit state are then rebuilt.
     * A null decode shows the error toast and adds nothing.
     */
    public final void pickImage(ImageView targetView) {
        Log.d(tag, "getBitmap: ");
        ImagePicker.getInstance().pickImage(this, new ImagePicker.ImageLoadCallback() {
            @Override
            public void imageLoadFailed(String path) {
                Log.d(tag, "imageLoadFailed: ");
                ToastUtil.showToast(context, FeedbackActivity2.this.getResources().getString(R.string.custom_more_error));
            }

            @Override
            public void imageLoadComplete(String path) {
                Log.d(tag, "imageLoadComplete: path = " + path);
                Bitmap bitmap = ImagePicker.decodeBitmap(path, targetView.getWidth(), targetView.getHeight());
                if (bitmap != null) {
                    int degree = ImagePicker.readPictureDegree(path);
                    Bitmap result = ImagePicker.rotateBitmap(degree, bitmap);
                    Log.d(tag, "imageLoadComplete: bitmap=" + result);
                    bitmaps.add(result);
                    picPaths.add(path);
                    updateViewList();
                    updateSubmitButton();
                } else {
                    ToastUtil.showToast(context, context.getResources().getString(R.string.custom_more_error));
                }
            }
        }, false, true);
    }

    public final void updatePicCount(int cnt) {
        // For example, 2 pictures show "2/4".
        picNumText.setText(String.valueOf(cnt).concat("/")
                .concat(String.valueOf(MAX_PIC_COUNT)));
    }

    /**
     * Rebuilds the strip from scratch: one tile per picture, plus a trailing add tile while fewer
     * than four pictures exist. With 0 pictures, end = min(1, 4) = 1, a single add tile. With 2
     * pictures, end = 3: tiles 0 and 1 show pictures and tile 2 is the add tile. With 4 pictures,
     * end = min(5, 4) = 4, and isLast is false everywhere, so all four tiles show pictures and
     * none adds.
     */
    public final void updateViewList() {
        picLayout.removeAllViews();
        Log.d(tag, "updateViewList: size=" + bitmaps.size());
        final int end = Math.min(bitmaps.size() + 1, MAX_PIC_COUNT);
        for (int i = 0; i < end; i++) {
            View view = LayoutInflater.from(context).
                    inflate(R.layout.item_feedback_upload_pic, null);
            ImageView picView = view.findViewById(R.id.iv_upload_pic);
            ImageView addView = view.findViewById(R.id.iv_add);
            ImageView delView = view.findViewById(R.id.iv_upload_pic_del);
            boolean isLast = i == end - 1 && bitmaps.size() != MAX_PIC_COUNT;
            addView.setVisibility(isLast ? View.VISIBLE : View.GONE);
            if (isLast) {
                delView.setVisibility(View.GONE);
                picView.setOnClickListener(v -> onAddPicClick(picView, v));
            } else {
                // index is captured for the click and delete handlers. Because every delete
                // rebuilds the whole strip, each captured index stays matched to its picture.
                final int index = i;
                delView.setVisibility(View.VISIBLE);
                delView.setImageResource(R.drawable.upload_pic_del);
                picView.setImageBitmap(bitmaps.get(i));
                picView.setOnClickListener(v -> onPicClick(index, v));
                delView.setOnClickListener(v -> onPicDelete(index, v));
            }
            // Each tile is 78dp square, with a 5dp gap before every tile except the first.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    DensityUtil.dp2px(context, 78),
                    DensityUtil.dp2px(context, 78)
            );
            if (i > 0) {
                lp.leftMargin = DensityUtil.dp2px(context, 5);
            }
            picLayout.addView(view, lp);
            // end is at least 1, so the loop always runs and the counter is always refreshed.
            updatePicCount(bitmaps.size());
        }
    }

    private void onPicDelete(int index, View v) {
        // The same index is removed from both lists to keep them parallel.
        bitmaps.remove(index);
        picPaths.remove(index);
        updateViewList();
        updateSubmitButton();
    }

    private void onPicClick(int index, View v) {
        String path = picPaths.get(index);
        FeedbackUtil.INSTANCE.showImagePopup(context, path);
    }

    private void onAddPicClick(ImageView imageView, View v) {
        hideKeyboard(context, imageView);
        // Guards the four-picture limit; the add tile is also absent once four pictures are
        // present.
        if (bitmaps.size() < MAX_PIC_COUNT) {
            pickImage(imageView);
        }
    }

    public final void hideKeyboard(Context context, View view) {
        if (view == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Single choice is enforced by hand because the buttons sit in a RelativeLayout rather than a
     * RadioGroup. Checking one button unchecks the others, which calls this method again with b
     * false for each of them and recolors them. A RadioButton cannot be unchecked by tapping it
     * again, so selectedType always holds the tag of the checked button.
     */
    private void onTypeChecked(int colorChecked, int colorUnchecked, CompoundButton compoundButton, boolean b) {
        if (b) {
            compoundButton.setTextColor(colorChecked);
            selectedType = Integer.parseInt(compoundButton.getTag().toString());
            for (int i = 0; i < typeButtons.size(); i++) {
                RadioButton rb = typeButtons.get(i);
                if (compoundButton != rb) {
                    rb.setChecked(false);
                }
            }
        } else {
            compoundButton.setTextColor(colorUnchecked);
        }
    }

    /**
     * Each array item has the form "label||tag" and is split on the literal "||". An item without
     * the separator throws ArrayIndexOutOfBoundsException, and a non-numeric tag throws
     * NumberFormatException. The first item is preselected.
     */
    public final void initTypeViews() {
        typeLayout = findViewById(R.id.rl_type);
        String[] arr = getResources().getStringArray(
                R.array.feedback_tag_list_2);
        for (int i = 0; i < arr.length; i++) {
            String string = arr[i];
            String[] pairs = string.split("\\|\\|");
            FeedbackTypeBean typeBean = new FeedbackTypeBean(pairs[0], pairs[1]);
            if (i == 0) {
                typeBean.checked = true;
                selectedType = Integer.parseInt(pairs[1]);
            }
            typeBeans.add(typeBean);
        }

        if (typeBeans.isEmpty()) {
            typeLayout.setVisibility(View.GONE);
            return;
        }
        typeLayout.setVisibility(View.VISIBLE);
        // measure(0, 0) measures the layout with UNSPECIFIED constraints.
        typeLayout.measure(0, 0);

        // Buttons flow left to right from a 12dp margin with a 10dp gap, and wrap to a new row
        // 40dp lower when the next one would pass the display width minus 24dp. For example, at
        // density 3 with 1000px available and 300px buttons, they sit at 36, 366 and 696
        // (696+300=996 fits), and the fourth would start at 1026, so it wraps to top 120, left 36.
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth() - DensityUtil.dp2px(context, 24);
        int margin = DensityUtil.dp2px(context, 12);
        int viewMarginLeft = margin;
        int viewMarginTop = 0;

        for (int i = 0; i < typeBeans.size(); i++) {
            final FeedbackTypeBean typeBean = typeBeans.get(i);
            // An entry with an empty label gets no button, although its bean stays in typeBeans.
            if (TextUtils.isEmpty(typeBean.label)) {
                continue;
            }
            final RadioButton rb = new RadioButton(context);
            // -2 is WRAP_CONTENT; each button is 32dp tall inside its 40dp row.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-2, DensityUtil.dp2px(context, 32));
            // Removing the radio circle leaves only the background drawable to show the checked
            // state.
            rb.setButtonDrawable(null);
            rb.setText(typeBean.label);
            rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            int colorUnChecked = Color.parseColor("#666666");
            int colorChecked = context.getResources().getColor(R.color.color_ffffff);
            rb.setTextColor(typeBean.checked ? colorChecked : colorUnChecked);
            rb.setSingleLine();
            rb.setPadding(margin, 0, margin, 0);
            rb.setBackgroundResource(R.drawable.item_feedback_type);
            rb.setChecked(typeBean.checked);
            typeButtons.add(rb);
            typeLayout.addView(rb);
            // The button is measured before it is placed, so its width can decide whether it
            // wraps.
            rb.measure(0, 0);
            int rbWidth = rb.getMeasuredWidth();

            if (viewMarginLeft + rbWidth > screenWidth) {
                // 换行显示
                viewMarginTop += DensityUtil.dp2px(context, 40);
                viewMarginLeft = margin;
            }

            rlp.leftMargin = viewMarginLeft;
            rlp.topMargin = viewMarginTop;
            rb.setLayoutParams(rlp);

            // 顺延横坐标
            viewMarginLeft += rbWidth + DensityUtil.dp2px(context, 10);
            rb.setOnCheckedChangeListener((compoundButton, b) -> onTypeChecked(colorChecked, colorUnChecked, compoundButton, b));
            Log.d(tag, "initType: " + typeBean);
            // onTypeChecked reads this tag to set selectedType.
            rb.setTag(typeBean.tag);
        }
        ViewGroup.LayoutParams layoutParams = typeLayout.getLayoutParams();
        // Height = top of the last row plus one 40dp row; a single row gives 40dp.
        layoutParams.height = viewMarginTop + DensityUtil.dp2px(context, 40);
        typeLayout.invalidate();
    }

    public final void initBackButton() {
        findViewById(R.id.ib_back).setOnClickListener(this::closeActivity);
    }

    /**
     * Enabled only with a non-empty, valid phone, content of at least 2 characters and at least
     * one picture. A contact that passes only the other number pattern therefore keeps the button
     * disabled.
     */
    public final void updateSubmitButton() {
        Editable phoneEditText1 = phoneEditText.getText();
        boolean canClick = !phoneEditText1.toString().isEmpty()
                && (contentEditText.getText().toString().length() >= 2)
                && !bitmaps.isEmpty()
                && isValidPhone(phoneEditText1.toString());
        submitButton.setEnabled(canClick);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, otherwise the framework
        // throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // context has to be set before initViews, because its listeners and the later setup use
        // it.
        context = this;
        setContentView(R.layout.ly_feedback2);
        // Reports a UI creation event carrying the page name.
        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        initViews();
        sdkManager = VersionManager.getInstance();
        sdkManager.init(this.context);
        // Tapping the noInput view closes the keyboard.
        findViewById(R.id.noInput).setOnClickListener(this::onHideKeyboardClick);
        picLayout = findViewById(R.id.ll_upload_pic);
        picNumText = findViewById(R.id.tv_pic_num);
        telHint = findViewById(R.id.tv_tel_hint);
        // picNumText and picLayout are looked up just above; these calls need both.
        updatePicCount(0);
        updateViewList();
        initTypeViews();
        initBackButton();
    }

    private void onHideKeyboardClick(View v) {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void closeActivity(View v) {
        // finish() does not tear down the window at once, so the view's token is still valid for
        // hiding the keyboard afterwards.
        finish();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach this method. On ACTION_DOWN they close
        // the keyboard, and the null check covers the window before initViews has set
        // submitButton.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (submitButton != null) {
                imm.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
            }
        }
        return super.onTouchEvent(event);
    }
}
