package com.bosch.myspin.disconnected.launcher;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.MySpinApplication;
import com.bosch.myspin.disconnected.launcher.common.BasePageFragment;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.Region;
import com.bosch.myspin.launcherlib.internal.RegionImpl;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Base class for a fragment which displays a list of regions.
 */
public abstract class RegionListFragment extends BasePageFragment implements AdapterView.OnItemClickListener {
    //Adapter for the displayed regions
    protected RegionAdapter regionAdapter;
    protected RegionSelectionListener listener2;

    private ListView listView;

    private ArrayList<RegionItem> regions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_region_list, container, false);
        listView = (ListView) v.findViewById(R.id.region_list);

        // This must run before the adapter is created, because the adapter is handed this regions
        // list.
        loadRegions();

        regionAdapter = new RegionAdapter(getActivity(), regions);
        listView.setAdapter(regionAdapter);
        listView.setOnItemClickListener(this);

        // add an empty view to the list as trailing item
        listView.addFooterView(new View(getActivity()));

        return v;
    }

    /**
     * Selects the given region in the list view. If the given region is null, the current
     * region is used, or else a region matching the configured locales.
     *
     * @param region The region to select
     * @return The index of the selected region | -1 if the {@link Region} doesn't exist in the list
     */
    protected int selectRegion(Region region) {
        // Fallback order is the explicit argument, then the launcher's current region, then the
        // first configured locale whose country matches a listed region.
        if (region == null) {
            // default to current region
            region = LauncherRegistry.getInstance().getLauncher().getRegion();

            // if no region is selected
            if (region == null) {
                region = findLocaleRegion();
            }
        }

        // containsRegion and indexOfRegion scan with the same equals test, so a contained region
        // always has an index. On an empty list or no match the result is -1.
        if (region != null && containsRegion(region)) {
            final int index = indexOfRegion(region);
            if (index != -1) {
                listView.setSelection(index);
                listView.setItemChecked(index, true);
                return index;
            }
        }

        return -1;
    }

    // tries to match regions by Locale
    private Region findLocaleRegion() {
        // Locales are tried in configured order, and the first one that maps to a listed region
        // wins.
        for (Locale locale : MySpinApplication.getConfiguredLocales()) {
            try {
                // The region is built from the country part only, and it matches a listed region
                // through Region.equals.
                final RegionImpl region = new RegionImpl(locale.getCountry());
                if (containsRegion(region)) {
                    return region;
                }
            } catch (IllegalArgumentException e) {
                // skip locales that cannot be mapped to regions
            }
        }

        return null;
    }

    /**
     * Sets the region selection listener that will handle the selected region
     *
     * @param listener The selection handler
     */
    public void setListener(RegionSelectionListener listener) {
        this.listener2 = listener;
    }

    /**
     * Returns true if the given region is contained in the list.
     *
     * @param region The {@link Region} to check
     * @return true | false
     */
    private boolean containsRegion(Region region) {
        // Matching uses Region.equals, not RegionItem.equals, which compares display names only.
        for (RegionItem item : regions) {
            if (region.equals(item.region)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the index of the given {@link Region} in the list
     *
     * @param region The region to be checked for
     * @return -1 if not found | int the position in the list, 0 based
     */

    private int indexOfRegion(Region region) {
        for (int i = 0; i < regions.size(); i++) {
            if (region.equals(regions.get(i).region)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * This fills the list with the available regions, sorted by name.
     */
    private void loadRegions() {
        // The list is always replaced with a new one. A null from getAvailableRegions leaves it
        // empty rather than null, so containsRegion and indexOfRegion can always iterate it.
        regions = new ArrayList<>();
        final List<Region> availableRegions = LauncherRegistry.getInstance().getLauncher().getRegions();
        if (availableRegions != null) {
            for (Region region : availableRegions) {
                regions.add(new RegionItem(region));
            }
        }
        // The sort goes through compareTo and compareName, so the indices returned by
        // indexOfRegion follow this sorted order, which is the same order the adapter shows.
        Collections.sort(regions);
    }

    /**
     * List entry holding a {@link Region} and its display name.
     */
    public static final class RegionItem implements Comparable {
        private final String name;
        private final Region region;

        @Override
        public int compareTo(Object obj) {
            RegionItem other = (RegionItem) obj;
            return compareName(other);
        }

        RegionItem(Region region) {
            this.region = region;
            // The name is read once, so later locale changes are not reflected in sorting or
            // display.
            this.name = region.getDisplayName(null);
        }

        /**
         * Compares the names of {@link RegionItem}s. Will be primary
         * used for a alphabetical sorting.
         *
         * @param other The other {@link RegionItem} to compare the name with
         * @return positive: this > other, 0: this == other or other has no name, negative: this < other
         */
        public int compareName(RegionItem other) {
            // A new Collator is taken on every comparison, so it uses the default locale current
            // at that moment. At SECONDARY strength "a" and "A" compare equal, but "a" and "á" do
            // not.
            Collator localeCollator = Collator.getInstance();
            localeCollator.setStrength(Collator.SECONDARY); // ignore case differences

            if (other.name != null) {
                return localeCollator.compare(this.name, other.name);
            }

            return 0;
        }

        /**
         * Two items are equal if their names are equal.
         *
         * @param obj The object to compare with
         * @return true : equal | false: not equal
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof RegionItem)) {
                return false;
            } else {
                RegionItem regionItem = (RegionItem) obj;
                return this.name != null ? this.name.equals(regionItem.name) : regionItem.name == null;
            }
        }

        @Override
        public int hashCode() {
            return this.name != null ? this.name.hashCode() : 0;
        }

        @Override
        public String toString() {
            return name;
        }

        public Region getRegion() {
            return region;
        }

        String getCountryCode() {
            return region.getCountryCode();
        }
    }

    /**
     * Custom adapter to display regions.
     */
    public static final class RegionAdapter extends ArrayAdapter<RegionItem> {

        private final Context context;

        RegionAdapter(Context context, ArrayList<RegionItem> pairs) {
            super(context, R.layout.item_region, pairs);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                // Rows are recycled, so both branches below set the note's visibility to clear
                // state left by a previous row.
                convertView = Objects.requireNonNull(inflater).inflate(R.layout.item_region, parent, false);
            }

            TextView mNbrView = (TextView) convertView.findViewById(R.id.region_name);
            TextView mNbrView2 = (TextView) convertView.findViewById(R.id.region_note);

            RegionItem regionItem = getItem(position);

            if (regionItem != null) {
                mNbrView.setText(regionItem.toString());
                // The country code is compared ignoring case, so a lower-case code from the region
                // also shows the note.
                if (Locale.CHINA.getCountry().equalsIgnoreCase(regionItem.getCountryCode())) {
                    mNbrView2.setText(R.string.region_china_note);
                    mNbrView2.setVisibility(View.VISIBLE);
                } else {
                    mNbrView2.setVisibility(View.GONE);
                }
            }

            return convertView;
        }
    }

    public interface RegionSelectionListener {
        /**
         * Region was selected by the user.
         *
         * @param region Selected Region
         */
        void onRegionSelected(Region region);
    }
}
