/*
 * Passes ACRA CrashReportData straight to SharedPreferenceSender and reads it back with
 * LastCrashEventLoader. The first test checks that a complete report yields one CRASH event and
 * that loading it consumes it. The second checks that a report with a stack trace but no crash
 * date leaves nothing to load.
 */
package com.bosch.myspin.disconnected.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.bosch.myspin.launcherlib.internal.cloud.analytics.AnalyticsEvent;
import com.bosch.myspin.launcherlib.internal.cloud.analytics.LastCrashEventLoader;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.EventType;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A crash is kept for analytics: the launcher reads the last one back once as a CRASH event.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashForAnalyticsPhoneTest {

    @Test
    public void lastCrashIsReadBackOnceAsCrashEvent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CrashReportData data = new CrashReportData();
        data.put(ReportField.USER_CRASH_DATE, "2026-12-14T20:00:00.000+00:00");
        data.put(ReportField.STACK_TRACE, "java.lang.IllegalStateException: boom");
        data.put(ReportField.PACKAGE_NAME, "com.bosch.myspin.launcherapp");
        new SharedPreferenceSender().send(context, data);

        AnalyticsEvent event = LastCrashEventLoader.loadLastCrashEvent(context);
        assertEquals(EventType.CRASH, event.getEventType());
        // A second load returns null because the first load removed the stored crash.
        assertNull(LastCrashEventLoader.loadLastCrashEvent(context));
    }

    @Test
    public void reportWithoutCrashDateIsNotKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CrashReportData data = new CrashReportData();
        data.put(ReportField.STACK_TRACE, "java.lang.IllegalStateException: boom");
        // Each Robolectric test starts with fresh preferences, so a null here comes from this
        // report alone.
        new SharedPreferenceSender().send(context, data);
        assertNull(LastCrashEventLoader.loadLastCrashEvent(context));
    }
}
