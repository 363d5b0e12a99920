package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Stand-in for Google Maps' MapFragment (play-services-maps renderer; the served 17.x lacks MapFragment.getMap()): keeps markers and camera, draws nothing. */
public class MapFragment extends Fragment {
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new FrameLayout(inflater.getContext());
        mMap = new GoogleMap(view);
        return view;
    }

    /** The map, or null before the fragment's view exists. */
    public GoogleMap getMap() {
        return mMap;
    }
}
