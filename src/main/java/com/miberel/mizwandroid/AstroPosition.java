package com.miberel.mizwandroid;

import org.shredzone.commons.suncalc.MoonPosition;
import org.shredzone.commons.suncalc.SunPosition;

/**
 * Sun and moon positions for a UTC date and time at a place, computed by commons-suncalc.
 * Longitude and latitude are taken in radians, longitude first, and the results are radians,
 * azimuth from north through east.
 */
public class AstroPosition {

    public double sunAzimuth;
    public double sunAltitude;
    public double moonAzimuth;
    public double moonAltitude;

    private final int year, month, date, hour, min, sec;
    private final double longitude, latitude;

    // month is 1-12
    public AstroPosition(int year, int month, int date, int hour, int min, int sec, double longitude, double latitude) {
        this.year = year;
        this.month = month;
        this.date = date;
        this.hour = hour;
        this.min = min;
        this.sec = sec;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public void calculate() {
        double lat = Math.toDegrees(latitude);
        double lng = Math.toDegrees(longitude);
        SunPosition sun = SunPosition.compute().utc().on(year, month, date, hour, min, sec).at(lat, lng).execute();
        MoonPosition moon = MoonPosition.compute().utc().on(year, month, date, hour, min, sec).at(lat, lng).execute();
        sunAzimuth = Math.toRadians(sun.getAzimuth());
        sunAltitude = Math.toRadians(sun.getAltitude());
        moonAzimuth = Math.toRadians(moon.getAzimuth());
        moonAltitude = Math.toRadians(moon.getAltitude());
    }
}
