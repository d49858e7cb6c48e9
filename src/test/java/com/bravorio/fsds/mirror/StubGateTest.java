package com.bravorio.fsds.mirror;

import static com.bravorio.fsds.mirror.MirrorTest.GAME;
import static com.bravorio.fsds.mirror.MirrorTest.gate;
import static com.bravorio.fsds.mirror.MirrorTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.android.app.alone.StubActivity;
import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.account.banner.PayActivity;
import com.bravorio.version.R;
import com.bytedance.applog.AppLog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import stubs.backend.Store;

/** The launch gate of a standalone clone: free time the server grants, its end, the VIP rights offer. */
@RunWith(RobolectricTestRunner.class)
public class StubGateTest extends AppTestCase {

    private String user;

    @Before
    public void signedInUser() throws Exception {
        MirrorTest.install(GAME, GAME + ".MainActivity");
        user = "gate" + System.nanoTime() % 100000;
        MirrorTest.signIn(user);
        abConfig("0");
    }

    /** The remote A/B config as the analytics SDK delivers it after a fetch. */
    private static void abConfig(String freeTimeGroup) throws Exception {
        AppLog.setAbConfig(new JSONObject().put("free_time_test", new JSONObject().put("val", freeTimeGroup)));
    }

    /** The server holds the user's free time ("freeOne") until end (seconds). */
    private void freeTimeUntil(long end) {
        server.store().trials.computeIfAbsent("rid:" + server.store().byName(user).rid, k -> new HashMap<>()).put("freeOne", end);
    }

    private static void back(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static Intent clone(StubActivity stub) {
        return shadowOf(stub).getNextStartedActivity();
    }

    @Test
    public void freeTimeOfTheServerStartsTheCloneOnlyInTheAbGroupAndItsEndGoesToTheCheck() throws Exception {
        freeTimeUntil(Store.now() + 600);
        // control group: no free-time check, the gate offers VIP and the clone does not start
        StubActivity control = gate().get();
        idle();
        assertNull(clone(control));
        assertFalse(control.started);

        // test group: the server's free time lets the clone start
        abConfig("1");
        StubActivity granted = gate().get();
        waitFor(() -> granted.started, "clone started in free time");
        assertEquals(GAME, clone(granted).getComponent().getPackageName());

        // the server ends it: the end of free time goes to the check (the multi-open VIP rights
        // offer); backing out of that check leaves the gate to the user, the clone does not start
        freeTimeUntil(Store.now() - 1);
        ShadowDialog.reset();
        StubActivity ended = gate().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null, "VIP rights offer");
        Dialog offer = ShadowDialog.getLatestDialog();
        back(offer);
        assertFalse(offer.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(ended.isFinishing());
        assertNull(clone(ended));
        assertFalse(ended.started);
    }

    @Test
    public void freeTimeRunOutOnTheDeviceBlocksAndTheVipOfferLeadsToPayment() throws Exception {
        abConfig("1");
        long end = Store.now() + 2;
        freeTimeUntil(end);
        StubActivity granted = gate().get();
        waitFor(() -> granted.started, "clone started in free time");
        assertEquals(GAME, clone(granted).getComponent().getPackageName());

        // the end time passes: the stored end already blocks, whatever the check answers
        while (System.currentTimeMillis() < end * 1000) {
            Thread.sleep(50);
        }
        ShadowDialog.reset();
        ActivityController<StubActivity> gate = gate();
        StubActivity stub = gate.get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null, "VIP rights offer");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_vip_right_right));
        Intent pay = clone(stub);
        assertNotNull("pay page", pay);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // back from the pay page unpaid: the gate closes, the clone never started
        gate.pause().resume();
        assertTrue(stub.isFinishing());
        assertNull(clone(stub));
        assertFalse(stub.started);
    }

    @Test
    public void backOnTheVipOfferOfTheGateClosesIt() {
        StubActivity stub = gate().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null, "VIP rights offer");
        back(ShadowDialog.getLatestDialog());
        assertTrue(stub.isFinishing());
        assertNull(clone(stub));
    }
}
