/*
 * Runs the "my account" tab: a header with avatar, name, VIP badge and notification badge, then a
 * vertical list of settings rows. Each row is a UserSettingBean holding its icon, title, tip text,
 * red-dot flag and click handler; the fragment keeps direct references to the VIP, ticket and
 * update rows, changes their fields in place and then notifies the adapter. refreshUserInfo
 * rebuilds the header and row tips from the USERINFO preferences and starts a coupon request, both
 * when the view is created and on every resume. The version check runs through ThreadUtil and
 * reports back through a main-looper Handler, which may then show the update dialog and register a
 * download receiver. Header and row clicks share one timestamp pair, so both are throttled by a
 * single 300 ms window.
 */
package com.bravorio.fsds.account;

import retrofit2.Callback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.ui.MessageSettingActivity;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.customer.CustomerConsultActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ThreadUtil;
import com.bravorio.version.UidManager;
import com.bravorio.version.R;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.ads.banner.CommonViewHolder;
import com.bravorio.fsds.ads.banner.ImagePicker;
import com.bravorio.fsds.account.banner.CommonAdapter;
import com.bravorio.fsds.ppp.ali.PU;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.fsds.util.log.LogUtil;
import com.bravorio.fsds.wra.PMW;

import router.PageRouter;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import message.MessageManager;

import notice.MessageItem;

import retrofit2.Call;
import retrofit2.Response;

import page.PageNameProvider;

import phoneinfo.PhoneInfoUser;

/**
 * Implements PageNameProvider so every analytics call can tag clicks with the same page name.
 * Implements OnClickListener for the three header views wired in initViews.
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener, PageNameProvider {
    private static final String TAG = "UserCenterFragment";

    public Context context;
    public View rootView;
    public SharedPreferences preferences;
    public ImageView avatarView;
    public TextView nameView;
    public ImageView settingIcon;
    public ImageView vipIcon;
    public ImageView notificationIcon;
    public CommonAdapter<UserSettingBean> settingAdapter;
    public UserSettingBean ticketItem;
    public UserSettingBean updateItem;
    public UserSettingBean openVipItem;
    public String downloadUrl;
    public String versionName;
    public DownloadReceiver downloadReceiver;
    public LoadingDialog loadingDialog;
    /**
     * Coupon ids from the last ticket response that end within three days; filled by
     * parseTicketResponse and also merged with validTicketIds by onTicketClick.
     */
    public List<String> expiringTicketIds = new ArrayList<>();
    /**
     * Coupon ids from the last ticket response with more than three days left.
     */
    public List<String> validTicketIds = new ArrayList<>();
    /**
     * Index 0 holds the previous click time and index 1 the latest, both in milliseconds; onClick
     * and the adapter's handleItemClick both write to it.
     */
    public final long[] clickTimes = new long[2];

    /**
     * Overrides dispatchMessage rather than handleMessage, so every message sent from
     * checkForUpdate lands here on the main thread. what 0 means the check failed and what 1
     * carries the parsed update data.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            // The loading dialog shown by checkVersion is closed first, whichever result arrives.
            loadingDialog.dismiss();
            switch (msg.what) {
                case 0:
                    String networkErrorStr = (String) context.getResources().getText(R.string.network_error_retry);
                    Toast.makeText(context, networkErrorStr, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String newVersionStr = (String) context.getResources().getText(R.string.now_is_new_version);
                    Bundle b = msg.getData();
                    // An empty server version code is treated as "already up to date" instead of
                    // being compared.
                    String serverVersionCode = (String) b.get("serverVersionCode");
                    if (EmptyUtil.isEmpty2(serverVersionCode)) {
                        Toast.makeText(context, newVersionStr, Toast.LENGTH_SHORT).show();
                    } else {
                        // Integer.parseInt throws on a non-numeric code, and nothing here catches
                        // it. The comparison result decides whether the update dialog appears.
                        int vn = ApkVersionInfo.getInstance(context).getLocalVersionCode();
                        int server_version = Integer.parseInt(serverVersionCode);
                        Boolean isNewVersion = ApkVersionInfo.getInstance(context).compareVersion(vn, server_version);
                        // The flag is saved so that refreshUserInfo can later show the update
                        // row's red dot without repeating the network check.
                        SpUtils.getInstance(context).putBoolean2("isNewVersion", isNewVersion);
                        if (isNewVersion) {
                            b.getFloat("size", 0f);
                            showUpdateDialog(b);
                        } else {
                            Toast.makeText(context, newVersionStr, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * A single row of the settings list. drawableId is used both as the row icon and as the key
     * that selects the row's background and top spacing.
     */
    public static class UserSettingBean {
        public int drawableId;
        public int itemTextId;

        public View.OnClickListener listener;
        /**
         * Controls the red dot in the row; only the update row has it set, by refreshUserInfo and
         * the update dialog callbacks.
         */
        public boolean showRedPoint;
        /**
         * Secondary text shown at the row's end, such as the VIP days left or the coupon status;
         * null or empty leaves it blank.
         */
        public String itemTip;

        public UserSettingBean(int iconId, int textId, View.OnClickListener listener) {
            this.drawableId = iconId;
            this.itemTextId = textId;
            this.listener = listener;
        }

        @Override
        public String toString() {
            return "UserSettingBean{" +
                    "drawableId=" + drawableId +
                    ", itemTextId=" + itemTextId +
                    ", mListener=" + listener +
                    ", showRedPoint=" + showRedPoint +
                    ", itemTip='" + itemTip + '\'' +
                    '}';
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is kept for the rest of the fragment's life. onCreate and the later methods
        // rely on this running first.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All login, nickname, phone and VIP-expiry values read later come from this USERINFO
        // preferences file.
        preferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        Log.d(TAG, "user_vip_unlogin = " + SpStateNative.getInstance().getBoolean(preferences, "USER_VIP_FIRST_CLICK"));
        PU.init(context);
        // The callback counts unread messages and toggles the header badge. If it arrives before
        // initViews, notificationIcon is still null and the badge is left unchanged.
        MessageManager.getInstance().loadMessages(context, list -> updateNotificationBadge(list));
        // This single dialog is shared by the version check and the Handler, which dismisses it.
        loadingDialog = LoadingDialog.create();
        this.loadingDialog.init(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If inflation returns null, the view setup and refresh are skipped and the fragment has
        // no view.
        rootView = ResourceUtil2.inflate(context, R.layout.activity_user_center);
        if (rootView != null) {
            initViews();
            // initViews must run before this, because refreshUserInfo writes to openVipItem and
            // the views that initViews creates.
            refreshUserInfo();
        }
        Log.d(TAG, "onCreateView: ");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: ");
    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug(TAG, "onResume: ");
        BiReport.builder().putKey("da_activity", getPageName()).putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event");
        // Runs again on each resume, so changes made in other screens (login, nickname, VIP
        // purchase) show up when the user returns.
        refreshUserInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    public final void openLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        overridePageTransition();
    }

    /**
     * Finds the header views, builds the settings rows and adapter, and sets the group spacing
     * decoration. The fields it assigns are used by refreshUserInfo and the click handlers.
     */
    public final void initViews() {
        ViewFinder ivFinder = ViewFinder.of(context);
        avatarView = (ImageView) rootView.findViewById(R.id.iv_icon);
        nameView = (TextView) rootView.findViewById(R.id.tv_user_name);
        rootView.findViewById(R.id.user_info_layout).setOnClickListener(this);

        RecyclerView recyclerView = rootView.findViewById(R.id.user_setting_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ArrayList<UserSettingBean> list = buildSettingItems();
        // The anonymous adapter both binds rows and handles their clicks, so each row's behaviour
        // comes from the listener stored in its bean.
        settingAdapter = new CommonAdapter<UserSettingBean>(context, R.layout.item_user_setting, list) {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void onBindViewHolder(final @NonNull CommonViewHolder holder, int position) {
                ImageView iconView = (ImageView) holder.getView(R.id.setting_icon);
                ImageView notificationImg = (ImageView) holder.getView(R.id.notification_img);
                TextView titleView = (TextView) holder.getView(R.id.setting_title);
                TextView timeView = (TextView) holder.getView(R.id.tv_expiration_time);
                // A negative position means the holder is no longer bound to an item, so binding
                // is skipped.
                int adapterPosition = getAdapterPosition(holder);
                if (adapterPosition >= 0) {
                    UserSettingBean bean = getDatas().get(adapterPosition);
                    Log.d(TAG, "onBindViewHolder: " + adapterPosition + ", " + bean);
                    if (bean != null) {
                        iconView.setImageResource(bean.drawableId);
                        titleView.setText(bean.itemTextId);
                        notificationImg.setVisibility(bean.showRedPoint ? View.VISIBLE : View.GONE);
                        timeView.setText(bean.itemTip);
                        // Rows are drawn as rounded white cards. A group's first row gets rounded
                        // top corners, its last row gets rounded bottom corners, and rows in
                        // between stay square white. For example, open-VIP followed by ticket
                        // forms a two-row card.
                        switch (bean.drawableId) {
                            case R.drawable.user_center_open_vip:
                            case R.drawable.user_center_cache_manager:
                            case R.drawable.user_center_customer:
                                holder.itemView.setBackgroundResource(R.drawable.shape_white_top_radius_6);
                                break;
                            case R.drawable.icon_privacy_setting:
                            case R.drawable.user_center_icon_ticket:
                            case R.drawable.user_center_about_multi:
                                holder.itemView.setBackgroundResource(R.drawable.shape_white_bottom_radius_6);
                                break;
                            default:
                                holder.itemView.setBackgroundResource(R.color.color_ffffff);
                                break;
                        }
                    }
                }
            }

            @NonNull
            @Override
            public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                CommonViewHolder holder = super.onCreateViewHolder(parent, viewType);
                // The click listener is attached once, when the holder is created, and looks up
                // the bound item on each click so recycled holders run the correct row's action.
                holder.itemView.setOnClickListener(v -> handleItemClick(holder, v));
                return holder;
            }

            private void handleItemClick(CommonViewHolder holder, View v) {
                // Shifting the newer timestamp into slot 0 before recording the new one means a
                // click within 300 ms of any earlier click is dropped. For example, clicks at 1000
                // and 1250 ms drop the second, since 250 < 300. A dropped click still updates the
                // times, so a steady run of fast taps stays ignored.
                clickTimes[0] = clickTimes[1];
                clickTimes[1] = System.currentTimeMillis();
                if (clickTimes[1] - clickTimes[0] < 300) {
                    return;
                }
                int position = getAdapterPosition(holder);
                if (position >= 0) {
                    getDatas().get(position).listener.onClick(v);
                }
            }
        };
        recyclerView.setAdapter(settingAdapter);
        // Adds the vertical spacing that pairs with the card backgrounds: an 8 dp gap above each
        // group's first row and a 0.3 dp hairline above all other rows.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Views being removed report a negative position; they get no offset, which also
                // avoids an out-of-range list lookup.
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                if (childAdapterPosition >= 0) {
                    int drawableId = settingAdapter.getDatas().get(childAdapterPosition).drawableId;
                    switch (drawableId) {
                        case R.drawable.user_center_open_vip:
                        case R.drawable.user_center_cache_manager:
                        case R.drawable.user_center_customer:
                            outRect.top = DensityUtil.dp2px(context, 8f);
                            break;
                        default:
                            outRect.top = DensityUtil.dp2px(context, 0.3f);
                            Log.d(TAG, "getItemOffsets: " + DensityUtil.dp2px(context, 0.3f));
                            break;
                    }
                }
            }
        });

        rootView.findViewById(R.id.contact_us).setOnClickListener(this);
        ((FrameLayout) rootView.findViewById(R.id.rl_notification_center)).setOnClickListener(this);
        notificationIcon = (ImageView) ivFinder.find(R.id.iv_has_notification, rootView);
        settingIcon = (ImageView) ivFinder.find(R.id.iv_accout_setting, rootView);
        vipIcon = (ImageView) ivFinder.find(R.id.iv_vip_icon, rootView);
    }

    @Override
    public void onClick(View view) {
        // Uses the same timestamp pair as the list rows, so a header tap right after a row tap (or
        // the other way round) is also ignored.
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        if (clickTimes[1] - clickTimes[0] < 300) {
            return;
        }
        int id = view.getId();
        if (id == R.id.user_info_layout) {
            // The login flag in USERINFO decides whether the header opens the profile screen or
            // the login screen; the two branches report different analytics labels.
            boolean isLoginSuc = SpStateNative.getInstance().getBoolean(preferences, CommonData.USER_STATUS);
            if (isLoginSuc) {
                BiReport.builder().clickView(getPageName(), "我的-用户头像ICON区域-个人信息");
                BiEventBuilder.getInstance().newEvent().setPage(105).setArea(1).userInfoEntry().send(context);
                openUserInfo();
            } else {
                BiReport.builder().clickView(getPageName(), "我的-用户头像ICON区域-立即登录");
                openLogin();
                BiEventBuilder.getInstance().newEvent().setPage(105).setArea(1).loginEntry().send(context);
            }
        } else if (id == R.id.rl_notification_center) {
            BiReport.builder().clickView(getPageName(), "我的-右上角消息icon");
            BiEventBuilder.getInstance().newEvent().setPage(105).setArea(2).itemEntry().send(context);
            openNotificationCenter();
        } else if (id == R.id.contact_us) {
            BiReport.builder().clickView(getPageName(), "我的-顶部联系客服icon");
            Intent intent = new Intent(context, CustomerConsultActivity.class);
            startActivity(intent);
            overridePageTransition();
        }
    }

    public final void openUserInfo() {
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
        overridePageTransition();
    }

    /**
     * The badge is hidden at once on opening the message center. It becomes visible again only
     * when updateNotificationBadge sees unread items.
     */
    public final void openNotificationCenter() {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        context.startActivity(intent);
        overridePageTransition();
        if (notificationIcon != null) {
            notificationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Casts the stored context to Activity, so the fragment must be hosted by an Activity for any
     * of the screen-opening methods to work.
     */
    public final void overridePageTransition() {
        ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Rebuilds the header and the VIP, coupon and update row state from saved preferences. Returns
     * at once if the fragment is not yet attached.
     */
    public void refreshUserInfo() {
        if (context == null) {
            return;
        }
        // The coupon request goes out on every refresh. Its result arrives separately and updates
        // the ticket row through parseTicketResponse.
        boolean userStatus = SpStateNative.getInstance().getBoolean(this.preferences, CommonData.USER_STATUS);
        context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        String GUID = SpStateNative.getInstance().getGuid(context);
        requestMyTickets();
        // Either kind of VIP switches the first row's title from "open" to "my VIP"; the redraw
        // happens through the adapter notifications later in this method.
        openVipItem.itemTextId = (VipUtil.isVip(context, false) || VipUtil.isAdFreeVip(context, false)) ? R.string.my_vip : R.string.open_vip;
        if (userStatus) {
            // The cached avatar file name is made of "usericon" and the user's GUID, so each
            // account on the device keeps its own image. When it is missing, the default logged-in
            // icon is used.
            Bitmap bitmap = ImagePicker.decodeBitmap(ImagePicker.getImageDir(context) + File.separator + "usericon" + GUID, 400, 400);
            if (bitmap != null) {
                Log.d(TAG, "头像已存在，直接设置");
                bitmap = ImagePicker.scaleBitmap(bitmap, 400, 400, 0, 0);
                avatarView.setImageBitmap(bitmap);
            } else {
                avatarView.setImageResource(R.drawable.icon_login);
            }
            String nickName = SpStateNative.getInstance().getString(this.preferences, CommonData.USER_NICKNAME);
            if (!TextUtils.isEmpty(nickName)) {
                nameView.setText(nickName);
            } else {
                String phoneNumber = SpStateNative.getInstance().getString(preferences, CommonData.USER_PHONENUMBER);
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // Masks the middle of the phone number, keeping the first three characters and
                    // everything from index 7 on. For example, 13812345678 becomes 138****5678.
                    phoneNumber = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7);
                    nameView.setText(phoneNumber);
                } else {
                    nameView.setText(R.string.has_login);
                }
            }

            // The account-setting icon shows only while no phone number is bound, as a prompt to
            // bind one.
            String bindPhone = SpStateNative.getInstance().getString(preferences, CommonData.USER_PHONENUMBER);
            if (settingIcon != null) {
                settingIcon.setVisibility(TextUtils.isEmpty(bindPhone) ? View.VISIBLE : View.GONE);
            }

            //显示VIP
            int dueTime = this.preferences.getInt(GUID + "DUE_321_TIME", 0);
            int hasOverDue = this.preferences.getInt(GUID + "HASEXPIRATION", 0);
            Log.d(TAG, "dueTime = " + dueTime + ", hasExpiration = " + hasOverDue);
            // A stored due time of 4 together with a due state of 4 shows the "has due time" tip.
            // Otherwise the tip shows the day count, for example 12 followed by the days-left
            // string, but only when both the due time and the expiration flag are non-zero.
            if (dueTime == 4 && SpStateNative.getInstance().getDueState(context) == 4) {
                openVipItem.itemTip = getString(R.string.has_due_time);
            } else {
                if (dueTime == 0 || hasOverDue == 0) {
                    openVipItem.itemTip = "";
                } else {
                    String dueTimeStr = getString(R.string.least_day);
                    openVipItem.itemTip = dueTime + dueTimeStr;
                }
            }
            // The VIP row is always at index 0 in buildSettingItems, so only that row is redrawn.
            settingAdapter.notifyItemChanged(0);
        } else {
            avatarView.setImageResource(R.drawable.icon_unlogin);
            nameView.setText(ResourceUtil2.getString(context, R.string.user_unlogin));
            openVipItem.itemTip = "";
            if (settingIcon != null) {
                settingIcon.setVisibility(View.GONE);
            }
        }

        int vipType = SpStateNative.getInstance().getInt(this.preferences, "USER_V001");
        // Any positive VIP type except 4 shows a VIP badge: type 5 uses the no-ad badge and every
        // other type the standard VIP badge. Zero, negative values and 4 fall back to the common
        // icon.
        if (vipType > 0 && vipType != 4) {
            int resId = vipType == 5 ? R.drawable.user_center_no_ad_icon : R.drawable.user_center_vip_icon;
            vipIcon.setImageResource(resId);
        } else {
            vipIcon.setImageResource(R.drawable.user_center_common_icon);
        }

        // Reads the flag stored by the Handler's version comparison. A newer version shows the red
        // dot unless the user dismissed the update dialog, which sets "update_ignore".
        boolean isNewVersion = SpUtils.getInstance(context).getBoolean("isNewVersion", false);
        if (updateItem != null) {
            if (isNewVersion) {
                Boolean ignore = SpUtils.getInstance(context).getBoolean("update_ignore", false);
                Log.d(TAG, "ignore = " + ignore);
                if (!ignore) {
                    updateItem.showRedPoint = true;
                    settingAdapter.notifyDataSetChanged();
                }
            } else {
                updateItem.showRedPoint = false;
                settingAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Counts messages whose read status is 0 and shows the header badge when at least one is
     * unread. A null list leaves the badge as it was.
     */
    private void updateNotificationBadge(List list) {
        int unReadCount = 0;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                MessageItem notification = (MessageItem) list.get(i);
                if (notification.getReadStatus() == 0) {
                    unReadCount++;
                }
            }
            if (notificationIcon != null) {
                notificationIcon.setVisibility(unReadCount <= 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Shows the "checking" dialog and hands the network work to ThreadUtil. The Handler later
     * dismisses the dialog, whatever the result.
     */
    public void checkVersion() {
        this.loadingDialog.show(R.string.now_check);
        ThreadUtil.execute(() -> {
            checkForUpdate();
        });
    }

    /**
     * Downloads and parses the update descriptor with a blocking Retrofit call. It then posts
     * message 1 with a Bundle of the results, or message 0 on any failure, to the main-looper
     * handler.
     */
    private void checkForUpdate() {
        String url = ApkVersionInfo.getInstance(context).getUpdateUrl();
        try {
            InputStream is = null;
            Call<ResponseBody> call = RetrofitUtil.INSTANCE.create().getUrl(url);
            if (call != null) {
                Response<ResponseBody> response = call.execute();
                // A failed HTTP status or an empty body leaves the stream null, which is reported
                // as a network error below.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    is = response.body().byteStream();
                }
            }
            Log.d(TAG, "run: is = " + is);
            // With no response body the method reports a failure and returns here.
            if (is == null) {
                handler.sendEmptyMessage(0);
                return;
            }

            // A descriptor that cannot be parsed also counts as a network error.
            UpdateInfo updateInfo = UpdateInfoParser.getInstance().parse(is);
            if (updateInfo == null) {
                handler.sendEmptyMessage(0);
                return;
            }

            // The download URL and version name are kept in fields, because
            // registerDownloadReceiver reads downloadUrl after the user confirms the dialog.
            String serverVersionCode = updateInfo.getVersionCode();
            downloadUrl = updateInfo.getDownloadUrl();
            versionName = updateInfo.getVersionName();
            String mD5 = updateInfo.getMd5();
            String content = updateInfo.getContent();

            // The MD5 value from the server is saved to preferences for later use by code outside
            // this class.
            SpUtils.getInstance(context).putString2("MD5", mD5);
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("serverVersionCode", serverVersionCode);
            if (!TextUtils.isEmpty(versionName)) {
                bundle.putString("verName", versionName);
            }
            if (!TextUtils.isEmpty(content)) {
                bundle.putString("content", content);
            }

            // The size is parsed as an integer but stored as a float. If parsing fails, no "size"
            // key is added and readers get their default.
            String strSize = updateInfo.getSize();
            if (strSize != null && strSize.length() > 0) {
                try {
                    int size = Integer.parseInt(strSize);
                    bundle.putFloat("size", size);
                } catch (Exception e) {
                }
            }
            // The server's version name and code are saved alongside the MD5 value.
            SpUtils.getInstance(context).putString2("mVerName", versionName);
            SpUtils.getInstance(context).putString2("mVerCose", serverVersionCode);
            msg.setData(bundle);
            msg.what = 1;
            // what = 1 sends the data through the Handler's version-comparison branch.
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * Before the dialog shows, the update row gets its red dot back and any earlier "ignore"
     * choice is removed, so dismissing it again is recorded afresh.
     */
    public final void showUpdateDialog(Bundle bundle) {
        if (updateItem != null) {
            SpUtils.getInstance(context).remove("update_ignore");
            updateItem.showRedPoint = true;
            settingAdapter.notifyDataSetChanged();
        }
        Dialog dialog = ApkInstaller.createUpdateDialog(context, bundle, new DialogUtil.DialogCallback() {
            @Override
            public void onCancel(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (updateItem != null) {
                    SpUtils.getInstance(context).putBoolean2("update_ignore", true);
                    updateItem.showRedPoint = false;
                    settingAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onConfirm(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Confirming registers the download receiver and starts the download from the URL
                // saved by checkForUpdate.
                registerDownloadReceiver();
            }
        });
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The dialog is shown only when the context is an Activity that is not finishing, and it
        // cannot be cancelled by back or an outside tap, so the user must pick one of the two
        // buttons.
        if (dialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        downloadReceiver = new DownloadReceiver();
        // The receiver listens for the system DownloadManager's completion and notification-click
        // broadcasts for the download started below.
        // DownloadManager's broadcasts come from the system download provider, another app, so
        // the receiver is exported (Android 13 and later take the flag, and require it from
        // Android 14 on).
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(downloadReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(downloadReceiver, filter);
        }
        // No download starts when the descriptor gave no URL; the receiver is still registered.
        if (!EmptyUtil.isEmpty2(downloadUrl) && downloadUrl != null) {
            ApkInstaller.startDownload(context, downloadUrl);
        }
    }

    @NonNull
    @Override
    public String getPageName() {
        return "主界面-我的Tab";
    }

    /**
     * Reports which VIP state the user is in when tapping the row, then opens the VIP page. The
     * value is 1 for the "due time" state (due time and due state both 4), 2 when days are left,
     * and 3 otherwise. For example, a due time of 7 reports 2.
     */
    private void onOpenVipClick(View view) {
        BiReport.builder().clickView(getPageName(), "我的-开通VIP会员");
        String GUID = SpStateNative.getInstance().getGuid(context);
        int dueTime = this.preferences.getInt(GUID + "DUE_321_TIME", 0);
        int vipType = 3;
        if (dueTime == 4 && SpStateNative.getInstance().getDueState(context) == 4) {
            vipType = 1;
        } else if (dueTime > 0) {
            vipType = 2;
        }
        BiEventBuilder.getInstance().newEvent().setArea(121000).setSubArea(7).setValue(vipType).vipEntry().send(context);
        reportVipMember();
    }

    /**
     * Opening the coupon page marks the current coupons as seen. Later, parseTicketResponse shows
     * a tip again only when a coupon id appears that is not in the saved list.
     */
    private void onTicketClick(View view) {
        BiReport.builder().clickView(getPageName(), "我的-我的优惠券");
        if (!TextUtils.isEmpty(ticketItem.itemTip)
                && (!expiringTicketIds.isEmpty() || !validTicketIds.isEmpty())) {
            // Merges the valid ids into expiringTicketIds before joining. For example, expiring
            // [a] and valid [b] are saved as "a,b". Both lists are cleared again on the next
            // response.
            expiringTicketIds.addAll(validTicketIds);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < expiringTicketIds.size(); i++) {
                sb.append(expiringTicketIds.get(i));
                if (i < expiringTicketIds.size() - 1) {
                    sb.append(",");
                }
            }
            LogUtil.debug(TAG, "onBindViewHolder: sb=" + sb);
            // Saved under the "alipay" preferences file, which parseTicketResponse reads back as
            // the list of already-seen ids.
            SpM.putString(context, "alipay", "current_ticket_id_list", sb.toString());
            ticketItem.itemTip = null;
        }
        // The router opens the coupon page whether or not there was a tip to clear.
        PageRouter.with(context).open("myTicket");
    }

    private void onCacheManagerClick(View view) {
        BiReport.builder().clickView(getPageName(), "我的-内存管理与清理");
        BiEventBuilder.getInstance().newEvent().setPage(105).setArea(1).itemEntry().send(context);
        Intent intent = new Intent(context, TaskManagerActivity.class);
        context.startActivity(intent);
        overridePageTransition();
    }

    /**
     * Stops every running app that is not whitelisted for its user id in the app's own
     * environment, then runs the manager's background kill. This happens under a separate loading
     * dialog, on a ThreadUtil task.
     */
    private void onOneKeySpeedClick(View view) {
        BiReport.builder().clickView(getPageName(), "我的-一键加速");
        MultiAppManager androidMultiAppManager = MultiAppManager.getInstance(context);
        final LoadingDialog dialog = LoadingDialog.create();
        dialog.init(context);
        dialog.show(R.string.cleaning);
        ThreadUtil.execute(new Runnable() {
            public void run() {
                try {
                    PMW pmw = PMW.getInstance();
                    int maxUserId = UidManager.getMaxUid(context);
                    // User ids are scanned from 0 up to and including the highest id UidManager
                    // reports.
                    for (int i = 0; i <= maxUserId; i++) {
                        SparseArray list = pmw.getRunningApps(i);
                        for (int j = 0; j < list.size(); j++) {
                            int processId = list.keyAt(j);
                            // Each running-app entry is keyed by process id and holds a map whose
                            // "pkg" value names the package to check.
                            HashMap<String, Object> info = (HashMap<String, Object>) list.get(processId);
                            String pkg = info.get("pkg").toString();
                            if (!androidMultiAppManager.isInWhiteList(pkg, i)) {
                                pmw.stopApp(i, pkg);
                            }
                        }
                    }

                    // After the per-user loop, the dialog is dismissed and a completion toast
                    // shown. On an exception, only a log line is written.
                    androidMultiAppManager.killBackgroundApps();
                    dialog.dismiss();
                    ToastUtil.show(context, ResourceUtil2.getString(context, R.string.clean_complete));
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }
        });
    }

    private void onPrivacyClick(View view) {
        BiReport.builder().clickView(getPageName(), "我的-隐私管理与权限");
        Intent intent = new Intent(context, PrivacySettingActivity.class);
        startActivity(intent);
        overridePageTransition();
    }

    private void onMessageSettingClick(View view) {
        BiReport.builder().clickView(getPageName(), "我的-通知设置");
        Intent intent = new Intent(context, MessageSettingActivity.class);
        startActivity(intent);
    }

    private void onCustomerClick(View view) {
        BiReport.builder().clickView(getPageName(), "我的-联系客服");
        Intent intent = new Intent(context, CustomerConsultActivity.class);
        context.startActivity(intent);
    }

    private void onVersionUpdateClick(View view) {
        BiReport.builder().clickView(getPageName(), "我的-版本更新");
        checkVersion();
    }

    private void onAboutClick(View view) {
        BiReport.builder().clickView(getPageName(), "我的-关于我们");
        BiEventBuilder.getInstance().newEvent().setPage(105).setArea(1).aboutEntry().send(context);
        // Opens the about screen through an implicit action restricted to this package, so only an
        // activity of this app can handle it. NEW_TASK is set because the start goes through the
        // stored context.
        Intent intent = new Intent("show_about");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        overridePageTransition();
    }

    @NonNull
    public final ArrayList<UserSettingBean> buildSettingItems() {
        ArrayList<UserSettingBean> list = new ArrayList<>();
        // The assignments inside add() keep references to the VIP, ticket and update rows, so
        // other methods can change their tips and red dots in place.
        list.add(openVipItem = new UserSettingBean(R.drawable.user_center_open_vip, R.string.open_vip, view -> onOpenVipClick(view)));
        list.add(ticketItem = new UserSettingBean(R.drawable.user_center_icon_ticket, R.string.my_ticket_center, view -> onTicketClick(view)));
        list.add(new UserSettingBean(R.drawable.user_center_cache_manager, R.string.memory_clean, view -> onCacheManagerClick(view)));
        list.add(new UserSettingBean(R.drawable.ic_onekey_speed, R.string.task_clean, view -> onOneKeySpeedClick(view)));
        list.add(new UserSettingBean(R.drawable.icon_privacy_setting, R.string.privacy_setting, view -> onPrivacyClick(view)));
        // The notification-settings row is added only on Android 8.0 and later, so the indexes of
        // all following rows depend on the OS version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            list.add(new UserSettingBean(R.drawable.icon_message_setting, R.string.message_setting, view -> onMessageSettingClick(view)));
        }
        list.add(new UserSettingBean(R.drawable.user_center_customer, R.string.consult_customer_service, view -> onCustomerClick(view)));
        list.add(updateItem = new UserSettingBean(R.drawable.user_center_update, R.string.new_version_publish, view -> onVersionUpdateClick(view)));
        list.add(new UserSettingBean(R.drawable.user_center_about_multi, R.string.about_us, view -> onAboutClick(view)));
        return list;
    }

    /**
     * Sends the VIP-member entry event and opens the VIP page through the router.
     */
    public final void reportVipMember() {
        BiEventBuilder.getInstance().newEvent().setPage(105).setArea(2).vipMemberEntry().send(context);
        PageRouter.with(context).open("vipMember2");
    }

    /**
     * Fetches the user's coupons and passes the decrypted result to parseTicketResponse. It
     * returns without a request when PhoneInfoUser reports an abnormal environment.
     */
    public final void requestMyTickets() {
        if (!PhoneInfoUser.isEnvironmentNormal(context)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        String requestParams = RequestParamsBuilder.getInstance().build(sp, context);
        Log.d(TAG, "requestParams = " + requestParams);
        // Empty request parameters mean the user data could not be built; a server-exception toast
        // is shown and no request is sent.
        if (TextUtils.isEmpty(requestParams)) {
            String string = ResourceUtil2.getString(context, R.string.server_exception);
            ToastUtil.show(context, string);
            return;
        }
        // The parameters are AES-encrypted before posting, and the response is decrypted with PU
        // using CommonData.AESKey in the success callback.
        String content = AES.encrypt(requestParams);
        Log.d(TAG, "content = " + content);
        ApiClient.getInstance().post(CommonData.MY_TICKET_URL, content, new ApiClient.Callback() {
            @Override
            public void onSuccess(String data) {
                Log.d(TAG, "response = " + data);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        String content = PU.decrypt(data, CommonData.AESKey, "utf-8");
                        Log.d(TAG, "content = " + content);
                        // The response is parsed with MyTicketActivity's parser. A null result
                        // leaves the ticket row unchanged, and decrypt or parse errors are only
                        // logged.
                        TicketListResponse responseBean = MyTicketActivity.parseTicketResponse(content);
                        if (responseBean != null) {
                            parseTicketResponse(responseBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "exception = " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(String errorMessage) {
                Log.d(TAG, "onfalied = " + errorMessage);
            }
        });
    }

    /**
     * Splits usable, unexpired coupons into expiring (at most three days left) and valid lists. It
     * then sets the ticket row's tip only when at least one of them is missing from the saved list
     * of seen ids.
     */
    public final void parseTicketResponse(@NonNull TicketListResponse responseBean) {
        String url = responseBean.getUrl();
        List<Ticket> ticketsList = responseBean.getTickets();
        // The seen ids are the comma-joined list written by onTicketClick; an empty string means
        // no coupon has been seen yet.
        String currentTicketIds = SpM.getString(context, "alipay", "current_ticket_id_list", "");
        Log.d(TAG, "parseResponseBean: currentTicketIds = " + currentTicketIds);
        List<String> oldTicketIdsList = new ArrayList<>();
        if (!TextUtils.isEmpty(currentTicketIds)) {
            // The -1 limit keeps trailing empty entries, so the split gives one element per
            // comma-separated field.
            String[] ids = currentTicketIds.split(",", -1);
            oldTicketIdsList = new ArrayList<>(Arrays.asList(ids));
        }
        // Both lists are rebuilt from scratch on every response, which also undoes the merge that
        // onTicketClick made.
        expiringTicketIds.clear();
        validTicketIds.clear();
        boolean isNew = false;
        if (ticketsList != null) {
            LogUtil.debug(TAG, "ticketsList size = " + ticketsList.size() + ", " + oldTicketIdsList);
            for (int j = 0; j < ticketsList.size(); j++) {
                Ticket ticket = ticketsList.get(j);
                // Null coupons and those marked unusable are left out of both lists and cannot
                // trigger the "new" tip.
                if (ticket == null || !ticket.isCanUse()) continue;
                long ticketEndTime = ticket.getTicketEndTime();
                long curTime = responseBean.getCurrentTime();
                String ticketId = ticket.getTicketId();
                // Both times come from the same response, so the device clock plays no part. A
                // coupon whose end time is at or before the current time is ignored.
                if (ticketEndTime > curTime) {
                    long leftTime = ticketEndTime - curTime;
                    // 259200 is 3 × 86400, so both times are read as seconds. For example, with a
                    // current time of 1000, an end time of 200000 leaves 199000 (expiring), while
                    // an end time of 300000 leaves 299000 (valid).
                    if (leftTime <= 259200) {//小于等于三天
                        expiringTicketIds.add(ticketId);
                    } else {
                        validTicketIds.add(ticketId);
                    }
                    // A single unseen id is enough to mark the result as new; ids that are already
                    // seen still go into the lists.
                    if (!oldTicketIdsList.contains(ticketId)) {
                        isNew = true;
                    }
                }
            }
        }
        LogUtil.debug(TAG, "url = " + url + ", " + isNew);
        // The expiring tip takes precedence over the "waiting to use" tip. isNew can only be true
        // once some id was added to one of the lists, so one of the two branches always sets a
        // tip.
        if (isNew) {
            if (!expiringTicketIds.isEmpty()) {
                ticketItem.itemTip = getString(R.string.ticket_will_overdue);
            } else if (!validTicketIds.isEmpty()) {
                ticketItem.itemTip = getString(R.string.wait_for_use);
            }
        } else {
            // With nothing new, the tip is cleared, even if usable coupons exist.
            ticketItem.itemTip = null;
        }
        // Redraws the whole list, since the ticket row's index is not fixed here.
        settingAdapter.notifyDataSetChanged();
    }
}
