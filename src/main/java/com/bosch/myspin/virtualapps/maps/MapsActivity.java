package com.bosch.myspin.virtualapps.maps;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.keyboardlib.BaseActivity;
import com.bosch.myspin.keyboardlib.BaseFragment;
import com.bosch.myspin.keyboardlib.FocusEventHandler;
import com.bosch.myspin.keyboardlib.NavigationMapFragment;
import com.bosch.myspin.launcherapp.R;

/**
 * Maps application main Activity.
 */
public class MapsActivity extends BaseActivity implements MapsCallbacks {

    /** The navigation Fragment. */
    private NavigationMapFragment navigationFragment;
    /** Boolean if the App has a location permission. */
    private boolean hasLocationPermission;
    /** The navigation intent the back stack was last rebuilt for. */
    private Intent handledIntent;

    /**
     * Called when the activity is starting. Checks the location permission.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission is read only once, at creation; a grant made while the activity runs
        // takes effect only after it is recreated.
        hasLocationPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sets the content view depending on the location permission.
     */
    @Override
    public void onConnectedInit() {
        // Without the permission no map fragment is ever added, which is why the other handlers
        // check this flag first.
        if(hasLocationPermission) {
            setContentView(R.layout.maps_activity);
        } else {
            setContentView(R.layout.maps_activity_no_permission);
        }
    }

    /**
     * Clears the back stack for a navigation intent and shows the map if the back stack is empty.
     */
    @Override
    public void onResumeFocus() {
        if (hasLocationPermission) {
            Intent intent = getIntent();
            // The intent is checked on every focus resume, but a navigation intent rebuilds the
            // stack with a new map only once.
            if (intent != null && intent != handledIntent && intent.getAction() != null && intent.getAction().equals("com.bosch.myspin.action.INITIATE_NAVIGATION")) {
                initContent();
                handledIntent = intent;
            }
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // navigationFragment is assigned only here, as the bottom entry; handleToday and
                // setButtonVisible compare against it by identity.
                navigationFragment = new NavigationMapFragment();
                addFragment(navigationFragment);
            }
        }
    }

    /**
     * Pops all the fragments in the backstack.
     */
    @Override
    protected void initContent() {
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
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
        if (hasLocationPermission) {
        ((ViewGroup) findViewById(R.id.content_frame)).setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        // onPreviousClicked needs a non-empty back stack, which the permission check implies once
        // onResumeFocus has added the map.
        onPreviousClicked().restoreFocus(twoWheeler);
        }
    }

    /**
     * Blocks the focus of the content descendants when the 2 wheeler mode is requested.
     *
     * @param twoWheeler if this is a 2 wheeler mode.
     */
    @Override
    public void requestModeChange(final boolean twoWheeler) {
        if (hasLocationPermission) {
            if (twoWheeler) {
                ((ViewGroup) findViewById(R.id.content_frame)).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS | ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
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
        if (hasLocationPermission) {
            if (isTwoWayUi() && getVehicleState()) {
                launchHome();
                return true;
            }
            // The top fragment gets the key first; only an unused key in direction 1 or 1011 goes
            // on to handleToday.
            BaseFragment view = onPreviousClicked();
            return !view.handleFocusDirection(direction, false) && (direction == 1 ||
                    direction == 1011) && handleToday(view);
        } else {
            // Without the permission any focus key closes the activity, and the key is reported as
            // not consumed.
            finish();
            return false;
        }
    }

    /**
     * Goes home from the map, otherwise pops the top of the back stack.
     *
     * @param view the current view
     *
     * @return always true.
     */
    private boolean handleToday(final BaseFragment view) {
        // Identity check: going back from the map at the bottom goes home instead of popping it.
        if (view == navigationFragment) {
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
        if (isTwoWayUi() && hasLocationPermission) {
            // The top fragment is read before the dialog is dismissed. It is the fragment switched
            // against the map in both branches.
            final BaseFragment fragment = onPreviousClicked();
            dismissDialogIfShowing();
            if (twoWheeler) {
                if (fragment != navigationFragment) {
                    final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // Focus is suspended before the transaction and resumed after the opposite
                    // one, so only one of the two fragments holds focus.
                    fragment.suspendFocus();
                    transaction.hide(fragment);
                    transaction.show(navigationFragment);
                    transaction.commit();
                }
                navigationFragment.setRouteMode(true, true);
                setFocusListener(navigationFragment);
            } else {
                if (fragment != navigationFragment) {
                    final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.hide(navigationFragment);
                    transaction.show(fragment);
                    transaction.commit();
                    fragment.resumeFocus();
                    navigationFragment.setRouteMode(false, false);
                } else {
                    navigationFragment.setRouteMode(false, true);
                }
                setFocusListener((FocusEventHandler) null);
            }
        }
    }

    /**
     * Shows next fragment.
     *
     * @param fragment The {@link BaseFragment} to show.
     */
    @Override
    public void showFragment(final BaseFragment fragment) {
        addFragment(fragment);
    }

    /**
     * Shows the map fragment and pops the top of the back stack.
     */
    @Override
    public void onTodayClicked() {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // navigationFragment has no null check here, so onResumeFocus must have created it before
        // this is called.
        transaction.show(navigationFragment);
        transaction.commit();
        popBackStackAndResume();
    }

    /**
     * Suspends the current fragment and adds the next one.
     *
     * @param fragment The {@link BaseFragment} to add.
     */
    private void addFragment(final BaseFragment fragment) {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            onPreviousClicked().suspendFocus();
        }
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Same tag scheme as in the dialer: focus tag plus depth before the push, also used as the
        // back stack name.
        final String backStackId = fragment.getFocusTag() + getSupportFragmentManager().getBackStackEntryCount();
        transaction.add(R.id.content_frame, fragment, backStackId);
        transaction.addToBackStack(backStackId);
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Pops the top of the back stack and resumes the focus of the new top fragment.
     */
    private void popBackStackAndResume() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack();
        fragmentManager.executePendingTransactions();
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
        // Relies on the entry name matching the fragment tag, as set in addFragment.
        final String backStackId = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
        return (BaseFragment) fragmentManager.findFragmentByTag(backStackId);
    }


}
