/*
 * One shared instance that holds only a route: getRunningState is RUNNING while a route is held
 * and IDLE after stop. Every add and remove listener call discards its argument, so no event
 * fires, and the map, unit, voice and update-mode setters ignore their arguments.
 */
package com.here.android.mpa.guidance;

import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.Route;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/** Stand-in for the HERE SDK's NavigationManager (map engine, not served): plain, called members only. */
public class NavigationManager {
    public enum Error { NONE, UNKNOWN, INVALID_PARAMETERS, INVALID_OPERATION, GRAPH_DISCONNECTED, NOT_READY }

    public enum NavigationState { IDLE, RUNNING, PAUSED }

    public enum NavigationMode { NONE, NAVIGATION, SIMULATION, TRACKING }

    public enum MapUpdateMode { NONE, POSITION, ROADVIEW, POSITION_ANIMATION, ROADVIEW_NOZOOM }

    public enum UnitSystem { METRIC, IMPERIAL, IMPERIAL_US }

    public enum NaturalGuidanceMode { TRAFFIC_LIGHT, STOP_SIGN, JUNCTION }

    /**
     * Stores the delegate and volume, but nothing calls the delegate.
     */
    public static class AudioPlayer {
        private AudioPlayerDelegate mDelegate;
        private float mVolume = 1f;

        public void setDelegate(AudioPlayerDelegate delegate) {
            mDelegate = delegate;
        }

        public void setVolume(float volume) {
            mVolume = volume;
        }

        public void stop() {
        }

        public int getStreamId() {
            return android.media.AudioManager.STREAM_MUSIC;
        }
    }

    public abstract static class AudioFeedbackListener {
        public void onAudioStart() {
        }

        public void onAudioEnd() {
        }
    }

    public abstract static class NewInstructionEventListener {
        public void onNewInstructionEvent() {
        }
    }

    public abstract static class ManeuverEventListener {
        public void onManeuverEvent() {
        }
    }

    public abstract static class RerouteListener {
        public void onRerouteBegin() {
        }

        public void onRerouteEnd(Route route) {
        }

        public void onRerouteFailed() {
        }
    }

    public abstract static class LaneInformationListener {
        public void onLaneInformation(List<LaneInformation> lanes, RoadElement road) {
        }
    }

    public abstract static class SpeedWarningListener {
        public void onSpeedExceeded(String roadName, float speedLimit) {
        }

        public void onSpeedExceededEnd(String roadName, float speedLimit) {
        }
    }

    public abstract static class NavigationManagerEventListener {
        public void onRunningStateChanged() {
        }

        public void onMapUpdateModeChanged(MapUpdateMode mode) {
        }

        public void onNavigationModeChanged() {
        }

        public void onEnded(NavigationMode mode) {
        }

        public void onCountryInfo(String from, String to) {
        }

        public void onRouteUpdated(Route route) {
        }
    }

    private static NavigationManager sInstance;
    private final AudioPlayer mAudioPlayer = new AudioPlayer();
    private Route mRoute;

    public static synchronized NavigationManager getInstance() {
        if (sInstance == null) {
            sInstance = new NavigationManager();
        }
        return sInstance;
    }

    public AudioPlayer getAudioPlayer() {
        return mAudioPlayer;
    }

    public void setMap(Map map) {
    }

    public void setDistanceUnit(UnitSystem unit) {
    }

    public void setNaturalGuidanceMode(EnumSet<NaturalGuidanceMode> modes) {
    }

    public void setSpeedWarningOptions(float urban, float rural, float highway) {
    }

    public void setVoiceSkin(VoiceSkin skin) {
    }

    public void setMapUpdateMode(MapUpdateMode mode) {
    }

    /** No guidance engine: a route is kept but never driven. */
    public Error startNavigation(Route route) {
        mRoute = route;
        return Error.NONE;
    }

    /**
     * The speed is ignored; like startNavigation, this only stores the route.
     */
    public Error simulate(Route route, long speed) {
        mRoute = route;
        return Error.NONE;
    }

    public void stop() {
        mRoute = null;
    }

    public NavigationState getRunningState() {
        return mRoute == null ? NavigationState.IDLE : NavigationState.RUNNING;
    }

    /**
     * Stays the route's first maneuver, since no position moves along the route.
     */
    public Maneuver getNextManeuver() {
        return mRoute == null ? null : mRoute.getFirstManeuver();
    }

    public long getNextManeuverDistance() {
        return 0;
    }

    /**
     * Both arguments are ignored; the result is the current time.
     */
    public Date getEta(boolean wholeRoute, Route.TrafficPenaltyMode mode) {
        return new Date();
    }

    public boolean repeatVoiceCommand() {
        return false;
    }

    public void addNewInstructionEventListener(WeakReference<NewInstructionEventListener> listener) {
    }

    public void addNavigationManagerEventListener(WeakReference<NavigationManagerEventListener> listener) {
    }

    public void addManeuverEventListener(WeakReference<ManeuverEventListener> listener) {
    }

    public void addLaneInformationListener(WeakReference<LaneInformationListener> listener) {
    }

    public void addRerouteListener(WeakReference<RerouteListener> listener) {
    }

    public void addAudioFeedbackListener(WeakReference<AudioFeedbackListener> listener) {
    }

    public void removeNewInstructionEventListener(NewInstructionEventListener listener) {
    }

    public void removeNavigationManagerEventListener(NavigationManagerEventListener listener) {
    }

    public void removeManeuverEventListener(ManeuverEventListener listener) {
    }

    public void removeLaneInformationListener(LaneInformationListener listener) {
    }

    public void removeRerouteListener(RerouteListener listener) {
    }

    public void removeAudioFeedbackListener(AudioFeedbackListener listener) {
    }
}
