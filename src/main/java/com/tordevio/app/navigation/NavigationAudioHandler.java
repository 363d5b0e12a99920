/*
 * Controls the volume of the HERE navigation voice player in response to audio focus changes and
 * to explicit mute and duck requests. The constructor makes this object the player's delegate and
 * release removes it. The mute flag is shared state: while it is set, focus changes and duck or
 * unduck leave the volume alone, and only unmute brings it back to full.
 */
package com.tordevio.app.navigation;

import android.media.AudioManager;
import android.util.Log;

import com.here.android.mpa.guidance.AudioPlayerDelegate;
import com.here.android.mpa.guidance.NavigationManager;

public class NavigationAudioHandler implements AudioManager.OnAudioFocusChangeListener, AudioPlayerDelegate {
    private static final String LOG_TAG = NavigationAudioHandler.class.getCanonicalName();
    private NavigationManager.AudioPlayer mAudioPlayer;
    private boolean mIsMuted = false;

    public NavigationAudioHandler(NavigationManager.AudioPlayer audioPlayer) {
        mAudioPlayer = audioPlayer;
        mAudioPlayer.setDelegate(this);
    }

    public void release() {
        mAudioPlayer.setDelegate(null);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(LOG_TAG, "onAudioFocusChange(): " + focusChange);

        // Gaining focus restores full volume 1.0 and a transient loss lowers it to 0.3; other
        // changes, such as a permanent loss, leave the volume as it is.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (!mIsMuted) {
                    Log.d(LOG_TAG, "Raise volume.");
                    mAudioPlayer.setVolume(1f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (!mIsMuted) {
                    Log.d(LOG_TAG, "Lower volume.");
                    mAudioPlayer.setVolume(0.3f);
                }
                break;
        }
    }

    public void mute() {
        mIsMuted = true;
        // Stops any prompt that is already playing before the volume is zeroed.
        mAudioPlayer.stop();
        mAudioPlayer.setVolume(0);
    }

    public void unmute() {
        mIsMuted = false;
        mAudioPlayer.setVolume(1f);
    }

    public void duck() {
        if (!mIsMuted) {
            mAudioPlayer.setVolume(0.3f);
        }
    }

    public void unduck() {
        if (!mIsMuted) {
            mAudioPlayer.setVolume(1f);
        }
    }

    public boolean isMuted() {
        return mIsMuted;
    }

    public void stop() {
        mAudioPlayer.stop();
    }

    @Override
    public boolean playText(String text) {
        Log.d(LOG_TAG, "playText(): " + text);
        return false;
    }

    @Override
    public boolean playFiles(String[] files) {
        return false;
    }
}
