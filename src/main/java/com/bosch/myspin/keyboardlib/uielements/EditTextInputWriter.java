package com.bosch.myspin.keyboardlib.uielements;

import com.bosch.myspin.keyboardlib.DeepHmiLog;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;


/**
 * {@link EditText} class depending implementation of {@link KeyboardInputWriter}.
 *
 */
class EditTextInputWriter implements KeyboardInputWriter {

    /**
     * Length as last seen by the watcher. It is used to clamp selections and to detect writes the
     * field did not fully accept.
     */
    private EditText editText;
    private int lastTextLength;
    private boolean limitExceeded;

    /**
     * All three callbacks store the length, so after setText the value is the length the field
     * actually kept.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // it will be always retrieved for subsequent getter calls
            lastTextLength = s.length();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // it will be always retrieved for subsequent getter calls
            lastTextLength = s.length();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // it will be always retrieved for subsequent getter calls
            lastTextLength = s.length();
        }

    };

    /**
     * Construct a new edit text input writer.
     */
    EditTextInputWriter() {
        DeepHmiLog.logDebug("EditTextInputWriter/EditTextInputWriter()");
    }

    /**
     * Sets the current text field.
     *
     * @param editText
     *            the text field
     */
    public void setEditText(EditText editText) {
        DeepHmiLog.logDebug("EditTextInputWriter/setEditText()");
        // Only the current field keeps the listener. A null field leaves lastTextLength at its old
        // value.
        if (this.editText != null) {
            this.editText.removeTextChangedListener(textWatcher);
        }
        this.editText = editText;
        if (this.editText != null) {
            // it will be always retrieved for subsequent getter calls
            lastTextLength = editText.length();
            this.editText.addTextChangedListener(textWatcher);
        }
    }

    @Override
    public void writeText(String buttonTag, int start, int end) {
        if (editText != null) {
            String newText = constructNewTextValue(buttonTag, start, end);
            if (newText != null) {
                String currentText = editText.getText().toString();
                editText.setText(newText);
                // If the field kept a different length than newText, for example because a length
                // filter truncated it, the old text and selection are restored. limitExceeded
                // reflects only the latest call.
                limitExceeded = replaceTextIfChanged(currentText, newText, start, end);
            }
        } else {
            DeepHmiLog.logWarning("EditTextInputWriter/writeText, editText = null");
        }
    }

    @Override
    public void writeText(String text) {
        if (editText != null) {
            editText.setText(text);
        } else {
            DeepHmiLog.logWarning("EditTextInputWriter/writeText, editText = null");
        }
    }

    @Override
    public void setSelection(int start, int end) {
        if (editText != null) {
            setSelectionRange(start, end);
        } else {
            DeepHmiLog.logWarning("EditTextInputWriter/setSelection, editText = null");
        }
    }

    @Override
    public void setSelection(int index) {
        if (editText != null) {
            setSelectionRange(index, index);
        } else {
            DeepHmiLog.logWarning("EditTextInputWriter/setSelection, editText = null");
        }
    }

    /**
     * An utility method for setting the edit text caret position correctly.
     *
     * @param start
     *            selection start.
     * @param end
     *            selection end.
     */
    private void setSelectionRange(int start, int end) {
        // update the caret position
        int currentLength = getTextLength();
        // An empty field, or a missing field (-1), leaves the caret unchanged.
        if (currentLength > 0) {
            // This is normally 0, because the watcher keeps lastTextLength equal to the field
            // length.
            int lengthDiff = currentLength - lastTextLength;
            int adjustedStart = start + lengthDiff;
            try {
                // apply selection to the client
                editText.setSelection(Math.min(lastTextLength, Math.max(adjustedStart, 0)),
                        Math.min(lastTextLength, Math.max(end + lengthDiff, 0)));
            } catch (IndexOutOfBoundsException e) {
                DeepHmiLog.logWarning("EditTextInputWriter/setSelectionRange: START=" + start + ", END=" + end, e);
            }
        }
    }

    @Override
    public int getSelectionStart() {
        if (editText != null) {
            return editText.getSelectionStart();
        } else {
            DeepHmiLog.logWarning("EditTextInputWriter/getSelectionStart, editText = null");
            // -1 means there is no field, the same value used by getTextLength and getImeOptions.
            return -1;
        }
    }

    @Override
    public int getSelectionEnd() {
        if (editText != null) {
            return editText.getSelectionEnd();
        } else {
            DeepHmiLog.logWarning("EditTextInputWriter/getSelectionEnd, editText = null");
            return -1;
        }
    }

    @Override
    public String getText() {
        if (editText != null) {
            return editText.getText().toString();
        } else {
            DeepHmiLog.logWarning("EditTextInputWriter/getText, editText = null");
            return null;
        }
    }

    @Override
    public int getTextLength() {
        if (editText != null) {
            return editText.length();
        } else {
            DeepHmiLog.logWarning("EditTextInputWriter/getTextLength, editText = null");
            return -1;
        }
    }

    @Override
    public int getImeOptions() {
        if (editText != null) {
            return editText.getImeOptions();
        } else {
            DeepHmiLog.logWarning("EditTextInputWriter/getImeOptions, editText = null");
            return -1;
        }
    }

    @Override
    public void onEditorAction(int actionCode) {
        if (editText != null) {
            editText.onEditorAction(actionCode);
        } else {
            DeepHmiLog.logWarning("EditTextInputWriter/onEditorAction, editText = null");
        }
    }

    @Override
    public void reset() {
        if (editText != null) {
            // This collapses the selection to its end.
            setSelection(editText.getSelectionEnd());
        }
    }

    @Override
    public void release() {
        if (editText != null) {
            editText.removeTextChangedListener(textWatcher);
        }
        editText = null;
    }

    @Override
    public boolean maxLimitExceeded() {
        return limitExceeded;
    }

    @Override
    public boolean isTouchMode(Context context) {
        // Any context that is not an Activity counts as touch mode.
        return !(context instanceof Activity) || ((Activity) context).getWindow().getDecorView().isInTouchMode();
    }

    /**
     * An utility method that builds and returns a new text value to be set using the selected {@code buttonTag} value
     * on the given {@code selectionStart} and {@code selectionEnd} bounds.
     *
     * @param buttonTag
     *            the current pressed button tag.
     * @param selectionStart
     *            the selection start.
     * @param selectionEnd
     *            the selection end.
     * @return the new text value.
     */
    private String constructNewTextValue(String buttonTag, int selectionStart, int selectionEnd) {
        if (editText != null) {
            StringBuilder text = new StringBuilder(editText.getText().toString());
            // An empty tag deletes the selected range. The range must satisfy 0 <= start <= end <=
            // length, or StringBuilder throws StringIndexOutOfBoundsException.
            if (buttonTag.length() > 0) {
                text.replace(selectionStart, selectionEnd, buttonTag);
            } else {
                text.delete(selectionStart, selectionEnd);
            }
            text.trimToSize();
            return text.toString();
        } else {
            DeepHmiLog.logWarning("EditTextInputWriter/constructNewTextValue, editText = null");
            return null;
        }
    }

    /**
     * An utility method that restores the previous text value if the length of the new one does not match the
     * current text length, i.e. the new text has not been fully applied.
     *
     * @param currentText
     *            the previous text value.
     * @param newText
     *            the next text value.
     * @param selectionStart
     *            the selection start.
     * @param selectionEnd
     *            the selection end.
     * @return true if the previous text has been restored, false otherwise.
     */
    private boolean replaceTextIfChanged(String currentText, String newText, int selectionStart, int selectionEnd) {
        boolean replaced = false;
        if (!hasSameLength(newText)) {
            // restore previous text, the length limit was exceeded
            writeText(currentText);
            setSelection(selectionStart, selectionEnd);
            replaced = true;
        }
        return replaced;
    }

    /**
     * Checks if the given text has the same length as the last known text length.
     *
     * @param text
     *            the input text.
     * @return true if the {@code text} has the same length as the text currently set on {@link #editText}, false
     *         otherwise.
     */
    private boolean hasSameLength(String text) {
        return text.length() == lastTextLength;
    }

}
