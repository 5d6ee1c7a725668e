/*
 * Checks the visible texts of the main screen's pages with native graphics on, so each page is
 * both rendered to a PNG and read back as text. open clicks the drawer row for a page class and
 * waits past the navigation window. draw writes the PNG through MainScreenRule.draw and gathers
 * the text of every shown TextView in the decor view, walked depth first by collect. Most
 * assertions use contains on the list, so the wanted text must equal a whole view's text. The
 * info-end check instead searches the joined string for a phrase.
 */
package com.bosch.myspin.disconnected.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.disconnected.launcher.settings.MainSettingsFragment;
import com.bosch.myspin.keyboardlib.ConnectivityPageFragment;
import com.bosch.myspin.keyboardlib.InfoListFragment;
import com.bosch.myspin.launcherapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's main screen, its help, settings and info pages show plain texts (no product name, no
 * resource names); each is drawn to target/texts-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextsPhoneTest {

    @Rule
    public MainScreenRule mainScreen = new MainScreenRule();

    @Test
    public void mainScreenHelpSettingsAndInfoReadAsPlainText() throws Exception {
        DisconnectedMySpinServiceControlActivity activity = mainScreen.start();
        DisconnectedFragment main = MainScreenRule.drawerHost(activity);
        List<String> texts = draw(activity, "main");
        // The list's toString is the failure message, so a failing check prints every text that
        // was found.
        assertTrue(texts.toString(), texts.contains("Help with the connection"));

        texts = open(activity, main, MainSettingsFragment.class, "settings");
        assertTrue(texts.toString(), texts.contains("Keyboards"));
        open(activity, main, InfoListFragment.class, "info");
        // The opened page sits in the toolbar container among the drawer host's child fragments.
        InfoListFragment info = (InfoListFragment) main.getChildFragmentManager().findFragmentById(R.id.toolbar);
        ListView infoList = info.getView().findViewById(R.id.infoList);
        // Selecting the last row scrolls the list so that its final entries are laid out; the idle
        // below lets that scroll settle before drawing.
        infoList.setSelection(infoList.getCount() - 1);
        // (the main screen takes no second navigation within 350 ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        texts = draw(activity, "info-end");
        // The joined string is searched here, so the phrase may be part of a longer text.
        assertTrue(texts.toString(), texts.toString().contains("You find both documents in this list."));
        // Row 0 of the info list opens the version page; its list is then scrolled to the end the
        // same way.
        info.onItemClick(infoList, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ListView versions = main.getChildFragmentManager().findFragmentById(R.id.toolbar).getView()
                .findViewById(R.id.versionInfoList);
        versions.setSelection(versions.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        texts = draw(activity, "info-version");
        assertTrue(texts.toString(), texts.contains("Bundled version"));
    }

    @Test
    public void theConnectionHelpReadsAsPlainText() throws Exception {
        DisconnectedMySpinServiceControlActivity activity = mainScreen.start();
        // showSetupFragment is called directly to show the connection help on the screen.
        activity.showSetupFragment();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = draw(activity, "help");
        assertTrue(texts.toString(), texts.contains("Connect your phone to the car over Bluetooth and Wi-Fi."));
        assertTrue(texts.toString(), texts.contains("More help for Car Launcher is on our website."));
    }

    @Test
    public void theDrawersHelpPageAfterTheSetupReadsAsPlainText() throws Exception {
        // The connection setup is marked finished before start, and the help is then opened as a
        // drawer page.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setConnectionSetupFinished(true);
        DisconnectedMySpinServiceControlActivity activity = mainScreen.start();
        List<String> texts = open(activity, MainScreenRule.drawerHost(activity), ConnectivityPageFragment.class, "help-page");
        assertTrue(texts.toString(), texts.contains("Connect your phone to the car over Bluetooth and Wi-Fi."));
    }

    /** Opens the drawer's page of the given type and draws the screen. */
    private static List<String> open(DisconnectedMySpinServiceControlActivity activity, DisconnectedFragment main,
                                     Class<?> page, String name) throws Exception {
        // drawerRow fails the test if no row opens the page. The 400 ms idle passes the 350 ms
        // window in which the screen takes no second navigation.
        main.onItemClick(null, null, MainScreenRule.drawerRow(main, page), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return draw(activity, name);
    }

    /** Draws the screen at the phone's default size into target/texts-NAME.png; returns its texts. */
    private static List<String> draw(DisconnectedMySpinServiceControlActivity activity, String name) throws Exception {
        MainScreenRule.draw(activity, "texts-" + name);
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // Newlines are turned into spaces only in the printed line; the returned texts keep them.
        System.out.println(name + ": " + texts.toString().replace('\n', ' '));
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Only TextViews that are visible together with all their ancestors are kept, buttons and
        // other subclasses included. The walk still descends into hidden groups, whose children
        // then fail isShown.
        if (view.isShown() && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
