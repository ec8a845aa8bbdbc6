package com.miberel.mizwandroid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AstroPositionTest {

    @Test
    public void sunAndMoonAgainstAlmanac() {
        // 2024-03-20, the March equinox: at Greenwich the Sun crosses the meridian at 12:07 UTC
        // (equation of time -7 min), due south at 90 - 51.48 + 0.2 (declination) = 38.7°.
        AstroPosition greenwich = new AstroPosition(2024, 3, 20, 12, 7, 0, 0, Math.toRadians(51.4779));
        greenwich.calculate();
        assertEquals(180, Math.toDegrees(greenwich.sunAzimuth), 0.3);
        assertEquals(38.7, Math.toDegrees(greenwich.sunAltitude), 0.3);

        // Total solar eclipse of 2024-04-08: greatest eclipse at 18:17 UTC, 25.29° N 104.14° W,
        // with the Sun at altitude 70°; the Moon stands on the Sun.
        AstroPosition eclipse = new AstroPosition(2024, 4, 8, 18, 17, 0, Math.toRadians(-104.14), Math.toRadians(25.29));
        eclipse.calculate();
        assertEquals(70, Math.toDegrees(eclipse.sunAltitude), 0.5);
        assertEquals(Math.toDegrees(eclipse.sunAzimuth), Math.toDegrees(eclipse.moonAzimuth), 0.5);
        assertEquals(Math.toDegrees(eclipse.sunAltitude), Math.toDegrees(eclipse.moonAltitude), 0.5);
    }
}
