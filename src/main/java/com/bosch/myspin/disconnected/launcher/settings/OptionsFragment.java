/*
 * Shows a checkable list of notification options and stores each toggle in AppPreferences.
 * loadItems decides which options exist from the news feature flag and phone support. onResume
 * binds them to a fresh OptionAdapter, and updateChecked copies the stored states into the
 * ListView's checked positions. A tap reads the ListView's new checked state and writes it back
 * through setOptionState, so getOptionState and setOptionState must accept every id that loadItems
 * creates.
 */
package com.bosch.myspin.disconnected.launcher.settings;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.common.GlobalFunctions;
import com.bosch.myspin.disconnected.launcher.common.BasePageFragment;
import com.bosch.myspin.disconnected.launcher.common.SubPageHeaderView;
import com.bosch.myspin.keyboardlib.ProviderHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OptionsFragment extends BasePageFragment implements AdapterView.OnItemClickListener {

    /**
     * Rebuilt on each resume; an item's index equals its ListView row position, which onItemClick
     * and updateChecked rely on to find the option id.
     */
    private final List<OptionItem> items = new ArrayList<>();

    private AppPreferences prefs;

    private ListView listView;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        prefs = AppPreferences.getInstance(context);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View subPage = inflater.inflate(R.layout.fragment_options, container, false);
        final SubPageHeaderView header = subPage.findViewById(R.id.sub_page_header);
        header.setListener(listener);
        listView = subPage.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.addFooterView(new View(getActivity()));
        return subPage;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Items, adapter and checked states are all rebuilt on resume, so a change of feature
        // flags or preferences made elsewhere shows when the page returns. updateChecked must run
        // after setAdapter because it addresses rows by position.
        loadItems();
        final OptionAdapter adapter = new OptionAdapter(getContext(), items);
        listView.setAdapter(adapter);
        updateChecked();
    }

    private void loadItems() {
        items.clear();
        // Option ids: 2 and 4, resolved in getOptionState and setOptionState
        if (GlobalFunctions.isNewsFeatureEnabled()) {
            final OptionItem newsItem =
                    new OptionItem(2, getString(R.string.option_news_notification));
            items.add(newsItem);
        }
        if (ProviderHolder.getProvider().isPhoneSupported()) {
            final OptionItem newsItem =
                    new OptionItem(4, getString(R.string.option_vehicle_notification));
            items.add(newsItem);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The ListView has already toggled this row's checked state, and that new value is stored,
        // so the preference follows what the user sees.
        final SparseBooleanArray checked = listView.getCheckedItemPositions();
        setOptionState(items.get(position).getId(), checked.get(position));
    }

    private void updateChecked() {
        for (int index = 0; index < items.size(); index++) {
            final OptionItem item = items.get(index);
            listView.setItemChecked(index, getOptionState(item.getId()));
        }
    }

    /**
     * Takes a boxed Integer, which the switch unboxes. Id 2 reads the news notification
     * preference, id 4 the vehicle notification preference, and any other id throws
     * IllegalArgumentException.
     */
    private boolean getOptionState(final Integer id) {
        switch (id) {
            case 2:
                return prefs.isNewsNotificationEnabled();
            case 4:
                return prefs.isVehicleNotification();
            default:
                throw new IllegalArgumentException("Must be one of the possible values!");
        }
    }

    /**
     * Writes the given state to the preference behind the id; it accepts the same two ids and
     * throws for anything else.
     */
    private void setOptionState(final int id, final boolean state) {
        switch (id) {
            case 2:
                prefs.setNewsNotificationEnabled(state);
                break;
            case 4:
                prefs.setVehicleNotification(state);
                break;
            default:
                throw new IllegalArgumentException("Must be one of the possible values!");
        }
    }

    @SuppressWarnings("squid:S1168")
    private static class OptionAdapter extends ArrayAdapter<OptionItem> {
        private final WeakReference<Context> contextRef;

        private OptionAdapter(final Context context, final List<OptionItem> items) {
            super(context, R.layout.item_option, items);
            contextRef = new WeakReference<>(context);
        }

        @Override
        public final View getView(final int position, View itemView, final ViewGroup parent) {
            if (itemView == null) {
                final LayoutInflater inflater = (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = inflater.inflate(R.layout.item_option, parent, false);
            }
            final OptionItem item = getItem(position);
            if (item != null) {
                final TextView title = itemView.findViewById(R.id.option_title);
                final TextView subtitle = itemView.findViewById(R.id.option_subtitle);
                title.setText(item.getTitle());
                // loadItems builds items with the two-argument constructor, which gives an empty
                // subtitle, so their subtitle view is hidden.
                if (!item.getSubtitle().isEmpty()) {
                    subtitle.setText(item.getSubtitle());
                    subtitle.setVisibility(View.VISIBLE);
                } else {
                    subtitle.setVisibility(View.GONE);
                }
            }
            return itemView;
        }
    }

    @SuppressWarnings("squid:S1700")
    private class OptionItem {

        private final Integer id;
        private final String title;
        private final String subtitle;

        OptionItem(final Integer id, final String title) {
            this(id, title, "");
        }

        OptionItem(final Integer id, final String title, final String subtitle) {
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
        }

        Integer getId() {
            return id;
        }

        String getTitle() {
            return title;
        }

        String getSubtitle() {
            return subtitle;
        }
    }
}
