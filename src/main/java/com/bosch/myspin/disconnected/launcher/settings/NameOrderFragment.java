/*
 * Lists the two name sort orders taken from R.array.name_order_options and checks the one that is
 * stored. onResume syncs the check mark with WebAppStore's sort order. A click stores the order
 * for the clicked row and tells the SettingsCallback. It then navigates up through a task posted
 * to the main looper. setListener must be called before the first click, because callback is used
 * without a null check.
 */
package com.bosch.myspin.disconnected.launcher.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.common.BasePageFragment;
import com.bosch.myspin.disconnected.launcher.common.SubPageHeaderView;
import com.bosch.myspin.myspinui.WebAppStore;

import java.lang.ref.WeakReference;

/**
 * Shows a selection list for sort order.
 */
public class NameOrderFragment extends BasePageFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Set by SettingsListFragment so its list is rebuilt after a change.
     */
    private SettingsCallback callback;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View mainView = inflater.inflate(R.layout.fragment_name_order, container, false);

        final SubPageHeaderView subPageHeaderView = (SubPageHeaderView) mainView.findViewById(R.id.sub_page_header);
        subPageHeaderView.setListener(listener);

        listView = (ListView) mainView.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.addFooterView(new View(getActivity()));

        final String[] items = getResources().getStringArray(R.array.name_order_options);
        final NameOrderAdapter adapter = new NameOrderAdapter(getContext(), items);
        listView.setAdapter(adapter);
        return mainView;
    }

    public void setListener(final SettingsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done in onResume rather than onCreateView, so the check mark reflects the stored order
        // each time the page reappears.
        syncCheckedItem();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Row 0 maps to FIRSTNAME_LASTNAME and any other position to LASTNAME_FIRSTNAME, so the
        // string array must list the orders in that sequence.
        final WebAppStore.SortOrder order = position == 0 ? WebAppStore.SortOrder.FIRSTNAME_LASTNAME : WebAppStore.SortOrder.LASTNAME_FIRSTNAME;
        WebAppStore.setSortOrder(order, getActivity());
        callback.onSettingsChanged();

        // Posting runs the navigation after onItemClick has returned, instead of removing this
        // page in the middle of the click.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onNavigateUp();
            }
        });
    }

    private void syncCheckedItem() {
        final WebAppStore.SortOrder sortOrder = WebAppStore.getSortOrder(getActivity());
        // Same 0/1 mapping as onItemClick and SettingsListFragment.buildEntries.
        final int checkedItem = sortOrder.equals(WebAppStore.SortOrder.FIRSTNAME_LASTNAME) ? 0 : 1;
        listView.setItemChecked(checkedItem, true);
    }

    private static class NameOrderAdapter extends ArrayAdapter<String> {

        /**
         * getView uses this reference to get the layout inflater.
         */
        private final WeakReference<Context> contextRef;

        private NameOrderAdapter(final Context context, final String[] items) {
            super(context, R.layout.checkable_item, items);
            contextRef = new WeakReference<>(context);
        }

        @Override
        public final View getView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                convertView = ((LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.checkable_item, parent, false);
            }

            final TextView label = (TextView) convertView.findViewById(R.id.item_text);
            label.setText(getItem(position));
            return convertView;
        }
    }
}
