package com.bosch.myspin.disconnected.launcher.guide;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;

/**
 * The navigation bar used within the
 * {@link com.bosch.myspin.disconnected.launcher.guide.qsg.QsgActivity QuickStartGuide}.
 */
public final class NavigationBar extends RelativeLayout implements View.OnClickListener {

    /** The ImageView in which the back button is displayed. */
    private ImageView backButton;
    /** The TextView in which the title is displayed. */
    private TextView titleView;
    /** The ImageView in which the icon is displayed. */
    private ImageView icon;
    /** The listener which is informed about user interactions. */
    private NavigationBarListener listener;

    public NavigationBar(Context context) {
        super(context);
        initView();
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Initializes an instance of the {@link NavigationBar}.
     */
    private void initView() {
        // attachToRoot is true, so the inflated views become children of this bar and the
        // findViewById calls below resolve against them.
        LayoutInflater.from(getContext()).inflate(R.layout.navigation_bar, this, true);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.navigation_bar_background));
        backButton = (ImageView) findViewById(R.id.navigation_bar_back);
        titleView = (TextView) findViewById(R.id.navigation_bar_title);
        icon = (ImageView) findViewById(R.id.navigation_bar_icon);
        // Icon and title share this listener with the back button; onClick tells them apart by
        // identity.
        backButton.setOnClickListener(this);
        icon.setOnClickListener(this);
        titleView.setOnClickListener(this);
    }

    /**
     * @param listener the new listener which will be informed about user interactions with the {@link NavigationBar}
     */
    public void setListener(NavigationBarListener listener) {
        this.listener = listener;
    }

    public void hideBackButton() {
        backButton.setVisibility(GONE);
    }

    public void showBackButton() {
        backButton.setVisibility(VISIBLE);
    }

    public void applyDimAlpha() {
        TypedValue typedValue = new TypedValue();
        // resolveRefs is true, so references are followed; the resource must hold a float, because
        // getFloat reads the raw float data.
        getResources().getValue(R.dimen.navigation_bar_dimmed_alpha, typedValue, true);
        float alpha = typedValue.getFloat();
        icon.setAlpha(alpha);
        titleView.setAlpha(alpha);
    }

    /**
     * Restores full opacity after applyDimAlpha, then reapplies the title/icon swap, since only
     * one of the two may be visible.
     */
    public void resetIcons() {
        icon.setAlpha(1f);
        titleView.setAlpha(1f);
        updateTitleVisibility();
    }

    public void setTitle(String title) {
        titleView.setText(title);
        updateTitleVisibility();
    }

    /**
     * Updates the visibility of the title of the {@link AppResources.Id#navigation_bar_title} view depending on
     * whether the {@link NavigationBar} has a title or not.
     */
    private void updateTitleVisibility() {
        // A null, empty or whitespace-only title hides the title and shows the icon; any other
        // text hides the icon. Exactly one of them is visible afterwards.
        if (titleView.getText() == null || titleView.getText().toString().trim().isEmpty()) {
            titleView.setVisibility(GONE);
            icon.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(VISIBLE);
            icon.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The icon and the title both count as a title click. Without a listener every click
            // is dropped.
            if (v.equals(icon) || v.equals(titleView)) {
                listener.onTitleClick();
            }
            if (v.equals(backButton)) {
                listener.onBackClick();
            }
        }
    }

    /**
     * Listener interface for the {@link NavigationBar}.
     */
    public interface NavigationBarListener {
        /** The title in the {@link NavigationBar} was clicked by the user. */
        void onTitleClick();
        /**
         * The back button in the {@link NavigationBar} was clicked by the user.
         */
        void onBackClick();
    }
}
