/*
 * Declares what a keyboard needs from the field it edits: the selection, text replacement and the
 * editor action.
 */
package com.bosch.myspin.keyboardlib.uielements;

import android.content.Context;

/**
 * Where a keyboard writes its text: the selection, the text and the editor action of the field
 * being edited.
 */
public interface KeyboardInputWriter {

    /**
     * The keyboard passes the current selection bounds, and the delete key passes an empty string
     * over the range it removes.
     */
    void writeText(String buttonTag, int start, int end);

    void writeText(String text);

    void setSelection(int start, int end);

    void setSelection(int index);

    int getSelectionStart();

    int getSelectionEnd();

    String getText();

    int getTextLength();

    int getImeOptions();

    void onEditorAction(int actionCode);

    void reset();

    void release();

    boolean maxLimitExceeded();

    boolean isTouchMode(Context context);
}
