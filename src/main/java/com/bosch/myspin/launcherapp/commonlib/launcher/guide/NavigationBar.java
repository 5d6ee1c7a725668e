/*
 * Top navigation bar with a back button, a title and a home icon, reporting clicks to a
 * NavigationListener. The title and home icon share one slot: a blank title shows the icon, and
 * any other title shows the text. Each constructor runs init, which inflates the layout into this
 * view and wires the click handlers, so the views exist before any setter is called.
 */
package com.bosch.myspin.launcherapp.commonlib.launcher.guide;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;

public final class NavigationBar extends RelativeLayout implements View.OnClickListener {

    public  interface NavigationListener {
        public void onHomeClick();
        public void onBackClick();
    }

    private NavigationListener listener;
    private ImageView backButton;
    private TextView titleView;
    private ImageView homeIcon;


    public NavigationBar(Context context) {
        super(context);
        init();
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // attachToRoot true adds the inflated children directly to this RelativeLayout, so the
        // findViewById calls below find them.
        DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.navigation_bar, this, true);
        setBackgroundColor(getResources().getColor(R.color.navigation_bar_background));

        backButton = (ImageView) findViewById(R.id.navigation_back);
        titleView = (TextView) findViewById(R.id.navigation_title);
        homeIcon = (ImageView) findViewById(R.id.navigation_home);

        backButton.setOnClickListener(this);
        homeIcon.setOnClickListener(this);
        titleView.setOnClickListener(this);

    }

    public void setListener(NavigationListener listener) {
        this.listener = listener;
    }

    public void hideBackButton() {
        backButton.setVisibility(View.GONE);
    }

    public void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }

    public void dim() {
        TypedValue tv = new TypedValue();
        // Reads a float dimension resource; resolveRefs true follows references to the final
        // value.
        getResources().getValue(R.dimen.dimmed_alpha, tv, true);
        float alpha = tv.getFloat();
        homeIcon.setAlpha(alpha);
        titleView.setAlpha(alpha);

    }

    /**
     * Restores full opacity and works out again whether the title or the home icon shows.
     */
    public void resetAlpha() {
        homeIcon.setAlpha(1.0f);
        titleView.setAlpha(1.0f);
        updateIconVisibility();
    }

    public void setTitle(String title) {
        titleView.setText(title);
        updateIconVisibility();
    }

    private void updateIconVisibility(){
        // Whitespace-only titles count as empty. For example, "  " trims to "", so the title is
        // hidden and the home icon is shown.
        if (titleView.getText()==null || titleView.getText().toString().trim().isEmpty()){
            titleView.setVisibility(View.GONE);
            homeIcon.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            homeIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // The title and the home icon both lead to onHomeClick, and the back button to
            // onBackClick. Nothing fires while no listener is set.
            if (view.equals(homeIcon) || view.equals(titleView)) {
                listener.onHomeClick();
            }
            if (view.equals(backButton)) {
                listener.onBackClick();
            }
        }
    }
}
