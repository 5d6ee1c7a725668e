/*
 * Turns the text layouts from the subclass hooks into a list of positioned buttons, draws them,
 * and maps touches and head-unit key events to edits through the KeyboardInputWriter. setType and
 * enableLanguageButton rebuild the whole list through generateKeyboardLayout, which calls
 * placeArrowKeys and checkForSpecialKeys while it builds. mButtons holds the keys in row order and
 * mColumnsPerRow counts them per row; the focus controller walks both through getRowForIndex and
 * getColumnForIndex. A touch down marks the key under the finger, and the matching up runs
 * doHandleButtonUpEvent, which sends flyin and prediction buttons to the subclass and all other
 * keys to handleButtonEvent.
 */
package com.bosch.myspin.keyboardlib.uielements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bosch.myspin.keyboardlib.uielements.keyboardfocuscontroller.KeyboardFocusController;
import com.bosch.myspin.keyboardlib.uielements.keyboardfocuscontroller.KeyboardFocusControllerFactory;
import com.bosch.myspin.keyboardlib.uielements.keyboardfocuscontroller.KeyboardFocusProvider;
import com.bosch.myspin.keyboardlib.uielements.keyboardfocuscontroller.MySpinKeyboard;
import com.bosch.myspin.serversdk.uielements.keyboardinterface.KeyboardRegister;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Base of the keyboard views drawn for the head unit. A layout is an array of rows, each row the
 * keys separated by spaces; keys starting with "*" are special keys (*shift, *del, *123, *space,
 * *enter, *lang, *hide). Row 0 of the view is the bar above the keys that holds the flyin
 * candidates and the hide button. Keyboard types: 1001 letters, 1002 shift once, 1003 caps lock,
 * 1004 digits, 1005 alternative digits.
 */
public abstract class MySpinKeyboardBaseView extends View implements MySpinKeyboard {

    /**
     * Share of the screen height the keyboard takes.
     */
    protected static double sRelatedKeyboardHeight = 0.76;

    /**
     * Full view size in pixels; onMeasure reports exactly these values, and every key position is
     * computed from them.
     */
    protected final int mScreenWidth;
    protected final int mScreenHeight;
    /**
     * Height of the keyboard area at the bottom of the view, e.g. (int) (480 * 0.76) = 364 for a
     * 480 px screen.
     */
    protected int mKeyboardHeightPx;
    protected int mKeyboardPaddingPx;
    protected int mButtonPaddingPx;
    protected float mTextSize;
    protected Typeface mKeyboardTypeface = Typeface.DEFAULT;
    protected Drawable mBackground;
    protected Drawable mBtnBackground;
    protected Drawable mBtnBackgroundPressed;
    protected Drawable mBtnBackgroundFlyin;
    protected Drawable mBtnBackgroundFlyinPressed;

    /**
     * Current keyboard type; it selects the layout and decides whether letters are upper-cased.
     */
    protected int mType = 1001;
    protected KeyboardInputWriter inputWriter = new EditTextInputWriter();
    protected KeyboardFocusController mKeyboardFocusController;

    /**
     * All keys in build order: the layout rows, then the hide button, then keys added through
     * placeKey. Drawing, touch lookup and focus indices all follow this order.
     */
    protected ArrayList<MySpinKeyboardButton> mButtons = new ArrayList<>();
    protected ArrayList<MySpinKeyboardButton> mFlyinButtons = new ArrayList<>();
    protected ArrayList<MySpinKeyboardButton> mPredictionButtons = new ArrayList<>();
    protected ArrayList<MySpinKeyboardButton> mPredictionControlButtons = new ArrayList<>();
    protected MySpinKeyboardButton mButtonFlyin;
    protected MySpinKeyboardButton mButtonLanguage;
    protected MySpinKeyboardButton mButtonHide;
    /**
     * Index 0 is the bar and index r + 1 is layout row r.
     */
    protected Rect[] mRowsRect = new Rect[0];
    /**
     * Counts only the keys actually added in each layout row, so a list index can be mapped back
     * to its row and column.
     */
    protected int[] mColumnsPerRow = new int[0];
    /**
     * Buttons per line of the prediction list; the last entry stands for the control column.
     */
    protected int[] mPredictionColumnPerRow = new int[6];

    protected boolean mShowFlyin;
    protected boolean mPredictionListShown;
    protected int mPredictionsPage;
    protected int mPredictionSize;
    /**
     * Index of the candidate that space or the full stop accepts.
     */
    protected int mBarPos;

    protected String mString123 = "123";
    protected String mStringEnter;
    protected String mStringSpace;

    private final int focusColor;
    private boolean languageButtonEnabled = true;
    /**
     * Key under the last touch down; it is cleared on up or cancel.
     */
    private MySpinKeyboardButton pressedButton;
    /**
     * The layout key each main button was made from, to restore its label.
     */
    private final Map<MySpinKeyboardButton, String> buttonKeys = new IdentityHashMap<>();

    public MySpinKeyboardBaseView(Context context, int width, int height, Integer focusColor) {
        super(context);
        mScreenWidth = width;
        mScreenHeight = height;
        // A null focus color falls back to a fixed default.
        this.focusColor = focusColor != null ? focusColor : Color.parseColor("#1E88E5");
        mKeyboardHeightPx = (int) (height * sRelatedKeyboardHeight);
        mKeyboardPaddingPx = dip(4);
        mButtonPaddingPx = dip(2);
        mBackground = new ColorDrawable(0xFF202427);
        mBtnBackground = new ColorDrawable(0xFF4C5256);
        mBtnBackgroundPressed = new ColorDrawable(0xFF191919);
        mBtnBackgroundFlyin = new ColorDrawable(0xFF37474F);
        mBtnBackgroundFlyinPressed = new ColorDrawable(0xFF191919);
        // These hooks run during construction, before the subclass's own field initializers, so
        // their implementations cannot rely on those fields.
        mStringEnter = getImeText(EditorInfo.IME_NULL);
        mStringSpace = getLabel("*space");
        setFocusable(true);
        // The focus controller exists before loadLayouts runs; the constructor itself does not
        // call generateKeyboardLayout.
        initFocusController();
        loadSpecialLabels();
        loadLayouts();
    }

    /**
     * Converts density-independent pixels to pixels for this display, truncating the fraction.
     */
    private int dip(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    // -------------------------------------------------------------------------------------------
    // Hooks of the keyboards
    // -------------------------------------------------------------------------------------------

    /**
     * @return the label of a special key, or "" when the key shows its icon.
     */
    protected abstract String getLabel(String key);

    protected abstract String[] getLayout(int keyboardType);

    protected abstract void loadLayouts();

    protected abstract void loadSpecialLabels();

    protected abstract void placeArrowKeys();

    protected abstract void prepareDrawing();

    protected abstract void addFlyin();

    protected abstract void handleButtonEventFlyin(MySpinKeyboardButton button);

    /**
     * @return the label of the enter key for the editor action.
     */
    protected abstract String getImeText(int customAction);

    /**
     * Called for each key while the layout is built. Returning true leaves the key out.
     */
    protected boolean checkForSpecialKeys(MySpinKeyboardButton btn, int layoutIndexRow, int layoutIndexCol) {
        return false;
    }

    /**
     * Called before a key is handled. Returning true means the keyboard handled it.
     */
    protected boolean checkForSpecialFunction(String keyString, int selectStart, int selectEnd) {
        return false;
    }

    /**
     * Called before the delete key is handled. Returning true means the keyboard handled it.
     */
    protected boolean checkForSpecialDelete(int selectStart, int selectEnd) {
        return false;
    }

    /**
     * Returns a key's KeyboardResources number, or 0 for no icon. setButtonIcon passes the
     * button's text here, which matches only when the key kept its raw text because its label was
     * empty.
     */
    protected int getResourceId(String label) {
        switch (label) {
            case "*del":
                return 1;
            case "*shift":
                return 2;
            case "*hide":
                return 3;
            case "*lang":
                return 4;
            default:
                return 0;
        }
    }

    protected void initFocusController() {
        mKeyboardFocusController =
            KeyboardFocusControllerFactory.create(KeyboardFocusProvider.getCapability(), false, this);
    }

    protected void languageButtonPressed() {
        KeyboardRegister.getInstance().onLanguageButtonClick();
    }

    // -------------------------------------------------------------------------------------------
    // Layout
    // -------------------------------------------------------------------------------------------

    /**
     * Builds the buttons of the current type's layout row by row, then the bar above them.
     */
    protected void generateKeyboardLayout() {
        String[] layout = getLayout(mType);
        // Without a layout, the previous buttons stay as they are.
        if (layout == null) {
            return;
        }
        // A new list rather than clear(), so a list handed out earlier by getButtons keeps its old
        // contents.
        mButtons = new ArrayList<>();
        buttonKeys.clear();
        // One rect more than there are layout rows, for the bar at index 0.
        mRowsRect = new Rect[layout.length + 1];
        mColumnsPerRow = new int[layout.length];
        // The bar counts as a row. With a 364 px keyboard, 4 px padding and 4 layout rows, (364 -
        // 8) / 5 = 71 px per row and a text size of 71 * 0.45 ≈ 31.95.
        int rowHeight = (mKeyboardHeightPx - 2 * mKeyboardPaddingPx) / (layout.length + 1);
        mTextSize = rowHeight * 0.45f;
        // Top of the bar; because the keyboard sits at the bottom of the view, a 480 px screen
        // gives 480 - 364 + 4 = 120.
        int top = mScreenHeight - mKeyboardHeightPx + mKeyboardPaddingPx;
        mRowsRect[0] = new Rect(mKeyboardPaddingPx, top, mScreenWidth - mKeyboardPaddingPx, top + rowHeight);
        for (int row = 0; row < layout.length; row++) {
            int rowTop = top + (row + 1) * rowHeight;
            mRowsRect[row + 1] = new Rect(mKeyboardPaddingPx, rowTop, mScreenWidth - mKeyboardPaddingPx,
                    rowTop + rowHeight);
            // Keys are split on runs of spaces; an empty row string still yields one key with
            // empty text.
            String[] keys = layout[row].trim().split(" +");
            // Every key in a row gets the same width, e.g. 792 px of usable width over 10 keys
            // gives 79 px each.
            int keyWidth = (mScreenWidth - 2 * mKeyboardPaddingPx) / keys.length;
            for (int col = 0; col < keys.length; col++) {
                String key = keys[col];
                // The skipped key still advances col, so its slot stays empty instead of the row
                // closing up.
                if ("*lang".equals(key) && !languageButtonEnabled) {
                    continue;
                }
                MySpinKeyboardButton button = newButton(key);
                int left = mKeyboardPaddingPx + col * keyWidth;
                // Sized mode: the bottom edge is the row's bottom, and the button padding is cut
                // from the height and width so neighbouring keys show a gap.
                button.setPosition(left, rowTop + rowHeight, rowHeight - mButtonPaddingPx,
                        keyWidth - mButtonPaddingPx, true);
                // A key the hook rejects is neither added nor counted, but it is already
                // registered in buttonKeys and can still become mButtonLanguage.
                if (!checkForSpecialKeys(button, row, col)) {
                    mButtons.add(button);
                    mColumnsPerRow[row]++;
                }
                if ("*lang".equals(key)) {
                    mButtonLanguage = button;
                }
            }
        }
        // The hide button covers the right fifth of the bar, e.g. x 644 to 796 on an 800 px screen
        // with 4 px padding. It is added after all rows and is counted in no row.
        mButtonHide = newButton("*hide");
        mButtonHide.setPosition(mScreenWidth - (int) (mScreenWidth * 0.2f) + mKeyboardPaddingPx,
                mRowsRect[0].bottom, mRowsRect[0].top, mScreenWidth - mKeyboardPaddingPx, false);
        mButtons.add(mButtonHide);
        // Resources are set before placeArrowKeys, so keys added there keep the backgrounds
        // placeKey gives them; the text size is set last so it reaches those keys too.
        setButtonResources();
        placeArrowKeys();
        setButtonTextSize();
    }

    private MySpinKeyboardButton newButton(String key) {
        MySpinKeyboardButton button = new MySpinKeyboardButton(mKeyboardTypeface, getFocusColor());
        button.setText(labelOf(key));
        button.setBackground(mBtnBackground);
        button.setBackgroundPressed(mBtnBackgroundPressed);
        button.setBackgroundSelectedPressed(mBtnBackgroundPressed);
        button.setRightPadding(mButtonPaddingPx);
        buttonKeys.put(button, key);
        return button;
    }

    /**
     * A special key shows its hook label or, if that is null or empty, the raw key such as "*del",
     * which is the text handleButtonEvent and setButtonIcon compare against. Letters are
     * upper-cased only for types 1002 and 1003.
     */
    private String labelOf(String key) {
        if (key.startsWith("*")) {
            String label = getLabel(key);
            return label == null || label.isEmpty() ? key : label;
        }
        return mType == 1002 || mType == 1003 ? key.toUpperCase() : key;
    }

    /**
     * Places a key that a keyboard adds itself into the given row, right of {@code left}.
     */
    protected void placeKey(MySpinKeyboardButton button, int left, int bottom, int layoutIndexRow, int layoutIndexCol) {
        // Needs the rects of the current build, so it belongs inside placeArrowKeys during
        // generateKeyboardLayout. The width comes from the number of keys in that layout row.
        Rect row = mRowsRect[layoutIndexRow + 1];
        String[] keys = getLayout(mType)[layoutIndexRow].trim().split(" +");
        int keyWidth = (mScreenWidth - 2 * mKeyboardPaddingPx) / keys.length;
        button.setPosition(left + mButtonPaddingPx, bottom, row.height() - mButtonPaddingPx,
                keyWidth - mButtonPaddingPx, true);
        button.setBackground(mBtnBackground);
        button.setBackgroundPressed(mBtnBackgroundPressed);
        // Keys added here are not in buttonKeys, so resetBaseButtonsText and releaseShift leave
        // them alone.
        mButtons.add(button);
        mColumnsPerRow[layoutIndexRow]++;
    }

    /**
     * Marks the special keys and gives them their icons.
     */
    protected void setButtonResources() {
        for (MySpinKeyboardButton button : mButtons) {
            String key = buttonKeys.get(button);
            // Only keys starting with "*" are marked special, and they get an icon only when
            // getResourceId knows the key.
            if (key != null && key.startsWith("*")) {
                configureButton(button, button.getText(), true, getResourceId(key) != 0, 0);
            }
        }
    }

    protected void configureButton(MySpinKeyboardButton button, String text, boolean specialKey, boolean withIcon,
                                   int iconMode) {
        button.setText(text);
        button.setSpecialKey(specialKey);
        // Backgrounds are reset here, so calling this also restyles a key that had other
        // backgrounds.
        button.setBackground(mBtnBackground);
        button.setBackgroundPressed(mBtnBackgroundPressed);
        button.setBackgroundSelectedPressed(mBtnBackgroundPressed);
        if (withIcon) {
            setButtonIcon(button, iconMode);
        }
    }

    protected void setButtonIcon(MySpinKeyboardButton button, int mode) {
        int bitmapId = getResourceId(button.getText());
        if (bitmapId != 0) {
            button.setIcon(KeyboardResources.loadBitmap(getResources(), bitmapId));
        }
    }

    protected void setButtonTextSize() {
        for (MySpinKeyboardButton button : mButtons) {
            button.setTextSize(mTextSize);
        }
    }

    /**
     * Gives every main key back the label of its layout key.
     */
    protected void resetBaseButtonsText() {
        for (MySpinKeyboardButton button : mButtons) {
            String key = buttonKeys.get(button);
            if (key != null) {
                button.setText(labelOf(key));
            }
        }
    }

    protected int getFocusColor() {
        return focusColor;
    }

    // -------------------------------------------------------------------------------------------
    // Keys
    // -------------------------------------------------------------------------------------------

    @Override
    public void doHandleButtonDownEvent(MySpinKeyboardButton button) {
        button.setButtonPressed(true);
        invalidate();
    }

    @Override
    public void doHandleButtonUpEvent(MySpinKeyboardButton button) {
        button.setButtonPressed(false);
        // The pressed flag is cleared before handling, so the redraw shows the key released.
        // Flyin, prediction and prediction control buttons go to the subclass, and all others go
        // to the base handling.
        if (button.isFlyinButton() || button.isPredictionButton() || mPredictionControlButtons.contains(button)) {
            handleButtonEventFlyin(button);
        } else {
            handleButtonEvent(button);
        }
        invalidate();
    }

    @Override
    public void doHandleButtonEventFlyin(MySpinKeyboardButton button, boolean touched) {
        handleButtonEventFlyin(button);
        invalidate();
    }

    private void handleButtonEvent(MySpinKeyboardButton button) {
        // Keys are recognised by their current text rather than their layout key; only the
        // language button is matched by identity.
        String key = button.getText();
        int selectStart = inputWriter.getSelectionStart();
        int selectEnd = inputWriter.getSelectionEnd();
        if ("*del".equals(key)) {
            if (!checkForSpecialDelete(selectStart, selectEnd)) {
                // A selection is deleted and the cursor is put at its start. Otherwise the
                // character before the cursor goes: a cursor at 5 removes 4..5 and ends at 4. At
                // position 0 nothing happens.
                if (selectStart != selectEnd) {
                    inputWriter.writeText("", selectStart, selectEnd);
                    inputWriter.setSelection(selectStart);
                } else if (selectStart > 0) {
                    inputWriter.writeText("", selectStart - 1, selectEnd);
                    inputWriter.setSelection(selectStart - 1);
                }
            }
        } else if ("*shift".equals(key)) {
            // Shift steps 1001 to 1002 to 1003, and the default case returns to 1001; it toggles
            // between 1004 and 1005.
            switch (mType) {
                case 1001:
                    setType(1002);
                    break;
                case 1002:
                    setType(1003);
                    break;
                case 1004:
                    setType(1005);
                    break;
                case 1005:
                    setType(1004);
                    break;
                default:
                    setType(1001);
                    break;
            }
        } else if ("*hide".equals(key)) {
            KeyboardRegister.getInstance().onHideRequest();
        } else if (button == mButtonLanguage) {
            languageButtonPressed();
        } else if (checkForSpecialFunction(key, selectStart, selectEnd)) {
            // A key the subclass handled still ends a shift-once state.
            releaseShift(button);
        } else if (key.equals(mString123)) {
            // Either digit type goes back to letters, and any other type goes to 1004.
            setType(mType == 1004 || mType == 1005 ? 1001 : 1004);
        } else if (key.equals(mStringEnter)) {
            int actionId = inputWriter.getImeOptions();
            // A field with no editor action gets a newline, and the cursor moves past it; any
            // other action is sent to the field instead of text.
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NONE) {
                inputWriter.writeText("\n", selectStart, selectEnd);
                inputWriter.setSelection(selectStart + 1);
            } else {
                inputWriter.onEditorAction(actionId);
            }
        } else {
            // The space key is recognised by its label and written as a single space.
            String text = key.equals(mStringSpace) ? " " : key;
            inputWriter.writeText(text, selectStart, selectEnd);
            // The cursor moves only if the writer reports the limit was not exceeded, e.g. typing
            // "a" at 3 puts it at 4.
            if (!inputWriter.maxLimitExceeded()) {
                inputWriter.setSelection(selectStart + text.length());
            }
            releaseShift(button);
        }
    }

    /**
     * After one typed character a shift-once keyboard goes back to lower case. Where both types
     * share a layout only the labels change, so the typing state is kept.
     */
    private void releaseShift(MySpinKeyboardButton button) {
        String key = buttonKeys.get(button);
        // Only a typed non-special layout key ends shift-once; 1003 is never released here.
        if (mType == 1002 && key != null && !key.startsWith("*")) {
            // A reference comparison: it holds only when getLayout returns the same array for both
            // types. In that case only mType and the labels change, with no rebuild.
            if (getLayout(1001) == getLayout(1002)) {
                mType = 1001;
                resetBaseButtonsText();
                invalidate();
            } else {
                setType(1001);
            }
        }
    }

    // -------------------------------------------------------------------------------------------
    // State
    // -------------------------------------------------------------------------------------------

    public void setType(int type) {
        // Every type change rebuilds all buttons, which drops keys added earlier and any flyin
        // buttons in mButtons.
        mType = type;
        generateKeyboardLayout();
        invalidate();
    }

    public int getType() {
        return mType;
    }

    public void setInputWriter(KeyboardInputWriter keyboardInputWriter) {
        inputWriter = keyboardInputWriter;
    }

    /**
     * Lets the keyboard write into the field; the enter key takes the label of its editor action.
     */
    public void setEditText(EditText editText) {
        // The field is handed on only to a writer of the default type; a writer set through
        // setInputWriter does not receive it.
        if (inputWriter instanceof EditTextInputWriter) {
            ((EditTextInputWriter) inputWriter).setEditText(editText);
        }
        if (editText != null) {
            // Only the action bits are kept, so flags combined into imeOptions do not change the
            // enter label; a null field keeps the old label.
            mStringEnter = getImeText(editText.getImeOptions() & EditorInfo.IME_MASK_ACTION);
            resetBaseButtonsText();
        }
    }

    public void enableLanguageButton(boolean enable) {
        // Rebuilds only when the setting actually changes.
        if (languageButtonEnabled != enable) {
            languageButtonEnabled = enable;
            generateKeyboardLayout();
            invalidate();
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void dismiss() {
        hide();
        onDismiss();
    }

    public void onDismiss() {
        // Dismissing resets the focus controller, and hide alone does not.
        mKeyboardFocusController.reset();
    }

    protected void resetEventStates() {
        // Forgetting the pending touch means a later up event does nothing.
        pressedButton = null;
        for (MySpinKeyboardButton button : mButtons) {
            button.setButtonPressed(false);
        }
    }

    protected void removeFlyin() {
        mFlyinButtons.clear();
        // Flyin buttons are collected first and then removed in one call, because removing while
        // iterating mButtons would throw ConcurrentModificationException.
        ArrayList<MySpinKeyboardButton> flyins = new ArrayList<>();
        for (MySpinKeyboardButton button : mButtons) {
            if (button.isFlyinButton()) {
                flyins.add(button);
            }
        }
        mButtons.removeAll(flyins);
        // The focus controller is told only if a flyin was showing.
        if (mShowFlyin) {
            mShowFlyin = false;
            mKeyboardFocusController.onFlyinDismissed();
        }
        invalidate();
    }

    public boolean doRemoveFlyin() {
        // Always reports success; in this class, doRemovePrediction always reports that nothing
        // was removed.
        removeFlyin();
        return true;
    }

    public boolean doRemovePrediction() {
        return false;
    }

    // -------------------------------------------------------------------------------------------
    // MySpinKeyboard
    // -------------------------------------------------------------------------------------------

    @Override
    public ArrayList<MySpinKeyboardButton> getButtons() {
        // Returns the live list, and getMainButtons returns the same list.
        return mButtons;
    }

    @Override
    public ArrayList<MySpinKeyboardButton> getMainButtons() {
        return mButtons;
    }

    @Override
    public ArrayList<MySpinKeyboardButton> getFlyinButtons() {
        return mFlyinButtons;
    }

    @Override
    public ArrayList<MySpinKeyboardButton> getPredictionButtons() {
        return mPredictionButtons;
    }

    @Override
    public MySpinKeyboardButton getPredictionControlButtonWithText(String text) {
        // Returns the first control button whose text equals the argument, or null; the argument
        // must not be null.
        for (MySpinKeyboardButton button : mPredictionControlButtons) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        return null;
    }

    @Override
    public int[] getColumnsPerRow() {
        return mColumnsPerRow;
    }

    @Override
    public int[] getPredictionColumnsPerRow() {
        return mPredictionColumnPerRow;
    }

    @Override
    public int getRowForIndex(int index) {
        // Walks the per-row counts, using the prediction counts while the prediction list shows.
        // With counts {10, 9, 7}, index 12 lies past the first 10, so it is row 1, column 2; an
        // index of 26 or more returns 3, the row count.
        int[] columns = isShowingPrediction() ? mPredictionColumnPerRow : mColumnsPerRow;
        int first = 0;
        for (int row = 0; row < columns.length; row++) {
            if (index < first + columns[row]) {
                return row;
            }
            first += columns[row];
        }
        return columns.length;
    }

    @Override
    public int getColumnForIndex(int index) {
        int[] columns = isShowingPrediction() ? mPredictionColumnPerRow : mColumnsPerRow;
        int first = 0;
        for (int row = 0; row < columns.length; row++) {
            if (index < first + columns[row]) {
                return index - first;
            }
            first += columns[row];
        }
        return index - first;
    }

    @Override
    public int getPredictionsPage() {
        return mPredictionsPage;
    }

    @Override
    public int getPredictionsSize() {
        return mPredictionSize;
    }

    @Override
    public boolean isShowingFlyin() {
        return mShowFlyin;
    }

    @Override
    public boolean isShowingPrediction() {
        return mPredictionListShown;
    }

    @Override
    public boolean isTouchModeEnabled() {
        return inputWriter.isTouchMode(getContext());
    }

    @Override
    public void invalidateKeyboard() {
        invalidate();
    }

    // -------------------------------------------------------------------------------------------
    // View methods
    // -------------------------------------------------------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always takes the whole screen size and ignores the specs; keys are drawn only in the
        // bottom mKeyboardHeightPx.
        setMeasuredDimension(mScreenWidth, mScreenHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The background covers from the keyboard's top to the bottom of the view.
        mBackground.setBounds(0, mScreenHeight - mKeyboardHeightPx, getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBackground.draw(canvas);
        // Runs on every draw, after the background and before the keys, so the subclass can adjust
        // buttons just before they are painted.
        prepareDrawing();
        // Drawn in list order, so later buttons paint over earlier ones.
        for (MySpinKeyboardButton button : mButtons) {
            button.draw(canvas);
        }
    }

    /**
     * Knob and key events of the head unit move the focus over the keys and press them.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The View's own handling runs only when the controller does not consume the event.
        return mKeyboardFocusController.process(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Returns true for every action, so the view receives the whole gesture; moves are
        // ignored, and the pressed key does not follow the finger.
        switch (me.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedButton = buttonAt((int) me.getX(), (int) me.getY());
                if (pressedButton != null) {
                    doHandleButtonDownEvent(pressedButton);
                }
                return true;
            case MotionEvent.ACTION_UP:
                MySpinKeyboardButton button = pressedButton;
                pressedButton = null;
                if (button != null) {
                    // The key fires only if the finger lifts inside the same key; lifting anywhere
                    // else just releases it.
                    if (button.getPosition().contains((int) me.getX(), (int) me.getY())) {
                        doHandleButtonUpEvent(button);
                    } else {
                        button.setButtonPressed(false);
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                resetEventStates();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private MySpinKeyboardButton buttonAt(int x, int y) {
        // Returns the first button in list order whose rect holds the point, or null.
        for (MySpinKeyboardButton button : mButtons) {
            if (button.getPosition().contains(x, y)) {
                return button;
            }
        }
        return null;
    }
}
