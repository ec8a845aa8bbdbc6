package com.miberel.mizwandroid;

/**
 * Arguments are taken longitude first.
 */
public class QiblaCalculator {

    // Great-circle bearing from the given position to the Kaaba (longitude 39.826167), in degrees from north
    public double calculateQibla(double longtitude, double lattitude) {
        // Longitude difference in radians.
        double long_diff = (39.826167 - longtitude) * 2 * Math.PI / 360;
        double y = Math.sin(long_diff);
        double x = Math.cos((lattitude) * 2 * Math.PI / 360) * Math.tan(0.37389315900848524) -
                Math.sin((lattitude) * 2 * Math.PI / 360) * Math.cos(long_diff);
        double qibla_direction = Math.atan2(y, x) * 180 / Math.PI;

        // atan2 returns (-180, 180], so negatives are shifted into [0, 360), e.g. -45 → 315.
        if (qibla_direction < 0)
            qibla_direction += 360;
        return qibla_direction;
    }
}
