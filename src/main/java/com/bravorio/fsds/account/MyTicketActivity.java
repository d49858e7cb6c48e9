/*
 * Shows the user's coupon tickets and lets one be used, either by handing it back to the caller or
 * by opening a payment or free-trial claim. The list arrives in one of two ways. When launched
 * with "from" set to "PayMoreCountsActivity", onCreate parses a JSON array that the caller stored
 * through setTicketJson. Otherwise onResume shows a loading dialog and calls requestTicketList,
 * which posts encrypted parameters, decrypts the reply and parses it with parseTicketResponse.
 * Both paths end in applyResponse and showTicketList. The login dialog sets two flags that
 * onResume reads when the user comes back from the login screen.
 */
package com.bravorio.fsds.account;

import com.galtenor.kxqp.model.PayConfig;

import retrofit2.Callback;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.CommonData;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.free.FreeTrialImpl;
import com.bravorio.fsds.account.pay.VipPayActivity;
import com.bravorio.fsds.pay.ali.PayUtil;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.fsds.util.log.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.galtenor.kxqp.util.LayoutInflaterUtil;

import phoneinfo.PhoneInfoUser;

/**
 * Handles its own back and join-view clicks and receives use-button taps from the ticket adapter
 * through onUseClick.
 */
public class MyTicketActivity extends BaseActivity2 implements View.OnClickListener, TicketAdapter.OnUseClickListener {
    /**
     * Layout inflated by name in onCreate; if inflation returns null the screen finishes and
     * initViews is never run.
     */
    public View rootView;
    public Context context;
    public ImageView backButton;
    public ListView ticketListView;
    public View emptyView;
    public View joinTicketView;
    public TicketAdapter ticketAdapter;

    public LoadingDialog loadingHelper;
    public long times[] = new long[2];

    /**
     * Holds the dialog from the latest showLoginDialog call; each call replaces it, and onResume
     * dismisses it if it is still showing.
     */
    public Dialog loginDialog;
    /**
     * 临时存放的列表
     */
    public static String ticketJsonArray;
    /**
     * Set by every decrypted network reply, so it can also become null when parsing fails.
     */
    public static TicketListResponse sResponse;

    public Handler handler = new Handler();

    /**
     * Activity link taken from the last applied response and passed to the web view as "click_url"
     * by openBuyPage.
     */
    public String clickUrl;
    /**
     * Server's current time from the last applied response; onUseClick compares ticket end times
     * against it and the adapter receives it as its "now".
     */
    public long serverTime;
    /**
     * Read from the "from" extra. It selects the cached-list path, and onResume clears it after a
     * return from login so later resumes and ticket use follow the network path.
     */
    public String activityFrom;
    /**
     * 从登录界面返回标识
     */
    public boolean returningFromLogin;
    /**
     * 是否跳转到登录界面
     */
    public boolean loginRequested = false;

    /**
     * Sets context first because initViews, the loading helper and the reports below all read it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The light theme turns off fit-system-window and translucent status before any content
        // view is set.
        if (FeatureFlags.isLightTheme()) {
            setFitSystemWindow(false);
            setTranslucentStatus(false);
        }
        BiReport.builder().putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        activityFrom = getIntent().getStringExtra("from");
        Log.d("MyTicketActivity", "onCreate mActivityFrom = " + activityFrom);
        // A null view makes the screen finish, but the statistics calls and the cached-list
        // parsing below still run in this call.
        rootView = LayoutInflaterUtil.inflate(context, "activity_my_ticket");
        if (rootView != null) {
            BiEventBuilder.getInstance().newEvent().setEventId(105).setPrimaryKey(2).markShow().reportEvent(context);
            setContentView(rootView);
            initViews();
            // Obtained after initViews; onResume, requestTicketList and claimFreeTicket all call
            // it, so they depend on this assignment.
            loadingHelper = LoadingDialog.getInstance();
        } else {
            finish();
        }
        // Records a ticket-screen visit with code 1; onUseClick records code 2 when a ticket leads
        // to payment.
        PayPathUtil.getInstance().statForTicket(context, 1);
        BiEventBuilder.getInstance().newEvent().setDescription("优惠券界面入口").setPrimaryKey(64000).setSecondaryKey(29).withShowAction().reportStatistic(context);
        // On this path the list comes from the static cache filled by the caller through
        // setTicketJson. No network request is made in onResume unless the user comes back
        // from login.
        if (TextUtils.equals(activityFrom, "PayMoreCountsActivity")) {
            String ticketJsonArray = MyTicketActivity.ticketJsonArray;
            Log.d("MyTicketActivity", "ticketJsonArray = " + ticketJsonArray);
            if (!TextUtils.isEmpty(ticketJsonArray)) {
                TicketListResponse responseBean = new TicketListResponse();
                try {
                    JSONArray jsonArray = new JSONArray(ticketJsonArray);
                    List<Ticket> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objBean = jsonArray.optJSONObject(i);
                        // The defaults here differ from parseTicketResponse: a missing canUse
                        // becomes false, orderType becomes -1 and ticketDiscount becomes 10, where
                        // the server path uses 0.
                        Ticket ticketBean = new Ticket();
                        ticketBean.setCanUse(objBean.optBoolean("canUse", false));
                        ticketBean.setTicketId(objBean.optString("ticketId", ""));
                        ticketBean.setTicketType(objBean.optInt("ticketType"));
                        ticketBean.setOrderType(objBean.optInt("orderType", -1));
                        ticketBean.setTicketDiscount(objBean.optInt("ticketDiscount", 10));
                        // optDouble returns NaN for a missing key, so an absent price becomes a
                        // NaN float rather than 0.
                        ticketBean.setFixedPrice(((float) objBean.optDouble("fixedPrice")));
                        ticketBean.setFullPrice(((float) objBean.optDouble("fullPrice")));
                        ticketBean.setReducePrice(((float) objBean.optDouble("reducePrice")));
                        ticketBean.setExperienceDays(objBean.optInt("experienceDays"));
                        ticketBean.setTicketStartTime(objBean.optLong("ticketStartTime"));
                        ticketBean.setTicketEndTime(objBean.optLong("ticketEndTime"));
                        ticketBean.setTicketText(objBean.optString("ticketText"));
                        ticketBean.setRid(objBean.optInt("rid"));
                        // Each order id is added to the list the ticket already holds; a missing
                        // array leaves that list untouched.
                        JSONArray orderIdList = objBean.optJSONArray("orderIdList");
                        Log.d("MyTicketActivity", "orderIdList = " + orderIdList);
                        if (orderIdList != null) {
                            for (int k = 0; k < orderIdList.length(); k++) {
                                String e = orderIdList.optString(k);
                                Log.d("MyTicketActivity", "e = " + e);
                                ticketBean.getOrderIdList().add(e);
                            }
                        }
                        list.add(ticketBean);
                    }
                    responseBean.setTickets(list);
                    // Only the server time comes from the intent, defaulting to 0. No activity URL
                    // or due time is set, so applyResponse leaves the join view hidden on this
                    // path.
                    if (getIntent() != null) {
                        responseBean.setServerCurrentTime(getIntent().getLongExtra("serverCurrentTime", 0));
                    }
                    applyResponse(responseBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The status bar colour is set before super.onResume in the light theme.
     */
    @Override
    public void onResume() {
        if (FeatureFlags.isLightTheme()) {
            setStatusBarLightMode(true);
            setStatusBarBackground(context, getResources().getDrawable(R.color.color_f2f2f2));
        }
        super.onResume();
        Log.d("MyTicketActivity", "onResume");
        // Login state is read once here, so it reflects the result of any login screen the user
        // just left.
        boolean isLogin = SpStateNative.getInstance().isLoggedIn(context);
        // On the network path the list is fetched on every resume, including the first one after
        // onCreate.
        if (!TextUtils.equals(activityFrom, "PayMoreCountsActivity")) {
            loadingHelper.show(context);
            loadingHelper.setMessage(R.string.loading3);
            requestTicketList();
        } else {
            // On the cached path the list is fetched only once after a login round trip, and only
            // if the login succeeded; the flag is reset so later resumes skip the fetch.
            if (returningFromLogin) {
                returningFromLogin = false;
                // With activityFrom cleared, a ticket tapped later opens payment or a claim
                // instead of returning a result to the caller.
                activityFrom = null;
                if (isLogin) {
                    loadingHelper.show(context);
                    loadingHelper.setMessage(R.string.loading3);
                    requestTicketList();
                }
            }
        }
        // Removes a login dialog left open when the user went to the login screen.
        if (loginDialog != null) {
            if (loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static cache so the next launch does not show this launch's tickets;
        // sResponse is left as is.
        ticketJsonArray = null;
        if (loadingHelper != null) {
            loadingHelper.dismiss();
        }
    }

    /**
     * Must run after rootView is set as content, because the finder and findViewById look up views
     * in it.
     */
    public final void initViews() {
        ViewFinder finder = ViewFinder.from(context);
        // onClick reads the integer view tag, and tag 1 is the one that finishes the screen.
        backButton = (ImageView) finder.findView(rootView, R.id.iv_back, 1);
        backButton.setOnClickListener(this);

        TextView title = findViewById(R.id.title);
        FrameLayout layout = findViewById(R.id.ticket_layout);
        // Dark-text and light themes switch the title and back icon to dark colours.
        if (FeatureFlags.isDarkTextTheme() || FeatureFlags.isLightTheme()) {
            title.setTextColor(getResources().getColor(R.color.color_333333));
            backButton.setImageResource(R.drawable.button_back_normal_black);
        }
        // The top bar gets the light colour only in the light theme and the normal button colour
        // in the other three themes.
        if (FeatureFlags.isLightTheme() || FeatureFlags.isGrayTheme() || FeatureFlags.isPlainTheme() || FeatureFlags.isFlatTheme()) {
            layout.setBackgroundResource(R.color.color_f2f2f2);
            View topView = findViewById(R.id.top);
            topView.setBackgroundResource(FeatureFlags.isLightTheme() ? R.color.color_f2f2f2 : R.color.button_bg_nomal);
        }
        // showTicketList hides this view when tickets exist; an empty network reply shows it.
        emptyView = findViewById(R.id.ll_no_info);
        ticketListView = findViewById(R.id.lv_ticket);
        // The join view opens the buy page through onClick tag 2; applyResponse decides whether it
        // becomes visible.
        joinTicketView = finder.findView(rootView, R.id.tv_join_for_ticket, 2);
        joinTicketView.setOnClickListener(this);
        // Only the light theme shows the link and hint leading to the VIP page.
        if (FeatureFlags.isLightTheme()) {
            View tv_jump_vip = findViewById(R.id.tv_jump_vip);
            tv_jump_vip.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_tip_vip).setVisibility(View.VISIBLE);
            tv_jump_vip.setOnClickListener(view -> {
                GameUtil.startVipPage(context);
                BiReport.builder().putKey("da_activity", getPageName())
                        .putKey("da_view", "去会员页领券")
                        .apply("da_click");
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Tag 1 closes the screen and tag 2 opens the buy page; any other numeric tag does
        // nothing.
        int tag = Integer.parseInt(v.getTag().toString());
        switch (tag) {
            case 1: {
                finish();
            }
            break;
            case 2: {
                openBuyPage();
            }
            break;
        }
    }

    /**
     * Logged-out users get the login dialog instead. Logged-in users open the web view with
     * clickUrl, and this screen finishes behind it.
     */
    public final void openBuyPage() {
        boolean isLogin = SpStateNative.getInstance().isLoggedIn(context);
        if (!isLogin) {
            showLoginDialog(context.getString(R.string.login_for_ticket));
        } else {
            BiEventBuilder.getInstance().newEvent().setEventId(105).setPrimaryKey(2).markClick().reportEvent(context);
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getPackageName(), WebViewActivity.class.getName()));
            intent.putExtra("click_url", clickUrl);
            intent.putExtra("from", "MyTicket");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            finish();
        }
    }

    public final void requestTicketList() {
        // The loading dialog is dismissed here because onResume showed it before calling this
        // method. The empty-params return below dismisses it too.
        if (!PhoneInfoUser.isEnvironmentNormal(context)) {
            loadingHelper.dismiss();
            ToastUtil.showToast(context, context.getString(R.string.no_internet));
            return;
        }
        // The request parameters are built from the "USERINFO" preferences. An empty result stops
        // the request before anything is sent.
        SharedPreferences preferences = getSharedPreferences("USERINFO", MODE_PRIVATE);
        String requestParams = RequestParamsBuilder.getInstance().build(preferences, context);
        LogUtil.debug("MyTicketActivity", "requestParams = " + requestParams);
        if (TextUtils.isEmpty(requestParams)) {
            loadingHelper.dismiss();
            ToastUtil.showToast(context, context.getString(R.string.server_exception));
            return;
        }
        // The body is AES-encrypted before posting. The reply is decrypted with PayUtil and
        // CommonData.AESKey in onSuccess.
        String content = AES.encrypt(requestParams);
        LogUtil.debug("MyTicketActivity", "content = " + content + ", " + CommonData.MY_TICKET_URL);
        // The callbacks dismiss the loading dialog on both success and failure, which ends the
        // spinner started in onResume or claimFreeTicket.
        HttpClient.getInstance().postAsync(CommonData.MY_TICKET_URL, content, new HttpClient.Callback() {
            @Override
            public void onSuccess(String response) {
                loadingHelper.dismiss();
                Log.d("MyTicketActivity", "response = " + response);
                // An empty reply only dismisses the loading dialog, and the list keeps whatever it
                // showed before.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        String content = PayUtil.decrypt(response, CommonData.AESKey, "utf-8");
                        LogUtil.debug("MyTicketActivity", "content = " + content);
                        if (!TextUtils.isEmpty(content)) {
                            //解析json内容
                            sResponse = parseTicketResponse(content);
                            LogUtil.debug("MyTicketActivity", "responseBean = " + sResponse);
                            // A null or empty result clears the adapter, hides the list and shows
                            // the empty view. applyResponse is skipped, so clickUrl and serverTime
                            // keep their earlier values.
                            if (sResponse == null || sResponse.getTickets() == null || sResponse.getTickets().size() == 0) {
                                if (ticketAdapter != null) {
                                    ticketAdapter.setTickets(new ArrayList<Ticket>());
                                    ticketAdapter.notifyDataSetChanged();
                                }
                                if (ticketListView != null) {
                                    ticketListView.setVisibility(View.GONE);
                                }
                                if (emptyView != null) {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                return;
                            }
                            Log.d("MyTicketActivity", "tickets size = " + sResponse.getTickets().size());
                            applyResponse(sResponse);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("MyTicketActivity", "exception = " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(String message) {
                Log.d("MyTicketActivity", "onfalied = " + message);
                loadingHelper.dismiss();
                ToastUtil.showToast(context, context.getString(R.string.server_exception));
            }
        });
    }

    /**
     * Does nothing for null. Otherwise it stores the link and server time first, because
     * showTicketList gives serverTime to the adapter.
     */
    public final void applyResponse(TicketListResponse response) {
        if (response != null) {
            clickUrl = response.getActivityUrl();
            serverTime = response.getServerCurrentTime();
            long endTime = response.getActivityDueTime();
            long diffTime = endTime - serverTime;
            // The join view appears only when the due time is later than server time and a link
            // exists; for example, due 1000 and server 900 give 100, so it is shown. Nothing here
            // hides it again.
            if (diffTime > 0 && !TextUtils.isEmpty(clickUrl)) {
                if (joinTicketView != null) {
                    joinTicketView.setVisibility(View.VISIBLE);
                }
            }
            List<Ticket> ticketList = response.getTickets();
            showTicketList(ticketList);
        }
    }

    /**
     * 解析优惠券返回的response
     *
     * @param response 需要解析的数据
     * @return 包含优惠券信息的bean数据结构
     */
    public static TicketListResponse parseTicketResponse(String response) {
        TicketListResponse responseBean = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Numbers are read as strings through nonEmptyOrZero, so a missing field, an empty
            // string or a JSON null all become 0. Non-numeric text throws, and the whole method
            // then returns null.
            long endTime = Long.parseLong(nonEmptyOrZero(jsonObject.optString("activityDueTime", "0")));
            String clickUrl = jsonObject.optString("activityUrl");
            long serverCurrentTime = Long.parseLong(nonEmptyOrZero(jsonObject.optString("serverCurrentTime", "0")));
            responseBean = new TicketListResponse();
            responseBean.setActivityDueTime(endTime);
            responseBean.setActivityUrl(clickUrl);
            responseBean.setServerCurrentTime(serverCurrentTime);
            JSONArray jsonArray = jsonObject.optJSONArray("tickets");
            if (jsonArray != null && jsonArray.length() > 0) {
                List<Ticket> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-object element gives null here, and the exception that follows makes
                    // the method return null for the whole reply.
                    JSONObject objBean = jsonArray.optJSONObject(i);
                    Ticket ticketBean = new Ticket();
                    ticketBean.setTicketType(Integer.parseInt(nonEmptyOrZero(objBean.optString("ticketType", "0"))));
                    ticketBean.setTicketId(nonEmptyOrZero(objBean.optString("ticketId", "0")));
                    ticketBean.setTicketDiscount(Integer.parseInt(nonEmptyOrZero(objBean.optString("ticketDiscount", "0"))));
                    ticketBean.setOrderType(Integer.parseInt(nonEmptyOrZero(objBean.optString("orderType", "0"))));
                    ticketBean.setFixedPrice(Float.parseFloat(nonEmptyOrZero(objBean.optString("fixedPrice", "0"))));
                    ticketBean.setFullPrice(Float.parseFloat(nonEmptyOrZero(objBean.optString("fullPrice", "0"))));
                    ticketBean.setReducePrice(Float.parseFloat(nonEmptyOrZero(objBean.optString("reducePrice", "0"))));
                    ticketBean.setExperienceDays(Integer.parseInt(nonEmptyOrZero(objBean.optString("experienceDays", "0"))));
                    ticketBean.setTicketStartTime(Long.parseLong(nonEmptyOrZero(objBean.optString("ticketStartTime", "0"))));
                    ticketBean.setTicketEndTime(Long.parseLong(nonEmptyOrZero(objBean.optString("ticketEndTime", "0"))));
                    ticketBean.setTicketText(objBean.optString("ticketText", ""));
                    ticketBean.setRid(objBean.optInt("rid", 0));
                    // A ticket is marked unusable once server time reaches its end time; for
                    // example, server 500 and end 500 give 0, so canUse is set false. Otherwise
                    // canUse is not set here.
                    long diffTime = serverCurrentTime - ticketBean.getTicketEndTime();
                    Log.d("MyTicketActivity", "serverTime = " + serverCurrentTime + "\nendTime = " + ticketBean.getTicketEndTime()
                            + ", diffTime = " + diffTime);
                    if (diffTime >= 0) {
                        ticketBean.setCanUse(false);
                    }
                    // Each order id is added to the ticket's existing list; a missing array adds
                    // nothing.
                    JSONArray orderIdList = objBean.optJSONArray("orderIdList");
                    if (orderIdList != null) {
                        for (int k = 0; k < orderIdList.length(); k++) {
                            String e = orderIdList.optString(k);
                            ticketBean.getOrderIdList().add(e);
                        }
                    }
                    Log.d("MyTicketActivity", "canUse = " + ticketBean.isCanUse());
                    list.add(ticketBean);
                }
                Log.d("MyTicketActivity", "list size = " + list.size());
                responseBean.setTickets(list);
            } else {
                // A missing or empty ticket array yields an empty list rather than null, so
                // callers see size 0.
                responseBean.setTickets(new ArrayList<>());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MyTicketActivity", "getResponseBean = " + e.getMessage());
            return null;
        }
        return responseBean;
    }

    /**
     * Maps null, "" and the text "null" to "0", because org.json returns the text "null" from
     * optString for a JSON null value, and the parse calls need digits.
     */
    public static String nonEmptyOrZero(String strValue) {
        Log.d("MyTicketActivity", "checkEmptySafe: strValue=" + strValue);
        return TextUtils.isEmpty(strValue) || TextUtils.equals("null", strValue) ? "0" : strValue;
    }

    /**
     * Sorts the given list in place using Ticket's natural ordering and builds a new adapter each
     * time. A null or empty list changes nothing, so the previous list and the view visibility
     * stay.
     */
    public final void showTicketList(List<Ticket> ticketList) {
        if (ticketList != null && ticketList.size() > 0) {
            Collections.sort(ticketList);
            if (ticketListView != null) {
                ticketListView.setVisibility(View.VISIBLE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            ticketAdapter = new TicketAdapter(context, ticketList);
            ticketAdapter.setListener(this);
            ticketAdapter.setNowSeconds(serverTime);
            if (ticketListView != null) {
                ticketListView.setAdapter(ticketAdapter);
            }
        }
    }

    /**
     * The position indexes the adapter's current list, which is the sorted list given to
     * showTicketList.
     */
    @Override
    public void onUseClick(int position) {
        boolean isLogin = SpStateNative.getInstance().isLoggedIn(context);
        if (ticketAdapter != null) {
            Ticket item = (Ticket) ticketAdapter.getTickets().get(position);
            //如果优惠券已经是过期的，直接返回，不用接下来的操作
            long endTime = item.getTicketEndTime();
            long diffTime = endTime - serverTime;
            // Expired tickets are ignored silently; for example, end 100 and server 100 give 0, so
            // nothing happens.
            if (diffTime <= 0) {
                return;
            }
            // First-bind tickets report a statistic: 7 when logged out, 8 when logged in after
            // this screen asked for login, 9 otherwise.
            if (Ticket.isFirstBind(item.getTicketId())) {
                int extra = 0;
                if (isLogin) {
                    //如果已经登录了，就额外判断是否跳转去登录界面
                    extra = loginRequested ? 8 : 9;
                } else {
                    extra = 7;
                }

                if (extra > 0) {
                    BiEventBuilder.getInstance().newEvent()
                            .setDescription("一元抢购点击优惠券或试用券")
                            .setPrimaryKey(57000).setSecondaryKey(extra)
                            .setTertiaryKey(item.getTicketType())
                            .withShowAction().setExtraInfo("" + item.getTicketStartTime())
                            .reportStatistic(context);
                }
            }
            // Type 5 tickets skip both the login requirement and the rid check. Every other type
            // needs a login and a bound rid equal to the ticket's rid.
            boolean useVipTicket = item.getTicketType() != 5;
            if (isLogin || !useVipTicket) {
                int currentRid = item.getRid();
                String bindRid = SpStateNative.getInstance().getRid(context);
                Log.d("MyTicketActivity", "onItemClick: " + currentRid + ", " + bindRid);
                // The stored rid is compared as text with the ticket's rid; for example, rid 42
                // matches a stored "42".
                if ((bindRid.equals("" + currentRid) || !useVipTicket)) {
                    Intent intent = new Intent();
                    LogUtil.debug("MyTicketActivity", "onItemClick: ticketBean = " + item);
                    intent.putExtra("ticketBean", item);
                    BiReport.builder().putKey("da_activity", getPageName())
                            .putKey("da_ticket_id", item.getTicketId())
                            .putKey("da_ticket_type", item.getTicketType())
                            .putKey("da_ticket_text", item.getTicketText())
                            .putKey("da_view", "优惠券-立即使用")
                            .apply("da_click");
                    Log.d("MyTicketActivity", "mActivityFrom = " + activityFrom);
                    // On the cached path the chosen ticket goes back to the caller as RESULT_OK
                    // under "ticketBean".
                    if (TextUtils.equals(activityFrom, "PayMoreCountsActivity")) {
                        setResult(Activity.RESULT_OK, intent);
                        finishWithAnimation();
                    } else {
                        // Type 4 tickets are claimed as free trials and stay on this screen. Other
                        // types open the VIP payment screen chosen by PayConfig and finish this
                        // one.
                        if (item.getTicketType() != 4) {
                            PayPathUtil.getInstance().statForTicket(context, 2);
                            PayPathUtil.getInstance().setPayPath(context, 29);
                            BiEventBuilder.getInstance().newEvent().setDescription("优惠券界面入口").setPrimaryKey(64000).setSecondaryKey(29).withClickAction().reportStatistic(context);
                            if (PayConfig.useNewPayVip(context)) {
                                intent.setComponent(new ComponentName(context, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
                            } else {
                                intent.setComponent(new ComponentName(context, VipPayActivity.class));
                            }
                            intent.putExtra("from", "MyTicketActivity");
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                            finish();
                        } else {
                            claimFreeTicket(item);
                        }
                    }
                } else {
                    // Shown when the ticket's rid differs from the rid bound on this device.
                    ToastUtil.showToast(context, context.getString(R.string.bind_ticket_only_once_for_one_persion));
                }
            } else {
                // Reached only for types other than 5 while logged out.
                showLoginDialog(context.getString(R.string.login_for_see_ticket));
            }
        }
    }

    /**
     * 领取体验券
     */
    public final void claimFreeTicket(Ticket item) {
        Log.d("MyTicketActivity", "freeExpericence: " + item.toString());
        if (!PhoneInfoUser.isEnvironmentNormal(context)) {
            loadingHelper.dismiss();
            ToastUtil.showToast(context, context.getString(R.string.no_internet));
            return;
        }
        loadingHelper.show(context);
        loadingHelper.setMessage(R.string.loading3);
        FreeTrialImpl.getInstance().claimTicket(context, item, new FreeTicketCallback() {
            @Override
            public void onSuccess() {
                // Reloading after a claim shows the ticket's new state from the server.
                requestTicketList();
                //上报体验券领取成功打点
                FreeTicketReporter.reportClaimed(context);
            }

            @Override
            public void onError() {
                requestTicketList();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation();
    }

    /**
     * The transition runs after finish and uses no enter animation and a slide-right exit.
     */
    public final void finishWithAnimation() {
        finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }


    /*****************************获取用户登录信息*****************************/
    /**
     * 显示登录弹窗
     *
     * @param msg 提示消息
     */
    public final void showLoginDialog(String msg) {
        String confirm = context.getString(R.string.user_login);
        String cancel = context.getString(R.string.dialog_cancel);
        loginDialog = DialogUtil.createDialog(context, msg, false, cancel, confirm, new DialogUtil.DialogCallback() {
            @Override
            public void onCancel(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onConfirm(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    // Nothing in this class resets the flag, so later first-bind reports in this
                    // session use code 8.
                    loginRequested = true;
                    //去登陆操作来登录用户信息
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    // Set after startActivity, and onResume reads it when the login screen returns
                    // here.
                    returningFromLogin = true;
                }
            }
        });
        // Touching outside cannot close the dialog, which leaves only the cancel, confirm or
        // back-key paths.
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    loginDialog.dismiss();
                    finishWithAnimation();
                    return true;
                }
                return false;
            }
        });
        if (loginDialog != null && !loginDialog.isShowing()) {
            loginDialog.show();
        }
    }

    /**
     * Used as the "da_activity" value in every report from this screen.
     */
    @NonNull
    @Override
    public String getPageName() {
        return "我的优惠券";
    }

    /**
     * Must be called before this screen starts with "from" set to "PayMoreCountsActivity", because
     * onCreate reads the value then and onDestroy clears it.
     */
    public static void setTicketJson(String ticketJsonArray) {
        MyTicketActivity.ticketJsonArray = ticketJsonArray;
    }
}
