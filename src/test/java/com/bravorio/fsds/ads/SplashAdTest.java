package com.bravorio.fsds.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.StartAppTest;
import com.bravorio.fsds.account.LauncherActivity;
import com.bravorio.fsds.account.SplashActivity;
import com.bravorio.fsds.account.VipUtil;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.version.R;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.splash.SplashManager;

/**
 * The splash ad at the app's start: the launcher asks the bidding server (/ad_bid) for the main
 * position's units, races them in the parallel pool (a Pangle unit, platform 31), and the home
 * page opens the splash page over itself with the winner; the rules of SplashManager decide who
 * gets one.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest extends AppTestCase {

    @Before
    public void freshProcess() {
        // One Pangle splash unit for the main position, given 3 s to fill.
        server.setConfig("ad_bid", Map.of("main", List.of(Map.of("adPlat", 31, "adId", "887001", "level", 1,
                "price", 120, "out_time", 3000))));
    }

    @After
    public void clear() {
        server.setConfig("ad_bid", null);
        server.setConfig("ad_frequency", null);
        server.setConfig("ad_config", null);
        TTAdSdk.answerDelayMillis = 0;
    }

    @Test
    public void oldUserSeesTheSplashAdAndSkipsToTheHome() {
        firstStart();
        MainActivity main = secondStart();
        SplashActivity splash = StartAppTest.follow(main, SplashActivity.class);
        waitFor(() -> StartAppTest.find(splash.getWindow().getDecorView(), "广告") != null, "the ad placeholder");
        View skip = findPrefix(splash.getWindow().getDecorView(), "跳过");
        assertNotNull("skip button of the splash ad", skip);
        tap(skip);
        idle();
        assertTrue("splash page closes onto the home page", splash.isFinishing());
        assertTrue(main.mainFragment.isAdded());
    }

    /**
     * The splash page at its other positions, opened through its entry points: back to the app
     * from the home screen (4, with the server's "remove ads" button, which opens the VIP pay
     * page) and the notification entry (8).
     */
    @Test
    public void splashPageAtHomeBackSwitchAndNotification() {
        List<Map<String, Object>> units = List.of(Map.of("adPlat", 31, "adId", "887002", "level", 1, "price", 90,
                "out_time", 3000));
        server.setConfig("ad_bid", Map.of("home", units, "notification", units));
        server.setConfig("ad_config", Map.of("noAdBtn", List.of(Map.of("position", 8, "style", 3, "placement", 1,
                "btnText", "去广告", "btnTextColor", "#ffffff", "btnColorStart", "#ff6600"))));
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = firstStart();
        waitFor(() -> com.android.app.content.avds.AdConfigUtil.getAdConfigJson(app) != null, "the ad config");

        SplashActivity.pullSplashOrInsertAd(main, 4, null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(4, intent.getIntExtra("position", -1));
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        waitFor(() -> StartAppTest.find(home.getWindow().getDecorView(), "广告") != null, "the home-back ad");
        StartAppTest.click(home.getWindow().getDecorView(), "去广告");
        assertEquals(com.bravorio.fsds.account.pay.VipPayActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        SplashActivity.enterSplashActivity(app, 8);
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SplashActivity notify = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        waitFor(() -> StartAppTest.find(notify.getWindow().getDecorView(), "广告") != null, "the notification ad");
        tap(findPrefix(notify.getWindow().getDecorView(), "跳过"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(notify.isFinishing());
    }

    @Test
    public void rulesVipNoneAndFrequencyAndTimeout() {
        firstStart();
        Context app = RuntimeEnvironment.getApplication();
        int bids = server.store().reportCount("/ad_bid");

        // A new user (first local day after agreeing) gets none.
        app.getSharedPreferences("hello", Context.MODE_PRIVATE).edit()
                .putLong("show_private_time", System.currentTimeMillis()).commit();
        assertFalse(SplashManager.getInstance().checkTimeIsOk(app, 1, "test"));
        oldUser();
        assertTrue(SplashManager.getInstance().checkTimeIsOk(app, 1, "test"));

        // Frequency: the server's rule for position 1 asks 600 s between two splash ads.
        app.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE).edit()
                .putLong("lasttime", System.currentTimeMillis() - 60_000).commit();
        server.setConfig("ad_frequency", Map.of("1", Map.of("time", 600, "minInterTime", 0)));
        netrequest.NetRequestUtil.instance.pullAdFrequencyConfig(app);
        waitFor(() -> !SpM.getString(app, "adConfig", "ad_frequency_config", "").isEmpty(), "the frequency rules");
        assertFalse("60 s after the last one", SplashManager.getInstance().checkTimeIsOk(app, 1, "test"));
        app.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE).edit()
                .putLong("lasttime", System.currentTimeMillis() - 700_000).commit();
        assertTrue("700 s after the last one", SplashManager.getInstance().checkTimeIsOk(app, 1, "test"));

        // A VIP user gets none: the start goes straight home without asking the bidding server.
        VipUtil.setVipLevel(app, VipUtil.VIP_NORMAL);
        assertFalse(SplashManager.getInstance().checkTimeIsOk(app, 1, "test"));
        MainActivity main = secondStart();
        assertFalse(SplashManager.getInstance().isReady());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(bids, server.store().reportCount("/ad_bid"));
        VipUtil.setVipLevel(app, VipUtil.VIP_NONE);

        // The Pangle unit answers after its 3 s: the pool times out, the start falls back to the
        // home page without a splash ad.
        TTAdSdk.answerDelayMillis = 5000;
        main = secondStart();
        assertEquals(bids + 1, server.store().reportCount("/ad_bid"));
        assertFalse(SplashManager.getInstance().isReady());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The first start: privacy agreed, home reached (a new user gets no splash ad). */
    static MainActivity firstStart() {
        LauncherActivity first = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        StartAppTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), first.getString(R.string.privacy_agree));
        MainActivity main = StartAppTest.follow(first, MainActivity.class);
        ShadowDialog.reset();
        oldUser();
        return main;
    }

    /** The user agreed three days ago: past the new-user days without ads. */
    private static void oldUser() {
        RuntimeEnvironment.getApplication().getSharedPreferences("hello", Context.MODE_PRIVATE).edit()
                .putLong("show_private_time", System.currentTimeMillis() - 3 * 24 * 3600_000L).commit();
    }

    /** A later start from the launcher icon, up to the home page it opens. */
    static MainActivity secondStart() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || shadowOf(launcher).peekNextStartedActivity() != null, "the launcher opens the home page");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(launcher).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    static View findPrefix(View view, String prefix) {
        if (view instanceof android.widget.TextView && view.getVisibility() == View.VISIBLE
                && ((android.widget.TextView) view).getText().toString().startsWith(prefix)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findPrefix(group.getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for work of the ad layer's threads: the clock moves as fast as real time, so the
     * threads' timeouts fire in the order they would on a device.
     */
    public static void waitFor(BooleanSupplier condition, String what) {
        AppTestCase.waitFor(condition, what, 15000, 20, 20);
    }
}
