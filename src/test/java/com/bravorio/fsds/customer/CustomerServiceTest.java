package com.bravorio.fsds.customer;

import static com.bravorio.fsds.StartAppTest.click;
import static com.bravorio.fsds.StartAppTest.follow;
import static com.bravorio.fsds.customer.FeedbackTest.resolveNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.account.AboutActivity;
import com.bravorio.fsds.account.LauncherActivity;
import com.bravorio.fsds.account.UserCenterFragment;
import com.bravorio.fsds.account.VersionCheckService;
import com.bravorio.fsds.account.WebViewActivity;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.version.R;
import com.galtenor.kxqp.customer.CustomerConsultActivity;
import com.galtenor.kxqp.util.CommonData;
import com.android.tools.DebugMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The customer-service hub and the about page, as the Me tab opens them. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest extends AppTestCase {

    private static MainActivity meTab() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), launcher.getString(R.string.privacy_agree));
        MainActivity main = follow(launcher, MainActivity.class);
        main.tabBar.setSelected(main.tabBar.getTabCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the Me tab's row that shows the text, scrolled to as a user would. */
    public static void tapMeRow(MainActivity main, int textId) {
        RecyclerView list = main.myCenterFragment.getView().findViewById(R.id.user_setting_recycler);
        List<UserCenterFragment.UserSettingBean> rows = main.myCenterFragment.settingAdapter.getDatas();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).itemTextId == textId) {
                list.scrollToPosition(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        click(main.myCenterFragment.getView(), main.getString(textId));
    }

    @Test
    public void hubUsesTheServersHotlineAndOpensEachOption() {
        Map<String, Object> consult = new LinkedHashMap<>();
        consult.put("tel", "4008001234");
        consult.put("reception_time", "9:00-21:00\\nevery day");
        server.setConfig("customer_consult", consult);
        MainActivity main = meTab();
        tap(main.myCenterFragment.getView().findViewById(R.id.contact_us));
        CustomerConsultActivity hub = follow(main, CustomerConsultActivity.class);
        waitFor(() -> !SpM.getString(hub, "customer_service_info", "tel", "").isEmpty(), "the hotline number");

        tap(hub.findViewById(R.id.card2_arrow));
        Intent dial = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        tap(hub.findViewById(R.id.card1_arrow));
        Dialog complaint = ShadowDialog.getLatestDialog();
        tap(complaint.findViewById(R.id.tv_right_btn));
        follow(hub, GetCustomerPhoneActivity.class);
        assertTrue(!complaint.isShowing());

        tap(hub.findViewById(R.id.card4_arrow));
        follow(hub, FeedbackRecordActivity.class);
        tap(hub.findViewById(R.id.card5_arrow));
        WebViewActivity review = follow(hub, WebViewActivity.class);
        assertEquals(CommonData.APP_COMMENT_URL, review.getIntent().getStringExtra("click_url"));

        // A later visit shows the reception hours the server gave.
        CustomerConsultActivity again = Robolectric.buildActivity(CustomerConsultActivity.class).setup().get();
        assertEquals("9:00-21:00\nevery day", ((TextView) again.findViewById(R.id.tv_reception_time)).getText().toString());
    }

    @Test
    public void aboutRowOpensAboutWithRatingAndHiddenTaps() throws Exception {
        MainActivity main = meTab();
        tapMeRow(main, R.string.about_us);
        AboutActivity about = resolveNext(main, AboutActivity.class);
        // The manifest's version and the app's plain name.
        assertEquals("V 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("Second Copies of Apps", about.getApplicationInfo().loadLabel(about.getPackageManager()).toString());

        tap(about.gradeView);
        Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + about.getPackageName(), rate.getDataString());

        // Three quick taps on the version open the debug menu.
        for (int i = 0; i < 3; i++) {
            tap(about.findViewById(R.id.tv_version));
        }
        assertEquals(DebugMenuActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Three quick taps on the app name ask for an A/B test group, kept in a file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int i = 0; i < 3; i++) {
            tap(about.appNameView);
        }
        Dialog group = ShadowDialog.getLatestDialog();
        ((EditText) group.findViewById(R.id.et_nickname)).setText("B");
        tap(group.findViewById(R.id.tv_ok));
        waitFor(() -> !group.isShowing(), "the dialog closes");
        File cfg = new File(Environment.getExternalStorageDirectory(), "." + about.getPackageName() + "/.test.cfg");
        assertEquals("B", new String(Files.readAllBytes(cfg.toPath()), StandardCharsets.UTF_8));
        assertEquals("已更新AB测试分组数据，请清除数据后查看", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheOperatorsGroupThatTheStartsVersionCheckFetched() {
        server.setConfig("shareaddr", Map.of("ai", Map.of("tel", "4008005678", "qg", "987654321")));
        MainActivity main = meTab();
        // The version check the start asked for runs as Android runs the service.
        Intent[] check = new Intent[1];
        waitFor(() -> (check[0] = shadowOf(main.getApplication()).getNextStartedService()) != null
                && VersionCheckService.class.getName().equals(check[0].getComponent().getClassName()), "the start's version check");
        Robolectric.buildService(VersionCheckService.class, check[0]).create().startCommand(0, 1);
        waitFor(() -> SpM.getLong(main, "domain_fetcher", "config_time", 0L) > 0, "the server configuration");
        shadowOf(main.getApplication()).clearNextStartedActivities(); // an update offer, if the server has a release
        tapMeRow(main, R.string.about_us);
        AboutActivity about = resolveNext(main, AboutActivity.class);
        assertEquals("987654321", ((TextView) about.findViewById(R.id.qq_group)).getText().toString());
        server.setConfig("shareaddr", null);
    }
}
