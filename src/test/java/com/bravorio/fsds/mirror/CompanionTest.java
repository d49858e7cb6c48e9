package com.bravorio.fsds.mirror;

import static com.bravorio.fsds.mirror.MirrorTest.GAME;
import static com.bravorio.fsds.mirror.MirrorTest.idle;
import static com.bravorio.fsds.mirror.MirrorTest.install;
import static com.bravorio.fsds.AppTestCase.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.TestBackend;
import com.bravorio.fsds.account.AbiManager;
import com.bravorio.fsds.account.AppItem;
import com.bravorio.fsds.account.BuiltinAppResources;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.permission.util.IHU;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.fsds.wra.PMW;
import com.galtenor.kxqp.model.AssistantInfoBean;
import com.galtenor.kxqp.sdk.Launch64Activity;
import com.galtenor.kxqp.sdk.PermissionRequestActivity;
import com.galtenor.kxqp.ui.InitialData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVMRuntime;

import java.io.File;
import java.nio.file.Files;

/** The 64-bit companion app and built-in apps that the app downloads before their first start. */
@RunWith(RobolectricTestRunner.class)
public class CompanionTest extends AppTestCase {

    @Before
    public void device() throws Exception {
        // a new process sets GameUtil up again (and the main screen then checks in the 64-bit companion)
        org.robolectric.util.ReflectionHelpers.setStaticField(com.bravorio.version.GameUtil.class, "initialized", false);
        install(GAME, GAME + ".MainActivity");
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts bytes on the backend's file route and returns their address. */
    private static String serve(String key, byte[] data) {
        TestBackend.start().store().files.put(key, data);
        return TestBackend.start().baseUrl() + "/files/" + key;
    }

    /** A minimal real apk of pkg, made with aapt (which the build uses too). */
    private static byte[] apkOf(String pkg) throws Exception {
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + pkg + "\"><application android:label=\"Tool\"/></manifest>").getBytes());
        File apk = new File(dir, "out.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals("aapt", 0, aapt.waitFor());
        return Files.readAllBytes(apk.toPath());
    }

    @Test
    public void sixtyFourBitCloneIsHandedToTheCompanionWhichTheStartRecorded() throws Exception {
        String companion = app().getPackageName() + ".b64";
        install(companion, Launch64Activity.class.getName());
        MainActivity main = MirrorTest.homeWith(GAME);
        assertEquals("companion version recorded at start", 7, SpM.getInt(main, "abi_config", "assistant_apk_ver", 0));

        // this process is 32-bit: a 64-bit clone is not started here but by the companion
        ShadowVMRuntime.setIs64Bit(false);
        boolean[] startedHere = {false};
        AbiManager.checkAndLaunch(main, InitialData.getInstance(main).getAppInfo(-1, 0, GAME, true), () -> startedHere[0] = true);
        assertFalse(startedHere[0]);
        Intent handoff = shadowOf(app()).getNextStartedActivity();
        assertEquals(new ComponentName(companion, PermissionRequestActivity.class.getName()), handoff.getComponent());
        assertEquals(GAME, handoff.getStringExtra("pkg"));

        // the companion (same code) asks for storage, then gives the clone to its engine service
        shadowOf(app()).clearStartedServices();
        ActivityController<PermissionRequestActivity> screen = Robolectric.buildActivity(PermissionRequestActivity.class,
                new Intent(handoff).setComponent(new ComponentName(app(), PermissionRequestActivity.class))).setup();
        assertEquals("storage asked for", "android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(app()).getNextStartedActivity().getAction());
        screen.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent service = shadowOf(app()).getNextStartedService();
        assertNotNull("engine service started", service);
        assertEquals(app().getPackageName() + ".action.plta64", service.getAction());
        assertEquals(GAME, service.getStringExtra("pkg"));
        screen.pause();
        assertTrue("type 2 closes once it leaves the front", screen.get().isFinishing());
        // its launcher screen only works inside a companion package
        assertTrue(Robolectric.buildActivity(Launch64Activity.class).setup().get().isFinishing());

        // a new companion offered by the server is downloaded and handed to the installer
        AssistantInfoBean offer = new AssistantInfoBean();
        offer.setApkInfo(new AssistantInfoBean.ApkInfo());
        offer.getApkInfo().setUrl(serve("b64/companion.apk", "companion apk".getBytes()));
        AbiManager.downloadAssistant(main, offer);
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, "installer");
        Intent installer = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        File apk = new File(com.bravorio.version.VersionManager.getApkDir(main), companion + ".apk");
        assertArrayEquals("companion apk".getBytes(), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void builtinAppIsDownloadedIntoTheCacheAddedToItsSpaceAndStarted() throws Exception {
        String tool = "org.example.tool";
        install(tool, tool + ".Main");
        MainActivity main = MirrorTest.homeWith(GAME);
        // a built-in entry with a download address (loadBuiltinApps itself lists only the unblock tool)
        AppItem entry = new AppItem(String.valueOf(tool.hashCode()), "1.0", "0", "Tool", tool, 5, 1, 0, 1);
        entry.downloadUrl = serve("apps/tool.apk", apkOf(tool));
        BuiltinAppResources.apps.add(entry);
        shadowOf(app()).clearNextStartedActivities();

        com.bravorio.fsds.app.platforms.ASM.startCloudApp(main, entry, main.mainFragment.appAdapter.startupManager);
        assertTrue("progress dialog", IHU.N().isShowing());
        waitFor(() -> IHU.N() == null || !IHU.N().isShowing(), "progress dialog closed");
        idle();
        assertTrue("tool added to space 0", PMW.getInstance().isInstalled(0, tool));
        assertTrue(new File(com.bravorio.fsds.account.DownloadUtil.makeAppCache(main, tool)).isFile());
        assertFalse("download no longer running", IHU.J().containsKey(tool));
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, "tool started");
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(tool, started.getComponent().getPackageName());
    }
}
