/*
 * One shared instance: both downloads report NETWORK_FAILED to the listener before returning true,
 * and every lookup finds nothing.
 */
package com.here.android.mpa.guidance;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the HERE SDK's VoiceCatalog (map engine, not served): plain, called members only. */
public class VoiceCatalog {
    public enum Error { NONE, UNKNOWN, NETWORK_FAILED, NOT_ENOUGH_STORAGE }

    public interface OnDownloadDoneListener {
        void onDownloadDone(Error error);
    }

    public interface OnProgressListener {
        void onProgress(int progress);
    }

    private static VoiceCatalog sInstance;

    public static synchronized VoiceCatalog getInstance() {
        if (sInstance == null) {
            sInstance = new VoiceCatalog();
        }
        return sInstance;
    }

    /** No catalog server: the download fails at once. */
    public boolean downloadCatalog(OnDownloadDoneListener listener) {
        listener.onDownloadDone(Error.NETWORK_FAILED);
        return true;
    }

    public boolean downloadVoice(long id, OnDownloadDoneListener listener) {
        listener.onDownloadDone(Error.NETWORK_FAILED);
        return true;
    }

    public void setOnProgressEventListener(OnProgressListener listener) {
    }

    public List<VoicePackage> getCatalogList() {
        return new ArrayList<>();
    }

    public List<VoiceSkin> getLocalVoiceSkins() {
        return new ArrayList<>();
    }

    public VoiceSkin getLocalVoiceSkin(long id) {
        return null;
    }
}
