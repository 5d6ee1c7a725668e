/*
 * Adapts a PinyinKeyboardView to the KeyboardExtension interface by holding it through a weak
 * reference. createKeyboard builds the view, and reuses it until the view is collected or the
 * requested size changes. The other methods forward hide, dismiss, language-button state, flyin
 * and prediction removal, input writer, edit text, type and show to that view. The focus color is
 * only passed in when a view is built, so it must be set before createKeyboard to take effect.
 */
package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.bosch.myspin.keyboardlib.uielements.KeyboardInputWriter;
import com.bosch.myspin.keyboardlib.uielements.MySpinKeyboardPredictionBaseView;
import com.bosch.myspin.keyboardlib.uielements.keyboardinterface.KeyboardExtension;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Keyboard extension that creates a {@link PinyinKeyboardView} as view.
 */
class PinyinKeyboardExtension implements KeyboardExtension {

    /**
     * Null until createKeyboard first runs; get() can return null once the view has been garbage
     * collected.
     */
    private WeakReference<? extends MySpinKeyboardPredictionBaseView> keyboardRef;
    private Integer focusColor;
    private int height;
    private int width;

    @Override
    public View createKeyboard(Context context, int width, int height) {

        // A view is built on the first call, after the old one was collected, or when the size
        // differs. For example, a cached 800x300 view is reused for 800x300 but replaced for
        // 800x250.
        if (keyboardRef == null || keyboardRef.get() == null || this.width != width || this.height != height) {
            keyboardRef = new WeakReference<>(new PinyinKeyboardView(context, width, height, focusColor));
        }
        // Stored after the check, so the next call compares against the size of the view just
        // returned.
        this.width = width;
        this.height = height;

        return keyboardRef.get();
    }

    @Override
    public View getKeyboard() {
        return keyboardRef.get();
    }

    @Override
    public List<String> getSupportedKeyboardLocals() {
        // The only locale offered is the string form of Locale.CHINESE.
        return Collections.singletonList(Locale.CHINESE.toString());
    }

    @Override
    public void hide() {
        if (keyboardRef != null) {
            final MySpinKeyboardPredictionBaseView ref = keyboardRef.get();
            if (ref != null) {
                ref.hide();
            }
        }
    }

    @Override
    public void dismiss() {
        if (keyboardRef != null) {
            final MySpinKeyboardPredictionBaseView ref = keyboardRef.get();
            if (ref != null) {
                ref.dismiss();
            }
        }
    }

    @Override
    public String getId() {
        return "com.bosch.myspin.keyboard.pinyin";
    }

    @Override
    public void enableLanguageButton() {
        final MySpinKeyboardPredictionBaseView ref = keyboardRef != null ? keyboardRef.get() : null;
        if (ref != null) {
            ref.enableLanguageButton(true);
        }
    }

    @Override
    public void disableLanguageButton() {
        final MySpinKeyboardPredictionBaseView ref = keyboardRef != null ? keyboardRef.get() : null;
        if (ref != null) {
            ref.enableLanguageButton(false);
        }
    }

    @Override
    public boolean removeFlyin() {
        // Returns false unless a live view is showing a flyin; only then does doRemoveFlyin run,
        // and its result is returned.
        return keyboardRef != null && keyboardRef.get() != null
                && keyboardRef.get().isShowingFlyin() && keyboardRef.get().doRemoveFlyin();
    }

    @Override
    public boolean hidePredictions() {
        return keyboardRef != null && keyboardRef.get() != null
                && keyboardRef.get().isShowingPrediction() && keyboardRef.get().doRemovePrediction();
    }

    @Override
    public void setInputWriter(KeyboardInputWriter keyboardInputWriter) {
        if (keyboardRef != null) {
            keyboardRef.get().setInputWriter(keyboardInputWriter);
        }
    }

    @Override
    public void setFocusColor(Integer focusColor) {
        // Read only when createKeyboard builds a new view; a view that already exists keeps its
        // old color.
        this.focusColor = focusColor;
    }

    @Override
    public void setEditText(EditText activeEditText) {
        if (keyboardRef != null) {
            keyboardRef.get().setEditText(activeEditText);
        }
    }

    @Override
    public void setType(int type) {
        if (keyboardRef != null) {
            keyboardRef.get().setType(type);
        }
    }

    @Override
    public int getType() {
        final MySpinKeyboardPredictionBaseView ref = keyboardRef != null ? keyboardRef.get() : null;
        // Returns 0 when no view was created or it has been collected.
        return ref != null ? ref.getType() : 0;
    }

    @Override
    public void show() {
        if (keyboardRef != null) {
            keyboardRef.get().show();
        }
    }
}
