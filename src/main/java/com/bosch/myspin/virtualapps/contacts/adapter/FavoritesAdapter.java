/*
 * Shows favorite contacts, each with an avatar, a name, a value and a type icon, optionally
 * followed by one trailing menu row. When that row is on, getItemCount adds one position after the
 * favorites, and getItemViewType, bindItem and getItemId all treat the last position as the menu
 * row. That row binds the addItem sentinel when there are no favorites and menuItem otherwise.
 * createItemHolder builds a favorite row or a menu row by view type. Both kinds report clicks to
 * the listener with a ContactFavorite: either the favorite itself or one of the two sentinels.
 */
package com.bosch.myspin.virtualapps.contacts.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.scroll.ScrollViewHolder;
import com.bosch.myspin.connectedcommon.scroll.adapter.BaseScrollAdapter;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.launcherapp.R;
import android.support.v4.text.BidiFormatter;
import com.bosch.myspin.keyboardlib.Contact;
import com.bosch.myspin.keyboardlib.ContactFavorite;
import com.bosch.myspin.keyboardlib.ScreenHelper;
import com.bosch.myspin.virtualapps.common.photo.ContactAvatarDrawable;
import com.bosch.myspin.virtualapps.common.ui.ConstraintLayoutWithDisableState;
import com.bosch.myspin.virtualapps.contacts.ContactsUtils;

import java.util.ArrayList;

/**
 * RecyclerView adapter to display a list of favorite contacts.
 */
public class FavoritesAdapter extends BaseScrollAdapter {

    /**
     * Sentinel items for the trailing row; they are never part of the favorites list.
     * FavoriteMenuHolder tells them apart by identity, and they are what the listener receives
     * when the menu buttons are clicked.
     */
    public static final ContactFavorite addItem = new ContactFavorite(-1, -1, null, null);
    public static final ContactFavorite menuItem = new ContactFavorite(-2, -2, null, null);

    /**
     * Whether one extra row is appended after the favorites.
     */
    private boolean showAddItem;
    /**
     * True when requested or when navigation is available. Favorites with match state 2 are
     * enabled only when this is true.
     */
    private boolean compactMode;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Routes every binding through bindItem, so the trailing row can be bound with a sentinel
        // instead of a list entry.
        bindItem((ScrollViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            final ViewGroup parent, final int viewType) {
        return createItemHolder(parent, viewType);
    }

    public FavoritesAdapter(final ItemClickListener<ContactFavorite> clickListener, final boolean addItem,
            final boolean compactMode) {
        super(clickListener);
        showAddItem = addItem;
        this.compactMode = compactMode || ContactsUtils.isNavigationAvailable();
    }

    /**
     * Type 0 builds a favorite row at normal size (scale and text scale 1.0) and type 1 builds the
     * menu row; any other type throws.
     */
    public ScrollViewHolder<ContactFavorite, ContactFavorite> createItemHolder(
            final ViewGroup parent, final int viewType) {
        final ScrollViewHolder holder;
        if (viewType == 0) {
            holder = new FavoriteContactHolder(
                    (ConstraintLayoutWithDisableState)LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.favorite_item, parent, false), 1.0, 1.0);
        } else if (viewType == 1) {
            holder = new FavoriteMenuHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.favorite_menu, parent, false));
        } else {
            throw new IllegalArgumentException("Invalid view type.");
        }
        return holder;
    }

    @Override
    public void bindItem(final ScrollViewHolder holder, final int position) {
        // The last position is the trailing row only when that row is enabled. With a base count
        // of 3, the count is 4 and position 3 binds menuItem. With a base count of 0, the count is
        // 1 and position 0 binds addItem, showing only the add button.
        if (showAddItem && position == getItemCount() - 1) {
            final Context context = holder.itemView.getContext();
            if (getItemCount() > 1) {
                holder.bind(context, menuItem, listener);
            } else {
                holder.bind(context, addItem, listener);
            }
        } else {
            super.bindItem(holder, position);
        }
    }

    @Override
    public int getItemViewType(final int position) {
        return showAddItem && position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // While items is null, no extra row is counted.
        return showAddItem && items != null ? super.getItemCount() + 1 : super.getItemCount();
    }

    @Override
    public long getItemId(final int position) {
        // The trailing row uses addItem's hash id whether it shows the add variant or the menu
        // variant, so switching between them keeps the same id. Other positions use their
        // favorite's hash id.
        return showAddItem && position == getItemCount() - 1 ? addItem.getHashId() :
                ((ContactFavorite)((ArrayList)items).get(position)).getHashId();
    }

    /**
     * Row for one favorite. iconView and numberView are package-visible so that subclasses can
     * restyle them.
     */
    class FavoriteContactHolder extends ScrollViewHolder<ContactFavorite, ContactFavorite> {

        private ConstraintLayoutWithDisableState rootLayout;
        private ImageView photoView;
        ImageView iconView;
        private TextView nameView;
        TextView numberView;
        private ContactFavorite item;
        private int photoSize;

        FavoriteContactHolder(final ConstraintLayoutWithDisableState root, final double scale,
                final double textScale) {
            super(root);
            rootLayout = root;
            rootLayout.setId(View.generateViewId());
            rootLayout.setFocusable(true);
            final float rowHeight = ScreenHelper.getRowHeight();
            // Row height is scale times the screen row height, while text, icon and photo follow
            // textScale. With a 100 px row and both scales at 1.0, the row and the icon are 100 px
            // and the photo view is a 90 px square.
            rootLayout.getLayoutParams().height = (int)(rowHeight * scale);
            photoView = rootLayout.findViewById(R.id.contactPhoto);
            iconView = rootLayout.findViewById(R.id.favoriteTypeIcon);
            nameView = rootLayout.findViewById(R.id.favoriteName);
            numberView = rootLayout.findViewById(R.id.favoriteValue);
            final Context context = root.getContext();
            final float nameSizeBase = context.getResources().getDimension(R.dimen.favoriteNameTextSize);
            final float numberSizeBase = context.getResources().getDimension(R.dimen.favoriteValueTextSize);
            // Text sizes are the dimension values times textScale, set in pixels so that no
            // further density scaling applies.
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSizeBase * (float)textScale);
            numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberSizeBase * (float)textScale);

            int height = (int)(rowHeight * textScale);
            iconView.getLayoutParams().width = height;
            iconView.getLayoutParams().height = height;
            height = (int)(rowHeight * textScale * 0.9);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)photoView.getLayoutParams();
            params.height = height;
            params.width = height;
            photoView.setMinimumWidth(height);
            photoView.setMinimumHeight(height);
            photoView.setMaxWidth(height);
            photoView.setMaxHeight(height);
            photoView.setLayoutParams(params);
            // The avatar drawable's size is the avatarSize dimension times textScale, separate
            // from the photo view's size.
            photoSize = (int)(context.getResources().getDimensionPixelSize(
                    R.dimen.avatarSize) * textScale);
        }

        @Override
        public void bind(final Context context, final ContactFavorite item,
                final ItemClickListener<ContactFavorite> clickListener) {
            this.clickListener = clickListener;
            this.item = item;
            // The name, lookup key and photo all come from the favorite's details, so each bound
            // favorite must carry details.
            final Contact data = item.getDetails();
            final BidiFormatter formatter = BidiFormatter.getInstance();
            final String name = formatter.unicodeWrap(data.getBestDisplayName());
            final String number = formatter.unicodeWrap(item.getValue());
            nameView.setText(name);
            numberView.setText(number);
            boolean isClickable = false;
            boolean isEnabled = false;
            // Match state 1 is always enabled and ellipsizes long values in the middle. State 2 is
            // clickable but enabled only in compact mode. Any other state leaves the row disabled
            // and does not change the icon.
            if (item.getMatchState() == 1) {
                isClickable = true;
                isEnabled = true;
                iconView.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.phone_icon));
                numberView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            } else if (item.getMatchState() == 2) {
                iconView.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.navigation_icon));
                isClickable = true;
                isEnabled = compactMode;
            }
            final int color1 = ContextCompat.getColor(context, R.color.avatarPrimary);
            final int color2 = ContextCompat.getColor(context, R.color.avatarSecondary);
            ContactAvatarDrawable avatar = new ContactAvatarDrawable.Builder()
                    .withNameAndPhoto(data.getLookupKey(), data.getSortName(),
                            data.loadPhoto(context))
                    .withDefaultImage(R.drawable.default_avatar)
                    .withColorsAndSize(color1, color2, photoSize)
                    .build(context);
            photoView.setImageDrawable(avatar);
            // The disabled state, the text and icon enablement and the click listener all follow
            // the same clickable-and-enabled test.
            rootLayout.setDisabled(!isClickable || !isEnabled);
            nameView.setEnabled(isClickable && isEnabled);
            numberView.setEnabled(isClickable && isEnabled);
            iconView.setEnabled(isClickable && isEnabled);
            rootLayout.setOnClickListener(isClickable && isEnabled ? this : null);
            // Photos of favorites that are not enabled are shown in grayscale.
            if (!isEnabled) {
                ContactsUtils.toGrayscale(photoView);
            }
        }

        /**
         * Reached only when bind set this holder as the listener, so item is the bound favorite.
         */
        @Override
        public void onClick(final View v) {
            clickListener.onItemClick(item);
        }
    }

    /**
     * Trailing row with a primary and a secondary button inside a ContactsFavoriteMenuContainer.
     * The inflated layout's root must be that class, or the cast throws.
     */
    private class FavoriteMenuHolder extends ScrollViewHolder<ContactFavorite, ContactFavorite> {

        private ContactsFavoriteMenuContainer menuContainer;
        private View primaryButton;
        private View secondaryButton;

        private FavoriteMenuHolder(final View item) {
            super(item);
            item.setId(View.generateViewId());
            item.setFocusable(true);
            final float rowHeight = ScreenHelper.getRowHeight();
            item.getLayoutParams().height = (int)rowHeight;
            menuContainer = (ContactsFavoriteMenuContainer)item;
            primaryButton = item.findViewById(R.id.favoriteMenuPrimary);
            secondaryButton = item.findViewById(R.id.favoriteMenuSecondary);
        }

        @Override
        public void bind(final Context context, final ContactFavorite item,
                final ItemClickListener<ContactFavorite> clickListener) {
            this.clickListener = clickListener;
            // Sentinels are compared by identity. The add variant hides the secondary button and
            // gives the primary button full weight with no end margin. The menu variant shows both
            // buttons, with the primary taking half weight plus the favoriteMenuMargin end margin.
            // Both variants register the buttons with the container so focus moves between them,
            // and any other item leaves the views unchanged.
            if (item == addItem) {
                primaryButton.setOnClickListener(this);
                secondaryButton.setVisibility(View.GONE);
                secondaryButton.setOnClickListener(null);
                final LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams)primaryButton.getLayoutParams();
                params.weight = 1.0f;
                params.setMarginEnd(0);
                primaryButton.setLayoutParams(params);
                menuContainer.setFocusPair(primaryButton, null);
            } else if (item == menuItem) {
                primaryButton.setOnClickListener(this);
                secondaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setOnClickListener(this);
                final LinearLayout.LayoutParams params =
                        (LinearLayout.LayoutParams)primaryButton.getLayoutParams();
                params.weight = 0.5f;
                params.setMarginEnd((int)context.getResources().getDimension(R.dimen.favoriteMenuMargin));
                primaryButton.setLayoutParams(params);
                menuContainer.setFocusPair(primaryButton, secondaryButton);
            }
        }

        @Override
        public void onClick(final View v) {
            // The primary button always reports addItem and the secondary button always reports
            // menuItem to the adapter's listener, whichever variant was bound.
            if (v == primaryButton) {
                listener.onItemClick(addItem);
            } else if (v == secondaryButton) {
                listener.onItemClick(menuItem);
            }
        }
    }
}
