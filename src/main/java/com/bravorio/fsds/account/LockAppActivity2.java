/*
 * Shows a four-digit PIN keypad that either records a new lock password, entered twice and stored
 * under the current user name, or checks the stored one before opening a protected app or a target
 * screen. Taps on a twelve-cell grid feed inputList, four dot views mirror its length, and a busy
 * flag blocks taps while the slide, shake and exit animations run. In check mode a match sets
 * launchPending and hands off to handleLaunchIntent, which may ask which space to use, starts the
 * app through startApp and then animates the panels away. A Handler retries deferred 64-bit
 * launches every 2.5 seconds and later dismisses the launch animation dialog. onNewIntent reruns
 * the same setup as onCreate for a new request.
 */
package com.bravorio.fsds.account;

import retrofit2.Callback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.bravorio.version.AppConfigEntry;
import com.bravorio.version.AppLauncher;
import com.bravorio.version.FlagHolder;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.version.VersionManager;
import com.bravorio.fsds.ads.banner.GuideOverlayManager;
import com.bravorio.fsds.ads.banner.ImagePicker;
import com.bravorio.fsds.ads.banner.LaunchWindowAnimation;
import com.bravorio.fsds.ads.banner.LockIconView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.galtenor.kxqp.util.ButtonStyler;

public class LockAppActivity2 extends BaseActivity2 implements View.OnClickListener {

    public final String LOG_TAG = "LockAppActivivty";
    public Context context;
    public boolean launchPending = false;// 密码已验证通过
    /**
     * Stays -1 until initViews runs; initViews sets 0 when no password is stored and 1 otherwise,
     * and the key listener, hint text and delete handling branch on it.
     */
    public int mode = -1;// 模式：set 设置密码 ，check 开启APP 验证密码
    /**
     * Scratch holder for the resource id about to be looked up; many methods overwrite it just
     * before use, so its value carries nothing between calls.
     */
    public int pendingResId;

    /**
     * Read from the launching intent; arm64 goes into the AppItem lookup, while ralArm64 is stored
     * on the item and makes startApp use the companion-package path.
     */
    public boolean arm64;
    public boolean ralArm64;

    public LinearLayout pointLayout;
    public RelativeLayout topLayout;
    public RelativeLayout bottomLayout;
    public LinearLayout middleLayout;
    public ArrayList<Integer> inputList;// 当前输入的密码
    public ArrayList<Integer> savedList;// 第一次输入的密码，以便进行验证.
    /**
     * Reused by joinDigitList, the key listener and animateSuccess; each of them empties it before
     * appending.
     */
    public StringBuffer digitBuffer;// 封装key；
    public View rootLayout;
    public TextView hintView;
    public TextView titleView;
    public GridView numberGrid;
    public LockIconView iconView;
    public ArrayList<ImageView> pointViews;
    /**
     * The lock_app file holds lockPass_ plus the user name, a legacy lock_password value and
     * lock_email.
     */
    public SharedPreferences lockPrefs;
    public SharedPreferences userPrefs;
    public TextView forgetView;
    public TextView resetSecretView;
    public ImageView backButton;
    public String userName;
    /**
     * True while an animation or the final launch runs; the key listener ignores every tap while
     * it is set, and only the shake and slide-back animations clear it.
     */
    public boolean busy = false;
    /**
     * Set by startApp before it launches anything; onResume and onStop then finish the activity,
     * and the exit animation skips its own finish.
     */
    public boolean launched;
    /**
     * Cached by getOrCreateAppItem and cleared in onNewIntent so the next lookup uses the new
     * extras.
     */
    public AppItem appItem;
    /**
     * The intent's "from" extra; 1 switches the title to priv_sz and the icon to a rounded app
     * icon or the lock_window drawable, and it is forwarded to the recovery screen.
     */
    public int fromType = 0;
    public LockHelper helper;

    /**
     * Hook set for keypad and hint styling; every method has a default body, so a subclass
     * overrides only what differs. The hooks read the outer activity's views, so each must run
     * after the views it touches are found.
     */
    public abstract class LockHelper {

        public void attachView(View rootView) {
        }

        public void showForgetView() {
            forgetView.setVisibility(View.VISIBLE);
        }

        public void underlineForgetView() {
            resetSecretView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
        }

        public void updateHintText() {
            // In check mode the hint is emptied and hidden only when 360dp fits in the screen
            // height; at density 3 that is 1080 px, so a 2340 px tall screen hides it.
            if (mode == 1) {
                hintView.setText("");
                int plus = ResourceUtil.dip2px(context, 360);
                int screenHeight = ResourceUtil.getScreenHeight(context);
                if (plus <= screenHeight) {
                    hintView.setVisibility(View.GONE);
                }
            } else {
                hintView.setVisibility(View.VISIBLE);
                pendingResId = R.string.setting_pwd;
                hintView.setText(pendingResId);
            }
        }

        /**
         * Positions 0-8 are digits 1-9, 9 is blank, 10 is 0 and 11 is delete; the click listener
         * and getView rely on this fixed mapping of twelve cells.
         */
        public int getItemCount() {
            return 12;
        }

        /**
         * setTextSize with a plain number uses sp units, so digits are 28sp.
         */
        public void styleDigitView(TextView tvNumber) {
            tvNumber.setTextSize(28);
            ButtonStyler.setTextColor(tvNumber, ResourceUtil2.getColor(context, R.color.app_title_white), "tv");
        }

        /**
         * The delete key shows the lock_back image as a left compound drawable;
         * setCompoundDrawables needs bounds, so they are set to the drawable's minimum size first.
         */
        public void styleDeleteKey(TextView button, ImageView circleView) {
            button.setText("");
            Drawable drawable = ResourceUtil2.getDrawable(context,
                    R.drawable.lock_back);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            button.setCompoundDrawables(drawable, null, null, null);
        }

        public void clearDigitText(TextView tvKey) {
            tvKey.setText("");
        }

        /**
         * Called for taps on the blank cell at position 9; does nothing by default.
         */
        public void onBlankKey() {
        }

    }

    /**
     * Uses every default hook unchanged; onCreate installs it before any view setup.
     */
    public class DefaultLockHelper extends LockHelper {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        helper = new DefaultLockHelper();
        setContentView(R.layout.activity_lock);
        // Extras are read before any view work because the title, the icon and the later launch
        // path all depend on them.
        fromType = getIntent().getIntExtra("from", 0);
        arm64 = getIntent().getBooleanExtra("arm64", false);
        ralArm64 = getIntent().getBooleanExtra("ralArm64", false);

        pendingResId = R.id.lock_RelativeLayout1;
        rootLayout = findViewById(pendingResId);
        // The root is handed to the helper hook before its lock_bg background is applied.
        helper.attachView(rootLayout);
        ButtonStyler.setBgDrawable(rootLayout, ResourceUtil2.getDrawable(context, R.drawable.lock_bg), "lock_RelativeLayout1");
        pendingResId = R.id.title;
        titleView = findViewById(pendingResId);
        String path = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            path = extras.getString("path");
        }
        // A non-null path means a protected app is being opened, so the title is hidden; without
        // it the title names the lock screen kind chosen by fromType.
        if (path != null) {
            titleView.setVisibility(View.INVISIBLE);
        } else {

            if (fromType == 1) {
                pendingResId = R.string.priv_sz;
                titleView.setText(pendingResId);
            } else {
                pendingResId = R.string.security_lock;
                titleView.setText(pendingResId);
            }
        }

        pendingResId = R.id.iv_lock_app_img;
        iconView = findViewById(pendingResId);
        if (path != null) {
            String iconPath = extras.getString("iconPath");
            Drawable appIcon = null;
            // An iconPath containing a path separator is decoded as an image file at 72x72;
            // otherwise it must parse as a drawable resource id. Any failure, including the thrown
            // NullPointerException for an undecodable file, leaves appIcon null for the fallback
            // below.
            if (!TextUtils.isEmpty(iconPath)) {
                try {
                    if (iconPath.contains(File.separator)) { // 如果是本地文件
                        Bitmap bitmap = ImagePicker.decodeBitmap(iconPath, 72, 72);
                        if (bitmap == null) {
                            throw new NullPointerException();
                        }
                        appIcon = new BitmapDrawable(bitmap);
                    } else {
                        int id = Integer.valueOf(iconPath);
                        appIcon = context.getResources().getDrawable(id);
                    }
                } catch (Exception ignore) {

                }
            }
            // Fallback order: the icon inside the package at path, then default_icon when that is
            // missing or is a BitmapDrawable without a bitmap.
            if (appIcon == null) {
                appIcon = GameUtil.getApkIcon(this, path);
                if (appIcon == null || (appIcon instanceof BitmapDrawable
                        && ((BitmapDrawable) appIcon).getBitmap() == null)) {
                    appIcon = context.getResources().getDrawable(R.drawable.default_icon);
                }
            }
            // fromType 1 shows a rounded static icon; otherwise the image is cleared and the
            // LockIconView gets a one-item list holding the looked-up AppItem.
            if (fromType == 1) {
                iconView.setImageDrawable(new BitmapDrawable(makeRoundIcon(appIcon)));
            } else {
                iconView.setImageDrawable(null);
                ArrayList<AppItem> list = new ArrayList<>(1);
                list.add(getOrCreateAppItem(context, getIntent().getExtras()));
                iconView.setmDatas(list);
            }
        } else {
            if (fromType == 1) {
                pendingResId = (R.drawable.lock_window);
                iconView.setImageDrawable(getResources().getDrawable(pendingResId));
            } else {
                ButtonStyler.setImageSrc(iconView, ResourceUtil2.getDrawable(context, R.drawable.lock_lock), "lock_lock");
            }
        }

        // The user name read here, defaulting to no_username, keys the stored password, so each
        // account has its own.
        lockPrefs = getSharedPreferences("lock_app", Context.MODE_PRIVATE);
        userPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        userName = userPrefs.getString("USER_NAME", "no_username");
        pendingResId = R.id.forget_text;
        forgetView = findViewById(pendingResId);
        pendingResId = R.id.reset_secret_pwd;
        resetSecretView = findViewById(pendingResId);
        // Runs last because it needs forgetView and resetSecretView found just above.
        initViews();
    }

    /**
     * The item is looked up once and cached until a new intent arrives; later calls return the same
     * object even if the extras differ.
     */
    public AppItem getOrCreateAppItem(Context context, Bundle extras) {
        // A null lookup result is not cached, so the next call queries InitialData again.
        if (appItem == null) {
            appItem = InitialData.getInstance(context).getAppInfo(-1, extras.getInt("uid"),
                    extras.getString("packageName"), arm64);
            if (appItem != null) {
                appItem.setRalArm64(ralArm64);
            }
        }
        return appItem;
    }

    /**
     * Decides the mode and rebuilds all input state; it also runs from onNewIntent, so half-typed
     * digits and a pending first entry are dropped each time.
     */
    public final void initViews() {
        String storedPassword = getStoredPassword();// 获取已保存的密码
        // An empty or missing stored value means set mode; otherwise check mode, which also shows
        // the underlined forget and reset links.
        if (TextUtils.isEmpty(storedPassword)) {
            // 设置密码模式
            mode = 0;
        } else {
            // 验证模式
            mode = 1;
            helper.showForgetView();
            resetSecretView.setVisibility(View.VISIBLE);
            helper.underlineForgetView();
            resetSecretView.getPaint().setAntiAlias(true);
        }

        inputList = new ArrayList<Integer>();
        savedList = new ArrayList<Integer>();
        digitBuffer = new StringBuffer();
        pendingResId = R.id.gridview_num;
        numberGrid = findViewById(pendingResId);
        pendingResId = R.id.top_layout;
        topLayout = findViewById(pendingResId);
        pendingResId = R.id.bottom_layout;
        bottomLayout = findViewById(pendingResId);
        pendingResId = R.id.middle_layout;
        middleLayout = findViewById(pendingResId);
        pendingResId = R.id.ib_back;
        backButton = findViewById(pendingResId);
        pendingResId = R.drawable.button_back_normal;
        backButton.setImageResource(pendingResId);
        backButton.setOnClickListener(this);
        backButton.setTag("LockAppActivity_back");
        // The hint must be set after mode is decided, since updateHintText branches on it, and
        // pointLayout must be found before createPointViews fills it.
        initHintView();
        setupKeypad();
        pendingResId = R.id.point_layout;
        pointLayout = findViewById(pendingResId);
        createPointViews();
        setupKeyListener();
        setupButtons();
    }

    // 点击
    public final void setupKeyListener() {
        numberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps during an animation are dropped, so the lists never change while one runs.
                if (busy) {
                    return;
                }

                // Digit cells only: positions 0-8 add position + 1 and position 10 adds 0.
                if (position < 9 || position == 10) {
                    // 添加成功
                    int viewPosition = 0;
                    if (position < 9) {
                        inputList.add(inputList.size(), position + 1);
                    } else {
                        inputList.add(inputList.size(), 0);
                    }
                    // A fifth digit is added and removed at once, so the entry never exceeds four
                    // digits.
                    if (inputList.size() > 4) {
                        inputList.remove(inputList.size() - 1);
                        return;
                    }
                    // 改变pointLayout的状态
                    enablePointViews();
                    // At four digits the entry is written into digitBuffer as text, e.g. [0,7,0,7]
                    // becomes "0707".
                    if (inputList.size() == 4) {
                        // 输入密码结束
                        digitBuffer.delete(0, digitBuffer.length());
                        for (int value : inputList) {
                            digitBuffer.append("" + value);
                        }
                        // Set mode example: a first entry 1,2,3,4 is copied into savedList,
                        // inputList is cleared and the re-enter prompt slides in; a second 1,2,3,4
                        // matches and is saved, while 1,2,3,5 clears savedList so the next entry
                        // counts as a first one again.
                        if (mode == 0) {
                            // 处于设置密码模式

                            if (savedList.size() != 4) {
                                // 第一次设置密码
                                for (int number : inputList) {
                                    savedList.add(viewPosition, number);
                                    viewPosition++;
                                }
                                inputList.clear();
                            }
                            // After a first entry inputList has just been cleared, so this size
                            // check is what tells the first entry apart from the confirming second
                            // one.
                            if (inputList.size() != 4) {
                                // 请再次输入密码
                                animateSuccess(getResources().getString(R.string.setting_pwd_two));

                            } else {
                                // 验证两次输入的密码

                                if (isNonEmptyEqual(joinDigitList(savedList), joinDigitList(inputList))) {
                                    // 密码设置成功
                                    finishUnlockFlow(joinDigitList(inputList));
                                } else {
                                    // 与上一次输入不一致
                                    savedList.clear();
                                    // Clearing savedList sends the next four digits through the
                                    // first-entry branch again.
                                    animateSuccess(getResources().getString(R.string.setting_error));
                                }
                            }
                        } else if (mode == 1) {
                            // 验证密码模式
                            String storedPassword = getStoredPassword();
                            // getStoredPassword may migrate a legacy value here; a match sets
                            // launchPending before launching, and the logout_check result later
                            // reports it.
                            if (isNonEmptyEqual(storedPassword, joinDigitList(inputList))
                            ) {
                                launchPending = true;
                                handleLaunchIntent();
                            } else {
                                // A mismatch keeps the mode and only shakes, clearing the entry
                                // when the shake ends.
                                playShakeAnimationSet();
                            }
                        }
                    }
                }
                if (position == 9) {// 空
                    helper.onBlankKey();
                }
                // Delete removes only from the current entry; a first entry already kept in
                // savedList is not touched.
                if (position == 11) {// 删除
                    removeLastDigitAndRefresh();
                }
            }
        });
    }

    /**
     * In each branch the newest digit of inputList, if any, is removed and the dots redrawn;
     * savedList is never changed here.
     */
    public final void removeLastDigitAndRefresh() {
        if (mode == 0) {
            if (savedList.size() != 4) {
                removeLastItem(inputList);
                enablePointViews();
            } else {
                removeLastItem(inputList);
                enablePointViews();
            }
        } else {
            removeLastItem(inputList);
            enablePointViews();
        }
    }

    /**
     * The forget link sends fromType, the saved phone number, a non-editable flag and the current
     * extras minus path to the recovery screen; the reset link opens the same screen with only
     * fromType.
     */
    public final void setupButtons() {
        forgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LockAppActivity2.this, GetBackPasswordActivity.class);
                intent.putExtra("from", fromType);
                intent.putExtra("phone_number",
                        SpStateNative.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER));
                intent.putExtra("editable", false);
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    bundle.remove("path");
                    intent.putExtras(bundle);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });
        resetSecretView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRecoverPage();
            }
        });
    }

    /**
     * Builds four disabled dots, the first flush and each later one with a 36 px left margin; the
     * count must stay 4 because resetPointState indexes children 0 to 3 directly.
     */
    public final void createPointViews() {
        if (pointLayout == null) {
            return;
        }
        pointLayout.removeAllViews();
        pointViews = new ArrayList<ImageView>();
        for (int i = 0; i < 4; i++) {
            ImageView myImage = new ImageView(this);
            LinearLayout.LayoutParams layoutParam2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                layoutParam2.setMargins(0, 0, 0, 0);
            } else {
                layoutParam2.setMargins(36, 0, 0, 0);
            }
            myImage.setLayoutParams(layoutParam2);
            ButtonStyler.setBgDrawable(myImage, ResourceUtil2.getDrawable(context, R.drawable.little_circle_select), "point");
            myImage.setEnabled(false);
            pointLayout.addView(myImage);
        }
    }

    public final void setupKeypad() {

        // getView inflates a fresh pwd_item for every position and styles it from the position
        // alone; every cell except the blank one at 9 gets the round background.
        numberGrid.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return helper.getItemCount();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                convertView = ResourceUtil2.inflate(context, R.layout.pwd_item);
                pendingResId = R.id.locker_pwd_number_fg;
                TextView keyButton = convertView.findViewById(pendingResId);
                helper.styleDigitView(keyButton);

                pendingResId = R.id.locker_pwd_number_bg;
                ImageView keyCircle = convertView.findViewById(pendingResId);
                if (position != 9) {
                    ButtonStyler.setBgDrawable(keyCircle, ResourceUtil2.getDrawable(context, R.drawable.lock_bg_name),
                            "img");
                }
                if (position < 9) {
                    keyButton.setText("" + (position + 1));
                }
                if (position == 9) {
                    helper.clearDigitText(keyButton);
                }
                if (position == 10) {
                    keyButton.setText("0");
                }
                if (position == 11) {
                    helper.styleDeleteKey(keyButton, keyCircle);
                }
                return convertView;
            }
        });
    }

    public final void initHintView() {
        pendingResId = R.id.textview_hint;
        hintView = findViewById(pendingResId);
        helper.updateHintText();
    }

    /**
     * Ends set mode: the password is saved under the per-user key with commit, which writes
     * synchronously, before anything else starts. A targetActivity in this package, if named,
     * opens in a new task; a start failure is swallowed and the activity finishes either way.
     */
    public final void finishUnlockFlow(String password) {
        busy = true;
        if (!TextUtils.isEmpty(password)) {
            lockPrefs.edit().putString("lockPass_" + userName, password).commit();
        }
        Bundle bundle = getIntent().getExtras();
        String lockEmail = lockPrefs.getString("lock_email", null);
        if (bundle != null) {

            String targetActivity = bundle.getString("targetActivity", null);
            if (targetActivity != null) {
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(getPackageName(), targetActivity));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
        finish();
    }

    /**
     * 验证通过后启动应用，并播放解锁动画
     */
    public final void handleLaunchIntent() {
        // isDoubleOpen marks that the space dialog now decides what happens, so the exit animation
        // must not finish the activity; the dialog's cancel finishes it instead.
        boolean isDoubleOpen=false;
        // Without launchPending, as when called from onBackPressed, nothing is launched and only
        // the exit animation and finish below run.
        if (launchPending) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String path = bundle.getString("path");
                String pkg = bundle.getString("packageName");
                int uid = bundle.getInt("uid");
                boolean withPlugin = bundle.getBoolean("withPlugin", false);
                String targetActivity = bundle.getString("targetActivity");
                // With a path the protected app is started; without one only targetActivity, if
                // any, is opened in a new task.
                if (path != null) {
                    getOrCreateAppItem(context, bundle);
                    SharedPreferences settingPref = context
                            .getSharedPreferences("settings", Context.MODE_PRIVATE);
                    boolean speedMode = settingPref.getBoolean("speed_mode_on", false);
                    boolean freePrompt = settingPref.getBoolean(pkg + "_never_remind", false);
                    // The space dialog appears only when speed_mode_on is set, the package lacks
                    // its _never_remind flag and GameUtil reports several spaces for it; every
                    // other case launches at once.
                    if (speedMode && !freePrompt) {
                        boolean isDouble = GameUtil.hasMultipleSpaces(context,
                                pkg);
                        if (isDouble) {
                            SpaceSelectDialog spaceDialog = new SpaceSelectDialog();
                            spaceDialog.init(context);
                            spaceDialog
                                    .show(pkg, new SpaceSelectDialog.Callback() {
                                        @Override
                                        public void onSelected(int doubleIndex) {
                                            launchAppAnimation(appItem);
                                            startApp(appItem, ralArm64, withPlugin);
                                        }

                                        @Override
                                        public void onCancel() {
                                            finish();
                                        }
                                    });
                            isDoubleOpen = true;
                        } else {
                            launchAppAnimation(appItem);
                            startApp(appItem, ralArm64, withPlugin);
                        }
                    } else {
                        launchAppAnimation(appItem);
                        startApp(appItem, ralArm64, withPlugin);
                    }
                } else {
                    if (targetActivity != null) {
                        try {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(context.getPackageName(),
                                    targetActivity));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                }

            }
        }
        // Set before the animation starts so no key tap lands while the panels move.
        busy = true;

        // The top panel rises by half the screen height, the bottom panel drops and the keypad
        // fades, all three together over 550 ms.
        int screenHeight = getScreenDimension(1);
        ObjectAnimator topLayoutAnimator = ObjectAnimator.ofFloat(topLayout, "translationY", 0, -screenHeight / 2);
        topLayoutAnimator.setDuration(550);
        int position[] = new int[2];
        bottomLayout.getLocationOnScreen(position);

        // The bottom shift is at least half the screen, or its full distance to the bottom edge;
        // with height 2000, a panel top at 800 moves 1200, one at 1200 moves 1000.
        int translationY = screenHeight / 2;
        if (screenHeight - position[1] > screenHeight / 2) {
            translationY = screenHeight - position[1];
        }
        ObjectAnimator bottomLayoutAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, translationY);
        bottomLayoutAnimator.setDuration(550);
        ObjectAnimator middleLayoutAnimator = ObjectAnimator.ofFloat(middleLayout, "alpha", 1.0f, 0.0f);
        middleLayoutAnimator.setDuration(550);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(topLayoutAnimator).with(bottomLayoutAnimator).with(middleLayoutAnimator);

        final boolean skipFinish = isDoubleOpen;
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When an app was launched or the space dialog is up the activity stays; otherwise
                // it finishes, and for the logout_check action it first returns result code 1 with
                // hasChecked telling whether the password matched.
                if (!skipFinish && !launched) {
                    String action = getIntent().getStringExtra("action");
                    if ("logout_check".equals(action)) {//发起注销请求
                        Intent intent = new Intent();
                        intent.putExtra("hasChecked", launchPending);
                        setResult(1, intent);
                        finish();
                    } else {
                        finish();
                    }
                }
            }
        });
        animatorSet.start();
        pendingResId = R.anim.lock_alpha;
        // This activity leaves with lock_alpha while the next one appears with no animation.
        overridePendingTransition(0, R.anim.lock_alpha);
    }

    /**
     * Shows the launch animation dialog only when the login SDK wants an update for the app or the
     * app is not running under its uid. Message 1 is rescheduled 60 seconds out, replacing any
     * earlier one, so the dialog is dismissed even if nothing else closes it.
     */
    public final void launchAppAnimation(final AppItem app) {
        if (app == null) {
            return;
        }

        Log.d("LockAppActivivty", "launchAppAnimation instance = " + GuideOverlayManager.getInstance());

        if (LoginSdkUpdater.getInstance().shouldUpdate(context, app) || !AppLauncher.getInstance().isAppRunning(context,
                app.getAppPackageName(), app.getUid())) {
            LaunchWindowAnimation
                    .getInstance()
                    .setAppInfo(app)
                    .setLaunchStatus(true)
                    .setAnchorView(rootLayout)
                    .setFloatWindow(
                            LaunchWindowAnimation.getInstance().isAppOpsAllowed(context))
                    .showAnimationDialog(context, false);
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 60 * 1000L);
        }
    }

    /**
     * Null or empty strings never match, so an empty entry, which joinDigitList turns into null,
     * can never unlock.
     */
    public final boolean isNonEmptyEqual(String s1, String s2) {
        return !TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2) && s1.equals(s2);
    }

    /**
     * Returns null when the drawable can't be turned into a bitmap.
     */
    public final Bitmap makeRoundIcon(Drawable icon) {
        Bitmap bitmap = GameUtil.drawableToBitmap(icon);
        if (bitmap == null) {
            return null;
        }

        Bitmap adjustedIconBmp;
        ActivityManager activityManager = (ActivityManager) getSystemService(
                Context.ACTIVITY_SERVICE);
        int mIconSize = activityManager.getLauncherLargeIconSize();
        int defaultIconWidth = getResources().getDrawable(R.drawable.icon).getIntrinsicWidth();
        int targetSize = mIconSize;
        // The edge is the launcher's large icon size unless the bundled icon is wider and the
        // source differs from that size, then the smaller of bundled and source width; with
        // launcher 144 and bundled 192, a 256 px source gives 192, a 100 px one gives 100, a 144
        // px one stays 144.
        if (defaultIconWidth > mIconSize
                && bitmap.getWidth() != mIconSize) {
            targetSize = defaultIconWidth < bitmap.getWidth() ? defaultIconWidth
                    : bitmap.getWidth();
        }
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetSize, targetSize,
                true);
        bitmap = scaledBitmap;
        adjustedIconBmp = Bitmap.createBitmap(targetSize, targetSize,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(adjustedIconBmp);
        Paint paint = new Paint();
        Rect src = new Rect(0, 0, targetSize, targetSize);
        Rect target = new Rect(0, 0, targetSize, targetSize);
        RectF roundRect = new RectF(src);
        float roundPx = 12;

        paint.setAntiAlias(true);

        // A transparent canvas gets a 12 px rounded square as mask, and SRC_IN then keeps only the
        // bitmap pixels inside that square.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(roundRect, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, src, target, paint);

        Bitmap bubbleBmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_front);
        // When the icon_front overlay decodes, the returned bitmap is whatever combineBitmaps
        // builds from the scaled square bitmap and that overlay.
        if (bubbleBmp != null) {
            adjustedIconBmp = GameUtil
                    .getInstance().combineBitmaps(bitmap, bubbleBmp);
        }
        return adjustedIconBmp;
    }

    /**
     * Repeats onCreate's extras-driven setup for a new request: the title, then the icon, then
     * initViews, which also resets the mode and any typed digits.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String path = null;
        if (intent != null) {
            // The new intent replaces the old one, and the app item is looked up again from it.
            setIntent(intent);
            appItem = null;
            fromType = getIntent().getIntExtra("from", 0);
            arm64 = getIntent().getBooleanExtra("arm64", false);
            ralArm64 = getIntent().getBooleanExtra("ralArm64", false);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                path = extras.getString("path");
            }
        }
        if (path != null) {
            titleView.setVisibility(View.INVISIBLE);
        } else {

            if (fromType == 1) {
                pendingResId = R.string.priv_sz;
                titleView.setText(pendingResId);
            } else {
                pendingResId = R.string.security_lock;
                titleView.setText(pendingResId);
            }
        }

        // Unlike onCreate, iconPath is not read: fromType 1 uses the package's own icon and keeps
        // the current image when none is found, and errors are only logged.
        if (path != null) {
            try {
                if (fromType == 1) {
                    Drawable appIcon = GameUtil.getApkIcon(this, path);
                    if (appIcon != null) {
                        iconView.setImageDrawable(new BitmapDrawable(makeRoundIcon(appIcon)));
                    }
                } else {
                    iconView.setImageDrawable(null);
                    ArrayList<AppItem> list = new ArrayList<>(1);
                    list.add(getOrCreateAppItem(context, getIntent().getExtras()));
                    iconView.setmDatas(list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (fromType == 1) {
                pendingResId = (R.drawable.lock_window);
                iconView.setImageDrawable(getResources().getDrawable(pendingResId));
            } else {
                ButtonStyler.setImageSrc(iconView, ResourceUtil2.getDrawable(context, R.drawable.lock_lock), "lock_lock");
            }
        }

        initViews();
    }

    /**
     * Coming back after startApp has launched an app closes the lock screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (launched) {
            finish();
        }
    }

    /**
     * 已启动应用或从快捷方式进入时，页面进入后台即关闭
     */
    @Override
    public void onStop() {
        super.onStop();
        if (launched ||
                getIntent().getBooleanExtra("fromShortCut", false)
        ) {
            // A launch dialog that is still showing is dismissed now through message 1 instead of
            // after the 60-second delay.
            if (LaunchWindowAnimation.getInstance().isShowing()) {
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }

            finish();
        }
    }

    /**
     * launched is set before any branch, even when the launch is deferred, so onResume, onStop and
     * the exit animation treat the app as started.
     */
    public final void startApp(final AppItem app, boolean ralArm64, boolean withPlugin) {
        if (app == null) {
            return;
        }
        Log.d("LockAppActivivty", "startApp arm64=" + app.isArm64() + ", ralArm64=" + ralArm64);
        launched = true;
        // ralArm64 routes through the companion package; 64-bit items start in-process once the
        // 64-bit side is ready and the package isn't installing, and other items start from their
        // own path.
        if (ralArm64) {
            startArm64Activity(app);
        } else if (app.isArm64()) {
            boolean inApp = GameUtil.isInstalling(app.getPath());
            // Not ready: message 0 carrying the item is posted in 2.5 s, replacing any pending
            // one, and the handler retries from there.
            if (!(GameUtil.isArm64Ready()) || inApp) {
                handler.removeMessages(0);
                Message message = handler.obtainMessage(0);
                message.obj = app;
                handler.sendMessageDelayed(message, 2500L);
            } else {
                VersionManager manager = VersionManager.getInstance();
                // A matching entry with this architecture is removed first; the launch path then
                // comes from findGameInfo for the package and uid.
                if (manager.existsInAppListWithArch(app.getAppPackageName(), -1, 0,
                        app.getUid(), app.isArm64())) {
                    manager.removeAppEntry(app.getAppPackageName(), app.getUid(), app.isArm64());
                }
                AppConfigEntry appInfo = manager.findGameInfo(app.getAppPackageName(),
                        app.getUid());
                AppLauncher.getInstance().startAppWithPlugin(context, appInfo.path, app.getAppPackageName(), app.getUid(),
                        withPlugin);
            }
        } else {
            AppLauncher.getInstance().startAppWithPlugin(context, app.getPath(), app.getAppPackageName(), app.getUid(), withPlugin);
        }
    }

    /**
     * Explicit intent into the package named after this one plus ".b64", started in a new task.
     * type 4 goes with non-64-bit items, whose local package entry is first unregistered when
     * present; type 2 goes with 64-bit items. path, pkg and user carry the item's data.
     */
    public final void startArm64Activity(AppItem app) {
        Log.d("LockAppActivivty", "startActivity64" + " path=" + app.getPath()
                + ", pkg=" + app.getAppPackageName() + ", uid=" + app.getUid());
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName() + ".b64",
                "com.galtenor.kxqp.sdk.PermissionRequestActivity"));
        intent.setPackage(context.getPackageName() + ".b64");

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!app.isArm64()) {
            VersionManager manager = VersionManager
                    .getInstance();
            if (manager.existsInAppList(app.getAppPackageName(), -1, 0,
                    app.getUid())) {
                manager.unregisterLocalPkgAt(app.getAppPackageName(), app.getUid());
            }
            intent.putExtra("type", 4);
        } else {
            intent.putExtra("type", 2);
        }

        intent.putExtra("path", app.getPath());
        intent.putExtra("pkg", app.getAppPackageName());
        intent.putExtra("user", app.getUid());

        context.startActivity(intent);
    }

    /**
     * Created with the activity, so it runs on the main thread. what 0 reposts a deferred launch
     * every 2.5 s while the item's path is installing, then calls startApp, which may defer again;
     * 1 dismisses the launch dialog; 2 finishes the activity.
     */
    public Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0:
                    AppItem appInfo = (AppItem) msg.obj;
                    if (appInfo != null) {
                        if (GameUtil.isInstalling(appInfo.getPath())) {
                            handler.removeMessages(0);
                            Message message = handler.obtainMessage(0);
                            message.obj = appInfo;
                            handler.sendMessageDelayed(message, 2500L);
                        } else {
                            startApp(appInfo, ralArm64, getIntent().getBooleanExtra("withPlugin", false));
                        }
                    }
                    break;
                case 1:
                    LaunchWindowAnimation.getInstance().dismissDialog();
                    break;
                case 2:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads the per-user key; if that is empty and a legacy lock_password exists, the value moves
     * under the current user's key, the legacy key is blanked and both are committed, so the old
     * password goes to whichever user name reads it first. Returns an empty string when neither
     * holds one.
     */
    public final String getStoredPassword() {
        String result = lockPrefs.getString("lockPass_" + userName, "");
        if (TextUtils.isEmpty(result)) {
            String oldPass = lockPrefs.getString("lock_password", "");
            if (!TextUtils.isEmpty(oldPass)) {
                SharedPreferences.Editor editor = lockPrefs.edit();
                editor.putString("lockPass_" + userName, oldPass);
                editor.putString("lock_password", "");
                editor.commit();
                result = oldPass;
            }
        }
        return result;
    }

    /**
     * Empties and drops the input lists, buffer and dot views, and resets launchPending before the
     * base class tears down.
     */
    @Override
    public void onDestroy() {
        if (pointLayout != null) {
            pointLayout.removeAllViews();
            pointLayout = null;
        }
        if (inputList != null) {
            inputList.clear();
            inputList = null;
        }
        if (savedList != null) {
            savedList.clear();
            savedList = null;
        }
        if (digitBuffer != null) {
            digitBuffer.delete(0, digitBuffer.length());
            digitBuffer = null;
        }
        launchPending = false;
        super.onDestroy();
    }

    /**
     * Handles only the back arrow, matched by the tag set in initViews; other views are ignored.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if ("LockAppActivity_back".equals((String) tag)) {
            finish();
        }
    }

    public final void openRecoverPage() {
        Intent intent = new Intent(LockAppActivity2.this, GetBackPasswordActivity.class);
        intent.putExtra("from", fromType);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    // 根据已输入的位数点亮圆点
    public final void enablePointViews() {
        // Resets all four dots, then enables one per entered digit; two digits light children 0
        // and 1, and inputList never exceeds four, so indexes stay in range.
        resetPointState();
        for (int i = 0; i < inputList.size(); i++) {
            pointLayout.getChildAt(i).setEnabled(true);
        }
    }

    /**
     * 获取屏幕宽度/高度
     */
    public int getScreenDimension(int flag) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        int screenWidth = (int) (dm.widthPixels);
        int screenHeight = (int) (dm.heightPixels);
        // Any flag other than 0 returns height; handleLaunchIntent passes 1 and the slide
        // animations pass 0.
        if (flag == 0) {// 为0时返回宽度
            return screenWidth;
        } else {
            return screenHeight;
        }
    }

    // 密码重新设置状态,即小圆点状态
    public final void resetPointState() {
        // Also restores the normal dot drawable, undoing the error look set by resetPointColors.
        if (pointLayout == null) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            ButtonStyler.setBgDrawable(pointLayout.getChildAt(i), ResourceUtil2.getDrawable(context, R.drawable.little_circle_select),
                    "point");
            pointLayout.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * Marks only the entered dots with the error drawable ahead of the shake; the shake's end
     * calls resetPointState to undo it.
     */
    public void resetPointColors() {
        for (int i = 0; i < inputList.size(); i++) {
            pendingResId = R.drawable.little_circle_error;
            pointLayout.getChildAt(i).setBackgroundResource(pendingResId);
        }
    }

    public final void removeLastItem(List<Integer> list) {
        // Null or empty lists are left as they are.
        if (list != null && list.size() > 0) {
            list.remove(list.size() - 1);
        }
    }

    /**
     * 把int的列表转换为0123456789的字符串
     */
    public final String joinDigitList(List<Integer> list) {
        // toString yields a separate String, so the two results compared in the key listener stay
        // apart even though both calls reuse this buffer; null or empty lists give null.
        digitBuffer.delete(0, digitBuffer.length());
        if (list != null && list.size() > 0) {
            for (int i : list) {
                digitBuffer.append("" + i);
            }
            return digitBuffer.toString();
        }
        return null;
    }

    /**
     * Wrong-password feedback: the entered dots turn to the error look and the keypad shakes 0,
     * -14, 10, -14, 0 px in four chained 80 ms steps, 320 ms in all. busy stays true until the
     * end, when the entry and dots are cleared.
     */
    public final void playShakeAnimationSet() {
        busy = true;
        float from = 0;
        float to = -14;
        resetPointColors();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(middleLayout, "translationX", from, to);
        animator1.setDuration(80);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(middleLayout, "translationX", to, 10);
        animator2.setDuration(80);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(middleLayout, "translationX", 10, to);
        animator3.setDuration(80);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(middleLayout, "translationX", to, from);
        animator4.setDuration(80);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator2).after(animator1);
        animatorSet.play(animator3).after(animator2);
        animatorSet.play(animator4).after(animator3);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                inputList.clear();
                resetPointState();
                busy = false;
            }
        });
    }

    /**
     * Used for both the re-enter prompt and the mismatch message: the keypad slides left by the
     * screen width over 500 ms, then showMessageAndReset sets the hint and slides it back, so taps
     * stay blocked for about a second.
     */
    public final void animateSuccess(final String msg) {
        busy = true;
        digitBuffer.delete(0, digitBuffer.length());
        for (int number : inputList) {
            digitBuffer.append("" + number);
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(middleLayout, "translationX", 0,
                -getScreenDimension(0));
        animator.setInterpolator(new AccelerateInterpolator(3));
        animator.setDuration(500);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showMessageAndReset(msg);
            }
        });
    }

    public final void showMessageAndReset(String str) {
        // An empty message keeps the current hint. The entry is cleared while the keypad is off
        // screen, it slides back in from the right edge, and busy clears only when it settles.
        if (!TextUtils.isEmpty(str)) {
            hintView.setText(str);
        }
        resetPointState();
        inputList.clear();
        ObjectAnimator animator = ObjectAnimator.ofFloat(middleLayout, "translationX",
                getScreenDimension(0), 0);
        animator.setInterpolator(new AccelerateInterpolator(3));
        animator.setDuration(500);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                busy = false;
            }
        });
    }

    /**
     * Times of the last two back presses, the newest in index 1.
     */
    public long[] clickTimes = new long[2];

    @Override
    public void onBackPressed() {
        // A press within 1000 ms of the previous one is ignored; presses at 5000 and 5400 ms run
        // only the first. Otherwise, unless a password already matched, handleLaunchIntent runs
        // with launchPending false, which only plays the exit animation and finishes, returning
        // hasChecked false for logout_check.
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        if (clickTimes[1] - clickTimes[0] < 1000) {
            return;
        }

        if (!launchPending) {
            handleLaunchIntent();
        }
    }
}
