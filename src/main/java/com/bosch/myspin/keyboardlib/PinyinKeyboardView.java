package com.bosch.myspin.keyboardlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.inputmethod.EditorInfo;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.uielements.MySpinKeyboardButton;
import com.bosch.myspin.keyboardlib.uielements.MySpinKeyboardPredictionBaseView;
import com.bosch.myspin.serversdk.uielements.keyboardinterface.KeyboardRegister;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Keyboard which is tailored for chinese input and predictions
 */
@SuppressLint("ViewConstructor")
public class PinyinKeyboardView extends MySpinKeyboardPredictionBaseView {
    /**
     * PinYinIME engine
     */
    private com.android.inputmethod.pinyin.a pinyinEngine;

    //reference to button with comma/apostrophes for changing texts
    private MySpinKeyboardButton commaButton;

    /**
     * Creates a PinyinKeyboardView with the given informations.
     *
     * @param context the context.
     * @param width   the width of the keyboard.
     * @param height  the height of the keyboard.
     * @param type    the type of keyboard to create.
     */
    public PinyinKeyboardView(Context context, int width, int height, Integer type) {
        // pinyinEngine is assigned only after super() returns, so overrides run from the
        // superclass constructor see it as null.
        super(context, width, height, type);

        pinyinEngine = new com.android.inputmethod.pinyin.a(context);
        mFlyInCandidateOffset = 0;
    }

    /**
     * Gets the speical layout key labels.
     *
     * @param key the layout key id.
     * @return the string label of the given key.
     */
    @Override
    protected String getLabel(String key) {
        // These labels are the exact strings checkForSpecialFunction compares against; change both
        // together.
        switch (key) {
            case "*space":
                return "空格键";
            case "*enter":
                return "确认";
            case "*123":
                return mString123;
            default:
                return "";
        }
    }

    /**
     * Loads keyboards entries.
     */
    @Override
    protected void loadLayouts() {
        Resources res = getResources();
        mLayout = res.getStringArray(R.array.pinyin_layout);
        mLayoutEn = res.getStringArray(R.array.pinyin_layout_en);
        mLayoutEnShift = res.getStringArray(R.array.pinyin_layout_en_shift);
        mLayoutDigit = res.getStringArray(R.array.pinyin_layout_digit);
        mLayoutEnDigit = res.getStringArray(R.array.pinyin_layout_en_digit);
        mLayoutDigitAlt = res.getStringArray(R.array.pinyin_layout_digit_alt);
        mLayoutEnDigitAlt = res.getStringArray(R.array.pinyin_layout_en_digit_alt);
        super.loadLayouts();
    }

    /**
     * Sets the button resources for special keys
     */
    @Override
    protected void setButtonResources() {
        super.setButtonResources();
        configureButton(mButtonPredictionEn, "中/EN", true, false, -1);
    }

    /**
     * Sets the keyboard type.
     *
     * @param type the type.
     */
    @Override
    public void setType(int type) {
        reset();
        super.setType(type);
    }

    /**
     * Shows the keyboard.
     */
    @Override
    public void show() {
        reset();
        resetBaseButtonsText();
        setType(1002);
        super.show();
    }

    /**
     * Checks if there are any special keys in this layout.
     *
     * @param btn            The button which generates the event.
     * @param layoutIndexRow the button row in the layout.
     * @param layoutIndexCol the button column in the layout,
     * @return true if the key was recognized.
     */
    @Override
    protected boolean checkForSpecialKeys(MySpinKeyboardButton btn, int layoutIndexRow, int layoutIndexCol) {
        String keyString = btn.getText();
        boolean returnVal = false;

        // The "*zhen" slot takes the prediction toggle, placed at the right/bottom corner of the
        // last button added so far.
        if (keyString.equals("*zhen")) {
            //add predictions toggle in empty slot
            btn = mButtons.get(mButtons.size() - 1);
            placeKey(mButtonPredictionEn, btn.getPosition().right, btn.getPosition().bottom, layoutIndexRow, layoutIndexCol);
            returnVal = true;
        } else if (keyString.equals("，")) {
            // Kept so showPredictions can switch this key between comma and apostrophe.
            commaButton = btn;
        }
        return returnVal;
    }

    /**
     * Handles tag down motion event on predictions button
     */
    @Override
    protected void handleButtonEventFlyinTagDown() {
        // Only advances when mPredictionsPos records a start for the next page.
        if (mPredictionsPos.size() - 1 > mPredictionsPage) {
            mPredictionsPage++;
            int newPos = Math.min(mPredictionsPos.get(mPredictionsPage) + 25, pinyinEngine.b_3);
            if (pinyinEngine.c.size() < newPos) {
                pinyinEngine.d.add(pinyinEngine.c.size());
                pinyinEngine.d(pinyinEngine.d.size() - 1);
            }
            processPredictionList(MySpinKeyboardPredictionBaseView.PredictionState.UPDATE);
        }
    }

    /**
     * Handles click event on the specific key.
     *
     * @param keyString   the key string.
     * @param selectStart the start of the selection
     * @param selectEnd   the end of the selection
     * @return true if the key was recognized.
     */
    @Override
    protected boolean checkForSpecialFunction(String keyString, int selectStart, int selectEnd) {
        // Pressing 确认 ends an active input or prediction before the base class handles the key.
        if (keyString.equals("确认")) {
            if (pinyinEngine.h == com.android.inputmethod.pinyin.a.a_2.STATE_INPUT ||
                    pinyinEngine.h == com.android.inputmethod.pinyin.a.a_2.STATE_PREDICT) {
                reset();
            }
        } else if (keyString.equals("中/EN")) {
            // Toggling prediction rebuilds the layout; focus is saved and restored around it so
            // the selected key survives.
            sPrediction = !sPrediction;
            // clear current user entries
            reset();
            mKeyboardFocusController.saveState();
            generateKeyboardLayout();
            mKeyboardFocusController.restoreState();
            return true;
        } else if (keyString.equals("空格键")) {
            // Space only accepts a candidate while text is selected and pinyinEngine.c is
            // non-empty; otherwise the base class handles it.
            if (selectEnd > selectStart && pinyinEngine.c.size() > 0) {
                //accept the prediction at the bar position
                String prediction = pinyinEngine.c(mBarPos);
                chooseCandidate(prediction, selectStart, selectEnd);
                return true;
            }
        } else if (keyString.equals(mString123)) {
            // clear current user entries
            reset();
        } else if (keyString.equals("。")) {
            if (selectEnd > selectStart && !pinyinEngine.c.isEmpty()) {
                //accept the prediction at the bar position
                String prediction = pinyinEngine.c(mBarPos);
                chooseCandidate(prediction, selectStart, selectEnd);
            }
            // clear current user entries
            reset();
            // Collapses the selection to its end so the punctuation is appended after the accepted
            // text.
            this.inputWriter.setSelection(this.inputWriter.getSelectionEnd());
        } else if (keyString.equals("，")) {
            this.inputWriter.setSelection(this.inputWriter.getSelectionEnd());
        } else if (keyString.equals(mStringEnter)) {
            int actionId = this.inputWriter.getImeOptions();
            // Without an editor action Enter inserts a newline; DONE and SEARCH additionally hide
            // the keyboard.
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NONE) {
                this.inputWriter.writeText("\n", selectStart, selectEnd);
                this.inputWriter.setSelection(selectStart + 1);
            } else {
                this.inputWriter.onEditorAction(actionId);
            }
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardRegister.getInstance().onHideRequest();
            }
            return true;
        } else if (!keyString.startsWith("*")) {
            // Pinyin conversion applies only with prediction on and types 1001–1003; other keys
            // return false to the base class.
            if (sPrediction && (mType == 1001 || mType == 1002 || mType == 1003)) {
                handlePinyinInput(keyString, selectStart, selectEnd);
                return true;
            }
        }
        return false;
    }

    /**
     * Overloaded to intercept deletion of special characters
     *
     * @param selectStart the start of the selection
     * @param selectEnd   the end of the selection
     * @return true if the key was recognized.
     */
    @Override
    protected boolean checkForSpecialDelete(int selectStart, int selectEnd) {
        // Returns false only in the final branch, letting the base class perform a normal delete.
        if (pinyinEngine.h == com.android.inputmethod.pinyin.a.a_2.STATE_PREDICT) {
            reset();
        } else if (pinyinEngine.e() > 0 && selectStart != selectEnd) {
            // revert one pinyin character from internal buffer
            pinyinEngine.b();
            pinyinEngine.b(-1);

            // update user input
            String convertedWord = pinyinEngine.d();
            this.inputWriter.writeText(convertedWord, selectStart, selectEnd);
            if (!this.inputWriter.maxLimitExceeded()) {
                addFlyin();
                this.inputWriter.setSelection(selectStart, selectStart + convertedWord.length());
            }
        } else {
            reset();
            return false;
        }
        return true;
    }

    @Override
    protected void addFlyin() {
        showPredictions();
        super.addFlyin(new ArrayList<>(pinyinEngine.c));
    }

    @Override
    protected void removeFlyin() {
        super.removeFlyin();
        showPredictions();
    }

    @Override
    protected void addPredictionButtons() {
        super.addPredictionButtons(new ArrayList<>(pinyinEngine.c));
    }

    @Override
    protected void checkLengthOfPredictionButtons(int[] btnPredictionLength, ArrayList<String> predictionList, int page) {
        // compute button widths until the prediction bar is full
        int y = 0;
        int x = 0;
        for (; x < btnPredictionLength.length && page + x != predictionList.size(); ++x) {
            // Width is length / 3 + 1, capped at 3: a 4-character prediction gets 2, a 7-character
            // one gets 3. The loop stops once the widths reach 5.
            btnPredictionLength[x] = Math.min(3, predictionList.get(page + x).length() / 3 + 1);
            y += btnPredictionLength[x];
            if (y >= 5) {
                break;
            }
        }
        while (y > 5) {
            --y;
            --x;
            ++btnPredictionLength[x];
        }
    }

    @Override
    protected String getImeText(int customAction) {
        // Action ids are not independent bits, so order matters. PREVIOUS (7) passes every later
        // mask, and DONE (6) passes the GO mask. Testing larger ids first keeps each id on its own
        // label.
        if ((customAction & EditorInfo.IME_ACTION_PREVIOUS) == EditorInfo.IME_ACTION_PREVIOUS) {
            return "返回";
        } else if ((customAction & EditorInfo.IME_ACTION_DONE) == EditorInfo.IME_ACTION_DONE) {
            return "完成";
        } else if ((customAction & EditorInfo.IME_ACTION_NEXT) == EditorInfo.IME_ACTION_NEXT) {
            return "继续";
        } else if ((customAction & EditorInfo.IME_ACTION_SEARCH) == EditorInfo.IME_ACTION_SEARCH) {
            return "搜索";
        } else if ((customAction & EditorInfo.IME_ACTION_GO) == EditorInfo.IME_ACTION_GO) {
            return "前往";
        } else {
            return "确认";
        }
    }

    @Override
    protected void chooseCandidate(String candidate, int selectionStart, int selectionEnd) {
        // find candidate in list
        int candidatePos;
        // When the candidate is not in the list, nothing is written and mBarPos keeps its value.
        for (candidatePos = 0; candidatePos < pinyinEngine.c.size(); candidatePos++) {
            String predictionCandidate = pinyinEngine.c.get(candidatePos);
            if (candidate.equals(predictionCandidate)) {
                break;
            }
        }
        if (candidatePos == pinyinEngine.c.size()) {
            // candidate was not found
            return;
        }
        pinyinEngine.b(candidatePos);
        if (pinyinEngine.c.isEmpty() || pinyinEngine.h == com.android.inputmethod.pinyin.a.a_2.STATE_PREDICT) {
            // text on candidate list is not available, use calculated text instead
            if (com.android.inputmethod.pinyin.a.a_2.STATE_PREDICT != pinyinEngine.h && candidate.length() < pinyinEngine.f().length()) {
                candidate = pinyinEngine.f();
            }
            this.inputWriter.writeText(candidate, selectionStart, selectionEnd);
            if (!this.inputWriter.maxLimitExceeded()) {
                this.inputWriter.setSelection(selectionStart + candidate.length());
                pinyinEngine.h = com.android.inputmethod.pinyin.a.a_2.STATE_PREDICT;
                selectionEnd = this.inputWriter.getSelectionEnd();
                // Feeds up to the last 3 characters before the cursor. Example: cursor at 2 passes
                // characters 0–2, cursor at 10 passes 7–10.
                pinyinEngine.a(this.inputWriter.getText().subSequence(Math.max(0, selectionEnd - 3), selectionEnd));
                addFlyin();
            }
        } else {
            String convertedWord = pinyinEngine.d();
            this.inputWriter.writeText(convertedWord, selectionStart, selectionEnd);
            if (!this.inputWriter.maxLimitExceeded()) {
                this.inputWriter.setSelection(selectionStart, selectionStart + convertedWord.length());
                addFlyin();
            }
        }
        // clear bar position override
        mBarPos = 0;
    }

    private void handlePinyinInput(String keyString, int selectStart, int selectEnd) {
        // special handling for apostrophes
        if (!keyString.equals("'") || !pinyinEngine.d().endsWith("'")) {
            // nothing selected, start a new input
            if (selectStart == selectEnd) {
                reset();
            }
            keyString = keyString.toLowerCase(Locale.US);

            boolean firstLetter = pinyinEngine.e() == 0
                    || pinyinEngine.h == com.android.inputmethod.pinyin.a.a_2.STATE_PREDICT;
            pinyinEngine.h = com.android.inputmethod.pinyin.a.a_2.STATE_INPUT;
            pinyinEngine.a(keyString.charAt(0), firstLetter);
            pinyinEngine.b(-1);
            String convertedWord = pinyinEngine.d();
            // replace the selection with the converted word
            String origintext = this.inputWriter.getText();
            // Only the selected range is replaced. Example: "abXYc" with selection 2–4 and "你"
            // gives "ab你c".
            String newtext = new StringBuilder(origintext).replace(selectStart, selectEnd, convertedWord).toString();
            this.inputWriter.writeText(newtext);
            if (!this.inputWriter.maxLimitExceeded()) {
                // The converted word stays selected so the next key replaces it.
                this.inputWriter.setSelection(selectStart, selectStart + convertedWord.length());
                mBarPos = 0;
            }
        }
        addFlyin();
    }

    // special handling for the 2 line comma button for showing apostrophes
    private void showPredictions() {
        // The key shows an apostrophe only while pinyin input has candidates; in predict state or
        // without candidates it stays a comma.
        if (commaButton != null) {
            if (pinyinEngine.c.isEmpty()) {
                commaButton.setText("，");
            } else {
                commaButton.setText(pinyinEngine.h == com.android.inputmethod.pinyin.a.a_2.STATE_PREDICT
                        ? "，" : "'");
            }
        }
    }

    @Override
    protected void reset() {
        // Also skips super.reset() while pinyinEngine is still null during construction.
        if (pinyinEngine != null) {
            pinyinEngine.a();
            pinyinEngine.h = com.android.inputmethod.pinyin.a.a_2.STATE_IDLE;
            super.reset();
        }
    }
}
