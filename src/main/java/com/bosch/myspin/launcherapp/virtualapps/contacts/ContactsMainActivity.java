/*
 * Hosts the contacts screens as fragments in one container, pushing each onto the back stack under
 * its tag so screens can be found and popped by name. Static state outlives the activity: onPause
 * records the back stack names and onDestroy sets restoreStackPending, so the next instance's
 * onResume pushes those screens again on top of the contact list that onCreate shows. In onResume,
 * the intent's action or favorite-position extra takes precedence over that restore. The presenter
 * exists only when contacts permission is granted; it is started in onStart and stopped in onStop,
 * and every presenter call is guarded by that permission flag.
 */
package com.bosch.myspin.launcherapp.virtualapps.contacts;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

import com.bosch.myspin.launcherapp.R;
import unnamed.ResourceUtils;
import unnamed.VirtualAppActivity;

public class ContactsMainActivity extends VirtualAppActivity implements FragmentManager.OnBackStackChangedListener, ContactsHost {

    /**
     * Static, so it survives the activity; it is set in onDestroy and cleared by the first
     * onResume that restores the stack.
     */
    private static boolean restoreStackPending;
    private ContactsPresenter presenter;
    /**
     * Back stack names from bottom to top, recorded in onPause; static so a new activity instance
     * can read them.
     */
    private static ArrayList<String> backStackNames = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().addOnBackStackChangedListener(this);
        if (hasContactsPermission) {
            presenter = new ContactsPresenter(this);
            setContentView(R.layout.contacts_main);
            // Clearing here leaves the name list empty, so a pending restore in onResume pushes
            // nothing.
            if (shouldResetState()) {
                clearFragmentStates();
            }
            showContactList();
        } else {
            setContentView(R.layout.contacts_no_permission);
        }
    }

    @Override
    public void onBelowStateChanged(boolean isBelow) {
        // Only the change to not-below drops the saved names and the fragments' static state;
        // becoming below keeps them.
        if (!isBelow) {
            clearFragmentStates();
        }
        super.onBelowStateChanged(isBelow);
    }

    private void clearFragmentStates() {
        // A new list replaces the old one rather than clearing it in place.
        backStackNames = new ArrayList<String>();
        ContactListFragment.resetState();
        ContactDetailFragment.resetState();
        FavoritesFragment.resetState();
        FavoriteSelectFragment.resetState();
        FavoriteDetailFragment.resetState();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (hasContactsPermission) {
            presenter.start();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes onResume read its action and extras instead of those of the
        // intent that created the activity.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasContactsPermission) {
            // The list action stays on the intent, so every resume with it returns to the list;
            // the favorites action is set to null so it runs once.
            if ("com.bosch.myspin.ACTION_CONTACTS_LIST".equals(getIntent().getAction())) {
                showContactList();
            } else if ("com.bosch.myspin.ACTION_CONTACTS_FAVORITE".equals(getIntent().getAction())) {
                showFragment(new FavoritesFragment());
                getIntent().setAction(null);
            } else {
                // The default of -1 means no favorite was requested. With an extra of 2,
                // FavoritesFragment is pushed and then the select screen for position 2 on top, so
                // going back lands on favorites; removing the extra keeps it from repeating.
                int favPosition = getIntent().getIntExtra("com.bosch.myspin.CONTACT_FAVORITE_POSITION_EXTRA", -1);
                if (favPosition >= 0) {
                    showFragment(new FavoritesFragment());
                    showFragment(FavoriteSelectFragment.newInstance(favPosition));
                    getIntent().removeExtra("com.bosch.myspin.CONTACT_FAVORITE_POSITION_EXTRA");
                } else if (restoreStackPending) {
                    // Rebuild the back stack saved in onPause; the contact list is already shown.
                    restoreStackPending = false;
                    // CONTACT_LIST maps to null because onCreate already showed the list; the
                    // other names are pushed again in saved order as new fragments, and unknown
                    // names are skipped. Saved [CONTACT_LIST, CONTACT_FAVORITES,
                    // CONTACT_FAVORITE_SELECT] gives list, favorites, select.
                    for (String tag : backStackNames) {
                        ContactsFragment f = null;
                        switch (tag) {
                        case "CONTACT_LIST":
                            f = null;
                            break;
                        case "CONTACT_DETAIL":
                            f = new ContactDetailFragment();
                            break;
                        case "CONTACT_FAVORITES":
                            f = new FavoritesFragment();
                            break;
                        case "CONTACT_FAVORITE_SELECT":
                            f = new FavoriteSelectFragment();
                            break;
                        case "CONTACT_FAVORITE_DETAIL":
                            f = new FavoriteDetailFragment();
                            break;
                        default:
                            break;
                        }
                        if (f != null) {
                            showFragment(f);
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onPause() {
        FragmentManager fm = getFragmentManager();
        // Recorded before super.onPause, from index 0 (the bottom entry) upward.
        backStackNames.clear();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            String tag = fm.getBackStackEntryAt(i).getName();
            backStackNames.add(tag);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (hasContactsPermission) {
            presenter.stop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        getFragmentManager().removeOnBackStackChangedListener(this);
        // Set after destruction so the next instance knows to rebuild the saved stack.
        restoreStackPending = true;
    }

    @Override
    public void checkPermission() {
        // This flag decides in onCreate whether the presenter and contact layout are created;
        // onStart and onStop skip the presenter when it is false.
        hasContactsPermission = ResourceUtils.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void showFragment(ContactsFragment contactsFragment) {
        if (contactsFragment != null) {
            showFragment(contactsFragment, contactsFragment.getFragmentTag());
        }
    }

    public void showFragment(ContactsFragment fragment, String name) {
        if (fragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The same name is used as fragment tag and back stack entry name, which is what the
            // name-based pops and lookups rely on.
            transaction.replace(R.id.fragment_container, fragment, name);
            transaction.addToBackStack(name);
            transaction.commit();
            // Running the transaction immediately lets a second showFragment call, as in onResume,
            // stack on top of the first.
            getFragmentManager().executePendingTransactions();
        }
    }

    private void showContactList() {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = null;

        // The existing list fragment is looked up before popping so it can be reused; each
        // inclusive pop removes the most recent entry with that name and every entry above it.
        if (fm.getBackStackEntryCount() > 0) {
            fragment = fm.findFragmentByTag("CONTACT_LIST");
            fm.popBackStackImmediate("CONTACT_LIST", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.popBackStackImmediate("CONTACT_DETAIL", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.popBackStackImmediate("CONTACT_FAVORITES", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.popBackStackImmediate("CONTACT_FAVORITE_SELECT", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.popBackStackImmediate("CONTACT_FAVORITE_DETAIL", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = fm.beginTransaction();

        // Reuse happens only when the tag found a ContactListFragment; otherwise, including when
        // nothing was found, a new one is created.
        if (!(fragment instanceof ContactListFragment)) {
            fragment = new ContactListFragment();
        }
        transaction.replace(R.id.fragment_container, fragment, "CONTACT_LIST");
        transaction.addToBackStack("CONTACT_LIST");
        transaction.commit();
        fm.executePendingTransactions();
    }

    @Override
    public void goBack() {
        FragmentManager fm = getFragmentManager();
        // popBackStack is asynchronous, so the count read next still includes the entry being
        // popped. For [CONTACT_LIST, CONTACT_DETAIL] the count is 2 and the name read is
        // CONTACT_DETAIL, so that screen's static state is reset.
        fm.popBackStack();
        final int backStackCount = fm.getBackStackEntryCount();
        if (backStackCount > 0) {
            final String backStackName = fm.getBackStackEntryAt(backStackCount - 1).getName();
            // Posting defers the reset to a later message on the current thread's looper.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    switch (backStackName) {
                    case "CONTACT_LIST":
                        ContactListFragment.resetState();
                        break;
                    case "CONTACT_DETAIL":
                        ContactDetailFragment.resetState();
                        break;
                    case "CONTACT_FAVORITES":
                        FavoritesFragment.resetState();
                        break;
                    case "CONTACT_FAVORITE_SELECT":
                        FavoriteSelectFragment.resetState();
                        break;
                    case "CONTACT_FAVORITE_DETAIL":
                        FavoriteDetailFragment.resetState();
                        break;
                    default:
                        break;
                    }
                }
            });
        }
    }

    @Override
    public void openContact(final String number, String contactPic) {
        // Needs the presenter, which exists only when contacts permission was granted in onCreate.
        presenter.openContact(number, contactPic);
    }

    @Override
    public void onBackStackChanged() {
        // When the last entry is popped the container would be empty, so the contact list is
        // pushed again.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            showContactList();
        }
    }
}
