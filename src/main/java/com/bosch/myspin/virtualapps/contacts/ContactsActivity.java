/*
 * Hosts the Contacts screens as a stack of fragments inside fragment_container, provided the
 * READ_CONTACTS permission was granted at creation. onCreate records that permission and the
 * launch intent. onConnectedInit picks the layout and, only when the permission is granted,
 * creates the PhoneCallDelegate, so every later hook checks the same flag before touching it.
 * showFragment pushes each fragment under a tag built from its focus tag plus the stack depth.
 * onPreviousClicked finds the top fragment by that back-stack name, and onTodayClicked pops it and
 * hands focus back to the new top. Focus keys and UI mode changes are routed through the top
 * fragment.
 */
package com.bosch.myspin.virtualapps.contacts;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.BaseActivity;
import com.bosch.myspin.keyboardlib.BaseFragment;
import com.bosch.myspin.keyboardlib.ContactName;
import com.bosch.myspin.keyboardlib.ContactsFavoritesFragment;
import com.bosch.myspin.keyboardlib.ContactsFavoritesTwoWayFragment;
import com.bosch.myspin.keyboardlib.ContactsListFragment;
import com.bosch.myspin.keyboardlib.ContactsListTwoWayFragment;
import com.bosch.myspin.keyboardlib.ContactsTwoWheelerFragment;
import com.bosch.myspin.keyboardlib.DialogFactory;
import com.bosch.myspin.keyboardlib.FocusAwareDialog;
import com.bosch.myspin.serversdk.SdkException;
import com.bosch.myspin.serversdk.MySpinServerSdk;

/** An activity for the Contacts virtual app. */
public class ContactsActivity extends BaseActivity implements ContactsController, PhoneCallDelegate.DialogHost {
    /** An instance of the phone call delegate. */
    private PhoneCallDelegate phoneCallDelegate;
    /** The latest intent, checked for the favorites action. */
    private Intent intent;
    /** Flag to indicate if all needed runtime permissions are granted. */
    private boolean hasContactsPermission;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission is read once here. If it is granted later, the activity keeps showing the
        // no-permission layout until it is recreated.
        hasContactsPermission = ContextCompat.checkSelfPermission(this, "android.permission.READ_CONTACTS")
                == PackageManager.PERMISSION_GRANTED;
        intent = getIntent();
    }

    @Override
    public void onConnectedInit() {
        if (hasContactsPermission) {
            // This is the only place the delegate is created, so onActivate, onDeactivateStop and
            // callPhone depend on the permission flag having been true here.
            phoneCallDelegate = new PhoneCallDelegate(this, this);
            setContentView(R.layout.activity_contacts);
        } else {
            setContentView(R.layout.activity_contacts_no_permission);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // The intent is kept so the next onResumeFocus can act on the favorites action exactly
        // once.
        this.intent = intent;
    }

    @Override
    public void onActivate() {
        if (hasContactsPermission) {
            phoneCallDelegate.startListening();
        }
    }

    @Override
    public void onResumeFocus() {
        if (hasContactsPermission) {
            // For the favorites action, the stack is cleared, the list is shown as the base, and
            // favorites are pushed on top. The intent is then nulled so later resumes don't
            // rebuild the stack.
            if (intent != null && "com.bosch.myspin.ACTION_CONTACTS_FAVORITE".equals(intent.getAction())) {
                initContent();
                showContactList();
                if (isTwoWayUi()) {
                    showFragment(new ContactsFavoritesTwoWayFragment());
                } else {
                    showFragment(new ContactsFavoritesFragment());
                }
                intent = null;
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                showContactList();
            }
        }
    }

    @Override
    public void onDeactivateStop() {
        if (hasContactsPermission) {
            phoneCallDelegate.stopListening();
        }
    }

    @Override
    protected void initContent() {
        // POP_BACK_STACK_INCLUSIVE with a null name removes every entry, leaving an empty stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void callPhone(final String fullName, final String phoneNumber) {
        phoneCallDelegate.callPhone(fullName, phoneNumber);
    }

    @Override
    public void navigateToAddress(final ContactName contact) {
        Bundle bundle = new Bundle();
        // The name fields of the contact carry the address parts: first name as postcode, middle
        // as city, last as street, suffix as country and prefix as region. A null field is left
        // out of the bundle.
        if (contact.getFirstName() != null) {
            bundle.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_POSTCODE", contact.getFirstName());
        }
        if (contact.getMiddleName() != null) {
            bundle.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_CITY", contact.getMiddleName());
        }
        if (contact.getLastName() != null) {
            bundle.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_STREET", contact.getLastName());
        }
        if (contact.getSuffix() != null) {
            bundle.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_COUNTRY", contact.getSuffix());
        }
        if (contact.getPrefix() != null) {
            bundle.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_REGION", contact.getPrefix());
        }
        bundle.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_DESCRIPTION", "");

        boolean shouldShowNavigation;
        try {
            // A false result and an SdkException are both only logged; the user sees no message.
            shouldShowNavigation = MySpinServerSdk.getInstance().initiateNavigationByAddress(bundle);
        } catch (SdkException e) {
            Log.e("MySpin:ContactsActivity", "Could not initiate navigation by address on MySpinSdk!", e);
            shouldShowNavigation = false;
        }

        if (!shouldShowNavigation) {
            Log.i("MySpin:ContactsActivity",
                    "Route to location can not be displayed. Navigation app not available");
        }
    }

    @Override
    public FocusAwareDialog createDialog(final String label, final DialogFactory.ButtonClickListener listener) {
        FocusAwareDialog dialog = DialogFactory.createOneButtonDialog(this, R.style.dialog_theme)
                .setMessage(label)
                .setButton(0,
                           getResources().getString(R.string.dialog_ok), listener, true)
                .createDialog();
        // Each dialog created here is passed to onDeviceConnected, and dismissDialog passes it to
        // onDeviceDisconnected, so the two calls pair up per dialog.
        onDeviceConnected(dialog);
        return dialog;
    }

    @Override
    public FocusAwareDialog createChoiceDialog(final String label,
                                               final DialogFactory.ButtonClickListener cancelListener,
                                               final DialogFactory.ButtonClickListener okListener) {
        FocusAwareDialog dialog = DialogFactory.createTwoButtonDialog(this, R.style.dialog_theme)
                .setMessage(label)
                .setButton(0,
                           getResources().getString(R.string.dialog_cancel), cancelListener, false)
                .setButton(1,
                           getResources().getString(R.string.dialog_call), okListener, true)
                .createDialog();
        onDeviceConnected(dialog);
        return dialog;
    }


    @Override
    public void dismissDialog(final FocusAwareDialog dialog) {
        onDeviceDisconnected(dialog);
    }

    @Override
    protected View getContentView() {
        return findViewById(R.id.fragment_container);
    }

    @Override
    public void onModeChanged(final boolean isTwoWayUi) {
        if (hasContactsPermission) {
            ((ViewGroup) findViewById(R.id.fragment_container))
                    .setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            // FOCUS_AFTER_DESCENDANTS lifts the block set by requestModeChange, then the top
            // fragment restores focus for the new mode.
            onPreviousClicked().restoreFocus(isTwoWayUi);
        }
    }

    @Override
    public void requestModeChange(final boolean isTwoWayUi) {
        // While a switch to two-way UI is pending, the fragments are kept from taking focus until
        // onModeChanged runs.
        if (hasContactsPermission && isTwoWayUi) {
            ((ViewGroup) findViewById(R.id.fragment_container))
                    .setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    @Override
    protected boolean handleFocusKey(final int key) {
        if (hasContactsPermission) {
            // In two-way UI with getVehicleState true, every focus key goes straight home and is
            // reported as handled.
            if (isTwoWayUi() && getVehicleState()) {
                launchHome();
                return true;
            } else if (!onPreviousClicked().handleFocusDirection(key, false) && (key == 1 || key == 1011)) {
                if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    launchHome();
                } else {
                    onTodayClicked();
                }
                return true;
            }
        } else {
            // Without the permission, any focus key finishes the activity and still returns false.
            finish();
        }
        return false;
    }

    @Override
    protected void setButtonVisible(final boolean buttonVisible) {
        if (isTwoWayUi() && hasContactsPermission) {
            // A visible button pushes a two-wheeler fragment that also becomes the focus listener.
            // Hiding the button pops whatever fragment is on top and clears the listener.
            dismissDialogIfShowing();
            if (buttonVisible) {
                ContactsTwoWheelerFragment contactsTwoWheelerFragment = new ContactsTwoWheelerFragment();
                showFragment(contactsTwoWheelerFragment);
                setFocusListener(contactsTwoWheelerFragment);
            } else {
                onTodayClicked();
                setFocusListener(null);
            }
        }
    }

    /**
     * Show the contact list.
     */
    private void showContactList() {
        // The stack is cleared first, so the list becomes the only entry.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (isTwoWayUi()) {
            showFragment(ContactsListTwoWayFragment.newInstance(null));
        } else {
            showFragment(new ContactsListFragment());
        }
    }

    @Override
    public void showFragment(final BaseFragment fragment) {
        // The fragment being covered suspends its focus; resumeFocus in onTodayClicked undoes this
        // when it is on top again.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            onPreviousClicked().suspendFocus();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The depth is read before the add, so focus tag F pushed onto two entries gets "F2". The
        // same string serves as the fragment tag and the back-stack name, which is what
        // onPreviousClicked relies on.
        String tag = fragment.getFocusTag() + getSupportFragmentManager().getBackStackEntryCount();

        transaction.add(R.id.fragment_container, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
        // Running the transaction now makes the new entry visible to the very next count or
        // lookup.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onTodayClicked() {
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack();
        // Executing the pop before reading the count makes the count and the focus hand-off
        // reflect the stack after the pop.
        manager.executePendingTransactions();
        if (manager.getBackStackEntryCount() > 0) {
            onPreviousClicked().resumeFocus();
        }
    }

    @Override
    public void popToTag(final String tag) {
        boolean foundFragment = false;
        FragmentManager manager = getSupportFragmentManager();
        while (!foundFragment) {
            // Only the focus tag is compared, not the back-stack name with its depth suffix. The
            // loop stops at the first matching fragment from the top, or when one entry is left.
            // It expects a non-empty stack.
            if (onPreviousClicked().getFocusTag().equals(tag) || manager.getBackStackEntryCount() == 1) {
                foundFragment = true;
            } else {
                onTodayClicked();
            }
        }
    }

    /**
     * Returns the fragment on top of the back stack.
     */
    public BaseFragment onPreviousClicked() {
        // Index count-1 is the newest entry, whose name is the tag from showFragment. An empty
        // stack gives index -1, so callers must have at least one entry.
        FragmentManager manager = getSupportFragmentManager();
        return (BaseFragment) manager.findFragmentByTag(
                manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName());
    }
}
