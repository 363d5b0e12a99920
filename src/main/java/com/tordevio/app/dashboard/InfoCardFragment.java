/*
 * Shows an informational dashboard card whose text, optional image and optional tap action all
 * come from the DashboardItem held by DashboardFragment. onCreateView binds the views, adds a tap
 * listener only when getAction parses an action, and calls updateCard once to build the content.
 * updateCard may swap the placeholder container for a layout that places the image on a given
 * side. It then sizes the image from the screen, loads it with Picasso, fills and linkifies the
 * text, and shows the next indicator when an action exists.
 */
package com.tordevio.app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordevio.app.Presenter;
import com.tordevio.app.R;
import com.tordevio.app.action.ActionHelper;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.DashboardItem;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.InfoImage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class InfoCardFragment extends DashboardFragment
{
  private static final String LOG_TAG = InfoCardFragment.class.getCanonicalName();

  // maximum width of the info image
  private static int MAX_IMAGE_WIDTH = 1500;

  protected LayoutInflater mInflater;
  protected View mEmptyMessage;
  protected View mErrorMessage;
  protected View mFooter;
  protected View mDivider;
  protected View mInfoView;
  protected ProgressBar mProgress;

  @Inject
  protected IConfig mConfig;

  public static InfoCardFragment newInstance( DashboardItem di ) {
    InfoCardFragment fragment = new InfoCardFragment();
    Bundle args = new Bundle();
    args.putParcelable( "ARG_DASHBOARD_ITEM", di );
    fragment.setArguments( args );
    return fragment;
  }

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setRetainInstance( true );
  }

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    ViewGroup rootView = (ViewGroup)inflater.inflate( R.layout.dashboard_card_info, container, false );
    setRootView( rootView );

    updateHeader( rootView );

    mInflater = inflater;
    mProgress = (ProgressBar)rootView.findViewById( R.id.progress );
    mInfoView = rootView.findViewById( R.id.info_layout );
    mEmptyMessage = rootView.findViewById( R.id.layout_empty_inbox );
    mErrorMessage = rootView.findViewById( R.id.layout_error );
    mDivider = rootView.findViewById( R.id.divider );
    mFooter = rootView.findViewById( R.id.layout_dashboard_footer_action );

    // If we have an action, tapping the card can cause us
    // to launch that action
    final Action action = getAction();
    if ( action != null ) {
      mInfoView.setOnClickListener( new View.OnClickListener() {
        public void onClick( View v ) {
          launchAction( action );
        }
      } );
    }

    updateCard();

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  protected void showInfo() {
    mProgress.setVisibility( View.GONE );
    mInfoView.setVisibility( View.VISIBLE );
    mEmptyMessage.setVisibility( View.GONE );
    mErrorMessage.setVisibility( View.GONE );
  }

  private void launchAction( Action action ) {
    // Nothing is logged or started when ActionHelper returns no intent; the analytics event
    // carries the action type's enum name.
    Intent intent = ActionHelper.buildIntentForAction( getActivity(), action, null );
    if ( intent != null ) {
      Map<String, String> params = new HashMap<String, String>();
      params.put( "DASHBOARD_INFO_ACTION_TYPE", action.getType().name() );
      Analytics.logEvent( Analytics.DashboardEvent.DASHBOARD_INFO_ACTION, params );
      getActivity().startActivity( intent );
    }
  }

  private void updateCard() {
    View container;
    ImageView imageView;
    showInfo();

    // check if the dashboard item has an image
    container = mInfoView.findViewById( R.id.info_container );
    InfoImage infoImage = getInfoImage();
    // An image counts only with a non-empty URL; otherwise the layout's own info_container is kept
    // and only the text is filled in.
    if ( infoImage != null && infoImage.url != null && infoImage.url.length() > 0 ) {
      Log.d( LOG_TAG, "Info image: " + infoImage.url );
      ViewGroup parent = (ViewGroup)container.getParent();
      parent.removeView( container );

      WindowManager wm = (WindowManager)getContext().getSystemService( Context.WINDOW_SERVICE );
      Display dsp = wm.getDefaultDisplay();
      Point size = new Point();
      dsp.getSize( size );

      // A missing position is written back as BOTTOM on the InfoImage object itself.
      if ( infoImage.position == null ) {
        infoImage.position = InfoImage.Position.BOTTOM;
      }

      int layoutId;
      int width;
      int height;
      switch ( infoImage.position ) {
        case TOP:
          layoutId = R.layout.dashboard_info_container_top;
          width = size.x;
          if ( width > MAX_IMAGE_WIDTH ) {
            width = MAX_IMAGE_WIDTH;
          }
          // Top and bottom images use a 3:2 box. Width is the screen width capped at
          // MAX_IMAGE_WIDTH, and height is capped at half the screen height, with width then
          // recomputed to keep 3:2. Example: a 1920x1080 screen gives width 1500 and height 1000,
          // which exceeds 540, so height becomes 540 and width 810.
          height = width * 2 / 3;
          if ( height > size.y * 5 / 10 ) {
            height = size.y * 5 / 10;
            width = height * 3 / 2;
          }
          break;
        case LEFT:
          layoutId = R.layout.dashboard_info_container_left;
          // Side images use fixed dimension resources, truncated to whole pixels by the int cast.
          width = (int)getResources().getDimension( R.dimen.dashboard_video_width );
          height = (int)getResources().getDimension( R.dimen.dashboard_video_height );
          break;
        case RIGHT:
          layoutId = R.layout.dashboard_info_container_right;
          width = (int)getResources().getDimension( R.dimen.dashboard_video_width );
          height = (int)getResources().getDimension( R.dimen.dashboard_video_height );
          break;
        case BOTTOM:
        default:
          layoutId = R.layout.dashboard_info_container_bottom;
          width = size.x;
          if ( width > MAX_IMAGE_WIDTH ) {
            width = MAX_IMAGE_WIDTH;
          }
          height = width * 2 / 3;
          if ( height > size.y * 5 / 10 ) {
            height = size.y * 5 / 10;
            width = height * 3 / 2;
          }
          break;
      }
      // With attachToRoot true, inflate returns the parent rather than the new layout, so
      // container now points at the parent and later lookups search the whole parent group.
      container = mInflater.inflate( layoutId, parent, true );

      imageView = (ImageView)container.findViewById( R.id.info_image );
      // resize with centerInside fits the image within the computed box without cropping. The
      // placeholder shows while loading, and the other drawable shows if loading fails.
      Picasso.with( getContext() )
        .load( infoImage.url )
        .placeholder( R.drawable.thumbnail_placeholder )
        .error( R.drawable.ic_holo_light_action_picture )
        .resize( width, height )
        .centerInside()
        .noFade()
        .into( imageView );
    }

    // look for text and linkify
    Presenter presenter = new Presenter( container );
    TextView tv = (TextView)container.findViewById( R.id.info_text );
    tv.setText( getText() );
    presenter.linkify( R.id.info_text, mConfig.getClientKey() );

    // If we have an action, make sure and show that we can take the
    // action, and therefore, tappign on this card will do something useful.
    View next = mInfoView.findViewById( R.id.next_indicator );
    // getAction parses the JSON again here, so a missing or non-object action hides the indicator
    // just as it skips the tap listener.
    if ( getAction() == null ) {
      next.setVisibility( View.GONE );
    } else {
      next.setVisibility( View.VISIBLE );
    }
  }

  /**
   * Returns null unless the properties hold an action entry that is a JSON object, which Gson maps
   * to Action. Each call builds a new Action.
   */
  public Action getAction() {
    Action action = null;
    if ( mDashboardItem.getProperties() != null
        && mDashboardItem.getProperties().get( "action" ) != null
        && mDashboardItem.getProperties().get( "action" ).isJsonObject() ) {
      JsonObject obj = mDashboardItem.getProperties().get( "action" ).getAsJsonObject();
      action = new Gson().fromJson( obj, Action.class );
    }
    return action;
  }

  /**
   * Returns null when text is absent or JSON null, otherwise its string form; updateCard passes
   * the result straight to setText.
   */
  public String getText() {
    String text = null;
    if ( mDashboardItem.getProperties() != null
        && mDashboardItem.getProperties().get( "text" ) != null
        && !mDashboardItem.getProperties().get( "text" ).isJsonNull() ) {
      text = mDashboardItem.getProperties().get( "text" ).getAsString();
    }
    return text;
  }

  public InfoImage getInfoImage() {
    return mDashboardItem.getInfoImage();
  }

  /**
   * Reads infoImage as a plain string, unlike getInfoImage, which returns the item's structured
   * InfoImage.
   */
  public String getImageUrl() {
    String url = null;
    if ( mDashboardItem.getProperties() != null
        && mDashboardItem.getProperties().get( "infoImage" ) != null
        && !mDashboardItem.getProperties().get( "infoImage" ).isJsonNull() ) {
      url = mDashboardItem.getProperties().get( "infoImage" ).getAsString();
    }
    return url;
  }
}
