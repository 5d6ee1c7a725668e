/*
 * A header bar with a title, a subtitle and a row, inflated into itself and shown either expanded
 * or collapsed by switching the background color and the title's visibility. Construction sets the
 * expanded color. showCollapsed hides the title and sets a fixed subtitle; showExpanded shows the
 * title and the row again. A tap on its button is forwarded to the HeaderClickListener, if one is
 * set.
 */
package com.bosch.myspin.launcherapp.commonlib.launcher.disconnected.feature.newhmiapps.appslist;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;

public class StickyHeader extends RelativeLayout implements View.OnClickListener {
    /**
     * These are assigned from the inflated layout in every constructor; the setters still skip the
     * update if a lookup found nothing.
     */
    private TextView titleView, subtitleView;
    private View rowView;
    private HeaderClickListener clickListener;

    public StickyHeader(Context context) {
        super(context);
        initViews();
    }

    public StickyHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StickyHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                R.layout.sticky_header, this, true);
        rowView = findViewById(R.id.sticky_header_row);
        titleView = (TextView) findViewById(R.id.sticky_header_title);
        subtitleView = (TextView) findViewById(R.id.sticky_header_subtitle);
        // Only the color starts in the expanded state; title and row visibility stay as the layout
        // defines them until showExpanded or showCollapsed is called.
        setBackgroundColor(getContext().getResources().getColor(R.color.sticky_header_expanded_background));
        View headerButton = findViewById(R.id.sticky_header_button);
        headerButton.setOnClickListener(this);
    }

    public void showExpanded() {
        setBackgroundColor(getContext().getResources()
                .getColor(R.color.sticky_header_expanded_background));
        titleView.setVisibility(VISIBLE);
        // Only visibility is restored; the subtitle keeps the collapsed text if showCollapsed ran
        // earlier.
        rowView.setVisibility(VISIBLE);
    }

    public void showCollapsed() {
        setBackgroundColor(getContext().getResources().getColor(
                R.color.sticky_header_collapsed_background));
        titleView.setVisibility(GONE);
        // rowView is left as it is, so it stays visible in the collapsed state if it was visible
        // before.
        subtitleView.setText(R.string.sticky_header_collapsed_subtitle);
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Takes a string resource ID rather than text.
     */
    public void setSubtitle(int textResId) {
        if (subtitleView != null) {
            subtitleView.setText(textResId);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while no listener is set.
        if (clickListener != null) {
            clickListener.onHeaderClick();
        }
    }

    public void setClickListener(HeaderClickListener listener) {
        clickListener = listener;
    }

    public interface HeaderClickListener {
        void onHeaderClick();
    }
}
