package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.bosch.myspin.keyboardlib.uielements.MySpinKeyboardButton;
import com.bosch.myspin.keyboardlib.uielements.keyboardinterface.KeyboardExtension;
import com.bosch.myspin.serversdk.uielements.keyboardinterface.KeyboardRegister;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        KeyboardExtension extension = KeyboardRegister.getInstance().getExternalKeyboard(Locale.CHINESE);
        keyboard = (PinyinKeyboardView) extension.createKeyboard(activity, 800, 480);
        extension.setEditText(editText);
        extension.show();
    }

    private MySpinKeyboardButton button(List<MySpinKeyboardButton> buttons, String text) {
        for (MySpinKeyboardButton button : buttons) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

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
        assertEquals("你hao", editText.getText().toString());
        assertEquals("好", flyinTexts().get(0));

        keyboard.doHandleButtonUpEvent(button(keyboard.getFlyinButtons(), "好"));
        assertEquals("你好", editText.getText().toString());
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
        press("*del");
        assertEquals("wome", editText.getText().toString());

        press("n");
        press("空格键");
        assertEquals("我们", editText.getText().toString());

        // with nothing composed, space types a space
        keyboard.hide();
        keyboard.show();
        editText.setSelection(editText.length());
        press("空格键");
        assertEquals("我们 ", editText.getText().toString());
    }

    @Test
    public void languageToggleTypesLatinLettersWithoutCandidates() {
        press("中/EN");
        assertFalse(keyboard.isShowingFlyin());
        press("A");
        press("b");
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
        if ("*expand".equals(expand.getText())) {
            keyboard.doHandleButtonUpEvent(expand);
            assertTrue(keyboard.isShowingPrediction());
            assertNotNull(keyboard.getPredictionControlButtonWithText("*close"));
        }
        keyboard.doHandleButtonUpEvent(button(keyboard.getFlyinButtons(), "泥"));
        assertEquals("泥", editText.getText().toString());
        assertFalse(keyboard.isShowingPrediction());
    }
}
