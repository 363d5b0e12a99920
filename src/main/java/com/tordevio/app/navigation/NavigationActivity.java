/*
 * Hosts the map, route planning and turn-by-turn guidance screen. It starts the map engine,
 * follows position updates, and turns typed searches, long presses or an intent's Stop into a
 * destination. calculateRoute builds a two-waypoint plan from the current position to
 * mDestination, addRouteToMap draws the result and shows an overview, and startGuidance hands
 * currentRoute to NavigationManager and attaches listeners that drive maneuvers, lanes, speed,
 * rerouting and arrival. Fields such as firstPositionSet, mIsRerouting and currentRoute, plus the
 * application-wide navigating flag, are shared across these steps and decide how lifecycle,
 * back-button and positioning calls behave. Calls that touch map or mNavigationManager assume the
 * engine init callback in onCreate has already succeeded.
 */
package com.tordevio.app.navigation;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.CoordinatorLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ch.qos.logback.classic.Level;

import com.androidadvance.topsnackbar.TSnackbar;
import com.tordevio.app.Application;
import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.analytics.Analytics.NavigationEvent;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.databinding.ActivityNavBinding;
import com.tordevio.app.inmotion.InMotionEvent;
import com.tordevio.app.inmotion.InMotionState;
import com.tordevio.app.navigation.event.StopNavigationEvent;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.messaging.ConversationManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.IconCategory;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.guidance.LaneInformation;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.guidance.VoiceCatalog;
import com.here.android.mpa.guidance.VoicePackage;
import com.here.android.mpa.guidance.VoiceSkin;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapFragment;
import com.here.android.mpa.mapping.MapGesture;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.mapping.MapState;
import com.here.android.mpa.pde.PlatformDataRequest;
import com.here.android.mpa.pde.PlatformDataResult;
import com.here.android.mpa.routing.CoreRouter;
import com.here.android.mpa.routing.DynamicPenalty;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.routing.RoutingError;
import com.here.android.mpa.search.Location;
import com.here.android.mpa.search.PlaceLink;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The layout is bound through ActivityNavBinding, and the search, overview and guidance screens
 * are separate containers in that layout. Moving between screens only toggles their visibility;
 * the activity itself is never replaced.
 */
public class NavigationActivity extends InjectingActionBarMotionActivity {

    /**
     * Intent extra holding a parcelable Stop. When it is present, onCreate takes truck and route
     * options from it, or from the load, and the first valid position opens the route options
     * dialog instead of only centring the map.
     */
    public static final String ARG_DESTINATION = "ARG_DESTINATION";
    /**
     * Only the presence of this extra is checked. onNewIntent shows the app-locked toast when a
     * relaunching intent carries it.
     */
    public static final String ARG_APP_LOCKED = "ARG_APP_LOCKED";
    /**
     * When set, long-press routing is ignored, back from the overview leaves instead of clearing
     * the route, cancelling a route error closes the activity, and saveLoad writes route history
     * back to this load.
     */
    public static final String ARG_LOAD_ID = "ARG_LOAD_ID";
    /**
     * Metres. When guidance ends closer than this to the end marker, the trip counts as an
     * arrival. For example, 250 m counts and 300 m does not, because the comparison is strict.
     */
    private static final double ARRIVAL_THRESHOLD = 300d;
    /**
     * Milliseconds. speakAdvisement will not speak the same text again within this window.
     */
    private static final int ADVISEMENT_INTERVAL = 60000;
    /**
     * Preference key whose boolean records that the legal agreement was accepted. The start button
     * checks it before every guidance start.
     */
    private static final String ARGREEMENT_KEY = "AGREEMENT_KEY";
    /**
     * Tilt applied at guidance start. guidanceStopped resets the tilt to 0.
     */
    private static final int NAVIGATGION_TILT = 55;
    /**
     * Zoom level applied at guidance start, replacing the zoom left by zoomToRoute's overview.
     */
    private static final int NAVIGATION_ZOOM = 18;
    /**
     * Name of the private preferences file that stores the agreement flag.
     */
    protected static final String PREFERENCES_KEY = "eleos";
    private static final String LOG_TAG =
            NavigationActivity.class.getCanonicalName();
    private static final String REMOTE_LOG_KEY = "NAVIGATION - ";
    /**
     * Created in onCreate. logRemote writes through it only when remote logging is enabled for the
     * signed-in identity.
     */
    private Logger LOG;
    /**
     * Screen density, passed to NavigationUtil.showRoadIcon when the maneuver panel is drawn.
     */
    private float mDensity;
    private SharedPreferences mPreferences;
    private ActivityNavBinding mBinding; 

    @Inject
    protected ConversationManager mConversationManager;

    /**
     * Voice skin id that initializeAudio looks up locally and downloadCatalogAndSkin requests when
     * no local copy exists.
     */
    private final int EN_US_ID = 206;
    /**
     * Stays null until the engine init callback succeeds. Handlers that call map methods assume
     * that callback has already run.
     */
    private Map map = null;
    private MapFragment mapFragment = null;
    private Image mGPSImage;
    /**
     * Holds the start and end markers of the current route. clearRoute and addRouteToMap empty it
     * or rebuild it.
     */
    private MapContainer mPoiContainer;
    /**
     * Holds the weigh-station markers from corridorSearch, and is replaced on every corridor
     * result.
     */
    private MapContainer mMapContainer;
    private MapMarker mEndMarker;
    private MapMarker mStartMarker;
    private Image mNavImage;
    private Image mPoiImage;
    private Image mWeighStation;
    /**
     * Marker placed by a long press before any position has been set. calculateRoute removes it
     * through clearSimMarker.
     */
    private MapMarker mSimMarker;
    /**
     * Route drawn on the map and later passed to guidance. Each successful calculate or reroute
     * removes the old map object before assigning a new one.
     */
    private MapRoute currentRoute;
    /**
     * Stop currently being routed to. reroute, showRouteOptions and the retry path all recompute
     * toward it, and addRouteToStop appends route history to it.
     */
    private Stop mDestination;
    /**
     * Live options. showRouteOptions edits a copy and replaces this field only when the dialog
     * finishes.
     */
    private NavigationOptions mNavigationOptions = new NavigationOptions();
    /**
     * Start location used when there is no valid last-known position. It is set by the first
     * position update or a pre-position long press, and clearRoute resets it to null.
     */
    private GeoCoordinate mDefaultLocation;
    /**
     * True once a position update or long press has centred the map. Until then a long press sets
     * a start location instead of routing, and with a destination extra the first update opens
     * route options.
     */
    private boolean firstPositionSet = false;
    private AudioManager mAudioManager;
    /**
     * Transform centre saved by startGuidance before it shifts the centre down. guidanceStopped
     * restores it.
     */
    private PointF mTransformCenter;
    private NavigationManager mNavigationManager;
    private NavigationAudioHandler mAudioHandler;

    /**
     * Instruction events shift mNextManeuver into this field before storing the new upcoming
     * maneuver.
     */
    private Maneuver mCurrentManeuver;
    private Maneuver mNextManeuver;

    /**
     * Holds at most one entry, because speakAdvisement clears the map before storing the text it
     * has just spoken.
     */
    private HashMap<String, Date> mLastAdvisement = new HashMap<>();
    private TwilightCalculator mTwilightCalculator = new TwilightCalculator();

    /**
     * Weigh stations along the current route. checkForPoisToAlert moves each one through NONE,
     * FIRST_PASS and DONE as the vehicle approaches.
     */
    private List<PoiAlert> mPoisToAlert = new ArrayList<>();
    /**
     * Created anew on each guidance start and shut down in guidanceStopped. speak uses it for
     * weigh-station and reroute announcements.
     */
    private TextToSpeech mTTS;

    @Inject
    protected PDEManager mPDEManager;

    private boolean mRemoteLoggingEnabled = false;
    private String mUsername;
    /**
     * Set only when the user chooses to route despite a routing error. showRouteOverview then
     * shows the options-violated text. calculateRoute and clearRoute reset it.
     */
    private boolean mHasViolations = false;
    /**
     * True from the start of a reroute until the router answers. onEnded skips end-of-trip
     * handling while it is set, because reroute stops NavigationManager itself. Position updates
     * also recentre and rotate the map by hand during this time.
     */
    private boolean mIsRerouting = false;
    /**
     * Records that this activity started the HOS service, so guidanceStopped stops only a service
     * it started itself.
     */
    private boolean mStartedHOS = false;
    /**
     * Created at the end of onCreate on the main thread. Search, geocode and route callbacks post
     * message codes to it: 0 and 1 show toasts, 2 and 3 show and hide the progress view.
     */
    private Handler mHandler;
    /**
     * Held as a single instance so that stopGuidance can cancel pending reroute retries with
     * removeCallbacks.
     */
    private final Runnable mRerouteRunnable = new Runnable() {
        @Override
        public void run() {
            reroute();
        }
    };

    @Inject
    protected SearchManager mSearchManager;

    @Inject
    protected LoadManager mLoadManager;
    private String mLoadId;

    @Inject
    protected EventBus mEventBus;

    private TSnackbar mSnackbar;

    /**
     * NavigationManager's position source holds this listener only through a WeakReference, so
     * this field is what keeps it reachable for the life of the activity.
     */
    private PositioningManager.OnPositionChangedListener mapPositionHandler = new PositioningManager.OnPositionChangedListener() {

        @Override
        public void onPositionUpdated(PositioningManager.LocationMethod locationMethod,
                                      GeoPosition geoPosition, boolean mapMatched) {
            // Updates without a valid position are dropped before any state changes.
            if (!geoPosition.isValid()) {
                return;
            }

            // With a destination extra, the first valid update hides the GPS-search snackbar and
            // opens route options. Setting firstPositionSet here means the centring block below
            // never runs for this activity.
            if (getIntent().hasExtra(ARG_DESTINATION)) {
                if (!firstPositionSet) {
                    hideSnackbar();
                    showRouteOptions();
                }
                firstPositionSet = true;
            }

            // Without a destination extra, the first update centres the map at zoom 15 and becomes
            // the default start location for calculateRoute.
            if (!firstPositionSet) {
                mDefaultLocation = geoPosition.getCoordinate();
                map.setCenter(mDefaultLocation, Map.Animation.BOW);
                map.setZoomLevel(15.0);
                firstPositionSet = true;
            }

            GeoCoordinate pos = geoPosition.getCoordinate();
            // The compass follows the map's orientation on every update, not only when a map
            // transform ends.
            mBinding.compass.setHeading(map.getOrientation());
            if (pos != null && pos.isValid()) {
                // Twilight is recomputed on each valid position so the day or night scheme can
                // switch during a drive.
                checkMapMode(pos);
            }

            // Maneuver text, ETA and weigh-station alerts update only while guidance is running. A
            // simulated run counts as well, since the running state is checked rather than the
            // navigating flag.
            if (mNavigationManager.getRunningState()
                    == NavigationManager.NavigationState.RUNNING) {
                Maneuver nextManeuver = mNavigationManager.getNextManeuver();
                if (nextManeuver != null) {
                    updateNextManeuverSection(mNavigationManager.getNextManeuver());
                }
                updateEta(mNavigationManager.getEta(true, Route.TrafficPenaltyMode.OPTIMAL));
                checkForPoisToAlert(pos);
            }

            // NavigationManager is stopped during a reroute and no longer moves the map, so each
            // update recentres the map on the vehicle and turns it to the vehicle's heading.
            if (mIsRerouting) {
                map.setCenter(pos, Map.Animation.NONE);
                map.setOrientation((float) geoPosition.getHeading());
                mBinding.compass.setHeading(map.getOrientation());
            }

        }

        // Acts only while the application is navigating. Losing the GPS shows an indefinite
        // snackbar once, and regaining it hides the snackbar. The isShown checks keep repeated
        // status callbacks from stacking snackbars.
        @Override
        public void onPositionFixChanged(PositioningManager.LocationMethod locationMethod,
                                         PositioningManager.LocationStatus locationStatus) {

            Log.i(LOG_TAG, "Position fix changed : " +
                    locationStatus.name() + " / " + locationMethod.name());
            if (((Application)getApplication()).isNavigating()) {
                if (locationStatus == PositioningManager.LocationStatus.TEMPORARILY_UNAVAILABLE ||
                        locationStatus == PositioningManager.LocationStatus.OUT_OF_SERVICE) {
                    if (mSnackbar == null || !mSnackbar.isShown()) {
                        // A duration of 0 becomes LENGTH_INDEFINITE in showSnackbar, so this
                        // message stays until the position becomes available again or a reroute
                        // hides it.
                        showSnackbar(getString(R.string.gps_search), 0);
                    }
                }
                else if (locationStatus == PositioningManager.LocationStatus.AVAILABLE) {
                    if (mSnackbar != null && mSnackbar.isShown()) {
                        hideSnackbar();
                    }
                }
            }
        }

    };

    /**
     * Sets US English on the engine created in startGuidance. When the language or the engine
     * fails, only a toast and a log entry follow; speak still calls mTTS later.
     */
    private TextToSpeech.OnInitListener mTTSListener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
                int result = mTTS.setLanguage(Locale.US);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Toast.makeText(getApplicationContext(), "Language not supported", Toast.LENGTH_LONG).show();
                    Log.e("TTS", "Language is not supported");
                }
            } else {
                Toast.makeText(NavigationActivity.this, "TTS Initialization Failed", Toast.LENGTH_LONG).show();
                Log.e(LOG_TAG, "TTS Initialization Failed");
            }

        }
    };

    /**
     * For each voice prompt, asks for transient audio focus that lets other audio duck, on the
     * stream of the navigation audio player, and gives the focus back when the prompt ends.
     * mAudioHandler receives the focus changes.
     */
    private NavigationManager.AudioFeedbackListener mAudioListener =
            new NavigationManager.AudioFeedbackListener() {
                @Override
                public void onAudioStart() {
                    super.onAudioStart();
                    Log.d(LOG_TAG, "onAudioStart()");
                    mAudioManager.requestAudioFocus(mAudioHandler,
                            NavigationManager.getInstance().getAudioPlayer().getStreamId(),
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
                }

                @Override
                public void onAudioEnd() {
                    super.onAudioEnd();
                    Log.d(LOG_TAG, "onAudioEnd()");
                    mAudioManager.abandonAudioFocus(mAudioHandler);
                }
            };

    /**
     * Gesture listener that startGuidance swaps in while guidance runs, when all gestures are
     * turned off.
     */
    private NavigationGestureListener mNavGestureListener = new NavigationGestureListener();

    /**
     * Gesture listener used outside guidance. startGuidance removes it and guidanceStopped adds it
     * back.
     */
    private MapGesture.OnGestureListener mMapGestureListener =
            new MapGesture.OnGestureListener.OnGestureListenerAdapter() {

                @Override
                public boolean onMapObjectsSelected(List<ViewObject> viewObjects) {
                    Log.d(LOG_TAG, "onMapObjectsSelected()");
                    for (ViewObject viewObj : viewObjects) {
                        if (viewObj.getBaseType() == ViewObject.Type.USER_OBJECT) {
                            if (((MapObject) viewObj).getType() == MapObject.Type.MARKER) {
                                MapMarker marker = (MapMarker)viewObj;
                                marker.showInfoBubble();
                                Log.d(LOG_TAG, "Poi selected: " +
                                    marker.getCoordinate().getLatitude() + ", " +
                                        marker.getCoordinate().getLongitude());
                            }
                        }
                    }
                    return true;
                }

                @Override
                public boolean onLongPressEvent(PointF point) {
                    // Long-press routing is available only when no load is attached. With a load,
                    // false is returned so the map keeps its default long-press handling.
                    if (mLoadId == null) {
                        Log.d(LOG_TAG, "onLongPressEvent(): ");
                        GeoCoordinate coord = map.pixelToGeo(point);
                        Location loc = new Location(coord);

                        // Once a position exists, the pressed point becomes the destination.
                        // Before that, the press sets the start location and marks
                        // firstPositionSet, so a later position update will not recentre the map.
                        if (firstPositionSet) {

                            calculateRoute(NavigationUtil.createStopFromLocation(loc));

                        } else {
                            mDefaultLocation = coord;
                            mSimMarker = new MapMarker(180);
                            mSimMarker.setCoordinate(coord);
                            mSimMarker.setTitle("Fake Location");
                            // Anchors the marker at the bottom centre of its icon so the tip sits
                            // on the coordinate. For a 40 by 60 icon the anchor is (20, 60).
                            mSimMarker.setAnchorPoint(new PointF(mSimMarker.getIcon().getWidth() / 2,
                                    mSimMarker.getIcon().getHeight()));
                            map.addMapObject(mSimMarker);
                            map.setCenter(coord, Map.Animation.NONE);
                            firstPositionSet = true;
                        }

                        return true;
                    }

                    return false;
                }
            };

    /**
     * Each new instruction shifts the maneuver pair forward and refreshes the ongoing notification
     * with the upcoming maneuver.
     */
    private NavigationManager.NewInstructionEventListener mInstructionListener =
            new NavigationManager.NewInstructionEventListener() {
                @Override
                public void onNewInstructionEvent() {

                    Maneuver maneuver = mNavigationManager.getNextManeuver();
                    if (maneuver != null) {
                        mCurrentManeuver = mNextManeuver;
                        mNextManeuver = maneuver;
                        NavigationNotification.showNotification(NavigationActivity.this,
                                mNextManeuver);
                    super.onNewInstructionEvent();
                }
            }
    };

    private NavigationManager.ManeuverEventListener mManeuverEventListener =
            new NavigationManager.ManeuverEventListener() {
        @Override
        public void onManeuverEvent() {

        }
    };

    /**
     * The SDK's own reroute is cut short. Guidance is stopped, and reroute computes a fresh route
     * with the activity's options and the current heading, then restarts guidance itself.
     */
    private NavigationManager.RerouteListener mRerouteListener =
            new NavigationManager.RerouteListener() {
        @Override
        public void onRerouteBegin() {
            GeoPosition position = PositioningManager.getInstance().getPosition();
            Log.d(LOG_TAG, "onRerouteBegin()");
            logRemote("onRerouteBegin() at " + NavigationUtil.dumpCoordinate(position.getCoordinate()));
            // Must be set before stop(). The resulting onEnded callback then sees a reroute in
            // progress and does not clear the navigating flag or return to the overview.
            mIsRerouting = true;
            mNavigationManager.stop();
            reroute();
        }

        @Override
        public void onRerouteEnd(Route route) {

        }

        @Override
        public void onRerouteFailed() {

        }
    };

    /**
     * Lane guidance is forwarded straight to the lane view. guidanceStopped clears it through
     * showRouteOverview.
     */
    private NavigationManager.LaneInformationListener mLaneInfoListener =
            new NavigationManager.LaneInformationListener() {
        @Override
        public void onLaneInformation(List<LaneInformation> list, RoadElement roadElement) {
            mBinding.laneInfo.update(list, roadElement);
        }
    };

    /**
     * The speed panel turns the violation colour while the speed limit is exceeded and goes back
     * to green when the overspeed ends.
     */
    private NavigationManager.SpeedWarningListener mSpeedWarningListener =
            new NavigationManager.SpeedWarningListener() {
        @Override
        public void onSpeedExceeded(String roadName, float speed) {
            super.onSpeedExceeded(roadName, speed);
            Log.d(LOG_TAG, "onSpeedExceeded(): " + roadName + ", "
                    + NavigationUtil.formatSpeed(speed));
            mBinding.speedInfoContainer.setBackgroundResource(R.color.speed_violation);
        }

        @Override
        public void onSpeedExceededEnd(String roadName, float speed) {
            super.onSpeedExceededEnd(roadName, speed);
            Log.d(LOG_TAG, "onSpeedExceededEnded(): " + roadName + ", "
                    + NavigationUtil.formatSpeed(speed));
            mBinding.speedInfoContainer.setBackgroundResource(R.color.nav_green);
        }
    };

    private final NavigationManager.NavigationManagerEventListener mNavEventListener =
            new NavigationManager.NavigationManagerEventListener() {
                @Override
                public void onRunningStateChanged() {

                }

                @Override
                public void onMapUpdateModeChanged(NavigationManager.MapUpdateMode mapUpdateMode) {

                }

                @Override
                public void onNavigationModeChanged() {
                    Log.d(LOG_TAG, "onNavigationModeChanged()");
                }

                @Override
                public void onEnded(NavigationManager.NavigationMode navigationMode) {
                    Log.d(LOG_TAG, "onEnded(): " + navigationMode);
                    // Ignored during a reroute, because reroute stops guidance on purpose.
                    // Otherwise the navigating flag is cleared, arrival is checked against
                    // ARRIVAL_THRESHOLD, and the screen returns to the overview through
                    // guidanceStopped.
                    if (!mIsRerouting) {
                        ((Application) getApplication()).setIsNavigating(false);
                        GeoPosition pos = PositioningManager.getInstance().getLastKnownPosition();
                        if (pos != null && pos.isValid()) {
                            if (mEndMarker.getCoordinate().isValid()) {
                                double dist = mEndMarker.getCoordinate().distanceTo(pos.getCoordinate());
                                logRemote("Guidance ended with distance from destination: " +
                                     NavigationUtil.formatDistance((long)dist));
                                // Only a distance under the threshold is saved as an
                                // arrive_destination activity and logged as an arrival. Guidance
                                // that ends farther away still returns to the overview, with no
                                // arrival recorded.
                                if (dist < ARRIVAL_THRESHOLD) {
                                    mConversationManager.saveRouteActivity("arrive_destination", mNavigationOptions.toString());
                                    Analytics.logEvent(NavigationEvent.DESTINATION_ARRIVED);
                                }
                            }
                        }

                        guidanceStopped();
                    }
                }

                @Override
                public void onCountryInfo(String fromCountryId, String toCountryId) {
                    Log.d(LOG_TAG, "onCountryInfo(): " + fromCountryId + ", " + toCountryId);
                }

                @Override
                public void onRouteUpdated(Route route) {
                    Log.d(LOG_TAG, "onRouteUpdated()");
                    logRemote("onRouteUpdated()");
                }

            };

    public NavigationActivity() {
    }

    /**
     * Binds the layout, reads the identity for remote logging and any load id, then starts the map
     * engine asynchronously. The button and compass listeners are registered right away, but those
     * that use map, mNavigationManager or mAudioHandler rely on the engine callback having
     * completed first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate() - " + (savedInstanceState == null));
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_nav);
        // The cast assumes logback is the slf4j binding. The level is raised to INFO so that debug
        // output does not reach the logback appenders.
        LOG = org.slf4j.LoggerFactory.getLogger(NavigationActivity.class);
        ((ch.qos.logback.classic.Logger)org.slf4j.LoggerFactory.getLogger(NavigationActivity.class))
                .setLevel(Level.INFO);

        mPreferences = getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;

        getSupportActionBar().hide();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        firstPositionSet = false;

        Authentication auth = Prefs.getIdentity(this);
        if (auth != null) {
            mUsername = auth.getUsername();
            // Remote logging is enabled only when the identity carries remote-logging settings
            // with navigation turned on. Without an identity it stays false and mUsername stays
            // null.
            mRemoteLoggingEnabled = auth.getRemoteLogging() != null ?
                    auth.getRemoteLogging().isNavigationEnabled() : false;
        }

        if (getIntent().hasExtra(ARG_LOAD_ID)) {
            mLoadId = getIntent().getStringExtra(ARG_LOAD_ID);
        }

        mapFragment = (MapFragment)
                getFragmentManager().findFragmentById(R.id.mapfragment);

        // On success, sets up the map, positioning, NavigationManager and audio, then either
        // starts from the intent's destination or shows the search screen. On failure, only the
        // error is logged, and map and mNavigationManager stay null.
        mapFragment.init(new OnEngineInitListener() {

            @Override
            public void onEngineInitializationCompleted(Error error) {
                Log.d(LOG_TAG, "onEngineIntializationCompleted(): " + error);
                if (error == Error.NONE) {
                    map = mapFragment.getMap();

                    // Uses an earlier default location when one exists. Otherwise it shows a fixed
                    // wide view at zoom 5 until positioning recentres the map.
                    if (mDefaultLocation != null) {
                        map.setCenter(mDefaultLocation, Map.Animation.BOW);
                        map.setZoomLevel(15.0);
                    } else {
                        map.setCenter(new GeoCoordinate(39.8282213, -98.5817062), Map.Animation.NONE);
                        map.setZoomLevel(5.0);
                    }

                    map.setProjectionMode(Map.Projection.GLOBE);
                    map.setExtrudedBuildingsVisible(true);
                    map.setLandmarksVisible(true);
                    // Built-in category markers are hidden, so the route's own start, end and
                    // weigh-station markers are the only points of interest drawn.
                    map.setCartoMarkersVisible(IconCategory.ALL, false);
                    map.setSafetySpotsVisible(true);
                    map.setFleetFeaturesVisible(EnumSet.of(Map.FleetFeature.TRUCK_RESTRICTIONS));
                    map.setTrafficInfoVisible(true);

                    // The WeakReference means this registration lasts only while
                    // mapPositionHandler stays reachable, which its field ensures.
                    PositioningManager.getInstance().addListener(
                            new WeakReference<PositioningManager.OnPositionChangedListener>(mapPositionHandler));
                    map.getPositionIndicator().setVisible(true);
                    map.getPositionIndicator().setAccuracyIndicatorVisible(true);

                    mNavImage = new Image();
                    mGPSImage = new Image();
                    mWeighStation = new Image();
                    mPoiImage = new Image();

                    Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.position_indicator_icon_white_circle);
                    mNavImage.setBitmap(b);

                    Bitmap p = BitmapFactory.decodeResource(getResources(), R.drawable.poi_marker);
                    mPoiImage.setBitmap(p);

                    Bitmap pos = BitmapFactory.decodeResource(getResources(), R.drawable.position_dot);
                    mGPSImage.setBitmap(pos);

                    Bitmap ws = BitmapFactory.decodeResource(getResources(), R.drawable.weigh_station_icon);
                    mWeighStation.setBitmap(ws);

                    // The GPS dot is the indicator outside guidance. startGuidance switches it to
                    // mNavImage and guidanceStopped switches it back.
                    map.getPositionIndicator().setMarker(mGPSImage);

                    PositioningManager.getInstance().start(PositioningManager.LocationMethod.GPS_NETWORK);
                    GeoPosition lkp = PositioningManager.getInstance().getLastKnownPosition();
                    if (lkp != null && lkp.isValid()) {
                        map.setCenter(lkp.getCoordinate(), Map.Animation.BOW);
                    }

                    mNavigationManager = NavigationManager.getInstance();
                    mNavigationManager.setMap(map);
                    // applyOptions reads map, so it can run only after map is assigned above.
                    applyOptions();
                    mNavigationManager.setDistanceUnit(NavigationManager.UnitSystem.IMPERIAL_US);
                    mNavigationManager.setNaturalGuidanceMode(EnumSet.allOf(
                            NavigationManager.NaturalGuidanceMode.class));
                    mNavigationManager.setSpeedWarningOptions(100f, 100f, 100f);
                    mapFragment.getMapGesture().addOnGestureListener(mMapGestureListener);

                    map.addTransformListener(new Map.OnTransformListener() {
                        @Override
                        public void onMapTransformStart() {

                        }

                        @Override
                        public void onMapTransformEnd(MapState mapState) {
                            mBinding.compass.setHeading(mapState.getOrientation());
                        }
                    });

                    // Must follow the mNavigationManager assignment, because initializeAudio reads
                    // its audio player to build mAudioHandler.
                    initializeAudio();

                    if (getIntent() != null && getIntent().hasExtra(ARG_DESTINATION)) {
                        mDestination = getIntent().getParcelableExtra(ARG_DESTINATION);
                        Log.d(LOG_TAG, "Found destination in intent, pass to calculate route.");

                        // Truck and route options come from the stop first, then from the load,
                        // and otherwise the defaults of NavigationOptions are kept.
                        if (mDestination.getTruck() != null) {
                            mNavigationOptions.truck = mDestination.getTruck();
                        } else if (mLoadId != null) {
                            Load load = mLoadManager.getLoad(mLoadId);
                            if (load.getTruck() != null) {
                                mNavigationOptions.truck = load.getTruck();
                            }
                        }
                        if (mDestination.getRouteOptions() != null) {
                            mNavigationOptions.routeOptions = mDestination.getRouteOptions();
                        } else if (mLoadId != null) {
                            Load load = mLoadManager.getLoad(mLoadId);
                            if (load.getRouteOptions() != null) {
                                mNavigationOptions.routeOptions = load.getRouteOptions();
                            }
                        }
                        // If a position already arrived, route options open now. Otherwise an
                        // indefinite GPS-search snackbar shows, and mapPositionHandler opens the
                        // options on the first valid update.
                        if (firstPositionSet) {
                            showRouteOptions();
                        } else {
                            Log.d(LOG_TAG, "First position not set, show snackbar...");
                            showSnackbar(getString(R.string.gps_search), 0);
                        }
                    } else {
                        Log.d(LOG_TAG, "No destination found, so show search...");
                        showSearch();
                    }

                } else {
                    Log.e(LOG_TAG, "ERROR: Cannot initialize Map Fragment " +
                        error.name());
                }
            }
        });

        // The first start ever requires the legal dialog. Accepting stores the flag, saves the
        // agreement text and starts guidance. Cancelling closes the activity.
        mBinding.startNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hasAgreement = mPreferences.getBoolean(ARGREEMENT_KEY, false);

                if (!hasAgreement) {
                    LegalDialog dialog = new LegalDialog(NavigationActivity.this);
                    dialog.setCallback(new LegalDialog.Callback() {
                        @Override
                        public void agreementConsent(String text) {
                            Log.d(LOG_TAG, "Got agreement: " + text);
                            SharedPreferences.Editor editor = mPreferences.edit();
                            editor.putBoolean(ARGREEMENT_KEY, true);
                            // commit writes synchronously, so the flag is on disk before guidance
                            // begins.
                            editor.commit();

                            mConversationManager.saveNavigationAgreement(text);
                            Analytics.logEvent(NavigationEvent.START_NAVIGATION);
                            startGuidance();
                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    });
                    dialog.show();
                } else {
                    Analytics.logEvent(NavigationEvent.START_NAVIGATION);
                    startGuidance();
                }
            }
        });

        // The keyboard's Done action is routed to the submit button, so both paths share one
        // search flow.
        mBinding.destinationInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mBinding.destinationSubmit.performClick();
                    handled = true;
                }
                return handled;
            }

        });

        // Non-empty input runs a free-text search within the visible map area and hides the
        // keyboard. The progress view stays visible until the search callback posts code 3. Empty
        // input only shows a toast.
        mBinding.destinationSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input =
                        mBinding.destinationInput.getText().toString();
                if (input != null && input.length() > 0) {
                    mBinding.routeProgress.setVisibility(View.VISIBLE);
                    search(input);

                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            mBinding.destinationInput.getWindowToken(), 0);
                } else {
                    Toast.makeText(NavigationActivity.this, "Enter destination", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Fills the destination field's autocomplete from the saved searches before any route
        // exists.
        setSavedSearches();

        // Active only outside guidance. It turns the map back to north and recentres it on the
        // last known position, when there is one.
        mBinding.compass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((Application) getApplication()).isNavigating()) {
                    map.setOrientation(0);
                    GeoPosition lkp = PositioningManager.getInstance().getLastKnownPosition();
                    if (lkp != null) {
                        map.setCenter(lkp.getCoordinate(), Map.Animation.LINEAR);
                    }
                    Analytics.logEvent(NavigationEvent.COMPASS_CENTER);
                }
            }
        });

        mBinding.optionsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRouteOptions();
                Analytics.logEvent(NavigationEvent.OPEN_ROUTE_OPTIONS);
            }
        });

        // Toggles mute on the audio handler and swaps the icon. Unmuting replays the last voice
        // command, so the driver hears the current instruction again.
        mBinding.speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView image = (ImageView)v;
                if (mAudioHandler.isMuted()) {
                    mAudioHandler.unmute();
                    image.setImageResource(R.drawable.ic_volume_up);
                    mNavigationManager.repeatVoiceCommand();
                    Analytics.logEvent(NavigationEvent.NAVIGATION_UNMUTE);
                } else {
                    mAudioHandler.mute();
                    image.setImageResource(R.drawable.ic_volume_off);
                    Analytics.logEvent(NavigationEvent.NAVIGATION_MUTE);
                }
            }
        });

        // Runs on the main looper, so search and routing callbacks can post UI changes here
        // whatever thread they run on.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    Toast.makeText(NavigationActivity.this, "No results found.", Toast.LENGTH_LONG).show();
                } else if (msg.what == 1) {
                    Toast.makeText(NavigationActivity.this, "Geocode failure.", Toast.LENGTH_LONG).show();
                } else if (msg.what == 2) {
                    mBinding.routeProgress.setVisibility(View.VISIBLE);
                } else if (msg.what == 3) {
                    mBinding.routeProgress.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * The activity's intent is not replaced here. getIntent keeps returning the intent that
     * created the activity, and this intent is used only for the app-locked check.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Log.d(LOG_TAG, "onNewIntent()");
        if (intent.hasExtra(ARG_APP_LOCKED)) {
            Toast.makeText(this, getString(R.string.app_locked_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * While navigating, the bus stays registered so that StopNavigationEvent still reaches the
     * activity when it is not in the foreground. Positioning stops only when not navigating, so
     * guidance keeps receiving positions in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!mEventBus.isRegistered(this)) {
            if (mNavigationManager != null) {
                if (((Application) getApplication()).isNavigating()) {
                    mEventBus.register(this);
                }
            }
        }
        if (!((Application) getApplication()).isNavigating()) {
            PositioningManager.getInstance().stop();
        }
    }

    /**
     * Registers the bus again and restarts positioning that onPause stopped. The map check
     * prevents a start before the engine callback, which starts positioning itself.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
        if (!((Application) getApplication()).isNavigating() && map != null) {
            PositioningManager.getInstance().start(PositioningManager.LocationMethod.GPS_NETWORK);
        }
    }

    /**
     * Before the engine is ready, back works normally. During guidance it asks through the exit
     * dialog. On an overview without a load it clears the route and returns to search. Otherwise
     * it resets firstPositionSet and leaves.
     */
    @Override
    public void onBackPressed() {
        if (mNavigationManager == null) {
            super.onBackPressed();
        } else if (((Application) getApplication()).isNavigating()) {
            showExitDialog();
        } else if (mBinding.navigationContainer.getVisibility() == View.VISIBLE &&
                mLoadId == null) {
            clearRoute();
        } else {
            firstPositionSet = false;
            super.onBackPressed();
        }
    }

    /**
     * If guidance is still active, it is stopped and positioning is ended. The bus is unregistered
     * and traffic display is turned off on the shared map before teardown.
     */
    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");

        if (mSnackbar != null) {
            mSnackbar.dismiss();
        }

        if (((Application) getApplication()).isNavigating()) {
            stopGuidance();
            PositioningManager.getInstance().stop();
        }

        if (mEventBus.isRegistered(this)) {
            mEventBus.unregister(this);
        }

        if (map != null) {
            Log.d(LOG_TAG, "Setting traffic to off...");
            map.setTrafficInfoVisible(false);
        }
        super.onDestroy();
    }

    /**
     * Uses the local voice skin when one exists and checks the catalog for a newer version.
     * Otherwise it downloads the catalog and then the skin. mAudioHandler is created in both
     * cases, right after the download is requested.
     */
    private void initializeAudio() {
        // Get the voice skin in English for Text-to-Speech(TTS)
        if (VoiceCatalog.getInstance().getLocalVoiceSkin(EN_US_ID) == null) {
            downloadCatalogAndSkin();
        } else {
            Log.d(LOG_TAG, "Found voice skin, using...");
            mNavigationManager.setVoiceSkin(VoiceCatalog.getInstance().getLocalVoiceSkin(EN_US_ID));
            updateInstalledVoices();
        }

        mAudioHandler = new NavigationAudioHandler(
                mNavigationManager.getAudioPlayer());
    }

    /**
     * Brings the map in line with mNavigationOptions: traffic and truck-restriction layers, and a
     * scheme chosen from the navigating flag and the resolved day or night mode. Traffic is
     * toggled only when its current state differs.
     */
    private void applyOptions() {
        if (mNavigationOptions.showTraffic) {
            if (!map.isTrafficInfoVisible()) {
                map.setTrafficInfoVisible(true);
            }
        } else {
            if (map.isTrafficInfoVisible()) {
                map.setTrafficInfoVisible(false);
            }
        }

        if (mNavigationOptions.showTruckRestrictions) {
            map.setFleetFeaturesVisible(EnumSet.of(Map.FleetFeature.TRUCK_RESTRICTIONS));
        } else {
            map.setFleetFeaturesVisible(EnumSet.noneOf(Map.FleetFeature.class));
        }

        boolean navigating = ((Application)getApplication()).isNavigating();

        // AUTO resolves to DAY when the twilight state is DAY and to NIGHT otherwise. checkMapMode()
        // refreshes that state on each fix before calling here.
        NavigationOptions.MapMode mode = mNavigationOptions.mapMode;
        if (mNavigationOptions.mapMode == NavigationOptions.MapMode.AUTO) {
            if (mTwilightCalculator.mState == TwilightCalculator.DAY) {
                mode = NavigationOptions.MapMode.DAY;
            } else {
                mode = NavigationOptions.MapMode.NIGHT;
            }
        }
        // The scheme depends on the navigating flag, so startGuidance and guidanceStopped call
        // applyOptions again after that flag changes.
        String scheme = mNavigationOptions.getMapScheme(navigating, mode);
        map.setMapScheme(scheme);
    }

    /**
     * Search screen: only the destination entry is visible.
     */
    private void showSearch() {
        mBinding.navigationContainer.setVisibility(View.GONE);
        mBinding.destinationContainer.setVisibility(View.VISIBLE);
        mBinding.maneuverContainer.setVisibility(View.GONE);
        mBinding.navigationBottomContainer.setVisibility(View.GONE);
        mBinding.startNavigationContainer.setVisibility(View.GONE);
    }

    /**
     * Overview screen. It resets the guidance-only UI, such as speed colour, lanes and speaker
     * icon, and fills the summary. It requires currentRoute and both markers to be set, because
     * showRouteSummary reads them.
     */
    private void showRouteOverview() {
        mBinding.navigationContainer.setVisibility(View.VISIBLE);
        mBinding.destinationContainer.setVisibility(View.GONE);
        mBinding.maneuverContainer.setVisibility(View.GONE);
        mBinding.navigationBottomContainer.setVisibility(View.GONE);
        mBinding.startNavigationContainer.setVisibility(View.VISIBLE);
        mBinding.speedInfoContainer.setBackgroundResource(R.color.nav_green);
        mBinding.laneInfo.removeAllViews();
        mBinding.speaker.setImageResource(R.drawable.ic_volume_up);
        setSavedSearches();
        showRouteSummary(currentRoute.getRoute());
        // Restriction text in order of precedence: violations the user accepted, then restrictions
        // set in the options, then none.
        if (mHasViolations) {
            mBinding.restrictionsText.setText(getString(R.string.options_violated));
            mBinding.iconRestrictions.setImageResource(R.drawable.ic_warning);
        } else if (mNavigationOptions.hasRestrictions()) {
            mBinding.restrictionsText.setText(getString(R.string.restrictions_text));
            mBinding.iconRestrictions.setImageResource(R.drawable.ic_restrictions);
        } else {
            mBinding.restrictionsText.setText(getString(R.string.no_restrictions_text));
            mBinding.iconRestrictions.setImageResource(R.drawable.ic_restrictions);
        }
    }

    /**
     * Guidance screen: only the maneuver panel and the bottom bar are visible.
     */
    private void showNavigation() {
        mBinding.navigationContainer.setVisibility(View.GONE);
        mBinding.destinationContainer.setVisibility(View.GONE);
        mBinding.maneuverContainer.setVisibility(View.VISIBLE);
        mBinding.navigationBottomContainer.setVisibility(View.VISIBLE);
        mBinding.startNavigationContainer.setVisibility(View.GONE);
    }

    /**
     * A null or empty saved set leaves the current adapter as it is, so clearing all saved
     * searches does not empty the dropdown.
     */
    private void setSavedSearches() {
        Set<String> saved = mSearchManager.getSavedSearches();
        if (saved != null && (saved.size() > 0)) {
            String[] searches = saved.toArray(new String[saved.size()]);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, searches);

            mBinding.destinationInput.setAdapter(adapter);
        }
    }

    /**
     * Downloads the catalog, then matches each local skin to the catalog package with the same id.
     * A differing version string starts a download of that skin. result records whether any update
     * was found, and is used only for the log.
     */
    private void updateInstalledVoices() {
        Log.d(LOG_TAG, "checkForVoice updates");
        VoiceCatalog.getInstance().downloadCatalog(new VoiceCatalog.OnDownloadDoneListener() {

            @Override
            public void onDownloadDone(VoiceCatalog.Error error) {
                if (error != VoiceCatalog.Error.NONE) {
                    Log.d(LOG_TAG,"Failed to download catalog");
                } else {
                    boolean result = false;
                    List<VoicePackage> packages =
                            VoiceCatalog.getInstance().getCatalogList();
                    List<VoiceSkin> local =
                            VoiceCatalog.getInstance().getLocalVoiceSkins();
                    for (VoiceSkin voice : local) {
                        for (VoicePackage pkg : packages) {
                            if (voice.getId() == pkg.getId()) {
                                if (!voice.getVersion().equals(pkg.getVersion())) {
                                    // auto update
                                    Log.d(LOG_TAG, "New version of voice skin detected....downloading");
                                    downloadVoice(voice.getId());
                                    result = true;
                                }
                            }
                        }
                    }
                    if (!result) {
                        Log.d(LOG_TAG, "No updates for voice skin found");
                    }
                }
            }
        });
    }

    // download voice catalog first, then download voice skin
    private void downloadCatalogAndSkin() {
        // The loop only logs the first English TTS package it finds. The skin requested afterwards
        // is always EN_US_ID, and a null catalog list is treated as empty.
        VoiceCatalog.getInstance().downloadCatalog(new VoiceCatalog.OnDownloadDoneListener() {
            @Override
            public void onDownloadDone(VoiceCatalog.Error error) {
                if (error == VoiceCatalog.Error.NONE) {
                    // English is chosen as the default language
                    List<VoicePackage> voicePackages = VoiceCatalog.getInstance().getCatalogList();
                    if (voicePackages != null) {
                        Log.d(LOG_TAG, "Voice packages: " + voicePackages.size());
                    } else {
                        Log.d(LOG_TAG, "Voice packages is null.");
                    }
                    for (VoicePackage vPackage : voicePackages != null ? voicePackages : new ArrayList<VoicePackage>()) {
                        if ((vPackage.getMarcCode().compareToIgnoreCase("eng") == 0) &&
                                vPackage.isTts()) {
                            long id = vPackage.getId();
                            Log.d(LOG_TAG, "Found voice package with id: " + id);
                            break;
                        }
                    }
                    downloadVoice(EN_US_ID);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Failed to download voice catalog", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The progress listener is set on the shared catalog and replaces any earlier one. On success,
     * the downloaded skin is activated on NavigationManager. The returned status is only logged.
     */
    private void downloadVoice(final long skin_id) {
        Log.d(LOG_TAG, "downloadVoice(): " + skin_id);
        VoiceCatalog.getInstance().setOnProgressEventListener(new VoiceCatalog.OnProgressListener() {
            @Override
            public void onProgress(int progress) {
                Log.d(LOG_TAG, "Voice download progress: " + progress);
            }
        });

        boolean status = VoiceCatalog.getInstance().downloadVoice(skin_id, new VoiceCatalog.OnDownloadDoneListener() {

            @Override
            public void onDownloadDone(VoiceCatalog.Error error) {
                if (error != VoiceCatalog.Error.NONE) {
                    Log.d(LOG_TAG, "Failed downloading voice skin: " + error.name());
                } else {
                    Log.d(LOG_TAG, "Voice skin downloaded and activated.");
                    NavigationManager.getInstance().setVoiceSkin(VoiceCatalog.getInstance().getLocalVoiceSkin(skin_id));
                }
            }
        });
        Log.d(LOG_TAG, "Download status: " + status);
    }

    /**
     * Resets all route state, removes the route, markers and weigh stations from the map, and
     * returns to search. Clearing firstPositionSet and mDefaultLocation lets the next position
     * update recentre the map and lets a long press set a start location again.
     */
    private void clearRoute() {
        firstPositionSet = false;
        mDefaultLocation = null;
        mHasViolations = false;
        if (currentRoute != null) {
            map.removeMapObject(currentRoute);
            currentRoute = null;
        }
        mStartMarker = null;
        mEndMarker = null;
        if (mPoiContainer != null) {
            mPoiContainer.removeAllMapObjects();
            map.removeMapObject(mPoiContainer);
            mPoiContainer = null;
        }
        if (mMapContainer != null) {
            map.removeMapObject(mMapContainer);
            mMapContainer = null;
        }
        mPoisToAlert.clear();
        showSearch();
        Analytics.logEvent(NavigationEvent.ROUTE_CLEARED);
    }

    private void clearSimMarker() {
        if (mSimMarker != null) {
            map.removeMapObject(mSimMarker);
            mSimMarker = null;
        }
    }

    /**
     * Stops any running guidance and its audio, disables the start button, shows progress and
     * removes the long-press marker before routing from the best known start to destination. The
     * result arrives asynchronously in the listener below.
     */
    private void calculateRoute(Stop destination) {
        if (mNavigationManager.getRunningState() == NavigationManager.NavigationState.RUNNING) {
            Log.d(LOG_TAG, "Stop running guidance...");
            mNavigationManager.stop();
            mAudioHandler.stop();
        }
        mBinding.startNavigation.setEnabled(false);

        Log.d(LOG_TAG, "Calculating new route...");
        mDestination = destination;
        mHandler.sendEmptyMessage(2);
        clearSimMarker();
        mHasViolations = false;

        final RoutePlan rp = new RoutePlan();
        final RouteOptions routeOptions = mNavigationOptions.extractRouteOptions();

        // A departure time of now lets the router take current traffic into account.
        routeOptions.setTime(new Date(), RouteOptions.TimeType.DEPARTURE);

        rp.setRouteOptions(routeOptions);
        GeoPosition lastKnown = PositioningManager.getInstance().getLastKnownPosition();
        GeoCoordinate lastPosition = lastKnown != null ? lastKnown.getCoordinate() : null;

        GeoCoordinate location;
        // The start is the last known position, then the default location, then the map centre.
        // For example, with no position and no long press it routes from wherever the map is
        // centred.
        if (lastPosition != null && lastPosition.isValid()) {
            location = new GeoCoordinate(lastPosition.getLatitude(),
                    lastPosition.getLongitude());
        } else {
            location = mDefaultLocation;
        }

        if (location == null) {
            location = map.getCenter();
        }

        final GeoCoordinate startLocation = location;

        rp.addWaypoint(new RouteWaypoint(startLocation));
        rp.addWaypoint(new RouteWaypoint(NavigationUtil.getGeoCoordinate(destination)));

        CoreRouter rm = new CoreRouter();
        DynamicPenalty penalty = new DynamicPenalty();
        penalty.setTrafficPenaltyMode(Route.TrafficPenaltyMode.OPTIMAL);
        rm.setDynamicPenalty(penalty);
        rm.calculateRoute(rp, new CoreRouter.Listener() {
            @Override
            public void onProgress(int i) {
            }

            @Override
            public void onCalculateRouteFinished(List<RouteResult> list, RoutingError routingError) {
                // The progress view is hidden and the start button re-enabled on every outcome.
                // The old route is removed before a new one is drawn. Only the first result is
                // used, and on an error that result, which may be null, goes to the error dialog.
                mBinding.routeProgress.setVisibility(View.GONE);
                RouteResult routeResult = null;
                mBinding.startNavigation.setEnabled(true);
                if (currentRoute != null) {
                    map.removeMapObject(currentRoute);
                }
                EnumSet<RouteResult.ViolatedOption> violations = null;
                if (list != null && list.size() > 0) {
                    routeResult = list.get(0);
                    violations = routeResult.getViolatedOptions();
                }

                if (routingError != RoutingError.NONE) {
                    showRouteErrorDialog(routeResult, routingError, startLocation);
                } else {
                    Log.d(LOG_TAG, "Route calculated successful: ");
                    if (list != null && list.size() > 0) {

                        // A route that violates options but reports no error is still drawn and
                        // offered. The violation is only logged.
                        if (violations != null && violations.size() > 0) {
                            // route calculated, with violations
                            Log.w(LOG_TAG, "Route violations occurred.");
                        }
                        addRouteToMap(routeResult.getRoute(), startLocation);
                        mConversationManager.saveRouteActivity("route_overview",
                                mNavigationOptions.toString());
                    } else {
                        Log.d(LOG_TAG, "Route list is null");
                    }
                }
            }
        });
    }

    /**
     * Same plan as calculateRoute, but it starts from the last known position with the map heading
     * as start direction, and on success restarts guidance directly, without the overview.
     * Failures either retry on a timer or announce the problem.
     */
    private void reroute() {

        final RoutePlan rp = new RoutePlan();
        final RouteOptions routeOptions = mNavigationOptions.extractRouteOptions();

        routeOptions.setTime(new Date(), RouteOptions.TimeType.DEPARTURE);
        // The float orientation is truncated to whole degrees. For example, 92.7 becomes a start
        // direction of 92.
        routeOptions.setStartDirection((int)map.getOrientation());

        rp.setRouteOptions(routeOptions);
        GeoCoordinate lastPosition = PositioningManager.getInstance()
                .getLastKnownPosition().getCoordinate();
        final GeoCoordinate location = new GeoCoordinate(lastPosition.getLatitude(),
                lastPosition.getLongitude());

        rp.addWaypoint(new RouteWaypoint(location));
        rp.addWaypoint(new RouteWaypoint(NavigationUtil.getGeoCoordinate(mDestination)));
        CoreRouter rm = new CoreRouter();
        DynamicPenalty penalty = new DynamicPenalty();
        penalty.setTrafficPenaltyMode(Route.TrafficPenaltyMode.OPTIMAL);
        rm.setDynamicPenalty(penalty);
        hideSnackbar();
        // Set here as well as in onRerouteBegin, so retries started from mRerouteRunnable also
        // mark a reroute in progress.
        mIsRerouting = true;
        rm.calculateRoute(rp, new CoreRouter.Listener() {
            @Override
            public void onProgress(int i) {
            }

            @Override
            public void onCalculateRouteFinished(final List<RouteResult> list, RoutingError routingError) {
                // Cleared as soon as the router answers. Between a failed attempt and its delayed
                // retry, position updates stop forcing the map centre.
                mIsRerouting = false;
                RouteResult routeResult = null;

                if (list != null && list.size() > 0) {
                    routeResult = list.get(0);
                }

                if (routingError != RoutingError.NONE) {
                    switch (routingError) {
                        // Uses break rather than return, so the route that violates options is
                        // still drawn and guidance restarts on it after the violations are
                        // announced.
                        case VIOLATES_OPTIONS:
                            StringBuilder sbuilder = new StringBuilder();
                            EnumSet<RouteResult.ViolatedOption> violations =
                                    routeResult.getViolatedOptions();
                            for (RouteResult.ViolatedOption vo : violations) {
                                if (sbuilder.length() > 0) {
                                    sbuilder.append(", ");
                                }
                                sbuilder.append(NavigationUtil.translateViolation(
                                        NavigationActivity.this, vo));
                            }
                            // Joins the translated violations with commas. Two violations give "A,
                            // B" inside the error_reroute_options_violated message.
                            String message = getString(R.string.error_reroute_options_violated,
                                    sbuilder.toString());
                            showSnackbar(message, 15000);
                            // Retries come every two seconds, but speakAdvisement speaks the same
                            // message at most once per ADVISEMENT_INTERVAL. Thirty failed attempts
                            // in a minute produce one announcement.
                            speakAdvisement(message);
                            logRemote("Reroute violated options: " + sbuilder.toString());
                            Analytics.logEvent(NavigationEvent.REROUTE_OPTIONS_VIOLATED);
                            break;
                        case GRAPH_DISCONNECTED:
                        case GRAPH_DISCONNECTED_CHECK_OPTIONS:
                            String msg = getString(R.string.error_reroute_restrictions);
                            showSnackbar(msg, 15000);
                            speakAdvisement(msg);
                            rerouteDelayed(2000);
                            logRemote("Reroute failed: " + routingError.name());
                            Analytics.logEvent(NavigationEvent.REROUTE_FAILED_RESTRICTIONS);
                            return;
                        case NETWORK_COMMUNICATION:
                        // Connectivity and operation errors retry after 2 s without any snackbar
                        // or speech. Only the remote log records them.
                        case NO_CONNECTIVITY:
                        case INVALID_OPERATION:
                            // retry
                            logRemote("Reroute failed: " + routingError.name());
                            rerouteDelayed(2000);
                            return;
                        // Any other error shows its name for 15 s and retries after 5 s.
                        default:
                            showSnackbar("Warning: " + routingError.name(), 15000);
                            rerouteDelayed(5000);
                            logRemote("Reroute failed: " + routingError.name());
                            Analytics.logEvent(NavigationEvent.REROUTE_FAILED);
                            return;
                    }
                } else {
                    Analytics.logEvent(NavigationEvent.REROUTE_SUCCESS);
                }
                // Replaces the drawn route, logs a summary of waypoints, maneuver count, length
                // and traffic duration, and restarts guidance on the new route. Listeners, screen
                // and HOS state from the original start stay in place.
                if (routeResult != null) {
                    if (currentRoute != null) {
                        map.removeMapObject(currentRoute);
                    }
                    currentRoute = new MapRoute(routeResult.getRoute());
                    map.addMapObject(currentRoute);

                    StringBuilder builder = new StringBuilder();
                    SimpleDateFormat formatTime = new SimpleDateFormat("h:mm a");
                    RouteOptions options = routeResult.getRoute().getRoutePlan().getRouteOptions();
                    builder.append(NavigationUtil.dumpWaypoints(routeResult.getRoute().getRoutePlan()));
                    builder.append(" maneuvers: " + ((routeResult.getRoute().getManeuvers() == null) ? "0" :
                            routeResult.getRoute().getManeuvers().size()));
                    builder.append(" length: " + NavigationUtil.formatDistance(routeResult.getRoute().getLength()));
                    builder.append(" duration: " + routeResult.getRoute().getTta(
                            Route.TrafficPenaltyMode.OPTIMAL, 268435455).getDuration());
                    logRemote("Reroute succeeded - " + builder.toString());
                    mNavigationManager.startNavigation(currentRoute.getRoute());
                } else {
                    Log.d(LOG_TAG, "Route list is null");
                }
            }
        });
    }

    /**
     * Posts the shared runnable, so stopGuidance can cancel every pending retry with a single
     * removeCallbacks.
     */
    private void rerouteDelayed(int delay) {
        // retry
        mHandler.postDelayed(mRerouteRunnable, delay);
    }

    /**
     * Draws the route, zooms to it, and rebuilds the start and end markers inside mPoiContainer.
     * It then shows the overview and starts a weigh-station search along the route. mDestination
     * must already be set, since the end marker and its title come from it.
     */
    private void addRouteToMap(Route route, final GeoCoordinate startLocation) {
        currentRoute = new MapRoute(route);
        map.addMapObject(currentRoute);
        zoomToRoute();

        if (mPoiContainer == null) {
            mPoiContainer = new MapContainer();
        } else {
            mPoiContainer.removeAllMapObjects();
        }

        mStartMarker = new MapMarker();
        mStartMarker.setIcon(mPoiImage);
        mStartMarker.setCoordinate(startLocation);
        mStartMarker.setTitle(getString(R.string.current_location));

        // The anchor sits at 88% of the icon's height. For a 50-pixel icon that is y = 44, so the
        // marker's point lands on the coordinate.
        mStartMarker.setAnchorPoint(new PointF(mStartMarker.getIcon().getWidth() / 2,
                (float)(mStartMarker.getIcon().getHeight() * .88)));
        mPoiContainer.addMapObject(mStartMarker);

        mEndMarker = new MapMarker();
        mEndMarker.setIcon(mPoiImage);
        mEndMarker.setCoordinate(NavigationUtil.getGeoCoordinate(mDestination));
        String title = NavigationUtil.createTitle(mDestination);

        // A stop that yields no title gets the generic destination label, which also becomes the
        // ETA text at the END maneuver.
        if (title == null || title.length() == 0) {
            title = getString(R.string.destination);
        }
        mEndMarker.setTitle(title);
        mEndMarker.setAnchorPoint(new PointF(mEndMarker.getIcon().getWidth() / 2,
                (float)(mEndMarker.getIcon().getHeight() * .88)));
        mPoiContainer.addMapObject(mEndMarker);
        map.addMapObject(mPoiContainer);

        showRouteOverview();
        corridorSearch("weigh station");
    }

    /**
     * Fits the route's bounding box into the map minus the margins: two margins off the width and
     * four off the height. With a width of 1080, a height of 1920 and a margin of 40, the box is
     * 1000 by 1760.
     */
    private void zoomToRoute() {
        int margin = (int)getResources().getDimension(R.dimen.map_border_margin);
        int width = map.getWidth() - (2 * margin);
        int height = map.getHeight() - (4 * margin);
        if (currentRoute != null && currentRoute.getRoute() != null) {
            map.zoomTo(currentRoute.getRoute().getBoundingBox(), width, height, Map.Animation.BOW, -1);
        }
    }

    /**
     * Cancels pending reroute retries and stops guidance and audio. The UI returns to the overview
     * through onEnded, unless mIsRerouting is still set. The zoom to the whole route is delayed by
     * 250 ms.
     */
    private void stopGuidance() {
        logRemote("Stop guidance.");
        mHandler.removeCallbacks(mRerouteRunnable);
        mNavigationManager.stop();
        mAudioHandler.stop();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                zoomToRoute();
            }
        }, 250);
    }

    /**
     * Undoes everything startGuidance set up: screen, listeners, positioning logs, indicator
     * marker, keep-screen-on flag, maneuvers, scheme, camera, notification, gestures, TTS and any
     * HOS service this activity started. Callers clear the navigating flag first, so applyOptions
     * picks the non-navigation scheme.
     */
    private void guidanceStopped() {
        showRouteOverview();
        detachNavigationListeners();
        hideSnackbar();
        PositioningManager.getInstance().setLogType(EnumSet.noneOf(PositioningManager.LogType.class));
        map.getPositionIndicator().setMarker(mGPSImage);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mCurrentManeuver = null;
        mNextManeuver = null;
        applyOptions();

        map.setOrientation(0);
        map.setTilt(0);
        // Restores the centre saved in startGuidance. After the shift made there, the map would
        // otherwise keep its lowered focal point.
        map.setTransformCenter(mTransformCenter);
        NavigationNotification.cancel(this);

        if (mapFragment.getMapGesture() != null) {
            mapFragment.getMapGesture().removeOnGestureListener(mNavGestureListener);
            mapFragment.getMapGesture().addOnGestureListener(mMapGestureListener);
            mapFragment.getMapGesture().setAllGesturesEnabled(true);
        }

        if (mTTS != null) {
             mTTS.shutdown();
        }

        if (mStartedHOS) {
            ((Application)getApplication()).stopHOSService();
            mStartedHOS = false;
        }
    }

    /**
     * Records the route on the stop and on the load, checks GPS unless simulating, then switches
     * to the guidance screen, camera and gestures. It attaches listeners, starts or simulates
     * guidance and sets the navigating flag. If the start fails, a dialog undoes the guidance
     * state.
     */
    private void startGuidance() {
        Log.d(LOG_TAG, "Start guidance...");

        RoutePlan plan = currentRoute.getRoute().getRoutePlan();
        // Waypoints 0 and 1 are the start and the destination added by calculateRoute or reroute.
        NavigationRoute navRoute = new NavigationRoute(
                plan.getWaypoint(0).getOriginalPosition(),
                plan.getWaypoint(1).getOriginalPosition(),
                mNavigationOptions);
        addRouteToStop(navRoute);
        Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
        String output = gson.toJson(navRoute);
        logRemote("Start guidance with route: " + output);
        // Runs before the GPS check, so the route is appended to the stop and the load even when
        // guidance then stops at a GPS dialog.
        saveLoad();
        if (!mNavigationOptions.useSimulation) {
            PositioningManager.LocationStatus status =
                    PositioningManager.getInstance().getLocationStatus(PositioningManager.LocationMethod.GPS);
            Log.d(LOG_TAG, "LocationStatus: " + status);
            // Only the GPS method's status is checked. Both unavailable states abort the start
            // with a dialog, and the screen stays on the overview.
            if (status == PositioningManager.LocationStatus.TEMPORARILY_UNAVAILABLE) {
                showUnavailableDialog();
                return;
            } else if (status == PositioningManager.LocationStatus.OUT_OF_SERVICE) {
                showOutOfServiceDialog();
                return;
            }
        }

        showNavigation();
        map.setTilt(NAVIGATGION_TILT);
        map.setZoomLevel(NAVIGATION_ZOOM);
        mTransformCenter = map.getTransformCenter();
        Log.d(LOG_TAG, "Map transform center: " + mTransformCenter.x + "," + mTransformCenter.y);
        // Moves the focal point down by a quarter of its height, so more road shows ahead. For
        // example, a centre at y = 800 moves to y = 1000.
        map.setTransformCenter(new PointF(mTransformCenter.x,
                mTransformCenter.y + mTransformCenter.y / 4));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(mNavigationManager.getAudioPlayer().getStreamId());
        if (!mAudioHandler.isMuted()) {
            mNavigationManager.getAudioPlayer().setVolume(1.0f);
        }

        // While guidance runs, the navigation gesture listener takes over and all user gestures
        // are turned off.
        mapFragment.getMapGesture().removeOnGestureListener(mMapGestureListener);
        mapFragment.getMapGesture().addOnGestureListener(mNavGestureListener);
        mapFragment.getMapGesture().setAllGesturesEnabled(false);
        mNavigationManager.setMapUpdateMode(NavigationManager.MapUpdateMode.ROADVIEW);

        // Seeds mNextManeuver with the first maneuver, so the first notification has content
        // before any instruction event arrives.
        mNextManeuver = currentRoute.getRoute().getFirstManeuver();

        map.getPositionIndicator().setMarker(mNavImage);
        attachNavigationListeners();

        NavigationNotification.showNotification(this, mNextManeuver);
        mTTS = new TextToSpeech(this, mTTSListener);

        NavigationManager.Error startError;
        if (mNavigationOptions.useSimulation) {
            startError = NavigationManager.getInstance().simulate(
                currentRoute.getRoute(), 30);
        } else {
            startError = mNavigationManager.startNavigation(currentRoute.getRoute());
        }

        Application application = ((Application)getApplication());
        // The flag is set even when startError reports a failure. The failure dialog's button
        // clears it again before guidanceStopped.
        application.setIsNavigating(true);
        // The HOS service starts only when it is not running yet and the HOS data reports
        // hasImportant. mStartedHOS then makes guidanceStopped stop it.
        if ((!application.isHOSServiceRunning()) &&
                (mInMotionDetector.getHOS() != null) &&
                mInMotionDetector.getHOS().hasImportant()) {
            application.startHOSService();
            mStartedHOS = true;
        }
        applyOptions();

        Log.i(LOG_TAG, "Guidance start error : " + startError.name());
        if (startError != NavigationManager.Error.NONE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.nav_sorry));
            String message = getString(R.string.error_navigation_failure, startError.name());
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.nav_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            ((Application) getApplication()).setIsNavigating(false);
                            guidanceStopped();
                            zoomToRoute();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // After a successful start, the route's geometry is mapped to tiles and speed data is
            // requested for them. The results are only logged.
            List<Tile> tiles = NavigationUtil.findTiles(currentRoute.getRoute());
            Log.d(LOG_TAG, "Coordinates: " + currentRoute.getRoute().getRouteGeometry().size() +
                    " - tiles: " + tiles.size());

            mPDEManager.retrieveData(tiles, new PDEManager.SpeedCallback() {
                @Override
                public void onSpeedResults(java.util.Map<String, Float> results) {
                    Log.d(LOG_TAG, "Got speed results: " + results.size());
                }
            });

            mConversationManager.saveRouteActivity("start_navigation",
                    mNavigationOptions.toString());
        }
    }

    /**
     * Each listener is registered through a WeakReference. The activity's fields are what keep
     * these listeners alive for as long as guidance runs.
     */
    private void attachNavigationListeners() {
        if (mNavigationManager != null) {
            mNavigationManager.addNewInstructionEventListener(
                    new WeakReference<>(mInstructionListener));
            mNavigationManager.addNavigationManagerEventListener(
                    new WeakReference<NavigationManager.NavigationManagerEventListener>(mNavEventListener));
            mNavigationManager.addManeuverEventListener(
                    new WeakReference<NavigationManager.ManeuverEventListener>(mManeuverEventListener));
            mNavigationManager.addLaneInformationListener(
                    new WeakReference<NavigationManager.LaneInformationListener>(mLaneInfoListener));
            mNavigationManager.addRerouteListener(
                    new WeakReference<NavigationManager.RerouteListener>(mRerouteListener));
            mNavigationManager.addAudioFeedbackListener(new WeakReference<>(mAudioListener));
        }
    }

    /**
     * Removes every listener added in attachNavigationListeners, so events from a later session do
     * not reach this screen.
     */
    private void detachNavigationListeners() {
        if (mNavigationManager != null) {
            mNavigationManager.removeRerouteListener(mRerouteListener);
            mNavigationManager.removeNavigationManagerEventListener(mNavEventListener);
            mNavigationManager.removeNewInstructionEventListener(mInstructionListener);
            mNavigationManager.removeManeuverEventListener(mManeuverEventListener);
            mNavigationManager.removeLaneInformationListener(mLaneInfoListener);
            mNavigationManager.removeAudioFeedbackListener(mAudioListener);
        }
    }

    /**
     * Resolves free text near the map centre. Error and success both post code 3 first, so the
     * progress view hides before a toast appears or routing starts.
     */
    private void geocode(String input) {
        mSearchManager.geocode(input, map.getCenter(), new SearchManager.GeocodeCallback() {
            @Override
            public void onGeocodeError(SearchManager.GeocodeError error) {
                mHandler.sendEmptyMessage(3);
                switch (error) {
                    case NO_RESULTS_FOUND:
                        mHandler.sendEmptyMessage(0);
                        break;

                    case ERROR:
                        mHandler.sendEmptyMessage(1);
                        break;
                }

            }

            @Override
            public void onGeocodeSuccess(Stop stop) {
                mHandler.sendEmptyMessage(3);
                calculateRoute(stop);
            }
        });
    }

    /**
     * Searches within the visible map area. Exactly one result routes at once. Zero, several or
     * null results open a picker centred on the current position, and an exception while opening
     * it is only logged.
     */
    private void search(String input) {
        mSearchManager.search(input, map.getBoundingBox(), new SearchManager.SearchCallback() {
            @Override
            public void onSearchError(SearchManager.SearchError error) {
                mHandler.sendEmptyMessage(3);
                switch (error) {
                    case NO_RESULTS_FOUND:
                        mHandler.sendEmptyMessage(0);
                        break;

                    case ERROR:
                        mHandler.sendEmptyMessage(1);
                        break;
                }
            }

            @Override
            public void onResults(List<PlaceLink> results) {
                mHandler.sendEmptyMessage(3);
                if (results != null && results.size() == 1) {
                    PlaceLink pl = results.get(0);
                    calculateRoute(NavigationUtil.createStopFromPlaceLink(pl));
                } else {
                    try {
                        GeoCoordinate location =
                                PositioningManager.getInstance().getPosition().getCoordinate();
                        SearchResultsDialog dialog = new SearchResultsDialog(NavigationActivity.this, results, location);
                        dialog.setCallback(new SearchResultsDialog.Callback() {
                            @Override
                            public void onPlaceSelected(PlaceLink pl) {
                                calculateRoute(NavigationUtil.createStopFromPlaceLink(pl));
                            }
                        });

                        dialog.show();
                    } catch (Exception ex) {
                        Log.w(LOG_TAG, "Failed to show route error dialog: " + ex.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Each result replaces mPoisToAlert and rebuilds the weigh-station markers in a new container,
     * so alert state from an earlier route does not carry over.
     */
    private void corridorSearch(String input) {

        mSearchManager.corridorSearchShort(input, currentRoute.getRoute(), new SearchManager.PoiCallback() {
            @Override
            public void onPoiResults(List<PoiAlert> pois) {
                mPoisToAlert = pois;
                map.removeMapObject(mMapContainer);
                mMapContainer = new MapContainer();
                for (PoiAlert alert : mPoisToAlert) {
                    MapMarker marker = new MapMarker();
                    marker.setIcon(mWeighStation);
                    marker.setTitle(alert.getType() + "\n" + alert.getTitle());
                    marker.setCoordinate(alert.getCoordinate());
                    mMapContainer.addMapObject(marker);
                }
                map.addMapObject(mMapContainer);
            }
        });
    }

    /**
     * Shows start and end titles, length, travel time with traffic, and the extra time traffic
     * adds. For example, durations of 3600 with traffic and 3300 without show a delay of 300
     * through formatDuration.
     */
    public void showRouteSummary(Route route) {

        mBinding.startText.setText(mStartMarker.getTitle());
        mBinding.endText.setText(mEndMarker.getTitle());

        mBinding.routeSummaryDist.setText(NavigationUtil.formatDistance(
                currentRoute.getRoute().getLength()));

        long withoutTraffic = route.getTta(Route.TrafficPenaltyMode.DISABLED, 268435455).
                getDuration();
        long withTraffic = route.getTta(Route.TrafficPenaltyMode.OPTIMAL, 268435455).
                getDuration();
        mBinding.routeSummaryTime.setText(NavigationUtil.formatDuration(withTraffic));
        mBinding.routeSummaryTraffic.setText(getString(R.string.with_traffic,
                NavigationUtil.formatDuration(withTraffic - withoutTraffic)));

    }

    /**
     * Fills the maneuver panel with icon, next road, road shield, distance to the maneuver and
     * current road. At the END maneuver the destination marker's title replaces the road name. A
     * missing icon resource is only logged.
     */
    private void updateNextManeuverSection(Maneuver maneuver) {
        int resId = NavigationUtil.getManeuverIconResourceId(getApplicationContext(), maneuver);
        if (resId == 0) {
            Log.e(LOG_TAG, "Resource not found for maneuver: " + maneuver.getIcon().name().toLowerCase());
        }

        mBinding.speedInfoContainer.setVisibility(View.GONE);
        mBinding.maneuverIcon.setImageResource(resId);
        String maneuverText = NavigationUtil.getNextRoadName(maneuver);
        if (maneuver.getAction() == Maneuver.Action.END) {
            if (mEndMarker != null) {
                maneuverText = mEndMarker.getTitle();
            } else {
                Log.i(LOG_TAG, "End marker is null, attempting to set arrival maneuver.");
            }
        }

        mBinding.maneuverText.setText(maneuverText);
        NavigationUtil.showRoadIcon(maneuver, mBinding.roadIcon, mDensity);
        mBinding.maneuverDistance.setText(NavigationUtil.formatDistance(mNavigationManager.getNextManeuverDistance()));
        String text = NavigationUtil.getCurrentRoadName(getResources(), maneuver);
        mBinding.currentRoadName.setText(text);
    }

    /**
     * The label updates only for arrival times in the future. A past ETA leaves the previous text
     * in place.
     */
    private void updateEta(Date arrival) {
        if (arrival.after(new Date())) {
            SimpleDateFormat format = new SimpleDateFormat("h:mm a");
            mBinding.eta.setText(format.format(arrival));
        }
    }

    /**
     * The dialog edits a copy, so the live options stay untouched until the user finishes. A new
     * route is calculated when needsNewRoute reports a change or when no route exists yet. Any
     * exception while showing the dialog is logged and swallowed.
     */
    private void showRouteOptions() {
        try {
            FragmentManager fm = getFragmentManager();
            Log.d(LOG_TAG, "Navigation options before: " + mNavigationOptions.toString());
            RouteOptionsDialogFragment dialog = RouteOptionsDialogFragment.newInstance(
                    new NavigationOptions(mNavigationOptions));
            dialog.setRouteOptionsCallback(new RouteOptionsDialogFragment.RouteOptionsCallback() {
                @Override
                public void onRouteOptionsFinished(NavigationOptions options) {
                    Log.d(LOG_TAG, "onRouteOptionsFinished(): " + options.toString());
                    boolean reroute = mNavigationOptions.needsNewRoute(options);
                    mNavigationOptions = options;
                    applyOptions();

                    if (reroute || currentRoute == null) {
                        calculateRoute(mDestination);
                    }
                }
            });
            dialog.show(fm, "fragment_settings");
        } catch (Exception ex) {
            Log.w(LOG_TAG, "Error showing route options: " + ex.getMessage());
        }
    }

    /**
     * Offers stop, return to the dashboard with guidance still running, or cancel. The return
     * button is disabled unless the motion state is UNLOCKED.
     */
    private void showExitDialog() {
        Log.d(LOG_TAG, "showExitDialog(): " + mInMotionState.name());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.nav_exit_title));
        builder.setMessage(getString(R.string.nav_exit_confirmation));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.nav_exit_stop),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Cleared before stopping, so the onEnded callback triggered by
                        // stopGuidance runs the end-of-trip path even if a reroute was in
                        // progress.
                        mIsRerouting = false;
                        stopGuidance();
                    }
                });

        builder.setNegativeButton(getString(R.string.nav_return),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = new Intent(NavigationActivity.this, DashboardActivity.class);
                        Analytics.logEvent(NavigationEvent.NAVIGATION_RETURN_TO_APP);
                        startActivity(intent);
                    }
                });

        builder.setNeutralButton(getString(R.string.nav_cancel),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

        // The button is fetched after show(), once the dialog has created its buttons.
        if (mInMotionState != InMotionState.UNLOCKED) {
            Button button = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
            button.setEnabled(false);
        }
    }

    /**
     * Offers the system location settings screen. In both cases guidance has not started, and the
     * user must press start again.
     */
    private void showOutOfServiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.nav_sorry));
        builder.setMessage(getString(R.string.error_out_of_service));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.nav_go_to_settings),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent callGPSSettingIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(callGPSSettingIntent, 0);
                    }
                });
        builder.setNegativeButton(getString(R.string.nav_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Both buttons only close the dialog. Guidance stays unstarted until the user tries again once
     * the GPS has a position.
     */
    private void showUnavailableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.nav_sorry));
        builder.setMessage(getString(R.string.error_no_gps_fix));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.nav_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(getString(R.string.nav_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Offers three choices. Route anyway draws the returned route and sets mHasViolations. Retry
     * recalculates toward mDestination. Cancel clears the route and, with a load, closes the
     * activity.
     */
    private void showRouteErrorDialog(final RouteResult result, RoutingError error,
                                      final GeoCoordinate startLocation) {
        Log.e(LOG_TAG, "Could not calculate route: " + error);
        logRemote("Unable to generate route: " + error + " - ");

        try {
            RouteErrorDialog dialog = new RouteErrorDialog(this, result, error);
            dialog.setCallback(new RouteErrorDialog.Callback() {
                @Override
                public void onRouteAnyway() {
                    // allow guidance to begin even with route violations
                    mHasViolations = true;
                    addRouteToMap(result.getRoute(), startLocation);
                }

                @Override
                public void onRetry() {
                    calculateRoute(mDestination);
                }

                @Override
                public void onCancel() {
                    clearRoute();
                    if (mLoadId != null) {
                        finish();
                    }
                }
            });

            dialog.show();
        } catch (Exception ex) {
            Log.w(LOG_TAG, "Unable to show route error dialog: " + ex.getMessage());
        }
    }

    /**
     * Alerts at most one weigh station per position update. A station still at NONE inside
     * FIRST_PASS_METERS is announced and marked FIRST_PASS. Any station not yet DONE inside
     * SECOND_PASS_METERS is announced and marked DONE, so each station is spoken no more than
     * twice.
     */
    private void checkForPoisToAlert(GeoCoordinate current) {

        for (PoiAlert pa : mPoisToAlert) {
            double distance = pa.getCoordinate().distanceTo(current);
            if (distance < PoiAlert.FIRST_PASS_METERS && pa.getStatus() == PoiAlert.AlertStatus.NONE) {
                String distanceText = NavigationUtil.formatDistance((long) distance);
                String message = getString(R.string.weigh_station_alert, distanceText);
                speak(message);
                Analytics.logEvent(NavigationEvent.WEIGH_STATION_ALERT);
                Log.d(LOG_TAG, "Found a poi to alert.");
                pa.updateStatus(PoiAlert.AlertStatus.FIRST_PASS);
                break;
            } else if (distance < PoiAlert.SECOND_PASS_METERS &&
                        pa.getStatus() != PoiAlert.AlertStatus.DONE) {
                String distanceText = NavigationUtil.formatDistance((long) distance);
                String message = getString(R.string.weigh_station_alert, distanceText);
                speak(message);
                Analytics.logEvent(NavigationEvent.WEIGH_STATION_ALERT);
                Log.d(LOG_TAG, "Found a poi to alert.");
                pa.updateStatus(PoiAlert.AlertStatus.DONE);
                break;
            }
        }
    }


    /**
     * Route history is stored on the stop as a JSON list. It is parsed, the new route is appended,
     * and the list is written back. Special floating-point values are allowed, so NaN or infinite
     * fields serialise without an exception.
     */
    private void addRouteToStop(NavigationRoute route) {
        Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
        Type listType = new TypeToken<List<NavigationRoute>>() {}.getType();
        List<NavigationRoute> routes;
        if (mDestination.getRoutes() != null) {
            routes = gson.fromJson(mDestination.getRoutes(), listType);
        } else {
            routes = new ArrayList<>();
        }

        routes.add(route);

        mDestination.setRoutes(gson.toJson(routes));
    }

    /**
     * Copies the stop's route history into the matching stop of the stored load, found by stop
     * number, and saves the load. Nothing happens without a non-empty load id.
     */
    private void saveLoad() {
        if (mLoadId != null && mLoadId.length() > 0) {
            Log.d(LOG_TAG, "Saving load to database...");
            Load load = mLoadManager.getLoad(mLoadId);
            Stop stop = load.getStop(mDestination.getStopNumber());
            stop.setRoutes(mDestination.getRoutes());
            mLoadManager.updateLoad(load);
        }
    }

    /**
     * A duration of 0 means indefinite. An existing snackbar is reused and only restyled and
     * retexted. The dismiss callback clears mSnackbar, so the next call after a dismissal creates
     * a fresh one.
     */
    private void showSnackbar(String message, int duration) {
        if (duration == 0) {
            duration = TSnackbar.LENGTH_INDEFINITE;
        }
        if (mSnackbar == null) {
            Log.d(LOG_TAG, "Creating Snackbar: " + message + ", " + duration);
            mSnackbar = TSnackbar.make(mBinding.coordinatorLayout, message, duration);
        } else {
            Log.d(LOG_TAG, "Snackbar already exists: " + message + ", " + duration);
        }

        final View view = mSnackbar.getView();
        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.TOP;
        view.setLayoutParams(params);

        // Set the background color of view
        view.setBackgroundColor(getResources().getColor(R.color.nav_yellow));

        TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
        textView.setText(message);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.snackbar_text_size));

        mSnackbar.setDuration(duration);
        mSnackbar.setCallback(new TSnackbar.Callback() {
            @Override
            public void onDismissed(TSnackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                Log.d(LOG_TAG, "Snackbar.onDismissed()");
                mBinding.compass.setTranslationY(0);
                mBinding.coordinatorLayout.removeView(view);
                mSnackbar = null;
            }

            @Override
            public void onShown(TSnackbar snackbar) {
                super.onShown(snackbar);
                Log.d(LOG_TAG, "Snackbar.onShown()");
            }
        });
        mSnackbar.show();
    }

    /**
     * mSnackbar is set to null only in the dismiss callback, not here.
     */
    private void hideSnackbar() {
        Log.d(LOG_TAG, "hideSnackbar()");
        if (mSnackbar != null) {
            mSnackbar.dismiss();
        }
    }

    /**
     * Speaks text unless that same text was spoken less than ADVISEMENT_INTERVAL ago. Since the
     * map keeps only the last text, alternating messages are always spoken. For example, A at 0 s,
     * A at 30 s and A at 61 s speak at 0 s and 61 s.
     */
    private void speakAdvisement(String text) {

        boolean shouldSpeak = true;
        if (mLastAdvisement.containsKey(text)) {
            long spoken = mLastAdvisement.get(text).getTime();
            long now = new Date().getTime();
            if (now - spoken < ADVISEMENT_INTERVAL) {
                // too soon
                shouldSpeak = false;
            }
        }

        if (shouldSpeak) {
            mLastAdvisement.clear();
            mLastAdvisement.put(text, new Date());
            speak(text);
        }
    }

    /**
     * Queues speech behind any current utterance, so back-to-back alerts are not cut off. Nothing
     * is spoken while muted.
     */
    private void speak(String text) {
        if (!mAudioHandler.isMuted()) {
            mTTS.speak(text, TextToSpeech.QUEUE_ADD, null);
        }
    }

    /**
     * Logs only when remote logging is enabled, writing to slf4j with the username prefix and to
     * logcat.
     */
    private void logRemote(String text) {
        if (mRemoteLoggingEnabled) {
            LOG.info("NAVIGATION - [" + mUsername + "] - " + text);
            Log.d(LOG_TAG, text);
        }
    }

    /**
     * Requests three platform data layers for the visible map area. The result size or error is
     * only logged, and an exception while building or running the request is caught and logged.
     */
    private void requestSpeedData() {
        Log.d(LOG_TAG, "requestSpeedData()");

        Set<String> layers = new HashSet<>(Arrays.asList(
                "LINK_FC1","BASIC_HEIGHT_FC1","SPEED_LIMITS_COND_FC1"));

        GeoBoundingBox box = map.getBoundingBox();
        try {
            PlatformDataRequest request = PlatformDataRequest.createBoundingBoxRequest(layers, box);
            request.execute(new PlatformDataRequest.Listener<PlatformDataResult>() {
                @Override
                public void onCompleted(PlatformDataResult data, PlatformDataRequest.Error error) {
                    if (error != null) {
                        Log.w(LOG_TAG, "PlatformDataRequest failed with error: " +
                                error.getMessage() + ", " + error.getFaultCode());
                    } else {
                        Log.d(LOG_TAG, "Size of PDE result: " + data.size());
                    }
                }
            });
        } catch (Exception ex) {
            Log.d(LOG_TAG, "Speed data exception: " + ex.getMessage());
        }
    }

    /**
     * Recomputes twilight for now at this position. In AUTO mode the scheme is reapplied on every
     * update. For a fixed mode, applyOptions runs only when twilight disagrees with the chosen
     * mode, for example DAY mode after dusk.
     */
    private void checkMapMode(GeoCoordinate pos) {
        int state = mTwilightCalculator.calculateTwilight(new Date().getTime(),
                pos.getLatitude(),
                pos.getLongitude());
        if (mNavigationOptions.mapMode == NavigationOptions.MapMode.AUTO) {
            applyOptions();
        } else {
            if (state == TwilightCalculator.DAY) {
                if (mNavigationOptions.mapMode == NavigationOptions.MapMode.NIGHT) {
                    applyOptions();
                }
            } else {
                if (mNavigationOptions.mapMode == NavigationOptions.MapMode.DAY) {
                    applyOptions();
                }
            }
        }
    }

    /**
     * Delivered by EventBus while registered, including while paused during guidance. It ends
     * guidance the same way the exit dialog's stop button does, except that mIsRerouting is left
     * unchanged.
     */
    public void onEvent(StopNavigationEvent event) {
        Log.d(LOG_TAG, "StopNavigationEvent received.");
        stopGuidance();
    }

    /**
     * Stores the motion state, which showExitDialog reads. The lock dialog is handled only outside
     * guidance, and any exception from it is logged and swallowed.
     */
    @Override
    public void onEvent(InMotionEvent ev) {
        mInMotionState = ev.getState();

        if (!((Application)getApplication()).isNavigating()) {
            try {
                handleLockDialog(ev);
            } catch (Exception ex) {
                Log.d(LOG_TAG, "Error in handleLockDialog(): " + ex.getMessage());
            }
        }
    }
}
