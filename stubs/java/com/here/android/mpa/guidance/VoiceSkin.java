package com.here.android.mpa.guidance;

/** Stand-in for the HERE SDK's VoiceSkin (map engine, not served): plain, called members only. */
public class VoiceSkin {
    public long getId() {
        return 0;
    }

    public String getVersion() {
        return "";
    }
}
