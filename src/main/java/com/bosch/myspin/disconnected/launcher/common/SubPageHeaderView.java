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
 * View for the subpages header containing a title and a navigation action.
 */
public class SubPageHeaderView extends LinearLayout
        implements View.OnClickListener {

    private TextView mTitleView;

    private PageHeaderListener mListener;

    private HeaderIconType mIconType = HeaderIconType.NONE;

    /**
     * Constructor.
     *
     * @param context the context.
     */
    public SubPageHeaderView(Context context) {
        super(context);
        init(R.layout.sub_page_header, null);
    }

    /**
     * Constructor
     *
     * @param context the context.
     * @param attrs   AttrbiuteSet from the inflated XML where the view is being used.
     */
    public SubPageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(R.layout.sub_page_header, attrs);
    }

    /**
     * Constructor
     *
     * @param context  the context.
     * @param attrs    AttrbiuteSet from the inflated XML where the view is being used.
     * @param defStyle the view style.
     */
    public SubPageHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(R.layout.sub_page_header, attrs);
    }

    /**
     * Performs the view initialization.
     *
     * @param attrs AttrbiuteSet from the inflated XML where the view is being used.
     */
    protected void init(int layoutResource, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(layoutResource, this, true);
        mTitleView = (TextView) findViewById(R.id.sub_header_title);
        ImageView iconView = (ImageView) findViewById(R.id.sub_header_icon);
        findViewById(R.id.sub_header_back).setOnClickListener(this);

        TypedArray typedAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.SubPageHeaderView);

        String titleText = typedAttrs.getString(R.styleable.SubPageHeaderView_title);
        Drawable icon = typedAttrs.getDrawable(R.styleable.SubPageHeaderView_icon);
        boolean showAlwaysButton = typedAttrs.getBoolean(R.styleable.SubPageHeaderView_iconClickable, false);
        // The value is matched by HeaderIconType ordinal. -1 or an unmatched value leaves NONE.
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
            // Unless iconClickable is true, the icon never calls showPage.
            if (showAlwaysButton) {
                iconView.setOnClickListener(this);
            }
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            iconView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks do nothing until a listener is set.
        if (mListener != null) {
            if (view.getId() == R.id.sub_header_back) {
                mListener.onBackClicked();
            } else if (view.getId() == R.id.sub_header_icon) {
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

    /**
     * Sets the title of the toolbar of the subpage header.
     *
     * @param n The new header title.
     */
    public void setTitle(String n) {
        mTitleView.setText(n);
    }
}
