package com.tordevio.sdk.loads.event;

import com.tordevio.sdk.loads.Poi;

import java.util.List;

/**
 * Carries the places found near a location; an empty list when there were none.
 */
public class PoiListReceivedEvent {

    protected List<Poi> mPoiList;

    public PoiListReceivedEvent(List<Poi> poiList) {
        mPoiList = poiList;
    }

    public List<Poi> getPoiList() {
        return mPoiList;
    }
}
