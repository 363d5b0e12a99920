package com.here.android.mpa.guidance;

/** Stand-in for the HERE SDK's AudioPlayerDelegate (map engine, not served): plain, called members only. */
public interface AudioPlayerDelegate {
    boolean playText(String text);

    boolean playFiles(String[] files);
}
