/*
 * Builds a DialogCreator in a running activity with the usage-expired title and message ids and
 * shows it with showDefault. The test then checks that each string ended up in its own TextView.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The phone's dialogs (usage expired, region not supported, connection error) pass the title
 * first and the message second, and a listener setter shows the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogCreatorOrderTest {

    @Test
    public void titleComesFirstAndOkListenerShowsDialog() {
        // setup takes the activity through create, start and resume, so it can show a dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogCreator dialog = new DialogCreator(activity, true,
                R.string.usage_expired_title, R.string.usage_expired_message);
        dialog.showDefault();

        // Confirms showDefault displayed the dialog before its views are read.
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.usage_expired_title),
                ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        assertEquals(activity.getString(R.string.usage_expired_message),
                ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());
        // A dismissed dialog leaves the server SDK's connection listeners, which outlive this test.
        dialog.dismiss();
    }
}
