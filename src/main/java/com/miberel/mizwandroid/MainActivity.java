/*
 * Turns rotation-vector events and GPS fixes into readouts on the overlay, and opens the settings
 * from the menu. onCreate looks up the overlay and the sensor and location services, and asks for
 * both location permissions when fine location is not granted. onResume registers for
 * rotation-vector events and, with permission, seeds the position from the last GPS fix and asks
 * for further fixes; onPause removes both listeners. Fixes only update the stored latitude and
 * longitude, and each sensor event turns the rotation into the camera's heading and altitude,
 * computes the qibla for the stored position and hands everything to the overlay.
 */
package com.miberel.mizwandroid;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Feeds the overlay from the rotation-vector sensor and the location, and opens the settings.
 */
public class MainActivity extends Activity implements SensorEventListener, LocationListener {

    private SensorOverlay overlay;
    private SensorManager sensorManager;
    private LocationManager locationManager;
    private final QiblaCalculator qiblaCalculator = new QiblaCalculator();
    /**
     * Degrees, written only by onLocationChanged; both stay 0 until a fix arrives, so earlier
     * readings compute the qibla for 0°, 0°.
     */
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        overlay = findViewById(R.id.overlay);
        sensorManager = getSystemService(SensorManager.class);
        locationManager = getSystemService(LocationManager.class);
        // The activity resumes when the permission dialog closes, and onResume starts the updates.
        if (!hasLocationPermission())
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    /**
     * Only fine location is checked, so a grant of coarse location alone leaves onResume without
     * location updates.
     */
    private boolean hasLocationPermission() {
        return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                SensorManager.SENSOR_DELAY_UI);
        if (hasLocationPermission()) {
            // Seeds the position at once, so the first readings need not wait for a new fix; this
            // is null when GPS has no stored fix.
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) onLocationChanged(last);
            // At most one fix per 1000 ms with no minimum distance, delivered on the main thread's
            // looper because this runs on it.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registrations in onResume, so no events arrive while the activity is
        // paused.
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The overlay is not redrawn here; a new position shows only with the next sensor event.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    // Abstract in LocationListener before API 30
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] r = new float[9];
        float[] orientation = new float[3];
        SensorManager.getRotationMatrixFromVector(r, event.values);
        // orientation gets azimuth, pitch and roll in radians; only pitch and roll are passed on
        // below.
        SensorManager.getOrientation(r, orientation);
        // The back camera looks along the device's -z axis; r's third column is that axis in
        // east, north, up coordinates.
        double azimuth = (Math.toDegrees(Math.atan2(-r[2], -r[5])) + 360) % 360;
        // r[8] is the up component of the device's z axis, so the camera axis points up by -r[8]:
        // held upright r[8] is 0 and altitude 0, lying screen up r[8] is 1 and altitude -90.
        double altitude = Math.toDegrees(Math.asin(-r[8]));
        // Longitude comes first in this call.
        double qibla = qiblaCalculator.calculateQibla(longitude, latitude);
        // Argument order: camera heading, camera altitude, roll in degrees, latitude, longitude,
        // qibla, then pitch in degrees.
        overlay.update(azimuth, altitude, Math.toDegrees(orientation[2]), latitude, longitude, (float) qibla,
                Math.toDegrees(orientation[1]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The only item, so onOptionsItemSelected needs no check of which one was picked.
        menu.add(R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, SettingsActivity.class));
        return true;
    }
}
