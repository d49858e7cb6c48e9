/*
 * Runs a feedback form where the user enters a contact number and a message, may pick one category
 * chip and attach up to three images, then submits. initViews must run first in onCreate because
 * afterTextChanged reads contentInput, submitButton and the counters, and context must be set
 * before dpToPx or initTypes run. afterTextChanged, shared by both inputs, keeps the submit
 * button, counter and clear icon in step with the text. Picked images live in the parallel lists
 * bitmaps and imagePaths, which updatePicViews redraws after each change. A valid submit hands a
 * FeedbackInfo to VersionManager.processAsync, clears the inputs and closes the screen after three
 * seconds.
 */
package com.bravorio.fsds.account;

import com.mibelor.maid.core.ScreenUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.model.FeedbackInfo;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.version.R;
import com.bravorio.version.VersionManager;
import com.bravorio.fsds.ads.banner.FontUtil;
import com.bravorio.fsds.ads.banner.ImagePicker;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import phoneinfo.PhoneInfoUser;

public class FeedbackActivity extends BaseActivity2 implements TextWatcher {
    public final String tag = "FeedbackActivity";

    public TextView wordNum;
    public TextView wordNumTotal;
    public Button submitButton;
    public EditText addressInput;
    public ImageView clearButton;
    public EditText contentInput;
    public VersionManager feedbackManager;
    public TextView typeTitle;
    public RelativeLayout typeLayout;
    public List<TypeBean> types = new ArrayList<>();
    public Context context;
    public List<RadioButton> typeButtons = new ArrayList<>();

    /**
     * Holds the integer tag of the chip last checked, or -1 while none has been checked;
     * unchecking a chip does not reset it, and onSubmitClicked sends it unchanged.
     */
    public int selectedType = -1;
    public LinearLayout picContainer;//图片上传的容器
    public TextView uploadCount;//图片上传数量
    /**
     * bitmaps and imagePaths are parallel: entry i of each belongs to the same picked image, so
     * every add or remove touches both at the same index.
     */
    public ArrayList<Bitmap> bitmaps = new ArrayList<>();
    public ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Caps both the number of attached images and the number of tiles updatePicViews builds.
     */
    public final int maxPics = 3;
    public final int maxImageSize = 1024 * 200; //200kb

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = this;
        setContentView(R.layout.ly_feedback);
        initViews();
        // Logs a screen-open analytics event tagged with getPageTitle.
        BiReport.builder().putKey("da_activity", getPageTitle()).putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event");

        feedbackManager = VersionManager.getInstance();
        feedbackManager.setContext(this);
        addressInput = findViewById(R.id.et_address);
        addressInput.addTextChangedListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
        clearButton = findViewById(R.id.iv_clear);

        // Sets the clear icon for whatever text the contact field starts with; later changes are
        // handled in afterTextChanged.
        if (TextUtils.isEmpty(addressInput.getText().toString().trim())) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
        clearButton.setOnClickListener(this::onClearClicked);
        addressInput.addTextChangedListener(this);

        NestedScrollView scrollViewLayout = (NestedScrollView) findViewById(R.id.activity_scroll_view_layout);
        final EditText content = findViewById(R.id.editTextFeedback);
        content.addTextChangedListener(this);
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Lets the feedback box scroll its own text inside the outer scroll view; see
        // onContentTouch.
        content.setOnTouchListener((v, event) -> onContentTouch(content, scrollViewLayout, v, event));
        // Tapping the noInput area dismisses the soft keyboard.
        findViewById(R.id.noInput).setOnClickListener(this::hideKeyboard);
        picContainer = findViewById(R.id.ll_upload_pic);
        uploadCount = findViewById(R.id.tv_upload_pic_count);
        // Shows "0/3" and the single add tile before any image is picked.
        updateCount(0);
        updatePicViews();
        initTypes();
    }

    /**
     * Gives the chips radio-like single selection by hand, because they sit in a RelativeLayout
     * rather than a RadioGroup. A newly checked chip turns white, stores its tag parsed as an int
     * (a non-numeric tag throws NumberFormatException) and unchecks every other chip. Each of
     * those chips then comes back here with isChecked false and gets its original textColor
     * restored.
     */
    private void onTypeChecked(int textColor, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            buttonView.setTextColor(getResources().getColor(R.color.color_ffffff));
            selectedType = Integer.parseInt(buttonView.getTag().toString());
            for (int i = 0; i < typeButtons.size(); i++) {
                RadioButton r = (RadioButton) typeButtons.get(i);
                if (buttonView != r) {
                    r.setChecked(false);
                }
            }
        } else {
            buttonView.setTextColor(textColor);
        }

    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onClearClicked(View v) {
        if (addressInput != null) {
            addressInput.setText("");
        }
    }

    /**
     * While the text box has content to scroll in either direction, the NestedScrollView is told
     * not to intercept touches, so drags move the text instead of the page; the block is lifted
     * again on ACTION_UP. Returning false lets the EditText still process the event for focus and
     * cursor placement.
     */
    private boolean onContentTouch(EditText content, NestedScrollView scrollViewLayout, View v, MotionEvent event) {
        boolean canScroll = content.canScrollVertically(-1) || content.canScrollVertically(1);
        Log.d(tag, "onCreate: canScroll=" + canScroll);
        if (canScroll) {
            scrollViewLayout.requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                scrollViewLayout.requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
    }

    /**
     * Keeps the contact only if it matches isPhone or isQq and otherwise sends an empty contact.
     * Checks run in order and stop at the first failure: device environment, contact longer than
     * 32 characters, empty message, message over 128 characters. On success the FeedbackInfo
     * carries the content, selectedType, the contact and the imagePaths list.
     */
    private void onSubmitClicked(View v) {
        String qqNumber = addressInput.getText().toString();
        if (!isPhone(qqNumber) && !isQq(qqNumber)) {
            qqNumber = "";
        }
        final String content = contentInput.getText().toString();
        Log.d(tag, "onClick: qqNumber=" + qqNumber);
        if (!PhoneInfoUser.isEnvironmentNormal(context)) {
            Toast.makeText(getApplicationContext(), R.string.network_error_retry, Toast.LENGTH_SHORT).show();
        } else if (qqNumber.length() > 32) {
            Toast.makeText(getApplicationContext(), R.string.error_ceelphone_long, Toast.LENGTH_SHORT).show();
        } else if (content == null || content.length() <= 0) {
            Toast.makeText(getApplicationContext(), R.string.error_feedback_content, Toast.LENGTH_SHORT).show();
        } else if (content.length() > 128) {
            Toast.makeText(getApplicationContext(), R.string.error_feedback_content_long, Toast.LENGTH_SHORT).show();
        } else {
            final FeedbackInfo feedbackInfo = new FeedbackInfo();
            feedbackInfo.setContent(content);
            feedbackInfo.setType(selectedType);
            feedbackInfo.setContact(qqNumber);
            feedbackInfo.setImagePaths(imagePaths);
            feedbackManager.processAsync(feedbackInfo);
            // Clearing both fields fires afterTextChanged, which disables the submit button again.
            addressInput.setText("");
            contentInput.setText("");
            // The popup and the delayed finish keep the screen open for three seconds after the
            // request is handed off.
            showSuccessToast();

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
            }
        }

    }

    /**
     * Hides the keyboard and opens the picker only while fewer than maxPics images are attached;
     * iv is the add tile, whose size is used to decode the chosen image.
     */
    private void onAddPicClicked(ImageView iv, View v) {
        hideKeyboardFor(context, iv);
        if (bitmaps.size() < maxPics) {
            pickImage(iv);
        }
    }

    /**
     * index is the tile position captured when updatePicViews last ran. Removing that entry from
     * both lists and redrawing renumbers the remaining tiles, so old positions are never reused.
     */
    private void removePic(int index, View v) {
        bitmaps.remove(index);
        imagePaths.remove(index);
        updatePicViews();
    }

    public final void hideKeyboardFor(final Context context, View view) {
        if ((view != null) && (context != null)) {
            InputMethodManager inputMethodManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                        0); //强制隐藏键盘
        }
    }

    /**
     * Builds the category chips from the feedback_tag_list string array, where each entry is
     * display text and a tag separated by "||"; an entry without "||" throws at split[1]. The
     * whole section is hidden when the array is empty. Chips are placed by hand as a flow layout,
     * using left and top margins inside the RelativeLayout.
     */
    public final void initTypes() {
        typeTitle = findViewById(R.id.type_title);
        typeLayout = findViewById(R.id.rl_type);
        if (typeTitle != null && typeLayout != null) {
            String[] typeTexts = getResources().getStringArray(R.array.feedback_tag_list);
            for (int i = 0; i < typeTexts.length; i++) {
                String[] split = typeTexts[i].split("\\|\\|");
                Log.d(tag, "initType: split = " + split[0] + ", " + split[1]);
                types.add(new TypeBean(split[0], split[1]));
            }

            if (types.isEmpty()) {
                typeTitle.setVisibility(View.GONE);
                typeLayout.setVisibility(View.GONE);
            } else {
                typeTitle.setVisibility(View.VISIBLE);
                typeLayout.setVisibility(View.VISIBLE);
                typeLayout.measure(0, 0);
                int containerWidth = ScreenUtil.getScreenWidth(context);
                int paddingContainer = 12;
                int paddingItem = 24;
                int itemMarginHead = 12;
                int radioHeight = 32;
                int rightMargin = 12;
                int bottomMargin = 8;
                int mx = 0;
                int my = dpToPx(itemMarginHead);
                for (int i = 0; i < types.size(); i++) {
                    TypeBean bean = types.get(i);
                    // A type with empty display text is skipped and gets no button.
                    if (TextUtils.isEmpty(bean.type)) {
                        continue;
                    }
                    RadioButton valueTV = new RadioButton(context);
                    //设置layoutparams
                    RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dpToPx(radioHeight));
                    // Removing the radio circle leaves a text chip whose look comes from the
                    // item_feedback_type background.
                    valueTV.setButtonDrawable(null);
                    valueTV.setText(bean.type);
                    valueTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    // The default grey is captured per chip so onTypeChecked can restore it when
                    // the chip is unchecked.
                    final int color = Color.parseColor("#666666");
                    valueTV.setTextColor(color);
                    valueTV.setSingleLine();
                    valueTV.setPadding(dpToPx(paddingContainer), 0, dpToPx(paddingContainer), 0);
                    valueTV.setBackgroundResource(R.drawable.item_feedback_type);
                    typeButtons.add(valueTV);
                    typeLayout.addView(valueTV);
                    valueTV.measure(0, 0);
                    int itemWidth = valueTV.getMeasuredWidth();
                    // 超出宽度时换行
                    if (mx + itemWidth > containerWidth - dpToPx(paddingItem)) {
                        my += dpToPx(radioHeight + bottomMargin);
                        mx = 0;
                    }
                    layoutParam.leftMargin = mx;
                    layoutParam.topMargin = my;
                    valueTV.setLayoutParams(layoutParam);
                    mx += itemWidth + dpToPx(rightMargin);
                    valueTV.setOnCheckedChangeListener((buttonView, isChecked) -> onTypeChecked(color, buttonView, isChecked));
                    Log.d(tag, "initType: " + bean);
                    // The tag is read back in onTypeChecked as the selected type.
                    valueTV.setTag(bean.tag);

                }
                ViewGroup.LayoutParams layoutParams = typeLayout.getLayoutParams();
                // Sizes the container for the last row: that row's top offset plus one chip height
                // and the bottom margin.
                layoutParams.height = my + dpToPx(radioHeight + bottomMargin);
                typeLayout.invalidate();
            }
        }
    }

    /**
     * Matches 11-digit numbers that start with one of the listed prefixes and end in eight more
     * digits, for example 13812345678. After 14 or 15, the class [^4,\D] accepts any digit except
     * 4. The pattern is compiled on each call.
     */
    public boolean isPhone(String phone) {
        String regex = "^((13[0-9])|(14[^4,\\D])|(15[^4,\\D])|(17[\\d])|(18[0-9])|166|198|199)\\d{8}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(phone);
        boolean isMatch = m.matches();
        return isMatch;
    }

    /**
     * Accepts 5 to 10 digits with no leading zero: 10001 matches, while 01234 and 1234 do not.
     */
    public boolean isQq(String qq) {
        String regex = "^[1-9][0-9]{4,9}$";
        Pattern p = Pattern.compile(regex);
        return p.matcher(qq).matches();
    }

    /**
     * Must run before any listener that reads these fields; onCreate calls it first.
     */
    public void initViews() {
        addressInput = findViewById(R.id.et_address);
        addressInput.setTypeface(FontUtil.getTypeface(this));
        contentInput = findViewById(R.id.editTextFeedback);
        contentInput.setTypeface(FontUtil.getTypeface(this));
        wordNum = findViewById(R.id.word_num);
        wordNumTotal = findViewById(R.id.word_num_total);
        submitButton = findViewById(R.id.button_feedback_submit);
        submitButton.setOnClickListener(this::onSubmitClicked);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (submitButton != null) {
                inputMethodManager.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and on every window focus change, whether focus is gained or lost.
        GradeDialogHelper.dismissAll();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GradeDialogHelper.dismissAll();
    }

    /**
     * One category: type is the chip text, and tag is the value later parsed into selectedType.
     */
    public class TypeBean {
        public String type;
        public String tag;
        public boolean isCheck;

        public TypeBean(String type, String tag) {
            this.type = type;
            this.tag = tag;
        }

        @Override
        public String toString() {
            return "TypeBean{" +
                    "type='" + type + '\'' +
                    ", tag='" + tag + '\'' +
                    ", isCheck=" + isCheck +
                    '}';
        }
    }

    /**
     * Converts with the current display density and truncates toward zero; at density 2.75, 15dp
     * gives 41.25 and returns 41. It reads the context field, so it only works after onCreate sets
     * it.
     */
    public final int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    /**
     * Shows a full-screen popup for 3000 ms and schedules finish after the same delay, so the
     * screen closes as the popup ends.
     */
    public final void showSuccessToast() {
        final View contentView = LayoutInflater.from(this).inflate(R.layout.toast_feedback_success, null);
        PopupWindow mPopup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ToastUtil.showPopup(FeedbackActivity.this, mPopup, 3000, false);
        ThreadUtil.postDelayed(this::finish, 3000);
    }

    /**
     * Launches ImagePicker. On success the image is decoded at the size of the given tile, rotated
     * by the degree readPictureDegree returns for the file, and appended to bitmaps and imagePaths
     * together before the tiles are redrawn. A failed decode and a failed load both show the same
     * error toast and add nothing.
     */
    public final void pickImage(ImageView view) {
        Log.d(tag, "getBitmap: ");
        ImagePicker.getInstance().pickImage(this, new ImagePicker.ImageLoadCallback() {
            @Override
            public void imageLoadComplete(String path) {
                Log.d(tag, "imageLoadComplete: path = " + path);

                Bitmap bitmap = ImagePicker.decodeBitmap(path, view.getWidth(), view.getHeight());
                if (bitmap != null) {
                    int degree = ImagePicker.readPictureDegree(path);
                    Bitmap rotated = ImagePicker.rotateBitmap(degree, bitmap);
                    Log.d(tag, "imageLoadComplete: bitmap=" + rotated);
                    bitmaps.add(rotated);
                    imagePaths.add(path);
                    updatePicViews();
                } else {
                    ToastUtil.showToast(context, context.getResources().getString(R.string.custom_more_error));
                }

            }

            @Override
            public void imageLoadFailed(String locaPath) {
                Log.d(tag, "imageLoadFailed: ");
                ToastUtil.showToast(context, getResources().getString(R.string.custom_more_error));
            }
        }, false, true);


    }

    /**
     * Renders "count/maxPics", so 2 becomes "2/3".
     */
    public final void updateCount(int count) {
        String total = String.valueOf(count);
        String countText =
                total.concat("/").concat(String.valueOf(maxPics));
        uploadCount.setText(countText);
    }

    /**
     * Rebuilds every tile: one per picked image plus an add tile, capped at maxPics. With 0 images
     * there is a single add tile, and with 2 there are three tiles, the last being the add tile.
     * With 3 images, min(4, 3) gives three image tiles and no add tile. Only the first two tiles
     * get a 20dp right margin.
     */
    public final void updatePicViews() {
        picContainer.removeAllViews();
        Log.d(tag, "updateViewList: size=" + bitmaps.size());
        int size = bitmaps.size() + 1;
        LayoutInflater from = LayoutInflater.from(context);
        int actualSize = Math.min(size, maxPics);
        for (int i = 0; i < actualSize; i++) {
            View contentView = from.inflate(R.layout.item_feedback_upload_pic, null);
            final ImageView picIv = contentView.findViewById(R.id.iv_upload_pic);
            ImageView picDelIv = contentView.findViewById(R.id.iv_upload_pic_del);
            ImageView addIv = contentView.findViewById(R.id.iv_add);
            boolean isLastPos = i == actualSize - 1;
            boolean isAddPicView = isLastPos && bitmaps.size() != maxPics;
            addIv.setVisibility(isAddPicView ? View.VISIBLE : View.GONE);
            if (isAddPicView) {
                picDelIv.setVisibility(View.GONE);
                // Tapping the add tile passes its own ImageView, so the picked image is decoded to
                // this tile's size.
                picIv.setOnClickListener(v -> onAddPicClicked(picIv, v));
            } else {
                picDelIv.setVisibility(View.VISIBLE);
                final int pos = i;
                picIv.setImageBitmap(bitmaps.get(pos));
                picDelIv.setOnClickListener(v -> removePic(pos, v));
            }
            int width = 80; //dp
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(width), dpToPx(width));
            if (i < 2) {
                layoutParams.rightMargin = dpToPx(20);
            }
            picContainer.addView(contentView, layoutParams);
            updateCount(bitmaps.size());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        Editable text = addressInput.getText();
        final boolean buttonEnabled = text.toString() != null && text.toString().length() > 0 && contentInput.getText().toString() != null && contentInput.getText().toString().length() > 0 && (isPhone(text.toString()) || isQq(text.toString()));
        submitButton.setEnabled(buttonEnabled);

        Editable editable = contentInput.getText();
        int len = editable.toString().length(); // 当前字符串
        if (len == 0) {
            wordNum.setVisibility(View.GONE);
            wordNumTotal.setVisibility(View.GONE);
        } else {
            wordNum.setVisibility(View.VISIBLE);
            wordNumTotal.setVisibility(View.VISIBLE);
            // Past 128 characters the counter keeps its last value, so a 129-character message
            // still shows 128.
            if (len <= 128) {
                wordNum.setText(String.valueOf(len));
            }
        }

        if (!text.toString().isEmpty()) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public String getPageTitle() {
        return "\u610f\u89c1\u53cd\u9988";
    }

}
