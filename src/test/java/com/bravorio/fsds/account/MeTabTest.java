package com.bravorio.fsds.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.ui.MessageSettingActivity;
import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.TestBackend;
import com.bravorio.fsds.core.pay.PayMoreCountsActivity;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.version.R;
import com.galtenor.kxqp.customer.CustomerConsultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.backend.BackendServer;
import stubs.backend.Store;

/**
 * The Me tab's rows, each tapped as a user would, and the VIP and coupon state the tab shows
 * once the server changes them for the signed-in account.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest extends AppTestCase {

    @Test
    public void eachRowOpensItsScreenOrDoesItsWork() {
        MainActivity main = AccountTest.openMeTab();
        UserCenterFragment me = main.myCenterFragment;
        // Signed out, the tab's coupon request is sent for no account, with no error on a visit.
        me.refreshUserInfo();
        AccountTest.settle();
        assertFalse(ShadowToast.showedToast(main.getString(R.string.server_exception)));

        assertEquals(PayMoreCountsActivity.class.getName(), tapRow(me, R.string.open_vip).getComponent().getClassName());
        assertEquals(MyTicketActivity.class.getName(), tapRow(me, R.string.my_ticket_center).getComponent().getClassName());
        assertEquals(TaskManagerActivity.class.getName(), tapRow(me, R.string.memory_clean).getComponent().getClassName());
        assertEquals(PrivacySettingActivity.class.getName(), tapRow(me, R.string.privacy_setting).getComponent().getClassName());
        assertEquals(MessageSettingActivity.class.getName(), tapRow(me, R.string.message_setting).getComponent().getClassName());
        assertEquals(CustomerConsultActivity.class.getName(),
                tapRow(me, R.string.consult_customer_service).getComponent().getClassName());
        Intent about = tapRow(me, R.string.about_us);
        ResolveInfo target = main.getPackageManager().resolveActivity(about, 0);
        assertNotNull("the about intent reaches a page", target);
        assertEquals(AboutActivity.class.getName(), target.activityInfo.name);

        // One-tap speed-up stops the clones on a worker thread and reports when done.
        assertNull(tapRow(me, R.string.task_clean));
        waitForToast(main.getString(R.string.clean_complete));
        // Check for update asks the server, which has no newer release.
        assertNull(tapRow(me, R.string.new_version_publish));
        waitForToast(main.getString(R.string.now_is_new_version));
    }

    @Test
    public void theServersVipStateAndNewCouponsShowAfterSignIn() {
        LoginActivity login = AccountTest.openLoginFromMeTab();
        String phone = AccountTest.newPhone();
        AccountTest.registerByRequest(login, phone, "abc12345");
        AccountTest.signIn(login, phone, "abc12345");
        MainActivity main = AccountTest.main;
        UserCenterFragment me = main.myCenterFragment;
        me.refreshUserInfo();
        AccountTest.settle();
        assertEquals(R.string.open_vip, me.openVipItem.itemTextId);
        assertEquals(R.drawable.user_center_common_icon, shadowOf(me.vipIcon.getDrawable()).getCreatedFromResId());

        // The account becomes VIP on the server (bought on another device) and gets a coupon.
        BackendServer server = TestBackend.start();
        Store.Account account = server.store().byName(phone);
        synchronized (server.store()) {
            account.vipStart = Store.now();
            account.vipEnd = Store.now() + 30 * 86400L;
        }
        server.grantTicket(account.rid, 1, 0, 80, 30, "8折");

        // The home page's VIP refresh asks the server (VipStatusFetcher); the tab shows it on resume.
        main.mainFragment.refreshVipState(true);
        AccountTest.settle();
        me.refreshUserInfo();
        AccountTest.settle();
        assertEquals(R.string.my_vip, me.openVipItem.itemTextId);
        assertEquals(R.drawable.user_center_vip_icon, shadowOf(me.vipIcon.getDrawable()).getCreatedFromResId());
        assertEquals(main.getString(R.string.wait_for_use), me.ticketItem.itemTip);
        RecyclerView.ViewHolder row = rowHolder(me, R.string.my_ticket_center);
        assertEquals(me.ticketItem.itemTip,
                ((TextView) row.itemView.findViewById(R.id.tv_expiration_time)).getText().toString());

        // Opening the coupons clears the badge, and the same coupons do not bring it back.
        assertEquals(MyTicketActivity.class.getName(), tapRow(me, R.string.my_ticket_center).getComponent().getClassName());
        me.refreshUserInfo();
        AccountTest.settle();
        assertTrue(me.ticketItem.itemTip == null || me.ticketItem.itemTip.isEmpty());
    }

    /**
     * The row showing textId, laid out on a screen tall enough for all rows (the tab's own
     * container leaves the list no height under Robolectric); use it before the looper runs again.
     */
    private static RecyclerView.ViewHolder rowHolder(UserCenterFragment me, int textId) {
        RecyclerView list = me.rootView.findViewById(R.id.user_setting_recycler);
        int position = -1;
        for (int i = 0; i < me.settingAdapter.getItemCount(); i++) {
            if (me.settingAdapter.getDatas().get(i).itemTextId == textId) {
                position = i;
            }
        }
        assertTrue("row " + textId, position >= 0);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " laid out", holder);
        return holder;
    }

    /** Taps the row (past the tab's 300 ms double-tap guard) and returns the page it started, if any. */
    private static Intent tapRow(UserCenterFragment me, int textId) {
        me.clickTimes[1] = 0;
        tap(rowHolder(me, textId).itemView);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(me.getActivity()).getNextStartedActivity();
    }

    private static void waitForToast(String text) {
        long end = System.currentTimeMillis() + 10000;
        while (!text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))) {
            assertTrue("toast " + text + ", got " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.yield();
        }
    }
}
