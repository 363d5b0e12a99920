/*
 * Shows a stop on a map from the latitude, longitude and label extras, adds nearby points of
 * interest, and can also show the device location. When the map is available, onCreate pins the
 * stop and starts a PoiManager query. The results come back as a PoiListReceivedEvent through the
 * EventBus, which the activity is registered on only between onResume and onPause, and each POI
 * becomes a marker tracked in mPois. Camera zoom changes switch every POI marker between its full
 * icon, a shared small dot bitmap and hidden, and full icons with http URLs are fetched through
 * the Volley queue. Location fixes either frame the stop and the device together or, when the
 * intent asked for location and the device is far away, turn location display back off.
 */
package com.tordevio.app.loads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.tordevio.app.R;
import com.tordevio.sdk.loads.Poi;
import com.tordevio.sdk.loads.PoiManager;
import com.tordevio.sdk.loads.event.PoiListReceivedEvent;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class StopMapActivity extends InjectingActionBarActivity
			implements LocationListener {
	/**
	 * Intent extras read in onCreate. The latitude and longitude extras are strings parsed as
	 * doubles, not double extras.
	 */
	public static final String LATITUDE_EXTRA = "LATITUDE";
	public static final String LONGITUDE_EXTRA = "LONGITUDE";
	public static final String LABEL_EXTRA = "LABEL";
	public static final String SHOW_CURRENT_LOCATION = "SHOW_CURRENT_LOCATION";
	/**
	 * Bundle keys that carry the two location flags across recreation, because
	 * SHOW_CURRENT_LOCATION is only read on a fresh start.
	 */
	private static final String KEY_SERVER_SPECIFIED = "KEY_SERVER_SPECIFIED";
	private static final String KEY_MY_LOCATION_ENABLED = "KEY_MY_LOCATION_ENABLED";

	protected static final String TAG_STOPMAP_ACTIVITY = "TAG_STOPMAP_ACTIVITY";
	private static final String LOG_TAG = StopMapActivity.class.getCanonicalName();
	/**
	 * Passed unchanged to PoiManager.execute as the search radius around the stop.
	 */
	private static float DEFAUT_SEARCH_RADIUS = 50000f;
	/**
	 * Distance in metres between stop and device above which an intent-requested location display
	 * is switched off in onLocationChanged. Location.distanceBetween also reports metres.
	 */
	private static float MIN_DISTANCE_ZOOM = 8046;
	private static int DEFAULT_ZOOM_LEVEL =13;
	/**
	 * Density-independent padding for zoom-to-fit, scaled by screen density: 20 at density 2 gives
	 * 40 pixels.
	 */
	private static int MAP_POI_PADDING = 20;
	/**
	 * Zoom thresholds for marker display: below 6 the markers are hidden, from 6 up to but not
	 * including 10 they are small dots, and at 10 or more they show the full icon.
	 */
	private static int POI_ZOOM_SMALL = 10;
	private static int POI_ZOOM_NONE = 6;
	public static final String STOP_TYPE_LABEL = "STOP_TYPE_LABEL";

	private LatLng mLocation;
	private LocationManager mLocationManager;
	private GoogleMap mMap;
	private List<PoiMarker> mPois;
	/**
	 * Screen density, which stays 1 until onCreate reads the display metrics. convertImageUrl
	 * picks the icon resolution from it.
	 */
	private float density = 1;
	/**
	 * True when the intent, not the menu, turned location display on. The first fix then either
	 * frames stop and device or, if the device is too far away, turns display off, and either
	 * outcome clears the flag.
	 */
	private boolean mServerSpecified;
	private boolean mMyLocationEnabled;
	/**
	 * Set by enableMyLocation. The next location fix that succeeds frames both points once.
	 */
	private boolean mShouldZoomToFit;
	/**
	 * One dot bitmap shared by every marker in the small state. It is recycled in onDestroy and
	 * rebuilt on demand when null.
	 */
	private Bitmap mSmallIcon;
	/**
	 * The zoom state the markers currently show. Each new camera zoom is compared against it, so
	 * markers are restyled only when the state changes.
	 */
	private MarkerZoomState mPoiState = MarkerZoomState.FULL;

	/**
	 * Filled by StopMapActivity$$InjectAdapter, which sets these two fields and then the
	 * superclass members.
	 */
	@Inject protected RequestQueue mRequestQueue;
	@Inject protected EventBus mEventBus;


	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		Log.d( LOG_TAG, "onCreate(): " + (savedInstanceState == null) );

		setContentView( R.layout.activity_stop_map );
		getSupportActionBar().setDisplayHomeAsUpEnabled( true );
		getSupportActionBar().setHomeButtonEnabled( true );

		// Both extras are required. A missing one makes parseDouble throw NullPointerException and
		// a malformed one throws NumberFormatException, so the activity cannot start without them.
		double lat = Double.parseDouble( getIntent().getStringExtra( LATITUDE_EXTRA ) );
		double lon = Double.parseDouble( getIntent().getStringExtra( LONGITUDE_EXTRA ) );
		mLocation = new LatLng( lat, lon );

		// Markers, camera and the POI query are set up on every start, since a recreated map
		// fragment comes back without markers.
		setUpMapIfNeeded( true );
		density = getResources().getDisplayMetrics().density;

		String stopLabel = getIntent().getStringExtra( STOP_TYPE_LABEL );
		if (stopLabel != null) {
			// A label "Fuel" gives the title "Fuel Map".
			setTitle( stopLabel + " Map" );
		}

		// On recreation the flags come from onRestoreInstanceState instead. That runs after
		// onCreate and before onResume, so onResume sees the saved values.
		if (savedInstanceState == null) {
			if (getIntent().hasExtra( SHOW_CURRENT_LOCATION )) {
				mMyLocationEnabled = getIntent().getBooleanExtra( SHOW_CURRENT_LOCATION, false );
				// Intent-requested location counts as server specified, which later turns on
				// zoom-to-fit and the distance cutoff.
				mServerSpecified = mMyLocationEnabled;
				Log.d( LOG_TAG, "Server specified: " + mServerSpecified );
			}
		}

		// Must be set before onResume, which may call enableMyLocation and use the manager.
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
		}

		mSmallIcon = createSmallIcon();
	}

	@Override
	public void onSaveInstanceState( Bundle savedInstanceState ) {
		savedInstanceState.putBoolean( KEY_SERVER_SPECIFIED, mServerSpecified );
		savedInstanceState.putBoolean( KEY_MY_LOCATION_ENABLED, mMyLocationEnabled );
		Log.d( LOG_TAG, "onSaveInstanceState: " + mServerSpecified + ", " + mMyLocationEnabled );
		super.onSaveInstanceState( savedInstanceState );
	}

	@Override
	public void onRestoreInstanceState( Bundle savedInstanceState ) {
		super.onRestoreInstanceState( savedInstanceState );
		// A missing key reads as false.
		mServerSpecified = savedInstanceState.getBoolean( KEY_SERVER_SPECIFIED );
		mMyLocationEnabled = savedInstanceState.getBoolean( KEY_MY_LOCATION_ENABLED );
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d( LOG_TAG, "onResume(): " + mMyLocationEnabled );
		mEventBus.register( this );
		// Requests the location updates that onPause removed. Zoom-to-fit is asked for only while
		// the server-specified flag is still set, and the menu is rebuilt so its icon matches.
		if (mMyLocationEnabled) {
			enableMyLocation( mServerSpecified );
			supportInvalidateOptionsMenu();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// After unregistering, POI events posted while paused are not delivered to onEvent.
		mEventBus.unregister( this );

		if (mLocationManager != null) {
			// Stops updates so onLocationChanged is not called while paused; onResume requests
			// them again.
			mLocationManager.removeUpdates( this );
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSmallIcon != null) {
			mSmallIcon.recycle();
			mSmallIcon = null;
		}
	}

	/**
	 * getMap can return null when the map is not ready. mMap then stays null and a later call
	 * retries. With initialize false the map is only fetched, not set up.
	 */
	private void setUpMapIfNeeded(boolean initialize) {
		if (mMap == null) {
			Log.d( LOG_TAG, "Map is null, try getting from fragment." );
			mMap = ((MapFragment) getFragmentManager().findFragmentById( R.id.map )).getMap();
			if (mMap != null && initialize) {
            	Log.d( LOG_TAG, "Found map in fragment" );
				setUpMap();
			}
		}
		else {
			Log.d( LOG_TAG, "Found map" );
		}
	}

	/**
	 * Adds the stop marker, centres on it at zoom 13, hooks zoom changes to handlePoiState and
	 * starts the POI query. mPois is created before the query so results have a list to go into,
	 * and handlePoiState ignores zoom changes while mPois is null.
	 */
	private void setUpMap() {
		Log.d( LOG_TAG, "setUpMap()" );

		Marker marker = mMap.addMarker( new MarkerOptions()
				.position( mLocation )
				.title( getIntent().getStringExtra( LABEL_EXTRA ) )
				.icon( BitmapDescriptorFactory.defaultMarker( BitmapDescriptorFactory.HUE_AZURE ) ) );

		mMap.moveCamera( CameraUpdateFactory.newLatLngZoom( mLocation, DEFAULT_ZOOM_LEVEL ) );
		mMap.setMapType( GoogleMap.MAP_TYPE_NORMAL );
		mMap.getUiSettings().setMapToolbarEnabled( false );
		marker.showInfoWindow();
		mMap.setOnCameraChangeListener( new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange( CameraPosition pos ) {
				float newZoom = pos.zoom;
				Log.d( LOG_TAG, "Camera zoom: " + newZoom );
				handlePoiState( newZoom );
			}
		});

		mPois = new ArrayList<PoiMarker>();
		PoiManager mgr = new PoiManager( this.getApplication() );
		// The results arrive later as a PoiListReceivedEvent handled by onEvent.
		mgr.execute( mLocation.latitude, mLocation.longitude, DEFAUT_SEARCH_RADIUS );
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.stop_map, menu );

		// Titles and icons show the action the item will take: a hybrid map offers roads and a
		// normal map offers satellite.
		MenuItem item = menu.findItem( R.id.menu_action_map_type );
		if (mMap != null && mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
			item.setTitle( "Show Roads" );
			item.setIcon( getResources().getDrawable( R.drawable.ic_map ) );
		}
		else {
			item.setTitle( "Show Satellite" );
			item.setIcon( getResources().getDrawable( R.drawable.ic_satellite ) );
		}

		item = menu.findItem( R.id.menu_my_location );
		if (mMyLocationEnabled) {
			item.setIcon( getResources().getDrawable( R.drawable.ic_my_location ) );
		}
		else {
			item.setIcon( getResources().getDrawable( R.drawable.ic_my_location_disabled ) );
		}

		return super.onCreateOptionsMenu( menu );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button behaves like back.
			super.onBackPressed();
			break;
		case R.id.menu_my_location:
			if (mMyLocationEnabled) {
				disableMyLocation();
			}
			else {
				enableMyLocation( true );
			}
			// Rebuilds the menu so onCreateOptionsMenu swaps the location icon.
			supportInvalidateOptionsMenu();
			break;
		case R.id.menu_action_map_type:
			// Toggles only between hybrid and normal map types.
			if (mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
				mMap.setMapType( GoogleMap.MAP_TYPE_NORMAL );
			}
			else {
				mMap.setMapType( GoogleMap.MAP_TYPE_HYBRID );
			}

			supportInvalidateOptionsMenu();
			break;
		default:
			handled = super.onOptionsItemSelected( item );
		}


		return handled;
	}

	/**
	 * Creates a marker styled by whether the POI has an icon URL. It then applies the current zoom
	 * state, so markers added while zoomed out match the others, and records the marker in mPois
	 * for later restyling.
	 */
	private void addPoiToMap(Poi poi) {
		LatLng loc = new LatLng( poi.getLat(), poi.getLng() );
		Marker marker;
		if (poi.getIcon_url() != null && poi.getIcon_url().length() > 0) {
			Log.d( TAG_STOPMAP_ACTIVITY, "Poi has a url: " + poi.getIcon_url() );
			marker = mMap.addMarker( new MarkerOptions()
											.position( loc )
											.title( poi.getName() )
											.anchor( 0.5f, 0.5f )
											.snippet( buildSnippet( poi ) )
											.icon( BitmapDescriptorFactory.defaultMarker( BitmapDescriptorFactory.HUE_RED ) ) );
			// Only URLs starting with http are downloaded; other non-empty values keep the red
			// default marker.
			if (poi.getIcon_url().startsWith( "http" )) {
				requestIconFromServer( marker, poi.getIcon_url() );
			}
		}
		else {
			Log.d( TAG_STOPMAP_ACTIVITY, "Poi does not have a url, use default." );
			marker = mMap.addMarker( new MarkerOptions()
											.position( loc )
											.title( poi.getName() )
											.snippet( buildSnippet( poi ) )
											.icon( BitmapDescriptorFactory.defaultMarker( BitmapDescriptorFactory.HUE_AZURE ) ) );
		}
		if (mPoiState == MarkerZoomState.SMALL) {
			if (mSmallIcon == null) {
				mSmallIcon = createSmallIcon();
			}
			marker.setIcon( BitmapDescriptorFactory.fromBitmap( mSmallIcon ) );
			marker.setAnchor( 0.5f, 0.5f );
			marker.setInfoWindowAnchor( 0.5f, 0.0f );
		}
		else if (mPoiState == MarkerZoomState.HIDDEN) {
			marker.setVisible( false );
		}
		mPois.add( new PoiMarker( marker, poi ) );
	}

	/**
	 * Maps the zoom to a state and restyles every tracked marker only when that state changes:
	 * zoom 8 gives SMALL, 12 gives FULL and 5.5 gives HIDDEN. Going back to FULL restores each
	 * icon the way addPoiToMap chose it, downloading http icons again because the small dot
	 * replaced them.
	 */
	private void handlePoiState(float zoom) {
		if (mPois != null) {
			MarkerZoomState newState;
			if (zoom < POI_ZOOM_NONE) {
				newState = MarkerZoomState.HIDDEN;
			} else if (zoom < POI_ZOOM_SMALL) {
				newState = MarkerZoomState.SMALL;
			}
			else {
				newState = MarkerZoomState.FULL;
			}

			if (newState != mPoiState) {
				mPoiState = newState;
				Log.d( LOG_TAG, "Changing Marker Zoom State: " + newState );
				for (PoiMarker pm : mPois) {
					switch (mPoiState) {
					case FULL:
						pm.marker.setVisible( true );
						if (pm.poi.getIcon_url() != null && pm.poi.getIcon_url().startsWith( "http" )) {
							// reload the icon from the server.
							requestIconFromServer( pm.marker, pm.poi.getIcon_url() );
						}
						else if (pm.poi.getIcon_url() != null && pm.poi.getIcon_url().length() > 0) {
							pm.marker.setIcon( BitmapDescriptorFactory.defaultMarker( BitmapDescriptorFactory.HUE_RED ) );
						}
						else {
							pm.marker.setIcon( BitmapDescriptorFactory.defaultMarker( BitmapDescriptorFactory.HUE_AZURE ) );
							// Default markers point from their bottom centre, and the small dot
							// had moved the anchor to the middle.
							pm.marker.setAnchor( 0.5f, 1.0f );
						}
						break;
					case SMALL:
						if (mSmallIcon == null) {
							mSmallIcon = createSmallIcon();
						}
						pm.marker.setVisible( true );
						pm.marker.setIcon( BitmapDescriptorFactory.fromBitmap( mSmallIcon ) );
						pm.marker.setAnchor( 0.5f, 0.5f );
						pm.marker.setInfoWindowAnchor( 0.5f, 0.0f );
						break;
					case HIDDEN:
						pm.marker.setVisible( false );
						break;
					}
				}
			}
		}
	}

	/**
	 * Joins the non-null address, city, state and zip with commas. City Springfield and zip 12345
	 * alone give "Springfield, 12345", and all null gives an empty snippet.
	 */
	private String buildSnippet(Poi poi) {
		StringBuilder sb = new StringBuilder();
		if (poi.getAddress() != null) {
			sb.append( poi.getAddress() );
		}
		if (poi.getCity() != null) {
			if (sb.length() > 0) {
				sb.append( ", " );
			}
			sb.append( poi.getCity() );
		}
		if (poi.getState() != null) {
			if (sb.length() > 0) {
				sb.append( ", " );
			}
			sb.append( poi.getState() );
		}
		if (poi.getZip() != null) {
			if (sb.length() > 0) {
				sb.append( ", " );
			}
			sb.append( poi.getZip() );
		}

		return sb.toString();
	}

	/**
	 * Draws the poi_circle drawable, stretched to fill a square ARGB bitmap whose side comes from
	 * the map_dot_marker_size dimension.
	 */
	private Bitmap createSmallIcon() {
		int size = getResources().getDimensionPixelSize( R.dimen.map_dot_marker_size );
		Bitmap bitmap = Bitmap.createBitmap( size, size, Bitmap.Config.ARGB_8888 );
		Canvas canvas = new Canvas( bitmap );
		Drawable shape = getResources().getDrawable( R.drawable.poi_circle );
		shape.setBounds( 0, 0, bitmap.getWidth(), bitmap.getHeight() );
		shape.draw( canvas );
		return bitmap;
	}

	/**
	 * Downloads a density-specific icon through the shared Volley queue. The result is applied
	 * only if markers are still in the full state when it arrives, so a late reply cannot replace
	 * a small dot. On error the marker keeps its current icon.
	 */
	private void requestIconFromServer(final Marker marker, String url) {
		String dUrl = convertImageUrl( url );
		Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				Log.d( TAG_STOPMAP_ACTIVITY, "Bitmap returned from server." );
				if (mPoiState != MarkerZoomState.FULL) {
					return;
				}
				marker.setIcon( BitmapDescriptorFactory.fromBitmap( response ) );
				marker.setAnchor( 0.5f, 0.5f );
				marker.setInfoWindowAnchor( 0.5f, 0.0f );
			}
		};
		Response.ErrorListener errListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d( TAG_STOPMAP_ACTIVITY, "Error requesting image from server.: " + error.getMessage() );
			}
		};
		// Zero width and height ask Volley for the image at its decoded size, without scaling.
		ImageRequest request = new ImageRequest( dUrl, listener, 0, 0, null, errListener );
		mRequestQueue.add( request );
	}

	private String convertImageUrl(String url) {
		float density = this.density;
		String ext = ".png";
		if (density >= 3) {
			ext = "@3x.png";
		}
		else if (density >= 2) {
			ext = "@2x.png";
		}
		else if (density >= 1.5) {
			ext = "@1.5x.png";
		}

		return url.replace( ".png", ext );
	}

	/**
	 * EventBus handler for the POI query. It is called only while the activity is registered,
	 * between onResume and onPause.
	 */
	public void onEvent( PoiListReceivedEvent event ) {
		List<Poi> pois = event.getPoiList();
		for (Poi poi : pois) {
			addPoiToMap( poi );
		}
	}

	/**
	 * Shows the device location on the map and requests updates. The map's own location button is
	 * hidden because the menu item toggles this instead.
	 */
	private void enableMyLocation(boolean zoomToFit) {
		mMyLocationEnabled = true;
		mShouldZoomToFit = zoomToFit;
		if (mMap != null) {
			mMap.setMyLocationEnabled( true );
			mMap.getUiSettings().setMyLocationButtonEnabled( false );
		}
		Criteria criteria = new Criteria();
		// Uses the best enabled provider with updates every 2000 ms and no distance threshold. The
		// last known fix is applied at once so framing does not wait for a new fix. With every
		// provider off there is none, and no updates are asked for.
		String provider = mLocationManager.getBestProvider( criteria, true );
		if (provider != null) {
			mLocationManager.requestLocationUpdates( provider, 2000, 0, this );
			Location loc = mLocationManager.getLastKnownLocation( provider );
			if (loc != null) {
				onLocationChanged( loc );
			}
		}
	}

	/**
	 * Turns location display off and animates back to the stop at the default zoom.
	 */
	private void disableMyLocation() {
		mMyLocationEnabled = false;
		mMap.setMyLocationEnabled( false );
		mLocationManager.removeUpdates( this );
		mMap.animateCamera( CameraUpdateFactory.newLatLngZoom( mLocation, DEFAULT_ZOOM_LEVEL ) );
	}

	@Override
	public void onLocationChanged( Location loc ) {
		double lat = loc.getLatitude();
		double lng = loc.getLongitude();
		Log.d( LOG_TAG, "onLocationChanged: " + lat + ", " + lng );
		LatLng destLatLng = new LatLng( lat, lng );
		float[] distance = new float[1];
		Location.distanceBetween( mLocation.latitude, mLocation.longitude, destLatLng.latitude, destLatLng.longitude, distance );
		// Example: a device 10 km from the stop with the server flag set gives a distance of
		// 10000, which is more than 8046, so display is turned off instead of framed.
		if (mServerSpecified && distance[0] > MIN_DISTANCE_ZOOM) {
			Log.d( LOG_TAG, "Server specified and exceed radius, Disabling..." );
			mServerSpecified = false;
			mShouldZoomToFit = false;
			disableMyLocation();
		}
		else if (mShouldZoomToFit) {
			Log.d( LOG_TAG, "Zoom to fit..." );
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include( mLocation );
			builder.include( destLatLng );
			LatLngBounds bounds = builder.build();

			// The flags are cleared only after animateCamera succeeds. If the bounds update fails,
			// for example because the map has not been laid out yet, they stay set and the next
			// fix tries again.
			try {
				float density = getResources().getDisplayMetrics().density;
				int padding = (int) (MAP_POI_PADDING * density); // offset from edges of the map in pixels
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds( bounds, padding );
				mMap.animateCamera( cu );
				mShouldZoomToFit = false;
				mServerSpecified = false;
			}
			catch (Exception ex) {
				Log.w( LOG_TAG, "Error moving camera: " + ex.getMessage() );
			}
		}
	}

	@Override
	public void onProviderDisabled( String provider ) {

	}

	@Override
	public void onProviderEnabled( String provider ) {
	}

	@Override
	public void onStatusChanged( String provider, int status, Bundle extras ) {

	}

	/**
	 * Returns true only for SUCCESS. Any other status shows the Google Play services error dialog
	 * for that status, with request code 0.
	 */
	private boolean isGooglePlayServicesAvailable() {
		boolean ok = false;
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable( this );
		if (status == ConnectionResult.SUCCESS) {
			ok = true;
		}
		else {
		    GooglePlayServicesUtil.getErrorDialog( status, this, 0 ).show();
		}

		return ok;
	}

	/**
	 * Marker display modes that handlePoiState chooses from the camera zoom.
	 */
	private enum MarkerZoomState {
		FULL,
		SMALL,
		HIDDEN
	}

}
