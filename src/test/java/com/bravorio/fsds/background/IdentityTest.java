package com.bravorio.fsds.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.StartAppTest;
import com.bravorio.fsds.account.LauncherActivity;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.version.R;
import com.bravorio.version.VersionManager;
import com.bytedance.applog.AppLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import nuser.NUserHelper;
import phoneinfo.PhoneInfoUser;

/** Identity and analytics: the ids the app gets from the backend at start, and events reaching the AppLog stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest extends AppTestCase {

    @Before
    public void freshProcess() throws Exception {
        // The device user id is kept in the VersionManager singleton, bound to the first test's files;
        // NUserHelper keeps its Application and its id of an earlier test's process.
        VersionManager.getInstance().basePath = null;
        for (String[] field : new String[][]{{"initialized", "false"}, {"checking", "false"}, {"nuserId", ""}}) {
            java.lang.reflect.Field f = NUserHelper.class.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(null, field[1].equals("false") ? (Object) Boolean.FALSE : field[1]);
        }
    }

    @After
    public void processEnds() throws Exception {
        // BiManager keeps this process's start, and with it the consent state, for the next test.
        java.lang.reflect.Field inited = com.example.bytedancebi.BiManager.class.getDeclaredField("inited");
        inited.setAccessible(true);
        inited.set(null, false);
        java.lang.reflect.Field agree = com.example.bytedancebi.BiReport.class.getDeclaredField("agreePrivcy");
        agree.setAccessible(true);
        agree.set(null, null);
    }

    @Test
    public void startAfterConsentGetsTheDeviceAndAnalyticsUserIdsFromTheServer() {
        Application app = RuntimeEnvironment.getApplication();
        int opens = server.store().reportCount("/toutiao/active_new");
        // A phone has an Android id (Robolectric's has none).
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5d2f0c9a7b3e4410");
        BackgroundTest.startAgreed(app);

        UpdateCheckTest.waitFor(() -> app.getSharedPreferences("userInfo", 0).getString("uid", null) != null,
                "the uid from /da_gen_user");
        Map<String, Object> device = server.store().devices.get(PhoneInfoUser.getAid(app));
        assertNotNull("the server knows this device", device);
        assertEquals(device.get("uid"), app.getSharedPreferences("userInfo", 0).getString("uid", null));
        assertEquals(device.get("uid"), VersionManager.getInstance().getUserId());

        UpdateCheckTest.waitFor(() -> !NUserHelper.getNUserId(app).isEmpty(), "the nuser id from /nuser/get");
        Map<String, Object> nuser = server.store().devices.get("nuser:" + AppLog.getDid());
        assertNotNull("the server made a user for the analytics device id", nuser);
        assertEquals(nuser.get("nuser_id"), NUserHelper.getNUserId(app));
        // The first nuser id of this install is announced to the ad-conversion report (TouTiaoApiUtil).
        UpdateCheckTest.waitFor(() -> server.store().reportCount("/toutiao/active_new") > opens, "the open_client report");
    }

    @Test
    public void analyticsEventsOfTheStartAndTheMeTabReachAppLog() {
        List<String> before = new java.util.ArrayList<>(AppLog.recentEvents());
        MainActivity main = UpdateCheckTest.openMeTab();
        UpdateCheckTest.tapUpdateRow(main);
        List<String> events = new java.util.ArrayList<>(AppLog.recentEvents());
        events.removeAll(before);
        String all = events.toString();
        assertTrue(all, all.contains("da_ui_activity_event") && all.contains("Launcher界面"));
        assertTrue(all, all.contains("da_click") && all.contains("我的-版本更新"));
    }

    @Test
    public void noAnalyticsEventLeavesWhileThePrivacyDialogWaitsAndEventsFlowOnceAgreed() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue("the privacy dialog shows", privacy != null && privacy.isShowing());
        launcher.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<String> before = new java.util.ArrayList<>(AppLog.recentEvents());
        assertTrue(before.toString(), !before.toString().contains("da_key_type"));
        StartAppTest.click(privacy.getWindow().getDecorView(), launcher.getString(R.string.privacy_agree));
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new java.util.ArrayList<>(AppLog.recentEvents());
        events.removeAll(before);
        assertTrue(events.toString(), events.toString().contains("da_ui_activity_event") && events.toString().contains("Launcher界面"));
    }
}
