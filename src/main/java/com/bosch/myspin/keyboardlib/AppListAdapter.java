/*
 * Renders rows of title, optional subtitle and icon for a ListView from a list of ListItem
 * holders. getView inflates app_list_item only when no recycled view is supplied, then fills the
 * title and icon from the item at that position. It asks getItemViewType whether the subtitle is
 * shown: an item with an empty subtitle is view type 0 and hides it, any other item is type 1 and
 * shows it, which is why getViewTypeCount reports two types.
 */
package com.bosch.myspin.keyboardlib;

import android.support.v4.text.BidiFormatter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Basic Adapter class for the list view.
 */
class AppListAdapter extends ArrayAdapter<AppListAdapter.ListItem> {

    /**
     * Same list handed to the superclass; getView reads titles, subtitles and icons from it by
     * position.
     */
    private final ArrayList<ListItem> items;

    /**
     * Constructor
     *
     * @param context of parent context
     * @param items   of list entries
     */
    AppListAdapter(final Context context, final ArrayList<ListItem> items) {
        super(context, R.layout.app_list_item, items);
        this.items = items;
    }

    @NonNull
    @Override
    public View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) Objects
                    .requireNonNull(getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            view = inflater.inflate(R.layout.app_list_item, parent, false);
        }
        // unicodeWrap isolates each text's direction, so a right-to-left title among left-to-right
        // text, or the reverse, keeps its character order.
        final BidiFormatter formatter = BidiFormatter.getInstance();
        ((TextView) view.findViewById(R.id.app_title))
                .setText(formatter.unicodeWrap(items.get(position).getTitle()));
        final TextView subtitle = (TextView) view.findViewById(R.id.app_subtitle);
        // Both branches set visibility explicitly, so a reused view never keeps the subtitle state
        // of an earlier item.
        if (getItemViewType(position) == 0) {
            subtitle.setVisibility(View.GONE);
        } else if (getItemViewType(position) == 1) {
            subtitle.setText(formatter.unicodeWrap(items.get(position).getSubtitle()));
            subtitle.setVisibility(View.VISIBLE);
        }
        ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(items.get(position).getIcon());

        return view;
    }

    @Override
    public int getItemViewType(final int position) {
        final ListItem item = getItem(position);
        // Example: an item built with the two-argument constructor has subtitle "" and yields 0;
        // one built with a non-empty subtitle yields 1.
        if (item != null && item.getSubtitle().isEmpty()) {
            return 0;
        } else if (item != null) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Data holder for the list
     */
    static class ListItem {

        private final String title;
        private final String subtitle;
        private final Drawable icon;

        /**
         * Stores an empty subtitle, so items made this way are always view type 0 and show no
         * subtitle line.
         */
        ListItem(final String title, final Drawable icon) {
            this.title = title;
            this.subtitle = "";
            this.icon = icon;
        }

        ListItem(final String title, final String subtitle, final Drawable icon) {
            this.title = title;
            this.subtitle = subtitle;
            this.icon = icon;
        }

        String getTitle() {
            return title;
        }

        String getSubtitle() {
            return subtitle;
        }

        Drawable getIcon() {
            return icon;
        }
    }

}
