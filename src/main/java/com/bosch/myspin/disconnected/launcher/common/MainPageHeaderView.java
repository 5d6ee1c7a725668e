package com.bosch.myspin.disconnected.launcher.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.common.PageHeaderListener.HeaderIconType;

/**
 * View for the main page header presentation containing the slide menu icon.
 */
public class MainPageHeaderView extends LinearLayout
        implements View.OnClickListener {

    private TextView mTitleView;

    private PageHeaderListener mListener;

    private HeaderIconType mIconType = HeaderIconType.NONE;

    /**
     * Constructor.
     *
     * @param context the context.
     */
    public MainPageHeaderView(Context context) {
        super(context);
        init(R.layout.main_page_header, null);
    }

    /**
     * Constructor
     *
     * @param context the context.
     * @param attrs   AttrbiuteSet from the inflated XML where the view is being used.
     */
    public MainPageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(R.layout.main_page_header, attrs);
    }

    /**
     * Constructor
     *
     * @param context  the context.
     * @param attrs    AttrbiuteSet from the inflated XML where the view is being used.
     * @param defStyle the view style.
     */
    public MainPageHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(R.layout.main_page_header, attrs);
    }

    /**
     * With the one-argument constructor attrs is null, so the defaults apply: no title, no icon,
     * not clickable, and icon type NONE.
     */
    private void init(int layoutResource, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(layoutResource, this, true);
        mTitleView = (TextView) findViewById(R.id.main_header_title);
        ImageView iconView = (ImageView) findViewById(R.id.main_header_icon);
        findViewById(R.id.main_header_menu).setOnClickListener(this);

        TypedArray typedAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.MainPageHeaderView);

        String titleText = typedAttrs.getString(R.styleable.MainPageHeaderView_title);
        Drawable icon = typedAttrs.getDrawable(R.styleable.MainPageHeaderView_icon);
        boolean showAlwaysButton = typedAttrs.getBoolean(R.styleable.MainPageHeaderView_iconClickable, false);
        // The iconType value is matched by HeaderIconType ordinal. -1 or any unmatched value
        // leaves NONE, so the attribute values must follow the enum order.
        int iconTypeIndex = typedAttrs.getInt(R.styleable.MainPageHeaderView_iconType, -1);

        if (iconTypeIndex == HeaderIconType.INFORMATION.ordinal()) {
            mIconType = HeaderIconType.INFORMATION;
        } else if (iconTypeIndex == HeaderIconType.EXPORT.ordinal()) {
            mIconType = HeaderIconType.EXPORT;
        }

        // Recycling happens only after all values are read, because the TypedArray must not be
        // used once recycled.
        typedAttrs.recycle();

        mTitleView.setText(titleText);
        if (icon != null) {
            iconView.setImageDrawable(icon);
            // Unless iconClickable is true, the icon only decorates and never calls showPage.
            if (showAlwaysButton) {
                iconView.setOnClickListener(this);
            }
        } else {
            // With no icon, the whole icon container is removed from layout and takes no space.
            findViewById(R.id.main_header_icon_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks do nothing until a listener is set.
        if (mListener != null) {
            if (view.getId() == R.id.main_header_menu) {
                mListener.onMenuClicked();
            } else if (view.getId() == R.id.main_header_icon) {
                mListener.showPage(mIconType);
            }
        }
    }

    /**
     * @param listener listener to callback if the menu item is clicked.
     */
    public void setListener(PageHeaderListener listener) {
        mListener = listener;
    }
}
