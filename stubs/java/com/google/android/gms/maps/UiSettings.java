package com.google.android.gms.maps;

/** Stand-in for Google Maps' UiSettings (play-services-maps renderer; the served 17.x lacks MapFragment.getMap()): draws nothing, so the controls it switches don't exist. */
public final class UiSettings {
    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
