/*
 * Robolectric tests that run the whole activity with StartApp's helpers: launch with a last GPS
 * fix, send synthetic rotation-vector readings, and read what the overlay draws onto a
 * RecordingCanvas. The first checks the heading, compass letter, altitude, position and qibla
 * readouts, then that a new fix shows on the next reading; the second opens the settings from the
 * menu, changes the cross style and counts the red cross arms.
 */
package com.miberel.mizwandroid;

import static com.miberel.mizwandroid.RecordingCanvas.drawn;
import static com.miberel.mizwandroid.StartApp.fix;
import static com.miberel.mizwandroid.StartApp.launch;
import static com.miberel.mizwandroid.StartApp.sendReading;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.ListPreference;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void overlayShowsHeadingPositionAndQiblaFromReadings() {
        // London, latitude then longitude; its qibla shows as 119.0° below.
        MainActivity activity = launch(fix(51.5072, -0.1276));
        SensorOverlay overlay = activity.findViewById(R.id.overlay);
        // Heading 250 reads back as "250.0°" with the letter W, and altitude 10 as "10.0°".
        sendReading(250, 10);
        List<String> texts = drawn(overlay).texts;
        assertTrue(texts.contains("250.0°"));
        assertTrue(texts.contains("W"));
        assertTrue(texts.contains("10.0°"));
        assertTrue(texts.contains(": -0.1276°"));
        assertTrue(texts.contains(": 51.5072°"));
        assertTrue(texts.contains(": 119.0°"));

        // A location update: Jakarta, qibla 295.2°
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix(-6.2088, 106.8456));
        // Runs the main looper so the simulated fix reaches onLocationChanged.
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh reading is needed because the fix alone does not redraw the overlay.
        sendReading(250, 10);
        assertTrue(drawn(overlay).texts.contains(": 295.2°"));
    }

    @Test
    public void settingsChangeTheCrossOnNextReading() {
        MainActivity activity = launch(fix(51.5072, -0.1276));
        SensorOverlay overlay = activity.findViewById(R.id.overlay);
        sendReading(250, 10);
        // The default style draws two red arms.
        assertEquals(2, drawn(overlay).crossLines);

        // Item 0 is the only menu item; its click leaves the settings intent to be read back.
        shadowOf(activity).clickMenuItem(0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        ((ListPreference) settingsActivity.findPreference("select_crossfinder_style")).setValue("2");
        // The style written by the preference takes effect on this next reading without restarting
        // MainActivity.
        sendReading(250, 10);
        assertEquals(4, drawn(overlay).crossLines);
    }
}
