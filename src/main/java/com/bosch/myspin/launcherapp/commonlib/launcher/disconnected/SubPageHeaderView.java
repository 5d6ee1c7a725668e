/*
 * A header row with a title taken from XML and a back button; every constructor inflates the
 * sub-page layout and binds it through initView. A click on the back button is passed on as
 * onBackClick to the HeaderActionListener given to setClickListener, and is dropped while none is
 * set. It mirrors MainPageHeaderView but has no icon and reports back clicks instead of settings
 * clicks.
 */
package com.bosch.myspin.launcherapp.commonlib.launcher.disconnected;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import unnamed.PageHeader;

public class SubPageHeaderView extends LinearLayout implements View.OnClickListener, PageHeader {

    private HeaderActionListener clickListener;
    private TextView titleView;

    public SubPageHeaderView(Context context) {
        super(context);
        initView(R.layout.sub_page_header, null);
    }

    public SubPageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(R.layout.sub_page_header, attrs);
    }

    public SubPageHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(R.layout.sub_page_header, attrs);
    }

    /**
     * Initializes the view and extracts the set XML attributes.
     *
     * @param layoutId The layout resource ID as which this view will be represented.
     * @param attrs    The XML attributes of this view.
     */
    protected void initView(int layoutId, AttributeSet attrs) {
        DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                layoutId, this, true);
        titleView = (TextView) findViewById(R.id.sub_header_title);
        View backButton = findViewById(R.id.sub_header_back_button);
        // The back button is the only view wired to this handler, so onClick does not need to
        // check which view was clicked.
        backButton.setOnClickListener(this);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SubPageHeaderView);
        String titleText = typedArray.getString(R.styleable.SubPageHeaderView_title);
        // The title is the only attribute read, so the array is recycled right away and must not
        // be used after this.
        typedArray.recycle();

        titleView.setText(titleText);
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onBackClick();
        }
    }

    @Override
    public void setClickListener(HeaderActionListener listener) {
        clickListener = listener;
    }

    public void setTitle(String title) {
        // Replaces the title from XML; TextView shows a null title as empty text.
        titleView.setText(title);
    }

}
