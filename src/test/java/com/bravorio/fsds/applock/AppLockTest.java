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

import com.bravorio.fsds.TestBackend;
import com.bravorio.fsds.account.LockAppActivity;
import com.bravorio.fsds.account.LockAppActivity2;
import com.bravorio.version.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The clone lock's PIN screen, opened with the intent the app list's lock entry sends
 * ("show_lock_app" with LockAppActivity as the page to open after the PIN): set a PIN, confirm it,
 * then a wrong PIN is refused and the right one unlocks.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Before
    public void freeSpace() {
        TestBackend.freshProcess();
    }

    @Test
    public void setConfirmThenWrongPinRefusedAndRightPinUnlocks() {
        LockAppActivity2 set = open();
        assertEquals("no PIN yet: set mode", 0, set.mode);
        type(set, 1, 2, 3, 4);
        assertEquals(set.getString(R.string.setting_pwd_two), set.hintView.getText().toString());
        assertFalse(set.isFinishing());
        type(set, 1, 2, 3, 4);
        assertTrue("confirmed PIN closes the screen", set.isFinishing());
        assertEquals("1234", prefs().getString("lockPass_no_username", ""));
        assertOpened(LockAppActivity.class);

        LockAppActivity2 check = open();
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
        LockAppActivity2 set = open();
        type(set, 1, 2, 3, 4);
        type(set, 5, 6, 7, 8);
        assertEquals(set.getString(R.string.setting_error), set.hintView.getText().toString());
        assertFalse(set.isFinishing());
        assertEquals("", prefs().getString("lockPass_no_username", ""));
        assertTrue("must start over", set.savedList.isEmpty());
    }

    private static LockAppActivity2 open() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("show_lock_app");
        intent.setClass(app, LockAppActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putString("targetActivity", LockAppActivity.class.getName());
        intent.putExtras(bundle);
        intent.putExtra("from", 1);
        return Robolectric.buildActivity(LockAppActivity2.class, intent).setup().get();
    }

    /** Taps the keypad as laid out: positions 0-8 are 1-9, position 10 is 0. */
    private static void type(LockAppActivity2 lock, int... digits) {
        for (int d : digits) {
            int position = d == 0 ? 10 : d - 1;
            lock.numberGrid.performItemClick(null, position, 0);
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
