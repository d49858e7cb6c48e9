package com.bravorio.fsds.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;


import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.StartAppTest;
import com.bravorio.fsds.account.SplashActivity;
import com.bravorio.fsds.ui.MainActivity;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The splash bidding pool across ad platforms: the units the bidding server gives for the main
 * position race in the parallel pool, each through its platform's factory.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashBiddingTest extends AppTestCase {

    @After
    public void clear() {
        server.setConfig("ad_bid", null);
    }

    /**
     * Three units: a kwad unit (platform 48) bidding highest, a Pangle unit of the newer SDK
     * (platform 37, JrttNewFactory37's app-start splash) and a Pangle unit (31). The kwad unit
     * has no factory in this build and fails at once; of the two that fill, the higher price wins:
     * the app shows it and tells the bidding server that unit won.
     */
    @Test
    public void splashPoolRacesUnitsOfSeveralPlatformsAndTheHighestFilledWins() {
        server.setConfig("ad_bid", Map.of("main", List.of(
                Map.of("adPlat", 48, "adId", "ks001", "level", 1, "price", 300, "out_time", 3000),
                Map.of("adPlat", 37, "adId", "887037", "level", 1, "price", 200, "out_time", 3000),
                Map.of("adPlat", 31, "adId", "887031", "level", 1, "price", 120, "out_time", 3000))));
        SplashAdTest.firstStart();
        int results = server.store().reportCount("/ad_bid_result");

        MainActivity main = SplashAdTest.secondStart();
        SplashAdTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || shadowOf(main).peekNextStartedActivity() != null, "the splash page");
        SplashActivity splash = StartAppTest.follow(main, SplashActivity.class);
        SplashAdTest.waitFor(() -> StartAppTest.find(splash.getWindow().getDecorView(), "广告") != null, "the splash ad");

        SplashAdTest.waitFor(() -> server.store().reportCount("/ad_bid_result") > results, "the bidding result");
        Map<?, ?> winner = lastBidWinner();
        assertNotNull(winner);
        assertEquals("887037", String.valueOf(winner.get("adId")));
        assertEquals(37, ((Number) winner.get("adPlat")).intValue());
    }

    /**
     * Sixteen units for a pool of fifteen loaders, each answering after 5.5 s: fifteen real-time
     * bidding units (price -1, platform 37) and a Pangle unit priced 120 (31). The priced unit loads
     * first and wins when it fills; queued behind the bidding units, it would still be loading at
     * the 10 s pool timeout, and a bidding unit (price 1 once filled) would win.
     */
    @Test
    public void pricedUnitLoadsAheadOfBiddingUnitsWithoutPriceAndWins() {
        List<Map<String, Object>> units = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            units.add(Map.of("adPlat", 37, "adId", "rtb" + i, "level", 1, "price", -1, "out_time", 8000));
        }
        units.add(Map.of("adPlat", 31, "adId", "887031", "level", 1, "price", 120, "out_time", 8000));
        server.setConfig("ad_bid", Map.of("main", units));
        SplashAdTest.firstStart();
        int results = server.store().reportCount("/ad_bid_result");
        TTAdSdk.answerDelayMillis = 5500;
        try {
            MainActivity main = SplashAdTest.secondStart();
            SplashActivity splash = StartAppTest.follow(main, SplashActivity.class);
            SplashAdTest.waitFor(() -> StartAppTest.find(splash.getWindow().getDecorView(), "广告") != null, "the splash ad");
            SplashAdTest.waitFor(() -> server.store().reportCount("/ad_bid_result") > results, "the bidding result");
        } finally {
            TTAdSdk.answerDelayMillis = 0;
        }
        Map<?, ?> winner = lastBidWinner();
        assertNotNull(winner);
        assertEquals("887031", String.valueOf(winner.get("adId")));
        assertEquals(120, ((Number) winner.get("price")).intValue());
    }

    /** The winner that the last /ad_bid_result report named, or null before any. */
    private Map<?, ?> lastBidWinner() {
        Map<?, ?> winner = null;
        for (Map<String, Object> report : new ArrayList<>(server.store().reports)) {
            if ("/ad_bid_result".equals(report.get("path"))) {
                winner = (Map<?, ?>) ((Map<?, ?>) report.get("params")).get("winner");
            }
        }
        return winner;
    }
}
