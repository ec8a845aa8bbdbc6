/*
 * Checks calculateQibla, longitude first, against New York and Jakarta to 0.01°, including
 * Jakarta's negative atan2 result wrapped into 0 to 360.
 */
package com.miberel.mizwandroid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QiblaCalculatorTest {

    // Published qibla bearings: New York 58.48°, Jakarta 295.15° (atan2 gives -64.85 there)
    @Test
    public void bearingFromNorthInZeroTo360() {
        QiblaCalculator calculator = new QiblaCalculator();
        assertEquals(58.48, calculator.calculateQibla(-74.0060, 40.7128), 0.01);
        assertEquals(295.15, calculator.calculateQibla(106.8456, -6.2088), 0.01);
    }
}
