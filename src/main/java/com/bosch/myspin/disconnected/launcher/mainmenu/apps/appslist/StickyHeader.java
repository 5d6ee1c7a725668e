/*
 * A clickable header with a title and subtitle that switches between two background colors. The
 * default state shows the title, and the filtered state hides it and sets the choose-category
 * subtitle. Clicks on the click area are forwarded to one OnHeaderClickListener.
 */
package com.bosch.myspin.disconnected.launcher.mainmenu.apps.appslist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;

/**
 * A header with a title and a subtitle that can be clicked and shows two
 * different states
 */
public class StickyHeader extends RelativeLayout implements View.OnClickListener {

    private TextView titleView;
    private TextView subtitleView;

    private OnHeaderClickListener listener;

    public StickyHeader(Context context) {
        super(context);
        init();
    }

    public StickyHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickyHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Each constructor calls this, so the text views and the click handler exist right after
     * construction.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.sticky_header, this, true);

        titleView = (TextView) findViewById(R.id.STICKY_TITLE);
        subtitleView = (TextView) findViewById(R.id.STICKY_SUBTITLE);

        setBackgroundColor(getContext().getResources().getColor(R.color.HEADER_BACKGROUND));
        // Only the click area, not the whole header, forwards clicks.
        findViewById(R.id.STICKY_CLICK_AREA).setOnClickListener(this);
    }

    public void showDefaultState() {
        StickyHeader.this.setBackgroundColor(
                StickyHeader.this.getContext().getResources()
                        .getColor(R.color.HEADER_BACKGROUND));
        // The subtitle is left unchanged here, so callers set it after switching back.
        titleView.setVisibility(VISIBLE);
    }

    public void showFilteredState() {
        StickyHeader.this
                .setBackgroundColor(StickyHeader.this.getContext()
                        .getResources()
                        .getColor(R.color.HEADER_FILTERED_BACKGROUND));
        titleView.setVisibility(GONE);
        // The subtitle can still be overwritten later through setSubtitle.
        subtitleView.setText(R.string.CHOOSE_CATEGORY);
    }

    /**
     * Set title of header
     *
     * @param text title
     */
    public void setTitle(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Set subtitle of header
     *
     * @param text subtitle
     */
    public void setSubtitle(int text) {
        // The argument is a string resource id, not literal text.
        if (subtitleView != null) {
            subtitleView.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks made before a listener is set are ignored.
        if (listener != null) {
            listener.onHeaderClick();
        }
    }

    /**
     * The listener holding the "onHeaderClick" method for click events on a
     * StickyHeader
     */
    public interface OnHeaderClickListener {
        /**
         * @see View.OnClickListener#onClick
         */
        void onHeaderClick();
    }

    public void setOnHeaderClickListener(OnHeaderClickListener mlistener) {
        listener = mlistener;
    }
}
