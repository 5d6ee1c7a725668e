/*
 * Region list used inside ModalRegionChangeActivity. It reuses RegionListFragment's view with a
 * region background. A click hands the clicked item's Region to listener2 instead of acting on it.
 */
package com.bosch.myspin.disconnected.launcher.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bosch.myspin.launcherapp.R;

/**
 * Region list that reports the clicked region to its listener.
 */
public class RegionPickerFragment extends com.bosch.myspin.disconnected.launcher.RegionListFragment {
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView.setBackgroundResource(R.drawable.region_background);
        return rootView;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final RegionItem regionItem = regionAdapter.getItem(position);
        // The click is ignored when no listener is set or the adapter has no item at that
        // position.
        if (listener2 != null && regionItem != null) {
            listener2.onRegionSelected(regionItem.getRegion());
        }
    }
}
