package com.bravorio.fsds.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import com.bravorio.fsds.TestBackend;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpMTest {

    @Before
    public void freshProcess() {
        TestBackend.freshProcess();
    }

    @Test
    public void writesAndReadsBackEachType() {
        Context context = RuntimeEnvironment.getApplication();
        SpM.putString(context, "app_info", "name", "clone");
        SpM.putInt(context, "app_info", "count", 3, false);
        SpM.putLong(context, "alipay", "trial_endTime", 42L);
        SpM.putBoolean(context, "app_info", "flag", true);
        assertEquals("clone", SpM.getString(context, "app_info", "name", ""));
        assertEquals(3, SpM.getInt(context, "app_info", "count", 0));
        assertEquals(42L, SpM.getLong(context, "alipay", "trial_endTime", 0));
        assertTrue(SpM.getBoolean(context, "app_info", "flag", false));
        SpM.remove(context, "app_info", "flag");
        assertFalse(SpM.getBoolean(context, "app_info", "flag", false));
        assertEquals(3, context.getSharedPreferences("app_info", Context.MODE_PRIVATE).getInt("count", 0));
    }
}
