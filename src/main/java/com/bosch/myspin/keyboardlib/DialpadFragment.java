/*
 * Builds a phone dialpad screen on top of the action-button fragment base. onCreateView inflates
 * the keypad into a stub and sizes the keys from the screen row height. It then adds header
 * buttons, a contact panel and a call button, and wires a fixed D-pad focus graph. Key presses
 * append to the digits buffer, and every change to that buffer goes through updateDisplay, which
 * switches between the default header and contact mode, toggles the clear and call buttons and
 * looks up a contact name. onClick dispatches by view id, and the focus methods remember and
 * restore which of these views last had focus.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bosch.myspin.virtualapps.contacts.ContactsActivity;
import com.bosch.myspin.virtualapps.contacts.PhoneCallDelegate;
import com.bosch.myspin.virtualapps.dialer.DialerCallbacks;

/**
 * Virtual app fragment with a dialpad for entering a phone number and calling it.
 */
public class DialpadFragment extends ActionButtonFragment implements View.OnClickListener {
    /**
     * StringIds for dialpad digit labels.
     */
    private final static int digitLabels[][] = {
            {R.string.dialpadKey1Digit, R.string.dialpadKey2Digit, R.string.dialpadKey3Digit},
            {R.string.dialpadKey4Digit, R.string.dialpadKey5Digit, R.string.dialpadKey6Digit},
            {R.string.dialpadKey7Digit, R.string.dialpadKey8Digit, R.string.dialpadKey9Digit},
            {R.string.dialpadKey10Digit, R.string.dialpadKey11Digit, R.string.dialpadKey12Digit},
    };
    /**
     * StringIds for dialpad letter labels.
     */
    private final static int letterLabels[][] = {
            {R.string.dialpadKey1Letters, R.string.dialpadKey2Letters, R.string.dialpadKey3Letters},
            {R.string.dialpadKey4Letters, R.string.dialpadKey5Letters, R.string.dialpadKey6Letters},
            {R.string.dialpadKey7Letters, R.string.dialpadKey8Letters, R.string.dialpadKey9Letters},
            {R.string.dialpadKey10Letters, R.string.dialpadKey11Letters, R.string.dialpadKey12Letters}
    };
    /**
     * Call button: setContactMode gives it a click listener only while digits are present, and
     * updateCallButton toggles whether it is clickable and how it is tinted.
     */
    private ConstraintLayout callButton;
    private ImageView leftButton;
    private ImageView rightButton;

    private ImageView callIcon;
    private TextView callLabel;
    private TextView numberDisplay;
    private TextView contactName;
    /**
     * Side length in pixels of each square dialpad key. It is computed in onCreateView before
     * bindKeys and is reused to size the call button.
     */
    private int keyWidth;
    /**
     * Screen row height from ScreenHelper. It sets the height of the header buttons and is the
     * basis of keyWidth.
     */
    private int buttonHeight;
    private ImageView clearButton;
    private ImageView altButton;
    private View key12;

    /**
     * True while the digit buffer is non-empty. setContactMode flips it, and the header, contact
     * panel and focus chain follow it.
     */
    private boolean showingContact;
    private View contactPanel;

    // dialpad key views
    private View key1;
    private View key2;
    private View key3;
    private View key4;
    private View key5;
    private View key6;
    private View key7;
    private View key8;
    private View key9;
    private View key10;
    private View key11;

    // the digit(s) entered by the user
    private StringBuilder digits = new StringBuilder();
    private Resources resources;
    /**
     * Last focused view recorded by saveFocusState. restoreFocus requests focus on it, or clears
     * it when focus mode is off.
     */
    protected View focusedView;

    /**
     * Interface for the containing Activity, to handle calls of the Dialer VirtualApp.
     */
    protected DialerCallbacks dialerCallback;
    /**
     * Taken from the same attached context as dialerCallback. It shows and dismisses the
     * permission dialog opened from the recents button.
     */
    protected PhoneCallDelegate.DialogHost contactsCallback;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both callbacks come from the host context. When the context is not a DialerCallbacks,
        // this is only logged and both fields stay null.
        if (context instanceof DialerCallbacks) {
            dialerCallback = (DialerCallbacks) context;
            contactsCallback = (PhoneCallDelegate.DialogHost) context;
        } else {
            Log.e("MySpin:DialpadFragment", context.toString()
                    + " must implement DialerVirtualAppActionCallback");
        }
    }

    @Override
    public String getFocusTag() {
        return "Dialpad";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // build upon the base fragment
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        onLeaveFocus();
        // inflate the additional dialpad content
        ViewStub dialpadStub = (ViewStub) rootView.findViewById(R.id.dialpadStub);
        // The stub must be given its layout before inflate(), so that the lookups that follow can
        // find the keypad views in rootView.
        dialpadStub.setLayoutResource(R.layout.dialpad_content);
        dialpadStub.inflate();

        resources = getResources();
        // calculate size of dialpad buttons
        buttonHeight = (int) ScreenHelper.getRowHeight();
        int borderWidth = (int) resources.getDimension(R.dimen.dialpadMargin)*2;
        // Four keys fit in the rows below the header, less the two margins. With buttonHeight 100,
        // five rows and a margin of 10, the result is (100*4 - 20)/4 = 95 px.
        this.keyWidth = ((buttonHeight * (ScreenHelper.getRowCount() - 1)) - borderWidth) / 4;
        // Order matters. keyWidth must be set before bindKeys and setupDisplay size views with it,
        // and resources before inflateViews reads a dimension. The key, header and call views must
        // all exist before setClearVisible, updateCallButton and setupFocusChain touch them.
        bindKeys(rootView);
        findKeyViews(rootView);
        inflateViews(inflater, container);
        setupDisplay(rootView);
        setClearVisible(false);
        updateCallButton(false);
        setupFocusChain();

        return rootView;
    }

    private void bindKeys(View rootView) {
        // bind dialer keys
        TableLayout dialpad = (TableLayout) rootView.findViewById(R.id.dialpadTable);
        // Walks the table row by row. row and col index the 4x3 label arrays, so the table may
        // hold at most four rows of three keys.
        for (int row = 0; row < dialpad.getChildCount(); row++) {
            final TableRow tr = (TableRow) dialpad.getChildAt(row);
            for (int col = 0; col < tr.getChildCount(); col++) {
                ConstraintLayout key = (ConstraintLayout) tr.getChildAt(col);
                key.setOnClickListener(this);

                ViewGroup.LayoutParams params = key.getLayoutParams();
                params.height = keyWidth;
                params.width = keyWidth;
                key.setLayoutParams(params);

                // Child 0 of each key holds its digit label and child 1 its letter label. A key
                // without a second child gets no letters.
                TextView digitView = (TextView) key.getChildAt(0);
                TextView letterView = (TextView) key.getChildAt(1);
                digitView.setText(digitLabels[row][col]);
                if (letterView != null) {
                    letterView.setText(letterLabels[row][col]);
                }
            }
        }
    }

    private void setupDisplay(View rootView) {
        // Titles and colours the base fragment's labelView and rootLayout for the dialer.
        labelView.setText(resources.getString(R.string.dialpadTitle));
        labelView.setTextColor(ContextCompat.getColor(getActivity(), R.color.titleText));

        // bind dialer call button
        callButton = (ConstraintLayout) rootView.findViewById(R.id.callButton);
        // The call button is inset one key from the start, is one key tall and is three keys wide.
        // With keyWidth 95 it is 95 px tall, 285 px wide and starts 95 px in.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) callButton.getLayoutParams();
        layoutParams.setMarginStart(keyWidth);
        layoutParams.height = keyWidth;
        layoutParams.width = keyWidth * 3;
        callButton.setLayoutParams(layoutParams);

        callIcon = (ImageView) rootView.findViewById(R.id.callIcon);
        callLabel = (TextView) rootView.findViewById(R.id.callLabel);

        // bind clear button
        clearButton = (ImageView) rootView.findViewById(R.id.clearButton);
        // The clear button starts hidden. setClearVisible shows it only while digits exist.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);

        // find number display and contact details
        numberDisplay = (TextView) rootView.findViewById(R.id.numberDisplay);
        contactName = (TextView) rootView.findViewById(R.id.contactName);

        // set background
        rootLayout.setBackgroundColor(resources.getColor(R.color.dialerBackground));
        // Forces left-to-right, so the keypad and the number keep their order under right-to-left
        // locales.
        rootLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    private void inflateViews(LayoutInflater  inflater, ViewGroup container) {
        inflateDialerButtons(inflater, container);
        inflateActionButtons(inflater, container);
    }

    private void inflateDialerButtons(LayoutInflater inflater, ViewGroup container) {
        leftButton = (ImageView) inflater.inflate(R.layout.dialpad_left_button, container, false);
        rightButton = (ImageView) inflater.inflate(R.layout.dialpad_right_button, container, false);
        rootLayout.addView(leftButton);
        rootLayout.addView(rightButton);
        // The right button is pinned to the parent's end with 20 px margins, and the left button
        // sits just before it. Both take the row height.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightButton.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.setMarginStart(20);
        layoutParams.setMarginEnd(20);
        layoutParams.height = buttonHeight;

        layoutParams = (RelativeLayout.LayoutParams) leftButton.getLayoutParams();
        layoutParams.addRule(RelativeLayout.START_OF, rightButton.getId());
        layoutParams.height = buttonHeight;
        leftButton.setLayoutParams(layoutParams);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    private void inflateActionButtons(LayoutInflater inflater, ViewGroup container) {
        // inflate the alternative button and the view for the Contact details display
        altButton = (ImageView) inflater.inflate(R.layout.dialpad_alt_button, container, false);
        // altButton and contactPanel replace the header buttons while digits are shown. Both start
        // GONE and are revealed by setContactMode.
        rootLayout.addView(altButton);
        altButton.setOnClickListener(this);
        altButton.setVisibility(View.GONE);

        contactPanel = inflater.inflate(R.layout.dialpad_contact_panel, container, false);
        rootLayout.addView(contactPanel);
        contactPanel.setVisibility(View.GONE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) altButton.getLayoutParams();
        // align the button to the parent's end, vertically centered
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMarginStart(20);
        layoutParams.setMarginEnd(20);
        altButton.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) contactPanel.getLayoutParams();
        // The panel is centred, fills the width up to the start of altButton and has dialpadMargin
        // on every side.
        layoutParams.addRule(RelativeLayout.START_OF, altButton.getId());
        int margin = resources.getDimensionPixelOffset(R.dimen.dialpadMargin);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.setMargins(margin, margin, margin, margin);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        contactPanel.setLayoutParams(layoutParams);

    }

    private void findKeyViews(View rootView) {
        // get references to the dialpad keys so we can set up navigation
        key1 = rootView.findViewById(R.id.dialpadKey1);
        key2 = rootView.findViewById(R.id.dialpadKey2);
        key3 = rootView.findViewById(R.id.dialpadKey3);
        key4 = rootView.findViewById(R.id.dialpadKey4);
        key5 = rootView.findViewById(R.id.dialpadKey5);
        key6 = rootView.findViewById(R.id.dialpadKey6);
        key7 = rootView.findViewById(R.id.dialpadKey7);
        key8 = rootView.findViewById(R.id.dialpadKey8);
        key9 = rootView.findViewById(R.id.dialpadKey9);
        key10 = rootView.findViewById(R.id.dialpadKey10);
        key11 = rootView.findViewById(R.id.dialpadKey11);
        key12 = rootView.findViewById(R.id.dialpadKey12);
    }

    private void setClearVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        clearButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateCallButton(boolean enabled) {
        callButton.setClickable(enabled);
        // When enabled, SRC_IN replaces the icon's colour with the enabled colour. When disabled,
        // DST_IN keeps the icon's pixels and scales their alpha by that of the disabled colour.
        callIcon.setColorFilter(enabled ?
                        resources.getColor(R.color.callIconEnabled) :
                        resources.getColor(R.color.callDisabled),
                enabled ?
                        PorterDuff.Mode.SRC_IN :
                        PorterDuff.Mode.DST_IN);
        callLabel.setTextColor(enabled ?
                resources.getColor(R.color.callLabelEnabled) :
                resources.getColor(R.color.callDisabled));
    }

    private void updateDisplay() {
        // Brings the screen in line with the buffer after every edit. A non-empty buffer enters
        // contact mode, shows clear, enables call and runs a contact lookup. An empty buffer
        // reverses all of these and skips the lookup.
        String phone = digits.toString();
        numberDisplay.setText(phone);
        boolean showContact = !phone.isEmpty();

        setContactMode(showContact);
        setClearVisible(showContact);
        updateCallButton(showContact);
        if (showContact) {
            lookupContact(phone);
        }

    }

    @Override
    public void onClick(View v) {
        // Focus is recorded before the click changes which views are visible.
        saveFocusState();
        int id = v.getId();

        if (id == R.id.clearButton) {
            digits.setLength(0);
            updateDisplay();
        } else if (id == R.id.deleteButton) {
            // Delete on an empty buffer does nothing, not even a display refresh.
            if (digits.length() > 0) {
                digits.deleteCharAt(digits.length()-1);
                updateDisplay();
            }
        } else if (id == R.id.recentsButton) {

            // Recents needs READ_CALL_LOG. Without it, a dialog with the permission message is
            // shown instead, and its button only dismisses that dialog.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALL_LOG)
                    == PackageManager.PERMISSION_GRANTED) {
                dialerCallback.showFragment(new RecentsFragment());
            } else {
                DialogFactory.ButtonClickListener listener;
                listener = new DialogFactory.ButtonClickListener() {
                    @Override
                    public void onClick(FocusAwareDialog dialog, int buttonId) {
                        contactsCallback.dismissDialog(dialog);
                    }
                };
                String message = resources.getString(R.string.callLogPermissionRequired);
                contactsCallback.createDialog(message, listener);
            }

        } else if (id == R.id.contactsButton) {
            Intent intent = new Intent(getActivity(), ContactsActivity.class);
            // NEW_TASK is set on the intent before the contacts screen is started.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == R.id.callButton) {
            dial();
        } else if (id == R.id.dialpadKey1
                || id == R.id.dialpadKey2
                || id == R.id.dialpadKey3
                || id == R.id.dialpadKey4
                || id == R.id.dialpadKey5
                || id == R.id.dialpadKey6
                || id == R.id.dialpadKey7
                || id == R.id.dialpadKey8
                || id == R.id.dialpadKey9
                || id == R.id.dialpadKey10
                || id == R.id.dialpadKey11
                || id == R.id.dialpadKey12) {
            // A digit key carries its character as the first character of its child 0 text. For a
            // key whose label starts with 5, the buffer "12" becomes "125".
            ConstraintLayout key = (ConstraintLayout) v;
            TextView tv = (TextView) key.getChildAt(0);
            appendDigit(tv.getText().charAt(0));
        }
    }

    /**
     * Builds the default-mode focus graph. Focus runs across the header from left to right, then
     * row by row through keys 1 to 12. Up from the top row goes to leftButton, and down from the
     * bottom row stays put.
     */
    private void setupFocusChain() {
        // default mode
        leftButton.setNextFocusForwardId(rightButton.getId());
        leftButton.setNextFocusRightId(rightButton.getId());
        leftButton.setNextFocusDownId(key1.getId());
        leftButton.setNextFocusLeftId(leftButton.getId());

        rightButton.setNextFocusLeftId(leftButton.getId());
        rightButton.setNextFocusForwardId(key1.getId());
        rightButton.setNextFocusRightId(key1.getId());
        rightButton.setNextFocusDownId(key1.getId());

        key1.setNextFocusUpId(leftButton.getId()); // default from left/right
        key1.setNextFocusLeftId(rightButton.getId()); // default from right only
        key1.setNextFocusRightId(key2.getId());
        key1.setNextFocusForwardId(key2.getId());
        key1.setNextFocusDownId(key4.getId());

        key2.setNextFocusUpId(leftButton.getId()); // default
        key2.setNextFocusLeftId(key1.getId());
        key2.setNextFocusRightId(key3.getId());
        key2.setNextFocusForwardId(key3.getId());
        key2.setNextFocusDownId(key5.getId());

        key3.setNextFocusUpId(leftButton.getId()); // default
        key3.setNextFocusLeftId(key2.getId());
        // Right and forward wrap row by row, so key3 moves on to key4 in the next row and key6 to
        // key7.
        key3.setNextFocusRightId(key4.getId());
        key3.setNextFocusForwardId(key4.getId());
        key3.setNextFocusDownId(key6.getId());

        key4.setNextFocusUpId(key1.getId());
        key4.setNextFocusLeftId(key3.getId());
        key4.setNextFocusRightId(key5.getId());
        key4.setNextFocusForwardId(key5.getId());
        key4.setNextFocusDownId(key7.getId());

        key5.setNextFocusUpId(key2.getId());
        key5.setNextFocusLeftId(key4.getId());
        key5.setNextFocusRightId(key6.getId());
        key5.setNextFocusForwardId(key6.getId());
        key5.setNextFocusDownId(key8.getId());

        key6.setNextFocusUpId(key3.getId());
        key6.setNextFocusLeftId(key5.getId());
        key6.setNextFocusRightId(key7.getId());
        key6.setNextFocusForwardId(key7.getId());
        key6.setNextFocusDownId(key9.getId());

        key7.setNextFocusUpId(key4.getId());
        key7.setNextFocusLeftId(key6.getId());
        key7.setNextFocusRightId(key8.getId());
        key7.setNextFocusForwardId(key8.getId());
        key7.setNextFocusDownId(key10.getId());

        key8.setNextFocusUpId(key5.getId());
        key8.setNextFocusLeftId(key7.getId());
        key8.setNextFocusRightId(key9.getId());
        key8.setNextFocusForwardId(key9.getId());
        key8.setNextFocusDownId(key11.getId());

        key9.setNextFocusUpId(key6.getId());
        key9.setNextFocusLeftId(key8.getId());
        key9.setNextFocusRightId(key10.getId());
        key9.setNextFocusForwardId(key10.getId());
        key9.setNextFocusDownId(key12.getId());

        key10.setNextFocusUpId(key7.getId());
        key10.setNextFocusLeftId(key9.getId());
        key10.setNextFocusRightId(key11.getId());
        key10.setNextFocusForwardId(key11.getId());
        // Down on a bottom-row key points at the key itself, so focus cannot leave the grid
        // downward.
        key10.setNextFocusDownId(key10.getId());

        key11.setNextFocusUpId(key8.getId());
        key11.setNextFocusLeftId(key10.getId());
        key11.setNextFocusForwardId(key12.getId());
        key11.setNextFocusRightId(key12.getId());
        key11.setNextFocusDownId(key11.getId());

        key12.setNextFocusLeftId(key11.getId());
        // In default mode key12 ends the forward chain and right keeps focus on it.
        // updateFocusChain points both at callButton in contact mode.
        key12.setNextFocusForwardId(View.NO_ID);
        key12.setNextFocusRightId(key12.getId());
        key12.setNextFocusDownId(key12.getId());

        // From the call button, focus can only go left back to key12. Every other direction keeps
        // focus on the button.
        callButton.setNextFocusUpId(callButton.getId());
        callButton.setNextFocusLeftId(key12.getId());
        callButton.setNextFocusForwardId(View.NO_ID);
        callButton.setNextFocusRightId(callButton.getId());
        callButton.setNextFocusDownId(callButton.getId());
    }

    /**
     * Rewires only the edges that depend on mode. In contact mode the header pair is clearButton
     * then altButton, and key12 leads on to callButton. Otherwise the leftButton/rightButton pair
     * is restored and key12 ends the chain.
     */
    private void updateFocusChain() {
        // navigation from the Contact panel
        if (showingContact) {
            clearButton.setNextFocusForwardId(altButton.getId());
            clearButton.setNextFocusRightId(altButton.getId());
            clearButton.setNextFocusDownId(key1.getId());
            clearButton.setNextFocusLeftId(clearButton.getId());

            altButton.setNextFocusForwardId(key1.getId());
            altButton.setNextFocusRightId(key1.getId());
            altButton.setNextFocusDownId(key1.getId());
            altButton.setNextFocusLeftId(clearButton.getId());

            rightButton.setNextFocusForwardId(View.NO_ID); // disable previous (wrap)
        } else {
            leftButton.setNextFocusForwardId(rightButton.getId());
            leftButton.setNextFocusRightId(rightButton.getId());
            leftButton.setNextFocusDownId(key1.getId());
            leftButton.setNextFocusLeftId(leftButton.getId());

            rightButton.setNextFocusForwardId(key1.getId());
            rightButton.setNextFocusRightId(key1.getId());
            rightButton.setNextFocusDownId(key1.getId());
            rightButton.setNextFocusLeftId(leftButton.getId());

            altButton.setNextFocusForwardId(View.NO_ID); // disable previous (wrap)
        }

        key1.setNextFocusUpId(showingContact ? altButton.getId() : leftButton.getId());
        key1.setNextFocusLeftId(showingContact ? altButton.getId() : rightButton.getId());
        key2.setNextFocusUpId(showingContact ? altButton.getId() : leftButton.getId());
        key3.setNextFocusUpId(showingContact ? altButton.getId() : leftButton.getId());

        key12.setNextFocusForwardId(showingContact ? callButton.getId() : View.NO_ID);
        key12.setNextFocusRightId(showingContact ? callButton.getId() : key12.getId());

    }

    @Override
    protected boolean isFocusRestorable() {
        // Delegates to restoreFocus with whether focus mode is active, which makes the result true
        // in every case.
        return restoreFocus(actionCallback.isFocusModeActive());
    }

    @Override
    protected void saveFocusState() {
        // Checks the candidates in a fixed order and records the first focused one. If none is
        // focused, focusedView keeps its previous value.
        if (leftButton != null && leftButton.isFocused()) {
            focusedView = leftButton;
        } else if (rightButton != null && rightButton.isFocused()) {
            focusedView = rightButton;
        } else if (clearButton != null && clearButton.isFocused()) {
            focusedView = clearButton;
        } else if (altButton != null && altButton.isFocused()) {
            focusedView = altButton;
        } else if (callButton != null && callButton.isFocused()) {
            focusedView = callButton;
        } else if (key1 != null && key1.isFocused()) {
            focusedView = key1;
        } else if (key2 != null && key2.isFocused()) {
            focusedView = key2;
        } else if (key3 != null && key3.isFocused()) {
            focusedView = key3;
        } else if (key4 != null && key4.isFocused()) {
            focusedView = key4;
        } else if (key5 != null && key5.isFocused()) {
            focusedView = key5;
        } else if (key6 != null && key6.isFocused()) {
            focusedView = key6;
        } else if (key7 != null && key7.isFocused()) {
            focusedView = key7;
        } else if (key8 != null && key8.isFocused()) {
            focusedView = key8;
        } else if (key9 != null && key9.isFocused()) {
            focusedView = key9;
        } else if (key10 != null && key10.isFocused()) {
            focusedView = key10;
        } else if (key11 != null && key11.isFocused()) {
            focusedView = key11;
        } else if (key12 != null && key12.isFocused()) {
            focusedView = key12;
        }

    }

    @Override
    public boolean restoreFocus(boolean useBackground) {
        // With focus mode on, focus goes to the saved view, or else to the first header button of
        // the current mode. With focus mode off, the saved view is forgotten. True is returned in
        // both cases.
        if (useBackground) {
            if (focusedView != null) {
                focusedView.requestFocus();
            } else if (!showingContact) {
                leftButton.requestFocus();
            } else {
                clearButton.requestFocus();
            }
        } else {
            focusedView = null;
        }

        return true;
    }

    /**
     * Passes the matched contact name (or the entered number if there is none) and the entered number
     * to the dialer callback, then clears the input.
     */
    private void dial() {
        try {
            String dialedNumber = digits.toString();
            // The contact name shown by the last lookup takes precedence. If it is null or empty,
            // the dialed number is sent as the name too, so "0123" with no match gives
            // filterContacts("0123", "0123").
            String contactNumber =(String) contactName.getText();
            contactNumber = contactNumber == null || contactNumber.isEmpty() ? dialedNumber : contactNumber;
            dialerCallback.filterContacts(contactNumber, dialedNumber);
        } catch (Exception e) {
            // Any failure is only logged, and the buffer is still cleared afterwards.
            Log.e("MySpin:DialpadFragment", "initiateCall: " + e.getLocalizedMessage());
        }

        // Clearing runs updateDisplay, which leaves contact mode and disables the call button.
        digits.setLength(0);
        updateDisplay();
    }

    private void appendDigit(char digit) {
        // No length limit is applied, and every digit triggers a full display update and contact
        // lookup.
        digits.append(digit);
        updateDisplay();
    }

    @Override
    protected void onButtonClick() {

    }

    private void setContactMode(boolean contactMode) {
        // Acts only when the mode changes, so repeated keystrokes do not reset visibility or
        // focus.
        if (showingContact != contactMode) {
            showingContact = contactMode;
            // Outside contact mode the listener is removed, which together with updateCallButton
            // keeps an empty number from being dialed.
            callButton.setOnClickListener(showingContact ? this : null);
            labelView.setVisibility(showingContact ? View.GONE : View.VISIBLE);
            leftButton.setVisibility(showingContact ? View.GONE : View.VISIBLE);
            rightButton.setVisibility(showingContact ? View.GONE : View.VISIBLE);
            contactPanel.setVisibility(showingContact ? View.VISIBLE : View.GONE);
            altButton.setVisibility(showingContact ? View.VISIBLE : View.GONE);
            updateFocusChain();
            // When contact mode ends in focus mode, focus moves to leftButton. That way it lands
            // on a visible header button once altButton and the panel are hidden.
            if (actionCallback.isFocusModeActive() && !showingContact) {
                leftButton.requestFocus();
            }
        }
    }

    private void lookupContact(CharSequence query) {
        // Without READ_CONTACTS the name is cleared, so dial falls back to the number.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            setContactName(CallLogHelper.lookupContactName(getContext(), query.toString()));
        } else {
            setContactName("");
        }
    }

    private void setContactName(String contact) {
        contactName.setText(contact);
        // The name view is hidden when the name is null or empty and shown otherwise.
        contactName.setVisibility(contact == null || contact.isEmpty() ? View.GONE : View.VISIBLE);
    }


}
