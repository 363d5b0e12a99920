package com.here.android.mpa.mapping;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the HERE SDK's MapContainer (map engine and renderer, not served): plain, called members only. */
public class MapContainer extends MapObject {
    private final List<MapObject> mObjects = new ArrayList<>();

    @Override
    public Type getType() {
        return Type.CONTAINER;
    }

    public boolean addMapObject(MapObject object) {
        return mObjects.add(object);
    }

    public boolean removeAllMapObjects() {
        mObjects.clear();
        return true;
    }
}
