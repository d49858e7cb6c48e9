/*
 * Single-image picker screen: it returns one chosen image to ImagePicker, cropped first when
 * asked. onCreate registers a GetContent launcher, inflates the layout and calls initPicker. On
 * API 33+ initPicker opens the system picker, which needs no permission. Older devices check or
 * request the image permission; once it is granted, init resets the MediaManager singleton and
 * starts a PhotoLoader, and onPhotosLoaded fills the grid. Every pick path (system picker, grid
 * tap, camera result) either starts a square crop or adds the item at index 0 of MediaManager,
 * notifies ImagePicker and finishes; the crop result takes the same add-notify-finish path. A
 * folder list popup slides up over the grid and is closed by a 500 ms slide-out.
 */
package com.bravorio.fsds.ads.banner;

import com.bravorio.fsds.account.AppItem;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.IntentUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.bravorio.version.R;
import com.bravorio.fsds.account.BaseActivity;
import com.bravorio.fsds.account.BuildFlags;
import com.bravorio.fsds.account.CropBuilder;
import com.bravorio.fsds.account.DialogUtil;
import com.bravorio.fsds.account.PermissionDialogUtil;
import com.bravorio.fsds.account.ToastUtil;
import com.bravorio.fsds.account.UriFileUtil;
import com.bravorio.fsds.account.ViewFinder;
import com.bravorio.fsds.util.log.LogUtil;

import app.config.GlobalConfig;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import com.galtenor.kxqp.util.LayoutInflaterUtil;
import com.mibelor.maid.core.ViewUtil;

/**
 * 图片选择，单张图片选择
 */
public class ImageShowActivity extends BaseActivity implements View.OnClickListener, PhotoLoader.PhotoLoadListener, AlbumAdapter.OnItemClickListener {
    /**
     * Chosen once per instance from the app's target SDK and the device SDK: apps targeting 33+
     * on 33+ devices must ask for READ_MEDIA_IMAGES, otherwise READ_EXTERNAL_STORAGE is kept.
     */
    public String imagePermission = GlobalConfig.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? Manifest.permission.READ_MEDIA_IMAGES
            : Manifest.permission.READ_EXTERNAL_STORAGE;
    public ImageView backButton;
    public TextView folderText;
    public RelativeLayout bottomBar;
    public GridView imageGrid;
    public RelativeLayout contentLayout;
    public FrameLayout maskLayout;
    public String lastPath;
    public View rootView;
    public boolean needCrop = false;
    public boolean origin = false;
    public Context context;
    public PopupWindow folderPopup;
    /**
     * Set for the length of a slide-out so repeated taps or back presses start no second
     * animation; it must be reset on every path of dismissPopupWindow, or the popup can never be
     * closed again.
     */
    public boolean dismissing = false;
    public MediaManager mediaManager;
    /**
     * Same list as the one handed to MediaManager.setFolders, so a position in the folder popup
     * indexes both of them alike.
     */
    public List<GroupInfo> folders;
    public AlbumAdapter adapter;
    public View loadingView;
    /**
     * Index of the folder that onPhotosLoaded shows first. Because it is static and public, its
     * value is shared by every instance of this activity.
     */
    public static int folderIndex = 0;
    public PermissionCallback permissionCallback;
    public ActivityResultLauncher<String> pickerLauncher;

    public final String getAppName() {
        return ResourceUtil2.getString(context, R.string.app_name);
    }

    public final void registerPhotoPicker() {
        // The launcher must be registered before the activity is started, which is why onCreate
        // calls this before initPicker can launch it.
        pickerLauncher = registerForActivityResult(
                new ActivityResultContracts.GetContent(),
                this::onPhotoPicked
        );
    }

    public void setPermissionCallback(PermissionCallback callback) {
        this.permissionCallback = callback;
    }

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    private void exitOnPermissionDenied() {
        closeActivity();
    }

    /**
     * Explains the need for the permission before asking. Declining closes the screen; accepting
     * goes on to the system permission request.
     */
    public final void requestPermissionWithRationale() {
        String app_name = ResourceUtil2.getString(context, R.string.app_name);
        String permission = String.format(ResourceUtil2.getString(context, R.string.permission_for_main_sd2), app_name);
        PermissionDialogUtil.showPermissionDialog(
                context, permission,
                () -> {
                    exitOnPermissionDenied();
                },
                () -> {
                    requestImagePermission();
                }
        );
    }

    /**
     * A null uri means the user left the system picker without choosing, so the screen closes with
     * nothing reported.
     */
    private void onPhotoPicked(Uri uri) {
        LogUtil.debug("ImageShowActivity", "PhotoPicker result: uri=" + uri);
        if (uri != null) {
            handlePickedUri(uri);
        } else {
            LogUtil.debug("ImageShowActivity", "PhotoPicker cancelled");
            finish();
        }
    }

    public final String[] getImagePermissions() {
        return new String[]{imagePermission};
    }

    @NonNull
    @Override
    public String getPageName() {
        return "图片选择";
    }

    public final void initPicker() {
        // Both flags are read before any branch because every result path (picker, grid tap,
        // camera, crop) decides crop, original or plain pick from them.
        needCrop = getIntent().getBooleanExtra("needCrop", false);
        origin = getIntent().getBooleanExtra("origin", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            LogUtil.debug("ImageShowActivity", "使用 PhotoPicker 方案（零权限）");
            launchPhotoPicker();
        } else {
            LogUtil.debug("ImageShowActivity", "使用最小权限方案");
            if (hasImagePermission()) {
                init();
            } else {
                requestPermissionWithRationale();
            }
        }
    }

    public final boolean hasImagePermission() {
        return ContextCompat.checkSelfPermission(this, imagePermission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * If the launch throws (for example, when no activity can handle GetContent), it falls back to
     * the permission-based grid, the same flow used below API 33.
     */
    public final void launchPhotoPicker() {
        try {
            LogUtil.debug("ImageShowActivity", "launchPhotoPicker: 启动图片选择器");
            pickerLauncher.launch("image/*");
        } catch (Exception e) {
            Log.e("ImageShowActivity", "launchPhotoPicker failed: " + e.getMessage());
            // 降级处理：尝试传统方式
            if (hasImagePermission()) {
                init();
            } else {
                requestPermissionWithRationale();
            }
        }
    }

    private void requestImagePermission() {
        // The tip view is shown next to the system permission dialog and is removed in
        // onRequestPermissionsResult once an image permission comes back.
        loadingView = PermissionDialogUtil.createPermissionTip(context, R.array.write_external_storage);
        String[] permissions = getImagePermissions();
        LogUtil.debug("ImageShowActivity", "requestImagePermission: permissions=" + Arrays.toString(permissions));
        ActivityCompat.requestPermissions(this, permissions, 100);
        PermissionDialogUtil.showPermissionTip(context, loadingView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.debug("ImageShowActivity", "onRequestPermissionsResult: requestCode=" + requestCode);

        // Walks every result, so one callback can handle an image permission (load or denial flow)
        // and CAMERA (forwarded to permissionCallback) together.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];

            if (isImagePermission(permission)) {
                PermissionDialogUtil.dismissPermissionTip(loadingView);
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    handlePermissionDenied(permission);
                } else {
                    // 图片权限已获取,初始化加载
                    init();
                }
            } else if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {
                LogUtil.debug("ImageShowActivity", "onRequestPermissionsResult: CAMERA grantResult=" + grantResult);
                if (permissionCallback != null) {
                    permissionCallback.onResult(grantResult == PackageManager.PERMISSION_GRANTED);
                }
            }
        }
    }

    public final boolean isImagePermission(String permission) {
        return TextUtils.equals(permission, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                TextUtils.equals(permission, Manifest.permission.READ_MEDIA_IMAGES);
    }

    public final void handlePermissionDenied(String permission) {
        // A true result means the user can still be asked again, so the screen just closes. A
        // false result (for example, after "don't ask again") leads to a dialog that sends the
        // user to the app settings page.
        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        LogUtil.debug("ImageShowActivity", "handleImagePermissionDenied: shouldShowRationale=" + shouldShowRationale);

        if (shouldShowRationale) {
            closeActivity();
        } else {
            // One-element array so the dialog callback can set a flag that the dismiss listener
            // later reads; a plain local could not be changed from inside the anonymous class.
            boolean[] exitFlag = {false};
            String cancelText = BuildFlags.useCancelText() ? context.getResources().getString(R.string.dialog_cancel) : context.getResources().getString(R.string.refuse);
            getAppName();
            Dialog dialog = new DialogUtil.DialogBuilder()
                    .setMessage(ResourceUtil2.getString(context, R.string.permission_sd_02))
                    .setCancelable(false)
                    .setNegativeText(cancelText)
                    .setPositiveText(ResourceUtil2.getString(context, R.string.permission_go_02))
                    .setCallback(new DialogUtil.DialogCallback() {
                        @Override
                        public void onNegative(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            closeActivity();
                        }

                        @Override
                        public void onPositive(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            // Marks that the user chose settings, so onDialogDismissed does not
                            // finish a second time for this dismissal.
                            exitFlag[0] = true;
                            Intent intent = IntentUtil.getAppSettingsIntent(context.getPackageName());
                            if (intent != null) {
                                startActivity(intent);
                                finish();
                            }
                        }
                    })
                    .build(context);

            if (dialog != null && !dialog.isShowing()) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // The listener is attached after show(), so it is not in place for a dismissal
                // that happens during build or show.
                dialog.setOnDismissListener(di -> onDialogDismissed(exitFlag, di));
            }
        }
    }

    // 对话框关闭回调
    private void onDialogDismissed(boolean[] exitFlag, DialogInterface dialog) {
        if (!exitFlag[0]) { // 未跳转到设置页时关闭
            finish();
        }
    }

    /**
     * The MediaManager singleton is reset and re-attached here as well, because the system-picker
     * path never runs init.
     */
    public final void handlePickedUri(Uri uri) {
        LogUtil.debug("ImageShowActivity", "handlePhotoPickerResult: uri=" + uri);
        mediaManager = MediaManager.getInstance();
        mediaManager.clear();
        mediaManager.attach(this);
        // Copies the picked content into app-private storage. If the copy returns null, the uri
        // string is stored as the path instead, so path is never null.
        String privatePath = ImagePicker.copyUriToAppPrivateDirectory(this, uri);
        LogUtil.debug("ImageShowActivity", "handlePhotoPickerResult: privatePath=" + privatePath);

        AppItem item = new AppItem();
        item.uri = uri;
        item.path = privatePath != null ? privatePath : uri.toString();

        // Because item.uri is always set on this path, beginCrop crops from the content uri rather
        // than from the copied file.
        if (needCrop) {
            beginCrop(item, this);
        } else {
            if (origin) {
                mediaManager.addImage(0, item, true);
                ImagePicker.getInstance().onOriginPicked();
                finish();
            } else {
                mediaManager.addImage(0, item, true);
                ImagePicker.getInstance().onPicked(true);
                finish();
            }
        }
    }

    public final void beginCrop(AppItem imgPath, Activity mActivity) {
        // Prefers the uri over the file path. With neither present it returns without cropping or
        // finishing, so the screen stays open.
        Uri sourceUri;
        if (imgPath.uri != null) {
            sourceUri = imgPath.uri;
        } else if (!TextUtils.isEmpty(imgPath.path)) {
            sourceUri = Uri.fromFile(new File(imgPath.path));
        } else {
            LogUtil.debug("ImageShowActivity", "beginCrop: image path is null");
            return;
        }

        String cropRoot = ImagePicker.getCropDir(mActivity);
        // Each crop gets a new file named from the current millisecond time in the crop directory,
        // so earlier crops are not overwritten.
        File croppedFile = new File(cropRoot + "/" + System.currentTimeMillis() + ".jpg");
        CropBuilder.create(sourceUri, Uri.fromFile(croppedFile))
                .setSquareAspect()
                .start(ImageShowActivity.this);
    }

    public final void init() {
        mediaManager = MediaManager.getInstance();
        mediaManager.clear();
        mediaManager.attach(this);

        adapter = new AlbumAdapter((Activity) context, null);

        // The loader reports back through onPhotosLoaded, which sets up the adapter built here and
        // attaches it to the grid.
        new PhotoLoader(this, null, this);
    }

    public final void initViews() {
        ViewFinder finder = ViewFinder.of(context);
        // The third argument to findView differs for each view (0 to 4). onClick switches on the
        // parsed view tag with exactly these values.
        backButton = (ImageView) finder.findView(rootView, R.id.iv_back, 0);
        backButton.setOnClickListener(this);
        if (BuildFlags.useBlackBackIcon() || BuildFlags.isGreenTheme()
                 || BuildFlags.useDarkTitle()) {
            backButton.setImageResource(R.drawable.button_back_normal_black);
        }

        TextView titleTextView = findViewById(R.id.title);
        if (BuildFlags.useBlackBackIcon() || BuildFlags.isGreenTheme()
                 || BuildFlags.useDarkTitle()) {
            titleTextView.setTextColor(ResourceUtil2.getColor(context, R.color.color_333333));
        }
        imageGrid = findViewById(R.id.gv_image_show);

        folderText = (TextView) finder.findView(rootView, R.id.tv_folder_select, 1);
        folderText.setOnClickListener(this);

        contentLayout = (RelativeLayout) finder.findView(rootView, R.id.activity_image_show, 2);
        contentLayout.setOnClickListener(this);

        bottomBar = (RelativeLayout) finder.findView(rootView, R.id.rl_bottom_selector, 3);
        // Background colour is looked up by resource name at run time; the green theme below then
        // overrides it with a fixed colour.
        int bgResId = LayoutInflaterUtil.getColorId(context, "add_title_bg");
        ViewUtil.setBgColor(bottomBar, bgResId, "rl_bottom_selector");
        bottomBar.setOnClickListener(this);

        maskLayout = (FrameLayout) finder.findView(rootView, R.id.fl_bg, 4);
        maskLayout.setOnClickListener(this);

        if (BuildFlags.isGreenTheme()) {
            bottomBar.setBackgroundColor(Color.parseColor("#37B73F"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.debug("ImageShowActivity", "onActivityResult: " + requestCode + ", " + resultCode + ", " + data);
        // Request code 1001 is the camera capture, whose photo file is held by MediaManager. A
        // cancel returns early and keeps the screen open.
        if (requestCode == 1001 && resultCode == RESULT_CANCELED) {
            LogUtil.debug("ImageShowActivity", "有可能没有给权限，或者back");
            return;
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            File imageFile = mediaManager.getCameraFile();
            // Scanning registers the new photo file with the media store.
            MediaManager.scanFile(context, imageFile);
            AppItem item = new AppItem();
            if (imageFile != null) {
                item.path = imageFile.getAbsolutePath();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image size without decoding pixels. On a decode failure BitmapFactory
            // sets outWidth and outHeight to -1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(item.path, options);

            item.width = options.outWidth;
            item.height = options.outHeight;
            if (needCrop) {
                beginCrop(item, this);
            } else {
                if (origin) {
                    mediaManager.addImage(0, item, true);
                    ImagePicker.getInstance().onOriginPicked();
                    finish();
                } else {
                    mediaManager.addImage(0, item, true);
                    ImagePicker.getInstance().onPicked(true);
                    finish();
                }
            }
            return;
        } else if (requestCode == 6709) {
            if (resultCode == RESULT_OK) {
                Uri uri = CropBuilder.getOutputUri(data);
                LogUtil.debug("ImageShowActivity", "onActivityResult: " + uri);
                String path;
                // The crop output uri is resolved to a file so that the item carries a real path,
                // kept also in lastPath.
                File outFile = UriFileUtil.getFile(this, getContentResolver(), uri);
                LogUtil.debug("ImageShowActivity", "onActivityResult: " + outFile.exists());
                path = outFile.getAbsolutePath();

                AppItem item = new AppItem();
                item.path = path;
                lastPath = path;
                item.uri = uri;
                mediaManager.addImage(0, item, true);
                ImagePicker.getInstance().onCropped();
            }
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    public final void handleBackPress() {
        // Back first closes an open folder popup and only closes the screen when no popup is
        // showing.
        if (folderPopup != null && folderPopup.isShowing()) {
            dismissPopupWindow();
        } else {
            closeActivity();
        }
    }

    public final void closeActivity() {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Tags map to actions: 0 is back, 1 opens the folder list, and 2 to 4 (content, bottom
        // bar, mask) close it. Any other value does nothing.
        int actionType = Integer.parseInt(view.getTag().toString());
        switch (actionType) {
            case 0:
                handleBackPress();
                break;
            case 1:
                // 选择图片文件夹
                showFolderPopup();
                break;
            case 2:
            case 3:
            case 4:
                dismissPopupWindow();
                break;
        }
    }

    //选择图片文件夹
    public final void showFolderPopup() {
        if (folderPopup != null && folderPopup.isShowing()) {
            return;
        }
        if (contentLayout != null) {
            // Makes the content area clickable so a tap outside the list reaches onClick (tag 2)
            // and closes the popup; dismissPopupWindow makes it unclickable again.
            contentLayout.setClickable(true);
        }
        // An empty scan result shows a toast and opens nothing. A null list, before loading
        // finishes, passes this check.
        if (folders != null && folders.isEmpty()) {
            String toast = ResourceUtil2.getString(context, R.string.no_image_photos);
            if (!TextUtils.isEmpty(toast)) {
                ToastUtil.show(context, toast);
            }
            return;
        }
        if (maskLayout != null) {
            maskLayout.setVisibility(View.VISIBLE);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View folderWindow = inflater.inflate(R.layout.window_image_folder_ly, null, false);
        ListView folderListView = folderWindow.findViewById(R.id.lv_image_folder);
        folderListView.setAdapter(new FolderAdapter((Activity) context, folders));

        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Integer division comes first: a 1920 px screen gives 1920/3*2 = 1280 px, and 1000 px
        // gives 333*2 = 666 px.
        int popupHeight = screenHeight / 3 * 2;

        folderPopup = new PopupWindow(folderWindow, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight, true);
        folderPopup.setBackgroundDrawable(new BitmapDrawable());
        folderPopup.setOutsideTouchable(false);
        folderPopup.setFocusable(false);
        // A non-focusable popup that is not touchable from outside, anchored under the bottom bar;
        // closing it is left to the mask, content and back-key clicks.
        folderPopup.showAsDropDown(bottomBar);

        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Titles come from MediaManager's folder list and items from this.folders.
                // onPhotosLoaded sets both to the same list, so the position matches.
                folderText.setText(((GroupInfo) mediaManager.getFolders().get(position)).title + " ("
                        + ((GroupInfo) mediaManager.getFolders().get(position)).items.size() + ")");
                adapter.updateItems(folders.get(position).items);
                if (folderPopup != null && folderPopup.isShowing()) {
                    dismissPopupWindow();
                }
            }
        });

        WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // The slide distance is the display height minus the bottom bar's natural height, e.g.
        // 1920 - 144 = 1776 px, so the list appears to rise from just above the bar.
        int tempHeight = manager.getDefaultDisplay().getHeight() - measureViewHeight(bottomBar);
        LogUtil.debug("ImageShowActivity","tempHeight = " + tempHeight);

        Animation animation = createInAnimation(context, tempHeight);
        animation.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation p1)
            {
                LogUtil.debug("ImageShowActivity","inAnimation start");
            }

            @Override
            public void onAnimationEnd(Animation p1)
            {
                LogUtil.debug("ImageShowActivity","inAnimation end");
            }

            @Override
            public void onAnimationRepeat(Animation p1) {}
        });
        folderPopup.getContentView().setAnimation(animation);
        animation.start();
    }

    public final int measureViewHeight(View view) {
        // UNSPECIFIED specs let the view report its own desired height, whatever its parent
        // allows.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
    //传入tempHeight即可
    public final Animation createInAnimation(Context ctx, int tempHeight) {
        AnimationSet set = new AnimationSet(ctx,null);
        // Fill-after keeps the view at its final position when the animation ends instead of
        // snapping back.
        set.setFillAfter(true);
        // Moves the view from tempHeight px below its place up to its place over 500 ms;
        // createOutAnimation runs the same move in reverse.
        Animation animation = new TranslateAnimation(0,0,tempHeight,0);
        animation.setDuration(500);
        set.addAnimation(animation);
        return set;
    }
    //传入tempHeight即可
    public final Animation createOutAnimation(Context ctx, int tempHeight) {
        AnimationSet set = new AnimationSet(ctx,null);
        set.setFillAfter(true);
        Animation animation = new TranslateAnimation(0,0,0,tempHeight);
        animation.setDuration(500);
        set.addAnimation(animation);
        return set;
    }
    //隐藏文件夹选择列表
    public final void dismissPopupWindow() {
        if (dismissing) return;

        dismissing = true;

        WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int tempHeight = manager.getDefaultDisplay().getHeight() - measureViewHeight(bottomBar);
        LogUtil.debug("ImageShowActivity","dismissPopupWindow tempHeight = " + tempHeight);
        if (folderPopup != null && folderPopup.isShowing()) {
            Animation outAnimation = createOutAnimation(context, tempHeight);
            LogUtil.debug("ImageShowActivity","outAnimation Start");
            folderPopup.getContentView().startAnimation(outAnimation);
            // The delay matches the 500 ms out-animation, so the mask is hidden and the popup
            // closed only after the slide has finished.
            folderPopup.getContentView().postDelayed(new Runnable(){

                @Override
                public void run()
                {
                    LogUtil.debug("ImageShowActivity","onAnimationEnd");
                    if (maskLayout != null) {
                        maskLayout.setVisibility(View.GONE);
                    }
                    if (folderPopup != null && folderPopup.isShowing()) {
                        folderPopup.dismiss();
                    }
                    if (contentLayout != null) {
                        contentLayout.setClickable(false);
                    }
                    dismissing = false;
                }
            },500);

        } else {
            LogUtil.debug("ImageShowActivity", "mPopupWindow is null nor mPopupWindow is not showing");
            dismissing = false;
        }

    }

    //扫描所有图片之后的回调
    @Override
    public void onPhotosLoaded(List<GroupInfo> folders) {
        this.folders = folders;
        mediaManager.setFolders(folders);
        int show = 0;
        // An empty scan clears the grid and the label shows 0. Otherwise the grid shows the folder
        // at folderIndex, and the label gets its item count.
        if (folders.size() == 0) {
            adapter.updateItems(null);
        } else {
            adapter.updateItems(folders.get(folderIndex).items);
            show = folders.get(folderIndex).items.size();
        }
        folderText.setText(String.format(ResourceUtil2.getString(context, R.string.user_all_images), show));
        adapter.setListener(this);
        imageGrid.setAdapter(adapter);
    }

    //用户选择图片
    @Override
    public void onPhotoItemClick(View view, AppItem item, int position) {
        // Same three outcomes as the picker and camera paths: crop, original pick or plain pick,
        // each reported to ImagePicker before finishing.
        LogUtil.debug("ImageShowActivity", "onPhotoItemClick: " + needCrop + ", " + item + ", " + position + " mNeedOrigin = " + origin);
        if (needCrop) {
            beginCrop(item, this);
        } else {
            if (origin) {
                mediaManager.addImage(0, item, true);
                ImagePicker.getInstance().onOriginPicked();
                finish();
            } else {
                mediaManager.addImage(0, item, true);
                ImagePicker.getInstance().onPicked(true);
                finish();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because almost every helper reads context instead of this.
        context = this;
        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        registerPhotoPicker();

        rootView = ResourceUtil2.inflate(context, R.layout.activity_image_show);
        // If inflation fails, no views are set up, but initPicker still runs, so the system-picker
        // flow can still return a result.
        if (rootView != null) {
            //图片选择功能
            setContentView(rootView);
            initViews();
        }
        initPicker();
    }


}
