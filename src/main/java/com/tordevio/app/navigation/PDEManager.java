/*
 * Requests truck speed limits for map tiles from the HERE PDE tiles service and reports them as a
 * map from link id to speed limit. The constructor has the application's object graph fill the
 * injected RequestQueue and EventBus, so retrieveData works only after construction. retrieveData
 * builds one GET URL for up to 15 tiles and queues a Gson request. On success it flattens every
 * tile's rows into the map passed to the SpeedCallback; on error it only logs, and the callback is
 * not called.
 */
package com.tordevio.app.navigation;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.app.Application;
import com.tordevio.sdk.util.GsonRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Manager for handling all communications with PDE (API to get various map data)
 */
public class PDEManager {
    private Application mApplication;

    private static final String PDE_APP_ID = "YOUR_APP_ID";
    private static final String PDE_APP_CODE = "YOUR_APP_CODE";
    private static final String PDE_TILE_URL = "https://pde.cit.api.here.com/1/tiles.json";
    private static final String PDE_TRUCK_SPEED_LAYER = "TRUCK_SPEED_LIMITS_FC1";
    private static final String LOG_TAG = PDEManager.class.getCanonicalName();

    @Inject
    protected RequestQueue mRequestQueue;

    @Inject
    protected EventBus mEventBus; // not currently used

    public PDEManager(final Application application) {
        mApplication = application;
        mApplication.getObjectGraph().inject(this);
    }


    /**************************
     * Data models for PDE    *
     **************************/
    private static class Row {
        /**
         * Field names match the JSON keys exactly because Gson maps by field name by default. A
         * renamed field would stay null after parsing.
         */
        public String LINK_ID;
        public String SEQ_NUM;
        public String FROM_REF_SPEED_LIMIT;
        public String TO_REF_SPEED_LIMIT;
        public String VEHICLE_TYPES;
    }

    private static class Meta {
        // not currently used
    }

    private static class TileResponse {
        // PDE Tiles response
        Meta Meta;
        List<Row> Rows;
    }

    private static class PDETilesResponse {
        /**
         * Top-level response shape: a list of tiles, each holding rows of links.
         */
        List<TileResponse> Tiles;
    }

    public interface SpeedCallback {
        public void onSpeedResults(Map<String, Float> speeds);
    }

    /**
     * The level parameter is fixed at 9, so the tiles must come from the same level, as
     * NavigationUtil.findTiles produces.
     */
    public void retrieveData(List<Tile> tiles, final SpeedCallback speedCallback) {
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();

        StringBuilder builder = new StringBuilder(PDE_TILE_URL);
        builder.append("?app_id=" + PDE_APP_ID);
        builder.append("&app_code=" + PDE_APP_CODE);
        builder.append("&layer=" + PDE_TRUCK_SPEED_LAYER);
        builder.append("&level=9");
        builder.append("&tilexy=");
        List<Tile> useTiles = tiles;
        // Only the first 15 tiles are requested, so any later tiles in the list get no speed data.
        if(tiles.size() > 15) {
            useTiles = useTiles.subList(0, 15);
        }
        // Each tile adds "x,y,", so tiles (164,391) and (165,391) give "tilexy=164,391,165,391,"
        // before the trailing comma is trimmed. With an empty list the trim removes the "=" of
        // "tilexy=" instead.
        for(Tile t : useTiles) {
            builder.append(t.x).append(",").append(t.y).append(",");
        }
        builder.setLength(builder.length()-1);
        String url = builder.toString();
        Log.d(LOG_TAG, "PDE url: " + PDE_TILE_URL);
        Map<String,String> headers = new HashMap<>();
        headers.put("Content-type", "application/json");
        GsonRequest req = new GsonRequest<>(gson, Request.Method.GET,
                url, PDETilesResponse.class, headers, null,
                new Response.Listener<PDETilesResponse>() {
                    @Override
                    public void onResponse(PDETilesResponse container) {
                        Log.d(LOG_TAG, "Tiles response: " + container.Tiles.size());
                        Map<String,Float> speedMap = new HashMap<>();
                        // A later row with the same LINK_ID overwrites an earlier one, and rows
                        // without a from-reference limit are skipped. Values are passed on as
                        // parsed, with no unit conversion.
                        for(TileResponse t : container.Tiles) {
                            for(Row r : t.Rows) {
                                if(r.FROM_REF_SPEED_LIMIT != null) {
                                    speedMap.put(r.LINK_ID,Float.parseFloat(r.FROM_REF_SPEED_LIMIT));
                                }
                            }
                        }

                        if(speedCallback != null) {
                            speedCallback.onSpeedResults(speedMap);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d(LOG_TAG, "Tiles error: " + volleyError + ", " + volleyError.getStackTrace().toString());
                    }
                } );
        // 15 s timeout and one retry; the backoff multiplier of 1 keeps the same timeout for the
        // retry.
        req.setRetryPolicy(new DefaultRetryPolicy(15000,1,1f));
        mRequestQueue.add(req);
    }

}
