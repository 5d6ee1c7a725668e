/*
 * Lets the user pick preferred keyboards from a list of checkable rows. onCreateView keeps only
 * the available keyboards whose name matches one of the provider's keyboard ids, sorts them by
 * name and checks those already stored as preferred. Each click collects every checked
 * RegionDetails and writes that set back to the app settings. It also shows a notice when the
 * clicked keyboard is unavailable. The last checked row cannot be unchecked.
 */
package com.bosch.myspin.disconnected.launcher.settings;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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
import com.bosch.myspin.disconnected.launcher.common.BasePageFragment;
import com.bosch.myspin.disconnected.launcher.common.SubPageHeaderView;
import com.bosch.myspin.keyboardlib.IoException;
import com.bosch.myspin.keyboardlib.ProviderHolder;
import com.bosch.myspin.keyboardlib.SlidingMessageView;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.RegionDetails;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Settings fragment to choose the preferred keyboards.
 */
public class KeyboardsFragment extends BasePageFragment implements android.widget.AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Parent view for the sliding notice; assigned at the end of onCreateView.
     */
    private ViewGroup rootView;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View mainView = inflater.inflate(R.layout.fragment_keyboards, container, false);

        final SubPageHeaderView subPageHeaderView = (SubPageHeaderView) mainView.findViewById(R.id.sub_page_header);
        subPageHeaderView.setListener(listener);

        listView = (ListView) mainView.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // The footer adds one row that the keyboard adapter does not own, so the loops below check
        // `instanceof RegionDetails` to skip it.
        listView.addFooterView(new View(getActivity()));
        final List<RegionDetails> preferredKeyboardEntries = filterByPreferred(LauncherRegistry.getInstance().getLauncher().getAppSettings().getAvailableKeyboards());
        final KeyboardAdapter adapter = new KeyboardAdapter(getActivity(), preferredKeyboardEntries);
        listView.setAdapter(adapter);
        // Rows whose getName(null) is null sort after named rows; for example "German" against
        // null gives -1, so "German" comes first. Two nulls compare as equal.
        adapter.sort(new Comparator() {
            @Override
            public int compare(final Object lhs, final Object rhs) {
                return compareNames((RegionDetails) lhs, (RegionDetails) rhs);
            }

            public int compareNames(final RegionDetails lhs, final RegionDetails rhs) {
                final String englishNameA = lhs.getName(null);
                final String englishNameB = rhs.getName(null);
                int result;
                if (englishNameA != null && englishNameB != null) {
                    result = englishNameA.compareTo(englishNameB);
                } else if (englishNameA != null) {
                    result = -1;
                } else if (englishNameB != null) {
                    result = 1;
                } else {
                    result = 0;
                }
                return result;
            }
        });
        // Runs after the sort, so the checked positions refer to the sorted order.
        checkPreferred();
        rootView = (ViewGroup) mainView;
        return mainView;
    }

    /**
     * Keeps the order of allKeyboards and adds each keyboard at most once, because the inner loop
     * breaks on the first matching provider id; the cost is keyboards times ids.
     */
    private List<RegionDetails> filterByPreferred(final List<RegionDetails> allKeyboards) {
        final List<RegionDetails> preferredKeyboards = new ArrayList<>();
        for (RegionDetails providedKeyboard : allKeyboards) {
            final String providedKeyboardId = providedKeyboard.getName();
            for (String preferredKeyboardEntryId : ProviderHolder.getProvider().getKeyboardIds()) {
                if (providedKeyboardId.equals(preferredKeyboardEntryId)) {
                    preferredKeyboards.add(providedKeyboard);
                    break;
                }
            }
        }
        return preferredKeyboards;
    }

    /**
     * Matching uses List.contains and therefore RegionDetails.equals; an empty stored list leaves
     * every row unchecked.
     */
    private void checkPreferred() {
        final List<RegionDetails> preferredRegions = LauncherRegistry.getInstance().getLauncher().getAppSettings().getPreferredKeyboards();

        if (!preferredRegions.isEmpty()) {
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                final Object regionItem = listView.getItemAtPosition(i);
                if (regionItem instanceof RegionDetails) {
                    if (preferredRegions.contains(listView.getItemAtPosition(i))) {
                        listView.setItemChecked(i, true);
                    }
                }
            }
        }
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                  final long id) {
        // By the time this listener runs, the ListView has already toggled the clicked row, so
        // these positions include the new state. The array can also hold positions mapped to
        // false, which is why get(key) is tested below.
        final SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
        // No true value means this click unchecked the only checked row; the else branch re-checks
        // it and nothing is saved.
        if (checkedItems.indexOfValue(true) >= 0) {
            final ArrayList<RegionDetails> regionDetails = new ArrayList<>();
            for (int i = 0; i < checkedItems.size(); i++) {
                final int key = checkedItems.keyAt(i);
                final Object regionItem = listView.getItemAtPosition(key);
                if (checkedItems.get(key) && regionItem instanceof RegionDetails) {
                    final RegionDetails regionDetail = (RegionDetails) regionItem;
                    regionDetails.add(regionDetail);
                    // Only the clicked entry shows a notice when it is not available
                    if (key == position && !regionDetail.isAvailable()) {
                        final SlidingMessageView slidingView = new SlidingMessageView(getActivity(), rootView, getString(R.string.keyboard_not_available),
                                0);
                        slidingView.show();
                    }
                }
            }
            // The whole checked set is saved on every click, not just the change.
            savePreferred(regionDetails);
        } else {
            // Must always have a keyboard selected
            listView.setItemChecked(position, true);
        }
    }

    /**
     * The HashSet drops duplicates by equals. If setPreferredKeyboards throws IoException, the
     * user-selected flag is not set and the error is only logged.
     */
    private void savePreferred(final ArrayList<RegionDetails> regionDetails) {
        final HashSet<RegionDetails> keyboards = new HashSet<>();
        for (final RegionDetails regionDetail : regionDetails) {
            keyboards.add(regionDetail);
        }
        try {
            LauncherRegistry.getInstance().getLauncher().getAppSettings().setPreferredKeyboards(keyboards);
            // After this the user has selected his preferred keyboards
            AppPreferences.getInstance(getContext()).setUserSelectedKeyboard(true);
        } catch (final IoException e) {
            Log.e("MySpin:KeyboardsFrag", "Preferred keyboards could'nt be set: " + e.getMessage());
        }
    }

    /**
     * The label is getName(null), falling back to getName(Locale.ENGLISH) when that is null; a
     * null item leaves a recycled row's old text in place.
     */
    private static class KeyboardAdapter extends ArrayAdapter<RegionDetails> {
        private KeyboardAdapter(final Context context, final List<RegionDetails> regionDetails) {
            super(context, R.layout.checkable_item, regionDetails);
        }

        @Override
        public final View getView(final int position, View view, final ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.checkable_item, parent, false);
            }

            final TextView label = (TextView) view.findViewById(R.id.item_text);
            final RegionDetails region = getItem(position);
            if (region != null) {
                String languageName = region.getName(null);
                if (languageName == null) {
                    languageName = region.getName(Locale.ENGLISH);
                }
                label.setText(languageName);
            }
            return view;
        }
    }
}
