package com.bravorio.fsds.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.HomeGridTest;
import com.bravorio.fsds.StartAppTest;
import com.bravorio.fsds.account.MessageCenterActivity;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.fsds.wra.PMW;
import com.bravorio.version.R;
import com.galtenor.kxqp.ui.OfficalAccountManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.backend.MessageApi;

/** Screens of another version that the program reaches from its own. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest extends AppTestCase {

    private static final String WECHAT = "com.tencent.mm";

    @Test
    public void officialAccountMessageEntersTheSignedInWeChatClone() throws Exception {
        MessageCenterActivity center = messageCenter(true);
        assertFalse(PMW.getInstance().isAppRunning(0, WECHAT));
        StartAppTest.click(center.getWindow().getDecorView(), "Our official account");
        StartAppTest.follow(center, OfficalAccountManagerActivity.class);
        HomeGridTest.waitFor(() -> PMW.getInstance().isAppRunning(0, WECHAT), "the WeChat clone entered");
    }

    @Test
    public void officialAccountMessageSeesTheWeChatCloneSignInAfterARefusal() throws Exception {
        MessageCenterActivity center = messageCenter(false);
        StartAppTest.click(center.getWindow().getDecorView(), "Our official account");
        assertEquals(center.getString(R.string.jump_to_wechat_offical_account), ShadowToast.getTextOfLatestToast());
        assertNull("not signed in: nothing started", shadowOf(center).getNextStartedActivity());
        cloneSignedIn(center, true);
        StartAppTest.click(center.getWindow().getDecorView(), "Our official account");
        StartAppTest.follow(center, OfficalAccountManagerActivity.class);
        HomeGridTest.waitFor(() -> PMW.getInstance().isAppRunning(0, WECHAT), "the WeChat clone entered");
    }

    /** The WeChat clone of space 0 signed in or not: its preferences in the engine's folder say so. */
    private static void cloneSignedIn(Context context, boolean signedIn) throws Exception {
        File prefs = new File(context.getApplicationInfo().dataDir,
                "gameplugins/" + WECHAT + "/shared_prefs/" + WECHAT + "_preferences.xml");
        prefs.getParentFile().mkdirs();
        Files.write(prefs.toPath(), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n"
                + "<map><boolean name=\"isLogin\" value=\"" + signedIn + "\" /></map>").getBytes(StandardCharsets.UTF_8));
    }

    /** WeChat cloned in space 0, an official-account message posted, the Me tab's message center open. */
    private MessageCenterActivity messageCenter(boolean signedIn) throws Exception {
        MainActivity main = HomeGridTest.home();
        HomeGridTest.install(WECHAT, "WeChat");
        main.sendBroadcast(new Intent(main.getPackageName() + ".action.add.local.app"));
        HomeGridTest.idle();
        cloneSignedIn(main, signedIn);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("type", "official");
        fields.put("title", "Our official account");
        fields.put("targetActivity", "0");
        fields.put("wx", 1);
        fields.put("url", "https://example.org/official");
        MessageApi.post(server, fields);

        main.tabBar.setSelected(main.tabBar.getTabCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        tap(main.myCenterFragment.getView().findViewById(R.id.rl_notification_center));
        MessageCenterActivity center = StartAppTest.follow(main, MessageCenterActivity.class);
        HomeGridTest.waitFor(() -> !center.infoPanel.items.isEmpty(), "the message list");
        return center;
    }
}
