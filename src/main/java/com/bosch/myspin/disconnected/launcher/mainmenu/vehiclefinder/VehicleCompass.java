package com.bosch.myspin.disconnected.launcher.mainmenu.vehiclefinder;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The compass to add the direction to the vehicle finder
 */
class VehicleCompass implements SensorEventListener {

    // data to create the compasses animation
    private float bearing;
    private float lastBearing;

    // the arrow image view
    private ImageView arrowView;

    // sensor manager
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

    // filter data
    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];

    // locations
    private Location fromLocation;
    private Location toLocation;

    /** Standard constructor */
    VehicleCompass(Context context) {
        // get the sensors
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    /** Start to listen to sensor events */
    public void start() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    /** Stop to listen to sensor events */
    public void stop() {
        // This removes the listener from both sensors at once.
        sensorManager.unregisterListener(this);
    }

    /** Update the arrow using the current bearing */
    private void updateArrow() {
        if (arrowView == null) {
            Log.w("MySpin:VehicleCompass", "arrow view is not set");
            return;
        }

        // rotate the arrow around its center from the last to the new bearing (negated)
        final RotateAnimation animation = new RotateAnimation(-lastBearing,
                -bearing,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        lastBearing = bearing;

        // Set the animation's parameters
        animation.setDuration(500);
        animation.setRepeatCount(0);
        animation.setFillAfter(true);

        // Start the animation
        arrowView.startAnimation(animation);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Callbacks from both sensors update the shared filter arrays and bearing fields.
        synchronized (this) {
            // lowpass filter to filter out sudden jumps,
            // also use 3% of the current sensor
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // The filtered values start at zero and reach the real reading only gradually. A
                // constant 9.81 gives about 0.29 after the first event.
                gravity[0] = 0.97f * gravity[0] + (1 - 0.97f) * event.values[0];
                gravity[1] = 0.97f * gravity[1] + (1 - 0.97f) * event.values[1];
                gravity[2] = 0.97f * gravity[2] + (1 - 0.97f) * event.values[2];
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic[0] = 0.97f * geomagnetic[0] + (1 - 0.97f) * event.values[0];
                geomagnetic[1] = 0.97f * geomagnetic[1] + (1 - 0.97f) * event.values[1];
                geomagnetic[2] = 0.97f * geomagnetic[2] + (1 - 0.97f) * event.values[2];
            }

            float R[] = new float[9];
            float I[] = new float[9];
            // getRotationMatrix() writes R and returns false when it cannot compute a matrix. In
            // that case, or while either location is missing, the arrow is not moved.
            if (fromLocation != null && toLocation != null
                    && SensorManager.getRotationMatrix(R, I, gravity, geomagnetic)) {
                // get the bearing in degrees to the location
                float location = fromLocation.bearingTo(toLocation);

                // compute the declination
                GeomagneticField geoField = new GeomagneticField((float) fromLocation.getLatitude(),
                        (float) fromLocation.getLongitude(),
                        0,
                        System.currentTimeMillis());
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);

                // azimuth in degrees, corrected by the declination
                float azimuth = (float) Math.toDegrees(orientation[0]);
                azimuth = geoField.getDeclination() + azimuth;

                // compensate the north / location
                bearing = azimuth - location;
                // set bearing from -180 to 180 to 0 to 360
                bearing = (bearing + 360) % 360;

                // update the arrow view
                updateArrow();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    /**
     * Set the locations to compute the bearing between.
     *
     * @param fromLoc
     *            The first location
     * @param toLoc
     *            The second location
     */
    void setLocations(Location fromLoc, Location toLoc) {
        this.fromLocation = fromLoc;
        this.toLocation = toLoc;
    }

    /** Set the arrow view */
    void setArrowView(ImageView arrowView) {
        this.arrowView = arrowView;
    }

}
