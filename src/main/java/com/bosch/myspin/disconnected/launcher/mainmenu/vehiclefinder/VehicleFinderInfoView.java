package com.bosch.myspin.disconnected.launcher.mainmenu.vehiclefinder;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.v4.text.BidiFormatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.common.GlobalFunctions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

/**
 * Vehicle infos view
 */
public class VehicleFinderInfoView extends ScrollView {

    /*
     * internal views
     */
    private LinearLayout contentLayout;
    private TextView titleView;
    private TextView timeView;
    private TextView distanceView;

    private TextView addressView;
    private TextView hintView;

    private ImageView actionButton;
    private ImageView mapImage;
    private ImageView arrowImage;
    private View dividerView;
    private View mapSpacer;
    private RelativeLayout footerLayout;
    private LinearLayout headerLayout;
    private RelativeLayout detailsLayout;

    /*
     * data
     */
    private VehicleCompass compass;
    private Location location;
    private OnClickListener actionListener;
    private OnClickListener detailsListener;

    private GoogleMap mapCamera;
    private MapView mapView;

    /**
     * Standard constructor
     *
     * @param context
     *         Current application context
     */
    public VehicleFinderInfoView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Standard constructor
     *
     * @param context
     *         Current application context
     * @param attrs
     *         Attributes
     */
    public VehicleFinderInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Init the internal views
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.vehicle_finder_info_view, this, true);

        // assign internal views
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        titleView = (TextView) findViewById(R.id.title_text);
        timeView = (TextView) findViewById(R.id.time_text);
        distanceView = (TextView) findViewById(R.id.distance_text);
        addressView = (TextView) findViewById(R.id.address_text);
        hintView = (TextView) findViewById(R.id.hint_text);
        actionButton = (ImageView) findViewById(R.id.action_button);
        mapImage = (ImageView) findViewById(R.id.map_image);
        arrowImage = (ImageView) findViewById(R.id.arrow_image);
        dividerView = findViewById(R.id.divider_view);
        mapSpacer = findViewById(R.id.map_spacer);
        footerLayout = (RelativeLayout) findViewById(R.id.footer_layout);
        headerLayout = (LinearLayout) findViewById(R.id.header_layout);
        detailsLayout = (RelativeLayout) findViewById(R.id.details_layout);

        // create compass instance
        compass = new VehicleCompass(getContext());
        compass.setArrowView(arrowImage);

        // align scroll view cosmetics
        setVerticalScrollBarEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // start the compass
        compass.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // stop the compass
        compass.stop();
    }

    /**
     * A first pass measures every child, then the map spacer gets whatever height is left over. A
     * second pass is needed because the spacer's height has changed since the first pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // calculate the height we need, use double header height,
        // header, map spacer and details layout are skipped
        int height = 2 * headerLayout.getMeasuredHeight();
        for (int i = 0; i < contentLayout.getChildCount(); ++i) {
            View view = contentLayout.getChildAt(i);
            if (view != headerLayout && view != mapSpacer && view != detailsLayout) {
                height += view.getMeasuredHeight();
            }
        }

        // calculate what's left for the map spacer
        ViewGroup.LayoutParams params = mapSpacer.getLayoutParams();
        params.height = MeasureSpec.getSize(heightMeasureSpec) - height;
        mapSpacer.setLayoutParams(params);

        // now fully measure it
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only ACTION_DOWN is filtered, because that is where the scroll view decides whether to take
     * the gesture. All other actions go straight to the default handling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // check if we have a map spacer
        if (mapSpacer == null || ev.getAction() != MotionEvent.ACTION_DOWN) {
            return super.onInterceptTouchEvent(ev);
        }
        // only intercept touches below the map spacer area
        return ((mapSpacer.getHeight() - getScrollY()) < ev.getY()) && super.onInterceptTouchEvent(ev);
    }

    /**
     * Set if the panel is visible,
     * this will show or hide the header, the details and the divider
     *
     * @param visible
     *         True if visible
     */
    void setPanelVisible(boolean visible) {
        headerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        detailsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The divider becomes INVISIBLE rather than GONE, so its space stays reserved while the
        // panel is hidden.
        dividerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        // The picture preference decides what the details area does. With a picture it opens the
        // details; without one it acts like the edit button and shows the hint.
        // setActionListener() and setDetailsListener() apply the same rule and must stay
        // consistent with it.
        if (AppPreferences.getInstance(this.getContext()).isVehicleFinderPositionHasPicture()) {
            // load and set the vehicle picture
            Bitmap bitmap = VehicleUtil.loadVehiclePicture(getContext());
            // If no picture can be loaded, the image previously shown is left in place.
            if (bitmap != null) {
                mapImage.setImageBitmap(bitmap);
            }
            detailsLayout.setOnClickListener(detailsListener);
            hintView.setVisibility(View.GONE);
        } else {
            // unset image
            mapImage.setImageResource(0);
            detailsLayout.setOnClickListener(actionListener);
            hintView.setVisibility(View.VISIBLE);
        }

        // change the padding after the layout is changed
        post(new Runnable() {
            @Override
            public void run() {
                updateMapPadding();
            }
        });

        // scroll to top
        smoothScrollTo(0, 0);
    }

    /**
     * Set the action listener that is added to the edit button
     *
     * @param actionListener
     *         The click listener
     */
    void setActionListener(OnClickListener actionListener) {
        this.actionListener = actionListener;
        actionButton.setOnClickListener(this.actionListener);
        if (AppPreferences.getInstance(this.getContext()).isVehicleFinderPositionHasPicture()) {
            detailsLayout.setOnClickListener(detailsListener);
            hintView.setVisibility(View.GONE);
        } else {
            detailsLayout.setOnClickListener(this.actionListener);
            hintView.setVisibility(View.VISIBLE);
        }
        // With no listener the button is dimmed and the hint disabled, although both stay visible.
        actionButton.setAlpha(this.actionListener == null ? 0.3f : 1.0f);
        hintView.setEnabled(this.actionListener != null);
    }

    /**
     * Set the header listener
     *
     * @param headerListener
     *         The click listener
     */
    void setHeaderListener(OnClickListener headerListener) {
        headerLayout.setOnClickListener(headerListener);
    }

    /**
     * Set the details listener
     *
     * @param detailsListener
     *         The click listener
     */
    void setDetailsListener(OnClickListener detailsListener) {
        this.detailsListener = detailsListener;
        // Without a picture, the details area keeps the action listener, so the new one is only
        // stored.
        if (AppPreferences.getInstance(this.getContext()).isVehicleFinderPositionHasPicture()) {
            detailsLayout.setOnClickListener(this.detailsListener);
        }
    }

    /**
     * Set the footer listener
     *
     * @param footerListener
     *         The click listener
     */
    void setFooterListener(OnClickListener footerListener) {
        footerLayout.setOnClickListener(footerListener);
    }

    /**
     * Set the map touch listener
     *
     * @param touchListener
     *         The touch listener
     */
    void setMapTouchListener(OnTouchListener touchListener) {
        mapSpacer.setOnTouchListener(touchListener);
    }

    /**
     * Set the new location and location name
     *
     * @param location
     *         The location name
     * @param posLocation
     *         The vehicle position
     */
    void setLocation(String location, Location posLocation) {
        titleView.setText(location);
        this.location = posLocation;
        // The time shown is the position fix's own timestamp, not the current time. Without a
        // position the field is cleared.
        String origin = this.location != null ? GlobalFunctions.formatTimestamp(getContext(), this.location.getTime(), false) : "";
        this.timeView.setText(origin);
    }

    /**
     * Update the distance and direction (compass)
     *
     * @param location
     *         The current location
     */
    float updateDistance(Location location) {
        // This returns 0 and leaves the text unchanged when either position is missing.
        float dist = 0;
        if (location != null && this.location != null) {
            dist = location.distanceTo(this.location);
            // The distance is cut to whole metres before formatting. 999.9 becomes 999, shown as
            // "999 m"; 1234.7 becomes 1234, shown as "1.2 km".
            dist = (int) dist;
            String distance = (dist) < 1000 ? String.format("%.0f m", dist) : String.format("%.1f km", dist / 1000.0f);
            distanceView.setText(BidiFormatter.getInstance().unicodeWrap(distance));
        }

        //same for compass
        compass.setLocations(location, this.location);
        return dist;
    }

    /**
     * Set the address
     *
     * @param address
     *         The new address
     */
    void setAddress(String address) {
        // Null, empty and whitespace-only addresses all fall back to the default text.
        if (address == null || address.trim().length() == 0) {
            // set a default address
            address = getResources().getString(R.string.default_address);
        }
        addressView.setText(address);
    }

    /**
     * Update the padding, so that the header, the picture are not hidden
     * behind the header and footer
     */
    private void updateMapPadding() {
        // Nothing happens until setMap() has supplied both the map and its view.
        if (mapCamera == null || mapView == null) {
            return;
        }
        // This recomputes from the current layout and scroll offset. For example, a map bottom of
        // 1200, own bottom of 1000, scroll 0, footer 100 and header 80 gives 200 + 0 + 100 + 160 =
        // 460.
        int top = mapView.getBottom() - getBottom() + getScrollY() + footerLayout.getHeight() + 2 * headerLayout.getHeight();
        mapCamera.setPadding(0, 0, 0, top);
    }

    /**
     * Set the map view
     *
     * @param mapFragment
     *         The map
     */
    void setMap(GoogleMap mapFragment, MapView mapView) {
        this.mapCamera = mapFragment;
        this.mapView = mapView;
        updateMapPadding();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // update map padding
        updateMapPadding();
    }

}
