package com.bosch.myspin.connectedcommon.widgetbase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.launcherapp.R;

/**
 * The fragment showing the content of a widget.
 * Size, rows and row height are read from the fragment arguments.
 */
public abstract class WidgetFragment extends Fragment implements View.OnClickListener {
    protected WidgetSize size;

    protected int rows;

    protected float rowHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The widget layout must contain the widgetContainer view, or adding the content below
        // throws.
        View view = inflater.inflate(R.layout.widget_layout, container, false);
        // A missing or wrongly typed argument leaves the default: size null, rows 0, rowHeight 0f.
        // The key strings must match those used when the arguments are built.
        if (getArguments() != null && getArguments().getParcelable("WIDGET_BUNDLE_KEY_SIZE") instanceof WidgetSize) {
            size = (WidgetSize) getArguments().getParcelable("WIDGET_BUNDLE_KEY_SIZE");
        }
        if (getArguments() != null && getArguments().getSerializable("WIDGET_BUNDLE_KEY_ROWS") instanceof Integer) {
            rows = (Integer) getArguments().getSerializable("WIDGET_BUNDLE_KEY_ROWS");
        }
        if (getArguments() != null && getArguments().getSerializable("WIDGET_BUNDLE_KEY_ROW_HEIGHT") instanceof Float) {
            rowHeight = (Float) getArguments().getSerializable("WIDGET_BUNDLE_KEY_ROW_HEIGHT");
        }

        ViewGroup widgetContainer = (ViewGroup) view.findViewById(R.id.widgetContainer);
        // The arguments are read first so createContent can use size, rows and rowHeight.
        widgetContainer.addView(createContent(inflater, container, savedInstanceState));
        return view;
    }

    /**
     * Creates the content of the widget. The given parameters can be used to create the optimal
     * experience with the provided space.
     *
     * @param inflater to inflate the content
     * @param container the parent of the fragment view
     * @param savedInstanceState the saved state of the fragment
     * @return the inflated view
     */
    protected abstract View createContent(LayoutInflater inflater,
                                          ViewGroup container,
                                          Bundle savedInstanceState);

}
