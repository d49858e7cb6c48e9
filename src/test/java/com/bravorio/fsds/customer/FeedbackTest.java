package com.bravorio.fsds.customer;

import static com.bravorio.fsds.StartAppTest.click;
import static com.bravorio.fsds.StartAppTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.bravorio.fsds.TestBackend;
import com.bravorio.fsds.account.LauncherActivity;
import com.bravorio.fsds.account.UserCenterFragment;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.version.R;
import com.galtenor.kxqp.customer.CustomerConsultActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;

/**
 * Feedback as a user sends it: the Me tab's customer-service row, the consult screen's feedback card
 * and its dialog, then the form, which sends through FeedbackManager to the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private static BackendServer server;

    @BeforeClass
    public static void backend() {
        server = TestBackend.start();
    }

    @Before
    public void freeSpace() {
        TestBackend.freshProcess();
    }

    @Test
    public void meTabCustomerServiceSendsFeedbackToTheServer() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), launcher.getString(R.string.privacy_agree));
        MainActivity main = follow(launcher, MainActivity.class);
        main.tabBar.setSelected(main.tabBar.getTabCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The Me tab's customer-service row, as its click handler runs it.
        UserCenterFragment.UserSettingBean row = null;
        for (UserCenterFragment.UserSettingBean bean : main.myCenterFragment.settingAdapter.getDatas()) {
            if (bean.itemTextId == R.string.consult_customer_service) {
                row = bean;
            }
        }
        assertNotNull("customer service row on the Me tab", row);
        row.listener.onClick(main.myCenterFragment.getView());
        CustomerConsultActivity consult = follow(main, CustomerConsultActivity.class);

        consult.findViewById(R.id.card3_arrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog promise = ShadowDialog.getLatestDialog();
        assertTrue(promise.isShowing());
        promise.findViewById(R.id.tv_btn).performClick();
        FeedbackActivity2 form = follow(consult, FeedbackActivity2.class);

        int before = server.store().feedback.size();
        form.phoneEditText.setText("13812345678");
        form.contentEditText.setText("The clone does not start after the update.");
        form.submitButton.performClick();
        Map<String, Object> sent = awaitFeedback(form, before);
        assertEquals("The clone does not start after the update.", sent.get("content"));
        assertEquals("13812345678", sent.get("contact"));
        assertEquals(1, ((Number) sent.get("category")).intValue());
        assertTrue("form closes after sending", form.isFinishing());
    }

    @Test
    public void contactMustBePhoneOrQqAndContentAtMost200() {
        FeedbackActivity2 form = Robolectric.buildActivity(FeedbackActivity2.class).setup().get();
        View hint = form.telHint;
        form.contentEditText.setText("ab");

        form.phoneEditText.setText("12345");
        assertEquals("bad phone shows the hint", View.VISIBLE, hint.getVisibility());
        form.phoneEditText.setText("13812345678");
        assertEquals(View.GONE, hint.getVisibility());
        assertTrue(form.isValidPhone("13812345678"));
        assertFalse(form.isValidPhone("12812345678"));
        assertTrue(form.isValidQq("10001"));
        assertFalse(form.isValidQq("01234"));
        assertFalse(form.isValidQq("1234"));

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 201; i++) {
            text.append('x');
        }
        form.contentEditText.setText(text);
        int before = server.store().feedback.size();
        form.submitButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(form.getString(R.string.error_feedback_content_long), ShadowToast.getTextOfLatestToast());
        form.contentEditText.setText("");
        form.submitButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(form.getString(R.string.error_feedback_content), ShadowToast.getTextOfLatestToast());
        assertEquals("nothing sent", before, server.store().feedback.size());
        assertFalse(form.isFinishing());
    }

    @Test
    public void qqContactIsSentAndAnyOtherContactIsDropped() {
        FeedbackActivity2 form = Robolectric.buildActivity(FeedbackActivity2.class).setup().get();
        int before = server.store().feedback.size();
        form.phoneEditText.setText("10001");
        form.contentEditText.setText("Sent with a QQ number.");
        assertFalse("a QQ number alone leaves the button disabled", form.submitButton.isEnabled());
        form.submitButton.performClick();
        assertEquals("10001", awaitFeedback(form, before).get("contact"));

        FeedbackActivity2 second = Robolectric.buildActivity(FeedbackActivity2.class).setup().get();
        before = server.store().feedback.size();
        second.phoneEditText.setText("call me");
        second.contentEditText.setText("Sent with no usable contact.");
        second.submitButton.performClick();
        Map<String, Object> sent = awaitFeedback(second, before);
        assertEquals("Sent with no usable contact.", sent.get("content"));
        assertEquals("", sent.get("contact"));
    }

    /** Runs the main looper until the form's background send has reached the server and come back. */
    private Map<String, Object> awaitFeedback(FeedbackActivity2 form, int before) {
        long deadline = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        List<Map<String, Object>> all = server.store().feedback;
        while (System.nanoTime() < deadline && !(all.size() > before && form.isFinishing())) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.yield();
        }
        assertTrue("feedback reached the server", all.size() > before);
        Map<String, Object> sent = all.get(all.size() - 1);
        assertNotNull(sent);
        return sent;
    }
}
