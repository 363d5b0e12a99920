package com.here.android.mpa.guidance;

/** Stand-in for the HERE SDK's VoicePackage (map engine, not served): plain, called members only. */
public class VoicePackage {
    public long getId() {
        return 0;
    }

    public String getVersion() {
        return "";
    }

    public String getMarcCode() {
        return "";
    }

    public boolean isTts() {
        return false;
    }
}
