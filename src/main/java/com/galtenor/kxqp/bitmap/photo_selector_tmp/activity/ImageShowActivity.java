/*
 * An image picker screen that shows device photos in a grid grouped by folder and sends the chosen
 * image to the system crop activity. onCreate inflates the layout by name, resets the shared
 * MediaManager and starts a PhotoLoader with this activity as listener. onPhotosLoaded stores the
 * folders, fills the grid with the default folder and attaches the adapter. Tapping the title
 * opens a folder list popup that slides up over 500 ms. Taps on the surrounding layouts or back
 * slide it out again, and the dismissing flag keeps a second dismissal from starting
 * mid-animation. A grid tap, or a result for request 1001, launches a 1:1 crop with request 1006;
 * a successful crop puts the output path first in MediaManager, notifies ImagePicker and finishes.
 */
package com.galtenor.kxqp.bitmap.photo_selector_tmp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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

import androidx.fragment.app.FragmentActivity;

import com.bravorio.fsds.account.ToastUtil;
import com.bravorio.fsds.account.ViewFinder;
import com.mibelor.maid.core.util.ResourceHelper;
import com.bravorio.fsds.ads.banner.FolderAdapter;
import com.bravorio.fsds.ads.banner.AlbumAdapter;
import com.bravorio.fsds.ads.banner.PhotoLoader;
import com.bravorio.fsds.ads.banner.MediaManager;
import com.bravorio.fsds.ads.banner.GroupInfo;
import com.bravorio.fsds.account.AppItem;
import com.bravorio.fsds.ads.banner.ImagePicker;
import com.bravorio.version.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>图片选择页面</p>
 */
public class ImageShowActivity extends FragmentActivity
        implements View.OnClickListener, AlbumAdapter.OnItemClickListener, PhotoLoader.PhotoLoadListener
{

    private Context activityContext; //ImageShowActivity上下文对象
    private View rootView; //根视图
    /**
     * Public static index of the folder shown after loading. onPhotosLoaded reads it without a
     * bounds check, so it must be below the folder count whenever folders are non-empty.
     */
    public static int defaultFolderIndex = 0; //默认选中的文件目录下标
    private MediaManager photoManager; //图片管理实体类
    private AlbumAdapter imageAdapter; //GridView适配器
    /**
     * Null until onPhotosLoaded runs. The same list is also handed to MediaManager.
     */
    private List<GroupInfo> folders; //存储图片文件目录集合
    /**
     * Set by each startCrop call and read by the 1006 result branch, so only the most recently
     * launched crop's path is recorded.
     */
    private String cropOutputPath; //裁剪图片保存路径
    private RelativeLayout bottomBar; //底部布局
    private ImageView backButton; //返回按钮
    private TextView folderTitle; //文件目录标题
    private GridView imageGrid; //GridView

    /**
     * A new PopupWindow is built on every showFolderPopup call; this field holds the latest one.
     */
    private PopupWindow folderPopup; //文件目录弹窗视图
    /**
     * Made clickable while the popup is up so a tap on it dismisses the popup, and made
     * unclickable again after dismissal.
     */
    private RelativeLayout contentLayout;
    /**
     * Made visible behind the popup and hidden again in the delayed dismissal step.
     */
    private FrameLayout backgroundLayer;
    /**
     * True from the start of the slide-out until the delayed dismissal finishes; while it is set,
     * further dismiss requests return immediately.
     */
    private boolean dismissing = false;

    public ImageShowActivity() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = ImageShowActivity.this;
        rootView = ResourceHelper.getView(activityContext, "activity_image_show");
        // If the layout cannot be resolved, no views, manager or adapter are set up, and every
        // other field stays null.
        if(rootView != null) {
            setContentView(rootView);
            initViews();
            photoManager = MediaManager.getInstance();
            // Clears the shared manager before loading so folders from an earlier session are not
            // reused.
            photoManager.clear();
            // The adapter starts with no items; it is attached to the grid only in onPhotosLoaded.
            imageAdapter = new AlbumAdapter(ImageShowActivity.this, null);
            // The loader is not kept in a field. Results come back through this activity's
            // PhotoLoadListener callback.
            new PhotoLoader(ImageShowActivity.this, null, ImageShowActivity.this);
        }
    }

    /**
     * 初始化视图控件并添加事件
     */
    private void initViews() {

        ViewFinder resourceHelper = ViewFinder.getInstance(activityContext);

        // onClick dispatches on tag values 0 to 4, the same numbers passed here as the third
        // argument.
        backButton = (ImageView) resourceHelper.findView(rootView, R.id.iv_back, 0);
        backButton.setOnClickListener(this);

        // The grid is looked up directly rather than through ViewFinder, gets no click listener,
        // and its clicks go through the adapter's listener instead.
        imageGrid = (GridView) findViewById(R.id.gv_image_show);

        folderTitle = (TextView) resourceHelper.findView(rootView, R.id.tv_folder_select, 1);
        folderTitle.setOnClickListener(this);

        contentLayout = (RelativeLayout) resourceHelper.findView(rootView, R.id.activity_image_show, 2);
        contentLayout.setOnClickListener(this);

        bottomBar = (RelativeLayout) resourceHelper.findView(rootView, R.id.rl_bottom_selector, 3);
        bottomBar.setOnClickListener(this);
        backgroundLayer = (FrameLayout) resourceHelper.findView(rootView, R.id.fl_bg, 4);
        backgroundLayer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every view routed here needs a non-null numeric tag, or parsing throws.
        int id = Integer.parseInt(v.getTag().toString());
        switch (id){
            case 0: {//返回键
                handleBack();
                break;
            }
            case 1: {//文件目录
                showFolderPopup();
                break;
            }
            // Taps on the content area, bottom bar or dimmed background close the popup. The popup
            // itself passes outside touches through.
            case 2:
            case 3:
            case 4: {
                dismissFolderPopup();
                break;
            }
        }
    }

    /**
     * 显示文件目录弹窗
     */
    private void showFolderPopup() {
        // Prevents stacking a second popup while one is visible.
        if(folderPopup != null && folderPopup.isShowing()) return;
        if(contentLayout != null)
        {
            contentLayout.setClickable(true);
        }
        // An empty loaded list shows a toast (if that string resource exists) and opens nothing.
        if(folders != null && folders.size() == 0){
            final String toastContent = ResourceHelper.getString(activityContext, "no_image_photos");
            if (!TextUtils.isEmpty(toastContent)) {
                ToastUtil.show(activityContext, toastContent);
            }
            return;
        }
        if(backgroundLayer != null)
        {
            backgroundLayer.setVisibility(View.VISIBLE);
        }
        // The popup layout and list id are resolved by resource name at runtime.
        int lyId = activityContext.getResources().getIdentifier("window_image_folder_ly", "layout", activityContext.getPackageName());
        View contentView = LayoutInflater.from(activityContext).inflate(lyId, null, false);
        ListView listView = (ListView) contentView.findViewById(ResourceHelper.getId(activityContext, "lv_image_folder"));
        listView.setAdapter(new FolderAdapter(ImageShowActivity.this, folders));
        DisplayMetrics dm = activityContext.getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        // The height is two thirds of the screen, computed with integer division first: 1920 px
        // gives 640 * 2 = 1280, and 1000 px gives 333 * 2 = 666.
        folderPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ((height / 3) * 2), true);
        folderPopup.setBackgroundDrawable(new BitmapDrawable());
        // With focus and outside touches off, taps outside the popup reach the views underneath.
        // Their click listeners are what dismiss it.
        folderPopup.setOutsideTouchable(false);
        folderPopup.setFocusable(false);

        folderPopup.showAsDropDown(bottomBar);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The title reads the folders from photoManager while the grid uses this.folders.
                // onPhotosLoaded sets both to the same list, so position matches in each.
                folderTitle.setText(photoManager.getFolders().get(position).title + " (" + photoManager.getFolders().get(position).items.size() + ")");
                imageAdapter.updateItems(folders.get(position).items);
                if (folderPopup != null && folderPopup.isShowing()) {
                    dismissFolderPopup();
                }
            }
        });

        WindowManager wm = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
        int mDisplayHeight = wm.getDefaultDisplay().getHeight();
        int bottomBarHeight = measureHeight(bottomBar);
        // The slide starts this far below its resting place, for example 1920 - 120 = 1800 px for
        // a 120 px bottom bar.
        int tempHeight = mDisplayHeight - bottomBarHeight;
        Log.d("ImageShowActivity", "tempHeight = " + tempHeight);
        Animation anim = createInAnimation(activityContext, tempHeight);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.d("ImageShowActivity", "inAnimation start");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("ImageShowActivity", "inAnimation end");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The animation is attached to the popup content and started explicitly, because the popup
        // is already showing.
        folderPopup.getContentView().setAnimation(anim);
        anim.start();
    }

    /** 隐藏文件目录弹窗 */
    private void dismissFolderPopup() {
        // The flag is set before any work so repeated taps during the 500 ms slide-out do not
        // schedule a second dismissal.
        if (dismissing) return;
        dismissing = true;
        WindowManager wm = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
        int mDisplayHeight = wm.getDefaultDisplay().getHeight();
        int bottomBarHeight = measureHeight(bottomBar);
        int tempHeight = mDisplayHeight - bottomBarHeight;
        Log.d("ImageShowActivity", "dismissPopupWindow tempHeight = " + tempHeight);
        if(folderPopup != null && folderPopup.isShowing()){
            Animation anim = createOutAnimation(activityContext, tempHeight);
            Log.d("ImageShowActivity", "outAnimation Start");
            // fillAfter keeps the content at its slid-out position until the popup is actually
            // dismissed.
            folderPopup.getContentView().startAnimation(anim);

            // The 500 ms delay equals the out-animation duration, so the window closes only after
            // the content has left the screen. The background, clickability and flag are restored
            // together here.
            folderPopup.getContentView().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.d("ImageShowActivity", "onAnimationEnd");
                    if(backgroundLayer != null)
                    {
                        backgroundLayer.setVisibility(View.GONE);
                    }
                    if(folderPopup != null && folderPopup.isShowing())
                    {
                        folderPopup.dismiss();
                    }
                    if(contentLayout != null)
                    {
                        contentLayout.setClickable(false);
                    }
                    dismissing = false;
                }
            },500);
        }
        else
        {
            Log.d("ImageShowActivity", "mPopupWindow is null nor mPopupWindow is not showing");
            // Nothing is showing, so the flag is cleared at once; otherwise later dismissals would
            // stay blocked.
            dismissing = false;
        }
    }

    /**
     * <p>测量View的高度</p>
     *
     * @param v 需要测量的View
     * @return 测量得到的高度
     */
    private int measureHeight(View v) {
        // Measuring with UNSPECIFIED in both directions gives the view's natural height
        // independent of its parent, and it is re-measured on each call.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return v.getMeasuredHeight();
    }

    /**
     * 创建弹窗显示动画
     *
     * @param context 上下文对象
     * @param tempHeight 显示移动高度
     * @return 返回动画
     */
    private Animation createInAnimation(Context context, int tempHeight) {
        AnimationSet inAnimation = new AnimationSet(context, null);
        inAnimation.setFillAfter(true);
        // The Y offset moves from tempHeight to 0 over 500 ms, sliding the content up into place;
        // fillAfter keeps the final position.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, tempHeight, 0);
        translateAnimation.setDuration(500);
        inAnimation.addAnimation(translateAnimation);
        return inAnimation;
    }

    /**
     * 创建弹窗隐藏动画
     *
     * @param context 上下文对象
     * @param tempHeight 隐藏移动高度
     * @return 返回动画
     */
    private Animation createOutAnimation(Context context, int tempHeight) {

        AnimationSet outAnimation = new AnimationSet(context, null);
        outAnimation.setFillAfter(true);
        // This mirrors the in animation, moving from 0 down to tempHeight over the same 500 ms
        // that dismissFolderPopup waits.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, tempHeight);
        translateAnimation.setDuration(500);

        outAnimation.addAnimation(translateAnimation);
        return outAnimation;
    }

    /**
     * <p>退出当期页面，并播放关闭动画</p>
     */
    private void exitActivity() {
        finish();
        // There is no enter animation, and the exit animation is looked up by name; if it is
        // missing, the identifier is 0 and no exit animation is applied.
        overridePendingTransition(0, getResources().getIdentifier("slide_right_out", "anim", getPackageName()));
    }

    @Override
    public void onPhotosLoaded(List<GroupInfo> folders) {
        this.folders = folders;
        // The manager receives the same list so the popup's item handler can read titles through
        // it.
        photoManager.setFolders(this.folders);

        int imageCount = 0;
        if(folders.size() == 0){
            // The raw ArrayList cast selects the list overload of updateItems for a null argument,
            // leaving the grid empty.
            imageAdapter.updateItems((ArrayList) null);
        }else{
            imageAdapter.updateItems(folders.get(defaultFolderIndex).items);
            imageCount = folders.get(defaultFolderIndex).items.size();
        }
        // The format string receives the default folder's image count, or 0 when there are no
        // folders.
        folderTitle.setText(String.format(ResourceHelper.getString(activityContext, "user_all_images") , imageCount));
        // The listener and adapter are set only after loading, so the grid shows nothing and
        // ignores taps before this callback.
        imageAdapter.setListener(this);
        imageGrid.setAdapter(imageAdapter);
    }

    @Override
    public void onPhotoItemClick(final View view, AppItem image, int position) {
        // The tapped image goes straight to cropping; no selection state is kept.
        startCrop(image.path, ImageShowActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) { //拍照返回码
            if (resultCode == ImageShowActivity.RESULT_OK) {
                // The file is scanned so the media store indexes the new picture.
                MediaManager.scanFile(activityContext, photoManager.getCameraFile());

                AppItem image = new AppItem();
                image.path = photoManager.getCameraFile().getAbsolutePath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the bounds are decoded, which fills outWidth and outHeight without
                // allocating pixel memory.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(image.path, options);
                image.width = options.outWidth;
                image.height = options.outHeight;
                // activityContext is this activity, so the cast always holds, and the crop result
                // returns to this activity's onActivityResult.
                startCrop(image.path, (Activity) activityContext);
            }
        }else if(requestCode == 1006){
            if (resultCode == ImageShowActivity.RESULT_OK) {
                AppItem image = new AppItem();
                // The path comes from the last startCrop call; the crop output is the file named
                // there.
                image.path = cropOutputPath;
                // Index 0 places the cropped image at the front of the manager's list.
                photoManager.addImage(0, image, true);
                ImagePicker.getInstance().onCropped();
                finish();
            }
        }
    }

    /**
     * <p>根据参数，对原始图片进行裁剪，默认输出尺寸为：400x400</p>
     *
     * @param filePath 原始图片地址
     * @param activity 上下文对象
     */
    public void startCrop(String filePath, Activity activity) {
        // Each crop writes a new file named by the current time in milliseconds, in the image
        // directory that ImagePicker provides.
        File outputFile = new File(ImagePicker.getImageDir(activity) + "/" + System.currentTimeMillis() + ".jpg");
        cropOutputPath = outputFile.getAbsolutePath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The input is exposed through ImagePicker's URI helper, while the output location uses a
        // plain file URI.
        intent.setDataAndType(ImagePicker.getUriForFile(new File(filePath), activity), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); //X方向上的比例
        intent.putExtra("aspectY", 1); //Y方向上的比例
        intent.putExtra("outputX", 400); //裁剪区的宽
        intent.putExtra("outputY", 400); //裁剪区的高
        intent.putExtra("scale", true); //是否保留比例
        intent.putExtra("return-data", false); //是否将数据保留在Bitmap中返回
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG .toString());
        intent.putExtra("noFaceDetection", true); //是否取消所获得人脸的识别功能
        // Request code 1006 is the value onActivityResult checks to record the cropped file and
        // finish.
        activity.startActivityForResult(intent, 1006);
    }

    @Override
    public void onBackPressed()
    {
        handleBack();
    }

    private void handleBack()
    {
        // Back first closes an open folder popup; only a second back with no popup showing leaves
        // the screen.
        if(folderPopup != null && folderPopup.isShowing())
        {
            dismissFolderPopup();
        }
        else
        {
            exitActivity();
        }
    }
}
