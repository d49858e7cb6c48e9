package com.bravorio.fsds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravorio.fsds.account.LauncherActivity;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.version.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start as Android runs it: the manifest's Application, the launcher activity, the privacy
 * dialog, then the main screen with its tabs. Run alone it is the README's start command: it prints the
 * texts on the home screen and saves a screenshot to target/start-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTestCase {

    @Test
    public void firstStartAgreesAndReachesTheHomeTabs() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull("privacy dialog on first start", privacy);
        assertTrue(privacy.isShowing());
        click(privacy.getWindow().getDecorView(), launcher.getString(R.string.privacy_agree));

        MainActivity main = follow(launcher, MainActivity.class);
        View root = main.getWindow().getDecorView();
        List<String> texts = texts(root, new ArrayList<>());
        assertEquals(3, main.tabBar.getTabCount());
        assertTrue("home page shown", main.mainFragment != null && main.mainFragment.isAdded());
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.vip_user)));
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.my_user_center)));
        System.out.println("Home screen texts: " + texts);
        screenshot(root, new File("target/start-home.png"));
    }

    @Test
    public void disagreeingClosesTheLauncher() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        click(privacy.getWindow().getDecorView(), launcher.getString(R.string.privacy_disagree));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog retain = ShadowDialog.getLatestDialog();
        if (retain != privacy && retain.isShowing()) {
            click(retain.getWindow().getDecorView(), launcher.getString(R.string.privacy_exit));
        }
        assertTrue(launcher.isFinishing());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void secondStartSkipsThePrivacyDialogAndTabsSwitch() {
        LauncherActivity first = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), first.getString(R.string.privacy_agree));
        follow(first, MainActivity.class);
        ShadowDialog.reset();

        LauncherActivity second = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no privacy dialog on a second start", dialog == null || !dialog.isShowing());
        MainActivity main = follow(second, MainActivity.class);
        main.tabBar.setSelected(main.tabBar.getTabCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.fragments.size() - 1, main.viewPager.getCurrentItem());
    }

    /** Follows the activities that each started one starts, until one of the given class runs. */
    public static <T extends Activity> T follow(Activity from, Class<T> target) {
        Activity current = from;
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(current).getNextStartedActivity();
            }
            assertNotNull("nothing started after " + current.getClass().getName(), next);
            String name = next.getComponent().getClassName();
            if (name.equals(target.getName())) {
                return Robolectric.buildActivity(target, next).setup().get();
            }
            try {
                Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(target.getName() + " never started");
    }

    public static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view with text " + text + " in " + texts(root, new ArrayList<>()), view);
        tap(view);
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    static void screenshot(View root, File file) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
