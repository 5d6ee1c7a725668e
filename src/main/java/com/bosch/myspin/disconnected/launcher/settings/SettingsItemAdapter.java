/*
 * Renders MainSettingsFragment rows in three layouts chosen by item class: text rows with label
 * and value, switch rows whose state lives in the ListView's checked positions, and icon rows with
 * an extra key line and an image. Displayed text goes through BidiFormatter so mixed-direction
 * strings keep their order.
 */
package com.bosch.myspin.disconnected.launcher.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import android.support.v4.text.BidiFormatter;

class SettingsItemAdapter extends ArrayAdapter<MainSettingsFragment.BaseItem> {

    SettingsItemAdapter(final Context context, final int layout) {
        super(context, layout);
    }

    @Override
    public int getItemViewType(final int position) {
        // IconItem maps to 2, SwitchItem to 1, and anything else, including a null item, to 0; the
        // IconItem test comes first.
        final MainSettingsFragment.BaseItem item = getItem(position);
        return (item != null && item instanceof MainSettingsFragment.IconItem) ? 2 : (item != null && item instanceof MainSettingsFragment.SwitchItem) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, so the ListView hands
        // each row a recycled view of its own layout.
        return 3;
    }

    @Override
    public View getView(final int position, View listItem, final ViewGroup container) {
        final int viewType = getItemViewType(position);
        final MainSettingsFragment.BaseItem item = getItem(position);
        final String label;
        final String value;
        if (item != null) {
            final BidiFormatter formatter = BidiFormatter.getInstance();
            // Label and value both pass through the BidiFormatter before display. A null
            // item leaves both null.
            label = formatter.unicodeWrap(item.getLabel());
            value = formatter.unicodeWrap(item.getValue());
        } else {
            label = null;
            value = null;
        }
        // A recycled listItem already has this layout because view types are recycled separately.
        if (viewType == 0) { // Normal list item
            if (listItem == null) {
                listItem = LayoutInflater.from(getContext()).inflate(R.layout.item_settings_text, container, false);
            }
            final TextView title = listItem.findViewById(R.id.settings_item_title);
            final TextView subtitle = listItem.findViewById(R.id.settings_item_value);
            title.setText(label);
            subtitle.setText(value);
        } else if (viewType == 1 && item instanceof MainSettingsFragment.SwitchItem) { // Switch list item
            // The switch state is set on the ListView's checked positions, not on a view, so this
            // adapter must sit inside a ListView; the same state is what
            // MainSettingsFragment.onItemClick reads back.
            final boolean value_boolean = ((MainSettingsFragment.SwitchItem) item).isChecked();
            if (listItem == null) {
                listItem = LayoutInflater.from(getContext()).inflate(R.layout.item_settings_switch, container, false);
            }
            final TextView title = listItem.findViewById(R.id.settings_item_title);
            title.setText(label);
            ((ListView) container).setItemChecked(position, value_boolean);
        } else if (viewType == 2 && item instanceof MainSettingsFragment.IconItem) { // Icon list item
            final BidiFormatter formatter = BidiFormatter.getInstance();
            // The key text is wrapped the same way as the label and value.
            final String key = formatter.unicodeWrap(((MainSettingsFragment.IconItem) item).getKey());
            final Drawable icon = ((MainSettingsFragment.IconItem) item).getIcon();
            if (listItem == null) {
                listItem = LayoutInflater.from(getContext()).inflate(R.layout.item_settings_icon, container, false);
            }
            final TextView title = listItem.findViewById(R.id.settings_item_title);
            final TextView subtitle = listItem.findViewById(R.id.settings_item_value);
            final TextView subsubtitle = listItem.findViewById(R.id.settings_item_key);
            final ImageView icon_view = listItem.findViewById(R.id.settings_item_icon);
            title.setText(label);
            subtitle.setText(value);
            subsubtitle.setText(key);
            icon_view.setImageDrawable(icon);
        }
        return listItem;
    }
}
