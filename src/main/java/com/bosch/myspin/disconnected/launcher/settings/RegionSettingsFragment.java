/*
 * Settings page that lists regions with the current one selected. Picking a different region opens
 * ModalRegionChangeActivity in EULA-only mode for that region. The change is only stored if the
 * user agrees there. The result comes back with request code 1567 to the parent fragment, or to
 * the activity when there is none.
 */
package com.bosch.myspin.disconnected.launcher.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.common.SubPageHeaderView;
import com.bosch.myspin.launcherlib.Region;

/**
 * Settings fragment to show/edit the current region and its related eula document
 */
public class RegionSettingsFragment extends com.bosch.myspin.disconnected.launcher.RegionListFragment {

    /**
     * -1 until the first onResume, then the position returned by selectRegion(null).
     */
    private int selectedPosition = -1;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        rootView.setBackgroundResource(R.drawable.region_background);
        final SubPageHeaderView subPageHeaderView = (SubPageHeaderView) rootView.findViewById(R.id.region_header);
        subPageHeaderView.setListener(listener);
        subPageHeaderView.setTitle(getString(R.string.region_title));
        subPageHeaderView.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume, so returning from the modal picks up a region stored there.
        selectedPosition = selectRegion((Region) null);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Clicking the row that is already selected does nothing.
        if (selectedPosition != position) {
            final RegionItem regionItem = regionAdapter.getItem(position);
            if (regionItem != null) {
                final Intent intent = new Intent(getActivity(), ModalRegionChangeActivity.class);
                intent.putExtra("MODAL_MODE_EXTRA_KEY", "MODAL_MODE_EXTRA_EULA_ONLY");
                intent.putExtra("MODAL_REGION_EXTRA_KEY", regionItem.getRegion());
                // When nested, the parent fragment starts the activity so that its
                // onActivityResult receives request code 1567.
                if (getParentFragment() != null) {
                    getParentFragment().startActivityForResult(intent, 1567);
                } else {
                    getActivity().startActivityForResult(intent, 1567);
                }
                // The slide_in enter animation pairs with the slide_out used when the modal
                // finishes.
                getActivity().overridePendingTransition(R.anim.slide_in, 0);
            }
        }
    }
}
