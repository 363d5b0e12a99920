package com.tordevio.app.navigation;

/**
 * Works out whether it is day or night at a place and time from the sun's position (the usual
 * solar-position approximation: mean anomaly, equation of centre, solar transit and the hour
 * angle of a sun 6 degrees below the horizon, i.e. civil twilight).
 */
public class TwilightCalculator {
    public static final int DAY = 0;
    public static final int NIGHT = 1;

    private static final float DEGREES_TO_RADIANS = (float) (Math.PI / 180.0f);
    private static final float J0 = 0.0009f;
    private static final float ALTITUDE_CORRECTION_CIVIL_TWILIGHT = -0.104719755f;
    private static final float C1 = 0.0334196f;
    private static final float C2 = 0.000349066f;
    private static final float C3 = 0.000005236f;
    private static final float OBLIQUITY = 0.40927971f;
    private static final long UTC_2000 = 946728000000L;

    /** Sunset of the day in question, in ms since the epoch; -1 in polar day or night. */
    public long mSunset;
    /** Sunrise of the day in question, in ms since the epoch; -1 in polar day or night. */
    public long mSunrise;
    /** DAY or NIGHT, as of the last calculation. */
    public int mState;

    /**
     * Calculates sunrise and sunset for the day of the given time at the given place, and whether
     * that time falls in the day or the night. Returns the new state.
     */
    public int calculateTwilight(long time, double latitude, double longitude) {
        final float daysSince2000 = (float) (time - UTC_2000) / 86400000f;

        final float meanAnomaly = 6.240059968f + daysSince2000 * 0.01720197f;
        final float trueAnomaly = meanAnomaly + C1 * (float) Math.sin(meanAnomaly)
                + C2 * (float) Math.sin(2 * meanAnomaly) + C3 * (float) Math.sin(3 * meanAnomaly);
        final float solarLng = trueAnomaly + 1.796593063f + (float) Math.PI;

        final double arcLongitude = -longitude / 360;
        float n = Math.round(daysSince2000 - J0 - arcLongitude);
        double solarTransitJ2000 = n + J0 + arcLongitude + 0.0053f * Math.sin(meanAnomaly)
                + -0.0069f * Math.sin(2 * solarLng);

        double solarDec = Math.asin(Math.sin(solarLng) * Math.sin(OBLIQUITY));
        final double latRad = latitude * DEGREES_TO_RADIANS;

        double cosHourAngle = (Math.sin(ALTITUDE_CORRECTION_CIVIL_TWILIGHT) - Math.sin(latRad)
                * Math.sin(solarDec)) / (Math.cos(latRad) * Math.cos(solarDec));
        if (cosHourAngle >= 1) {
            mState = NIGHT;
            mSunset = -1;
            mSunrise = -1;
            return mState;
        } else if (cosHourAngle <= -1) {
            mState = DAY;
            mSunset = -1;
            mSunrise = -1;
            return mState;
        }

        float hourAngle = (float) (Math.acos(cosHourAngle) / (2 * Math.PI));
        mSunset = Math.round((solarTransitJ2000 + hourAngle) * 86400000) + UTC_2000;
        mSunrise = Math.round((solarTransitJ2000 - hourAngle) * 86400000) + UTC_2000;
        mState = (mSunrise < time && mSunset > time) ? DAY : NIGHT;
        return mState;
    }
}
