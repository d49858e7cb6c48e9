package com.bravorio.fsds.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.bravorio.fsds.AppTestCase;
import com.bravorio.fsds.HomeGridTest;
import com.bravorio.fsds.StartAppTest;
import com.bravorio.fsds.TestBackend;
import com.bravorio.fsds.account.GetBackPasswordActivity;
import com.bravorio.fsds.ui.MainActivity;
import com.bravorio.fsds.wra.PMW;
import com.bravorio.fsds.account.LockAppActivity;
import com.bravorio.fsds.account.LockAppActivity2;
import com.bravorio.version.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;

/**
 * The clone lock's PIN screen, opened by a VIP from the home grid's privacy-space cell
 * ("show_lock_app" with LockAppActivity as the page to open after the PIN): set a PIN, confirm it,
 * then a wrong PIN is refused and the right one unlocks.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest extends AppTestCase {

    @Before
    public void freeSpace() throws Exception {
        new HomeGridTest().device();
    }

    @Test
    public void setConfirmThenWrongPinRefusedAndRightPinUnlocks() {
        MainActivity main = vipHome();
        LockAppActivity2 set = open(main);
        assertEquals("no PIN yet: set mode", 0, set.mode);
        type(set, 1, 2, 3, 4);
        assertEquals(set.getString(R.string.setting_pwd_two), set.hintView.getText().toString());
        assertFalse(set.isFinishing());
        type(set, 1, 2, 3, 4);
        assertTrue("confirmed PIN closes the screen", set.isFinishing());
        assertEquals("1234", prefs().getString("lockPass_no_username", ""));
        assertOpened(LockAppActivity.class);

        LockAppActivity2 check = open(main);
        assertEquals("PIN stored: check mode", 1, check.mode);
        type(check, 9, 9, 9, 9);
        assertFalse("wrong PIN refused", check.isFinishing());
        assertFalse(check.launchPending);
        assertTrue("digits cleared after the shake", check.inputList.isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        type(check, 1, 2, 3, 4);
        assertTrue(check.launchPending);
        assertOpened(LockAppActivity.class);
        assertTrue("right PIN closes the lock screen", check.isFinishing());
    }

    @Test
    public void differingConfirmationIsRejectedAndNothingSaved() {
        LockAppActivity2 set = open(vipHome());
        type(set, 1, 2, 3, 4);
        type(set, 5, 6, 7, 8);
        assertEquals(set.getString(R.string.setting_error), set.hintView.getText().toString());
        assertFalse(set.isFinishing());
        assertEquals("", prefs().getString("lockPass_no_username", ""));
        assertTrue("must start over", set.savedList.isEmpty());
    }

    @Test
    public void lockedCloneChosenInTheListAsksForThePinBeforeItStarts() {
        MainActivity main = vipHome();
        HomeGridTest.addFromAddPage(main, "Game One");
        HomeGridTest.addFromAddPage(main, "Notes Two");
        LockAppActivity2 set = open(main);
        type(set, 1, 2, 3, 4);
        type(set, 1, 2, 3, 4);
        LockAppActivity list = Robolectric.buildActivity(LockAppActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        HomeGridTest.waitFor(() -> list.adapter != null && list.adapter.getCount() == 2, "clones listed");
        int row = HomeGridTest.GAME.equals(list.apps.get(0).getPackageName()) ? 0 : 1;
        HomeGridTest.waitFor(() -> list.listView.getChildCount() == 2, "rows shown");
        tap(list.listView.getChildAt(row));
        // the list runs the item click after the pressed state
        HomeGridTest.waitFor(() -> !list.loading, "list reloaded");
        assertEquals(HomeGridTest.GAME + "_0", prefs().getString("lock_app_package", ""));
        assertEquals("locked clone listed first", HomeGridTest.GAME, list.apps.get(0).getPackageName());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        HomeGridTest.afterTapGuard(gridTapped);
        View cell = StartAppTest.find(main.getWindow().getDecorView(), "Game One");
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        tap(cell);
        HomeGridTest.idle();
        View option = StartAppTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.install));
        while (!option.hasOnClickListeners()) {
            option = (View) option.getParent();
        }
        tap(option);
        HomeGridTest.idle();
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the PIN is asked", asked);
        assertEquals(LockAppActivity2.class.getName(), asked.getComponent().getClassName());
        assertFalse("not started yet", PMW.getInstance().isAppRunning(0, HomeGridTest.GAME));

        LockAppActivity2 lock = Robolectric.buildActivity(LockAppActivity2.class, asked).setup().get();
        type(lock, 1, 2, 3, 4);
        assertTrue("started after the right PIN", PMW.getInstance().isAppRunning(0, HomeGridTest.GAME));
    }

    @Test
    public void forgottenPinIsResetThroughAnSmsCode() {
        String phone = "13900001234";
        TestBackend.start().store().newAccount(phone, "abc12345");
        prefs().edit().putString("lockPass_no_username", "1234").commit();
        LockAppActivity2 check = open(0);
        tap(check.forgetView);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GetBackPasswordActivity.class.getName(), next.getComponent().getClassName());
        GetBackPasswordActivity forgot = Robolectric.buildActivity(GetBackPasswordActivity.class, next).setup().get();

        forgot.phoneInput.setText(phone);
        tap(forgot.getCodeButton);
        android.content.SharedPreferences codes = forgot.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        HomeGridTest.waitFor(() -> !codes.getString("MSG_CODE_" + phone, "").isEmpty(), "the SMS code");
        forgot.codeInput.setText("000000".equals(codes.getString("MSG_CODE_" + phone, "")) ? "111111" : "000000");
        tap(forgot.nextButton);
        assertFalse("a wrong code is refused", forgot.isFinishing());
        assertEquals("1234", prefs().getString("lockPass_no_username", ""));

        forgot.codeInput.setText(codes.getString("MSG_CODE_" + phone, ""));
        tap(forgot.nextButton);
        assertTrue(forgot.isFinishing());
        assertEquals("PIN cleared", "", prefs().getString("lockPass_no_username", ""));
        Intent reset = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LockAppActivity2.class.getName(), reset.getComponent().getClassName());
        LockAppActivity2 set = Robolectric.buildActivity(LockAppActivity2.class, reset).setup().get();
        assertEquals("a new PIN is set", 0, set.mode);

        // the same from the privacy space's entry (from 1) clears the PIN the lock reads
        prefs().edit().putString("lockPass_no_username", "1234").commit();
        tap(open(1).forgetView);
        GetBackPasswordActivity again = Robolectric.buildActivity(GetBackPasswordActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        again.phoneInput.setText(phone);
        again.codeInput.setText(codes.getString("MSG_CODE_" + phone, ""));
        tap(again.nextButton);
        assertEquals("PIN cleared", "", prefs().getString("lockPass_no_username", ""));
        Intent setAgain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(0, Robolectric.buildActivity(LockAppActivity2.class, setAgain).setup().get().mode);
    }

    /** When the home grid was last tapped (wall clock). */
    private static long gridTapped;

    /** The home page of a VIP (as the server's user info sets the level). */
    private static MainActivity vipHome() {
        com.bravorio.fsds.account.VipUtil.setVipLevel(RuntimeEnvironment.getApplication(), 2);
        return HomeGridTest.home();
    }

    /** The PIN screen as the home grid's privacy-space cell opens it, found through the manifest. */
    private static LockAppActivity2 open(MainActivity main) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        HomeGridTest.afterTapGuard(gridTapped);
        HomeGridTest.tap(main.getWindow().getDecorView(), main.getString(R.string.priv_sz));
        gridTapped = System.currentTimeMillis();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("show_lock_app", intent.getAction());
        assertEquals(LockAppActivity2.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(LockAppActivity2.class, intent).setup().get();
    }

    /** The PIN screen as the lock entry opens it (from 1) or as a locked clone's start does (from 0). */
    private static LockAppActivity2 open(int from) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("show_lock_app");
        intent.setClass(app, LockAppActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putString("targetActivity", LockAppActivity.class.getName());
        intent.putExtras(bundle);
        intent.putExtra("from", from);
        return Robolectric.buildActivity(LockAppActivity2.class, intent).setup().get();
    }

    /** Taps the keypad as laid out: positions 0-8 are 1-9, position 10 is 0. */
    private static void type(LockAppActivity2 lock, int... digits) {
        waitFor(() -> lock.numberGrid.getChildCount() == 12, "the keypad");
        for (int d : digits) {
            int position = d == 0 ? 10 : d - 1;
            tap(lock.numberGrid.getChildAt(position));
            // the grid runs the item click after the pressed state
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void assertOpened(Class<?> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " opened", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("lock_app", Context.MODE_PRIVATE);
    }
}
