/*
 * Shows the favorites list with rows twice the normal row height, text scaled by 1.3 and a tinted
 * type icon. The trailing add/menu row is turned off, so every position gets a FavoriteIconHolder.
 */
package com.bosch.myspin.virtualapps.contacts.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bosch.myspin.connectedcommon.scroll.ScrollViewHolder;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.ContactFavorite;
import com.bosch.myspin.virtualapps.common.ui.ConstraintLayoutWithDisableState;

/**
 * Favorites adapter with larger rows and tinted type icons.
 */
public class FavoriteIconAdapter extends FavoritesAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createItemHolder(parent, viewType);
    }

    public FavoriteIconAdapter(final ItemClickListener<ContactFavorite> clickListener) {
        // No trailing row. The parent still switches compact mode on when navigation is available.
        super(clickListener, false, false);
    }

    @Override
    public ScrollViewHolder<ContactFavorite, ContactFavorite> createItemHolder(final ViewGroup parent,
            final int viewType) {
        // viewType is ignored because, with the trailing row off, every row is a favorite. With a
        // 100 px row height, a row is 200 px tall, the icon is a 130 px square and the photo view
        // is 117 px.
        return new FavoriteIconHolder(
                (ConstraintLayoutWithDisableState)LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.favorite_item, parent, false), 2.0, 1.3);
    }

    private class FavoriteIconHolder extends FavoritesAdapter.FavoriteContactHolder {

        private FavoriteIconHolder(final ConstraintLayoutWithDisableState item, final double scale,
                final double textScale) {
            super(item, scale, textScale);
            numberView.setTextColor(ContextCompat.getColorStateList(item.getContext(),
                    R.color.favoriteIconText));
        }

        @Override
        public void bind(final Context context, final ContactFavorite item,
                final ItemClickListener<ContactFavorite> clickListener) {
            // After the base binding, only an enabled icon is tinted with favoriteIconTint using
            // SRC_IN and made fully opaque.
            super.bind(context, item, clickListener);
            if (iconView.isEnabled()) {
                iconView.setColorFilter(
                        ContextCompat.getColor(itemView.getContext(), R.color.favoriteIconTint),
                        PorterDuff.Mode.SRC_IN);
                iconView.setAlpha(1.0f);
            }
        }
    }
}
