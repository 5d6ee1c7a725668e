/*
 * Declares what an outside keyboard gives its host. It builds its view at a given width and height
 * and reports its id, type and supported locales. It takes the input writer, edit text, focus
 * color and type from the host, and answers show, hide, dismiss and the switching of the language
 * button.
 */
package com.bosch.myspin.keyboardlib.uielements.keyboardinterface;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.bosch.myspin.keyboardlib.uielements.KeyboardInputWriter;

import java.util.List;

/**
 * A keyboard added from outside the SDK's own keyboards, registered at the
 * {@link com.bosch.myspin.serversdk.uielements.keyboardinterface.KeyboardRegister}.
 */
public interface KeyboardExtension {

    View createKeyboard(Context context, int width, int height);

    View getKeyboard();

    List<String> getSupportedKeyboardLocals();

    void hide();

    void dismiss();

    String getId();

    void enableLanguageButton();

    void disableLanguageButton();

    boolean removeFlyin();

    boolean hidePredictions();

    void setInputWriter(KeyboardInputWriter keyboardInputWriter);

    void setFocusColor(Integer focusColor);

    void setEditText(EditText activeEditText);

    void setType(int type);

    int getType();

    void show();
}
