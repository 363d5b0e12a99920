/*
 * Shows one Load passed in the fragment arguments. onCreate reads the Load. onCreateView inflates
 * the layout, adds a StopListFragment child and an IdentifierFragment child for each non-empty
 * field, wires the weather switch and calls updateView. updateView fills in the customer, route
 * ends, status, stop count, special notes with an expandable read-more, attachment thumbnails,
 * action buttons and the rescan count. updateLoad swaps in a new Load, redraws it and passes it to
 * the stop list. Between onResume and onPause the fragment is registered on the EventBus so
 * weather events can refresh the "updated" timestamp, and handleActionButtons uses the load's
 * trigger time and the last sync to choose between progress, an error or nothing.
 */
package com.tordevio.app.loads;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tordevio.app.Presenter;
import com.tordevio.app.R;
import com.tordevio.app.VideoActivity;
import com.tordevio.app.WebDetailActivity;
import com.tordevio.app.action.ActionUtil;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.picasso.CenterOverlayTransformation;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.loads.Attachment;
import com.tordevio.sdk.loads.Identifier;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.loads.WeatherData;
import com.tordevio.sdk.loads.event.WeatherDataReceivedEvent;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.Anim;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.MediaType;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.Strings;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.tordevio.sdk.util.res.ResourceManager;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.inject.Inject;

/**
 * A fragment showing the details of a load.
 */
public class LoadDetailFragment extends InjectingFragment {

    private static final String LOG_TAG = LoadDetailFragment.class.getCanonicalName();

    /**
     * The caller must put a Parcelable Load under this key in the fragment arguments; without it
     * onCreate finishes the hosting activity.
     */
    public static final String ARG_LOAD = "ARG_LOAD";

    /**
     * updateLoad uses this tag to find the stop list child that onCreateView added.
     */
    public static final String TAG_STOP_LIST_FRAGMENT = "TAG_STOP_LIST_FRAGMENT";

    /**
     * Pattern for the weather timestamp, in the device's default zone; a Date on 5 March at 14:07
     * prints as 03/05 14:07.
     */
    private static final String DATE_TIME_FORMAT = "MM/dd HH:mm";

    /**
     * These injected fields are set by LoadDetailFragment$$InjectAdapter.injectMembers, which
     * writes them directly, so they are protected rather than private.
     */
    @Inject
    protected IConfig mConfig;

    @Inject
    protected RescanManager mRescanManager;

    @Inject
    protected EventBus mEventBus;

    @Inject
    protected ResourceManager mResourceManager;

    @Inject
    protected Authentication mAuth;

    /**
     * Set in onCreateView. updateView, handleActionButtons and the helpers find views through it,
     * so they must not run before the view exists.
     */
    protected View mRootView;
    protected Load mLoad;
    /**
     * Display density, used to convert the notes lock height from dp into pixels.
     */
    protected float mDensity;
    /**
     * Records whether the special notes are expanded, so the layout listener can expand them again
     * after the view is rebuilt.
     */
    protected boolean mIsSpecialInstructionsExpanded = false;
    /**
     * Mirrors the weather switch. updateView sets it from the load, the switch listener sets it
     * from the user's tap, and onEvent reads it.
     */
    protected boolean mShowWeather = false;
    protected SwitchCompat mWeatherButton;
    protected ScrollView mScrollView;
    protected TextView mWeatherTimestamp;
    protected SimpleDateFormat mFormatter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained instance keeps mLoad, mShowWeather and the expanded flag across
        // configuration changes. onCreate then runs once, while onCreateView runs again for each
        // new activity.
        setRetainInstance(true);

        mDensity = this.getResources().getDisplayMetrics().density;

        // getArguments() must be non-null here. If the key is missing, the activity is finished
        // and mLoad stays null.
        if(getArguments().containsKey(ARG_LOAD)){
            mLoad = getArguments().getParcelable(ARG_LOAD);
        } else {
            Log.e(LOG_TAG, "No " + ARG_LOAD + " specified.");
            getActivity().finish();
        }

        mFormatter = new SimpleDateFormat(DATE_TIME_FORMAT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView(), " + (savedInstanceState == null));

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_load_detail, container, false);
        mRootView = rootView;

        mScrollView = (ScrollView) rootView.findViewById(R.id.load_detail);
        mWeatherButton = (SwitchCompat) rootView.findViewById(R.id.weather_button);
        mWeatherTimestamp = (TextView) rootView.findViewById(R.id.weather_timestamp);

        // Each time the view is created, a new stop list is built from the current load and
        // replaces any earlier one under the same tag.
        StopListFragment stopFragment = StopListFragment.newInstance(mLoad);

        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        trans.replace(R.id.layout_stops, stopFragment, TAG_STOP_LIST_FRAGMENT);
        // commit only schedules the transaction, so the child is not yet attached when this method
        // returns.
        trans.commit();

        // The listener fires on user taps and also when updateWeatherToggle calls setChecked with
        // a changed value. In that second case it re-runs updateWeatherToggle with the state the
        // switch already has, so it does not loop.
        mWeatherButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                mShowWeather = isChecked;
                updateWeatherToggle();
                Log.d(mConfig.getTag(), "LoadDetailFragment.toggleWeather: " + mShowWeather);
                // Forwards the new state to the stop list so it can show or hide weather for each
                // stop.
                stopFragment.toggleWeather(mShowWeather);
            }
        });

        // Identifiers with a null or empty value are skipped. The container is still shown
        // whenever the field list exists, even if every entry was skipped.
        if(mLoad.getFields() != null) {
            for(Identifier identifier : mLoad.getFields()) {
                if(identifier.getValue() != null && ! identifier.getValue().equals("") ) {
                    addIdentifier(R.id.layout_identifiers, identifier.getLabel(), identifier.getValue());
                }
            }
            mRootView.findViewById(R.id.layout_identifiers).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.layout_identifiers).setVisibility(View.GONE);
        }

        updateView();

        return rootView;
    }

    public Load getLoad() { return this.mLoad; }

    /**
     * Needs onCreateView to have run, because it uses mRootView and the tagged stop list child.
     * Identifier fragments are not rebuilt here; updateView only toggles their container's
     * visibility.
     */
    public void updateLoad(Load load) {
        Log.d(LOG_TAG, "updateLoad()");
        mLoad = load;

        updateView();

        StopListFragment stopFrag = ((StopListFragment) getChildFragmentManager()
                .findFragmentByTag(TAG_STOP_LIST_FRAGMENT));
        stopFrag.updateActions(mLoad);

        handleActionButtons();
    }

    /**
     * Does nothing when mLoad is null. It is called from onCreateView and from updateLoad. The
     * action grid and the thumbnails are cleared before they are rebuilt, but each call with notes
     * registers another one-shot layout listener.
     */
    public void updateView() {
        if(mLoad != null) {

            // Dates shown through the Presenter are formatted in UTC, unlike the weather
            // timestamp; this pattern gives text such as Tue 3/5 14:07.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE M/d HH:mm");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            final Presenter p = new Presenter(mRootView, dateFormat);

            if(mLoad.getCustomerName() != null) {
                p.setText(R.id.customer_name, mLoad.getCustomerName());
            } else {
                p.hide(R.id.customer_name);
            }
            if(mLoad.getShipper() != null) {
                p.setText(R.id.short_shipper, mLoad.getShipper().getCityState());
            } else {
                p.hide(R.id.short_shipper);
            }

            if(mLoad.getConsignee() != null) {
                p.setText(R.id.short_consignee, mLoad.getConsignee().getCityState());
            } else {
                p.hide(R.id.short_consignee);
            }
            p.setText(R.id.status, mLoad.getLoadStatusLabel());
            // If there is a stops label, display the correct text.
            int stopCount = mLoad.getStopCount();
            // When Strings.isValid accepts the stop list label, the header string receives both
            // the label and the count (for example "Drops" and 3); otherwise it receives only the
            // count.
            if(Strings.isValid(mLoad.getStopListLabel())) {
                p.setText(R.id.number_of_stops, getString(R.string.label_stops_label_header, mLoad.getStopListLabel(), stopCount));
            } else {
                p.setText(R.id.number_of_stops, getString(R.string.label_stops_header, stopCount));
            }
            // A null title leaves the existing label_status text in place instead of clearing it.
            if (mLoad.getLoadStatusTitle() != null) {
                p.setText(R.id.label_status, mLoad.getLoadStatusTitle());
            }

            // Show the identifiers container only if the load has fields.
            if(mLoad.getFields() != null) {
                mRootView.findViewById(R.id.layout_identifiers).setVisibility(View.VISIBLE);

            } else {
                mRootView.findViewById(R.id.layout_identifiers).setVisibility(View.GONE);
            }

            // Notes that are null or contain only whitespace hide the whole notes container.
            if(mLoad.getSpecialNotes() != null && mLoad.getSpecialNotes().trim().length() > 0) {
                final TextView notes = (TextView) mRootView.findViewById(R.id.special_notes);

                notes.setText(mLoad.getSpecialNotes());

                final View readMore = mRootView.findViewById(R.id.notes_read_more);
                readMore.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        toggleReadMore(v, notes);
                    }
                });

                // Line count and height are only known after layout, so the check runs in a global
                // layout listener that removes itself after its first pass.
                ViewTreeObserver vto = notes.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        int lines = notes.getLineCount();
                        Log.d(LOG_TAG, "Layout Line count: " + lines);
                        // Two lines or fewer fit without expanding, so the read-more icon is
                        // hidden.
                        if (lines <= 2) {
                            p.hide(R.id.notes_read_more);
                        }

                        // Converts dp to pixels with rounding: 60 at density 1.5 gives (int)(90 +
                        // 0.5) = 90, and 60 at density 1.33 gives (int)(79.8 + 0.5) = 80.
                        int lockHeight = (int) (getResources().getInteger(R.integer.load_detail_notes_lock_height) * mDensity + 0.5f);
                        // If the notes were expanded before this redraw but the new view is back
                        // at the locked height, they are expanded again so the state survives the
                        // rebuild.
                        if (mIsSpecialInstructionsExpanded && notes.getHeight() <= lockHeight) {
                            toggleReadMore(readMore, notes);
                        }

                        // clean up the listener
                        ViewTreeObserver obs = notes.getViewTreeObserver();

                        // removeGlobalOnLayoutListener is deprecated from API 16 on
                        if (Build.VERSION.SDK_INT >= 16) {
                            obs.removeOnGlobalLayoutListener(this);
                        } else {
                            obs.removeGlobalOnLayoutListener(this);
                        }
                    }
                });
            } else {
                p.hide(R.id.notes_container);
            }

            handleAttachments(mRootView, p);

            // On every redraw the switch follows the load's own flag, overriding any earlier tap
            // by the user.
            mShowWeather = mLoad.isWeatherShown();
            updateWeatherToggle();

            // Add Actions to container, if any present
            View actionLayout = mRootView.findViewById(R.id.action_layout_container);

            if (mLoad.getActions() != null && mLoad.getActions().length > 0) {
                GridLayout grid = (GridLayout) actionLayout.findViewById(R.id.action_layout);
                // The grid is emptied first, so that repeated updateView calls do not pile up
                // buttons.
                grid.removeAllViews();

                for (Action action : mLoad.getActions()) {
                    // ActionUtil.addButton receives the outer container view, not the grid that
                    // was just cleared.
                    ActionUtil.addButton(getActivity(), actionLayout,
                            action, mResourceManager, mLoad, 10, 0, null);
                }
                actionLayout.setVisibility(View.VISIBLE);
            } else {
                actionLayout.setVisibility(View.GONE);
            }

            // how many rescan requests are related to the current load
            long rescanCount = mRescanManager.rescanRequestsForLoad(mLoad.getId());

            // With no rescan requests for this load the button is hidden; otherwise its text is
            // the action_rescan format filled with the count, for example 2.
            if (rescanCount < 1) {
                p.hide(R.id.button_rescan_requests);
            } else {
                p.setText(R.id.button_rescan_requests,  String.format(getString(R.string.action_rescan), rescanCount));
            }

        }
    }

    /**
     * Expands the notes when their height is at or below the lock height and collapses them to the
     * lock height otherwise, switching the icon and its accessibility text to match. A height of 0
     * means the notes are not laid out yet, so nothing happens. v must be an ImageView. Example:
     * with a 90 px lock, notes 90 px tall expand, and a second tap on the now taller notes
     * collapses them back to 90 px.
     */
    public void toggleReadMore(View v, TextView notes) {
        ImageView readMoreIcon = (ImageView) v;

        int lockHeight = (int) (getResources().getInteger(R.integer.load_detail_notes_lock_height) * mDensity + 0.5f);
        int h = notes.getHeight();

        Log.d(LOG_TAG, "h " + h + " lockHeight " + lockHeight);

        if(h > 0) {
            if (h <= lockHeight) {
                Anim.expandDownWithFixedWidth(notes, h);
                readMoreIcon.setBackgroundResource(R.drawable.ic_holo_light_action_collapse);
                readMoreIcon.setContentDescription(getString(R.string.collapse));
                mIsSpecialInstructionsExpanded = true;
            } else {
                Anim.collapseUp(notes, lockHeight);
                readMoreIcon.setBackgroundResource(R.drawable.ic_holo_light_action_expand);
                readMoreIcon.setContentDescription(getString(R.string.expand));
                mIsSpecialInstructionsExpanded = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "LoadDetailFragment.onResume(): " +  mShowWeather);

        // Registering here and unregistering in onPause means weather events posted while the
        // fragment is paused are not delivered to it.
        mEventBus.register(this);
        // Re-evaluated on every resume, because the 20-second window may have passed while the
        // fragment was hidden.
        handleActionButtons();
    }

    @Override
    public void onPause() {
        super.onPause();
        mEventBus.unregister(this);
    }

    /**
     * EventBus calls this by name for each WeatherDataReceivedEvent posted while the fragment is
     * registered. With weather off nothing changes. A null or empty list falls back to the load's
     * own weather data; otherwise the newest updatedAt in the event is shown.
     */
    public void onEvent(WeatherDataReceivedEvent event) {
        if (mShowWeather) {
            if (event.getWeather() == null || event.getWeather().size() <= 0) {
                updateWeatherTimestamp();
            } else {
                Date update = null;
                for (WeatherData weather : event.getWeather()) {
                    // The first entry always becomes the candidate, even if its date is null;
                    // later non-null dates replace it only when they are newer. For example,
                    // 10:00, then null, then 12:00 ends at 12:00.
                    if (update == null || (weather.updatedAt != null && update.before(weather.updatedAt))) {
                        update = weather.updatedAt;
                    }
                }
                if (update != null) {
                    mWeatherTimestamp.setVisibility(View.VISIBLE);
                    mWeatherTimestamp.setText(getString(R.string.updated) + " " + mFormatter.format(update));
                } else {
                    mWeatherTimestamp.setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    /*
     * Helper Functions
     */

    /**
     * Adds a fragment showing an identifier's label and value to the given container.
     */
    void addIdentifier(int containerId, String label, String value) {
        Fragment identifierFragment = IdentifierFragment.create(label, value);

        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        // add, unlike the replace used for the stop list, so each call appends another identifier
        // fragment to the container.
        trans.add(containerId, identifierFragment);
        trans.commit();
    }

    /**
     * Needs mRootView and mLoad. With trigger time T and current time N: if N − T is under 20000
     * ms, progress is shown. If it is over 20000 ms and T is after the last sync, an error is
     * shown. If it is over 20000 ms and the sync is at or after T, the trigger is cleared and
     * progress is hidden. With no trigger, or N − T exactly 20000 ms, progress is hidden. Example:
     * triggered 25 s ago and last synced 30 s ago gives the error.
     */
    public void handleActionButtons() {
        Log.d(LOG_TAG, "handleActionButtons()");
        // if the action was triggered within the last 20 seconds, show progress for an action;
        // otherwise show an error if no sync has happened since, else hide the progress
        long now = System.currentTimeMillis();
        View actionLayout = mRootView.findViewById(R.id.action_layout_container);
        if (mLoad.getActionTriggered() != null && now - mLoad.getActionTriggered().getTime() < 20000) {
            ActionUtil.showActionProgress(actionLayout);
        } else if (mLoad.getActionTriggered() != null && now - mLoad.getActionTriggered().getTime() > 20000) {
            // The result must be non-null, because it is logged with toString and compared against
            // the trigger time.
            Date synced = LoadManager.getLastSynced(getActivity(), mConfig);
            Log.d(LOG_TAG, "Last synced: " + synced.toString() + " - triggered: "
                    + mLoad.getActionTriggered().toString());
            if (mLoad.getActionTriggered().after(synced)) {
                ActionUtil.showActionError(actionLayout);
            } else {
                // Clearing the trigger on the Load means later calls go straight to the final
                // branch.
                mLoad.setActionTriggered(null);
                ActionUtil.hideActionProgress(actionLayout);
            }
        } else {
            ActionUtil.hideActionProgress(actionLayout);
        }
    }

    private void handleAttachments(View root, Presenter presenter){
        // Without attachments the whole container is hidden. Otherwise the header shows the total
        // count, including attachments that get no thumbnail below.
        if(mLoad != null && mLoad.getAttachments() != null && mLoad.getAttachments().size() > 0 ) {

            int count = mLoad.getAttachments().size();
            presenter.show(R.id.attachments_container);
            presenter.setText(R.id.number_of_attachments, getString(R.string.label_attachments_header , count));

            // Attachments container
            View container = root.findViewById(R.id.attachments_container);
            // The container and the next arrow both open the same attachment list.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchAttachmentList();
                }
            });

            View nextContainer = root.findViewById(R.id.next_container);
            nextContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchAttachmentList();
                }
            });

            // Images
            LinearLayout layout = (LinearLayout)root.findViewById(R.id.attachment_layout);
            // Old thumbnails are removed first, because updateView can run more than once.
            layout.removeAllViews();

            for (final Attachment a : mLoad.getAttachments()) {

                // An attachment with no full URL gets no thumbnail, since tapping it would have
                // nothing to open.
                if (a != null && a.getFullUrl() != null) {
                    // Setup the View, add it to the LinearLayout.
                    // Picasso loads the thumbnail into it.
                    int width  = (int) getResources().getDimension(R.dimen.attachment_thumbnail_size);
                    // Width and height come from the same dimension, so every thumbnail is square.
                    int height = (int) getResources().getDimension(R.dimen.attachment_thumbnail_size);
                    ImageView img = new ImageView(getActivity());
                    img.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                    layout.addView(img);

                    int targetWidth = (int) getResources().getDimension(R.dimen.video_overlay_target_image_size);
                    // Ratio of the thumbnail size to the overlay's target size, for example 80 px
                    // / 160 px = 0.5. It is passed to CenterOverlayTransformation together with
                    // the play icon.
                    float scaleFactor = (float)width / targetWidth;

                    if (a.getMediaType() == MediaType.VIDEO) {

                        Picasso.with(getActivity())
                                .load(a.getThumbnailUrl())
                                .placeholder(R.drawable.thumbnail_placeholder)
                                .error(R.drawable.ic_holo_light_action_picture)
                                .resize(width, height)
                                .centerInside()
                                .transform(new CenterOverlayTransformation(R.drawable.ic_holo_dark_action_play_over_video,
                                        getActivity(), scaleFactor))
                                .into(img);  /* target image view */
                    } else {
                        Picasso.with(getActivity())
                                .load(a.getThumbnailUrl())
                                .placeholder(R.drawable.thumbnail_placeholder)
                                .error(R.drawable.ic_holo_light_action_picture)
                                .resize(width, height)
                                .centerInside()
                                .into(img);
                    }

                    // Click event user clicks on a thumbnail.
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Videos open VideoActivity with the full URL under both URL extras.
                            // Images and PDFs open WebDetailActivity with the URL, the title and
                            // the type name. Any other type shows an error alert.
                            switch (a.getMediaType()) {
                                case VIDEO:
                                    Intent vi = new Intent(getActivity(), VideoActivity.class);
                                    vi.putExtra("ADAPTIVE_VIDEO_URL_EXTRA", a.getFullUrl());
                                    vi.putExtra("VIDEO_URL_EXTRA", a.getFullUrl());
                                    vi.putExtra("VIDEO_HANDLE", a.getId());
                                    Analytics.logEvent(Analytics.LoadsEvent.LOAD_DETAIL_ATTACHMENT_PLAY_VIDEO);
                                    // It is started from the activity, so the result with this
                                    // request code goes to the hosting activity, not to this
                                    // fragment.
                                    getActivity().startActivityForResult(vi, AttachmentListActivity.VIDEO_ATTACHMENT_REQUEST_CODE);
                                    break;

                                case IMAGE:
                                case PDF:
                                    Intent ii = new Intent(getActivity(), WebDetailActivity.class);
                                    ii.putExtra(WebDetailActivity.URL_EXTRA, a.getFullUrl());
                                    ii.putExtra(WebDetailActivity.PAGE_TITLE_EXTRA, a.getTitle());
                                    ii.putExtra(WebDetailActivity.MEDIA_TYPE, a.getMediaType().name());
                                    if (a.getMediaType() == MediaType.PDF) {
                                        Analytics.logEvent(Analytics.LoadsEvent.LOAD_DETAIL_ATTACHMENT_VIEW_PDF);
                                    } else if (a.getMediaType() == MediaType.IMAGE) {
                                        Analytics.logEvent(Analytics.LoadsEvent.LOAD_DETAIL_ATTACHMENT_VIEW_IMAGE);
                                    }
                                    getActivity().startActivity(ii);
                                    break;

                                default:
                                    Log.d(LOG_TAG, "Unrecognized media type: " + a.getMediaType());

                                    // Unsupported media type.
                                    SimpleAlert.showAlert(getActivity(), getString(R.string.vlib_media_error_title),
                                            getString(R.string.vlib_media_error_message));
                            }
                        }
                    });
                }
            }

        } else {
            presenter.hide(R.id.attachments_container);
        }
    }

    /**
     * Keeps the switch in line with mShowWeather. A changed setChecked fires the switch listener,
     * which forwards the state to the stop list.
     */
    private void updateWeatherToggle() {
        if (mShowWeather) {
            mWeatherButton.setChecked(true);
            updateWeatherTimestamp();
        } else {
            mWeatherButton.setChecked(false);
            mWeatherTimestamp.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Finds the newest updatedAt among the shipper, each stop and the consignee, checked in that
     * order. It shows that date through mFormatter, or hides the label if no date is found.
     */
    private void updateWeatherTimestamp() {
        Date update = null;
        if (mLoad.getShipper() != null
                && mLoad.getShipper().getWeatherData() != null) {
            // update is always null at this point, so the shipper's date is taken as the starting
            // candidate, even when it is null.
            if (update == null || update.before(mLoad.getShipper().getWeatherData().updatedAt)) {
                update = mLoad.getShipper().getWeatherData().updatedAt;
            }
        }

        if (mLoad.getStops() != null) {
            for (Stop s : mLoad.getStops()) {
                if (s.getWeatherData() != null) {
                    // Same rule as in onEvent: a null candidate is always replaced, and otherwise
                    // only a newer non-null date replaces it.
                    if (update == null || (s.getWeatherData().updatedAt != null
                            && update.before(s.getWeatherData().updatedAt))) {
                        update = s.getWeatherData().updatedAt;
                    }
                }
            }
        }

        if (mLoad.getConsignee() != null
                && mLoad.getConsignee().getWeatherData() != null) {
            if (update == null || (mLoad.getConsignee().getWeatherData().updatedAt != null
                    && update.before(mLoad.getConsignee().getWeatherData().updatedAt))) {
                update = mLoad.getConsignee().getWeatherData().updatedAt;
            }
        }

        if (update != null) {
            mWeatherTimestamp.setVisibility(View.VISIBLE);
            mWeatherTimestamp.setText(getString(R.string.updated) + " " + mFormatter.format(update));
        } else {
            mWeatherTimestamp.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Passes only the load's id under "ARG_LOAD_ID", not the Parcelable Load, and logs the
     * ATTACHMENT_LIST event.
     */
    private void launchAttachmentList() {
        Intent intent = new Intent(getActivity(), AttachmentListActivity.class);
        intent.putExtra("ARG_LOAD_ID", mLoad.getId());
        Analytics.logEvent(Analytics.LoadsEvent.ATTACHMENT_LIST);
        getActivity().startActivity(intent);
    }

}
