/*
 * Tests CallLogHelper.getCallLog against AppsTableProvider registered under the call log
 * authority. setUp resets the provider's static tables, registers it, declares the calls columns
 * and fills five rows, newest first. Each test then grants or denies READ_CALL_LOG before reading.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Application;
import android.provider.CallLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppsCallLogTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The provider's maps are static, so reset must run before table and row, or rows from
        // earlier tests would remain.
        AppsTableProvider.reset();
        Robolectric.setupContentProvider(AppsTableProvider.class, CallLog.AUTHORITY);
        AppsTableProvider.table("/calls", CallLog.Calls.TYPE, CallLog.Calls.NUMBER, CallLog.Calls.DATE,
                CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.CACHED_NUMBER_LABEL);
        // Dates lie 0, 1, 1.5, 2 and 3 minutes before now, so the insertion order is already
        // newest first. AppsTableProvider ignores sortOrder and returns rows in insertion order.
        long now = System.currentTimeMillis();
        AppsTableProvider.row("/calls", CallLog.Calls.MISSED_TYPE, "0301234", now, "Anna", 2, null);
        AppsTableProvider.row("/calls", CallLog.Calls.INCOMING_TYPE, "0301234", now - 60000, "Anna", 2, null);
        // A call with an empty number and no cached name, placed between the two calls of 0301234
        // and the call of 0409876.
        AppsTableProvider.row("/calls", CallLog.Calls.OUTGOING_TYPE, "", now - 90000, null, 0, null);
        AppsTableProvider.row("/calls", CallLog.Calls.OUTGOING_TYPE, "0409876", now - 120000, null, 0, "Boat");
        AppsTableProvider.row("/calls", CallLog.Calls.INCOMING_TYPE, "0301234", now - 180000, "Anna", 2, null);
    }

    @Test
    public void recentCallsMergeOnlyAdjacentCallsOfOneNumber() {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);

        ArrayList<CallLogEntry> entries = CallLogHelper.getCallLog(app);

        // Five rows give three entries. The first two calls of 0301234 merge, with count 2 and the
        // newest call's missed type. The empty-number row adds no entry of its own. The last call
        // of 0301234 stays separate with count 1, because another number's call lies between.
        assertEquals(3, entries.size());
        assertEquals("Anna", entries.get(0).getContactName());
        assertEquals(2, entries.get(0).getCount());
        assertEquals(CallLog.Calls.MISSED_TYPE, entries.get(0).getCallType());
        // no cached name: the number is shown, and a custom type shows the cached label
        assertEquals("0409876", entries.get(1).getContactName());
        assertEquals("Boat", entries.get(1).getContactLabel());
        assertEquals(1, entries.get(2).getCount());
    }

    @Test
    public void recentCallsNeedTheCallLogPermission() {
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);

        // Without the permission the result is null, not an empty list, so callers must check for
        // null.
        assertNull(CallLogHelper.getCallLog(app));
    }
}
