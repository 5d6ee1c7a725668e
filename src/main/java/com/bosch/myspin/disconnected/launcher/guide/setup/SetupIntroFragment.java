/*
 * Shows the setup intro page. Its description gets the launcher app name substituted in, and the
 * whole view is mirrored for right-to-left layouts, like the other setup pages.
 */
package com.bosch.myspin.disconnected.launcher.guide.setup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;

public class SetupIntroFragment extends Fragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_setup_intro, container, false);
    TextView descriptionText = (TextView) rootView.findViewById(R.id.setup_intro_description);
    // getString with an argument formats the launcher app name into the description's placeholder.
    String descriptionSetup1 = getResources().getString(R.string.setup_intro_description, getString(R.string.launcher_app_name));
    descriptionText.setText(descriptionSetup1);
    // mirror the view for RTL layouts
    if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
      rootView.setRotationY(180);
    }
    return rootView;
  }
}
