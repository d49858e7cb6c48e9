package com.bravorio.fsds.pay;

import static com.bravorio.fsds.StartAppTest.click;
import static com.bravorio.fsds.StartAppTest.follow;
import static com.bravorio.fsds.StartAppTest.texts;
import static com.bravorio.fsds.pay.VipPayTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.TestBackend;
import com.bravorio.fsds.account.LauncherActivity;
import com.bravorio.fsds.account.MyTicketActivity;
import com.bravorio.fsds.account.VipUtil;
import com.bravorio.fsds.account.pay.VipPayActivity;
import com.bravorio.fsds.core.pay.PayMoreCountsActivity;
import com.bravorio.fsds.free.FSU;
import com.bravorio.fsds.ppp.ali.PU;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;

/**
 * Coupons as the Me tab's "my coupons" row lists them, used on the pay page or claimed as a trial,
 * and only by the account they are bound to.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponTrialTest extends AppTestCase {

    @Before
    public void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e1f00c0ffee0007");
    }

    private static int rid(String name) {
        BackendServer server = TestBackend.start();
        synchronized (server.store()) {
            return server.store().byName(name).rid;
        }
    }

    /** Starts the app, taps the Me tab and its "my coupons" row; waits for the list. */
    private static MyTicketActivity openCouponsFromMeTab(String expectedText) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            click(privacy.getWindow().getDecorView(), launcher.getString(R.string.privacy_agree));
        }
        MainActivity main = follow(launcher, MainActivity.class);
        main.tabBar.setSelected(main.tabBar.getTabCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        click(main.myCenterFragment.getView(), main.getString(R.string.my_ticket_center));
        MyTicketActivity tickets = follow(main, MyTicketActivity.class);
        VipPayTest.waitFor(() -> texts(tickets.getWindow().getDecorView(), new ArrayList<>()).contains(expectedText));
        assertTrue(texts(tickets.getWindow().getDecorView(), new ArrayList<>()).toString(),
                texts(tickets.getWindow().getDecorView(), new ArrayList<>()).contains(expectedText));
        return tickets;
    }

    @Test
    public void meTabListsTheAccountsCouponAndUsingItPricesThePayPage() {
        // 8/10 of the year card's 128
        couponListedAndUsedPricesTheYearCard(1, 8, "年卡8折券", 102.4f, "8", "折扣券");
    }

    @Test
    public void fixedPriceCouponShowsAndChargesItsPrice() {
        // type 2: the year card for 20
        couponListedAndUsedPricesTheYearCard(2, 20, "年卡定额券", 20f, "20", "定额券");
    }

    @Test
    public void fullReductionCouponShowsAndChargesItsPrice() {
        // type 3: 30 off from 60, so 128 - 30
        couponListedAndUsedPricesTheYearCard(3, 30, "年卡满减券", 98f, "30", "满减券", "(满60减30)");
    }

    /**
     * Gives the signed-in account a year-card coupon, finds it on the Me tab's coupon list with the
     * texts its type shows, uses it and checks the pay page's price and the price of the order the
     * backend creates.
     */
    private static void couponListedAndUsedPricesTheYearCard(int type, double value, String text, float price, String... shown) {
        String name = signIn();
        Map<String, Object> coupon = TestBackend.start().grantTicket(rid(name), type, 102, value, 30, text);

        MyTicketActivity tickets = openCouponsFromMeTab(text);
        List<String> row = texts(tickets.getWindow().getDecorView(), new ArrayList<>());
        for (String s : shown) {
            assertTrue(s + " in " + row, row.contains(s));
        }
        click(tickets.getWindow().getDecorView(), tickets.getString(R.string.go_to_use));

        VipPayActivity pay = follow(tickets, VipPayActivity.class);
        VipPayTest.waitFor(() -> pay.mOrderAdapter != null && !pay.mOrderAdapter.getDatas().isEmpty());
        assertNotNull("the pay page holds the coupon", pay.mCheckedTicket);
        assertEquals(coupon.get("ticketId"), pay.mCheckedTicket.getTicketId());
        assertEquals(price, Float.parseFloat(pay.mPayPriceText.getText().toString().replaceAll("[^0-9.]", "")), 0.001f);

        // Paying with it: the backend prices the order with the coupon (the SDK then cancels).
        List<Map<String, Object>> orders = TestBackend.start().store().orders;
        int before = orders.size();
        pay.mProtocolCheckBox.setChecked(true);
        tap(pay.findViewById(R.id.tv_sure_for_pay));
        VipPayTest.waitFor(() -> orders.size() > before);
        Map<String, Object> order = orders.get(orders.size() - 1);
        assertEquals(coupon.get("ticketId"), order.get("ticket_id"));
        assertEquals(price, Float.parseFloat(String.valueOf(order.get("price"))), 0.001f);
        // The SDK's cancel ends the payment here, not in the next test.
        String cancelled = pay.getString(R.string.pay_cancel);
        VipPayTest.waitFor(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void experienceCouponStartsItsTrialAndAnotherAccountsCouponIsRefused() {
        String owner = signIn();
        Map<String, Object> coupon = TestBackend.start().grantTicket(rid(owner), 4, 0, 3, 30, "3天体验券");
        TestBackend.start().grantTicket(rid(owner), 4, 0, 7, 30, "7天体验券"); // still listed once the first is used
        MyTicketActivity tickets = openCouponsFromMeTab("3天体验券");

        click(tickets.getWindow().getDecorView(), tickets.getString(R.string.go_to_use));
        VipPayTest.waitFor(() -> FSU.getInstance(tickets).getFlag("coupon") == FSU.FLAG_RUNNING);
        assertEquals(FSU.FLAG_RUNNING, FSU.getInstance(tickets).getFlag("coupon"));
        assertEquals("used once", 1, ((Number) coupon.get("used")).intValue());

        // Another account signs in on this device while the list still shows the owner's other coupon.
        signIn();
        click(tickets.getWindow().getDecorView(), tickets.getString(R.string.go_to_use));
        assertEquals(tickets.getString(R.string.bind_ticket_only_once_for_one_persion), ShadowToast.getTextOfLatestToast());
    }

    @After
    public void defaultTrials() {
        TestBackend.start().setConfig("trials", null);
    }

    @Test
    public void vipPageTrialIsGrantedOnceAndItsEndShowsTheTimeoutDialogOnceOnTheNextStart() throws InterruptedException {
        TestBackend.start().setConfig("trials", Map.of("free", 4)); // the operator's trial lasts 4 s
        DualaidApkInfoUser.setLaunchAppSuccess(RuntimeEnvironment.getApplication()); // a clone ran before
        PayMoreCountsActivity pay = VipPayTest.openVipTab();
        // Leaving the page offers the trial once; closing the offer leaves the page's trial button.
        pay.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog offer = ShadowDialog.getLatestDialog();
        tap(offer.findViewById(R.id.close_dialog));
        assertEquals(View.VISIBLE, pay.mFreeTrialText.getVisibility());
        tap(pay.mFreeTrialText);
        VipPayTest.waitFor(() -> ShadowDialog.getLatestDialog() != offer);

        Dialog rights = ShadowDialog.getLatestDialog();
        assertTrue(texts(rights.getWindow().getDecorView(), new ArrayList<>())
                .contains(pay.getString(R.string.congratulation_for_get_free)));
        assertEquals(FSU.FLAG_RUNNING, FSU.getInstance(pay).getFlag("free"));
        assertEquals(1, PU.getFreeTrialState(pay));
        assertTrue("the trial gives no ads", VipUtil.isAdFree(pay));

        // The trial's end passes on the device too; the home screen's check on the next start sees
        // it end once: the timeout dialog, and the no-ad right taken back.
        AppTestCase.waitFor(() -> FSU.getInstance(pay).getFlag("free") == FSU.FLAG_ENDED, "the trial's end", 10_000, 100, 100);
        ShadowDialog.reset();
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        follow(again, MainActivity.class);
        VipPayTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn) != null);
        assertEquals(FSU.FLAG_ENDED, FSU.getInstance(again).getSavedFlag("free"));
        Dialog timeout = ShadowDialog.getLatestDialog();
        assertNotNull("trial-ended dialog", timeout);
        assertTrue(timeout.isShowing());
        assertFalse("the trial's no-ad right is gone", VipUtil.isAdFree(again));

        // The start after that has nothing new to report.
        ShadowDialog.reset();
        follow(Robolectric.buildActivity(LauncherActivity.class).setup().get(), MainActivity.class);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn) == null);
    }

    @Test
    public void usedCouponIsGoneFromMyCoupons() {
        String name = signIn();
        Map<String, Object> used = TestBackend.start().grantTicket(rid(name), 1, 102, 8, 30, "已用的8折券");
        TestBackend.start().grantTicket(rid(name), 2, 102, 20, 30, "年卡定额券");
        synchronized (TestBackend.start().store()) {
            used.put("used", 1); // spent on another order
        }
        MyTicketActivity tickets = openCouponsFromMeTab("年卡定额券");
        assertFalse(texts(tickets.getWindow().getDecorView(), new ArrayList<>()).contains("已用的8折券"));
    }
}
