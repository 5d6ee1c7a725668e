package com.bosch.myspin.htmlcontainer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.bosch.myspin.keyboardlib.AudioFocusReason;
import com.bosch.myspin.keyboardlib.AudioFocusEvent;
import com.bosch.myspin.keyboardlib.AudioType;
import com.bosch.myspin.keyboardlib.NmeaLocationParser;
import com.bosch.myspin.serversdk.AudioFocusListener;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.myspin.serversdk.SdkException;
import com.bosch.myspin.serversdk.VehicleDataListener;
import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlEvent;
import com.bosch.myspin.serversdk.vehicledata.VehicleData;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to enable the communication between the HTML app's JavaScript code and the native Android level.
 */
public class MySpinBridge
        implements
        LocationListener,
        AudioFocusListener,
        MySpinServerSdk.ConnectionStateListener,
        VehicleDataListener {

    /**
     * Every method that JavaScript calls answers asynchronously through
     * mySPINBridge.resolvePromise, with the callback string as the first argument; test() is the
     * only one that returns its answer directly. The callback fields hold JavaScript function
     * names that are pasted verbatim into javascript: URLs, and null means not registered.
     */
    private final WebView webView;
    private final KeyboardEditText keyboardEditText;
    private String locationCallback;
    private String locationErrorCallback;
    private Context context;
    private boolean phoneLocationListening;
    private String phoneLocationCallback;
    private String phoneLocationErrorCallback;
    private boolean vehicleLocationListening;
    private String vehicleLocationCallback;
    private String vehicleLocationErrorCallback;
    private boolean locationListening;
    private boolean useVehicleLocation;
    private String vehicleDataCallback;
    private String connectionStateCallback;
    private String audioFocusCallback;
    private String focusControlCallback;
    private String keyboardStateCallback;
    private String textWatcherCallback;
    private String submitButtonCallback;
    private final JavascriptInterfaceCallback javascriptInterfaceCallback;
    private String appVisibilityCallback;
    private boolean appVisible;
    private final Handler mainHandler;

    /**
     * Initialize the bridge between the HTML app and the Native code.
     * @param webView The webview to be associated with the bridge.
     * @param keyboardEditText The virtual keyboard edit text.
     * @param webViewCallback The callback interface used to query the last known location.
     * @param context Application context.
     */
    MySpinBridge(final WebView webView, final KeyboardEditText keyboardEditText,
                 JavascriptInterfaceCallback webViewCallback, Context context) {
        this.webView = webView;
        this.keyboardEditText = keyboardEditText;
        this.javascriptInterfaceCallback = webViewCallback;
        mainHandler = new Handler(Looper.getMainLooper());

        // showKeyboard's setText also fires this watcher, so the JavaScript callback receives the
        // preset text as well as the typed changes.
        keyboardEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits to the view happen on the main thread, so loadUrl is called here without
                // posting. MySpinBridge.this is the same monitor that the register and unregister
                // methods lock.
                synchronized (MySpinBridge.this) {
                    if (textWatcherCallback != null) {
                        String text = s.toString();
                        // quoted as a JavaScript string literal so typed quotes cannot break the script
                        webView.loadUrl("javascript:" + textWatcherCallback + "(" + JSONObject.quote(text) + ")");
                    }
                }
            }
        });

        keyboardEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                synchronized (MySpinBridge.this) {
                    if (submitButtonCallback != null) {
                        webView.loadUrl("javascript:" + submitButtonCallback + "()");
                    }
                    // Returning true marks the editor action as consumed, even with no submit
                    // callback registered, so the default action handling does not run.
                    return true;
                }
            }
        });

        this.context = context;
    }

    /**
     * Drops the SDK registrations and the callback names, so events already queued on mainHandler
     * find null names and send nothing. The inner block locks the same monitor again, which Java
     * allows because monitors are reentrant.
     */
    void clearListeners() {
        synchronized (MySpinBridge.this) {
            MySpinServerSdk.getInstance().unregisterVehicleDataListener((VehicleDataListener) this);
            MySpinServerSdk.getInstance().unregisterConnectionStateListener((MySpinServerSdk.ConnectionStateListener) this);
            MySpinServerSdk.getInstance().unregisterAudioFocusListener((AudioFocusListener) this);
            stopPhoneLocationUpdates();
            synchronized (this) {
                this.locationCallback = null;
                this.locationErrorCallback = null;
                this.phoneLocationCallback = null;
                this.phoneLocationErrorCallback = null;
                this.vehicleLocationCallback = null;
                this.vehicleLocationErrorCallback = null;
                this.phoneLocationListening = false;
                this.vehicleLocationListening = false;
                this.locationListening = false;
                this.vehicleDataCallback = null;
                this.connectionStateCallback = null;
                this.audioFocusCallback = null;
                this.focusControlCallback = null;
                this.keyboardStateCallback = null;
                this.textWatcherCallback = null;
                this.submitButtonCallback = null;
                this.appVisibilityCallback = null;
            }
        }
    }

    /**
     * Calls loadUrl without posting, so callers must be on the WebView's thread. The stored value
     * is what isVisible later reports.
     */
    void setAppVisibility(boolean appVisibility) {
        synchronized (MySpinBridge.this) {
            this.appVisible = appVisibility;
            if (appVisibilityCallback != null && !appVisibilityCallback.isEmpty()) {
                webView.loadUrl("javascript:" + appVisibilityCallback + "(" + this.appVisible + ")");
            }
        }
    }

    /**
     * Answers by return value instead of a promise, so a call that returns true shows the page can
     * reach the bridge object.
     */
    @JavascriptInterface
    public boolean test() {
        return true;
    }

    /* -------------------------------------------------------
     * Connection State
     * -------------------------------------------------------
     */

    /**
     * @param callback method which will be triggered with boolean value to indicate if the client and the server
     *                 has an established connection.
     * @return {@code true} if client and server are connected, {@code false} otherwise.
     */
    @JavascriptInterface
    public void isConnected(final String callback) {
        // The answer reaches JavaScript through the promise helper; the method itself returns
        // nothing.
        resolveBooleanPromise(callback, MySpinServerSdk.getInstance().isConnected());
    }

    /**
     * @param callback the connection state changed callback's name. This method will get triggered after
     *                 the server-client connection state is changed.
     */
    @JavascriptInterface
    public void registerConnectionStateListener(final String callback) {
        // The name is stored before registering, so a notification delivered right after
        // registration already finds it.
        synchronized (this) {
            connectionStateCallback = callback;
        }
        MySpinServerSdk.getInstance().registerConnectionStateListener((MySpinServerSdk.ConnectionStateListener) this);
    }

    /**
     * Unregister the ConnectionStateListener.
     */
    @JavascriptInterface
    public void unregisterConnectionStateListener() {
        // Clearing the name first means notifications already queued on mainHandler find null and
        // are dropped.
        synchronized (this) {
            connectionStateCallback = null;
        }

        MySpinServerSdk.getInstance().unregisterConnectionStateListener((MySpinServerSdk.ConnectionStateListener) this);
    }

    @Override
    public void onConnectionStateChanged(final boolean connected) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (MySpinBridge.this) {
                    // An empty name is skipped as well as null, because the script would then call
                    // no function.
                    if (connectionStateCallback != null && !connectionStateCallback.isEmpty()) {
                        webView.loadUrl("javascript:" + connectionStateCallback
                                + "(" + connected + ")");
                    }
                }
            }
        });
    }

    /* -------------------------------------------------------
     * Visibility State
     * -------------------------------------------------------
     */

    /**
     * @param callback method which will be triggered with boolean value to indicate if the HTML application(Model)
     *                 is being visible or not.
     * @return {@code true} if HTML application is visible, {@code false} otherwise.
     */
    @JavascriptInterface
    public void isVisible(final String callback) {
        resolveBooleanPromise(callback, appVisible);
    }

    /**
     * Register a listener to get the callback for the visibility state of HTML application,
     *
     * @param callback the App Visibility State Change callback's name. This method will get triggered after
     *                 the application's visibility state is changed
     */
    @JavascriptInterface
    public void registerAppVisibilityStateListener(final String callback) {
        synchronized (this) {
            this.appVisibilityCallback = callback;
        }
    }

    /**
     * Unregister the listener's callback for the visibility state of HTML application,
     */
    @JavascriptInterface
    public void unregisterAppVisibilityStateListener() {
        synchronized (this) {
            this.appVisibilityCallback = null;
        }
    }

    /**
     * @param msg JavaScript console output logged through the bridge
     */
    @JavascriptInterface
    public void log(String msg) {
        Log.i("MySpinBridge:JS:Log", "log(" + msg + ")");
    }

    /* -------------------------------------------------------
     * Vehicle Data
     * -------------------------------------------------------
     */

    /**
     * Register a VehicleDataListener to get the update for the vehicle data reference.
     * @param callback the vehicle data callback's name. This method will get triggered after
     *                 the vehicle data reference is changed.
     * @param key the key of the referenced vehicle data entity.
     */
    @JavascriptInterface
    public void registerVehicleDataListenerForKey(final long key, final String callback) {
        // One callback name serves all keys. Registering a second key replaces the name, and
        // updates for every registered key go to the latest one. Key 1 may also be registered by
        // the location listeners.
        synchronized (this) {
            vehicleDataCallback = callback;
        }
        MySpinServerSdk.getInstance().registerVehicleDataListener(this, key);
    }

    /**
     * Unregister the VehicleDataListener.
     */
    @JavascriptInterface
    public void unregisterVehicleDataListener() {
        MySpinServerSdk.getInstance().unregisterVehicleDataListener((VehicleDataListener) this);
        vehicleDataCallback = null;
        if (vehicleLocationListening || (locationListening && !useVehicleLocation)) {
            startVehicleLocationUpdates();
        }
    }

    /**
     * Unregister the VehicleDataListener for a specified data key.
     * @param key the key of the vehicle data entity.
     */
    @JavascriptInterface
    public void unregisterVehicleDataListenerForKey(long key) {
        // Removes only the SDK registration for that key; vehicleDataCallback stays set for the
        // remaining keys.
        MySpinServerSdk.getInstance().unregisterVehicleDataListenerForKey(this, key);
    }

    /**
     * Return the vehicle data of given data keyword.
     * @param callback the callback that gets called after getting the vehicle data.
     * @param key the key of the requested vehicle data.
     * @return the String of the requested vehicle data.
     */
    @JavascriptInterface
    public void getVehicleData(final String callback, long key) {
        try {
            // The vehicle data goes as quoted JSON text. A failed SDK call rejects the promise
            // rather than leaving it pending.
            resolveStringPromise(callback, BridgeJsonFormatter.vehicleDataToJson(
                    MySpinServerSdk.getInstance().getVehicleData(key), key));
        } catch (SdkException e) {
            e.printStackTrace();
            Log.w("MS-HTML:Bridge", "getVehicleData(" + key + ") failed: " + e.toString());
            rejectPromise(callback, "Problem during processing request: getVehicleData");
        }
    }

    @Override
    public void onVehicleDataUpdate(final long key, final VehicleData data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (MySpinBridge.this) {
                    if (vehicleDataCallback != null && !vehicleDataCallback.isEmpty()) {
                        // The key is sent as a number and the data as a quoted JSON string.
                        webView.loadUrl("javascript:" + vehicleDataCallback + "(" + key +
                                ", '" + (BridgeJsonFormatter.vehicleDataToJson(data, key)) + "')");
                    }
                    // Key 1 is the key that startVehicleLocationUpdates registers. Position
                    // updates therefore arrive here even when only a generic location listener
                    // asked for them. The two arrays are parallel: index 0 serves the generic
                    // location listener and index 1 the vehicle location listener. Each error
                    // callback belongs to the callback at the same index.
                    if (key == 1) { // position update
                        // The generic callback gets vehicle fixes only while useVehicleLocation is
                        // false. onLocationChanged uses the opposite value for phone fixes, so the
                        // generic callback never receives both sources at once.
                        String[] callbacks = {
                                useVehicleLocation ? null : locationCallback,
                                vehicleLocationCallback};
                        String[] errorCallbacks = {
                                !useVehicleLocation ? locationErrorCallback : null,
                                vehicleLocationErrorCallback};

                        for (int i = 0; i < callbacks.length; i++) {
                            // The value is parsed separately for each callback, so one malformed
                            // value is reported once per listener that has an error callback. A
                            // null value sends nothing at all, neither a location nor an error.
                            try {
                                if (callbacks[i] != null && !callbacks[i].isEmpty()) {
                                    Object object = data.get("value");
                                    if (object != null) {
                                        Location location = NmeaLocationParser.parse(object.toString());
                                        sendLocation(callbacks[i], location);
                                    }
                                }
                            } catch (ParseException exception) {
                                if (errorCallbacks[i] != null && !errorCallbacks[i].isEmpty()) {
                                    sendLocationError(errorCallbacks[i],
                                            exception.getMessage() + " POSITION_UNAVAILABLE");
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * locationToJson output is inserted unquoted, so the callback receives an object rather than
     * text.
     */
    private void sendLocation(String callback, Location location) {
        webView.loadUrl("javascript:" + callback + "(" + BridgeJsonFormatter.locationToJson(location) + ")");
    }

    private void sendLocationError(String callback, String errorMsg) {
        webView.loadUrl("javascript:" + callback + "('" + errorMsg + "')");
    }

    /* -------------------------------------------------------
     * Phone Location
     * -------------------------------------------------------
     */

    /**
     * Register a LocationListener to get the callback for the Phone location.
     * @param callback the location callback's name. This method will get triggered
     *                 after the location reference is changed.
     * @param errorCallback the error callback's name. This method will get triggered
     *                 after the location reference is not longer retrievable.
     */
    @JavascriptInterface
    public void registerPhoneLocationListener(final String callback, final String errorCallback) {
        // Updates may start before the names are stored. Fixes arriving in between are posted to
        // mainHandler and read the names only when they run, under the same monitor.
        startPhoneLocationUpdates();
        synchronized (this) {
            phoneLocationListening = true;
            this.phoneLocationCallback = callback;
            this.phoneLocationErrorCallback = errorCallback;
        }
    }

    // request location updates
    private void startPhoneLocationUpdates() {
        LocationManager locManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        int permissionState = ActivityCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Without fine-location permission or a LocationManager, nothing is requested and no error
        // callback fires. The names are still stored but receive nothing from the phone.
        if (permissionState == PackageManager.PERMISSION_GRANTED && locManager != null) {
            // Zero minimum time and zero minimum distance deliver every GPS fix. Passing the same
            // listener again replaces its earlier request instead of adding a second one.
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, this);
        }
    }

    /**
     * Unregister the LocationListener.
     */
    @JavascriptInterface
    public void unregisterPhoneLocationListener() {
        // removeUpdates drops every request made with this listener, including the one made for
        // the generic listener. Phone updates therefore stop here only when no active generic
        // listener takes its fixes from the phone.
        if (!(locationListening && useVehicleLocation)) {
            stopPhoneLocationUpdates();
        }
        synchronized (this) {
            phoneLocationListening = false;
            this.phoneLocationCallback = null;
            this.phoneLocationErrorCallback = null;
        }
    }

    // stop requesting location updates
    private void stopPhoneLocationUpdates() {
        // The phone listener and the generic listener share this listener object, so removeUpdates
        // ends phone updates for both.
        LocationManager locManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locManager != null) {
            locManager.removeUpdates(this);
        } else {
            Log.w("MS-HTML:Bridge", "unregisterOnlyPhoneLocationListener: invalid location manager");
        }
    }

    /**
     * Return the current Location of Phone as a JSON String.
     * @param callbackValue the callback that gets called after getting the current location.
     * @return the current Location in String format.
     */
    @JavascriptInterface
    public void getPhoneLocation(final String callbackValue) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread. A null last known location rejects the promise with the
                // permission or provider message.
                Location lastKnownLocation = javascriptInterfaceCallback.getLastKnownLocation();
                if (lastKnownLocation != null) {
                    resolvePromise(callbackValue, BridgeJsonFormatter.locationToJson(lastKnownLocation));
                } else {
                    rejectPromise(callbackValue,
                            "Problem during processing request: getLocation"
                                    + " has insufficient permissions"
                                    + " or location provider is disabled");
                }
            }
        });
    }

    /* -------------------------------------------------------
     * Vehicle Location
     * -------------------------------------------------------
     */

    /**
     * Determines if the Vehicle has any Location information.
     * @return {@code true} if the vehicle has position information available.
     *        Otherwise return {@code false}.
     */
    @JavascriptInterface
    public boolean shouldUseVehicleAsPreferredLocationSource() {
        // Any SDK failure counts as having no vehicle position, so getLocation and the register
        // and unregister paths fall back to the phone.
        try {
            return MySpinServerSdk.getInstance().hasPositionInformationCapability();
        } catch (SdkException e) {
            return false;
        }
    }

    /**
     * Return the current Location of vehicle as a JSON String.
     * @param callback the callback that gets called after getting the current location.
     * @return the current Location in String format.
     */
    @JavascriptInterface
    public void getVehicleLocation(final String callback) {
        try {
            // Key 1 is the same vehicle-data key that onVehicleDataUpdate treats as position; its
            // "value" entry is parsed as NMEA.
            Object value = MySpinServerSdk.getInstance().getVehicleData(1L).get("value");
            if (value == null) {
                rejectPromise(callback, "Problem during processing request: getVehicleData");
                return;
            }
            Location vehicleLocation = NmeaLocationParser.parse(value.toString());
            resolvePromise(callback, BridgeJsonFormatter.locationToJson(vehicleLocation));
        } catch (SdkException e) {
            e.printStackTrace();
            Log.w("MS-HTML:Bridge", "getVehicleLocation() failed: " + e.toString());
            rejectPromise(callback, "Problem during processing request: getVehicleData");
        } catch (ParseException e) {
            e.printStackTrace();
            rejectPromise(callback, "Problem during processing request: getVehicleLocation");
        }
    }

    /**
     * Register a LocationListener to get the callback for the vehicle location.
     * @param callback the location callback's name. This method will get triggered
     *                 after the location reference is changed.
     * @param errorCallback the error callback's name. This method will get triggered
     *                 after the location reference is no longer retrievable.
     */
    @JavascriptInterface
    public void registerVehicleLocationListener(final String callback, final String errorCallback) {
        startVehicleLocationUpdates();
        synchronized (this) {
            vehicleLocationListening = true;
            vehicleLocationCallback = callback;
            vehicleLocationErrorCallback = errorCallback;
        }
    }

    private void startVehicleLocationUpdates() {
        // The key 1 registration is shared by the vehicle listener and the generic listener.
        MySpinServerSdk.getInstance().registerVehicleDataListener(this, 1L);
    }

    /**
     * Unregister the LocationListener.
     */
    @JavascriptInterface
    public void unregisterVehicleLocationListener() {
        // The key 1 registration is shared with the generic listener. Vehicle updates stop here
        // only when no generic listener is active and the vehicle is the preferred source.
        if (shouldUseVehicleAsPreferredLocationSource() && !locationListening) {
            stopVehicleLocationUpdates();
        }
        synchronized (this) {
            vehicleLocationCallback = null;
            vehicleLocationErrorCallback = null;
            vehicleLocationListening = false;
        }
    }

    private void stopVehicleLocationUpdates() {
        MySpinServerSdk.getInstance().unregisterVehicleDataListenerForKey(this, 1L);
    }

    /* -------------------------------------------------------
     * Generic Location access
     * -------------------------------------------------------
     */

    /**
     * Return the current Location as a JSON String. Automatically decides if data should be taken from Vehicle or the
     * Smartphone (giving Vehicle higher priority), based on shouldUseVehicleAsPreferredLocationSource().
     * @param callback the callback that gets called after getting the current location.
     * @return the current Location in String format.
     */
    @JavascriptInterface
    public void getLocation(final String callback) {
        // The source is decided anew on every call.
        if (shouldUseVehicleAsPreferredLocationSource()) {
            getVehicleLocation(callback);
        } else {
            getPhoneLocation(callback);
        }
    }

    /**
     * Register a LocationListener to get the callback for the Vehicle or Phone location. Automatically decides if data
     * should be taken from Vehicle or the Smartphone (giving Vehicle higher priority).
     * @param callback the location callback's name. This method will get triggered
     *                 after the location reference is changed.
     * @param errorCallback the error callback's name. This method will get triggered
     *                 after the location reference is no longer retrievable.
     */
    @JavascriptInterface
    public void registerLocationListener(String callback, String errorCallback) {
        // The source is chosen once, here. useVehicleLocation ends up true exactly when the phone
        // GPS feeds the generic callback, and false when vehicle data feeds it.
        // onVehicleDataUpdate and onLocationChanged both route by that value, and it is not
        // re-evaluated if the vehicle's capability changes later.
        boolean useLocationFromVehicle = true;
        if (shouldUseVehicleAsPreferredLocationSource()) {
            startVehicleLocationUpdates();
            useLocationFromVehicle = false;
        } else {
            startPhoneLocationUpdates();
        }
        synchronized (this) {
            locationListening = true;
            useVehicleLocation = useLocationFromVehicle;
            locationCallback = callback;
            locationErrorCallback = errorCallback;
        }
    }

    /**
     * Unregister the LocationListener.
     */
    @JavascriptInterface
    public void unregisterLocationListener() {
        // The preferred source is read again here. Updates keep running if the dedicated phone or
        // vehicle listener for that source is still registered.
        if (shouldUseVehicleAsPreferredLocationSource()) {
            if (!vehicleLocationListening) {
                stopVehicleLocationUpdates();
            }
        } else {
            if (!phoneLocationListening) {
                stopPhoneLocationUpdates();
            }
        }
        synchronized (this) {
            locationListening = false;
            useVehicleLocation = false;
            locationCallback = null;
            locationErrorCallback = null;
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (MySpinBridge.this) {
                    // A phone fix goes to the dedicated phone callback. It reaches the generic
                    // callback only while useVehicleLocation is true, which is while the phone is
                    // that listener's source.
                    String[] callbacks = {
                            phoneLocationCallback,
                            useVehicleLocation ? locationCallback : null};
                    for (String callback : callbacks) {
                        if (callback != null && !callback.isEmpty()) {
                            sendLocation(callback, location);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    /**
     * Start route guidance and navigation to the specified location.
     * @param callback callback to the start route guidance function
     * @param latitude the latitude value of the destination.
     * @param longitude the longitude value of the destination.
     * @param description an additional description of the destination.
     */
    @JavascriptInterface
    public void initiateNavigationByLocation(final String callback,
                                             double latitude,
                                             double longitude,
                                             String description) {
        // "MySpinApp" is only the provider label on the Location. Only latitude and longitude are
        // set, with no time or accuracy.
        Location locationData = new Location("MySpinApp");
        locationData.setLatitude(latitude);
        locationData.setLongitude(longitude);
        try {
            resolveBooleanPromise(callback,
                    MySpinServerSdk.getInstance().initiateNavigationByLocation(locationData, description));
        } catch (SdkException e) {
            e.printStackTrace();
            Log.w("MS-HTML:Bridge", "initiateNavigationByLocation failed: " + e.toString());
            rejectPromise(callback, "Problem during processing request: initiateNavigationByLocation");
        }
    }

    /**
     * Start route guidance and navigation to the specified address.
     * @param callback callback to the start route guidance function
     * @param country the country name of the destination.
     * @param region the region name of the destination.
     * @param city the city name of the destination.
     * @param postcode the postcode of the destination.
     * @param street the street name of the destination.
     * @param crossstreet the crossstreet name of the destination.
     * @param houseno the house number name of the destination.
     * @param description an additional description of the destination.
     */
    @JavascriptInterface
    public void initiateNavigationByAddress(final String callback,
                                            String country,
                                            String region,
                                            String city,
                                            String postcode,
                                            String street,
                                            String crossstreet,
                                            String houseno,
                                            String description) {
        try {
            Bundle address = new Bundle();
            address.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_COUNTRY", country);
            address.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_REGION", region);
            address.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_CITY", city);
            address.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_POSTCODE", postcode);
            address.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_STREET", street);
            address.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_CROSSSTREET", crossstreet);
            address.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_HOUSENO", houseno);
            address.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_DESCRIPTION", description);

            // Replaces the null description stored just above with an empty string. The other
            // fields are stored as given, including null.
            if (description == null) {
                address.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_DESCRIPTION", "");
            }
            resolveBooleanPromise(callback, MySpinServerSdk.getInstance().initiateNavigationByAddress(address));
        } catch (SdkException e) {
            e.printStackTrace();
            Log.w("MS-HTML:Bridge", "initiateNavigationByAddress failed: " + e.toString());
            rejectPromise(callback, "Problem during processing request: initiateNavigationByAddress");
        }
    }

    /**
     * Start phone call to the specified contact.
     * @param callback callback to the phone call function
     * @param number the phone number of the contact.
     * @param name the name of the contact.
     */
    @JavascriptInterface
    public void initiatePhoneCall(final String callback, String number, String name) {
        try {
            resolveBooleanPromise(callback, MySpinServerSdk.getInstance().initiatePhoneCall(name, number));
        } catch (SdkException e) {
            e.printStackTrace();
            rejectPromise(callback, "Problem during processing request: initiatePhoneCall");
        }
    }

    /**
     * Register a AudioFocusListener to get the callback for the Audio Focus State.
     * @param callback the Audio Focus callback's name. This method will get triggered
     *                 after the android focus state is changed.
     */
    @JavascriptInterface
    public void registerAudioFocusListener(final String callback) {
        // An event posted before the name is stored reads it only when it runs on mainHandler, by
        // which time the name is set.
        MySpinServerSdk.getInstance().registerAudioFocusListener((AudioFocusListener) this);
        synchronized (this) {
            audioFocusCallback = callback;
        }
    }

    /**
     * Unregister the AudioFocusListener.
     */
    @JavascriptInterface
    public void unregisterAudioFocusListener() {
        MySpinServerSdk.getInstance().unregisterAudioFocusListener((AudioFocusListener) this);
        synchronized (this) {
            audioFocusCallback = null;
        }
    }

    /**
     * Request focus for the audio manager.
     * @param type the type of the audio focus.
     * @param gain the gain of the audio focus.
     */
    @JavascriptInterface
    public void requestAudioFocus(int type, int gain) {
        // There is no promise here: failures are only logged, so JavaScript gets no feedback
        // either way.
        try {
            MySpinServerSdk.getInstance().requestAudioFocus(AudioType.fromValue(type), gain);
        } catch (SdkException e) {
            e.printStackTrace();
            Log.w("MS-HTML:Bridge", "requestAudioFocus failed: " + e.toString());
        }
    }

    /**
     * Requests the audio focus to be released.
     * @param type the type of the audio focus.
     */
    @JavascriptInterface
    public void releaseAudioFocus(int type) {
        try {
            MySpinServerSdk.getInstance().releaseAudioFocus(AudioType.fromValue(type));
        } catch (SdkException e) {
            e.printStackTrace();
            Log.w("MS-HTML:Bridge", "releaseAudioFocus failed: " + e.toString());
        }
    }

    @Override
    public void onAudioFocusChanged(final AudioType type,
                                    final AudioFocusEvent state,
                                    final AudioFocusReason source) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (MySpinBridge.this) {
                    if (audioFocusCallback != null && !audioFocusCallback.isEmpty()) {
                        // Type, state and source are sent as their numeric getValue results.
                        webView.loadUrl("javascript:" + audioFocusCallback
                                + "(" + type.getValue() + ", " + state.getValue() + ", " + source.getValue() + ")");
                    }
                }
            }
        });
    }

    /**
     * @param callback the callback that gets called after getting the screen size.
     * @return the screen size of the virtual display in a JSON object with 'width' and 'height'
     * properties (in pixels).
     */
    @JavascriptInterface
    public void getScreenSize(final String callback) {
        Point screenSize;
        try {
            // The virtual display size is sent as a JSON string, for example
            // '{"width":800,"height":480}'.
            screenSize = MySpinServerSdk.getInstance().getScreenSize();
            int width = screenSize.x;
            int height = screenSize.y;

            JSONObject screenSizeObject = new JSONObject();
            screenSizeObject.put("width", width);
            screenSizeObject.put("height", height);

            resolveStringPromise(callback, screenSizeObject.toString());
        } catch (SdkException | JSONException e) {
            e.printStackTrace();
            Log.w("MS-HTML:Bridge", "getScreenWidth failed: " + e.toString());
            rejectPromise(callback, "Problem during processing request: getScreenSize");
        }
    }

    /**
     * @param callback the callback that gets called after getting the screen size.
     * @return the physical (native) screen size of this device in a JSON object with
     * 'width' and 'height' properties.
     */
    @JavascriptInterface
    public void getPhysicalScreenSize(String callback) {
        try {
            // The SDK is queried twice, once for each axis.
            int width = MySpinServerSdk.getInstance().getPhysicalScreenSize().x;
            int height =  MySpinServerSdk.getInstance().getPhysicalScreenSize().y;

            JSONObject screenSizeObject = new JSONObject();
            screenSizeObject.put("width", width);
            screenSizeObject.put("height", height);

            resolveStringPromise(callback, screenSizeObject.toString());
        } catch (SdkException | JSONException e) {
            e.printStackTrace();
            Log.w("MS-HTML:Bridge", "getPhysicalScreenWidth failed: " + e.toString());
            rejectPromise(callback, "Problem during processing request: getPhysicalScreenSize");
        }
    }

    /**
     * @param callback the callback that gets called after getting the pixel ratio.
     * @return the scale factor for the currently used display.
     */
    @JavascriptInterface
    public void getDevicePixelRatio(String callback) {
        try {
            Point screenSize = MySpinServerSdk.getInstance().getScreenSize();
            Point screenSizePhysical = MySpinServerSdk.getInstance().getPhysicalScreenSize();

            int virtualDisplayHeight = screenSize.y;
            int virtualDisplayWidth = screenSize.x;
            int physicalDisplayHeight = screenSizePhysical.y;
            int physicalDisplayWidth = screenSizePhysical.x;

            double pixelRatio = BridgeJsonFormatter.calculateDevicePixelRatio(virtualDisplayWidth,
                    virtualDisplayHeight, physicalDisplayWidth, physicalDisplayHeight);

            resolveDoublePromise(callback, pixelRatio);
        } catch (SdkException e) {
            e.printStackTrace();
            Log.w("MS-HTML:Bridge", "getDevicePixelRatio failed: " + e.toString());
            rejectPromise(callback, "Problem during processing request: getDevicePixelRatio");
        }
    }

    /* -------------------------------------------------------
     * Virtual Keyboard
     * -------------------------------------------------------
     */

    /**
     * @param inputFieldOptions input text filed's options.
     * @param data keyboard text.
     */
    @JavascriptInterface
    public void showKeyboard(final String inputFieldOptions, final String data) {
        // If either argument is null, the call is ignored and JavaScript gets no callback.
        if (inputFieldOptions != null && data != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    keyboardEditText.setImeOptions(BridgeJsonFormatter.parseImeOptions(inputFieldOptions));

                    keyboardEditText.setText(data);
                    // The cursor is placed at the end so that typing appends to the preset text.
                    keyboardEditText.setSelection(keyboardEditText.getText().length());
                    keyboardEditText.showKeyboard();
                }
            });
        }
    }

    /**
     * Hide virtual keyboard.
     */
    @JavascriptInterface
    public void hideKeyboard() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Focus moves to the WebView first, so the edit text is no longer focused when the
                // keyboard hides.
                webView.requestFocus();
                keyboardEditText.hideKeyboard();
            }
        });
    }

    /**
     * Register a KeyboardStateChangeListener to determine the state of the keyboard (shown or hidden).
     * @param callback the keyboard state callback's name. This method will get triggered
     *                 after the state of the keyboard is updated. For {@code true} keyboard is shown;
     *                 For {@code false} keyboard is hidden.
     */
    @JavascriptInterface
    public void registerKeyboardStateChangeListener(final String callback) {
        synchronized (this) {
            this.keyboardStateCallback = callback;
        }
    }

    /**
     * Unregister the KeyboardStateChangeListener.
     */
    @JavascriptInterface
    public void unregisterKeyboardStateChangeListener() {
        synchronized (this) {
            this.keyboardStateCallback = null;
        }
    }

    /**
     * Register a TextWatcher for the displayed input text.
     * @param textWatcherCallback the keyboard text watcher's callback name. This method will get triggered
     *                            after the keyboard input text is changed.
     */
    @JavascriptInterface
    public void registerTextWatcher(final String textWatcherCallback) {
        synchronized (this) {
            this.textWatcherCallback = textWatcherCallback;
        }
    }

    /**
     * Unregister the keyboard's TextWatcher.
     */
    @JavascriptInterface
    public void unregisterTextWatcher() {
        synchronized (this) {
            this.textWatcherCallback = null;
        }
    }

    /**
     * Register a keyboard's submit button listener.
     * @param submitButtonCallback the keyboard's submit button listener's callback name.
     *                             This method will get triggered after the value of the input text is submitted.
     */
    @JavascriptInterface
    public void registerSubmitButtonListener(final String submitButtonCallback) {
        synchronized (this) {
            this.submitButtonCallback = submitButtonCallback;
        }
    }

    /**
     * Unregister the submit button listener.
     */
    @JavascriptInterface
    public void unregisterSubmitButtonListener() {
        synchronized (this) {
            this.submitButtonCallback = null;
        }
    }

    void onKeyboardStateChanged(final boolean keyboardVisible) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (MySpinBridge.this) {
                    // When the keyboard closes while the edit text still holds focus, focus
                    // returns to the WebView. The edit text then stops being focusable in touch
                    // mode, so touching the page does not hand it focus again.
                    if (!keyboardVisible && keyboardEditText.isFocused()) {
                        webView.requestFocus();
                        keyboardEditText.setFocusableInTouchMode(false);
                    }
                    if (keyboardStateCallback != null && !keyboardStateCallback.isEmpty()) {
                        webView.loadUrl("javascript:" + keyboardStateCallback
                                + "(" + keyboardVisible + ")");
                    }
                }
            }
        });
    }

    /* -------------------------------------------------------
     * Focus Control
     * -------------------------------------------------------
     */

    /**
     * Register a FocusControlListener to get the callback for the focus control event.
     *
     * @param callback the focus control callback's name.
     *                 This method will get triggered after the android focus control state is changed.
     */
    @JavascriptInterface
    public void registerFocusControlListener(final String callback) {
        synchronized (this) {
            this.focusControlCallback = callback;
        }
    }

    /**
     * Unregister the FocusControlListener.
     */
    @JavascriptInterface
    public void unregisterFocusControlListener() {
        synchronized (this) {
            this.focusControlCallback = null;
        }
    }

    void notifyFocusControlEvent(final MySpinFocusControlEvent event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (MySpinBridge.this) {
                    if (focusControlCallback != null && !focusControlCallback.isEmpty()) {
                        // The event is sent as a quoted JSON string.
                        String focusState = BridgeJsonFormatter.focusControlEventToJson(event);
                        webView.loadUrl(
                                "javascript:" + focusControlCallback + "('" + focusState + "')");
                    }
                }
            }
        });
    }

    /**
     * Starts the default launcher application of the HMI.
     */
    @JavascriptInterface
    public void openLauncher() {
        try {
            MySpinServerSdk.getInstance().openLauncher();
        } catch (SdkException e) {
            e.printStackTrace();
            Log.w("MS-HTML:Bridge", "openLauncher failed: " + e.toString());
        }
    }

    /**
     * @param callback the callback that gets called after getting the focus control capabilities.
     * @return the focus control capabilities.
     */
    @JavascriptInterface
    public void getFocusControlCapabilities(String callback) {
        try {
            // The capabilities value is inserted through String.valueOf without quotes, so its
            // string form must be a valid JavaScript expression.
            resolvePromise(callback, MySpinServerSdk.getInstance().getFocusControlCapabilities());
        } catch (SdkException e) {
            e.printStackTrace();
            Log.w("MS-HTML:Bridge", "getFocusControlCapabilities failed: " + e.toString());
            rejectPromise(callback, "Problem during processing request: getFocusControlCapabilities");
        }
    }

    /**
     * Check if navigation capabilities are supported.
     *
     * @param callback the callback that gets called after getting the navigation availability.
     * @return {@code true} if a free navigation application is present, {@code false} otherwise.
     */
    @JavascriptInterface
    public void getNavigationCapabilityState(String callback) {
        try {
            resolveBooleanPromise(callback, MySpinServerSdk.getInstance().getNavigationCapabilityState());
        } catch (SdkException e) {
            e.printStackTrace();
            Log.w("MS-HTML:Bridge", "getNavigationCapabilityState failed: " + e.toString());
            rejectPromise(callback, "Problem during processing request: getNavigationCapabilityState");
        }
    }

    /**
     * Check if audio handling is supported.
     *
     * @param callback the callback that gets called after getting the audio handling availability.
     * @return {@code true} if audio input is enabled, {@code false} otherwise.
     */
    @JavascriptInterface
    public void hasAudioHandlingCapability(String callback) {
        try {
            resolveBooleanPromise(callback, MySpinServerSdk.getInstance().hasAudioHandlingCapability());
        } catch (SdkException e) {
            e.printStackTrace();
            Log.w("MS-HTML:Bridge", "hasAudioHandlingCapability failed: " + e.toString());
            rejectPromise(callback, "Problem during processing request: hasAudioHandlingCapability");
        }
    }

    /**
     * Determines if phone call capabilities are supported.
     *
     * @param callback the callback that gets called after getting the phone status.
     * @return {@code true} if a free phone call application is present, {@code false} otherwise.
     */
    @JavascriptInterface
    public void hasPhoneCallCapability(String callback) {
        try {
            resolveBooleanPromise(callback, MySpinServerSdk.getInstance().hasPhoneCallCapability());
        } catch (SdkException e) {
            e.printStackTrace();
            Log.w("MS-HTML:Bridge", "hasPhoneCallCapability failed: " + e.toString());
            rejectPromise(callback, "Problem during processing request: hasPhoneCallCapability");
        }
    }

    /**
     * Check if position information is supported.
     *
     * @param callback the callback that gets called after getting the position update availability.
     * @return {@code true} if the HMI supports position update, otherwise returns {@code false}.
     */
    @JavascriptInterface
    public void hasPositionInformationCapability(String callback) {
        try {
            resolveBooleanPromise(callback, MySpinServerSdk.getInstance().hasPositionInformationCapability());
        } catch (SdkException e) {
            e.printStackTrace();
            Log.w("MS-HTML:Bridge", "hasPositionInformationCapability failed: " + e.toString());
            rejectPromise(callback, "Problem during processing request: hasPositionInformationCapability");
        }
    }

    /**
     * Check if focus control is needed.
     *
     * @param callback the callback that gets called after getting the focus control requirement.
     * @return {@code true} if focus changes should be rendered.
     */
    @JavascriptInterface
    public void requiresFocusControl(String callback) {
        try {
            resolveBooleanPromise(callback, MySpinServerSdk.getInstance().requiresFocusControl());
        } catch (SdkException e) {
            e.printStackTrace();
            Log.w("MS-HTML:Bridge", "requiresFocusControl failed: " + e.toString());
            rejectPromise(callback, "Problem during processing request: requiresFocusControl");
        }
    }

    /**
     * Determine if the vehicle is registered as a Two Wheeler.
     *
     * @param callback the callback that gets called after getting the two wheeler state.
     * @return {@code true} if vehicle supports two wheeler system, otherwise returns {@code false}
     */
    @JavascriptInterface
    public void isTwoWheeler(String callback) {
        try {
            resolveBooleanPromise(callback, MySpinServerSdk.getInstance().isTwoWheeler());
        } catch (SdkException e) {
            e.printStackTrace();
            Log.w("MS-HTML:Bridge", "isTwoWheeler failed: " + e.toString());
            rejectPromise(callback, "Problem during processing request: isTwoWheeler");
        }
    }

    /* -------------------------------------------------------
     * Helper
     * -------------------------------------------------------
     */

    private void resolvePromise(final String callback, final Object result) {
        // The result is inserted unquoted, so it must already be a JavaScript expression, such as
        // the JSON from locationToJson. A null result becomes the literal null through
        // String.valueOf.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" +
                        "mySPINBridge.resolvePromise('" + callback + "', " + String.valueOf(result) + ", null)");
            }
        });
    }

    /**
     * The result reaches JavaScript as a string inside single quotes, not as an object. JSON sent
     * this way, such as screen sizes and vehicle data, has to be parsed on the JavaScript side.
     */
    private void resolveStringPromise(final String callback, final String result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" +
                        "mySPINBridge.resolvePromise('" + callback + "', '" + result + "', null)");
            }
        });
    }

    private void resolveBooleanPromise(final String callback, final boolean result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" +
                        "mySPINBridge.resolvePromise('" + callback + "', " + result + ", null)");
            }
        });
    }

    private void resolveIntPromise(final String callback, final int result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" +
                        "mySPINBridge.resolvePromise('" + callback + "', " + result + ", null)");
            }
        });
    }

    /**
     * Concatenating a double yields text such as 1.5 or 1.0E10, both valid JavaScript numbers. NaN
     * and Infinity print as NaN and Infinity, which JavaScript also reads as numbers.
     */
    private void resolveDoublePromise(final String callback, final double result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" +
                        "mySPINBridge.resolvePromise('" + callback + "', " + result + ", null)");
            }
        });
    }

    /**
     * One JavaScript entry point serves both outcomes: a rejection passes a null result and the
     * message as the third argument.
     */
    private void rejectPromise(final String callback, final String errorMsg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" +
                        "mySPINBridge.resolvePromise('" + callback + "', null, '" + errorMsg + "')");
            }
        });
    }

}
