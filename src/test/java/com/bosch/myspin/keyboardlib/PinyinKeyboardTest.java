/*
 * The pinyin keyboard is driven by calling its button down and up handlers directly, after setUp
 * registers it, fetches it from KeyboardRegister for Locale.CHINESE, binds it to a plain EditText
 * and shows it. Results are read from the EditText's text and selection and from the labels of the
 * candidate (flyin) buttons. KnobSession answers as the SDK's service binder, so the last test can
 * feed D-pad and Enter key events to the keyboard as knob input.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.widget.EditText;

import com.bosch.myspin.keyboardlib.uielements.MySpinKeyboardButton;
import com.bosch.myspin.keyboardlib.uielements.keyboardinterface.KeyboardExtension;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.myspin.serversdk.uielements.keyboardinterface.KeyboardRegister;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PinyinKeyboardTest {

    private EditText editText;
    private PinyinKeyboardView keyboard;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editText = new EditText(activity);
        PinyinKeyboardRegistrar.register();
        // The knob test also relies on this registration, since it fetches the same extension
        // without registering again.
        KeyboardExtension extension = KeyboardRegister.getInstance().getExternalKeyboard(Locale.CHINESE);
        keyboard = (PinyinKeyboardView) extension.createKeyboard(activity, 800, 480);
        extension.setEditText(editText);
        extension.show();
    }

    /**
     * An unknown label fails the test with an AssertionError naming it, instead of a null pointer
     * later.
     */
    private MySpinKeyboardButton button(List<MySpinKeyboardButton> buttons, String text) {
        for (MySpinKeyboardButton button : buttons) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * A press is a down event then an up event on the same button, bypassing touch dispatch.
     */
    private void press(String key) {
        MySpinKeyboardButton button = button(keyboard.getMainButtons(), key);
        keyboard.doHandleButtonDownEvent(button);
        keyboard.doHandleButtonUpEvent(button);
    }

    private List<String> flyinTexts() {
        List<String> texts = new ArrayList<>();
        for (MySpinKeyboardButton button : keyboard.getFlyinButtons()) {
            texts.add(button.getText());
        }
        return texts;
    }

    @Test
    public void typesPinyinChoosesHanziAndPredictsTheNextCharacter() {
        // N is pressed because the keyboard opens shifted, yet the composed pinyin is lower case.
        for (String key : new String[] {"N", "i", "h", "a", "o"}) {
            press(key);
        }
        // the composing pinyin stays selected while candidates fly in
        assertEquals("nihao", editText.getText().toString());
        assertEquals(0, editText.getSelectionStart());
        assertEquals(5, editText.getSelectionEnd());
        assertEquals("你好", flyinTexts().get(0));
        assertTrue(flyinTexts().contains("你"));

        // choosing "你" fixes the first syllable and offers the rest
        keyboard.doHandleButtonUpEvent(button(keyboard.getFlyinButtons(), "你"));
        // Only ni is replaced by 你; hao stays composed and its candidate 好 now leads the list.
        assertEquals("你hao", editText.getText().toString());
        assertEquals("好", flyinTexts().get(0));

        keyboard.doHandleButtonUpEvent(button(keyboard.getFlyinButtons(), "好"));
        assertEquals("你好", editText.getText().toString());
        // With nothing left composed, the caret collapses after both characters, at index 2.
        assertEquals(2, editText.getSelectionStart());
        assertEquals(2, editText.getSelectionEnd());
        // after a finished word the following character is predicted
        assertEquals("的", flyinTexts().get(0));
    }

    @Test
    public void spaceAcceptsTheFirstCandidateAndDeleteRevertsALetter() {
        // the keyboard opens shifted for the first letter
        press("W");
        press("o");
        press("m");
        press("e");
        press("n");
        // Delete drops the last composed letter and composition goes on, so the next n and space
        // still choose a candidate.
        press("*del");
        assertEquals("wome", editText.getText().toString());

        press("n");
        press("空格键");
        assertEquals("我们", editText.getText().toString());

        // with nothing composed, space types a space
        keyboard.hide();
        keyboard.show();
        // The caret is put at the end so the space lands after 我们.
        editText.setSelection(editText.length());
        press("空格键");
        assertEquals("我们 ", editText.getText().toString());
    }

    @Test
    public void deletingBackIntoAChosenSyllableKeepsThePinyinSelected() {
        for (String key : new String[] {"N", "i", "h", "a", "o"}) {
            press(key);
        }
        keyboard.doHandleButtonUpEvent(button(keyboard.getFlyinButtons(), "你"));
        // Three deletes remove o, a and h; the fourth reaches 你, turns it back into ni and drops
        // its last letter, leaving n.
        for (int i = 0; i < 4; i++) {
            press("*del");
        }
        // deleting into the chosen "你" reverts it to its pinyin, which stays selected
        assertEquals("n", editText.getText().toString());
        // x joins n instead of replacing the selection, so the selected n is still composing text.
        press("x");
        assertEquals("nx", editText.getText().toString());
    }

    @Test
    public void languageToggleTypesLatinLettersWithoutCandidates() {
        press("中/EN");
        assertFalse(keyboard.isShowingFlyin());
        press("A");
        press("b");
        // Latin mode keeps the shifted capital A, unlike pinyin mode, and shows no candidates.
        assertEquals("Ab", editText.getText().toString());
        assertTrue(keyboard.getFlyinButtons().isEmpty());
        // the toggle is shared by all pinyin keyboards: switch back
        press("中/EN");
    }

    @Test
    public void expandShowsThePredictionListAndItsCandidatesWrite() {
        press("N");
        press("i");
        assertTrue(keyboard.isShowingFlyin());
        MySpinKeyboardButton expand = keyboard.getFlyinButtons().get(0);
        // The expand check runs only when the first flyin button is the expand control. Either way
        // 泥 must be among the flyin buttons, and choosing it closes any prediction list.
        if ("*expand".equals(expand.getText())) {
            keyboard.doHandleButtonUpEvent(expand);
            assertTrue(keyboard.isShowingPrediction());
            assertNotNull(keyboard.getPredictionControlButtonWithText("*close"));
        }
        keyboard.doHandleButtonUpEvent(button(keyboard.getFlyinButtons(), "泥"));
        assertEquals("泥", editText.getText().toString());
        assertFalse(keyboard.isShowingPrediction());
    }

    /** The mySPIN service's side of the SDK binder, for a head unit with knob (focus) control. */
    static class KnobSession extends IMySpinService.Stub {
        /**
         * Set by registerClient; isConnected is true from then on, and the test's finally block
         * uses it to hide the session.
         */
        MySpinServiceClient client;

        @Override
        public void registerClient(MySpinServiceClient client, int activityId, String packageName, String activityName,
                                   int sdkVersion, Bundle appAttributes) throws RemoteException {
            this.client = client;
            Bundle headUnit = new Bundle();
            // Head-unit data for the client: an 800 by 480 screen and focus control capability 1,
            // sent before the client is made visible.
            headUnit.putInt("com.bosch.myspin.clientdata.KEY_SCREEN_WIDTH", 800);
            headUnit.putInt("com.bosch.myspin.clientdata.KEY_SCREEN_HEIGHT", 480);
            headUnit.putInt("com.bosch.myspin.clientdata.KEY_FOCUS_CONTROL_CAPABILITY", 1);
            client.setAppAttributes(headUnit);
            client.setVisible(true);
        }

        @Override
        public boolean isConnected() {
            return client != null;
        }

        @Override
        public void setSize(int width, int height, int bytesPerFrame) {
        }

        @Override
        public Bundle getInfo() {
            return new Bundle();
        }

        @Override
        public Bundle getStatus() {
            return new Bundle();
        }

        @Override
        public void handleMethod(int command, Bundle argument) {
        }

        @Override
        public Bundle handleReturnMethod(int command, Bundle argument) {
            return new Bundle();
        }
    }

    @Test
    public void knobMovesTheFocusOverTheKeysAndPressesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KnobSession session = new KnobSession();
        // Any bindService call for this action in the app's own package now connects to session.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.bosch.myspin.ACTION_BIND_MYSPIN_SERVICE").setPackage(app.getPackageName()),
                new ComponentName(app, "MySpinService"), session);
        MySpinServerSdk.getInstance().setApplication(app);
        MySpinServerSdk.getInstance().setActive(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Idling runs the work posted while binding and starting the activity before the keyboard
        // is created.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            KeyboardExtension extension = KeyboardRegister.getInstance().getExternalKeyboard(Locale.CHINESE);
            // Created 800 by 400 and bound to setUp's EditText; setUp's own keyboard exists too
            // but is not driven here.
            PinyinKeyboardView knobKeyboard = (PinyinKeyboardView) extension.createKeyboard(activity, 800, 400);
            extension.setEditText(editText);
            extension.show();

            // the first knob event only puts the focus on the keyboard
            knobKeyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
            knobKeyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            knobKeyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
            knobKeyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
            knobKeyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
            knobKeyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            knobKeyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

            // focus went W, E, W: the pressed key types and its candidates fly in
            assertEquals("w", editText.getText().toString());
            assertTrue(knobKeyboard.isShowingFlyin());
        } finally {
            // The SDK is a singleton, so the session is hidden, the looper drained and the SDK
            // released whatever the assertions did; later tests then start without this
            // connection.
            session.client.setVisible(false);
            shadowOf(Looper.getMainLooper()).idle();
            MySpinServerSdk.getInstance().release();
        }
    }
}
