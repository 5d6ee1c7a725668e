package com.bosch.myspin.keyboardlib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.disconnected.R.Id;
import com.bosch.myspin.disconnected.R.Layout;
import com.bosch.myspin.disconnected.launcher.common.SubPageHeaderView;

/**
 * Shows a list of information with a {@link SubPageHeaderView}.
 */
public class SubInfoListFragment extends InfoListFragment {

    /**
     * Same list as InfoListFragment, but with a SubPageHeaderView layout. That layout still needs
     * Id.infoList and Id.header.
     */
    @Override
    protected View createHeaderView(final LayoutInflater inflater, final ViewGroup parent) {
        final View view = inflater.inflate(Layout.subInfoListFragment, parent, false);
        final SubPageHeaderView header = (SubPageHeaderView) view.findViewById(Id.header);
        header.setListener(listener);
        return view;
    }
}
