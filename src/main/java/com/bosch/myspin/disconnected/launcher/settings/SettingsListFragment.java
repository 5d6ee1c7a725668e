/*
 * Main settings list with at most two entries: the auto-start app and the name order. refresh
 * rebuilds the entries on resume, when NameOrderFragment reports a change through
 * SettingsCallback, and when the keyboard controller calls onChanged. The controller listener is
 * added in onAttach and removed in onDetach. A click opens the matching sub-page through
 * listener.showFragment, chosen by comparing the entry's label text.
 */
package com.bosch.myspin.disconnected.launcher.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.common.BasePageFragment;
import com.bosch.myspin.disconnected.launcher.common.SubPageHeaderView;
import com.bosch.myspin.keyboardlib.AutoStartAppFragment;
import com.bosch.myspin.keyboardlib.ConfigException;
import com.bosch.myspin.keyboardlib.ControllerAccess;
import com.bosch.myspin.keyboardlib.KeyboardController;
import com.bosch.myspin.keyboardlib.LocaleTagUtil;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.myspinui.WebAppStore;

import java.util.ArrayList;

/**
 * Shows settings.
 */
public class SettingsListFragment extends BasePageFragment implements AdapterView.OnItemClickListener, SettingsCallback, KeyboardController.Listener {
    private SettingsItemAdapter adapter;

    /**
     * Together with refreshPending, this prevents a rebuild from starting inside another rebuild.
     */
    private boolean           refreshing;
    private boolean           refreshPending;
    /**
     * Kept from onAttach and used by buildEntries for WebAppStore and the icon.
     */
    private Context           context;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View mainView = inflater.inflate(R.layout.fragment_settings, container, false);

        final SubPageHeaderView subPageHeaderView = (SubPageHeaderView) mainView.findViewById(R.id.sub_page_header);
        subPageHeaderView.setListener(listener);
        subPageHeaderView.setTitle(getString(R.string.settings_title, getString(R.string.app_name)));
        subPageHeaderView.setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.main_page_header).setVisibility(View.GONE);
        adapter = new SettingsItemAdapter(getActivity(), R.layout.settings_item);
        final ListView listView = (ListView) mainView.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        listView.addFooterView(new View(getActivity()));
        return mainView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        context = activity;
        ControllerAccess.getKeyboardController().addListener(this);
    }

    @Override
    public void onDetach() {
        // Removed before super.onDetach, so the controller stops calling onChanged once the
        // fragment is detached.
        ControllerAccess.getKeyboardController().removeListener(this);
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * The method is synchronized, so another thread waits for the lock and never sees refreshing
     * set; only a nested call on the same thread during the rebuild sets refreshPending. That call
     * then triggers exactly one extra pass; for example, three nested calls still cause a single
     * rebuild afterwards.
     */
    private synchronized void refresh() {
        if (!refreshing) {
            refreshing = true;
            // Before onCreateView the adapter is null and a refresh changes nothing.
            if (adapter != null) {
                adapter.clear();
                adapter.addAll(buildEntries());
            }
            refreshing = false;
            if (refreshPending) {
                refreshPending = false;
                refresh();
            }
        } else {
            refreshPending = true;
        }
    }

    private ArrayList<MainSettingsFragment.BaseItem> buildEntries() {
        final ArrayList<MainSettingsFragment.BaseItem> itemList = new ArrayList<>();
        // If reading the auto-start app throws ConfigException, the list has only the name order
        // entry.
        try {
            final String autoStartApp = getResources().getString(R.string.auto_start_app);
            // A null auto-start app, or one without a localized label, shows the
            // auto_start_app_none text.
            final String autoStartAppName = resolveLabel(LauncherRegistry.getInstance().getLauncher().getAppSettings().getAutoStartApp(), getResources().getString(R.string.auto_start_app_none));
            itemList.add(new MainSettingsFragment.BaseItem(autoStartApp, autoStartAppName));
        } catch (final ConfigException e) {
            // the auto start entry is left out
        }
        final String nameOrder = getResources().getString(R.string.name_order);
        final String nameOrderDescription = getResources().getString(R.string.name_order_description);
        final WebAppStore.SortOrder sortOrder = WebAppStore.getSortOrder(context);
        // Same 0/1 mapping as NameOrderFragment, so the description names the order that is
        // checked there.
        final int descriptionIndex = sortOrder.equals(WebAppStore.SortOrder.FIRSTNAME_LASTNAME) ? 0 : 1;
        final String nameOrderDescriptionSub = getResources().getStringArray(R.array.name_order_options)[descriptionIndex];
        final Drawable drawable = ContextCompat.getDrawable(context, R.drawable.name_order_icon);
        itemList.add(new MainSettingsFragment.IconItem(nameOrder, nameOrderDescriptionSub, nameOrderDescription, drawable));
        return itemList;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final MainSettingsFragment.BaseItem item = adapter.getItem(position);
        if (item != null) {
            // Entries are told apart by label text, so the two label strings must differ.
            if (item.getLabel().equals(getString(R.string.name_order))) {
                final NameOrderFragment fragment = new NameOrderFragment();
                fragment.setListener(listener);
                // The second overload registers this fragment as the SettingsCallback, so choosing
                // a new order refreshes this list.
                fragment.setListener(this);
                listener.showFragment(fragment, true);
            } else if (item.getLabel().equals(getString(R.string.auto_start_app))) {
                final AutoStartAppFragment fragment = new AutoStartAppFragment();
                fragment.setListener(listener);
                listener.showFragment(fragment, true);
            }
        }
    }

    private String resolveLabel(final LauncherApp app, final String defaultValue) {
        String result = null;
        if (app != null) {
            // The label is looked up by the app's package name in its extras through
            // LocaleTagUtil.
            result = LocaleTagUtil.getLocalizedValue(app.getExtras(), app.getPackageName());
        }
        return result != null ? result : defaultValue;
    }

    @Override
    public void onSettingsChanged() {
        refresh();
    }

    @Override
    public void onChanged() {
        // A keyboard controller change rebuilds the list through the same guarded refresh.
        refresh();
    }

}
