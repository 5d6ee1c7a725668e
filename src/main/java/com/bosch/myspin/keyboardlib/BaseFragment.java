package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * Base fragment with saving and restoring of the focus state.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The action delegator for wrappers.
     */
    protected DeviceEventListener actionCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // actionCallback stays null otherwise, but onResume dereferences it, so hosts must
        // implement DeviceEventListener.
        if (context instanceof DeviceEventListener) {
            this.actionCallback = (DeviceEventListener) context;
        } else {
            Log.e("MySpin:BaseFragment", context.toString()
                    + " must implement VirtualAppActionCallback");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The result is ignored. Restoration is prepared only while the host window has had focus.
        if (actionCallback.isActive()) {
            this.isFocusRestorable();
        }
    }

    @Override
    public void onPause() {
        // Focus is saved before super.onPause, while the views still hold their focus.
        onLeaveFocus();
        super.onPause();
    }

    /**
     * Calls {@link #saveFocusState()}.<br>
     * Note that it may be overridden and if it is, call {@link #saveFocusState()}
     * inside it or leave it out on purpose.
     */
    protected void onLeaveFocus() {
        saveFocusState();
    }

    /**
     * Saves the current focus state.
     */
    public void suspendFocus() {
        saveFocusState();
    }

    /**
     * Prepares the restoration of the focus state.
     */
    public void resumeFocus() {
        isFocusRestorable();
    }

    /**
     * Returns the focus tag string to be used to
     * identify the entry.
     * @return the tag the fragments is tagged with.
     */
    public abstract String getFocusTag();

    /**
     * Saves the last focused data so it can get restored later.
     */
    protected abstract void saveFocusState();

    /**
     * Prepares the restoration and returns if it is able to continue.
     * @return If restoration can continue.
     */
    protected abstract boolean isFocusRestorable();

    /**
     * Restores or discards a previously saved focus state.
     * @param restore If the saved focus should be restored, otherwise it is discarded.
     * @return If we could restore the focus.
     */
    public abstract boolean restoreFocus(boolean restore);

    /**
     * If the fragment implementation may override this this method to handle
     * its own focus state and implement custom focus implementation
     *
     * @param keyboardFocusDirection The direction to change the focus to.
     * @return {@code true} if handled by the current active fragment. Or
     *      {@code false} to leave it active and expand it if possible.
     */
    public abstract boolean handleFocusDirection(final int keyboardFocusDirection,
            final boolean isFocusKeyInputState);
}
