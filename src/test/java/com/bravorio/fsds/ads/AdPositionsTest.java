package com.bravorio.fsds.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.StartAppTest;
import com.bravorio.fsds.account.LauncherActivity;
import com.bravorio.fsds.account.SplashActivity;
import com.bravorio.fsds.account.VipUtil;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import app.splash.SplashManager;

/**
 * The interstitial of the main position: at a start with a splash ad it loads behind the splash
 * and shows over the home page once the splash is gone; it is not due again within the server's
 * interval, and a VIP user gets none.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPositionsTest extends AppTestCase {

    @After
    public void clear() {
        server.setConfig("ad_bid", null);
        server.setConfig("ad_frequency", null);
    }

    @Test
    public void mainInterstitialAfterTheSplashOnceAndVipNone() {
        server.setConfig("ad_bid", Map.of("main", List.of(Map.of("adPlat", 31, "adId", "887001", "level", 1,
                "price", 120, "out_time", 6000))));
        server.setConfig("ad_frequency", Map.of("1", Map.of("time", 600, "minInterTime", 0)));
        Context app = RuntimeEnvironment.getApplication();
        SplashAdTest.firstStart();
        netrequest.NetRequestUtil.instance.pullAdFrequencyConfig(app);
        waitFor(() -> !SpM.getString(app, "adConfig", "ad_frequency_config", "").isEmpty(), "the frequency rules");

        ActivityController<MainActivity> home = startFromLauncher();
        MainActivity main = home.get();
        assertNotNull("the interstitial loads behind the splash", main.mainPresenter);
        SplashActivity splash = StartAppTest.follow(main, SplashActivity.class);
        home.pause().stop();
        SplashAdTest.waitFor(() -> StartAppTest.find(splash.getWindow().getDecorView(), "广告") != null, "the splash ad");
        assertNull("no interstitial over the splash", ShadowDialog.getLatestDialog());
        tap(SplashAdTest.findPrefix(splash.getWindow().getDecorView(), "跳过"));
        SplashAdTest.idle();
        assertTrue(splash.isFinishing());

        home.restart().start().resume();
        SplashAdTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(),
                "the interstitial over the home page");
        Dialog ad = ShadowDialog.getLatestDialog();
        assertNotNull(StartAppTest.find(ad.getWindow().getDecorView(), "广告"));
        SplashAdTest.waitFor(() -> main.mainPresenter.isShown(), "the interstitial's show");
        StartAppTest.click(ad.getWindow().getDecorView(), "关闭");
        SplashAdTest.idle();

        // With a splash ready again: 600 s have not passed, so none loads; nor for a VIP user.
        assertNull(homeWithSplash(app).mainPresenter);
        app.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE).edit().clear().commit();
        VipUtil.setVipLevel(app, VipUtil.VIP_NORMAL);
        assertNull(homeWithSplash(app).mainPresenter);
    }

    /** The home page the launcher opens when it has loaded a splash ad. */
    private static MainActivity homeWithSplash(Context app) {
        SplashManager.getInstance().setReady(true);
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("from", "hello")).setup().get();
    }

    /** A start from the launcher icon, up to the home page it opens. */
    private static ActivityController<MainActivity> startFromLauncher() {
        ShadowDialog.reset();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The splash pool's timeouts run on its own threads by the paused clock: move it at real speed.
        SplashAdTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || shadowOf(launcher).peekNextStartedActivity() != null, "the launcher opens the home page");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(launcher).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }
}
