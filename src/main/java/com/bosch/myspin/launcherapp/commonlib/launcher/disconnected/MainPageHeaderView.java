/*
 * A header row built from a layout that shows a title and an optional icon, both read from XML
 * attributes, plus a settings button. Every constructor runs initView, which binds the child views
 * and makes this view the button's click handler. A click is forwarded as onSettingsClick to the
 * HeaderActionListener set most recently, and is ignored while none is set. setTitle replaces the
 * XML title at runtime.
 */
package com.bosch.myspin.launcherapp.commonlib.launcher.disconnected;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import unnamed.PageHeader;

public class MainPageHeaderView extends LinearLayout implements View.OnClickListener,
        PageHeader {
    /**
     * Receives settings clicks; it stays null until setClickListener is called, and it may be set
     * back to null.
     */
    private HeaderActionListener clickListener;
    private TextView titleView;

    public MainPageHeaderView(Context context) {
        super(context);
        initView(R.layout.main_page_header, null);
    }

    public MainPageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(R.layout.main_page_header, attrs);
    }

    public MainPageHeaderView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        initView(R.layout.main_page_header, attrs);
    }

    /**
     * Initializes the view and extracts the set XML attributes.
     *
     * @param layoutResId The layout resource ID as which this view will be represented.
     * @param attrs       The XML attributes of this view.
     */
    protected void initView(int layoutResId, AttributeSet attrs) {
        // Attaches the inflated layout directly as children of this LinearLayout (attachToRoot
        // true), so the findViewById calls below search inside it.
        DataBindingUtil.inflate(LayoutInflater.from(getContext()), layoutResId, this, true);
        titleView = (TextView) findViewById(R.id.main_header_title);
        ImageView headerIcon = (ImageView) findViewById(R.id.main_header_icon);
        View settingsButton = findViewById(R.id.main_header_button);
        settingsButton.setOnClickListener(this);

        // With attrs null (the one-argument constructor), no attribute set is passed, so any
        // values can come only from the theme; recycle must follow once both values are read.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MainPageHeaderView);
        String titleText = typedArray.getString(R.styleable.MainPageHeaderView_title);
        Drawable headerIconDrawable = typedArray.getDrawable(R.styleable.MainPageHeaderView_icon);
        typedArray.recycle();

        titleView.setText(titleText);
        // Without an icon attribute, the whole icon container is set to GONE rather than only the
        // ImageView, so no empty slot is kept for it.
        if (headerIconDrawable != null) {
            headerIcon.setImageDrawable(headerIconDrawable);
        } else {
            findViewById(R.id.main_header_icon_container).setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onSettingsClick();
        }
    }

    @Override
    public void setClickListener(HeaderActionListener listener) {
        clickListener = listener;
    }

    /**
     * Relies on initView having set titleView, which every constructor does before returning.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

}
