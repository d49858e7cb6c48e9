package com.bravorio.fsds.pay;

import static com.bravorio.fsds.StartAppTest.click;
import static com.bravorio.fsds.StartAppTest.follow;
import static com.bravorio.fsds.StartAppTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.account.BuyWebActivity;
import com.bravorio.fsds.account.LauncherActivity;
import com.bravorio.fsds.account.MessageCenterActivity;
import com.bravorio.fsds.account.PayInterfaceUtil;
import com.bravorio.fsds.account.PayWebActivity;
import com.bravorio.fsds.account.PrivilegeActivity;
import com.bravorio.fsds.account.banner.PayActivity;
import com.bravorio.fsds.core.PayPermissionHelper;
import com.bravorio.fsds.core.VipStatusUtil;
import com.bravorio.fsds.core.pay.PayMoreCountsActivity;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.version.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.backend.MessageApi;

/**
 * Pay paths and offers around the VIP page: the message center's entries (the privileges table,
 * the VIP page with its entrance recorded on the order), and the server's flash-sale countdown.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscountPayPathTest extends AppTestCase {

    @Before
    public void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e1f00c0ffee0011");
    }

    @After
    public void operatorSettingsOff() {
        server.setConfig("one_yuan_activity", null);
        server.setConfig("messages", null);
        server.setConfig("order_config", null);
    }

    private static MainActivity startApp() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            click(privacy.getWindow().getDecorView(), launcher.getString(R.string.privacy_agree));
        }
        return follow(launcher, MainActivity.class);
    }

    /** Posts a message, opens the message center from the Me tab and taps the message. */
    private static MessageCenterActivity tapMessage(Map<String, Object> fields) {
        MessageApi.post(server, fields);
        MainActivity main = startApp();
        main.tabBar.setSelected(main.tabBar.getTabCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        tap(main.myCenterFragment.getView().findViewById(R.id.rl_notification_center));
        MessageCenterActivity center = follow(main, MessageCenterActivity.class);
        waitFor(() -> !center.infoPanel.items.isEmpty(), "the message list");
        ListView list = center.infoPanel.listView;
        tap(list.getChildAt(0));
        return center;
    }

    private static Map<String, Object> message(String type, String title) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("type", type);
        fields.put("title", title);
        fields.put("content", title);
        return fields;
    }

    @Test
    public void officialMessageOpensThePrivilegesTableWhoseButtonOpensThePayPage() {
        Map<String, Object> fields = message("official", "会员特权一览");
        fields.put("targetActivity", "3");
        MessageCenterActivity center = tapMessage(fields);

        PrivilegeActivity privileges = follow(center, PrivilegeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> cells = texts(privileges.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(cells.toString(), cells.containsAll(List.of("普通\n用户", "免广告\n用户", "VIP\n会员", "无限多开", "免除广告")));
        // The title reads the same as the buy button: tap the button.
        ArrayList<View> named = new ArrayList<>();
        privileges.getWindow().getDecorView().findViewsWithText(named, privileges.getPageTitle(), View.FIND_VIEWS_WITH_TEXT);
        tap(named.stream().filter(View::hasOnClickListeners).reduce((first, last) -> last).get());
        follow(privileges, PayActivity.class);
    }

    @Test
    public void vipMessageOpensThePayPageAndTheOrderCarriesTheMessageCenterEntrance() {
        MessageCenterActivity center = tapMessage(message("vip", "年卡限时优惠"));
        PayActivity pay = follow(center, PayActivity.class);
        waitFor(() -> pay.mOrderAdapter != null && !pay.mOrderAdapter.getDatas().isEmpty(), "the products");

        Map<String, Object> order = VipPayTest.payFirstCard(pay);
        // PayPathUtil: 2 is the message center's entrance id.
        assertEquals(2L, ((Number) order.get("entrance_id")).longValue());
    }

    @Test
    public void payPageShowsTheServersFlashSaleCountdownUntilItEnds() {
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> sale = new LinkedHashMap<>();
        sale.put("title", "1元抢VIP");
        sale.put("url", server.baseUrl() + "/one_yuan");
        sale.put("start_time", now - 60);
        sale.put("end_time", now + 120);
        sale.put("time_range", 10);
        sale.put("acitivity_id", 7);
        server.setConfig("one_yuan_activity", sale);

        PayMoreCountsActivity pay = VipPayTest.openVipTab();
        waitFor(() -> pay.mOneYuanLayout.getVisibility() == View.VISIBLE, "the flash-sale entry");
        assertEquals("1元抢VIP", pay.mJumpToBuyText.getText().toString());
        assertEquals(pay.getString(R.string.time_remaining), pay.mTimeStartText.getText().toString());

        tap(pay.mOneYuanLayout);
        Intent buy = shadowOf(pay).getNextStartedActivity();
        assertEquals(BuyWebActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/one_yuan", buy.getStringExtra("click_url"));

        // The sale ends two minutes later: the entry goes away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(View.GONE, pay.mOneYuanLayout.getVisibility());
        assertFalse(pay.mOneYuanArrow.getVisibility() == View.VISIBLE);
    }

    /** An ad-free card (110) paid for the account on the backend, as a provider's notice would. */
    private static void adFreeMonthPaidFor(String name) {
        String no = "AD" + System.nanoTime();
        synchronized (server.store()) {
            int rid = server.store().byName(name).rid;
            server.store().orders.add(new HashMap<>(Map.of("order_no", no, "rid", rid, "aid", "", "goods_id", "1005",
                    "type", "110", "days", 30, "status", 0, "ticket_id", "", "granted_rid", 0)));
        }
        assertTrue(server.markOrderPaid(no));
    }

    /** Taps "pay" on the year card and waits for the pay-type picker of the upgrade. */
    private static AlertDialog tapPayForTheUpgradePicker(PayMoreCountsActivity pay) {
        Dialog before = ShadowDialog.getLatestDialog();
        tap(pay.mOrderRecyclerView.findViewHolderForAdapterPosition(0).itemView);
        pay.mProtocolCheckBox.setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // no double click
        tap(pay.findViewById(R.id.tv_sure_for_pay));
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog,
                "the pay-type picker");
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the picker's row; a list runs the click once its pressed state has shown. */
    private static void tapRow(AlertDialog picker, int position) {
        tap(picker.getListView().getChildAt(position));
    }

    @Test
    public void adFreeMemberPaysTheUpgradeThroughThePickerUnpaidJdOrH5LeaveHimWithoutVipThePaidMiniProgramGivesVip() {
        server.setConfig("order_config", Map.of("payTypes", List.of(Map.of("id", 1, "type", 1, "defaultChecked", 1),
                Map.of("id", 2, "type", 2, "defaultChecked", 0), Map.of("id", 3, "type", 3, "defaultChecked", 0),
                Map.of("id", 7, "type", 2, "defaultChecked", 0))));
        String name = VipPayTest.signIn();
        adFreeMonthPaidFor(name);
        PayMoreCountsActivity pay = VipPayTest.openVipTab();
        waitFor(() -> VipStatusUtil.isAdFreeVip(pay, false), "the ad-free state from the backend");

        // JD: the picker offers it from the order configuration; its SDK answers cancelled.
        AlertDialog picker = tapPayForTheUpgradePicker(pay);
        assertEquals(pay.getString(R.string.jd), picker.getListView().getAdapter().getItem(2).toString());
        tapRow(picker, 2);
        waitFor(() -> !PayInterfaceUtil.getInstance().isPaying, "the JD result");
        assertEquals(3, PayPermissionHelper.getInstance().payType.getId());

        // WeChat without the WeChat app: the H5 page; the backend prices the year card less the ad-free days left.
        List<Map<String, Object>> orders = server.store().orders;
        int before = orders.size();
        picker = tapPayForTheUpgradePicker(pay);
        tapRow(picker, 1);
        waitFor(() -> orders.size() > before, "the H5 order");
        Map<String, Object> order = orders.get(orders.size() - 1);
        assertEquals("102", order.get("type"));
        double price = Double.parseDouble(String.valueOf(order.get("price")));
        assertTrue(String.valueOf(price), price > 128 - 6 - 0.01 && price < 128 - 5);
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null, "the H5 pay page");
        Intent page = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/pay/" + order.get("order_no"), page.getStringExtra("click_url"));

        // The user leaves the page without paying: the status poll finds the order unpaid.
        ShadowToast.reset();
        Robolectric.buildActivity(PayWebActivity.class, page).setup().pause().stop().destroy();
        String failed = pay.getString(R.string.pay_over_exception1);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), "the not-paid result of the poll");
        assertEquals(0, ((Number) order.get("status")).intValue());
        assertFalse(VipStatusUtil.isVip(pay, true));
        assertTrue(VipStatusUtil.isAdFreeVip(pay, true));

        // The WeChat mini program (pay type 7): paid this time, which the poll finds.
        int made = orders.size();
        picker = tapPayForTheUpgradePicker(pay);
        tapRow(picker, 3);
        waitFor(() -> orders.size() > made && shadowOf(pay).peekNextStartedActivity() != null, "the mini-program page");
        Map<String, Object> paid = orders.get(orders.size() - 1);
        assertTrue(server.markOrderPaid(String.valueOf(paid.get("order_no"))));
        Robolectric.buildActivity(PayWebActivity.class, shadowOf(pay).getNextStartedActivity()).setup().pause().stop().destroy();
        waitFor(pay::isFinishing, "the paid result of the poll");
        assertEquals(pay.getString(R.string.pay_over_success), ShadowToast.getTextOfLatestToast());
        waitFor(() -> VipStatusUtil.isVip(pay, true), "VIP from the backend");
    }
}
