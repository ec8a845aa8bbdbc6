/*
 * Robolectric tests that drive SensorOverlay directly: setUp stores a calibration of 10 in the
 * default preferences, builds the view and measures it, and each test calls update and then draws
 * onto a RecordingCanvas to read the texts, bitmap centres and cross arms. Preferences are changed
 * between updates and take effect on the next update; the tests cover the readouts, the ephemeris
 * rows, the cross styles, the qibla beep and the Kaaba marker's offset.
 */
package com.miberel.mizwandroid;

import static com.miberel.mizwandroid.RecordingCanvas.drawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.MeasureSpec;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SensorOverlayTest {

    private SharedPreferences prefs;
    private SensorOverlay overlay;

    @Before
    public void setUp() {
        // The host's media info, without which MediaPlayer.create gives null under Robolectric
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Context context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the overlay sees the calibration from its first update.
        prefs.edit().putFloat("calibration_value", 10f).commit();
        overlay = new SensorOverlay(context, null);
        // The measured width of 1920 puts the screen centre at 960, which the marker test relies
        // on.
        overlay.measure(MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY));
    }

    /**
     * Fixed altitude 12.34, latitude 21.5 and longitude 39.8, with roll and pitch 0; only heading
     * and qibla vary.
     */
    private List<String> textsAt(double azimuth, float qibla) {
        overlay.update(azimuth, 12.34, 0, 21.5, 39.8, qibla, 0);
        return drawn(overlay).texts;
    }

    @Test
    public void readoutsShowCorrectedHeadingAndPosition() {
        // Heading 5 minus the calibration 10 is -5, shown wrapped as "355.0°" with the letter N.
        List<String> texts = textsAt(5, 100f);
        assertTrue(texts.contains("355.0°"));
        assertTrue(texts.contains("N"));
        assertTrue(texts.contains(": 39.8000°"));
        assertTrue(texts.contains(": 21.5000°"));
        assertTrue(texts.contains(": 100.0°"));
        assertTrue(texts.contains(": 10.0°"));
        // The altitude 12.34 is shown to one decimal.
        assertTrue(texts.contains("12.3°"));

        // With the correction off, heading 100 is shown as given, with the letter E.
        prefs.edit().putBoolean("boolean_applyazcorrection_pref", false).commit();
        texts = textsAt(100, 100f);
        assertTrue(texts.contains("100.0°"));
        assertTrue(texts.contains("E"));
    }

    @Test
    public void ephemerisRowsFollowPreference() {
        // The ephemeris rows are drawn by default.
        assertTrue(textsAt(5, 100f).contains("Moon azimuth | altitude"));
        prefs.edit().putBoolean("boolean_ephemeris_pref", false).commit();
        List<String> texts = textsAt(5, 100f);
        assertFalse(texts.contains("Sun azimuth | altitude"));
        assertFalse(texts.contains("Moon azimuth | altitude"));
    }

    @Test
    public void crossFollowsStyle() {
        // Styles "1", "2" and "0" draw 2, 4 and 0 red arms, checked in that order on one overlay.
        String[] styles = {"1", "2", "0"};
        int[] lines = {2, 4, 0};
        for (int i = 0; i < styles.length; i++) {
            prefs.edit().putString("select_crossfinder_style", styles[i]).commit();
            overlay.update(5, 0, 0, 0, 0, 0f, 0);
            assertEquals(lines[i], drawn(overlay).crossLines);
        }
    }

    @Test
    public void beepsOnceWhenHeadingMeetsQibla() {
        // Corrected, 110.2 is 100.2, only 0.2° from the qibla of 100, yet the beep stays off until
        // its preference is set.
        textsAt(110.2, 100f);
        assertFalse("beep is off by default", overlay.beepPlayer.isPlaying());
        prefs.edit().putBoolean("boolean_beepqibla_pref", true).commit();
        // Corrected, 105 is 95, 5° off the qibla, too far for a beep.
        textsAt(105, 100f);
        assertFalse(overlay.beepPlayer.isPlaying());
        textsAt(110.2, 100f);
        assertTrue(overlay.beepPlayer.isPlaying());
        // Pausing resets isPlaying, so the next check shows only whether a new beep was started.
        overlay.beepPlayer.pause();
        textsAt(110.2, 100f);
        assertFalse("no second beep within 3 s", overlay.beepPlayer.isPlaying());
    }

    @Test
    public void beepsAfterDetachAndReattach() {
        prefs.edit().putBoolean("boolean_beepqibla_pref", true).commit();
        // Attaching, detaching and reattaching the overlay must leave the beep still able to play.
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setContentView(overlay);
        activity.setContentView(new View(activity));
        activity.setContentView(overlay);
        textsAt(110.2, 100f);
        assertTrue(overlay.beepPlayer.isPlaying());
    }

    @Test
    public void kaabaMarkerCentredWhenHeadingMeetsQibla() {
        // calibration_value 10 is subtracted: the corrected headings are 129.8 and 124.8
        overlay.update(139.8, 0, 0, 0, 0, 129.8f, 0);
        // 139.8 less 10 equals the qibla of 129.8, so the first bitmap is centred on the screen at
        // 960.
        assertEquals(960, drawn(overlay).bitmapCentres.get(0), 0.5);
        overlay.update(134.8, 0, 0, 0, 0, 129.8f, 0);
        // The corrected heading is 5° short of the qibla and the marker sits 120 px right of
        // centre, 24 px per degree.
        assertEquals(960 + 120, drawn(overlay).bitmapCentres.get(0), 0.5);
    }
}
