package com.bravorio.fsds.pay;

import static com.bravorio.fsds.StartAppTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.android.app.pay.ElveTixManagerActivity;
import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.account.OrderInfo;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.core.pay.PayMoreCountsActivity;
import com.bravorio.version.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.backend.Store;

/**
 * Auto-renew as a user manages it: the operator offers the monthly auto-renew VIP, the account
 * pays for it, and the pay page's "renewal management" opens ElveTixManagerActivity, which shows
 * the amount and date from the backend and cancels the contract. (The joint-membership page,
 * UnionVipBindActivity, is opened by nothing in the app, so it has no test here.)
 */
@RunWith(RobolectricTestRunner.class)
public class AutoRenewTest extends AppTestCase {

    @Before
    public void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e1f00c0ffee000a");
        server.setConfig("products", List.of(
                Map.of("id", "2001", "type", "102", "sub_type", "1", "name", "VIP年卡", "content", "365天VIP会员",
                        "current_price", "128", "origin_price", "360", "days", 365),
                Map.of("id", "2002", "type", "107", "sub_type", "2", "name", "连续包月VIP", "content", "每30天自动续费",
                        "current_price", "15", "origin_price", "30", "cycle_price", "12",
                        "cycle_rule", "开通后每30天自动扣费12元#可随时取消", "days", 30)));
    }

    @After
    public void builtInProductsAgain() {
        server.setConfig("products", null);
    }

    private static int position(PayMoreCountsActivity pay, String type) {
        List<OrderInfo> cards = pay.mOrderAdapter.getDatas();
        for (int i = 0; i < cards.size(); i++) {
            if (type.equals(cards.get(i).getType())) {
                return i;
            }
        }
        throw new AssertionError("no card of type " + type + " in " + cards);
    }

    @Test
    public void paidAutoRenewShowsItsAmountAndDateInTheManagerAndCancelEndsIt() {
        String name = VipPayTest.signIn();
        PayMoreCountsActivity pay = VipPayTest.openVipTab();
        tap(pay.mOrderRecyclerView.findViewHolderForAdapterPosition(position(pay, "107")).itemView);
        List<Map<String, Object>> orders = server.store().orders;
        int before = orders.size();
        tap(pay.mProtocolCheckBox);
        assertTrue(pay.mProtocolCheckBox.isChecked());
        tap(pay.findViewById(R.id.tv_sure_for_pay));
        waitFor(() -> orders.size() > before, "the auto-renew order");
        Map<String, Object> order = orders.get(orders.size() - 1);
        assertEquals("cycle", order.get("channel"));
        assertTrue(server.markOrderPaid(String.valueOf(order.get("order_no"))));
        Store.Account account = server.store().byName(name);
        assertEquals(1, account.cycle);
        pay.finish();

        // The next visit of the VIP tab learns the contract from the status check.
        PayMoreCountsActivity again = VipPayTest.openVipTab();
        waitFor(() -> SpM.getInt(again, "USERINFO", "cycle_payment_status", 0) == 1, "the renew status");
        tap(again.findViewById(R.id.tv_cycle_pay_renew_manager));
        ElveTixManagerActivity manager = follow(again, ElveTixManagerActivity.class);
        TextView title = manager.findViewById(R.id.content_title);
        assertEquals(manager.getString(R.string.cycle_renew_already_title), title.getText().toString());
        TextView amount = manager.findViewById(R.id.item_root).findViewById(R.id.renew_item_desc);
        TextView date = manager.findViewById(R.id.item_root).findViewById(R.id.renew_item_desc_2);
        waitFor(() -> amount.getText().toString().equals("12元"), "the renew amount, got " + amount.getText());
        String end = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(account.vipEnd * 1000L));
        assertEquals(end, date.getText().toString());
        TextView vipTime = manager.findViewById(R.id.pay_adv);
        assertEquals(manager.getString(R.string.vip_pay_close_title) + end, vipTime.getText().toString());

        // Cancel, confirmed in the dialog: the contract ends and the page offers the package again.
        tap(manager.findViewById(R.id.item_root).findViewById(R.id.renew_item_desc_4));
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(confirm.findViewById(R.id.tv_left));
        waitFor(() -> SpM.getInt(manager, "USERINFO", "cycle_payment_status", 0) == 0, "the cancel");
        assertEquals(0, account.cycle);
        assertEquals(manager.getString(R.string.cycle_renew_recommend_title), title.getText().toString());
        assertFalse("VIP days stay", account.vipEnd <= Store.now());
    }
}
