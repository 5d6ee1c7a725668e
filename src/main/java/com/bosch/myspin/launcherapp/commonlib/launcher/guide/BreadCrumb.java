/*
 * Image view used as a breadcrumb step. It keeps a selected flag, tints itself with color filters,
 * and reports clicks to a CrumbClickListener only while selected.
 */
package com.bosch.myspin.launcherapp.commonlib.launcher.guide;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bosch.myspin.launcherapp.R;
import unnamed.ResourceUtils;

public final class BreadCrumb extends ImageView implements View.OnClickListener {

    public interface CrumbClickListener {
        void onCrumbClick(BreadCrumb selectedCrumb);
    }

    private boolean selected;
    private CrumbClickListener listener;

    public BreadCrumb(Context context) {
        super(context);
        this.setOnClickListener(this);
    }

    public BreadCrumb(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(this);
    }

    public BreadCrumb(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnClickListener(this);
    }

    public void select() {
        selected = true;
        // SRC_IN paints the drawn pixels with the highlight color while keeping the image's shape.
        setColorFilter(ResourceUtils.getColor(getContext(), R.color.breadcrumb_highlight), PorterDuff.Mode.SRC_IN);
    }

    /**
     * DST_IN keeps the image's own colors and applies only the alpha of the filter color, taken
     * from a resource chosen by the selected flag.
     */
    public void refreshColor() {
        if (selected){
            setColorFilter(ResourceUtils.getColor(getContext(), R.color.breadcrumb_selected_alpha), PorterDuff.Mode.DST_IN);
        } else {
            setColorFilter(ResourceUtils.getColor(getContext(), R.color.breadcrumb_unselected_alpha), PorterDuff.Mode.DST_IN);
        }
    }

    /**
     * Only clears the flag; the current filter stays until refreshColor or select is called.
     */
    public void deselect() {
        selected = false;
    }

    @Override
    public void onClick(View view) {
        // Clicks on an unselected crumb, or with no listener set, are ignored.
        if(listener!=null && selected) {
            listener.onCrumbClick(this);
        }
    }

    public void setOnCrumbClickListener(CrumbClickListener listener) {
        this.listener = listener;
    }
}
