/*
 * A region list page of the setup guide that reports the chosen region to the host activity
 * through InitialSetupCallback. onAttach stores the callback. onStart preselects the host's
 * current region and replays it as a click. onItemClick forwards a region only when it differs
 * from the current one, so the replayed preselection does not report the same region again.
 */
package com.bosch.myspin.disconnected.launcher.guide.setup;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bosch.myspin.disconnected.launcher.RegionListFragment;
import com.bosch.myspin.launcherlib.Region;

public final class RegionSelectFragment extends RegionListFragment {
  private InitialSetupCallback callback;

  @Override
  public void onStart() {
    super.onStart();
    // preselect region if available
    int selectedRegionIdx = selectRegion(callback.getRegion());
    // A negative index means no list entry was selected, so nothing is replayed.
    if (selectedRegionIdx >= 0) {
      // Null parent and view are passed because onItemClick only reads the position.
      onItemClick(null, null, selectedRegionIdx, 0);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
      view.setRotationY(180);
    }
    return view;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (activity instanceof InitialSetupCallback) {
      callback = (InitialSetupCallback) activity;
    } else {
      throw new RuntimeException("The calling activity of this fragment must be an InitialSetupCallback");
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    RegionItem clickedRegion = regionAdapter.getItem(position);
    if (clickedRegion != null) {
      Region currentRegion = callback.getRegion();
      // With no current region, any clicked region is reported.
      if (currentRegion == null || !currentRegion.equals(clickedRegion.getRegion())) {
        callback.onRegionSelected(clickedRegion.getRegion());
      }
    }
  }
}
