/*
 * Shows a long-press action menu for one cloned app entry as a PopupWindow next to its tile, and
 * runs the dialogs behind each action: shortcut creation, custom icon, rename, move, repair,
 * delete, update check, data migration and app info. showAt stores the context, entry and adapter
 * callback in fields, covers the screen with a mask, and blocks scrolling. It then defers
 * showAtAnchor, which builds the menu, measures it and places it with computePosition. The click
 * handlers and dialogs read those shared fields back, write edits through
 * VersionManager.editAppListFile, and notify the adapter callback or the ActionListener. Every
 * menu click ends by dismissing the popup, and dismissing removes the mask and unblocks scrolling.
 */
package com.bravorio.fsds.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.mirror.ui.MirrorProducerActivity;
import com.android.app.util.resource.ResourceUtil;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.RewardAdUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.version.ConfigFormatter;
import com.bravorio.version.FlagHolder;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.version.VersionManager;
import com.bravorio.fsds.ads.banner.ActionListener;
import com.bravorio.fsds.account.widget.BaseListAdapter;
import com.bravorio.fsds.ads.banner.CommonViewHolder;
import com.bravorio.fsds.ads.banner.IconPermissionHelper;
import com.bravorio.fsds.ads.banner.ImagePicker;
import com.bravorio.fsds.ads.banner.MaskView;
import com.bravorio.fsds.util.log.LogUtil;
import com.bravorio.fsds.uuu.ATFU;
import com.bravorio.fsds.wra.PMW;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.GlobalConfig;

import device.DeviceUtil;

import image.PreloadManager;

import model.IconItem;

import phoneinfo.PhoneInfoUser;

public class CustomPopupWindow extends PopupWindow {
    /**
     * Set by showAt, showShortcutDialog and showIconDialog, but not by showNameDialog. The menu
     * handlers, buildMenuItems, buildIconList, hideKeyboard and the update check all read it.
     */
    public Context context;
    /**
     * Host package name taken from the context in showAt; the move action builds its broadcast
     * action string from it.
     */
    public String packageName;
    /**
     * The entry the popup acts on, assigned only in showAt. buildIconList,
     * createShortcutForCurrentApp, the update check and every menu handler dereference it, so they
     * need showAt to have run first.
     */
    public AppEntry appInfo;
    /**
     * The tile index passed to showAt. computePosition takes it modulo 3 to decide whether the
     * menu opens to the right or to the left of the anchor.
     */
    public int anchorPosition;
    /**
     * Screen coordinates of the popup's top-left corner, recomputed by computePosition before each
     * showAtLocation.
     */
    public Point offset;
    public View anchorView;
    public RecyclerView recyclerView;
    /**
     * Parsed in showAtAnchor from the comma-separated size string DensityUtil returns.
     * computePosition compares the menu's bottom edge against screenHeight.
     */
    public int screenWidth, screenHeight;
    /**
     * View found by R.id.full_layout in the activity's decor view; it serves as the parent token
     * for showAtLocation.
     */
    public View parentLayout;
    public boolean needsLayout;
    /**
     * Adapter told about edits. deliverResult and deliverCallback set this field to null after one
     * delivery, so at most one result list reaches it per showAt.
     */
    public BaseAppAdapter callback;
    /**
     * Receives the integer event codes this class raises: onUpdated(2), onStateChanged(1 or 2) and
     * onRemoveRequested(2). It is set only through setListener.
     */
    public ActionListener listener;
    /**
     * The no-argument Handler binds to the Looper of the thread running the constructor. The
     * window must therefore be created on a thread that has one; every post and postDelayed here
     * runs on that thread.
     */
    public Handler handler = null;
    /**
     * When true, buildMenuItems returns a list holding only the delete item.
     */
    public boolean deleteOnly = false;
    /**
     * Page label attached to every BiReport exposure and click event this class sends.
     */
    public String reportPage = "主界面-分身Tab";

    public CustomPopupWindow() {
        handler = new Handler();
    }

    /**
     * Reloads the app list for this entry's uid from InitialData and hands it to the adapter. It
     * then clears the field so later edits in the same popup do not deliver again.
     */
    private void deliverResult(Context context, AppEntry appInfo) {
        callback.onResultLoaded(InitialData.getInstance(context).getAppList(-1, appInfo.getUid()));
        callback = null;
    }

    /**
     * Same as showAt without an adapter callback, so icon edits made from this popup deliver no
     * refreshed list.
     */
    public void show(Context context, View anchor, int p, AppEntry appInfo) {
        showAt(context, anchor, p, appInfo, null);
    }

    public void showAt(Context context, View anchor, int p, AppEntry appInfo, BaseAppAdapter callback) {
        // Closes any popup this instance is still showing. That fires the previous dismiss
        // listener, which removes the old mask and restores scrolling, before the new listener
        // replaces it further down.
        dismiss();
        this.context = context;
        this.packageName = context.getPackageName();
        this.appInfo = appInfo;
        this.callback = callback;
        // parentLayout may be null if the activity has no full_layout view. In that case
        // the method returns below, since the popup could never be shown.
        parentLayout = ((Activity) context).getWindow().getDecorView().findViewById(R.id.full_layout);
        anchorView = anchor;
        // With a null anchor or parentLayout the method returns before the mask is added or
        // scrolling is blocked, so there is nothing to undo.
        if (anchorView == null || parentLayout == null) {
            return;
        }
        anchorPosition = p;
        ViewGroup parentView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        // The mask is added to the decor view at full size so everything except the anchor area is
        // dimmed while the menu is open; the dismiss listener removes it again.
        MaskView maskView = new MaskView(context);
        maskView.setConfig(new MaskView.Builder(context).build(anchor, 0, 21, false));
        parentView.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ScrollContainer scrollContainer = (ScrollContainer) ((Activity) context).findViewById(R.id.main_scroller);
        // A touch listener that returns true consumes every touch, so the main scroller cannot
        // scroll under the open popup.
        scrollContainer.setOnTouchListener((v, event) -> true);
        setOnDismissListener(() -> {
            scrollContainer.setOnTouchListener(null);
            maskView.setVisibility(View.GONE);
            parentView.removeView(maskView);
        });
        // The menu content is a RecyclerView with wrap-content size. Its measured size in
        // showAtAnchor becomes the popup's width and height.
        recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundResource(R.drawable.bg_custom_popup);
        int dp12 = DisplayUtil.dp2px(context, 12.0f);
        int dp4 = DisplayUtil.dp2px(context, 4.0f);
        recyclerView.setPadding(dp12, dp4, dp12, dp4);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(recyclerView);
        BiReport.builder().putKey("da_activity", reportPage)
                .putKey("da_pop-window", reportPage + "长按应用pop框")
                .apply("da_pop_exposure");//弹框曝光
        // Showing is deferred through ThreadUtil.runDelayed and then moved to the UI thread by
        // showAsync. The menu is therefore built and placed after this method returns.
        ThreadUtil.runDelayed(() -> showAsync(context));
    }

    /**
     * Shortcut confirmation dialog. A ShortcutStatus of 1 means the shortcut cannot be added: the
     * user gets a toast, the popup closes and no dialog is built. The listener argument is not
     * read here.
     */
    public void showShortcutDialog(AppEntry appInfo, Context context, ActionListener listener) {
        this.context = context;
        int status = ShortcutStatus.getStatus();
        if (status == 1) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, R.string.can_not_add_shortcut));
            dismiss();
            return;
        }
        Dialog dialog = DialogUtil.createDialog(context, R.layout.lyl_pop_custom_icon_dialog);
        ImageView dialogBack = (ImageView) dialog.findViewById(R.id.dialog_image_back);
        dialogBack.setOnClickListener(v -> {
            RewardAdUtil.dismissDialog(dialog);
        });
        // Only for devices PhoneInfoUser.isVivoPhone accepts, running Android 10 (API Q) or newer.
        // A hint becomes visible whose link opens the system overlay-permission screen for the
        // host package.
        if (PhoneInfoUser.isVivoPhone() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            TextView hintForVivoShortcut = (TextView) dialog.findViewById(R.id.hint_for_vivo_shortcut);
            hintForVivoShortcut.setVisibility(View.VISIBLE);
            SpannableString string = new SpannableString(context.getString(R.string.hint_for_vivo_shortcut));
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(context.getColor(R.color.color_37b73f));
                }
            };
            // The span covers characters 15 through 18, since the end index is exclusive.
            // SpannableString.setSpan throws IndexOutOfBoundsException if the resource text in the
            // active locale is shorter than 19 characters.
            string.setSpan(clickSpan, 15, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new UnderlineSpan(), 15, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            hintForVivoShortcut.setText(string);
            // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan.
            hintForVivoShortcut.setMovementMethod(LinkMovementMethod.getInstance());
        }
        ImageView ivAppIcon = dialog.findViewById(R.id.iv_app_icon);
        TextView tvAppName = dialog.findViewById(R.id.tv_app_name);
        tvAppName.setText(appInfo.getName());
        String icon = appInfo.getIconPath();
        // An icon path containing a file separator is a file loaded through GlideUtil. Any other
        // value is treated as a drawable resource name. A null path leaves the icon view as the
        // layout defines it.
        if (icon != null) {
            if (icon.contains(File.separator)) {//外部路径
                GlideUtil.setImageDrawable(context, icon, R.drawable.default_icon, false, true, ivAppIcon, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap bitmap) {
                        ivAppIcon.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
                    }

                    @Override
                    public void onLoadingFailed() {
                        Log.d("CustomPopupWindow", "onLoadingFailed: ");
                    }
                });
            } else {
                int icId = ResourceUtil.getIdOfDrawable(context, icon);
                PreloadManager.with(context).asBitmap().load(icId).setRadius(18).into(ivAppIcon);
            }
        }
        Button resetButton = (Button) dialog.findViewById(R.id.pop_reset_but);
        resetButton.setOnClickListener(v -> {
            RewardAdUtil.dismissDialog(dialog);
        });
        Button sureButton = (Button) dialog.findViewById(R.id.pop_sure_but);
        // Confirming hides the keyboard, closes the dialog and saves with no new name or icon. In
        // effect this creates a shortcut with the entry's current name and icon.
        sureButton.setOnClickListener(v -> onSureClick(sureButton, dialog, context, appInfo, listener, v));
        RewardAdUtil.showDialog(dialog);
    }

    /**
     * Trace from addShortcut: saveAppInfo(context, appInfo, null, null, null) writes an empty edit
     * map, delivers to the callback if one is set, and calls this.listener.onUpdated(2). Because
     * actionListener is null, it ends in createShortcutForCurrentApp(null, null).
     */
    private void onSureClick(Button sureButton, Dialog dialog, Context context, AppEntry appInfo, ActionListener listener,
                             View v) {
        hideKeyboard(sureButton);
        RewardAdUtil.dismissDialog(dialog);
        saveAppInfo(context, appInfo, null, null, listener);
    }

    /**
     * Temporarily overrides the entry's name and icon, asks GameUtil to add the home-screen
     * shortcut, then restores the old values. Any Exception from the shortcut call is swallowed,
     * so the restore still runs but the caller gets no signal of failure.
     */
    public final void createShortcut(Context context, AppEntry appInfo, String name, Bitmap icon) {
        String oldName = appInfo.getName();
        Bitmap oldIcon = appInfo.getIcon();
        String oldIconPath = appInfo.getIconPath();
        String packageName = context.getPackageName();
        try {
            GameUtil gameUtil = GameUtil.getInstance();
            gameUtil.setContext(context);
            // The flag is cleared and then set only when this call supplies a name, so during
            // addShortcut it tells whether the name was overridden. The restore below does not
            // reset it.
            if (appInfo.nameEdited) {
                appInfo.nameEdited = false;
            }
            if (!TextUtils.isEmpty(name)) {
                appInfo.nameEdited = true;
                appInfo.setName(name);
            }
            // When a bitmap is supplied, the icon path is replaced by the host package name for
            // the duration of addShortcut.
            if (icon != null) {
                appInfo.setIconPath(packageName);
                appInfo.setIcon(icon);
            }
            gameUtil.addShortcut(context, appInfo);
        } catch (Exception ignored) {
        }
        // restore the values that were temporarily replaced for the shortcut
        appInfo.setName(oldName);
        appInfo.setIcon(oldIcon);
        appInfo.setIcon(oldIcon);
        appInfo.setIconPath(oldIconPath);
    }

    /**
     * Uses the context and entry fields set by showAt rather than arguments.
     */
    public final void createShortcutForCurrentApp(String name, Bitmap icon) {
        createShortcut(context, appInfo, name, icon);
    }

    /**
     * Persists an icon and/or name edit, then creates a shortcut. An icon path containing a
     * separator is decoded from file at 72x72; any other value is looked up as a drawable name in
     * the host package. getIdentifier returns 0 when no resource matches.
     */
    public final void saveAppInfo(Context context, AppEntry appInfo, String name, String iconPath,
                                  ActionListener actionListener) {
        Map<String, String> editMap = new HashMap<>();
        Bitmap bitmap = null;
        if (iconPath != null) {
            if (iconPath.contains(File.separator)) {
                bitmap = ImagePicker.loadBitmap(iconPath, 72, 72);
            } else {
                int id = context.getResources().getIdentifier(iconPath, "drawable", context.getPackageName());
                if (id > 0) {
                    bitmap = ((BitmapDrawable) context.getResources().getDrawable(id)).getBitmap();
                }
            }
            // A decoded bitmap is processed into icon form and cached under "packageName_uid", the
            // same key onIconSureClick and IconAdapter.downloadIcon use.
            if (bitmap != null) {
                bitmap = GameUtil.processIcon(new BitmapDrawable(bitmap));
                LruCache<String, Bitmap> iconCache = GameUtil.getIconCache();
                if (iconCache != null) {
                    iconCache.put(appInfo.getPackageName() + "_" + appInfo.getUid(), bitmap);
                }
            }
            editMap.put("ppath", iconPath);
            // These writes go to the appInfo field, not the argument. setIcon receives null when
            // neither lookup produced a bitmap.
            this.appInfo.setIconPath(iconPath);
            this.appInfo.setIcon(bitmap);
        }
        if (!TextUtils.isEmpty(name)) {
            editMap.put("gname", name);
            this.appInfo.setName(name);
        }
        // Written even when the map is empty, for example when both name and iconPath are null.
        VersionManager.getInstance().editAppListFile(appInfo.gid, appInfo.getPackageName(), editMap, appInfo.getUid(), appInfo.isLocal());
        if (callback != null) {
            // The 50 ms delay lets the list file write above land before the list is reloaded for
            // the adapter.
            handler.postDelayed(() -> deliverResult(context, appInfo), 50L);
        }
        ActionListener currentListener = this.listener;
        if (currentListener != null) {
            currentListener.onUpdated(2);
        }
        // With an actionListener argument, the shortcut is built for the argument entry and that
        // listener is also told onUpdated(2). Otherwise the shortcut uses the fields' entry.
        if (actionListener != null) {
            createShortcut(context, appInfo, name, bitmap);
            actionListener.onUpdated(2);
        } else {
            createShortcutForCurrentApp(name, bitmap);
        }
    }

    /**
     * Icon dialog path that reports to a listener instead of an adapter; the menu uses it when
     * IconPermissionHelper grants permission.
     */
    public void showCustomIconDialogWithListener(AppEntry appInfo, Context context, ActionListener listener) {
        showIconDialog(appInfo, context, null, listener);
    }

    /**
     * Icon dialog path that reports to an adapter; the menu uses it when the permission is
     * missing.
     */
    public void showCustomIconDialog(AppEntry appInfo, Context context, BaseAppAdapter callback) {
        showIconDialog(appInfo, context, callback, null);
    }

    /**
     * Builds a full-width dialog with a 4-column icon grid. The user either confirms the selected
     * icon (onIconSureClick) or closes the dialog (onIconResetClick or the back image).
     */
    public final void showIconDialog(AppEntry appInfo, Context context, BaseAppAdapter callback, ActionListener listener) {
        LogUtil.log("CustomPopupWindow", "popCustomIconDialog: " + appInfo);
        this.context = context;
        String curPkg = context.getPackageName();
        ViewGroup dialogContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.lyl_pop_self_icon_dialog, null);
        Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        dialog.setContentView(dialogContainer);


        ImageView imageBack = (ImageView) dialogContainer.findViewById(R.id.dialog_image_back);
        imageBack.setOnClickListener(v -> {
            RewardAdUtil.dismissDialog(dialog);
        });

        // The list is built from the entry's current icon path, so the icon in use starts marked
        // as selected.
        List<IconItem> iconList = buildIconList(appInfo.getIconPath());

        IconAdapter adapter = new IconAdapter(context, iconList);
        RecyclerView iconRecycler = dialogContainer.findViewById(R.id.icon_recycler_view);
        if (iconRecycler != null) {
            int topDecoration = DisplayUtil.dp2px(context, 7);
            iconRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    int position = parent.getChildAdapterPosition(view);
                    // In a 4-column grid, position / 4 is the row index, so every row after the
                    // first gets a 7 dp top gap. Position 3 gives 0 and no gap; position 5 gives 1
                    // and a gap.
                    if (position / 4 > 0) {
                        outRect.top = topDecoration;
                    }
                }
            });
            iconRecycler.setLayoutManager(new GridLayoutManager(context, 4));
            iconRecycler.setAdapter(adapter);
            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            iconRecycler.setItemAnimator(itemAnimator);
        }

        Button sureButton = (Button) dialogContainer.findViewById(R.id.pop_sure_but);
        sureButton.setOnClickListener(v -> onIconSureClick(sureButton, dialog, adapter, context, curPkg, appInfo, callback, listener, v));
        Button resetButton = (Button) dialogContainer.findViewById(R.id.pop_reset_but);
        resetButton.setOnClickListener(v -> onIconResetClick(resetButton, dialog, v));
        dialogContainer.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        Window window = dialog.getWindow();
        if (window != null) {
            // The soft keyboard starts hidden and resizes the window if it opens. The width below
            // is set to the full display width, in pixels.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams wl = window.getAttributes();
            int width = ((WindowManager) dialogContainer.getContext().getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            wl.width = width;
            window.setAttributes(wl);
        }
        RewardAdUtil.showDialog(dialog);
    }

    @NonNull
    public List<IconItem> buildIconList(String selectedIconPath) {
        List<IconItem> iconList = new ArrayList<>();
        Log.d("CustomPopupWindow", "getEditIconList: appInfo.iconPath = " + selectedIconPath);
        String defIconPath = VersionManager.getIconDir(context) + appInfo.getPackageName() + ".png";
        // The default icon counts as selected when the path equals the default png path or is
        // empty. This is decided before the fallback below, so it compares against the file path.
        boolean selected = TextUtils.equals(defIconPath, selectedIconPath) || TextUtils.isEmpty(selectedIconPath);
        // For that one package, when no png exists in the icon directory, the first item's key
        // becomes a drawable resource name instead of a file path.
        if (!new File(defIconPath).exists() && TextUtils.equals(appInfo.getPackageName(), "com.tencent.mm")) {
            defIconPath = "com_tencent_mm";
        }
        IconItem defIconItem = new IconItem(0, null, defIconPath, selected, false);
        iconList.add(defIconItem);
        iconList.add(new IconItem(R.drawable.custom_photo, null, "custom_photo", TextUtils.equals("custom_photo", selectedIconPath), true));
        iconList.add(new IconItem(R.drawable.custom_game, null, "custom_game", TextUtils.equals("custom_game", selectedIconPath), true));
        iconList.add(new IconItem(R.drawable.custom_calculator, null, "custom_calculator", TextUtils.equals("custom_calculator", selectedIconPath), true));
        iconList.add(new IconItem(R.drawable.custom_build, null, "custom_build", TextUtils.equals("custom_build", selectedIconPath), true));
        iconList.add(new IconItem(R.drawable.custom_mail, null, "custom_mail", TextUtils.equals("custom_mail", selectedIconPath), true));
        iconList.add(new IconItem(R.drawable.custom_edit, null, "custom_edit", TextUtils.equals("custom_edit", selectedIconPath), true));
        // If the entry's current icon is a file path outside "dygameres.apps", the last slot
        // carries that path and starts selected. Otherwise its key is "custom_more" and it starts
        // unselected. For example, "custom_mail" has no separator and yields "custom_more".
        boolean encoded = appInfo.getIconPath() != null
                && !appInfo.getIconPath().contains("dygameres.apps")
                && appInfo.getIconPath().contains(File.separator);
        IconItem iconItem = new IconItem(R.drawable.custom_more, null,
                encoded ? appInfo.getIconPath() : "custom_more", encoded, true);
        iconList.add(iconItem);
        return iconList;
    }

    /**
     * Applies the tapped icon. The adapter's selectedIndex starts at -1 and only changes on a tap,
     * so confirming without tapping dismisses and returns at the empty-key check, even if an item
     * was marked selected by buildIconList.
     */
    private void onIconSureClick(Button sureButton, Dialog dialog, IconAdapter iconAdapter, Context context, String curPkg, AppEntry appInfo, BaseAppAdapter callback, ActionListener listener,
                                 View view) {
        hideKeyboard(sureButton);
        RewardAdUtil.dismissDialog(dialog);
        IconItem iconItem = iconAdapter.getSelectedItem();
        String iconPath = iconItem != null ? iconItem.getKey() : null;
        if (TextUtils.isEmpty(iconPath)) return;
        Map<String, String> editMap = new HashMap<>();
        Bitmap bitmap = null;
        // Resolved the same way as in saveAppInfo: a file path is decoded at 72x72, anything else
        // is looked up as a drawable name in curPkg.
        if (iconPath.contains(File.separator)) {
            bitmap = ImagePicker.loadBitmap(iconPath, 72, 72);
        } else {
            int id = context.getResources().getIdentifier(iconPath, "drawable", curPkg);
            if (id > 0) {
                bitmap = ((BitmapDrawable) context.getResources().getDrawable(id)).getBitmap();
            }
        }
        if (bitmap != null) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
            bitmap = GameUtil.processIcon(bitmapDrawable);
            LruCache<String, Bitmap> iconCache = GameUtil.getIconCache();
            if (iconCache != null) {
                iconCache.put(appInfo.getPackageName() + "_" + appInfo.getUid(), bitmap);
            }
        }
        editMap.put("ppath", iconPath);
        this.appInfo.setIconPath(iconPath);
        // Unlike saveAppInfo, the existing icon is kept when no bitmap could be produced; only the
        // path is replaced.
        if (bitmap != null) {
            appInfo.setIcon(bitmap);
        }
        VersionManager.getInstance().editAppListFile(appInfo.gid, appInfo.getPackageName(), editMap, appInfo.getUid(), appInfo.isLocal());
        // Both notifications wait 50 ms, after the list file write, and run on the handler's
        // thread.
        if (callback != null) {
            handler.postDelayed(() -> deliverCallback(callback, context, appInfo), 50L);
        }
        if (listener != null) {
            handler.postDelayed(() -> listener.onStateChanged(2), 50L);
        }
    }

    /**
     * Same reload as deliverResult, but for the callback captured by the dialog. It still clears
     * the field so the popup does not deliver twice.
     */
    private void deliverCallback(BaseAppAdapter callback, Context context, AppEntry appInfo) {
        callback.onResultLoaded(InitialData.getInstance(context).getAppList(-1, appInfo.getUid()));
        this.callback = null;
    }

    private void onIconResetClick(Button resetBut, Dialog dialog, View view) {
        hideKeyboard(resetBut);
        RewardAdUtil.dismissDialog(dialog);
    }

    /**
     * Grid adapter for the icon dialog, with single selection. It is an inner class because
     * downloadIcon reads the outer entry to build the saved icon's tag.
     */
    public class IconAdapter extends BaseListAdapter<IconItem> {
        /**
         * Index of the tapped item; -1 until the first tap.
         */
        public int selectedIndex = -1;

        public IconAdapter(Context context, List<IconItem> datas) {
            super(context, R.layout.item_edit_mirror_icon, datas);
        }

        /**
         * Returns null for -1 or any index outside the list, so callers must handle no selection.
         */
        public IconItem getSelectedItem() {
            if (selectedIndex >= 0 && selectedIndex < mDatas.size()) {
                return mDatas.get(selectedIndex);
            }
            return null;
        }

        @NonNull
        @Override
        public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CommonViewHolder holder = super.onCreateViewHolder(parent, viewType);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // Margins from the item layout are zeroed so that spacing in the grid comes only from
            // the dialog's item decoration.
            layoutParams.bottomMargin = layoutParams.topMargin = layoutParams.leftMargin = layoutParams.rightMargin = 0;
            holder.itemView.setOnClickListener(v -> {
                // The position is read at tap time. getAdapterPosition returns -1 while the item
                // is being laid out; selectItem(-1) then clears every selection.
                int position = holder.getAdapterPosition();
                // The last cell opens the image picker instead of being selected directly; it is
                // selected only after a successful pick.
                if (position == mDatas.size() - 1) {
                    downloadIcon(holder.getAdapterPosition());
                    return;
                }
                selectItem(holder.getAdapterPosition());
            });
            return holder;
        }

        /**
         * Picks an image, saves it at 72x72 under a generated ".icon" file name plus the
         * "packageName_uid" tag, then stores the bitmap and path on the last item and selects it.
         * A failed pick shows a toast and leaves the selection unchanged.
         */
        public final void downloadIcon(int position) {
            ImagePicker.getInstance().pickImage(context, new ImagePicker.PickCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (bitmap != null) {
                        String iconName = ImagePicker.generateFileName(context, ".icon");
                        String iconTag = appInfo.getPackageName() + "_" + appInfo.getUid();
                        ImagePicker.getInstance().saveBitmap(bitmap, 72, 72, iconName, iconTag);
                        String path = iconName + iconTag;
                        IconItem iconItem = mDatas.get(position);
                        iconItem.setBitmap(bitmap);
                        iconItem.setPath(path);
                        iconItem.setCustom(true);
                        selectItem(position);
                    }
                }

                @Override
                public void onError(String msg) {
                    ToastUtil.showToastRes(context, R.string.custom_more_error);
                }
            });
        }

        /**
         * Keeps at most one item selected. It flags only the matching index, records it, and
         * rebinds the whole grid so old check marks clear.
         */
        public void selectItem(int position) {
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.get(i).setSelected(i == position);
            }
            selectedIndex = position;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            IconItem iconItem = mDatas.get(position);
            ImageView ivIcon = (ImageView) holder.getView(R.id.iv_mirror_icon);
            ImageView ivSelect = (ImageView) holder.getView(R.id.iv_select);
            ivIcon.setBackgroundResource(R.drawable.selector_custom_icon);
            String icon = iconItem.getKey();
            // A key with a separator is loaded from file. Otherwise the item's resource id is used
            // when positive. An item with neither, such as the first item when its key is a
            // drawable name, gets no image set here.
            if (icon.contains(File.separator)) {//外部路径
                GlideUtil.setImageDrawable(context, icon, R.drawable.default_icon, false, false, ivIcon, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(Bitmap bitmap) {
                        ivIcon.setImageDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
                    }

                    @Override
                    public void onLoadingFailed() {
                        Log.d("CustomPopupWindow", "onLoadingFailed: ");
                    }
                });
            } else if (iconItem.getResId() > 0) {
                ivIcon.setImageResource(iconItem.getResId());
            }
            ivIcon.setSelected(iconItem.isSelected());
            ivSelect.setSelected(iconItem.isSelected());
            // Padding and check-mark visibility are set in both branches because holders are
            // recycled between cells. The picker slot hides the check mark and uses 16 dp padding;
            // other cells use 5 dp.
            if ("custom_more".equals(iconItem.getKey())) {
                ivSelect.setVisibility(View.GONE);
                int dp16 = DisplayUtil.dp2px(context, 16);
                ivIcon.setPadding(dp16,dp16,dp16,dp16);
            } else {
                ivSelect.setVisibility(View.VISIBLE);
                int dp5 = DisplayUtil.dp2px(context, 5);
                ivIcon.setPadding(dp5,dp5,dp5,dp5);
            }
        }
    }

    /**
     * Does nothing when the button or the context field is null, for example before any entry
     * point has set context.
     */
    public final void hideKeyboard(View button) {
        if (button != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(button.getWindowToken(), 0);
            }
        }
    }

    /**
     * The cancel button reverts the name. It reads the label from the package manager and, if the
     * label differs from the current name ignoring case, writes it back as "gname". The edit call
     * runs even with an empty map; the listener then gets onStateChanged(1).
     */
    private void onNameCancelClick(Dialog dialog, Context context, AppEntry appInfo, ActionListener listener, View view) {
        dialog.dismiss();
        hideKeyboard(view);
        Map<String, String> dataMap = new HashMap<>();
        String gName = getAppLabel(context, appInfo.getPackageName());
        if (gName != null && !gName.equalsIgnoreCase(appInfo.getName())) {
            dataMap.put("gname", gName);
            this.appInfo.setName(gName);
        }
        VersionManager.getInstance().editAppListFile(appInfo.gid, appInfo.getPackageName(),
                dataMap, appInfo.getUid(), appInfo.isLocal());
        if (listener != null) {
            listener.onStateChanged(1);
        }
        if (callback != null) {
            callback.notifyDataSetChanged();
        }
    }

    /**
     * An empty text field keeps the current name, yet the listener still gets onStateChanged(2)
     * and the adapter is refreshed. The list file write is posted to the UI thread after those
     * notifications.
     */
    private void onNameSaveClick(Dialog dialog, EditText editText, ActionListener listener, AppEntry appInfo, View view) {
        dialog.dismiss();
        String name = editText.getText().toString();
        if (!TextUtils.isEmpty(name)) {
            this.appInfo.setName(name);
        }
        if (listener != null) {
            listener.onStateChanged(2);
        }
        if (callback != null) {
            callback.notifyDataSetChanged();
        }
        ThreadUtil.runOnUi(() -> saveAppName(name, appInfo));
    }

    /**
     * An empty or null name leaves the edit map empty, so editAppListFile is called with no fields
     * to change.
     */
    public static void saveAppName(String name, AppEntry appInfo) {
        Map<String, String> editMap = new HashMap<>();
        if (!TextUtils.isEmpty(name)) {
            editMap.put("gname", name);
        }
        LogUtil.log("CustomPopupWindow", "onClick: editMap = " + editMap);
        // The local flag is appInfo.isLocal(), as in the other edit calls.
        VersionManager.getInstance().editAppListFile(appInfo.gid, appInfo.getPackageName(),
                editMap, appInfo.getUid(), appInfo.isLocal());
    }

    /**
     * Rename dialog. The current name is shown as a hint, and the clear icon is visible only while
     * the field has text. The close icon dismisses without any edit; cancel and save go through
     * onNameCancelClick and onNameSaveClick. This method does not set the context field.
     */
    public final void showNameDialog(AppEntry appInfo, Context context, ActionListener listener) {
        Dialog dialog = DialogUtil.createDialog(context, R.layout.lyl_pop_self_name_dialog);
        EditText editText = dialog.findViewById(R.id.et_app_name);
        ImageView ivClear = dialog.findViewById(R.id.iv_clear);
        ivClear.setOnClickListener(v -> editText.setText(""));
        editText.setHint(appInfo.getName());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
            }
        });
        dialog.findViewById(R.id.ic_close).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> onNameCancelClick(dialog, context, appInfo, listener, v));
        dialog.findViewById(R.id.tv_save_changed).setOnClickListener(v -> onNameSaveClick(dialog, editText, listener, appInfo, v));
        dialog.setCanceledOnTouchOutside(false);
        // The hidden soft-input mode is applied to the activity's window, not to the dialog's
        // window.
        Window window = ((Activity) context).getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        RewardAdUtil.showDialog(dialog);
    }

    private void showAsync(Context context) {
        ThreadUtil.runOnUi(() -> showAtAnchor(context));
    }

    /**
     * The order matters: the adapter must be set before measuring, and computePosition needs both
     * the measured size and screenHeight. A size string that does not split into two integers
     * throws NumberFormatException here.
     */
    private void showAtAnchor(Context context) {
        setupMenu();
        setOutsideTouchable(false);
        // Making the popup focusable lets it take key events, so Back dismisses it; outside
        // touches are not forwarded.
        setFocusable(true);
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        String[] screenSize = DensityUtil.getScreenSize(context).split(",");
        screenWidth = Integer.parseInt(screenSize[0]);
        screenHeight = Integer.parseInt(screenSize[1]);
        computePosition();
        if (parentLayout != null) {
            showAtLocation(parentLayout, Gravity.LEFT | Gravity.TOP, offset.x, offset.y);
        }
    }

    /**
     * Builds a vertical menu from buildMenuItems. Each row shows the title and icon; the divider
     * is hidden on the first row. Clicks go through onMenuItemClick.
     */
    public final void setupMenu() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        List<MenuItem> menuItems = buildMenuItems();
        BaseListAdapter<MenuItem> adapter = new BaseListAdapter<MenuItem>(context, R.layout.item_local_menu, menuItems) {
            @Override
            public void onBindViewHolder(CommonViewHolder holder, int position) {
                MenuItem menuItem = mDatas.get(position);
                TextView itemText = (TextView) holder.getView(R.id.item_pop_text);
                ImageView ivIcon = (ImageView) holder.getView(R.id.item_menu_icon);
                View lineView = holder.getView(R.id.item_line);
                itemText.setText(CustomPopupWindow.getContext(CustomPopupWindow.this).getString(menuItem.titleRes));
                ivIcon.setImageResource(menuItem.iconRes);
                lineView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                holder.itemView.setOnClickListener(v -> onMenuItemClick(menuItem, v));
            }

            // Dispatches on titleRes, which identifies the action as well as the label. The
            // branches that return dismiss the popup themselves; all others reach the dismiss at
            // the end.
            private void onMenuItemClick(MenuItem menuItem, View v) {
                Context popupContext = CustomPopupWindow.getContext(CustomPopupWindow.this);
                AppEntry popupAppInfo = CustomPopupWindow.getAppInfo(CustomPopupWindow.this);
                if (menuItem.titleRes == R.string.pop_add_icon) {
                    BiReport.builder().clickView(reportPage, reportPage + "长按应用pop框-添加桌面");
                    // An install type of 1 means the shortcut is reported as already existing, so
                    // no dialog opens.
                    if (CustomPopupWindow.getAppInfo(CustomPopupWindow.this).getInstallType() == 1) {
                        ToastUtil.showToastRes(CustomPopupWindow.getContext(CustomPopupWindow.this), R.string.shortcut_already_exist);
                        CustomPopupWindow.this.dismiss();
                        return;
                    }
                    // With "not_remind" stored or ShortcutStatus 0, the shortcut dialog opens
                    // directly. Otherwise a guide dialog offers to continue, to request the
                    // permission, or to stop reminding.
                    if (CustomPopupWindow.canAddShortcut(CustomPopupWindow.this)) {
                        CustomPopupWindow.this.addShortcut(CustomPopupWindow.getAppInfo(CustomPopupWindow.this), CustomPopupWindow.getContext(CustomPopupWindow.this));
                        CustomPopupWindow.this.dismiss();
                        return;
                    }
                    Dialog dialog = DialogUtil.createDialog(popupContext, R.layout.guide_check_shortcut_new);

                    View btnLeft = dialog.findViewById(R.id.btn_left);
                    btnLeft.setOnClickListener((View v2) -> {
                        dialog.dismiss();
                        CustomPopupWindow.this.addShortcut(CustomPopupWindow.getAppInfo(CustomPopupWindow.this), CustomPopupWindow.getContext(CustomPopupWindow.this));
                    });
                    View btnRight = dialog.findViewById(R.id.btn_right);
                    btnRight.setOnClickListener(v2 -> ShortcutPermission.requestPermission(CustomPopupWindow.getContext(CustomPopupWindow.this)));
                    ImageView ivClose = dialog.findViewById(R.id.iv_close);
                    ivClose.setOnClickListener(v2 -> dialog.dismiss());
                    CheckBox cbNoToast = dialog.findViewById(R.id.cb_noToast);
                    // Checking the box stores "not_remind", which makes canAddShortcutPermission
                    // return true from then on; unchecking removes the key.
                    cbNoToast.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        LogUtil.log("CustomPopupWindow", "onCheckedChanged: isChecked=" + isChecked);
                        SharedPreferences sp = CustomPopupWindow.getContext(CustomPopupWindow.this).getSharedPreferences("permissionSp", Context.MODE_PRIVATE);
                        if (isChecked) {
                            sp.edit().putBoolean("not_remind", true).apply();
                        } else {
                            sp.edit().remove("not_remind").apply();
                        }
                    });
                    RewardAdUtil.showDialog(dialog);
                } else if (menuItem.titleRes == R.string.pop_custom_name) {
                    BiReport.builder().clickView(reportPage, reportPage + "长按应用pop框-添加备注名");
                    CustomPopupWindow.showNameEditor(CustomPopupWindow.this, popupAppInfo, popupContext, CustomPopupWindow.getListener(CustomPopupWindow.this));
                } else if (menuItem.titleRes == R.string.pop_custom_icon) {
                    BiReport.builder().clickView(reportPage, reportPage + "长按应用pop框-自定义图标");
                    if (IconPermissionHelper.hasPermission(popupContext)) {
                        CustomPopupWindow.this.showCustomIconDialogWithListener(CustomPopupWindow.getAppInfo(CustomPopupWindow.this), CustomPopupWindow.getContext(CustomPopupWindow.this),
                                CustomPopupWindow.getListener(CustomPopupWindow.this));
                    } else {
                        CustomPopupWindow.this.showCustomIconDialog(CustomPopupWindow.getAppInfo(CustomPopupWindow.this), CustomPopupWindow.getContext(CustomPopupWindow.this), CustomPopupWindow.getCallback(CustomPopupWindow.this));
                    }
                } else if (menuItem.titleRes == R.string.pop_move_icon) {
                    BiReport.builder().clickView(reportPage, reportPage + "长按应用pop框-移动位置");
                    // Records the uid in FlagHolder and broadcasts "<host
                    // package>.action.switch.button" with behavior 1 and the uid. The move itself
                    // is handled by the receiver of that broadcast.
                    FlagHolder.levelIndex = CustomPopupWindow.getAppInfo(CustomPopupWindow.this).getUid();
                    Intent intent = new Intent(CustomPopupWindow.getPackageName(CustomPopupWindow.this) + ".action.switch.button");
                    intent.putExtra("behavior", 1);
                    intent.putExtra("uid", CustomPopupWindow.getAppInfo(CustomPopupWindow.this).getUid());
                    CustomPopupWindow.getContext(CustomPopupWindow.this).sendBroadcast(intent);
                } else if (menuItem.titleRes == R.string.pop_delete_app) {
                    BiReport.builder().clickView(reportPage, reportPage + "长按应用pop框-一键删除");
                    // The listener and the adapter are notified independently; either may be
                    // absent.
                    if (CustomPopupWindow.getListener(CustomPopupWindow.this) != null) {
                        CustomPopupWindow.getListener(CustomPopupWindow.this).onRemoveRequested(2);
                    }
                    if (CustomPopupWindow.getAppInfo(CustomPopupWindow.this) != null && CustomPopupWindow.getCallback(CustomPopupWindow.this) != null) {
                        CustomPopupWindow.getCallback(CustomPopupWindow.this).onDeleteApp(CustomPopupWindow.getAppInfo(CustomPopupWindow.this));
                    }
                } else if (menuItem.titleRes == R.string.pop_repair_app) {
                    BiReport.builder().clickView(reportPage, reportPage + "长按应用pop框-一键修复");
                    // Dismissed first so the popup is gone before an activity starts or the repair
                    // runs. The dismiss at the end of the method is then a no-op, because
                    // PopupWindow.dismiss returns when not showing.
                    CustomPopupWindow.this.dismiss();
                    // Install type 1 rebuilds the clone through MirrorProducerActivity with its
                    // flag set to true. Other types run runRepair.
                    if (CustomPopupWindow.getAppInfo(CustomPopupWindow.this).getInstallType() == 1) {
                        MirrorProducerActivity.Companion.startActivity(CustomPopupWindow.getContext(CustomPopupWindow.this), CustomPopupWindow.getAppInfo(CustomPopupWindow.this).getPackageName(),
                                true, CustomPopupWindow.getAppInfo(CustomPopupWindow.this).getUid());
                        return;
                    } else {
                        ThreadUtil.runLater(() -> runRepair());
                    }
                } else if (menuItem.titleRes == R.string.pop_app_update) {
                    BiReport.builder().clickView(reportPage, reportPage + "长按应用pop框-检查更新");
                    CustomPopupWindow.this.checkAppUpdate();
                } else if (menuItem.titleRes == R.string.pop_data_migration_icon) {
                    BiReport.builder().clickView(reportPage, reportPage + "长按应用pop框-迁移数据");
                    DataMigrationHelper.startMigration(CustomPopupWindow.getContext(CustomPopupWindow.this), CustomPopupWindow.getAppInfo(CustomPopupWindow.this));
                } else if (menuItem.titleRes == R.string.pop_app_info) {
                    BiReport.builder().clickView(reportPage, reportPage + "长按应用pop框-应用信息");
                    ATFU.showAppInfo(CustomPopupWindow.getContext(CustomPopupWindow.this), CustomPopupWindow.getAppInfo(CustomPopupWindow.this));
                }
                CustomPopupWindow.this.dismiss();
            }

            // runLater runs this on the UI thread; the message and the result go through the handler.
            private void runRepair() {
                LoadingDialog loadingDialog = LoadingDialog.create();
                loadingDialog.attach(CustomPopupWindow.getContext(CustomPopupWindow.this));
                CustomPopupWindow.getHandler(CustomPopupWindow.this).post(() -> loadingDialog.setMessage(R.string.repairing));
                // The repair clears the entry's dex files and then reinstalls it through
                // GameUtil.installApk, whose boolean result decides the toast.
                CleanManager.cleanDexFiles(CustomPopupWindow.getContext(CustomPopupWindow.this), null, CustomPopupWindow.getAppInfo(CustomPopupWindow.this));
                boolean result = GameUtil.installApk(CustomPopupWindow.getContext(CustomPopupWindow.this), CustomPopupWindow.getAppInfo(CustomPopupWindow.this));
                CustomPopupWindow.getHandler(CustomPopupWindow.this).post(() -> onRepairFinished(loadingDialog, result));
            }

            // Only success gets a toast; on failure the loading dialog just closes.
            private void onRepairFinished(LoadingDialog loadingDialog, boolean result) {
                loadingDialog.dismiss();
                if (result) {
                    String repairSuccess = ResourceUtil2.getString(CustomPopupWindow.getContext(CustomPopupWindow.this), R.string.repair_success);
                    ToastUtil.showToast(CustomPopupWindow.getContext(CustomPopupWindow.this), repairSuccess);
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * A menu row. Rows built with the one-argument constructor keep iconRes at 0, and
     * setImageResource(0) shows no icon.
     */
    public static class MenuItem {
        public int titleRes;
        public int iconRes;

        public MenuItem(int titleRes) {
            this.titleRes = titleRes;
        }

        public MenuItem(int titleRes, int iconRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    @NonNull
    public final List<MenuItem> buildMenuItems() {
        List<MenuItem> menuItems = new ArrayList<>();
        MenuItem deleteItem = new MenuItem(R.string.pop_delete_app, R.drawable.ic_item_pop_del);
        if (deleteOnly) {
            menuItems.add(deleteItem);
            return menuItems;
        }
        if (!DeviceUtil.hasShortcut(context)) {
            menuItems.add(new MenuItem(R.string.pop_add_icon, R.drawable.ic_item_pop_add));
        }
        menuItems.add(new MenuItem(R.string.pop_custom_icon, R.drawable.ic_item_pop_diyimg));
        menuItems.add(new MenuItem(R.string.pop_custom_name, R.drawable.ic_item_custom_name));
        menuItems.add(new MenuItem(R.string.pop_move_icon, R.drawable.ic_item_pop_pos));

        menuItems.add(new MenuItem(R.string.pop_repair_app, R.drawable.ic_item_pop_repair));
        menuItems.add(deleteItem);
        // The update row appears only when AbiManager is not blocked, the clone's package label
        // contains the host package name, external storage is available, and the downloaded apk
        // exists.
        if (appInfo != null && !AbiManager.isBlocked()) {
            String pkg = appInfo.getPackageName();
            String label = GameUtil.getPackageLabel(PMW.getInstance().getPackageInfo(appInfo.getUid(), appInfo.getPackageName(), 0));
            if (!TextUtils.isEmpty(label) && label.contains(context.getPackageName())) {
                String apkPath = AppDownloadManager.getApkPath(context, pkg);
                if (GlobalConfig.hasExternalStorage(context) && new File(apkPath).exists()) {
                    menuItems.add(new MenuItem(R.string.pop_app_update));
                }
            }
        }
        if (AbiManager.canMigrateData(context)) {
            menuItems.add(new MenuItem(R.string.pop_data_migration_icon));
        }
        // The app-info row is also shown whenever LogUtil logging is enabled.
        if (ATFU.isAppInfoAllowed(context) || LogUtil.logEnabled) {
            menuItems.add(new MenuItem(R.string.pop_app_info, R.drawable.ic_item_pop_info));
        }
        return menuItems;
    }

    /**
     * The loading dialog is shown at once. The check then hops through runDelayed and the UI
     * thread (ConfigFormatter.prepare) before checkUpdateVersion runs on a background thread.
     */
    public final void checkAppUpdate() {
        Log.d("CustomPopupWindow", "checkAppUpdate: ");
        LoadingDialog loadingDialog = LoadingDialog.create();
        loadingDialog.attach(context);
        loadingDialog.setMessage(R.string.now_check);
        Runnable runnable = () -> runUpdateCheck(loadingDialog);
        ThreadUtil.runDelayed(() -> postRunnable(runnable));
    }

    public static void postRunnable(Runnable runnable) {
        ThreadUtil.runOnUi(runnable);
    }

    private void runUpdateCheck(LoadingDialog loadingDialog) {
        ConfigFormatter.prepare(context);
        ThreadUtil.runAsync(() -> checkUpdateVersion(loadingDialog));
    }

    /**
     * The loading dialog closes first. If the local apk is missing, nothing else is shown. A
     * candidate must be strictly newer than both the local and the backup apk: update 120 against
     * local 110 and backup 115 installs; backup 120 shows "latest version".
     */
    private void checkUpdateVersion(LoadingDialog loadingDialog) {
        String apkPath = AppDownloadManager.getApkPath(context, appInfo.getPackageName());
        File localFile = new File(apkPath);
        loadingDialog.dismiss();
        if (localFile.exists()) {
            int apkVersionWithLocalPath = GameUtil.getApkVersion(context, apkPath);
            String backupApkPath = AppDownloadManager.getBackupApkPath(context, appInfo.getPackageName());
            int apkVersionWithBackupPath = GameUtil.getApkVersion(context, backupApkPath);
            String updateApkPath = GameUtil.getUpdateApkPath(context, appInfo.getPackageName());
            // A bundled update apk that matches the package is preferred. Only when it does not
            // match is the remote entry consulted, and only on devices AppDownloadManager reports
            // as arm64.
            if (AppDownloadManager.isApkMatched(context, appInfo.getPackageName(), updateApkPath)) {
                int version = GameUtil.getApkVersion(context, updateApkPath);
                Log.d("CustomPopupWindow", "apkVersionWithLocalPath: = "
                        + version + ", " + apkVersionWithLocalPath + ", " + apkVersionWithBackupPath);
                if (version > apkVersionWithLocalPath && version > apkVersionWithBackupPath) {
                    LoadingDialog loadingDialog1 = LoadingDialog.create();
                    loadingDialog1.attach(context);
                    loadingDialog1.setMessage(R.string.inner_apk_has_update_ing);
                    startUpdate(loadingDialog1);
                } else {
                    ToastUtil.showToast(context, context.getResources().getString(R.string.now_is_the_last_version));
                }
            } else {
                boolean model = AppDownloadManager.isArm64Device(context, appInfo.getPackageName());
                Log.d("CustomPopupWindow", "run: arm64 = " + model);
                if (model) {
                    AppEntry appEntry = AppDownloadManager.getRemoteEntry(context, appInfo.getPackageName());
                    Log.d("CustomPopupWindow", (appEntry != null ? appEntry.getVersionCode() : 0) + ", " + apkVersionWithLocalPath + ", " + apkVersionWithBackupPath);
                    if (appEntry != null && appEntry.getVersionNumber() > apkVersionWithLocalPath && appEntry.getVersionNumber() > apkVersionWithBackupPath) {
                        String apkMd5 = appEntry.getMd5();
                        String md5 = GameUtil.getInstance().computeFileMd5(backupApkPath);
                        Log.d("CustomPopupWindow", "TAG_ITEM_POP_CHECK_UPDATE: apkMd5 = " + apkMd5 + ", " + md5);
                        // A remote md5 equal to the backup apk's md5, compared ignoring case,
                        // means the newer file is already there, so the user is told it is current
                        // instead of being offered a download.
                        if (apkMd5 != null && apkMd5.equalsIgnoreCase(md5)) {
                            ToastUtil.showToast(context, context.getResources().getString(R.string.now_is_the_last_version));
                            Log.d("CustomPopupWindow", "md5 is same");
                            return;
                        }
                        ThreadUtil.runOnUi(() -> showUpdateDialog(appInfo.getPackageName()));
                    } else {
                        ToastUtil.showToast(context, context.getResources().getString(R.string.now_is_the_last_version));
                    }
                } else {
                    ToastUtil.showToast(context, context.getResources().getString(R.string.now_is_the_last_version));
                }
            }
        }
    }

    /**
     * Marks the package's state in AppStateHelper, clears dex files, installs the bundled update,
     * then closes the progress dialog and shows the done toast from a runAsync task.
     */
    private void startUpdate(LoadingDialog loadingDialog1) {
        AppStateHelper.setState(context, appInfo.getPackageName(), true);
        CleanManager.cleanDexFiles(context, null, appInfo);
        GameUtil.installApk(context, appInfo);
        ThreadUtil.runAsync(() -> finishUpdateCheck(loadingDialog1));
    }

    private void finishUpdateCheck(LoadingDialog loadingDialog1) {
        loadingDialog1.dismiss();
        ToastUtil.showToast(context, context.getResources().getString(R.string.inner_apk_has_update_last));
    }

    /**
     * Sizes the popup to the measured menu and picks its corner. Tiles with anchorPosition % 3 of
     * 0 or 1 open 6 dp to the right of the anchor; 2 opens to the left. For example, position 5
     * gives 2, so the menu opens on the left.
     */
    public final void computePosition() {
        needsLayout = false;
        offset = new Point();
        int[] anchorLocation = new int[2];
        anchorView.getLocationOnScreen(anchorLocation);
        int recyclerWidth = recyclerView.getMeasuredWidth();
        int recyclerHeight = recyclerView.getMeasuredHeight();
        Log.d("CustomPopupWindow", "initParam: recyclerWidth=" + recyclerWidth + ", " + recyclerHeight
                + ", " + anchorView.getWidth() + ", " + anchorView.getHeight());
        setWidth(recyclerWidth);
        setHeight(recyclerHeight);
        int pos = anchorPosition % 3;
        // A negative anchorPosition gives a negative remainder, which matches neither branch and
        // leaves offset.x at 0.
        if (pos == 0 || pos == 1) {
            offset.x = anchorLocation[0] + anchorView.getWidth() + DisplayUtil.dp2px(context, 6);
        } else if (pos == 2) {
            offset.x = anchorLocation[0] - recyclerWidth - DisplayUtil.dp2px(context, 6);
        }
        // If the menu would run past the screen bottom, its bottom edge is aligned with the
        // anchor's bottom. Anchor at y 1800, height 150, menu 400, screen 2000: 2200 > 2000, so y
        // = 1800 - 400 + 150 = 1550.
        if (anchorLocation[1] + recyclerHeight > screenHeight) {
            offset.y = anchorLocation[1] - recyclerHeight + anchorView.getHeight();
        } else {
            offset.y = anchorLocation[1];
        }
        setAnimationStyle(R.style.pop_window_animation);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Label of an installed package as GameUtil formats it. Returns null for a null package or any
     * exception, such as a package that is not installed, and the rename-cancel path then leaves
     * the name unchanged.
     */
    public String getAppLabel(Context context, String pkg) {
        if (pkg == null) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkg, 0);
            return GameUtil.getLabelFromInfo(applicationInfo, packageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * These static accessors give the anonymous menu adapter access to the window's current fields
     * at click time rather than at build time.
     */
    public static AppEntry getAppInfo(CustomPopupWindow customPopupWindow) {
        return customPopupWindow.appInfo;
    }

    public static Context getContext(CustomPopupWindow customPopupWindow) {
        return customPopupWindow.context;
    }

    public static BaseAppAdapter getCallback(CustomPopupWindow customPopupWindow) {
        return customPopupWindow.callback;
    }

    public static Handler getHandler(CustomPopupWindow customPopupWindow) {
        return customPopupWindow.handler;
    }

    public static String getPackageName(CustomPopupWindow customPopupWindow) {
        return customPopupWindow.packageName;
    }

    /**
     * Opens the shortcut dialog with no listener, which leads to the createShortcutForCurrentApp
     * path in saveAppInfo.
     */
    public void addShortcut(AppEntry appInfo, Context context) {
        showShortcutDialog(appInfo, context, null);
    }

    public static void showNameEditor(CustomPopupWindow customPopupWindow, AppEntry appInfo1, Context context1, ActionListener listener) {
        customPopupWindow.showNameDialog(appInfo1, context1, listener);
    }

    public static ActionListener getListener(CustomPopupWindow customPopupWindow) {
        return customPopupWindow.listener;
    }

    public static boolean canAddShortcut(CustomPopupWindow customPopupWindow) {
        return customPopupWindow.canAddShortcutPermission();
    }

    /**
     * Returns true at once when "not_remind" is stored. Otherwise it records "from" as "addIcon"
     * and returns true only when ShortcutStatus is 0.
     */
    public final boolean canAddShortcutPermission() {
        SharedPreferences sp = context.getSharedPreferences("permissionSp", Context.MODE_PRIVATE);
        boolean notRemind = sp.getBoolean("not_remind", false);
        if (notRemind) {
            return true;
        } else {
            sp.edit().putString("from", "addIcon").apply();
            int status = ShortcutStatus.getStatus();
            if (status == 0) {
                sp.edit().putString("from", "addIcon").apply();
                return true;
            }
            return false;
        }
    }

    /**
     * Offers a download of the remote version. Confirming closes the dialog, reuses the remote
     * entry with this entry's uid and package name, and starts the download; the download listener
     * only logs.
     */
    public final void showUpdateDialog(String packageName) {
        String message = context.getResources().getString(R.string.app_wechat_need_update);
        String confirmText = context.getResources().getString(R.string.not_care);
        String cancelText = context.getResources().getString(R.string.update_yes);
        Dialog dialog = new DialogUtil.DialogBuilder()
                .setMessage(message)
                .setNegativeButton(confirmText)
                .setPositiveButton(cancelText)
                .setCallback(new DialogUtil.DialogCallback() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        AppEntry appEntry = AppDownloadManager.getRemoteEntry(context, packageName);
                        if (appEntry != null) {
                            appEntry.setUid(appInfo.getUid());
                            appEntry.setPackageName(appInfo.getPackageName());
                            AppDownloadManager.startDownload(context, appEntry, false, appInfo, true,
                                    new AppDownloadManager.DownloadListener() {
                                        @Override
                                        public void onSuccess() {
                                            Log.d("CustomPopupWindow", "onSuccess: ");
                                        }

                                        @Override
                                        public void onFailed(String err) {
                                            Log.d("CustomPopupWindow", "onFailed: " + err);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                })
                .create(context);
        Log.d("CustomPopupWindow", "showDialogForNewVersion: dialog = " + dialog);
        // create may return null, and an already-showing dialog is not shown again.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Read when the menu is built in the deferred showAtAnchor, so it must be set before that
     * runs.
     */
    public void setDeleteOnly(boolean deleteOnly) {
        this.deleteOnly = deleteOnly;
    }

    /**
     * The listener stays for the window's lifetime; unlike callback, nothing clears it after use.
     */
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }
}
