/*
 * Displays one stop of a load, with the stop resolved from the load id and stop number stored in
 * its arguments. The caller builds it through create. onCreate resolves the load and stop through
 * LoadManager, and onCreateView fills the layout from them. That layout holds a details section
 * that expands and collapses, the address and cargo fields, and buttons for the map, turn-by-turn
 * navigation, feedback and calling the contact. Each identifier gets its own child fragment, and
 * actions appear as a button grid. Expand/collapse and weather retries are posted on the EventBus.
 * The weather section has no data source of its own; another class drives it through
 * toggleWeather, loadingWeather and updateWeather. updateActions and handleActionButtons use
 * mRootView, so they need onCreateView to have run first.
 */
package com.tordevio.app.loads;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.tordevio.app.Application;
import com.tordevio.app.Prefs;
import com.tordevio.app.Presenter;
import com.tordevio.app.R;
import com.tordevio.app.action.ActionUtil;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.analytics.Analytics.LoadsEvent;
import com.tordevio.app.feedback.EleosFeedbackActivity;
import com.tordevio.app.loads.event.RequestWeatherEvent;
import com.tordevio.app.loads.event.StopStateChangeEvent;
import com.tordevio.app.navigation.NavigationActivity;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.Advisory;
import com.tordevio.sdk.loads.Identifier;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.loads.WeatherData;
import com.tordevio.sdk.loads.WeatherManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.Strings;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.tordevio.sdk.util.res.ResourceManager;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

public class StopFragment extends InjectingFragment {

    /**
     * These are the argument keys written by create and read back in onCreate.
     */
    public static final String STOP_LABEL = "stop-label";
    public static final String STOP_NUMBER = "stop-number";
    public static final String LOAD_ID = "load-number";

    private static final String LOG_TAG = StopFragment.class.getCanonicalName();

    @Inject
    protected ConversationManager mConversationManager;
    @Inject
    protected WeatherManager mWeatherManager;
    @Inject
    protected RequestQueue mRequestQueue;
    @Inject
    protected LoadManager mLoadManager;
    @Inject
    protected IConfig mConfig;
    @Inject
    protected ResourceManager mResourceManager;
    @Inject
    protected SessionManager mSessiongManager;
    @Inject
    protected EventBus mEventBus;

    /**
     * The weather section has three child states: loading, data and error. loadingWeather and
     * updateWeather each leave exactly one of them visible.
     */
    protected View mWeatherContainer;
    protected View mWeatherDivider;
    protected View mWeatherLoading;
    protected View mWeatherData;
    protected View mWeatherError;
    protected ImageView mWeatherIcon;

    /**
     * mStop stays null when the arguments lack the stop number or load id, or when no load is
     * found. onCreateView then shows an error instead of the details.
     */
    protected Stop mStop = null;
    protected Load mLoad = null;
    /**
     * This starts as the label from the arguments. onCreateView replaces it with the stop's own
     * type label or type and sends it to the map screen.
     */
    protected String mStopLabel;
    protected View mRootView;

    private SharedPreferences mPreferences;

    /**
     * Once the Custom Tabs service connects, these hold the client and session. mCustomTabsSession
     * stays null until the connection callback runs, and launchWeatherDetails builds its intent
     * with whatever value it holds.
     */
    protected CustomTabsServiceConnection mCustomTabsServiceConnection;
    protected CustomTabsClient mClient;
    protected CustomTabsSession mCustomTabsSession;

    /**
     * Only the label, the stop number and the load id are stored, not the objects themselves.
     * onCreate looks the load and stop up again, so a recreated fragment rebuilds its state from
     * these arguments. Both load and stop must be non-null.
     */
    public static StopFragment create(Load load, Stop stop, String stopLabel) {

        StopFragment stopFragment = new StopFragment();

        Bundle args = new Bundle();
        args.putString(STOP_LABEL, stopLabel);
        args.putLong(STOP_NUMBER, stop.getStopNumber());
        args.putString(LOAD_ID, load.getId());
        stopFragment.setArguments(args);
        return stopFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The label is optional; without it mStopLabel stays null until onCreateView sets it from
        // the stop.
        if (getArguments().containsKey(STOP_LABEL)) {
            mStopLabel = getArguments().getString(STOP_LABEL);
        }

        // Both keys are needed to find the stop. getLong returns a primitive, so the boxed
        // stopNumber is never null here. When getLoad returns null, mStop stays null.
        if (getArguments().containsKey(STOP_NUMBER) && getArguments().containsKey(LOAD_ID)) {
            mLoad = mLoadManager.getLoad(getArguments().getString(LOAD_ID));
            Long stopNumber = getArguments().getLong(STOP_NUMBER);
            if (mLoad != null && stopNumber != null) {
                mStop = mLoad.getStop(stopNumber);
            }
        }

        // The connection callbacks only store state. The session created here is what
        // launchWeatherDetails uses later.
        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                mClient = customTabsClient;
                // Warming the client lets a later weather-details tab open faster. The 0L flags
                // argument requests no options.
                mClient.warmup(0L);
                mCustomTabsSession = mClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mClient = null;
            }
        };

        // These are the app's default shared preferences, read later for the user's temperature
        // unit.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_stop, container, false);

        mRootView = view;

        mWeatherContainer = view.findViewById(R.id.weather_container);
        mWeatherDivider = view.findViewById(R.id.weather_divider);
        mWeatherLoading = view.findViewById(R.id.weather_loading);
        mWeatherData = view.findViewById(R.id.weather_data);
        mWeatherError = view.findViewById(R.id.weather_error);
        mWeatherIcon = (ImageView) mWeatherContainer.findViewById(R.id.weather_icon);

        // The pattern produces text such as "Tue 3/5 14:30". Times are formatted in UTC rather
        // than the device zone, and this formatter is handed to the Presenter.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE M/d HH:mm");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Presenter presenter = new Presenter(view, dateFormat);

        // Without a stop, the labels show an error and the address and map button are hidden. The
        // weather error listener below is still attached.
        if (mStop == null) {
            presenter.setText(R.id.label_stop, "");
            presenter.setText(R.id.stop_name, getResources().getString(R.string.error_stop));
            presenter.hide(R.id.stop_address);
            presenter.hide(R.id.button_stop_map);
        } else {

            final View header = view.findViewById(R.id.button_header);
            final ImageView detailsButton = (ImageView) view.findViewById(R.id.icon_expand_details);
            final ViewGroup detailsLayout = (ViewGroup) view.findViewById(R.id.layout_details);
            // The header flips the details between GONE and VISIBLE and swaps the icon and content
            // description to match. It posts a StopStateChangeEvent carrying the stop number and
            // the new expanded state.
            header.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (detailsLayout.getVisibility() == View.GONE) {
                        detailsLayout.setVisibility(View.VISIBLE);
                        detailsButton.setBackgroundResource(R.drawable.ic_holo_light_action_collapse);
                        detailsButton.setContentDescription(getString(R.string.collapse));
                        mEventBus.post(new StopStateChangeEvent(mStop.getStopNumber(), true));
                    } else {
                        detailsLayout.setVisibility(View.GONE);
                        detailsButton.setBackgroundResource(R.drawable.ic_holo_light_action_expand);
                        detailsButton.setContentDescription(getString(R.string.expand));
                        mEventBus.post(new StopStateChangeEvent(mStop.getStopNumber(), false));
                    }
                }
            });
            // Restores a saved expanded state by running the listener above. That runs the same
            // path as a tap, so it also posts a StopStateChangeEvent. If the details layout starts
            // out GONE, this expands it.
            if (this.mStop.isExpanded()) {
                header.performClick();
            }

            // A null label, or one that is only whitespace, falls back to the raw stop type.
            if (mStop.getStopTypeLabel() != null && mStop.getStopTypeLabel().trim().length() > 0) {
                mStopLabel = mStop.getStopTypeLabel();
            } else {
                mStopLabel = mStop.getStopType();
            }
            presenter.setText(R.id.label_stop, mStopLabel);
            presenter.setText(R.id.stop_name, mStop.getName());
            // With a street address the text takes two lines, for example "12 Oak St\nAustin, TX
            // 78701". Without one, only the city line is shown.
            if (mStop.getAddress() != null) {
                presenter.setText(R.id.stop_address, presenter.formatNull(mStop.getAddress()) + "\n" +
                        presenter.formatNull(mStop.getCity()) + ", " +
                        presenter.formatNull(mStop.getState()) + " " +
                        presenter.formatNull(mStop.getPostalCode()));
            } else {
                presenter.setText(R.id.stop_address, presenter.formatNull(mStop.getCity()) + ", " +
                        presenter.formatNull(mStop.getState()) + " " +
                        presenter.formatNull(mStop.getPostalCode()));
            }
            presenter.setOrHide(R.id.stop_date_time, R.id.label_stop_date_time, mStop.getTimeWindow());
            presenter.setOrHide(R.id.pieces, R.id.label_pieces, mStop.getPieces());
            presenter.setOrHide(R.id.pallets, R.id.label_pallets, mStop.getPallets());
            presenter.setOrHide(R.id.bill_of_lading, R.id.label_bill_of_lading, mStop.getBillOfLadingNumber());
            presenter.setOrHide(R.id.product, R.id.label_product, mStop.getProduct());
            presenter.setOrHide(R.id.hazmat_required, R.id.label_hazmat_required, mStop.getHazmat());

            ImageButton stopButton = (ImageButton) view.findViewById(R.id.button_stop_map);

            // NavButton
            ImageButton navButton = (ImageButton) view.findViewById(R.id.button_navigation);

            // Both coordinates must be present. This flag controls the map button and is one of
            // the conditions for the navigation button.
            boolean hasLatLng = mStop.getLocation() != null && mStop.getLocation().getLatitude() != null && mStop.getLocation().getLongitude() != null;
            if (hasLatLng) {
                stopButton.setVisibility(View.VISIBLE);
                // The extras carry the coordinates, names and current-location flag that
                // StopMapActivity reads under these exact keys.
                stopButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getActivity(), StopMapActivity.class);
                        i.putExtra("LABEL", mStop.getName());
                        i.putExtra("STOP_TYPE_LABEL", mStopLabel);
                        i.putExtra("LATITUDE", mStop.getLocation().getLatitude());
                        i.putExtra("LONGITUDE", mStop.getLocation().getLongitude());
                        i.putExtra("SHOW_CURRENT_LOCATION", mStop.getShowCurrentLocation());
                        Analytics.logEvent(LoadsEvent.STOP_LAUNCH_MAP);
                        startActivity(i);
                    }
                });
            } else {
                stopButton.setVisibility(View.GONE);
            }
            // Navigation is shown only when enabled for the account, allowed for this stop,
            // and coordinates and HERE credentials are available.
            Authentication auth = mSessiongManager.getAuthentication();
            boolean hasHereCreds = ((Application) getActivity().getApplication()).hasHereCredentials();
            // mLoad is non-null whenever mStop is, because mStop is only ever taken from mLoad.
            // That makes mLoad.getId() in the click handler reachable only with a load.
            if (auth != null && auth.isNavigationEnabled() && hasLatLng && !mStop.getPreventNavigation() && hasHereCreds) {
                navButton.setVisibility(View.VISIBLE);
                navButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getActivity(), NavigationActivity.class);
                        i.putExtra("ARG_DESTINATION", mStop);
                        i.putExtra("ARG_LOAD_ID", mLoad.getId());
                        Analytics.logEvent(LoadsEvent.STOP_LAUNCH_NAVIGATION);
                        // Started from the activity with request code NAVIGATION_RESULT_ID, so the
                        // result goes to the activity, not this fragment.
                        getActivity().startActivityForResult(i, LoadDetailActivity.NAVIGATION_RESULT_ID);
                    }
                });
            } else {
                navButton.setVisibility(View.GONE);
            }

            LinearLayout feedbackContainer = (LinearLayout) view.findViewById(R.id.feedback_container);
            View feedbackDivider = view.findViewById(R.id.feedback_divider);
            // Feedback appears only for stops that carry route data. Hiding the divider together
            // with the container avoids an orphan separator.
            if (mStop.getRoutes() != null) {
                feedbackContainer.setVisibility(View.VISIBLE);
                feedbackDivider.setVisibility(View.VISIBLE);
                feedbackContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle args = new Bundle();
                        String hockeyUrl = EleosFeedbackActivity.getHockeyUrl(getActivity());
                        Log.d(LOG_TAG, "Found hockey url: " + hockeyUrl);
                        String userName = null;
                        String token = mStop.getFeedbackToken();
                        if (Prefs.getIdentity(getActivity()) != null) {
                            userName = Prefs.getIdentity(getActivity()).getUsername();
                        }
                        Intent intent = new Intent(getActivity(), EleosFeedbackActivity.class);
                        intent.putExtra("url", hockeyUrl);
                        intent.putExtra("initialUserName", userName);
                        // Without a feedback token, the route data is written to a cache file and
                        // attached. With a token, only the token is sent and no file is written.
                        if (token == null) {
                            Uri uri = writeToFile(mStop.getRoutes());
                            Uri[] array = new Uri[]{uri};
                            intent.putExtra("initialAttachments", array);
                        } else {
                            intent.putExtra("ARG_FEEDBACK_TOKEN", mStop.getFeedbackToken());
                        }
                        Analytics.logEvent(LoadsEvent.STOP_LAUNCH_FEEDBACK);
                        // The request code is the stop number offset by
                        // STARTING_FEEDBACK_RESULT_ID. For stop 3 it is that base plus 3, so the
                        // activity can tell which stop the result belongs to.
                        getActivity().startActivityForResult(intent, mStop.getStopNumber().intValue() + LoadDetailActivity.STARTING_FEEDBACK_RESULT_ID);
                    }
                });
            } else {
                feedbackContainer.setVisibility(View.GONE);
                feedbackDivider.setVisibility(View.GONE);
            }

            // The contact name and the call button are hidden independently.
            if (mStop.getContact() != null) {
                final String contactName = mStop.getContact().getName();
                final String contactPhone = mStop.getContact().getPhoneNumber();
                if (contactName != null) {
                    presenter.setText(R.id.contact_name, contactName);
                } else {
                    presenter.hide(R.id.contact_name);
                }

                Button callButton = (Button) view.findViewById(R.id.action_call_contact);

                // A phone number that is blank or whitespace-only hides the call button.
                if (contactPhone != null && contactPhone.trim().length() > 0) {
                    callButton.setText(PhoneNumberUtils.formatNumber(contactPhone));
                    callButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String contactInfo = "tel:" + contactPhone;
                            PackageManager pm = getActivity().getPackageManager();
                            // ACTION_DIAL only opens the dialer with the number filled in and
                            // places no call. Devices without telephony get a toast instead.
                            if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                                Intent i = new Intent(Intent.ACTION_DIAL);
                                i.setData(Uri.parse(contactInfo));
                                startActivity(i);
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.error_no_telephony), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else {
                    presenter.hide(R.id.action_call_contact);
                }
                // The contact label is hidden only when both name and phone are null. A blank
                // phone with no name still leaves the label showing.
                if (contactName == null && contactPhone == null) {
                    presenter.hide(R.id.label_contact);
                }
            } else {
                presenter.hide(R.id.label_contact);
                presenter.hide(R.id.contact_name);
                presenter.hide(R.id.action_call_contact);
            }

            // Identifiers with a null or empty value are skipped. Each remaining identifier
            // becomes its own child fragment in layout_identifiers.
            if (mStop.getIdentifiers() != null) {
                for (Identifier identifier : mStop.getIdentifiers()) {
                    if (identifier.getValue() != null && !identifier.getValue().equals("")) {
                        addIdentifier(R.id.layout_identifiers, identifier.getLabel(), identifier.getValue());
                    }
                }
            }

            updateActions(mStop);

            // This only switches the weather section on. toggleWeather also switches it off and
            // stores the choice on the stop, so a rebuilt view restores it here.
            if (mStop.isShowWeather()) {
                mWeatherContainer.setVisibility(View.VISIBLE);
                mWeatherDivider.setVisibility(View.VISIBLE);
            }
        }

        // Tapping the error state asks for a new weather fetch through the EventBus. The listener
        // is attached even when mStop is null.
        mWeatherError.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mEventBus.post(new RequestWeatherEvent());
            }
        });

        return view;
    }

    /**
     * An action may have been triggered while the screen was away, so the progress or error state
     * is recomputed on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Start the progress/error button action
        handleActionButtons();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The child fragment manager ties each identifier fragment to this fragment's lifecycle.
     * commit is asynchronous, so the child appears on a later frame.
     */
    void addIdentifier(int containerId, String label, String value) {
        Fragment identifierFragment = IdentifierFragment.create(label, value);
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        trans.add(containerId, identifierFragment);
        trans.commit();
    }

    /**
     * Replaces the current stop and rebuilds the action grid from its actions. The grid is emptied
     * first so that repeated calls do not stack duplicate buttons. This needs mRootView, which
     * exists only after onCreateView. With no actions, or an empty array, the whole container is
     * hidden.
     */
    public void updateActions(Stop stop) {
        this.mStop = stop;
        View actionLayout = mRootView.findViewById(R.id.action_layout_container);
        if (this.mStop.getActions() != null && this.mStop.getActions().length > 0) {
            GridLayout grid = (GridLayout) actionLayout.findViewById(R.id.action_layout);
            grid.removeAllViews();
            for (Action action : this.mStop.getActions()) {
                ActionUtil.addButton(getActivity(), actionLayout, action, mResourceManager, mLoad, 5, 20, mStop);
            }
            actionLayout.setVisibility(View.VISIBLE);
        } else {
            actionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses among progress, error and idle based on how long ago an action was triggered.
     * Exactly 20000 ms matches neither timed branch and falls through to hiding the progress. For
     * example, 12 s after a tap it shows progress. After 25 s it compares the tap time with the
     * last load sync.
     */
    public void handleActionButtons() {
        if (mStop == null) {
            return;
        }
        long now = System.currentTimeMillis();
        View actionLayout = mRootView.findViewById(R.id.action_layout_container);
        if (mStop.getActionTriggered() != null && ((now - mStop.getActionTriggered().getTime()) < 20000)) {
            // The button was pressed less than 20 seconds ago
            ActionUtil.showActionProgress(actionLayout);
        } else if (mStop.getActionTriggered() != null && ((now - mStop.getActionTriggered().getTime()) > 20000)) {
            // The button was pressed more than 20 seconds ago
            Date date = LoadManager.getLastSynced(getActivity(), mConfig);
            // A tap later than the last sync means no load has arrived since the action, so it is
            // shown as an error. Otherwise the trigger time is cleared, and later resumes go
            // straight to the idle branch.
            if (mStop.getActionTriggered().after(date)) {
                // We don't have an updated load
                ActionUtil.showActionError(actionLayout);
            } else {
                // action triggered before the last sync
                // (we have a new load)
                mStop.setActionTriggered(null);
                ActionUtil.hideActionProgress(actionLayout);
            }
        } else {
            ActionUtil.hideActionProgress(actionLayout);
        }
    }

    /**
     * The choice is stored on the stop as well as in the views, so onCreateView can restore it.
     * mStop must be non-null.
     */
    void toggleWeather(boolean visible) {
        mStop.setShowWeather(visible);
        if (visible) {
            mWeatherContainer.setVisibility(View.VISIBLE);
            mWeatherDivider.setVisibility(View.VISIBLE);
        } else {
            mWeatherContainer.setVisibility(View.GONE);
            mWeatherDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the loading indicator until updateWeather reports a result.
     */
    void loadingWeather() {
        mWeatherError.setVisibility(View.GONE);
        mWeatherLoading.setVisibility(View.VISIBLE);
        mWeatherData.setVisibility(View.GONE);
    }

    /**
     * A null result, or one without updatedAt, counts as a failure and shows the error view, which
     * can be tapped to retry.
     */
    void updateWeather(WeatherData weather) {
        if (weather == null || weather.updatedAt == null) {
            mWeatherError.setVisibility(View.VISIBLE);
            mWeatherLoading.setVisibility(View.GONE);
            mWeatherData.setVisibility(View.GONE);

        } else {

            ImageView details = (ImageView) mWeatherContainer.findViewById(R.id.weather_details);
            TextView description = (TextView) mWeatherContainer.findViewById(R.id.weather_description);
            TextView temperature = (TextView) mWeatherContainer.findViewById(R.id.weather_temperature);
            TextView advisory = (TextView) mWeatherContainer.findViewById(R.id.advisory_text);

            int dimensionForSize = getResources().getDimensionPixelSize(R.dimen.weather_icon_size);

            if (weather.icon != null) {
                int deviceDensity = getResources().getDisplayMetrics().densityDpi;
                // forBestDensity picks an icon URL for the screen density. Picasso scales it to a
                // square of weather_icon_size pixels.
                String url = weather.icon.forBestDensity(deviceDensity);
                Picasso.with(getActivity())
                        .load(url)
                        .resize(dimensionForSize, dimensionForSize)
                        .into(mWeatherIcon);
            }

            description.setText(weather.description);

            if (weather.temperature != null) {
                temperature.setVisibility(View.VISIBLE);

                String defaultUnit = getDefaultTempUnit();
                // The stored preference wins. Without one, the default is F for a US locale and C
                // for every other locale.
                String tempUnit = mPreferences.getString(getString(R.string.pref_key_temp_unit), defaultUnit);
                // The incoming temperature is treated as Fahrenheit: it is shown as-is for F and
                // converted for C. %.0f rounds, so 72.6 gives "73℉" and 50 converts to "10℃".
                if (tempUnit.equals("F")) {
                    temperature.setText(String.format("%1$.0f\u2109", weather.temperature));
                } else {
                    temperature.setText(String.format("%1$.0f\u2103", convertToCelsius(weather.temperature.floatValue())));
                }
            } else {
                temperature.setVisibility(View.GONE);
            }

            // Advisory names are joined into one line, for example "Wind Advisory, Flood Watch".
            if (weather.advisories != null && weather.advisories.length > 0) {

                List<String> advisoryList = new ArrayList<String>();
                for (Advisory adv : weather.advisories) {
                    advisoryList.add(adv.getName());
                }

                advisory.setText(Strings.join(advisoryList, ", "));
                advisory.setVisibility(View.VISIBLE);
            } else {
                advisory.setVisibility(View.GONE);
            }

            // Prefer the first advisory's url, otherwise fall back to the weather details url.
            String detailsUrl = null;
            if (weather.advisories != null && weather.advisories.length > 0 && weather.advisories[0].getUrl() != null) {
                detailsUrl = weather.advisories[0].getUrl();
            } else if (weather.detailsUrl != null && weather.detailsUrl.length() > 0) {
                detailsUrl = weather.detailsUrl;
            }

            // INVISIBLE keeps the icon's space in the layout. Clearing the listener stops a URL
            // from an earlier update from opening.
            if (detailsUrl != null) {
                final String finalDetailsUrl = detailsUrl;
                details.setVisibility(View.VISIBLE);
                mWeatherData.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchWeatherDetails(finalDetailsUrl);
                    }
                });
            } else {
                details.setVisibility(View.INVISIBLE);
                mWeatherData.setOnClickListener(null);
            }

            // These are set last so the data view appears only after every child is filled.
            mWeatherLoading.setVisibility(View.GONE);
            mWeatherError.setVisibility(View.GONE);
            mWeatherData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the URL in a Custom Tab tied to the warmed session, with a back-arrow close icon and
     * slide animations on entry and exit.
     */
    private void launchWeatherDetails(String url) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
                .setShowTitle(true)
                .setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back_black_24dp))
                .setExitAnimations(getActivity(), R.anim.slide_in_right, R.anim.slide_out_right)
                .setStartAnimations(getActivity(), R.anim.slide_in_left, R.anim.slide_out_left)
                .build();
        customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
    }

    /**
     * Writes the text to a new file in the cache directory and returns its file Uri, or null if
     * creating or writing fails. The null suffix makes createTempFile use ".tmp", giving a name
     * that starts with "feedback.json" and ends in ".tmp". The finally block closes the writer
     * even when the write throws.
     */
    private Uri writeToFile(String data) {
        Uri uri = null;
        try {
            File f = File.createTempFile("feedback.json", null, getActivity().getCacheDir());
            FileWriter fw = new FileWriter(f);
            try {
                fw.write(data);
            } finally {
                fw.close();
            }
            uri = Uri.fromFile(f);
            Toast.makeText(getActivity(), "Temporarily saved contents in " + f.getPath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.w(mConfig.getTag(), "Error saving temp file: " + e.getMessage());
        }
        return uri;
    }

    /**
     * Uses the country code of the default locale, so "US" yields F and any other code yields C.
     */
    private String getDefaultTempUnit() {
        return Locale.getDefault().getCountry().equals("US") ? "F" : "C";
    }

    /**
     * Converts Fahrenheit to Celsius; 212 gives (212 - 32) * 5 / 9 = 100.
     */
    private float convertToCelsius(float temperature) {
        return (temperature - 32) * 5 / 9;
    }
}
