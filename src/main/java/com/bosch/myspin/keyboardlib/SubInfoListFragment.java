package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.disconnected.launcher.common.SubPageHeaderView;

/**
 * Shows a list of information with a {@link SubPageHeaderView}.
 */
public class SubInfoListFragment extends InfoListFragment {

    /**
     * Same list as InfoListFragment, but with a SubPageHeaderView layout. That layout still needs
     * R.id.infoList and R.id.header.
     */
    @Override
    protected View createHeaderView(final LayoutInflater inflater, final ViewGroup parent) {
        final View view = inflater.inflate(R.layout.sub_info_list_fragment, parent, false);
        final SubPageHeaderView header = (SubPageHeaderView) view.findViewById(R.id.header);
        header.setListener(listener);
        return view;
    }
}
