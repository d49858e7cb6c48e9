package com.bravorio.fsds.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.StartAppTest;
import com.bravorio.fsds.account.SplashActivity;
import com.bravorio.fsds.account.VipUtil;
import com.bravorio.fsds.core.widget.BannerView;
import com.bravorio.fsds.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/**
 * The ads of the home page: the banner over the grid and the interstitial of the switch position
 * when its interval is due; VIP users get neither.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAdsTest extends AppTestCase {

    @After
    public void clear() {
        server.setConfig("ad_bid", null);
        server.setConfig("ad_frequency", null);
        server.setConfig("gdt_splash_setting", null);
    }

    /**
     * The banner: the start's ad config asks for the ad switch (queryAdSwitcher), whose service
     * stores the server's platform order of banners (ad type 1: Pangle, 31) and the Pangle banner
     * unit id; the home page then loads the Pangle banner and shows its placeholder in the banner
     * view. A VIP home shows none.
     */
    @Test
    public void homeShowsTheBannerAndVipNone() {
        server.setConfig("gdt_splash_setting", Map.of("order", Map.of("1", "31"),
                "idJsonNew", Map.of("adId", Map.of("banner", Map.of("31", "945001")))));
        Context app = RuntimeEnvironment.getApplication();
        SplashAdTest.firstStart();
        runAdSwitcherService(app);
        waitFor(() -> !app.getSharedPreferences("baidu", Context.MODE_PRIVATE).getString("idJsonNew", "").isEmpty(),
                "the ad switch settings");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BannerView banner = (BannerView) main.mainFragment.getView().findViewById(com.bravorio.version.R.id.cb);
        SplashAdTest.waitFor(() -> StartAppTest.find(banner, "广告") != null, "the banner placeholder");
        assertEquals(View.VISIBLE, banner.getVisibility());

        VipUtil.setVipLevel(app, VipUtil.VIP_NORMAL);
        MainActivity vipMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        SplashAdTest.idle();
        BannerView vipBanner = (BannerView) vipMain.mainFragment.getView().findViewById(com.bravorio.version.R.id.cb);
        SplashAdTest.idle();
        assertFalse(vipBanner.isContainAd());
    }

    /** Runs the ad-setting service the app started, as Android would. */
    static void runAdSwitcherService(Context app) {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if ((app.getPackageName() + ".action.ad.setting.from.server").equals(service.getAction())) {
                Robolectric.buildService(com.galtenor.kxqp.SmtServService.class, service).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("the start asks for no ad switch");
    }

    /**
     * The interstitial of the switch position (5): with the server's frequency rule (600 s) and
     * a Pangle unit for the position it is due, the splash page plays it; right after, it is
     * not due again; a VIP user gets none.
     */
    @Test
    public void switchInterstitialWhenDueAndVipNone() {
        server.setConfig("ad_frequency", Map.of("5", Map.of("time", 600, "minInterTime", 0)));
        server.setConfig("ad_bid", Map.of("switch", List.of(Map.of("adPlat", 31, "adId", "946001", "level", 1,
                "price", 80, "out_time", 3000))));
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = SplashAdTest.firstStart();
        netrequest.NetRequestUtil.instance.pullAdFrequencyConfig(app);
        SplashAdTest.waitFor(() -> !com.bravorio.fsds.common.SpM.getString(app, "adConfig", "ad_frequency_config", "").isEmpty(),
                "the frequency rules");

        SplashActivity.pullSplashOrInsertAd(main, 5, null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("the interstitial is due", intent);
        assertEquals(5, intent.getIntExtra("interstitial_position", -1));
        SplashActivity page = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        SplashAdTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(),
                "the interstitial");
        Dialog ad = ShadowDialog.getLatestDialog();
        assertNotNull(StartAppTest.find(ad.getWindow().getDecorView(), "广告"));
        StartAppTest.click(ad.getWindow().getDecorView(), "关闭");
        SplashAdTest.idle();
        assertTrue("the page closes with the ad", page.isFinishing());

        SplashActivity.pullSplashOrInsertAd(main, 5, null);
        assertNull("600 s have not passed", shadowOf(main).getNextStartedActivity());

        app.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE).edit().clear().commit();
        VipUtil.setVipLevel(app, VipUtil.VIP_NORMAL);
        SplashActivity.pullSplashOrInsertAd(main, 5, null);
        assertNull("VIP gets none", shadowOf(main).getNextStartedActivity());
    }
}
