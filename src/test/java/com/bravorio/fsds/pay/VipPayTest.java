package com.bravorio.fsds.pay;

import static com.bravorio.fsds.StartAppTest.click;
import static com.bravorio.fsds.StartAppTest.find;
import static com.bravorio.fsds.StartAppTest.follow;
import static com.bravorio.fsds.StartAppTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.TestBackend;
import com.bravorio.fsds.account.LauncherActivity;
import com.bravorio.fsds.account.LoginActivity;
import com.bravorio.fsds.account.LoginFragment;
import com.bravorio.fsds.account.OrderInfo;
import com.bravorio.fsds.account.SpStateNative;
import com.bravorio.fsds.core.VipStatusUtil;
import com.bravorio.fsds.core.pay.PayMoreCountsActivity;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.version.R;
import com.galtenor.kxqp.pay.ali.AliPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * The VIP page as a user reaches it: the VIP tab of the main screen opens PayMoreCountsActivity,
 * whose cards show the backend's products; paying goes through PayInterfaceUtil, the backend
 * creates the order unpaid and the Alipay stand-in answers as the SDK does.
 */
@RunWith(RobolectricTestRunner.class)
public class VipPayTest extends AppTestCase {

    private static int nextAccount;

    @Before
    public void device() {
        // A device has an ANDROID_ID (Robolectric's has none); the backend numbers devices by it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e1f00c0ffee0003");
    }

    @After
    public void sdkAnswersCancelledAgain() {
        AliPay.setTestResultStatus(null);
        TestBackend.start().setConfig("order_config", null);
    }

    static void waitFor(BooleanSupplier done) {
        AppTestCase.waitFor(done, "the pay flow", 15_000, 100, 0);
    }

    /** A new account on the backend, signed in through the login page; returns its name. */
    static String signIn() {
        String name = "pay" + System.nanoTime() % 100000 + "x" + (++nextAccount);
        BackendServer server = TestBackend.start();
        synchronized (server.store()) {
            server.store().newAccount(name, "abc12345");
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LoginFragment fragment = login.getLoginFragment();
        fragment.accountEdit.setText(name);
        fragment.passwordEdit.setText("abc12345");
        fragment.agreementCheckBox.setChecked(true);
        tap(fragment.loginButton);
        SharedPreferences user = login.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        waitFor(() -> name.equals(SpStateNative.getInstance().getStringValue(user, "USER_NAME")));
        assertEquals("signed in: " + ShadowToast.getTextOfLatestToast(), name,
                SpStateNative.getInstance().getStringValue(user, "USER_NAME"));
        assertTrue(SpStateNative.getInstance().isLoggedIn(login));
        return name;
    }

    /** Starts the app, agrees to the privacy dialog and taps the VIP tab. */
    static PayMoreCountsActivity openVipTab() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            click(privacy.getWindow().getDecorView(), launcher.getString(R.string.privacy_agree));
        }
        MainActivity main = follow(launcher, MainActivity.class);
        click(main.getWindow().getDecorView(), main.getString(R.string.vip_user));
        PayMoreCountsActivity pay = follow(main, PayMoreCountsActivity.class);
        waitFor(() -> pay.mOrderAdapter != null && !pay.mOrderAdapter.getDatas().isEmpty());
        return pay;
    }

    static Map<String, Object> payFirstCard(PayMoreCountsActivity pay) {
        return payCard(pay, 0);
    }

    /** Picks the card at position, agrees to the terms and taps "pay"; returns the order the backend created. */
    static Map<String, Object> payCard(PayMoreCountsActivity pay, int position) {
        List<Map<String, Object>> orders = TestBackend.start().store().orders;
        int before = orders.size();
        tap(pay.mOrderRecyclerView.findViewHolderForAdapterPosition(position).itemView);
        assertNotNull("a card click chooses the order", pay.getCheckedOrder());
        pay.mProtocolCheckBox.setChecked(true);
        tap(pay.findViewById(R.id.tv_sure_for_pay));
        waitFor(() -> orders.size() > before);
        assertEquals("one order created on the backend", before + 1, orders.size());
        Map<String, Object> order = orders.get(orders.size() - 1);
        assertEquals(pay.getCheckedOrder().getId(), order.get("goods_id"));
        return order;
    }

    @Test
    public void vipTabShowsTheBackendsProductsInTheOrderCards() {
        PayMoreCountsActivity pay = openVipTab();

        List<String> names = new ArrayList<>();
        for (OrderInfo info : pay.mOrderAdapter.getDatas()) {
            names.add(info.getName());
        }
        // The backend's default list; the page leaves out types 100 and 101 and the auto-renew ones.
        assertTrue(names.toString(), names.contains("VIP年卡"));
        assertTrue(names.toString(), names.contains("免广告月卡"));
        assertFalse(names.toString(), names.contains("VIP月卡"));
        View card = pay.mOrderRecyclerView.findViewHolderForAdapterPosition(0).itemView;
        List<String> cardTexts = texts(card, new ArrayList<>());
        assertTrue(cardTexts.toString(), cardTexts.contains(pay.mOrderAdapter.getDatas().get(0).getName()));
        assertTrue(cardTexts.toString(), cardTexts.contains("128"));
    }

    @Test
    public void cancelledAlipayAndWechatPaymentsLeaveTheUserNotVip() {
        // The operator offers Alipay and WeChat; WeChat is installed on the device.
        TestBackend.start().setConfig("order_config", Map.of("payTypes", List.of(
                Map.of("id", 1, "type", 1, "defaultChecked", 1), Map.of("id", 2, "type", 2, "defaultChecked", 0))));
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        PayMoreCountsActivity pay = openVipTab();
        Map<String, Object> order = payFirstCard(pay);

        String cancelled = pay.getString(R.string.pay_cancel);
        waitFor(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(cancelled, ShadowToast.getTextOfLatestToast());
        assertEquals("the order stays unpaid", 0, ((Number) order.get("status")).intValue());

        // The pay-type picker: WeChat instead of Alipay; its SDK answers cancelled too.
        ShadowToast.reset();
        tap(find(pay.mPayTypeContainer, pay.getString(R.string.wx)));
        assertEquals(2, pay.mSelectedPayType.getId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(pay.findViewById(R.id.tv_sure_for_pay));
        waitFor(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(cancelled, ShadowToast.getTextOfLatestToast());

        assertEquals(0, VipStatusUtil.getVipType(pay, true));
        assertFalse(VipStatusUtil.isVip(pay, true));
        assertFalse("the pay page stays open", pay.isFinishing());
    }

    @Test
    public void onAnEmulatorPayingAsksToSignInFirst() {
        ShadowBuild.setFingerprint("generic/sdk_gphone64_arm64/emu64a:15/AE3A.240806.005/12228598:userdebug/dev-keys");
        PayMoreCountsActivity pay = openVipTab();
        int before = TestBackend.start().store().orders.size();
        tap(pay.mOrderRecyclerView.findViewHolderForAdapterPosition(0).itemView);
        tap(pay.findViewById(R.id.tv_sure_for_pay));

        Intent next = shadowOf(pay).getNextStartedActivity();
        assertNotNull("pay opens the login page", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pay_vip", next.getStringExtra("from"));
        assertEquals("no order without an account", before, TestBackend.start().store().orders.size());
    }

    @Test
    public void orderPaidOnTheBackendIsFoundByTheStatusCheckAndMakesTheAccountVip() {
        signIn();
        PayMoreCountsActivity pay = openVipTab();
        // Alipay answers "8000" (result not known yet): the page asks the backend after 5 s.
        AliPay.setTestResultStatus("8000");
        Map<String, Object> order = payFirstCard(pay);
        assertFalse(VipStatusUtil.isVip(pay, true));

        assertTrue(TestBackend.start().markOrderPaid(String.valueOf(order.get("order_no"))));
        waitFor(pay::isFinishing);
        assertTrue("the page closes after the paid check", pay.isFinishing());
        assertEquals(pay.getString(R.string.pay_over_success), ShadowToast.getTextOfLatestToast());
        waitFor(() -> VipStatusUtil.isVip(pay, true));
        assertTrue("VIP with its end time from the backend", VipStatusUtil.isVip(pay, true));
    }

    @Test
    public void paidAdFreeOrderIsFoundByTheStatusCheckAndMakesTheAccountAdFree() {
        signIn();
        PayMoreCountsActivity pay = openVipTab();
        AliPay.setTestResultStatus("8000");
        int adFree = -1;
        for (int i = 0; i < pay.mOrderAdapter.getDatas().size(); i++) {
            adFree = "免广告月卡".equals(pay.mOrderAdapter.getDatas().get(i).getName()) ? i : adFree;
        }
        Map<String, Object> order = payCard(pay, adFree);

        assertTrue(TestBackend.start().markOrderPaid(String.valueOf(order.get("order_no"))));
        waitFor(pay::isFinishing);
        assertEquals(pay.getString(R.string.pay_over_success), ShadowToast.getTextOfLatestToast());
        waitFor(() -> VipStatusUtil.isAdFreeVip(pay, true));
        assertTrue("ad-free with its end time from the backend", VipStatusUtil.isAdFreeVip(pay, true));
        assertFalse(VipStatusUtil.isVip(pay, true));
    }
}
