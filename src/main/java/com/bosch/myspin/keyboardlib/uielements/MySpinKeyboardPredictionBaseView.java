package com.bosch.myspin.keyboardlib.uielements;

import com.bosch.myspin.keyboardlib.DeepHmiLog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.uielements.keyboardfocuscontroller.KeyboardFocusControllerFactory;
import com.bosch.myspin.keyboardlib.uielements.keyboardfocuscontroller.KeyboardFocusProvider;
import com.bosch.myspin.serversdk.uielements.keyboardinterface.KeyboardRegister;

import java.util.ArrayList;

/**
 * Abstract class for specific MySpin keyboard views with prediction list. It contains common functionality for
 * different views. You can extend this class in order to add some new specialized view or modify existing one.
 *
 */
public abstract class MySpinKeyboardPredictionBaseView extends MySpinKeyboardBaseView {
    /**
     * This enum is used to store current state of prediction list.
     */
    public enum PredictionState {
        /**
         * ADD and UPDATE both mark the prediction list as shown. DISMISS hides it, clears the page
         * start positions and lets the flyin row show again.
         */
        ADD,
        UPDATE,
        DISMISS
    }

    /**
     * The number of predictions buttons per line.
     */
    protected static final int PREDICTION_BUTTONS_PER_LINE = 5;
    /**
     * The number of lines containing prediction buttons.
     */
    protected static final int PREDICTION_LINES = 5;
    /**
     * Predictions button margin in dip.
     */
    protected static final int PREDICTION_BUTTON_MARGIN = 1;
    /**
     * Whether the prediction feature is used.
     */
    protected static boolean sPrediction = true;
    /**
     * Padding for the flyin buttons.
     */
    protected static final int ABS_FLYIN_BUTTON_PADDING = 50;
    /**
     * Width of character in flyin button in dip.
     */
    protected static final int ABS_FLYIN_CHAR_WIDTH = 26;
    /**
     * Predictions start position.
     */
    protected static final int ABS_PREDICTIONS_START_POSITION = 105;
    /**
     * Predictions button height relative to parent.
     */
    protected static final float REL_PREDICTION_BUTTON_HEIGHT = 0.16509435f;
    /**
     * Predictions button width relative to parent.
     */
    protected static final float REL_PREDICTION_BUTTON_WIDTH = 0.1728763f;
    /**
     * Hide keyboard button width relative to parent.
     */
    protected static final float REL_HIDE_KEYBOARD_BUTTON_WIDTH = 0.20f;
    /**
     * Space between flyin buttons relative to button padding.
     */
    protected static final float REL_SPACE_BETWEEN_FLYIN_BUTTONS = 0.05f;
    /**
     * Expand button width in dip.
     */
    protected static final float ABS_EXPAND_BUTTON_WIDTH = 60f;
    /**
     * An array list that holds all prediction text buttons.
     */
    protected ArrayList<MySpinKeyboardButton> mAllPredictionButtons = new ArrayList<MySpinKeyboardButton>();
    /**
     * Cached buttons which have to be restored right after prediction list is updated.
     */
    protected ArrayList<MySpinKeyboardButton> mButtonsCache;

    /**
     * Layout for a letter keyboard
     */
    protected String[] mLayout;

    /**
     * Layout for a digit keyboard
     */
    protected String[] mLayoutDigit;
    /**
     * Layout for a letter keyboard
     */
    protected String[] mLayoutEn, mLayoutEnShift;

    /**
     * Layout for a digit keyboard
     */
    protected String[] mLayoutEnDigit;

    /**
     * Alternative digit layouts, chosen by getLayout for keyboard type 1005 according to
     * sPrediction.
     */
    protected String[] mLayoutDigitAlt, mLayoutEnDigitAlt;
    /**
     * Button height for predictions
     */
    protected int mPredictionButtonHeight;
    /**
     * Button width for predictions
     */
    protected int mPredictionButtonWidth;
    /**
     * Background drawable for predictions
     */
    protected Drawable mPredictionBackground;
    /**
     * Button for changing the language
     */
    protected MySpinKeyboardButton mButtonPredictionEn;
    /**
     * Button for expanding the prediction list
     */
    protected MySpinKeyboardButton mButtonExpand;
    /**
     * Button for closing the prediction list
     */
    protected MySpinKeyboardButton mButtonClose;
    /**
     * Button for scrolling up in prediction list
     */
    protected MySpinKeyboardButton mButtonUpArrow;
    /**
     * Button for scrolling down in prediction list
     */
    protected MySpinKeyboardButton mButtonDownArrow;
    /**
     * Offset of the first candidate shown in the flyin
     */
    protected int mFlyInCandidateOffset;
    /**
     * background color for prediction candidate
     */
    protected int mButtonBackground;
    /**
     * List holds all start position of predicted word
     */
    protected ArrayList<Integer> mPredictionsPos = new ArrayList<Integer>();
    /**
     * The padding between prediction buttons in pixels.
     */
    protected int mPredictionButtonMargin;

    /**
     * Constructs a new keyboard view
     *
     * @param context
     *            the given context
     * @param type
     *            the initial type of the keyboard
     * @param mode
     *            the input mode (eg. {@link android.text.InputType#TYPE_CLASS_TEXT})
     * @param imeOptions
     *            the input mode's {@link android.view.inputmethod.EditorInfo#imeOptions imeOptions}
     */
    public MySpinKeyboardPredictionBaseView(Context context, int type, int mode, Integer imeOptions) {
        super(context, type, mode, imeOptions);
        // This background is stretched to the full view size in onLayout.
        mPredictionBackground =
            new BitmapDrawable(getResources(), KeyboardResources.loadBitmap(getResources(), 33));
        mButtonBackground = Color.parseColor("#4C5256");
        // The margin is rounded up, so a 1 dip margin never becomes 0 px. For example, at density
        // 1.5 it is ceil(1.5) = 2 px.
        mPredictionButtonMargin =
            (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PREDICTION_BUTTON_MARGIN,
                getResources().getDisplayMetrics()));
        // This runs after the superclass constructor. It replaces whatever focus controller that
        // constructor may have set.
        initFocusController();

    }

    /**
     * Constructs a new keyboard view without an option.
     *
     * @param context
     *            the current context
     * @param type
     *            the initial keyboard type
     * @param mode
     *            the editText's input mode (eg. {@link android.text.InputType#TYPE_CLASS_TEXT})
     */
    public MySpinKeyboardPredictionBaseView(Context context, int type, int mode) {
        this(context, type, mode, null);
    }

    @Override
    protected void initFocusController() {
        mKeyboardFocusController =
            KeyboardFocusControllerFactory.create(KeyboardFocusProvider.getCapability(), true, this);
    }

    @Override
    protected void loadSpecialLabels() {
        // The expand button carries the flyin flag, so clearFlyinButtons removes it from mButtons
        // together with the candidate buttons on every flyin rebuild.
        mButtonExpand = new MySpinKeyboardButton(mKeyboardTypeface, getFocusColor());
        mButtonExpand.setFlyinButton(true);
        mButtonClose = new MySpinKeyboardButton(mKeyboardTypeface, getFocusColor());
        mButtonUpArrow = new MySpinKeyboardButton(mKeyboardTypeface, getFocusColor());
        mButtonDownArrow = new MySpinKeyboardButton(mKeyboardTypeface, getFocusColor());
        mButtonPredictionEn = new MySpinKeyboardButton(mKeyboardTypeface, getFocusColor());
    }

    @Override
    protected void loadLayouts() {
        generateKeyboardLayout();
        invalidate();
    }

    @Override
    protected String[] getLayout(int keyboardType) {
        String[] layout = null;
        switch (keyboardType) {
            case 1002:
            case 1003:
                // sPrediction is static, so this choice is shared by all instances. With it set,
                // types 1002 and 1003 use the same mLayout as the default type.
                layout = sPrediction ? mLayout : mLayoutEnShift;
                break;
            case 1004:
                layout = sPrediction ? mLayoutDigit : mLayoutEnDigit;
                break;
            case 1005:
                layout = sPrediction ? mLayoutDigitAlt : mLayoutEnDigitAlt;
                break;
            default:
                layout = sPrediction ? mLayout : mLayoutEn;
                break;
        }
        return layout;
    }

    @Override
    protected void setButtonResources() {
        super.setButtonResources();
        configureButton(mButtonExpand, "*expand", true, true, 0);
        configureButton(mButtonClose, "*close", true, true, 0);
        configureButton(mButtonUpArrow, "*up", true, true, 1);
        configureButton(mButtonDownArrow, "*down", true, true, 1);
    }

    @Override
    protected void setButtonIcon(MySpinKeyboardButton button, int mode) {
        super.setButtonIcon(button, mode);
        // A switch on a String throws NullPointerException on null, so getText() must be non-null
        // here.
        switch (button.getText()) {
            case "*up":
                // Mode 1 selects one bitmap of each arrow pair and any other mode selects the
                // other. updatePredictionButtons switches between the same pairs by scroll
                // position.
                if (mode == 1) {
                    button.setIcon(KeyboardResources.loadBitmap(getResources(), 30));
                } else {
                    button.setIcon(KeyboardResources.loadBitmap(getResources(), 29));
                }
                break;
            case "*down":
            	if (mode == 1) {
                    button.setIcon(KeyboardResources.loadBitmap(getResources(), 28));
                } else {
                	button.setIcon(KeyboardResources.loadBitmap(getResources(), 27));
                }
                break;
            case "*expand":
                button.setIcon(KeyboardResources.loadBitmap(getResources(), 32));
                break;
            case "*close":
                button.setIcon(KeyboardResources.loadBitmap(getResources(), 31));
                break;
            default:
                // Every label other than the four below reaches this warning, even after the
                // superclass has set its icon.
                DeepHmiLog.logWarning("setButtonIcon: Unpredictable tag");
                break;
        }
    }

    @Override
    protected void prepareDrawing() {
        // expandable buttons
        mButtonPredictionEn.fitLabel();
    }

    /**
     * Updates the icon of control buttons(close, up, down) based on the current scrolling position
     * in the prediction list
     */
    protected void updatePredictionButtons() {
        // set correspondent up arrow icon
        if (mPredictionsPage > 0) {
            // The up arrow icon depends only on whether a previous page exists (page > 0).
            mButtonUpArrow.setIcon(KeyboardResources.loadBitmap(getResources(), 30));
        } else {
            mButtonUpArrow.setIcon(KeyboardResources.loadBitmap(getResources(), 29));
        }

        // mPredictionsPos holds one start index per known page. A next page exists when it has
        // more than mPredictionsPage + 1 entries. For example, with starts [0, 17] and page 0
        // shown, 2 > 1.
        if (mPredictionsPos.size() > mPredictionsPage + 1) {
            mButtonDownArrow.setIcon(KeyboardResources.loadBitmap(getResources(), 28));
        } else {
            mButtonDownArrow.setIcon(KeyboardResources.loadBitmap(getResources(), 27));
        }
        // The control buttons are appended after the candidate buttons, so mAllPredictionButtons
        // ends with close, up and down in that order.
        mPredictionButtons.addAll(mAllPredictionButtons);
        mPredictionControlButtons.add(mButtonClose);
        mPredictionControlButtons.add(mButtonUpArrow);
        mPredictionControlButtons.add(mButtonDownArrow);
        mAllPredictionButtons.addAll(mPredictionControlButtons);
    }

    @Override
    protected void placeArrowKeys() {
        final int btnW = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, ABS_EXPAND_BUTTON_WIDTH, getResources().getDisplayMetrics());
        mPredictionButtonWidth = (int) (REL_PREDICTION_BUTTON_WIDTH * mScreenWidth);
        // When sRelatedKeyboardHeight is 0.76, the button is REL_PREDICTION_BUTTON_HEIGHT of the
        // screen height. A value of 0.38 halves it.
        double heightRatio = sRelatedKeyboardHeight / 0.76 * REL_PREDICTION_BUTTON_HEIGHT;
        mPredictionButtonHeight = (int)(heightRatio * mScreenHeight);
        final int y1 = mKeyboardPaddingPx * 3;
        final int x1 = 2 * mKeyboardPaddingPx;
        // The close, up and down buttons share a column that starts right after five prediction
        // buttons. For example, with padding 10 px and width 200 px, x2 = 20 + 1000 = 1020.
        final int x2 = x1 + (PREDICTION_BUTTONS_PER_LINE * mPredictionButtonWidth);
        final int x3 = mScreenWidth - mKeyboardPaddingPx;
        // y2 lies halfway down between the top padding and the keyboard bottom plus one button
        // height. The up button ends at y2 and the down button starts there, each one prediction
        // button high.
        final int y2 = (2 * mKeyboardPaddingPx + mKeyboardHeightPx + mPredictionButtonHeight) / 2;

        mButtonExpand.setPosition(x1, mRowsRect[0].bottom, y1, btnW, false);
        mButtonClose.setPosition(x2, y1 + mPredictionButtonHeight, y1, x3, false);
        mButtonUpArrow.setPosition(x2, y2, y2 - mPredictionButtonHeight, x3, false);
        mButtonDownArrow.setPosition(x2, y2 + mPredictionButtonHeight, y2, x3, false);
    }

    @Override
    protected int getResourceId(String label) {
        if ("*flyinpushed".equals(label)) {
        }
        return super.getResourceId(label);
    }

    @Override
    protected void languageButtonPressed() {
        // The flyin is removed before the switch. Resetting the static sPrediction affects
        // getLayout in every instance.
        removeFlyin();
        sPrediction = true;
        mKeyboardFocusController.switchKeyboard(mButtonLanguage);
        KeyboardRegister.getInstance().onLanguageButtonClick();
    }

    @Override
    public boolean doRemovePrediction() {
        processPredictionList(PredictionState.DISMISS);
        return true;
    }

    /**
     * Proceeds the prediction list depending on its state. Hides the prediction list if it is
     * visible; otherwise updates the list ui visibility according to current prediction list state.
     *
     * @param state
     */
    protected void processPredictionList(PredictionState state) {
        // After this, mShowFlyin is always the opposite of mPredictionListShown. After a DISMISS,
        // the next addFlyin reports an update rather than an add.
        mPredictionListShown = (state == PredictionState.ADD || state == PredictionState.UPDATE);
        mShowFlyin = !mPredictionListShown;
        switch (state) {
            case ADD:
                showPredictions();
                mKeyboardFocusController.onPredictionsAdded();
                break;
            // update the visible prediction list without changing the candidate list; the candidate
            // list stays for further navigation to the previous/next page
            case UPDATE:
                showPredictions();
                mKeyboardFocusController.onPredictionsUpdated();
                break;
            case DISMISS:
                // With no page starts left, the next ADD starts again from page 0 in
                // showPredictions.
                mPredictionsPos.clear();
                mKeyboardFocusController.onPredictionsDismissed();
                break;
            default:
                DeepHmiLog.logWarning("processPredictionList: Unpredictable state");
                break;
        }
    }

    /**
     * Shows the predictions
     */
    private void showPredictions() {
        // An empty page list means a fresh list, so page 0 starts at candidate 0. UPDATE keeps a
        // non-empty list, so the current page survives.
        if (mPredictionsPos.size() == 0) {
            mPredictionsPos.add(0);
            mPredictionsPage = 0;
            mPredictionSize = 0;
            mButtonClose.setButtonPressed(false);
        }
        addPredictionButtons();
    }

    /**
     * Depending on the kind of the pressed button, the flyin update or the prediction update is
     * made. Before the button is handled the buttons cache is restored and cleared.
     *
     * @param button
     *            - the button that generated the event
     */
    @Override
    protected void handleButtonEventFlyin(MySpinKeyboardButton button) {
        // This guard exists because the switch below throws on a null tag.
        if (button == null || button.getText() == null) {
            return;
        }
        final String buttonTag = button.getText();
        final int selectionStart = inputWriter.getSelectionStart();
        final int selectionEnd = inputWriter.getSelectionEnd();
        // restore main buttons array
        if (mButtonsCache != null) {
            mButtons = mButtonsCache;
            mButtonsCache = null;
        }

        switch (buttonTag) {
            case "*expand":
                processPredictionList(PredictionState.ADD);
                break;
            case "*close":
                processPredictionList(PredictionState.DISMISS);
                break;
            case "*up":
                // Scrolling up stops at page 0.
                if (mPredictionsPage != 0) {
                    mPredictionsPage--;
                    processPredictionList(PredictionState.UPDATE);
                }
                break;
            case "*down":
                handleButtonEventFlyinTagDown();
                break;
            default:
                handleButtonEventFlyinDefault(buttonTag, selectionStart, selectionEnd);
                break;
        }
    }

    /**
     * Handles the button event for flyin TAGDOWN button.
     */
    protected void handleButtonEventFlyinTagDown() {
        // Scrolling down only reaches pages whose start was already recorded while the current
        // page was laid out.
        if (mPredictionsPos.size() - 1 > mPredictionsPage) {
            mPredictionsPage++;
            processPredictionList(PredictionState.UPDATE);
        }
    }

    /**
     * Handles the button event for a flyin candidate or punctuation button.
     *
     * @param buttonTag
     *            button tag.
     * @param selectionStart
     *            selection start.
     * @param selectionEnd
     *            selection end.
     */
    protected void handleButtonEventFlyinDefault(String buttonTag, int selectionStart, int selectionEnd) {
        // The list is dismissed before writing so that it does not stay over the text being typed.
        if (mPredictionListShown) {
            //hide prediction list while writing
            processPredictionList(PredictionState.DISMISS);
        }
        // punctuation is written followed by a space, replacing the two characters before the selection
        if (":;,?!".contains(buttonTag) && (mType == 1001 || mType == 1002 || mType == 1003))
        {
            final String textCurrentChar = buttonTag.substring(0, 1).concat(" ");
            // The two characters before the selection are replaced by two new ones, so the length
            // is unchanged. The old selection end then falls right after the space. For example,
            // caret 5 replaces range 3..5 with "? ".
            inputWriter.writeText(textCurrentChar, selectionStart - 2, selectionEnd);
            inputWriter.setSelection(selectionEnd);
        } else
        // regular writing
        {
            chooseCandidate(buttonTag, selectionStart, selectionEnd);
        }
    }

    /**
     * This method adds a new buttons set in the mFlyinButtons array. The buttons contain a part of
     * the candidates from the mFlyInCandidateOffset position. If not all candidates fit, the button
     * "*expand" is inserted as the first element. The array mFlyinButtons to be filled up with buttons
     * only if the size of the string candidates is not zero
     *
     * @param candidates
     *            candidates
     */
    protected void addFlyin(ArrayList<String> candidates) {
        clearFlyinButtons();

        if (candidates.size() != 0) {
            final Resources resources = getContext().getResources();
            // 20% of the width is reserved on the right and the row starts 105 dip from the left.
            // For example, on an 800 px screen at density 1 the bound is 800 - 160 - 105 = 535 px.
            final int baseRight = (int) (mScreenWidth * REL_HIDE_KEYBOARD_BUTTON_WIDTH);
            final int paddingFlyin =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ABS_FLYIN_BUTTON_PADDING,
                    resources.getDisplayMetrics());
            final int widthOneChar =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ABS_FLYIN_CHAR_WIDTH,
                    resources.getDisplayMetrics());
            // The gap is 5% of the flyin padding, truncated. For example, 50 px of padding gives a
            // 2 px gap.
            final int spaceFlyin = (int) (paddingFlyin * REL_SPACE_BETWEEN_FLYIN_BUTTONS);
            final int basePreviousButton =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ABS_PREDICTIONS_START_POSITION,
                    resources.getDisplayMetrics());
            // baseLeft to the previous button
            int baseLeft = basePreviousButton;
            // remaining width for the flyin buttons
            int boundFlyin = mScreenWidth - baseRight - basePreviousButton;
            // size of one candidate
            int length = 0;
            int candidateCount = 0;
            // Candidates before mFlyInCandidateOffset are skipped. The loop stops at the first
            // candidate that does not fit, even if a later, shorter one would fit.
            while (candidateCount < candidates.size() - mFlyInCandidateOffset) {
                String candidate = candidates.get(candidateCount + mFlyInCandidateOffset);
                // Width is the character count times the char width plus padding. At density 1, a
                // 5-letter word takes 5 * 26 + 50 = 180 px, so only two fit in 535 px.
                length = candidate.length() * widthOneChar + paddingFlyin;
                // stop flyin creation if next word exceeds the limit
                if (length > boundFlyin) {
                    break;
                }
                mButtonFlyin = new MySpinKeyboardButton(mKeyboardTypeface, getFocusColor());
                // Each button gets a new drawable from the shared constant state. If
                // getConstantState returns null, the background is set to null.
                Drawable.ConstantState flyinRegularBackgroundState = mBtnBackgroundFlyin.getConstantState();
                mButtonFlyin.setBackground(flyinRegularBackgroundState != null ? flyinRegularBackgroundState
                        .newDrawable() : null);
                Drawable.ConstantState flyinBackgroundPressedState = mBtnBackgroundFlyinPressed.getConstantState();
                mButtonFlyin.setBackgroundPressed(flyinBackgroundPressedState != null ? flyinBackgroundPressedState
                        .newDrawable() : null);
                mButtonFlyin.setBackgroundSelectedPressed(flyinBackgroundPressedState != null ? flyinBackgroundPressedState
                        .newDrawable() : null);
                mButtonFlyin.setText(candidate);
                mButtonFlyin.setFlyinButton(true);
                highlightPreviewedCandidate(mButtonFlyin, candidate);
                boundFlyin = boundFlyin - candidate.length() * widthOneChar - paddingFlyin;
                mButtonFlyin.setPosition(baseLeft + spaceFlyin, mRowsRect[0].bottom, mRowsRect[0].height(),
                        candidate.length() * widthOneChar + paddingFlyin, true);
                mFlyinButtons.add(mButtonFlyin);
                // The next button starts at this button's right edge plus spaceFlyin.
                baseLeft = mButtonFlyin.getPosition().right;
                candidateCount++;
            }
            // This compares against the full list size. With a non-zero offset, the expand button
            // is therefore always added, because earlier candidates are not shown.
            if (candidateCount < candidates.size()) {
                mFlyinButtons.add(0, mButtonExpand);
            }
            // These buttons join the main set. clearFlyinButtons finds them again through
            // isFlyinButton.
            mButtons.addAll(mFlyinButtons);
            setButtonTextSize();
            // The first flyin after a hidden state reports an add. Later ones report an update.
            if (mShowFlyin) {
                mKeyboardFocusController.onFlyinUpdated();
            } else {
                mShowFlyin = true;
                mKeyboardFocusController.onFlyinAdded();
            }
        } else {
            // The flyin buttons were already removed by clearFlyinButtons, so an empty candidate
            // list only marks the flyin as hidden.
            mShowFlyin = false;
        }
    }

    /**
     * This method clears the flyin buttons array and deselects and removes all flyin buttons from
     * the main array
     */
    protected void clearFlyinButtons() {
        mFlyinButtons.clear();
        // The expand button is deselected here too, so it does not come back selected when it is
        // reinserted.
        mButtonExpand.setButtonSelected(false);
        ArrayList<MySpinKeyboardButton> buttonsForRemove = new ArrayList<MySpinKeyboardButton>();
        for (MySpinKeyboardButton michiKeyboardButton : mButtons) {
            if (michiKeyboardButton.isFlyinButton()) {
                michiKeyboardButton.setButtonSelected(false);
                buttonsForRemove.add(michiKeyboardButton);
            }
        }
        mButtons.removeAll(buttonsForRemove);
    }

    /**
     * This method is required when the input mode with a preview has to be extended by the
     * highlighting of the preview candidate in the flyin changing the color or texturing the
     * corresponding MySpinKeyboardButton
     *
     * @param button
     *            multi-touch button
     * @param candidate
     *            string value
     */
    protected void highlightPreviewedCandidate(MySpinKeyboardButton button, String candidate) {
    }

    /**
     * This makes prediction buttons container for preparing them to show. All variables containing
     * information of the buttons are initialized. This method clears all the prediction and all
     * prediction control buttons. It reads out the candidates from the strings index and creates
     * the corresponding prediction buttons.
     *
     * @param candidates
     *            list of string candidates
     */
    protected void addPredictionButtons(ArrayList<String> candidates) {
        mPredictionButtons.clear();
        mPredictionControlButtons.clear();
        mAllPredictionButtons.clear();
        for (int i = 0; i < mPredictionColumnPerRow.length; i++) {
            mPredictionColumnPerRow[i] = 0;
        }

        final int baseBottom = mKeyboardPaddingPx * 2;
        final int baseTop = mKeyboardPaddingPx * 3 + mPredictionButtonHeight;
        // Index of the first candidate on the current page.
        int string = mPredictionsPos.get(mPredictionsPage);
        // A page holds at most 5 lines of up to 5 columns. A line holds fewer buttons when some
        // span several columns.
        for (int line = 0; line < PREDICTION_LINES && string < candidates.size(); line++)  {
            // Entry k is the column span of the k-th button on this line, and the subclass may
            // widen it. For example, spans {2,1,2} place three buttons at columns 0, 2 and 3.
            int[] mulWordCols = new int[] { 1, 1, 1, 1, 1 };
            checkLengthOfPredictionButtons(mulWordCols, candidates, string);
            int col  = 0;
            for (int column = 0; col < PREDICTION_BUTTONS_PER_LINE && string < candidates.size(); column++) {
                String text = candidates.get(string);
                // The first candidate of the fifth line becomes the next page's start, so that
                // line is shown again at the top of the next page. It is recorded only on the last
                // known page, so revisiting a page adds no duplicates.
                if (line == 4 && col == 0 && mPredictionsPos.size() == mPredictionsPage + 1) {
                    mPredictionsPos.add(string);
                }
                MySpinKeyboardButton button = new MySpinKeyboardButton(mKeyboardTypeface, getFocusColor());
                button.setBackground(mButtonBackground);
                button.setBackgroundPressed(new ColorDrawable(0xFF191919));
                button.setBackgroundSelectedPressed(new ColorDrawable(0xFF191919));
                button.setText(text);
                button.setPredictionButton(true);
                button.setSpecialKey(true);
                button.setTextSize(mTextSize);
                button.setRightPadding(mButtonPaddingPx);
                // The margin is taken off both sides. For example, with a width of 138 px and a 2
                // px margin, a span-1 button is 134 px wide and a span-2 button is 272 px wide.
                button.setPosition(col * mPredictionButtonWidth + baseBottom, line * mPredictionButtonHeight
                        + baseTop, mPredictionButtonHeight - mPredictionButtonMargin * 2, mPredictionButtonWidth
                        * mulWordCols[column] - mPredictionButtonMargin * 2, true);
                mAllPredictionButtons.add(button);
                col += mulWordCols[column];
                mPredictionColumnPerRow[line]++;
                string++;
            }
        }
        updatePredictionButtons();
        // mPredictionSize mirrors the number of known page starts.
        mPredictionSize = mPredictionsPos.size();
    }

    /**
     * This method is used to reset some control variables like current prediction position, current
     * bar position and flag for existing prediction list.
     */
    protected void reset() {
        mPredictionListShown = false;
        mBarPos = 0;
        mPredictionsPos.clear();
        mPredictionSize = 0;
        mFlyInCandidateOffset = 0;
        removeFlyin();
        inputWriter.reset();
    }

    // -------------------------------------------------------------------------------------------
    // View methods
    // -------------------------------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw uses mBackground and mButtons. They are swapped only for this draw and
        // restored afterwards, so the main set stays intact.
        final Drawable tempBackground = mBackground;
        final ArrayList<MySpinKeyboardButton> tempButtons = mButtons;
        if (mPredictionListShown) {
            mBackground = mPredictionBackground;
            mButtons = mAllPredictionButtons;
        }
        super.onDraw(canvas);
        // restore background and button values after the draw is done
        mBackground = tempBackground;
        mButtons = tempButtons;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mPredictionBackground.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // The focus controller sees every event before any button handling.
        mKeyboardFocusController.onTouchEvent(me);
        // cache correct values
        mButtonsCache = mButtons;
        // show prediction layout if necessary
        if (mPredictionListShown) {
            mButtons = mAllPredictionButtons;
        }
        boolean result = super.onTouchEvent(me);
        // restore correct values
        if (mButtonsCache != null) {
            mButtons = mButtonsCache;
            mButtonsCache = null;
        }
        return result;
    }

    // -------------------------------------------------------------------------------------------
    // Other methods
    // -------------------------------------------------------------------------------------------

    @Override
    public void hide() {
        reset();
        resetEventStates();
        super.hide();
    }

    @Override
    public void onDismiss() {
        mKeyboardFocusController.reset();
    }

    @Override
    public ArrayList<MySpinKeyboardButton> getMainButtons() {
        // While predictions are shown during touch dispatch, the main set is held in
        // mButtonsCache, not mButtons.
        return isShowingPrediction() ? mButtonsCache : mButtons;
    }

    @Override
    public boolean doRemoveFlyin() {
        // Flyin removal is never reported as handled here.
        return false;
    }

    /**
     * Adds the flyin buttons.
     */
    @Override
    protected abstract void addFlyin();

    /**
     * Adds the prediction buttons on the appropriate container.
     */
    protected abstract void addPredictionButtons();

    /**
     * Chooses the appropriate candidate to write the text on the text field.
     *
     * @param buttonTag
     *            button tag.
     * @param selectionStart
     *            selection start.
     * @param selectionEnd
     *            selection end.
     */
    protected abstract void chooseCandidate(String buttonTag, int selectionStart, int selectionEnd);

    /**
     * Checks the length of prediction buttons.
     *
     * @param mulWordCols
     *            width of drawing.
     * @param candidates list of candidates.
     * @param string position in the candidate string.
     */
    protected abstract void checkLengthOfPredictionButtons(int[] mulWordCols, ArrayList<String> candidates, int string);
}
