package com.bosch.myspin.disconnected.launcher.mainmenu.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.common.SubPageHeaderView;

/**
 * Header view for news fragment. In addition to header view from common package, sets custom layout and resources (for
 * example {@link #actionButton}) and contains additional view for the date.
 */
public final class NewsFragmentHeaderView extends SubPageHeaderView {
    /** Callback for clicks on the header action button. */
    public interface OnHeaderClickListener {
        /** Triggered when header action button is clicked. */
        void onHeaderClick();
    }

    /** {@link OnHeaderClickListener} for clicks on the header action button. */
    private OnHeaderClickListener listener;
    /** Additional text view in header for date of the news. */
    private TextView dateView;
    /** Action button in header for the news. */
    private ImageView actionButton;

    public NewsFragmentHeaderView(final Context context) {
        super(context);
    }

    public NewsFragmentHeaderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsFragmentHeaderView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(final int defStyle, final AttributeSet attrs) {
        // super.init receives this header's layout id in place of defStyle, so defStyle itself is
        // never used; the two lookups below depend on that layout.
        super.init(R.layout.news_fragment_header, attrs);
        dateView = (TextView) findViewById(R.id.news_header_date);
        actionButton = (ImageView) findViewById(R.id.news_header_action);
    }

    /**
     * Set the listener to handle button click.
     * 
     * @param listener
     *            the listener to set
     */
    public void setOnHeaderClickListener(final OnHeaderClickListener listener) {
        // The field is read at click time, so a later call replaces the callback, and passing null
        // silences clicks without removing the button's click handler.
        this.listener = listener;
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                if (NewsFragmentHeaderView.this.listener != null) {
                    NewsFragmentHeaderView.this.listener.onHeaderClick();
                }
            }
        });
    }

    void setDate(final String dateText) {
        // Stays null if the inflated layout has no date view; the date is then silently dropped.
        if (dateView != null) {
            dateView.setText(dateText);
        }
    }
}
