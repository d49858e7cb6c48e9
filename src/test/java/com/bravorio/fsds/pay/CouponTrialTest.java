package com.bravorio.fsds.pay;

import static com.bravorio.fsds.StartAppTest.click;
import static com.bravorio.fsds.StartAppTest.follow;
import static com.bravorio.fsds.StartAppTest.texts;
import static com.bravorio.fsds.pay.VipPayTest.signIn;
import static org.junit.Assert.assertEquals;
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
import com.bravorio.fsds.account.UserCenterFragment;
import com.bravorio.fsds.account.pay.VipPayActivity;
import com.bravorio.fsds.core.pay.PayMoreCountsActivity;
import com.bravorio.fsds.free.FSU;
import com.bravorio.fsds.ppp.ali.PU;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.version.R;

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
        // The Me tab's coupon row, as its click handler runs it.
        UserCenterFragment.UserSettingBean row = null;
        for (UserCenterFragment.UserSettingBean bean : main.myCenterFragment.settingAdapter.getDatas()) {
            if (bean.itemTextId == R.string.my_ticket_center) {
                row = bean;
            }
        }
        assertNotNull("coupon row on the Me tab", row);
        row.listener.onClick(main.myCenterFragment.getView());
        MyTicketActivity tickets = follow(main, MyTicketActivity.class);
        VipPayTest.waitFor(() -> texts(tickets.getWindow().getDecorView(), new ArrayList<>()).contains(expectedText));
        assertTrue(texts(tickets.getWindow().getDecorView(), new ArrayList<>()).toString(),
                texts(tickets.getWindow().getDecorView(), new ArrayList<>()).contains(expectedText));
        return tickets;
    }

    @Test
    public void meTabListsTheAccountsCouponAndUsingItPricesThePayPage() {
        String name = signIn();
        Map<String, Object> coupon = TestBackend.start().grantTicket(rid(name), 1, 102, 8, 30, "年卡8折券");

        MyTicketActivity tickets = openCouponsFromMeTab("年卡8折券");
        click(tickets.getWindow().getDecorView(), tickets.getString(R.string.go_to_use));

        VipPayActivity pay = follow(tickets, VipPayActivity.class);
        VipPayTest.waitFor(() -> pay.mOrderAdapter != null && !pay.mOrderAdapter.getDatas().isEmpty());
        assertNotNull("the pay page holds the coupon", pay.mCheckedTicket);
        assertEquals(coupon.get("ticketId"), pay.mCheckedTicket.getTicketId());
        // 8/10 of the year card's 128
        assertEquals("102.4", pay.mPayPriceText.getText().toString().replaceAll("[^0-9.]", ""));

        // Paying with it: the backend prices the order with the coupon (the SDK then cancels).
        List<Map<String, Object>> orders = TestBackend.start().store().orders;
        int before = orders.size();
        pay.mProtocolCheckBox.setChecked(true);
        pay.findViewById(R.id.tv_sure_for_pay).performClick();
        VipPayTest.waitFor(() -> orders.size() > before);
        Map<String, Object> order = orders.get(orders.size() - 1);
        assertEquals(coupon.get("ticketId"), order.get("ticket_id"));
        assertEquals("102.40", order.get("price"));
    }

    @Test
    public void experienceCouponStartsItsTrialAndAnotherAccountsCouponIsRefused() {
        String owner = signIn();
        Map<String, Object> coupon = TestBackend.start().grantTicket(rid(owner), 4, 0, 3, 30, "3天体验券");
        MyTicketActivity tickets = openCouponsFromMeTab("3天体验券");

        click(tickets.getWindow().getDecorView(), tickets.getString(R.string.go_to_use));
        VipPayTest.waitFor(() -> FSU.getInstance(tickets).getFlag("coupon") == FSU.FLAG_RUNNING);
        assertEquals(FSU.FLAG_RUNNING, FSU.getInstance(tickets).getFlag("coupon"));
        assertEquals("used once", 1, ((Number) coupon.get("used")).intValue());

        // Another account signs in on this device while the list still shows the owner's coupon.
        signIn();
        click(tickets.getWindow().getDecorView(), tickets.getString(R.string.go_to_use));
        assertEquals(tickets.getString(R.string.bind_ticket_only_once_for_one_persion), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vipPageTrialIsGrantedOnceAndItsEndShowsTheTimeoutDialogOnTheNextStart() {
        DualaidApkInfoUser.setLaunchAppSuccess(RuntimeEnvironment.getApplication()); // a clone ran before
        PayMoreCountsActivity pay = VipPayTest.openVipTab();
        // Leaving the page offers the trial once; closing the offer leaves the page's trial button.
        pay.onBackPressed();
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.close_dialog).performClick();
        assertEquals(View.VISIBLE, pay.mFreeTrialText.getVisibility());
        pay.mFreeTrialText.performClick();
        VipPayTest.waitFor(() -> ShadowDialog.getLatestDialog() != offer);

        Dialog rights = ShadowDialog.getLatestDialog();
        assertTrue(texts(rights.getWindow().getDecorView(), new ArrayList<>())
                .contains(pay.getString(R.string.congratulation_for_get_free)));
        assertEquals(FSU.FLAG_RUNNING, FSU.getInstance(pay).getFlag("free"));
        assertEquals(1, PU.getFreeTrialState(pay));

        // The backend ends the trial; the home screen's check on the next start reports it.
        BackendServer server = TestBackend.start();
        synchronized (server.store()) {
            for (Map<String, Object> claimed : server.store().trials.values()) {
                claimed.computeIfPresent("free", (k, v) -> System.currentTimeMillis() / 1000 - 60);
            }
        }
        ShadowDialog.reset();
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        follow(again, MainActivity.class);
        VipPayTest.waitFor(() -> FSU.getInstance(again).getFlag("free") == FSU.FLAG_ENDED && ShadowDialog.getLatestDialog() != null);
        assertEquals(FSU.FLAG_ENDED, FSU.getInstance(again).getFlag("free"));
        Dialog timeout = ShadowDialog.getLatestDialog();
        assertNotNull("trial-ended dialog", timeout);
        assertNotNull(timeout.findViewById(R.id.tv_btn));
        assertTrue(timeout.isShowing());
    }
}
