/*
 * Checks how the legal HTML pages handle links, using a LegalLinkClient on a bare WebView inside a
 * plain activity. An asset URL must be consumed and must start ModalHtmlInternalLinkActivity, with
 * the asset's file name as the differentiator extra. That activity is then built from that same
 * intent, to confirm it shows the matching title and loads non-empty HTML. Any other URL must also
 * be consumed, and must become an ACTION_VIEW intent that carries the URL unchanged.
 */
package com.bosch.myspin.disconnected.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Legal links of the HTML pages: the app's own legal pages open in the modal HTML screen, other links in the
 * browser.
 */
@RunWith(RobolectricTestRunner.class)
public class LegalLinkPhoneTest {

    @Test
    public void internalLinkOpensModalScreenAndOthersTheBrowser() {
        // setup() drives the activity to resumed, so the WebView gets a live context whose started
        // activities the shadow records.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView page = new WebView(activity);
        LegalLinkClient client = new LegalLinkClient();

        assertTrue(client.shouldOverrideUrlLoading(page, "file:///android_asset/TERMS_OF_USE"));
        // getNextStartedActivity takes intents in the order they were started, so the internal
        // link's intent has to be read before the second URL is handled.
        Intent internal = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModalHtmlInternalLinkActivity.class.getName(), internal.getComponent().getClassName());
        assertEquals("TERMS_OF_USE", internal.getStringExtra("INTERNAL_LINK_DIFFERENTIATOR"));
        ModalHtmlInternalLinkActivity modal =
                Robolectric.buildActivity(ModalHtmlInternalLinkActivity.class, internal).setup().get();
        // Draining the main looper lets any work the modal screen posted during setup run before
        // its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(modal.getString(R.string.terms_of_use_title),
                ((TextView) modal.findViewById(R.id.modal_title)).getText().toString());
        WebView content = modal.findViewById(R.id.modal_content);
        // Only the length is checked: the loaded HTML must be non-empty, whatever it says.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.length() > 0);

        assertTrue(client.shouldOverrideUrlLoading(page, "https://www.example.com/imprint"));
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://www.example.com/imprint", external.getDataString());
    }
}
