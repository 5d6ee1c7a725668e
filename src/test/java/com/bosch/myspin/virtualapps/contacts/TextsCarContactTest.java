package com.bosch.myspin.virtualapps.contacts;

import static com.bosch.myspin.virtualapps.AppsCarSession.list;
import static com.bosch.myspin.virtualapps.AppsCarSession.plain;
import static com.bosch.myspin.virtualapps.AppsCarSession.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bosch.myspin.keyboardlib.AppsContactsProvider;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.virtualapps.AppsCarSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A contact's details on the car (800x480) name each number by its kind in plain words; drawn to
 * target/texts-car-contact.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TextsCarContactTest {

    /**
     * JUnit builds a new instance for every test, so each test gets its own started session, which
     * tearDown stops.
     */
    private final AppsCarSession car = new AppsCarSession().start();

    @After
    public void tearDown() {
        car.stop();
    }

    @Test
    public void theContactDetailsNameTheNumbersInPlainWords() throws Exception {
        AppsContactsProvider.reset();
        Robolectric.setupContentProvider(AppsContactsProvider.class, ContactsContract.AUTHORITY);
        Shadows.shadowOf(car.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        AppsContactsProvider.contact(1, "Anna", "Berg");
        // In ContactsContract, phone type 2 is TYPE_MOBILE and type 1 is TYPE_HOME. The expected
        // labels keep this insertion order: Mobile first, then Home.
        AppsContactsProvider.data(1, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "0711 400", 2);
        AppsContactsProvider.data(1, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "0711 500", 1);
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class,
                car.virtualAppIntent("com.bosch.myspin.contacts")).setup().get();
        // Pending main-thread work is run before connecting, so the activity is fully set up when
        // the car session attaches.
        AppsCarSession.idle();
        car.connect();

        // Waits until at least one contact row is laid out, then taps the first row, which is the
        // only contact.
        settle(list(activity.onPreviousClicked().getView()), 1).getChildAt(0).performClick();
        AppsCarSession.idle();
        // Three rows are expected: one row without a detail label, then one row for each number.
        RecyclerView details = settle(list(activity.onPreviousClicked().getView()), 3);
        // the details cover the contact list beneath them
        assertNotNull(activity.onPreviousClicked().getView().getBackground());

        View root = activity.getWindow().getDecorView();
        // With the qualifiers w800dp-h480dp, the ratio is 800 / 480 ≈ 1.667. A tolerance of 0.01
        // allows only rounding of the decor view's size.
        assertEquals(800f / 480, (float) root.getWidth() / root.getHeight(), 0.01f);
        AppsCarSession.draw(activity, "texts-car-contact.png");
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < details.getChildCount(); i++) {
            TextView label = details.getChildAt(i).findViewById(R.id.detailLabel);
            // Rows without a detailLabel view add "-", so the first row's place stays visible in
            // the joined string.
            labels.append(label == null ? "-" : plain(label.getText())).append('|');
        }
        System.out.println("contact details: " + labels);
        assertEquals("-|Mobile|Home|", labels.toString());
    }
}
