package com.bosch.myspin.virtualapps.music.ui.customviews;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.media.MediaBrowserCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.MediaPaths;
import com.bosch.myspin.keyboardlib.MediaUtils;
import com.bosch.myspin.keyboardlib.ScreenHelper;
import com.bosch.myspin.virtualapps.common.ui.CheckableTintableImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class for a "drop down" type of menu. The input logic of it is coded in the setup() and show() methods.
 *
 * The menu handles focus events and allows the user to navigate in between entries.
 */
@Keep
public class PopupMenu extends LinearLayout implements LayoutTransition.TransitionListener, View.OnClickListener {
    /**
     * Icons for the five category ids, looked up by the media id in createItemView, show and
     * applySelection.
     */
    private static final Map<String, Integer> categoryIcons = new HashMap<>();

    static {
        categoryIcons.put("__songs__", R.drawable.ic_songs);
        categoryIcons.put("__artists__", R.drawable.ic_artists);
        categoryIcons.put("__albums__", R.drawable.ic_albums);
        categoryIcons.put("__playlists__", R.drawable.ic_playlists);
        categoryIcons.put("__folder__", R.drawable.ic_folder);
    }

    /**
     * Static, so the chosen item is shared by every PopupMenu instance and outlives any single
     * one.
     */
    private static MediaBrowserCompat.MediaItem selectedItem;
    private MediaBrowserCompat mediaBrowser;
    private SelectedMenuEntry selectedEntry;
    private ImageView backButton;

    private String currentMediaId;

    // Time events to fade in / out the back button.
    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator fadeOutAnimator;
    private MenuCallback callback;
    private boolean rightToLeft;
    /**
     * Set once entries have been populated and cleared by clearMenu. setCurrentMediaId uses it to
     * decide whether to rebuild.
     */
    private volatile boolean menuShown;

    public PopupMenu(Context context) {
        super(context);
        initView();
    }

    public PopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PopupMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public PopupMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Without a LayoutTransition the back button never fades in or out, because startTransition is
     * never called. The 300 ms duration matches the fade animators.
     */
    private void initView() {
        if (getLayoutTransition() != null) {
            getLayoutTransition().setDuration(300);
            //Notify on fade in / out events.
            getLayoutTransition().addTransitionListener(this);
        }
        MediaUtils.applyBackground(getContext(), this, R.drawable.popup_menu_background);
        // Read once at construction and used only by dispatchKeyEvent. positionMenu asks
        // getLayoutDirection() each time instead.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            rightToLeft = true;
        }
    }

    /**
     * Initial methods to connect the dots. This will setup the 'selected menu entry' view that
     * listens to events of this popup menu view.
     *
     * @param entry
     *         the selected menu entry.
     * @param backView
     *         the back button menu entry.
     * @param cb
     *         a callback instance that handles item selection and similar passive events.
     */
    public void setup(SelectedMenuEntry entry, ImageView backView, MenuCallback cb) {
        // Must run before show() or applySelection, which use selectedEntry without a null check.
        // onClick calls the callback unchecked when the same item is chosen again.
        this.selectedEntry = entry;
        this.callback = cb;
        this.backButton = backView;
        this.backButton.setOnClickListener(this);
    }

    /**
     * Sets the media browser and the current media id and updates the selected menu entry.
     *
     * @param browser
     *         a working media browser or null.
     * @param mediaId
     *         the current media id
     * @param fromOnClick true to load the entries from the browser and select one of them.
     * @param defaultSelectionMode true to select the entry matching the media id, false to select the first entry.
     */
    public void show(MediaBrowserCompat browser, String mediaId, boolean fromOnClick, boolean defaultSelectionMode) {
        mediaBrowser = browser;
        this.currentMediaId = mediaId;
        // fromOnClick starts an async load that picks and applies a selection. Otherwise only the
        // header icon and check mark are refreshed from the existing static selection.
        if (fromOnClick) {
          loadItems(defaultSelectionMode);
        } else {
            //Check the selected entry if the current media id belongs to the selected category.
            if (selectedItem != null && selectedItem.getMediaId() != null) {
                selectedEntry.setIconResource(categoryIcons.get(selectedItem.getMediaId()));
                boolean checked = MediaPaths.isCategoryMatch(currentMediaId, selectedItem.getMediaId());
                selectedEntry.setChecked(checked);
            }
        }
    }

    /**
     * Sets the current media ID of the selected MediaItem.
     *
     * @param mediaId
     *         the new media ID
     */
    public void setCurrentMediaId(String mediaId) {
        this.currentMediaId = mediaId;
        // Checked only when there is an id and a selection, and the id falls in the selected
        // item's category.
        boolean selectionMade = mediaId != null && selectedItem != null && MediaPaths.isCategoryMatch(
                currentMediaId,
                selectedItem.getMediaId());
        if (selectedEntry != null) {
            selectedEntry.setChecked(selectionMade);
        }
        // A null id rebuilds an open menu from the browser, so each entry's check state is
        // computed again against the cleared id.
        if (mediaId == null) {
            if (menuShown) {
                clearMenu();
                refreshMenu();
            }
        }
    }

    /**
     * This method reloads the view from the provided browser object. If you want to clear up something
     * in object, call clearMenu() and then refreshMenu()
     */
    public void refreshMenu() {
        // Positioning runs before the async load, using the widths known at that moment.
        positionMenu();
        if (mediaBrowser != null) {
            // Both onChildrenLoaded overloads lead to populateMenu. Nothing happens without a
            // browser.
            mediaBrowser.subscribe(mediaBrowser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onChildrenLoaded(String mediaId,
                        List<MediaBrowserCompat.MediaItem> children) {
                    populateMenu(mediaId, children);
                }

                @Override
                public void onChildrenLoaded(String mediaId,
                        List<MediaBrowserCompat.MediaItem> children, Bundle options) {
                    populateMenu(mediaId, children);
                }

                private void populateMenu(String mediaId, List<MediaBrowserCompat.MediaItem> children) {
                    // The reply is ignored unless the browser is connected and its id equals the browser root
                    // now, so a late reply for an earlier id never replaces the entries.
                    if (mediaBrowser.isConnected() && mediaId.equals(mediaBrowser.getRoot())) {
                        // The menu is cleared first so repeated loads do not append duplicates.
                        // clearMenu hides the menu, and it is made visible again below.
                        clearMenu();

                        int entryHeight = (int) ScreenHelper.getRowHeight();
                        for (MediaBrowserCompat.MediaItem mi : children) {
                            View view = createItemView(mi, entryHeight);
                            view.setOnClickListener(PopupMenu.this);
                            // The tag carries the item for onClick and focusSelectedItem.
                            view.setTag(mi);
                            view.setFocusable(true);
                            addView(view);
                            view.getLayoutParams().height = entryHeight;
                        }
                        setVisibility(VISIBLE);
                        menuShown = true;
                        // In touch mode focus is left alone. Key navigation needs a focused entry,
                        // because dispatchKeyEvent acts on the focused child.
                        if (!isInTouchMode()) {
                            focusSelectedItem();
                        }
                    }

                }
            });
        }
    }

    /**
     * Moves the menu directly below the selected entry.
     */
    private void positionMenu() {
        //The selected menu entry is in charge of the horizontal placement and size.
        if (selectedEntry != null) {

            View parentView;
            if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                parentView = (View) getParent();
                //Position adjustment within the layout for the menu.
                if (parentView != null) {
                    // In RTL the menu's right side is lined up with the entry. Example: parent
                    // 1000, menu 300, entry parent 800 and entry 200 give x = 1000 - 300 - 800 +
                    // 200 = 100.
                    float parentWidth = parentView.getWidth();
                    float menuWidth = ((View) selectedEntry.getParent()).getWidth();
                    setX(parentWidth - getWidth() - menuWidth + selectedEntry.getWidth());
                }
            } else {
                //Simply match the menu entries X position.
                setX(selectedEntry.getX());
            }
        }
    }

    private View createItemView(MediaBrowserCompat.MediaItem item, int itemHeight) {
        ViewGroup entry = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.popup_menu_item, this, false);
        CheckableTintableImageView image =
                (CheckableTintableImageView) entry.findViewById(R.id.popup_menu_item_icon);
        // The icon is a square at 90% of the row height, for example 72 px in an 80 px row.
        image.getLayoutParams().height = (int) (itemHeight * 0.9);
        image.getLayoutParams().width = (int) (itemHeight * 0.9);
        TextView text = (TextView) entry.findViewById(R.id.popup_menu_item_text);
        text.setText(item.getDescription().getTitle());
        // intValue() unboxes the lookup, so an item id must be one of the categoryIcons keys.
        image.setImageResource(categoryIcons.get(item.getMediaId()).intValue());
        boolean checked = MediaPaths.isCategoryMatch(currentMediaId, item.getMediaId());
        image.setChecked(checked);
        int color = android.support.v4.content.ContextCompat.getColor(getContext(),
                checked ? R.color.highlight : android.R.color.white);
        text.setTextColor(color);
        return entry;
    }

    /** Simply removes all child views (menu entry) from the menu. */
    public void clearMenu() {
        // Children are removed from the end so the indices of the remaining ones stay valid. With
        // a LayoutTransition set, each removal reports a disappearing change, which fades the back
        // button out in startTransition.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            removeView(getChildAt(i));
        }
        menuShown = false;
        setVisibility(GONE);
    }

    /** Makes sure that the sub-menu is focused. */
    public void focusSelectedItem() {
        if (getChildCount() > 0) {
            boolean selectionApplied = false;

            if (selectedItem != null) {
                for (int i = 0; i < getChildCount() && !selectionApplied; i++) {
                    View view = getChildAt(i);
                    MediaBrowserCompat.MediaItem item = (MediaBrowserCompat.MediaItem) view.getTag();
                    // Items are compared by media id, not by identity, because
                    // selectedItem may come from an earlier load than the entries' tags.
                    if (item != null && item.getMediaId().equals(selectedItem.getMediaId())) {
                        selectionApplied = true;
                        view.requestFocus();
                    }
                }
            }

            // No matching item: Default to first
            if (!selectionApplied) {
                getChildAt(0).requestFocus();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back button only closes the menu and changes no selection.
        if (v.equals(backButton)) {
            clearMenu();
        } else { //A media browser item got pressed
            // Choosing the current selection again only notifies onSameItemChosen. The header is
            // not reapplied and onItemChosen is not sent.
            if (selectedItem != null && ((MediaBrowserCompat.MediaItem) v.getTag()).getMediaId().equals(selectedItem.getMediaId())) {
                callback.onSameItemChosen();
            } else {
                // This replaces the shared static selection, and applySelection(false) reports it
                // as chosen by the user.
                selectedItem = (MediaBrowserCompat.MediaItem) v.getTag();
                applySelection(false);
            }
            clearMenu();
        }
    }

    /**
     * Makes sure the header of the menu is changed accordingly. Also leaves the option to notify
     * the caller so that the media browser is updated.
     *
     * @param isDefaultSelectionProvider
     *         true if the selection was made automatically while setting up the popup menu.
     */
    private void applySelection(boolean isDefaultSelectionProvider) {
        // Requires selectedItem to be set. The header is updated before the callback runs.
        selectedEntry.setIconResource(categoryIcons.get(selectedItem.getMediaId()));
        boolean selected = MediaPaths.isCategoryMatch(currentMediaId, selectedItem.getMediaId());
        selectedEntry.setChecked(selected);
        if (callback != null) {
            callback.onItemChosen(selectedItem, isDefaultSelectionProvider);
        }
    }

    /**
     * This method loads children of a media browser to provide information on which object is selected in the current
     * tree.
     *
     * @param matchState
     *         true: uses currentMediaId, false: always uses the first entry.
     */
    private void loadItems(final boolean matchState) {
        if (mediaBrowser != null) {
            // Async: the selection is made inside the callback. Nothing happens without a browser.
            mediaBrowser.subscribe(mediaBrowser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {

                @Override
                public void onChildrenLoaded(String mediaIdNow, List<MediaBrowserCompat.MediaItem> children) {
                    applyLoadedItems(mediaIdNow, children);
                }

                @Override
                public void onChildrenLoaded(String mediaIdNow, List<MediaBrowserCompat.MediaItem> children,
                        Bundle options) {
                    applyLoadedItems(mediaIdNow, children);
                }

                private void applyLoadedItems(String mediaIdNow, List<MediaBrowserCompat.MediaItem> children1) {
                    // The same stale-reply check as in refreshMenu.
                    if (mediaBrowser.isConnected() && mediaIdNow.equals(mediaBrowser.getRoot())) {
                        // Pick the entry matching the current media id.
                        if (matchState) {
                            // There is no break, so when several children match, the last one
                            // wins. With no match, selectedItem keeps what it held before, and
                            // that is still applied below if set.
                            for (MediaBrowserCompat.MediaItem child : children1) {
                                String childId = child.getMediaId();
                                if (childId != null && MediaPaths.isCategoryMatch(currentMediaId, childId)) {
                                    selectedItem = child;
                                }
                            }
                        } else {
                            selectedItem = children1.get(0);
                        }

                        // Apply the selection as a default selection.
                        if (selectedItem != null) {
                            applySelection(true);
                        }
                    }
                }
            });
        }

    }

    /** Reloads the items and selects the entry matching the current media id. */
    public void reloadItems() {
        loadItems(true);
    }

    @Override
    public void startTransition(final LayoutTransition layoutTransition, final ViewGroup viewGroup, final View view,
            final int transitionType) {
        // All back button animation depends on setup() having set the button.
        if (backButton != null) {
            // Works only if they are not currently running.
            boolean fadeIn =
                    transitionType == LayoutTransition.APPEARING || transitionType == LayoutTransition.CHANGE_APPEARING;
            // Appearing transitions arrive once per added entry, so this check keeps a single fade
            // in for a whole batch of entries.
            if ((fadeInAnimator == null || !fadeInAnimator.isStarted()) && fadeIn) {
                // The button is made visible and clickable before the fade starts, so it can be
                // pressed while fading in.
                backButton.setVisibility(VISIBLE);
                backButton.setClickable(true);
                fadeInAnimator = ObjectAnimator.ofFloat(backButton, "alpha", 0f, 1f);
                fadeInAnimator.setDuration(300);
                fadeInAnimator.start();
            }

            boolean fadeOut =
                    transitionType == LayoutTransition.DISAPPEARING || transitionType == LayoutTransition.CHANGE_DISAPPEARING;
            if ((fadeOutAnimator == null || !fadeOutAnimator.isStarted()) && fadeOut) {
                fadeOutAnimator = ObjectAnimator.ofFloat(backButton, "alpha", 1f, 0f);
                fadeOutAnimator.setDuration(300);
                // Hiding happens on both end and cancel, so a fade out that is cut short still
                // leaves the button gone and unclickable.
                fadeOutAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Cancel a running fade in
                        if (fadeInAnimator != null && fadeInAnimator.isStarted()) {
                            fadeInAnimator.cancel();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        backButton.setVisibility(GONE);
                        backButton.setClickable(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        backButton.setVisibility(GONE);
                        backButton.setClickable(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                fadeOutAnimator.start();
            }
        }
    }

    @Override
    public void endTransition(final LayoutTransition layoutTransition, final ViewGroup viewGroup, final View view,
            final int transitionType) {
        //To make sure the animation cycles are finished.
        if (fadeInAnimator != null && !fadeInAnimator.isStarted()) {
            fadeInAnimator = null;
        }
        if (fadeOutAnimator != null && !fadeOutAnimator.isStarted()) {
            fadeOutAnimator = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ENTER and the navigation keys handled below are consumed here. Everything else goes
        // to the superclass.
        boolean eventProcessed = true;
        //Pressing a selected item
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            View focusedItem = findFocus();
            // Only a focused direct child, which is a menu entry, reacts. Otherwise ENTER falls
            // through to the superclass.
            if (focusedItem != null && focusedItem.getParent() == this) {
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        // Key down only shows the pressed state. The click fires on key up.
                        focusedItem.setPressed(true);
                        break;
                    case KeyEvent.ACTION_UP:
                        focusedItem.callOnClick();
                        break;
                    case 2000:
                        focusedItem.setPressed(false);
                        break;
                }
            } else {
                eventProcessed = false;
            }

            // Arrow keys and the additional key codes 1000 to 1003 move the focus.
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP ||
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT ||
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN ||
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT ||
                event.getKeyCode() == 1003 ||
                event.getKeyCode() == 1002 ||
                event.getKeyCode() == 1001 ||
                event.getKeyCode() == 1000) {
            int navigationDirection = -1;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    navigationDirection = FOCUS_UP;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    navigationDirection = FOCUS_DOWN;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case 1000:
                case 1002:
                    navigationDirection = FOCUS_LEFT;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case 1001:
                case 1003:
                    navigationDirection = FOCUS_RIGHT;
                    break;
            }
            //Actual focus navigation mode.
            if (event.getAction() == KeyEvent.ACTION_DOWN && navigationDirection != -1) {
                View viewToFocus;
                // The list is vertical, so left moves up and right moves down. In RTL only the
                // arrow keys are reversed, while codes 1000 to 1003 keep the same mapping.
                if (rightToLeft && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT ||
                                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                    if (navigationDirection == FOCUS_LEFT) {
                        viewToFocus = this.focusSearch(findFocus(), FOCUS_DOWN);
                    } else if (navigationDirection == FOCUS_RIGHT) {
                        viewToFocus = this.focusSearch(findFocus(), FOCUS_UP);
                    } else {
                        viewToFocus = this.focusSearch(findFocus(), navigationDirection);
                    }
                } else if (navigationDirection == FOCUS_LEFT) {
                    viewToFocus = this.focusSearch(findFocus(), FOCUS_UP);
                } else if (navigationDirection == FOCUS_RIGHT) {
                    viewToFocus = this.focusSearch(findFocus(), FOCUS_DOWN);
                } else {
                    viewToFocus = this.focusSearch(findFocus(), navigationDirection);
                }
                //Only move the focus within this menu.
                if (viewToFocus != null && viewToFocus.getParent() == this) {
                    viewToFocus.requestFocus();
                }
            } else {
                // Key up and any other action of a navigation key are passed on, not consumed.
                eventProcessed = false;
            }
        } else {
            eventProcessed = false;
        }
        if (!eventProcessed) {
            return super.dispatchKeyEvent(event);
        } else {
            return eventProcessed;
        }
    }

    //____________________________________________________________________________________________________________
    //
    //   Callback interface for handling more high level events.
    // ____________________________________________________________________________________________________________

    public interface MenuCallback {
        /**
         * An item was chosen.
         *
         * @param mi the item
         * @param isDefaultSelectionProvider true if the item was selected automatically while loading the items,
         *                                   false if it was chosen by the user.
         */
        void onItemChosen(MediaBrowserCompat.MediaItem mi, boolean isDefaultSelectionProvider);

        /** The user chose the item that is already selected. */
        void onSameItemChosen();
    }
}
