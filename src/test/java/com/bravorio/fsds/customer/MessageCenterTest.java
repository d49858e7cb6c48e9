package com.bravorio.fsds.customer;

import static com.bravorio.fsds.StartAppTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.StartAppTest;
import com.bravorio.fsds.account.InfoDetailActivity;
import com.bravorio.fsds.account.LauncherActivity;
import com.bravorio.fsds.account.MessageCenterActivity;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.version.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import message.MessageManager;
import stubs.backend.MessageApi;

/** The message center as the Me tab opens it, listing what the backend replacement holds. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest extends AppTestCase {

    @After
    public void clear() {
        server.setConfig("messages", null);
    }

    @Test
    public void meTabBellListsServerMessagesAndOpensOneAsRead() {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("type", "message");
        fields.put("title", "Maintenance tonight");
        fields.put("content", "The service pauses from 2 to 3 o'clock.");
        fields.put("tail", "The team");
        Map<String, Object> posted = MessageApi.post(server, fields);

        MessageCenterActivity center = openCenterFromTheMeTab();
        assertEquals("Maintenance tonight", center.infoPanel.items.get(0).getTitle());
        assertEquals(1, MessageManager.getInstance().getUnreadCount(center));

        StartAppTest.click(center.getWindow().getDecorView(), "Maintenance tonight");
        InfoDetailActivity detail = follow(center, InfoDetailActivity.class);
        assertEquals("The service pauses from 2 to 3 o'clock.", ((TextView) detail.findViewById(R.id.tv_message_content)).getText().toString());
        assertEquals("The team", detail.tailText.getText().toString());
        assertEquals("read on the device", 0, MessageManager.getInstance().getUnreadCount(center));
        assertEquals(((Number) posted.get("index")).intValue(), center.infoPanel.items.get(0).getId());
    }

    /**
     * A link message that came without its link: a touch on it opens no page, and the message
     * center stays (Android throws for an intent that names no page).
     */
    @Test
    public void linkMessageWithoutALinkOpensNothingAndTheCenterStays() {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("type", "url");
        fields.put("title", "See our new page");
        MessageApi.post(server, fields);

        MessageCenterActivity center = openCenterFromTheMeTab();
        StartAppTest.click(center.getWindow().getDecorView(), "See our new page");

        assertNull(shadowOf(center).getNextStartedActivity());
        assertFalse(center.isFinishing());
    }

    private MessageCenterActivity openCenterFromTheMeTab() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        StartAppTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), launcher.getString(R.string.privacy_agree));
        MainActivity main = follow(launcher, MainActivity.class);
        main.tabBar.setSelected(main.tabBar.getTabCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        tap(main.myCenterFragment.getView().findViewById(R.id.rl_notification_center));
        MessageCenterActivity center = follow(main, MessageCenterActivity.class);
        waitFor(() -> !center.infoPanel.items.isEmpty(), "the message list");
        return center;
    }
}
