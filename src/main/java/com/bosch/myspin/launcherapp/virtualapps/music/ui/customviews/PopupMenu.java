/*
 * Overlay listing the top-level browse categories above a SelectedMenuEntry, with a separate close
 * button that fades in and out. attach links the entry, the close button and the listener.
 * setSource stores the browser and category, then picks a default item once the root children
 * arrive. loadItems fetches the root children again, rebuilds one row per child and shows the
 * menu. Clicking a row makes it the selection, updates the entry's icon and checked state,
 * notifies the listener and closes the menu. Layout transition callbacks drive the close button's
 * fade as rows are added and removed.
 */
package com.bosch.myspin.launcherapp.virtualapps.music.ui.customviews;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bosch.myspin.common.ui.FontUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DisplayUtils;
import unnamed.MediaIdHelper;
import unnamed.QueueHelper;
import com.bosch.myspin.launcherapp.R;
import unnamed.ResourceUtils;

/**
 * An animated overlay for selecting categories to browse music
 */
public class PopupMenu extends LinearLayout implements LayoutTransition.TransitionListener, View.OnClickListener {

    /**
     * Maps category media ids to icons. Both lookups pass the result on as an int resource, so
     * they rely on each item id being one of these keys.
     */
    private static final Map<String, Integer> categoryIcons = new HashMap<>();

    private ItemSelectedListener listener;
    private SelectedMenuEntry selectedEntry;
    /**
     * The item chosen by a click or by selectDefaultItem; its id sets the entry's icon and checked
     * state.
     */
    private MediaBrowserCompat.MediaItem selectedItem;
    /**
     * The category being browsed; an id counts as checked when MediaIdHelper.matches(category, id)
     * is true.
     */
    private String category;
    private MediaBrowserCompat mediaBrowser;
    private ImageView closeButton;
    /**
     * True once rows have been added and the menu shown; clearItems sets it back to false.
     */
    private volatile boolean shown;
    /**
     * showAnimator and hideAnimator are kept so that later transition events in the same burst do
     * not restart a running fade, and so a hide can cancel a show.
     */
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    public PopupMenu(Context context) {
        super(context);
        init();
    }

    public PopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PopupMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PopupMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Only when a layout transition is set: adding and removing rows then animate for 300 ms,
        // and this view gets the events that fade the close button.
        if (getLayoutTransition() != null) {
            getLayoutTransition().setDuration(300);
            getLayoutTransition().addTransitionListener(this);
        }

        QueueHelper.setup(getContext(), this, R.drawable.popup_background);
    }

    /**
     * Call before the menu is used; applySelection reads selectedEntry without a null check, and
     * onClick needs closeButton to tell closing apart from selecting.
     */
    public void attach(SelectedMenuEntry selectedEntry, final ImageView closeButton, ItemSelectedListener listener) {
        this.selectedEntry = selectedEntry;
        this.listener = listener;
        this.closeButton = closeButton;
        this.closeButton.setOnClickListener(this);
    }

    public void setSource(MediaBrowserCompat mediaBrowser, String category) {
        this.mediaBrowser = mediaBrowser;
        this.category = category;

        // Once the root children arrive, the listener is notified of the default item.
        selectDefaultItem();
    }

    public void setCategory(String category) {
        this.category = category;
        // With a null category or no selection yet, checked is false.
        boolean checked = this.category != null && selectedItem != null
                && (MediaIdHelper.matches(this.category, selectedItem.getMediaId()));

        if (selectedEntry != null) {
            selectedEntry.setChecked(checked);

        }

        // Rebuilds an open menu when the category is cleared, so every row's checked state is
        // computed again.
        if (category == null && shown) {
            clearItems();
            loadItems();
        }
    }

    public void loadItems() {
        // Placed over the entry first; the menu becomes visible only when the children arrive.
        positionAboveAnchor();
        if (mediaBrowser != null) {
            mediaBrowser.a(mediaBrowser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children, Bundle options) {
                    addItems(parentId, children);
                }

                @Override
                public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                    addItems(parentId, children);
                }

                private void addItems(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                    // Results for any other parent are ignored; the old rows are removed first, so
                    // repeated loads never duplicate rows.
                    if (parentId.equals(mediaBrowser.getRoot())) {
                        clearItems();
                        final int itemSize = (int) DisplayUtils.getItemSize();

                        for (MediaBrowserCompat.MediaItem item : children) {
                            View v = createItemView(item, itemSize);
                            v.setOnClickListener(PopupMenu.this);
                            // The tag lets onClick recover which item a row stands for.
                            v.setTag(item);

                            addView(v);

                            // Every row gets the same height, taken from DisplayUtils.getItemSize.
                            v.getLayoutParams().height = itemSize;
                        }
                        setVisibility(VISIBLE);
                        shown = true;
                    }
                }
            });
        }
    }

    /**
     * In right-to-left layouts x is computed from widths. Example: parent width 1000, menu width
     * 200, the entry's parent width 300 and entry width 100 give 1000 - 200 - 300 + 100 = 600.
     * Otherwise the menu takes the entry's x.
     */
    private void positionAboveAnchor() {
        if (selectedEntry != null) {
            if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                View parent = (View) getParent();

                if (parent != null) {
                    float viewWidth = parent.getWidth();
                    float parentWidth = ((View) selectedEntry.getParent()).getWidth();

                    setX(viewWidth - getWidth() - parentWidth + selectedEntry.getWidth());
                }
            } else {
                setX(selectedEntry.getX());
            }
        }
    }

    private View createItemView(MediaBrowserCompat.MediaItem item, final int itemSize) {
        ViewGroup view = (ViewGroup) LayoutInflater
                .from(getContext()).inflate(R.layout.popup_menu_item, this, false);

        CheckableImageView icon = (CheckableImageView) view.findViewById(R.id.item_icon);
        // The icon takes 90% of the row; a 100 px row gives a 90 px square icon.
        icon.getLayoutParams().height = (int) (itemSize * 0.9);
        icon.getLayoutParams().width = (int) (itemSize * 0.9);

        TextView titleView = (TextView) view.findViewById(R.id.item_title);

        FontUtils.applyFont(getContext(), titleView);
        titleView.setText(item.getDescription().b());

        icon.setImageResource(categoryIcons.get(item.getMediaId()));
        // Rows in the current category get a checked icon and the selected text color; the others
        // have white text.
        boolean checked = MediaIdHelper.matches(category, item.getMediaId());
        icon.setChecked(checked);
        titleView.setTextColor(ResourceUtils.getColor(getContext(),
                checked ? R.color.selected : android.R.color.white)
        );

        return view;
    }

    private void clearItems() {
        // Removes children from the end backwards, so the remaining indices stay valid.
        for (int i = getChildCount() -1; i >= 0; --i) {
            removeView(getChildAt(i));
        }
        shown = false;
        // Removing the rows fires disappearing transitions, which fade the close button out.
        setVisibility(GONE);
    }

    @Override
    public void onClick(View view) {
        // Any view other than the close button is a row carrying its MediaItem tag.
        if (view.equals(closeButton)) {
            clearItems();
        } else {
            // Clicking the item that is already selected does not notify the listener again; in
            // both cases the menu closes.
            if (selectedItem == null || !((MediaBrowserCompat.MediaItem) view.getTag()).getMediaId().equals(selectedItem.getMediaId())) {
                selectedItem = (MediaBrowserCompat.MediaItem) view.getTag();
                applySelection();
            }

            clearItems();
        }
    }

    private void applySelection() {
        // Copies the item's category icon to the entry, marks the entry checked when the item
        // matches the current category, then tells the listener.
        selectedEntry.setIconResource(categoryIcons.get(selectedItem.getMediaId()));

        boolean checked = MediaIdHelper.matches(category, selectedItem.getMediaId());
        selectedEntry.setChecked(checked);

        if (listener != null) {
            listener.onItemSelected(selectedItem);
        }
    }

    private void selectDefaultItem() {
        if (mediaBrowser != null) {
            mediaBrowser.a(mediaBrowser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children,
                              Bundle options) {
                    addItems(parentId, children);
                }

                @Override
                public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                    addItems(parentId, children);
                }

                private void addItems(String parentId, List<MediaBrowserCompat.MediaItem> children) {

                    // Prefers the child whose id matches the current category, trying artists,
                    // albums, playlists and songs in that order; without a match the first child
                    // is selected.
                    if (parentId.equals(mediaBrowser.getRoot())) {
                        boolean found = false;

                        if (category != null) {
                            // The || chain stops at the first hit, so the earliest category in
                            // this order that matches wins.
                            found = selectIfPresent(children, "__artists__") ||
                                    selectIfPresent(children, "__albums__") ||
                                    selectIfPresent(children, "__playlists__") ||
                                    selectIfPresent(children, "__songs__");
                        }

                        if (!found) {
                            selectedItem = children.get(0);
                        }

                        applySelection();
                    }
                }

                private boolean selectIfPresent(List<MediaBrowserCompat.MediaItem> children, String category) {
                    // The parameter category hides the field here, so PopupMenu.this.category is
                    // needed to reach the current category.
                    if (MediaIdHelper.matches(PopupMenu.this.category, category)) {
                        for (MediaBrowserCompat.MediaItem item : children) {
                            if (category.equals(item.getMediaId())) {
                                selectedItem = item;
                                return true;
                            }
                        }
                    }

                    return false;
                }
            });
        }
    }

    @Override
    public void startTransition(LayoutTransition transition, ViewGroup container, View changingView, int event) {
        if (closeButton != null) {
            if ((event == LayoutTransition.APPEARING || event == LayoutTransition.CHANGE_APPEARING) && (showAnimator == null || !showAnimator.isStarted())) {
                closeButton.setVisibility(VISIBLE);
                closeButton.setClickable(true);
                showAnimator = ObjectAnimator.ofFloat(closeButton, "alpha", 0, 1);
                showAnimator.setDuration(300);
                showAnimator.start();
            }

            if ((event == LayoutTransition.DISAPPEARING || event == LayoutTransition.CHANGE_DISAPPEARING) && (hideAnimator == null || !hideAnimator.isStarted())) {

                hideAnimator = ObjectAnimator.ofFloat(closeButton, "alpha", 1, 0);
                hideAnimator.setDuration(300);

                hideAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // A hide that starts while the show fade is running cancels it, so the two
                        // fades do not both set alpha.
                        if (showAnimator != null && showAnimator.isStarted()) {
                            showAnimator.cancel();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        closeButton.setVisibility(GONE);
                        closeButton.setClickable(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Hidden on cancel too, so the button is never left clickable after a
                        // stopped fade.
                        closeButton.setVisibility(GONE);
                        closeButton.setClickable(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                hideAnimator.start();
            }
        }
    }

    @Override
    public void endTransition(LayoutTransition transition, ViewGroup container, View changingView, int event) {
        if (showAnimator != null && !showAnimator.isStarted()) {
            showAnimator = null;
        }

        if (hideAnimator != null && !hideAnimator.isStarted()) {
            hideAnimator = null;
        }
    }

    /**
     * Receives the item picked by a click or by the default selection.
     */
    public interface ItemSelectedListener {
        void onItemSelected(MediaBrowserCompat.MediaItem item);
    }

    static {
        categoryIcons.put("__songs__", R.drawable.ic_songs);
        categoryIcons.put("__artists__", R.drawable.ic_artists);
        categoryIcons.put("__albums__", R.drawable.ic_albums);
        categoryIcons.put("__playlists__", R.drawable.ic_playlists);
        categoryIcons.put("__folder__", R.drawable.ic_folder);
    }
}
