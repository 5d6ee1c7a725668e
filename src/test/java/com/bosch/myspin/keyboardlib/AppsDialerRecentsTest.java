/*
 * Runs RecentsFragment inside Host, with the call log served by AppsTableProvider, and checks both
 * the list shown and what a click hands back. Host implements DeviceEventListener and
 * DialerCallbacks, and only filterContacts stores its arguments, which is how the test sees the
 * dialled number. The test seeds two calls and attaches the fragment. It then pumps the main
 * looper until the list has an adapter and two laid-out rows, and only then asserts.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.virtualapps.dialer.DialerCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppsDialerRecentsTest {

    /** Stands in for the dialer activity's side of the recents page: it records what is dialled. */
    public static class Host extends FragmentActivity implements DeviceEventListener, DialerCallbacks {
        String dialledName;
        String dialledNumber;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            // The frame takes R.id.content_frame so the fragment transaction below finds a
            // container with that id.
            frame.setId(R.id.content_frame);
            setContentView(frame);
        }

        @Override public void showFragment(BaseFragment fragment) { }
        /**
         * Stores both arguments. The test reads dialledNumber after the row click.
         */
        @Override public void filterContacts(String text, String number) { dialledName = text; dialledNumber = number; }
        @Override public void onTodayClicked() { }
        @Override public void onDeviceConnected(FocusAwareDialog device) { }
        @Override public void onDeviceDisconnected(FocusAwareDialog device) { }
        /**
         * isSupported is false, isActive true and focus mode off. The remaining callbacks do
         * nothing.
         */
        @Override public boolean isSupported() { return false; }
        @Override public boolean isActive() { return true; }
        @Override public void showDialog(FocusAwareDialog dialog) { }
        @Override public void dismissDialog(FocusAwareDialog dialog) { }
        @Override public boolean isFocusModeActive() { return false; }
    }

    @Test
    public void recentCallsListTheCallLogAndAClickDialsTheNumber() throws Exception {
        AppsTableProvider.reset();
        Robolectric.setupContentProvider(AppsTableProvider.class, CallLog.AUTHORITY);
        AppsTableProvider.table("/calls", CallLog.Calls.TYPE, CallLog.Calls.NUMBER, CallLog.Calls.DATE,
                CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.CACHED_NUMBER_LABEL);
        long now = System.currentTimeMillis();
        // The newest call has a cached name; the older missed call has only a number.
        AppsTableProvider.row("/calls", CallLog.Calls.INCOMING_TYPE, "0711400400", now, "Car Service", 3, null);
        AppsTableProvider.row("/calls", CallLog.Calls.MISSED_TYPE, "0301234", now - 60000, null, 0, null);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);

        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        RecentsFragment recents = new RecentsFragment();
        // commitNow attaches the fragment synchronously, so recents.recyclerView can be read in
        // the loop right away.
        host.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, recents).commitNow();

        RecyclerView list = null;
        // The loop stops once the list exists, has an adapter and at least two children, or after
        // 100 rounds of about 20 ms, roughly two seconds. The sleep gives background work time,
        // and idle runs what it posts to the main looper. If the loop runs out, list may still be
        // null or empty, and the assertions below throw or fail.
        for (int i = 0; i < 100 && (list == null || list.getAdapter() == null || list.getChildCount() < 2); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            list = recents.recyclerView;
            if (list != null) {
                // Explicit measure and layout make the RecyclerView create the child views that
                // getChildCount counts and getChildAt reads below.
                list.measure(1000, 2000);
                list.layout(0, 0, 1000, 2000);
            }
        }

        assertEquals(2, list.getAdapter().getItemCount());
        TextView firstName = list.getChildAt(0).findViewById(R.id.callLogName);
        // Rows are shown newest first, so the named incoming call comes first.
        assertEquals("Car Service", firstName.getText().toString());

        // Clicking the second row, the missed call with no cached name, must hand its number to
        // filterContacts.
        list.getChildAt(1).performClick();
        assertEquals("0301234", host.dialledNumber);
    }
}
