package com.tordevio.sdk.loads.event;

import com.tordevio.sdk.loads.WeatherData;

import java.util.List;

/**
 * Carries one weather entry per stop asked for, in the order asked; null when the request failed.
 */
public class WeatherDataReceivedEvent {

    protected List<WeatherData> mWeather;

    public WeatherDataReceivedEvent(List<WeatherData> weather) {
        mWeather = weather;
    }

    public List<WeatherData> getWeather() {
        return mWeather;
    }
}
