/*
 * Shows HERE place results in an AlertDialog as a RecyclerView list of title, vicinity and
 * distance from a given location. The list is built in onCreate. Tapping a row sends the place to
 * the optional Callback and then dismisses the dialog.
 */
package com.tordevio.app.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.app.news.DividerItemDecoration;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.PlaceLink;

import java.util.List;

public class SearchResultsDialog extends AlertDialog {

  private static final String LOG_TAG = SearchResultsDialog.class.getCanonicalName();

  private Context context;
  private RecyclerView mRecyclerView;
  private List<PlaceLink> searchResults;
  private Callback callback;
  private GeoCoordinate currentLocation;

  public interface Callback {
    void onPlaceSelected(PlaceLink place);
  }

  /**
   * The list and location are kept as references and used only when onCreate builds the adapter.
   */
  public SearchResultsDialog(Context ctx, List<PlaceLink> searchResults, GeoCoordinate currentLocation) {
    super(ctx);
    context = ctx;
    this.searchResults = searchResults;
    this.currentLocation = currentLocation;
  }

  /**
   * May be set at any time before a tap; with no callback, a tap only dismisses the dialog.
   */
  public void setCallback(Callback cb) {
    callback = cb;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    mRecyclerView = new RecyclerView(context);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    // The listener logs the place, reports it if a callback is set, and dismisses in either case.
    mRecyclerView.setAdapter(
        new SearchResultsAdapter(context, searchResults, currentLocation, new SearchResultsAdapter.OnItemClickListener() {
          @Override
          public void onItemClick(PlaceLink item) {
            Log.d(LOG_TAG, "Place selected: " + item.getTitle());
            if (callback != null) {
              callback.onPlaceSelected(item);
            }
            dismiss();
          }
        })
    );
    mRecyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

    // Title and view are set before super.onCreate, because AlertDialog installs its content in
    // that call.
    setTitle(context.getResources().getString(R.string.search_results));
    setView(mRecyclerView);

    super.onCreate(savedInstanceState);
  }

  /**
   * Binds PlaceLink items to rows. The item list is held by reference, and getItemCount reads its
   * current size.
   */
  public static class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PlaceLink> items;
    private LayoutInflater inflater;
    private Context context;
    private OnItemClickListener clickListener;
    private GeoCoordinate currentLocation;

    public interface OnItemClickListener {
      public void onItemClick(PlaceLink item);
    }

    public SearchResultsAdapter(Context context, List<PlaceLink> items, GeoCoordinate currentLocation, OnItemClickListener listener) {
      this.context = context;
      this.items = items;
      this.currentLocation = currentLocation;
      this.inflater = LayoutInflater.from(this.context);
      this.clickListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
      TextView titleView;
      TextView vicinityView;
      TextView distanceView;

      public ViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.search_item_title);
        vicinityView = (TextView) itemView.findViewById(R.id.search_item_vicinity);
        distanceView = (TextView) itemView.findViewById(R.id.search_item_distance);
      }
    }

    /**
     * There is a single view type, so every row inflates list_item_search. It is not attached to
     * parent, because RecyclerView adds the view itself.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = this.inflater.inflate(R.layout.list_item_search, parent, false);
      return new ViewHolder(view);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder hldr, int position) {

      // Only this adapter's own ViewHolder is bound; any other holder type is left untouched.
      if (hldr instanceof ViewHolder) {
        ViewHolder holder = (ViewHolder)hldr;

        final PlaceLink item = this.items.get(position);

        holder.titleView.setText(item.getTitle());

        // Vicinity goes through Html.fromHtml, so any markup in it is rendered instead of shown as
        // raw tags.
        Spanned vicinity = Html.fromHtml(item.getVicinity());
        holder.vicinityView.setText(vicinity);

        // Distance from the current location, in meters
        double distanceInMeters = currentLocation.distanceTo(item.getPosition());

        String distance = NavigationUtil.formatDistance(distanceInMeters);
        holder.distanceView.setText(distance);

        // A new listener is attached on every bind and captures that row's item, so a recycled
        // holder reports the place it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            if (clickListener != null) {
              clickListener.onItemClick(item);
            }
          }
        });

      }
    }

    @Override public int getItemCount() {
      return this.items.size();
    }
  }

}
