/*
 * Shows a list of map types and forwards the one picked: ModeListAdapter reports the click through
 * onItemClick, and setMapType passes the value to the MapActionListener before calling
 * mapsCallback.onTodayClicked. The initially selected type comes from the "MapType" argument set
 * by newInstance, or is 1 when there are no arguments. In focus mode, focus restoration falls back
 * to the list.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;

/**
 * Fragment to select the map type.
 */
public class SettingsFragment extends ScrollListFragment implements ItemClickListener {
    /**
     * Stays null if the host does not implement MapsCallbacks, because onAttach then only logs;
     * setMapType and onButtonClick use it without a check.
     */
    private com.bosch.myspin.virtualapps.maps.MapsCallbacks mapsCallback;
    private ModeListAdapter mapTypeAdapter;
    private MapActionListener mapTypeListener;

    /**
     * The adapter's items must be Integer map types; any other object fails the cast.
     */
    @Override
    public void onItemClick(final Object selectedType) {
        setMapType((Integer) selectedType);
    }

    /**
     * Creates a new instance of this fragment
     *
     * @param selectedMapType The current MapType
     *
     * @return The new instance of this fragment
     */
    public static SettingsFragment newInstance(final Integer selectedMapType) {
        SettingsFragment newFragment = new SettingsFragment();

        // With a null type no arguments are set, so onCreate falls back to the default 1.
        if (selectedMapType != null) {
            Bundle args = new Bundle();
            args.putInt("MapType", selectedMapType);
            newFragment.setArguments(args);
        }

        return newFragment;
    }

    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        if (activity instanceof com.bosch.myspin.virtualapps.maps.MapsCallbacks) {
            mapsCallback = (com.bosch.myspin.virtualapps.maps.MapsCallbacks) activity;
        } else {
            Log.e("MySpin:MapsSettings", activity.toString() + " must implement MapsAppActionCallback");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // default map type
        int selectedMapType = 1;
        final Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt yields 0 for a missing key, but newInstance only sets arguments
            // together with this key.
            selectedMapType = args.getInt("MapType");
        }
        mapTypeAdapter = new ModeListAdapter(this, selectedMapType);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        labelView.setText(getResources().getString(R.string.map_settings_title));
        labelView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_primary));
        emptyView.setVisibility(View.GONE);
        scrollBar.setThumbColor(ContextCompat.getColor(getActivity(),
                R.color.scroll_bar));
        actionButton.setImageResource(R.drawable.action_button_icon);
        actionButton.setBackgroundResource(R.drawable.action_button_background);

        // Pointing the up and down focus targets at the list itself keeps key focus from leaving
        // it vertically.
        recyclerView.setNextFocusUpId(recyclerView.getId());
        recyclerView.setNextFocusDownId(recyclerView.getId());

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is attached again on every resume rather than once in onCreateView.
        recyclerView.setAdapter(mapTypeAdapter);
        mapTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the callback for mapTypeChanged events.
     * 
     * @param listener The callback
     */
    public void setMapTypeListener(final MapActionListener listener) {
        mapTypeListener = listener;
    }

    /**
     * Sets the new map type.
     * 
     * @param mapType The new map type
     */
    public void setMapType(final Integer mapType) {
        // notify the listener
        mapTypeListener.setMapType(mapType);
        // The listener must have been set through setMapTypeListener before any selection, since
        // the line above uses it without a check.
        mapsCallback.onTodayClicked();
    }

    @Override
    public boolean isFocusRestorable() {
        // Performs the focus restore as a side effect and always reports true, because
        // restoreFocus never returns false.
        final boolean useMarginSave = actionCallback.isFocusModeActive();
        return restoreFocus(useMarginSave);
    }

    @Override
    public boolean restoreFocus(final boolean useMarginSave) {
        // In focus mode the list takes focus whenever the base restore fails; outside focus mode
        // the base result is ignored.
        if (useMarginSave) {
            // focus the list if the base class did not restore the focus
            if (!super.restoreFocus(true)) {
                recyclerView.requestFocus();
            }
        } else {
            super.restoreFocus(false);
        }
        return true;
    }

    @Override
    public String getFocusTag() {
        return "SettingsFragment";
    }

    @Override
    protected void onButtonClick() {
        mapsCallback.onTodayClicked();
    }
}
