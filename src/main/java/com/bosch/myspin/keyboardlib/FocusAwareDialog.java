package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * The FocusAwareDialog focus awareness to the normal android Dialog class. This class supports
 * two different modes TouchMode (using hw touchscreen) and FocusMode (receiving and forwarding Focus events),
 * and allows the user to switch between both of them. Additionally, it allows the definitions of
 * an initialFocusView where the dialog tries to set the focus to automatically after show().
 *
 * <br>
 * <b>Example</b>
 * <pre>
 * final FocusAwareDialog dialog = new FocusAwareDialog(context, theme)
 * dialog.setContentView(R.layout.dummy_dialog);
 * View dialogButton = (Button) dialog.findViewById(R.id.yesButton);
 * dialog.setInitialFocusView(dialogButton);
 * dialog.show();
 * </pre>
 *
 */
public class FocusAwareDialog extends Dialog implements FocusModeListener {

    /**
     * Stays null when no window exists at construction.
     */
    private TouchModeTracker focusManager;

    private View initialFocusView;

    /**
     * True until the first window focus after each show; dismiss and cancel set it again, so the
     * initial mode is applied once per showing.
     */
    private boolean focusPending = true;

    private View titleBar;

    private boolean noFocusOnShow;

    public FocusAwareDialog(Context context, int theme) {
        super(context, theme);
        if (getWindow() != null) {
            focusManager = new TouchModeTracker(getWindow(), this);
        }
    }

    /**
     * Set of the initially focused view (button) for the dialog
     *
     * @param focusedView The view that gets the focus on show()
     */
    public void setInitialFocusView(View focusedView) {
        initialFocusView = focusedView;
    }

    /**
     * Returns the titlebar of the dialog
     * @return the view of the titel bar
     */
    public View getTitleBar() {
        return titleBar;
    }

    /**
     * Set the view used a the titlebar of the dialog
     * @param titleBar The view of the titlebar
     */
    public void setTitleBar(View titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Only the first focus gain applies the initial mode. Later regains just reattach and
            // keep the current mode.
            if (focusPending) {
                focusManager.setInitialMode(noFocusOnShow);
            }
            focusManager.attach();
            focusPending = false;
        } else {
            // The tracker is detached while the window lacks focus and reattached on the next
            // gain.
            focusManager.detach();
        }
    }

    @Override
    public void onModeChanged(boolean mode) {
        // Focus goes to the initial view only when the tracker reports mode true and such a view
        // was set.
        if (mode && initialFocusView != null) {
            initialFocusView.requestFocus();
        }
    }

    /**
     * Mode change requests arriving here are ignored.
     */
    @Override
    public void requestModeChange(boolean mode) {

    }

    /**
     * Let the focus manager release the hold focus into touch mode to
     * give the control to the hw touchscreen
     */
    public void releaseFocus() {
        focusManager.requestMode(true);
    }

    @Override
    public void show() {
        // Resetting here keeps a previous showWithoutFocus(true) from carrying over to a plain
        // show.
        noFocusOnShow = false;
        super.show();
    }

    /**
     * Shows the dialog using the given focusStatus to set forcus state on the view
     * @param withoutFocus Defines if the dialog gets shown with initially focused
     *                     contents. Requires that an initial FocusView is set.
     * @see FocusAwareDialog#setInitialFocusView(View)
     */
    public void showWithoutFocus(boolean withoutFocus) {
        // The flag is read in onWindowFocusChanged, so it must be set before super.show.
        noFocusOnShow = withoutFocus;
        super.show();
    }

    @Override
    public void dismiss() {
        // Both dismiss and cancel set this, so the next show applies the initial mode again.
        focusPending = true;
        super.dismiss();
    }

    @Override
    public void cancel() {
        focusPending = true;
        super.cancel();
    }
}
