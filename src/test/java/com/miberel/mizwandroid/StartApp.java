package com.miberel.mizwandroid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the app in Robolectric, its host here (README: mvn -B test -Dtest=StartApp), with
 * Robolectric's stand-ins for what a phone provides: a rotation-vector sensor, a location fix and
 * media info for the beep. Sends one reading and prints what the overlay draws.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static Sensor rotationVector;

    static MainActivity launch(Location lastFix) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        rotationVector = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(rotationVector);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, lastFix);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** A rotation-vector reading: the back camera at this heading and altitude, in degrees. */
    static void sendReading(double heading, double altitude) {
        // Upright (90° about x, plus the altitude), then turned clockwise by the heading about up
        double h = Math.toRadians(-heading) / 2, t = Math.toRadians(90 + altitude) / 2;
        float[] quaternion = {(float) (Math.cos(h) * Math.sin(t)), (float) (Math.sin(h) * Math.sin(t)),
                (float) (Math.sin(h) * Math.cos(t)), (float) (Math.cos(h) * Math.cos(t))};
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotationVector)
                        .setValues(quaternion).setTimestamp(1).build());
    }

    @Test
    public void start() {
        MainActivity activity = launch(fix(51.5072, -0.1276));
        sendReading(250, 10);
        System.out.println("The overlay draws: " + RecordingCanvas.drawn(activity.findViewById(R.id.overlay)).texts);
    }
}
