/*
 * Shows the About screen: version label, logo, app name, record number, agreement and privacy
 * links, a grade entry and a contact group read from the "appsConfig" preferences. Three taps
 * within one second on the version label, logo, app name or top area trigger hidden actions, and
 * all four views share one timestamp buffer, so taps on different views count together. The
 * app-name action opens a dialog whose text is written to a .test.cfg file on external storage, or
 * clears that file. The file work runs on a background thread, and its results come back through
 * the main-thread handler. Leaving by the back key or the back icon records that the About page
 * was seen.
 */
package com.bravorio.fsds.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.ads.banner.AppDataDumper;
import com.bravorio.fsds.uuu.ATFU;

import app.config.GlobalConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class AboutActivity extends BaseActivity implements View.OnClickListener{

    public TextView gradeView;
    public Context activityContext;

    /**
     * Both stay -1 until onCreate reads them from GlobalConfig; they only choose a branch for the
     * company block.
     */
    public int appCode = -1;
    public int buildCode = -1;

    /**
     * Rolling record of the last three tap times in milliseconds, shared by the version, logo,
     * app-name and top listeners. It starts as zeros, so the first taps are compared against 0 and
     * never trigger.
     */
    public long[] clickArray = new long[3];
    public TextView appNameView;
    public ImageView logoView;
    /**
     * Created in onCreate and used by the grade view's long press.
     */
    public AppDataDumper dataDumper;
    /**
     * Bound to the main looper, so background results and the delayed keyboard request run on the
     * UI thread.
     */
    public Handler mainHandler;
    /**
     * The "appsConfig" preferences, read for the displayed group ("qg") and the join key ("qgk").
     */
    public SharedPreferences configPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested before the content view is set, because window features cannot be changed once
        // content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        activityContext = this;
        dataDumper = new AppDataDumper(this, activityContext);
        mainHandler = new Handler(Looper.getMainLooper());
        appCode = GlobalConfig.getReserved(activityContext);
        buildCode =  GlobalConfig.getDisplayType(activityContext);
        // Reports a UI event named onCreate, tagged with this page's title, before the layout is
        // inflated.
        BiReport.builder().putKey("da_activity", getPageTitle())
                .putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event");
        setContentView(R.layout.lyl_about_new);
        ImageButton imageButton = findViewById(R.id.iv_back);
        imageButton.setImageResource(R.drawable.button_back_normal_black);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Goes through finishWithCleanup so the seen-state is saved, then hides any soft
                // keyboard open on this window.
                finishWithCleanup();
                InputMethodManager m= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                m.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        TextView versionName = findViewById(R.id.tv_version);
        PackageManager pm = activityContext.getPackageManager();
        try {
            // A missing package throws, and the catch below handles it; the label then keeps its
            // layout text and gets no tap handler.
            PackageInfo pi = pm.getPackageInfo(activityContext.getPackageName(), 0);
            if (pi != null) {
                versionName.setText("V " + pi.versionName);
                versionName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shifts the buffer left and appends now. Taps at 1000, 1400 and 1800 ms
                        // leave {1000,1400,1800}, and 1800 - 1000 = 800 < 1000 fires the handler.
                        // The buffer is not reset here, so a fourth tap inside the window fires
                        // again.
                        System.arraycopy(clickArray, 1, clickArray, 0, clickArray.length - 1);
                        clickArray[clickArray.length - 1] = System.currentTimeMillis();
                        if (System.currentTimeMillis() - clickArray[0] < 1000) {
                            ATFU.handleVersionClicks(activityContext);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView protocolView = (TextView) findViewById(R.id.tv_protocol);
        // Wired only when the layout contains this view; its clicks go to onClick, which opens the
        // service agreement page.
        if (protocolView != null) {
            protocolView.setTag(3);
            protocolView.setOnClickListener(this);
        }
        // Both privacy entries go to onClick, which opens a different page for each but passes
        // "privacy" as the source for both.
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.tv_privacy_summary).setOnClickListener(this);
        if (buildCode <= 0 && appCode!=2 && appCode!=3) {
            findViewById(R.id.ll_company).setVisibility(View.GONE);//隐藏版权声明
        } else {
            findViewById(R.id.ll_company).setVisibility(View.GONE);
        }

        TextView recordNumberView = findViewById(R.id.app_record_number);
        recordNumberView.setText(ATFU.buildRecordSpan(activityContext));
        // LinkMovementMethod lets any clickable spans in the text returned by ATFU.buildRecordSpan
        // respond to taps.
        recordNumberView.setMovementMethod(LinkMovementMethod.getInstance());
        logoView = findViewById(R.id.iv_logo);
        if (logoView != null) {
            logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same three-taps-in-one-second test as the version label, applied to the
                    // shared buffer.
                    System.arraycopy(clickArray, 1, clickArray, 0, clickArray.length - 1);
                    clickArray[clickArray.length - 1] = System.currentTimeMillis();
                    if (System.currentTimeMillis() - clickArray[0] < 1000) {

                        ATFU.handleLogoClicks(AboutActivity.this);
                    }
                }
            });
        }
        appNameView = findViewById(R.id.tv_app_name);
        if (appNameView != null) {
            appNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Three quick taps on the app name open the test-group dialog.
                    System.arraycopy(clickArray, 1, clickArray, 0, clickArray.length - 1);
                    clickArray[clickArray.length - 1] = System.currentTimeMillis();
                    if (System.currentTimeMillis() - clickArray[0] < 1000) {
                        showNicknameDialog();
                    }
                }
            });
        }
        gradeView = (TextView) findViewById(R.id.textView_grade);
        gradeView.setTag(2);
        gradeView.setOnClickListener(this);

        // Returning true consumes the long press, so releasing it does not also fire the grade
        // click.
        gradeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dumpAppData();
                return true;
            }
        });
        final View top = findViewById(R.id.top);
        if (top != null) {
            top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.arraycopy(clickArray, 1, clickArray, 0, clickArray.length - 1);
                    clickArray[clickArray.length - 1] = System.currentTimeMillis();
                    if (System.currentTimeMillis() - clickArray[0] < 1000) {
                        // Only this handler resets the buffer after firing, so the next trigger
                        // needs three fresh taps.
                        clickArray = new long[3];
                        ATFU.handleTopClicks(AboutActivity.this);
                    }
                }
            });
        }
        findViewById(R.id.contact_us_layout).setOnClickListener(this);
        configPreference =  activityContext.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        String defQgGroup = activityContext.getString(R.string.qq_group);
        // An absent or empty "qg" value falls back to the qq_group string resource.
        String qgGroup = configPreference.getString("qg", defQgGroup);
        if (TextUtils.isEmpty(qgGroup)) {
            qgGroup = defQgGroup;
        }
        ((TextView)findViewById(R.id.qq_group)).setText(qgGroup);
    }

    /**
     * Builds and shows a dialog for entering a test-group name, reusing the nickname-edit layout
     * with its own hint and title. Saving goes through saveTestGroup, reached by the IME Go action
     * or the OK button. Touching outside the dialog does not close it.
     */
    public final void showNicknameDialog() {
        final Dialog pictureDialog = new Dialog(activityContext,
                R.style.pop_custom_dialog_theme);
        pictureDialog.setCanceledOnTouchOutside(false);
        Window pictureWindow = pictureDialog.getWindow();
        pictureWindow.setContentView(R.layout.dialog_edit_nickname);
        final EditText nicknameEditText = pictureDialog
                .findViewById(R.id.et_nickname);
        nicknameEditText.setHint("例如：A");
        TextView dialogTitleView = pictureDialog.findViewById(R.id.tv_title);
        dialogTitleView.setText("AB测试分组");
        // The keyboard request waits 200 ms so the dialog can appear first; it focuses logoView
        // and is skipped when that view is absent.
        mainHandler.postDelayed(new Runnable() {
            @Override public void run() {
                if (logoView != null) {
                    showSoftKeyboard(logoView);
                }
            }
        }, 200);
        final ImageView clearImageView = pictureDialog.findViewById(R.id.iv_clear);
        // Initial state of the clear button: the field starts empty, so the button stays hidden
        // until the watcher below shows it.
        clearImageView.setVisibility(TextUtils.isEmpty(nicknameEditText.getText().toString())
                ? View.GONE : View.VISIBLE);
        clearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nicknameEditText.setText("");
            }
        });
        nicknameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text greys the OK label with the cancel colour and hides the clear button;
                // any text switches both back. OK stays clickable either way, and saving empty
                // text clears the stored group.
                TextView okTextView = pictureDialog.findViewById(R.id.tv_ok);
                okTextView.setTextColor(ResourceUtil2.getColor(activityContext,
                        TextUtils.isEmpty(editable) ? R.color.button_cancel : R.color.button_ok));
                clearImageView.setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
            }
        });
        nicknameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action saves; returning false leaves other actions to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    saveTestGroup(nicknameEditText, pictureDialog);
                    return true;
                }
                return false;
            }
        });
        TextView cancelTextView = pictureDialog.findViewById(R.id.tv_cancle);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the field and hides the keyboard before dismissing, and leaves the
                // stored file untouched.
                nicknameEditText.setText("");
                nicknameEditText.setSelection(0);
                hideSoftKeyboard(v);
                pictureDialog.dismiss();
            }
        });
        TextView okTextView = pictureDialog.findViewById(R.id.tv_ok);
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTestGroup(nicknameEditText, pictureDialog);
            }
        });
        // The dialog is not shown while the activity is finishing or when it is already on screen.
        if (!pictureDialog.isShowing() && !((Activity) activityContext).isFinishing()) {
            pictureDialog.show();
        }
    }

    public final void showSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Focus is requested before showSoftInput, since the input method attaches to the
            // focused view; nothing happens when the service is unavailable.
            v.requestFocus();
            imm.showSoftInput(v, 0);
        }
    }

    public final void openWebPage(String url, String from) {
        // The URL goes in "click_url" and the source tag in "from". The new-task flag is added,
        // and the slide-left animation replaces the default transition.
        Intent intent = new Intent(activityContext, WebViewActivity.class);
        intent.putExtra("click_url", url);
        intent.putExtra("from", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @NonNull
    @Override
    public String getPageTitle() {
        // Used as the activity name in the onCreate BI event.
        return "关于";
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared on stop and set on resume, so the GameUtil visible flag tracks whether this
        // screen is in the foreground.
        GameUtil.setActivityVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        GameUtil.setActivityVisible(true);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Grade reports event 105 with value 1, then opens the grade flow.
        // The three text links open web pages, and the contact row joins the group.
        int idRes = view.getId();
        if (idRes == R.id.textView_grade) {
            BiEventBuilder.getInstance().newEvent().setEventId(105).setValue(1).build().report(activityContext);
            GradeDialogHelper.gradeApp(activityContext);
        } else if (idRes == R.id.tv_protocol) {
            openWebPage(CommonData.APP_SERVICE_PROTOCOL_20_URL, "protocol");
        } else if (idRes == R.id.tv_privacy_summary) {
            openWebPage(CommonData.PRIVACY_SUMMARY_MAJIA_URL, "privacy");
        } else if (idRes == R.id.tv_privacy) {
            openWebPage(CommonData.PRIVACY_20_URL, "privacy");
        } else if (idRes == R.id.contact_us_layout) {
            // An absent or empty "qgk" falls back to the qq_group_key resource.
            String qqKey = configPreference.getString("qgk", null);
            if (qqKey == null || qqKey.length() == 0) {
                qqKey = getResources().getString(R.string.qq_group_key);
            }
            GameUtil.joinQqGroup(AboutActivity.this, qqKey);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then finishWithCleanup, so the seen-state is also
        // recorded on this path.
        super.onBackPressed();
        finishWithCleanup();
    }

    public final void dumpAppData() {
        // Shows a notice toast, then hands the work to the AppDataDumper created in onCreate.
        Toast.makeText(AboutActivity.this, ResourceUtil2.getString(this, R.string.app_data_dumping), Toast.LENGTH_SHORT).show();
        dataDumper.dump();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void finishWithCleanup() {
        // finish() only schedules the close, so saveAboutState still runs on this instance right
        // after it.
        finish();
        saveAboutState();
    }

    /**
     * Stores the trimmed dialog text as the test group in <external storage>/.<package
     * name>/.test.cfg, or deletes that file when the text is empty. Nothing happens if storage is
     * not mounted or edit is null. File work runs through ThreadUtil.runInBackground, and the
     * toast and the dismissal of d are posted to mainHandler because UI calls belong on the main
     * thread.
     */
    public final void saveTestGroup(final EditText edit, final Dialog d) {
        // 外部存储目录/.<包名>/.test.cfg
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (edit != null) {
                String sFileName = Environment.getExternalStorageDirectory().toString() + "/." + activityContext.getPackageName() + "/";
                final File testFile = new File(sFileName + ".test.cfg");

                // Read and trimmed on the calling thread, so the background task sees the text as
                // it was when saving started; "  A " becomes "A".
                final String groupName = edit.getText().toString().trim();
                Log.d("AboutActivity","handleChangeAbResult: " + groupName);
                ThreadUtil.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Empty text means clear: an existing file is deleted, and a missing file
                        // counts as already cleared. If delete returns false, nothing is posted
                        // and the dialog stays open.
                        if (TextUtils.isEmpty(groupName)) {
                            //清除
                            if (testFile != null && testFile.exists()) {
                                if (testFile != null && testFile.exists()) {
                                    if (testFile.delete()) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.show(activityContext, "已清空AB测试分组数据");
                                                if (d != null) {
                                                    d.dismiss();
                                                }
                                            }
                                        });
                                    }
                                }
                            } else {
                                //没有文件就相当于清空
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(activityContext, "已清空AB测试分组数据");
                                        if (d != null) {
                                            d.dismiss();
                                        }
                                    }
                                });
                            }
                        } else {
                            BufferedWriter bw = null;
                            //保存数据
                            if (testFile != null) {
                                // The old file is removed and any missing parent directories are
                                // created before writing, so the file holds only the new name.
                                if (testFile.exists()) {
                                    testFile.delete();
                                }
                                if (!testFile.getParentFile().exists()) {
                                    testFile.getParentFile().mkdirs();
                                }
                                try {
                                    testFile.createNewFile();
                                    OutputStreamWriter writer = new OutputStreamWriter(
                                            new FileOutputStream(testFile), "UTF-8");
                                    bw = new BufferedWriter(writer);
                                    String changeInfo = groupName;
                                    Log.d("AboutActivity", "onClick: changeInfo = " + changeInfo);
                                    // Writes only the group name in UTF-8, with no trailing
                                    // newline.
                                    bw.write(changeInfo);
                                    bw.flush();
                                    bw.close();
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.show(activityContext, "已更新AB测试分组数据，请清除数据后查看");
                                            if (d != null) {
                                                d.dismiss();
                                            }
                                        }
                                    });

                                } catch (IOException ioe) {
                                    // On a write error the stack trace is printed, no toast is
                                    // posted and the dialog stays open.
                                    ioe.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Sets "isSeeAbout" to true and copies the stored "mVerName" (empty string when absent) into
     * "seeVn"; the log reads the flag back after writing it.
     */
    public final void saveAboutState() {
        SpUtils.getInstance(activityContext).putBoolean2("isSeeAbout", true);
        Log.d("AboutActivity","isSeeAbout = "+ SpUtils.getInstance(activityContext).getBoolean("isSeeAbout", false));
        SpUtils.getInstance(activityContext).putString2("seeVn", SpUtils.getInstance(activityContext).getString("mVerName",""));
    }

    public final void hideSoftKeyboard(View v) {
        // Hides the keyboard for the window the given view belongs to; the dialog's cancel button
        // uses it.
        InputMethodManager imm = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d("AboutActivity", "imm = " + imm);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
