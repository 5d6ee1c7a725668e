package com.bosch.myspin.virtualapps.dialer;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.keyboardlib.BaseActivity;
import com.bosch.myspin.keyboardlib.BaseFragment;
import com.bosch.myspin.keyboardlib.DialerTwoWheelerFragment;
import com.bosch.myspin.keyboardlib.DialogFactory;
import com.bosch.myspin.keyboardlib.DialpadFragment;
import com.bosch.myspin.keyboardlib.FocusAwareDialog;
import com.bosch.myspin.keyboardlib.FocusEventHandler;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.virtualapps.contacts.PhoneCallDelegate;

/**
 * The dialer main activity.
 */
public class DialerActivity extends BaseActivity implements PhoneCallDelegate.DialogHost, DialerCallbacks {

    /** Controller for contact handling. */
    private PhoneCallDelegate contactsController;

    /**
     * Called when the activity is starting.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onConnectedInit, not onCreate, builds the controller, so onActivate and onDeactivateStop
        // rely on it having run first; neither checks for null.
        super.onCreate(savedInstanceState);
    }

    /**
     * Creates the contacts controller and sets the content view.
     */
    @Override
    public void onConnectedInit() {
        // The layout set here holds R.id.content_frame, which getContentView, the mode handlers
        // and every fragment transaction use.
        contactsController = new PhoneCallDelegate(this, this);
        setContentView(R.layout.dialer_activity);
    }

    /**
     * Starts the contacts controller.
     */
    @Override
    public void onActivate() {
        contactsController.startListening();
    }

    /**
     * Shows the dial pad if the back stack is empty.
     */
    @Override
    public void onResumeFocus() {
        // The dial pad is only shown on an empty back stack; an existing stack is kept, so the
        // user comes back to the screen they left.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            showDialpad();
        }
    }

    /**
     * Stops the contacts controller.
     */
    @Override
    public void onDeactivateStop() {
        contactsController.stopListening();
    }

    /**
     * Pops all the fragments in the back stack.
     */
    @Override
    protected void initContent() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Hands the given text and number to the contacts controller.
     *
     * @param text   The text.
     * @param number The phone number.
     */
    @Override
    public void filterContacts(final String text, String number) {
        contactsController.callPhone(text, number);
    }

    /**
     * Create an simple {@link FocusAwareDialog} with one button.
     *
     * @param text     The text to show in the dialog.
     * @param listener The {@link DialogFactory.ButtonClickListener} to be called on a click.
     *
     * @return The new {@link FocusAwareDialog}.
     */
    @Override
    public FocusAwareDialog createDialog(final String text, final DialogFactory.ButtonClickListener listener) {
        final FocusAwareDialog dialog = DialogFactory
                .createOneButtonDialog(this, R.style.CancelableCloseButtonDialog).setMessage(text)
                .setButton(0, getResources().getString(R.string.ok), listener, true)
                .createDialog();
        // The dialog is passed to onDeviceConnected here and to onDeviceDisconnected in
        // dismissDialog, so both calls stay paired.
        onDeviceConnected(dialog);
        return dialog;
    }

    /**
     * Create an simple {@link FocusAwareDialog} with two buttons to show a question.
     *
     * @param text     The text to show in the dialog.
     * @param listener The {@link DialogFactory.ButtonClickListener} of the cancel button.
     * @param callType The {@link DialogFactory.ButtonClickListener} of the accept button.
     *
     * @return The new {@link FocusAwareDialog}.
     */
    @Override
    public FocusAwareDialog createChoiceDialog(final String text, final DialogFactory.ButtonClickListener listener, DialogFactory.ButtonClickListener callType) {
        final FocusAwareDialog dialog = DialogFactory
                .createTwoButtonDialog(this, R.style.CancelableCloseButtonDialog).setMessage(text)
                .setButton(0, getResources().getString(R.string.dialog_accept), callType, false)
                .setButton(1, getResources().getString(R.string.dialog_cancel), listener, true)
                .createDialog();
        onDeviceConnected(dialog);
        return dialog;
    }

    /**
     * Dismiss the given dialog.
     *
     * @param dialog The {@link FocusAwareDialog} to be dismissed.
     */
    @Override
    public void dismissDialog(final FocusAwareDialog dialog) {
        onDeviceDisconnected(dialog);
    }

    /**
     * Return the content view.
     */
    @Override
    protected View getContentView() {
        return findViewById(R.id.content_frame);
    }

    /**
     * Called when the mode changed (2 wheeler vs. 4 wheeler).
     *
     * @param twoWheeler if this is a 2 wheeler mode.
     */
    @Override
    public void onModeChanged(final boolean twoWheeler) {
        ((ViewGroup) findViewById(R.id.content_frame)).setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        // onPreviousClicked indexes the entry at count - 1, so this needs at least one fragment on
        // the back stack.
        onPreviousClicked().restoreFocus(twoWheeler);
    }

    /**
     * Blocks the focus of the content descendants when the 2 wheeler mode is requested.
     *
     * @param twoWheeler if this is a 2 wheeler mode.
     */
    @Override
    public void requestModeChange(final boolean twoWheeler) {
        // Only the switch into two-wheeler mode blocks descendants; onModeChanged always sets
        // FOCUS_BEFORE_DESCENDANTS again.
        if (twoWheeler) {
            ((ViewGroup) findViewById(R.id.content_frame)).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS | ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
    }

    /**
     * Called when a focus key is received from the head unit.
     *
     * @param direction the key received
     *
     * @return if the key is consumed
     */
    @Override
    protected boolean handleFocusKey(final int direction) {
        // In this state every focus key goes home and is consumed before the top fragment sees it.
        if (isTwoWayUi() && getVehicleState()) {
            launchHome();
            return true;
        }
        // The top fragment gets the key first. Only when it does not use the key and the direction
        // is 1 or 1011 does handleToday run. Since handleToday always returns true, the key counts
        // as consumed only in that case.
        return !onPreviousClicked().handleFocusDirection(direction, false) && (direction == 1
                || direction == 1011) && handleToday();
    }

    /**
     * Goes home from the last fragment, otherwise pops the top of the back stack.
     *
     * @return always true.
     */
    private boolean handleToday() {
        // A single entry is the root fragment; instead of popping it, the activity goes home.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            launchHome();
            return true;
        }
        onTodayClicked();
        return true;
    }

    /**
     * Called when the button state changes between {@code true} (2 wheeler mode) and {@code false} (4 wheeler mode) if
     * this is a 2 wheeler UI.
     *
     * @param twoWheeler the state of the button
     */
    @Override
    protected void setButtonVisible(final boolean twoWheeler) {
        if (isTwoWayUi()) {
            // Entering two-wheeler mode pushes a new DialerTwoWheelerFragment that receives focus
            // events. Leaving pops the top entry, so it assumes that fragment is still on top.
            dismissDialogIfShowing();
            if (twoWheeler) {
                final DialerTwoWheelerFragment fragment = new DialerTwoWheelerFragment();
                showFragment(fragment);
                setFocusListener(fragment);
            } else {
                onTodayClicked();
                setFocusListener((FocusEventHandler) null);
            }
        }
    }

    /**
     * Clears the back stack and shows the dial pad.
     */
    private void showDialpad() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFragment(new DialpadFragment());

    }

    /**
     * Shows next fragment.
     *
     * @param fragment The {@link BaseFragment} to show.
     */
    @Override
    public void showFragment(final BaseFragment fragment) {
        // The current top is suspended before the new fragment covers it. This is skipped on an
        // empty stack because onPreviousClicked needs an entry.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            onPreviousClicked().suspendFocus();
        }
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The tag is the focus tag plus the depth before the push, e.g. tag "pad" with two entries
        // gives "pad2". The depth keeps tags unique when the same fragment type is pushed twice.
        final String backStackId = fragment.getFocusTag() + getSupportFragmentManager().getBackStackEntryCount();
        transaction.add(R.id.content_frame, fragment, backStackId);
        // The same string names the back stack entry, which is how onPreviousClicked finds the
        // fragment again by tag.
        transaction.addToBackStack(backStackId);
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Pops the top of the back stack.
     */
    @Override
    public void onTodayClicked() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack();
        fragmentManager.executePendingTransactions();
        // Focus is only resumed if an entry is left; onPreviousClicked would need one.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            onPreviousClicked().resumeFocus();
        }
    }

    /**
     * Returns the BaseFragment of the top entry in the fragment back stack.
     *
     * @return The top {@link BaseFragment}
     */
    public BaseFragment onPreviousClicked() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // The entry name equals the fragment tag given in showFragment; fragments added another
        // way cannot be found here.
        final String backStackId = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
        return (BaseFragment) fragmentManager.findFragmentByTag(backStackId);
    }
}
