package com.bravorio.fsds.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.StartAppTest;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.ui.MainActivity;
import com.galtenor.kxqp.util.RewardAdUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The reward-video gate, and the ad SDKs' providers of the manifest. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTestCase {

    @Test
    public void adProvidersStartWithTheAppAndAnswer() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // Android creates the manifest's providers with the app's process; Robolectric creates each
        // at its first use. TopOn's init provider starts the SDK with the app.
        resolver.getType(Uri.parse("content://" + app.getPackageName() + ".atinitializationprovider/"));
        assertSame(app, com.anythink.core.api.ATInitializationProvider.sdkContext);

        // TopOn's APK provider answers for a downloaded APK.
        Uri apkUri = Uri.parse("content://" + app.getPackageName() + ".apkfileprovider/game.apk");
        assertEquals("application/vnd.android.package-archive", resolver.getType(apkUri));

        // Pangle's multi-process provider keeps what one process writes for the others.
        Uri sp = Uri.parse("content://" + app.getPackageName() + ".jrttnewmultiprovider/t_sp/");
        ContentValues values = new ContentValues();
        values.put("did", "abc");
        resolver.insert(sp, values);
        try (Cursor cursor = resolver.query(sp, null, "did", null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("abc", cursor.getString(1));
        }
    }

    /**
     * The reward-video gate: the Pangle reward video (platform 31, set for scene 7) plays as a
     * full-screen placeholder; watched to its end and closed, the reward is granted and the gate
     * leads on.
     */
    @Test
    public void rewardVideoWatchedToTheEndGrantsTheReward() {
        MainActivity main = SplashAdTest.firstStart();
        SpM.putInt(main, "reward_setting", "reward_2", 31);
        List<String> heard = new ArrayList<>();
        RewardAdUtil.RewardCallback callback = new RewardAdUtil.RewardCallback() {
            @Override
            public void onGranted() {
                heard.add("granted");
            }

            @Override
            public void onCancelled() {
                heard.add("cancelled");
            }
        };
        RewardAdUtil.getInstance(main).checkRewardThenRun(main, 7, callback);
        Dialog video = waitForVideo();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        StartAppTest.click(video.getWindow().getDecorView(), "关闭");
        assertEquals(List.of("granted"), heard);
    }

    private static Dialog waitForVideo() {
        SplashAdTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && StartAppTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "激励视频广告") != null,
                "the reward video");
        return ShadowDialog.getLatestDialog();
    }
}
