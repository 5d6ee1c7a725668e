package com.bosch.myspin.disconnected.launcher.guide;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.bosch.myspin.launcherapp.R;

/**
 * The bread crumbs which indicate the progression of the quick start guide in disconnected mode.
 */
public final class BreadCrumb extends AppCompatImageView implements View.OnClickListener {
    /** The listener which will be informed about user interactions. */
    private BreadCrumbListener listener;
    /** The mark whether this bread crumb is currently active. */
    private boolean active;

    public BreadCrumb(Context context) {
        super(context);
        // Every constructor registers the crumb as its own click listener, so clicks reach onClick
        // however the view is created.
        setOnClickListener(this);
    }

    public BreadCrumb(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    public BreadCrumb(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void activate() {
        active = true;
        // SRC_IN with the active colour replaces the mask filter set by updateColor; it stays
        // until the next updateColor call.
        setColorFilter(ContextCompat.getColor(getContext(), R.color.bread_crumb_active), PorterDuff.Mode.SRC_IN);
    }

    public void updateColor() {
        if (active) {
            setColorFilter(ContextCompat.getColor(getContext(), R.color.bread_crumb_active_mask), PorterDuff.Mode.DST_IN);
        } else {
            setColorFilter(ContextCompat.getColor(getContext(), R.color.bread_crumb_inactive_mask), PorterDuff.Mode.DST_IN);
        }
    }

    /**
     * Only clears the flag; the colour filter is left as it is until updateColor runs.
     */
    public void deactivate() {
        active = false;
    }

    @Override
    public void onClick(View v) {
        // Clicks are forwarded only when a listener is set and the crumb is active; once
        // activated, a crumb keeps reporting clicks until deactivate is called.
        if (listener != null && active) {
            listener.onCrumbClicked(this);
        }
    }

    public void setListener(BreadCrumbListener listener) {
        this.listener = listener;
    }

    /**
     * Listener interface for the bread crumbs, which should indicate user interactions.
     */
    public interface BreadCrumbListener {
        /**
         * The user clicked on a bread crumb.
         * @param breadCrumb the crumb
         */
        void onCrumbClicked(BreadCrumb breadCrumb);
    }
}
