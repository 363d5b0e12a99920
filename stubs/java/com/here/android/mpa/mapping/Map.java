/*
 * Keeps the center, orientation, transform center, traffic flag and added objects. Zoom, tilt,
 * scheme, visibility and transform-listener calls are ignored. Width and height are 0, pixelToGeo
 * always gives the center, and the bounding box shrinks to the center point.
 */
package com.here.android.mpa.mapping;

import android.graphics.PointF;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.IconCategory;
import com.here.android.mpa.common.Image;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/** Stand-in for the HERE SDK's Map (map engine and renderer, not served): plain, called members only. */
public class Map {
    public enum Animation { NONE, BOW, LINEAR }

    public enum Projection { MERCATOR, GLOBE }

    public enum FleetFeature { TRUCK_RESTRICTIONS, CONGESTION_ZONES, ENVIRONMENTAL_ZONES }

    public interface OnTransformListener {
        void onMapTransformStart();

        void onMapTransformEnd(MapState mapState);
    }

    public static class PositionIndicator {
        public PositionIndicator setVisible(boolean visible) {
            return this;
        }

        public PositionIndicator setAccuracyIndicatorVisible(boolean visible) {
            return this;
        }

        public PositionIndicator setMarker(Image image) {
            return this;
        }
    }

    private final PositionIndicator mPositionIndicator = new PositionIndicator();
    private final List<MapObject> mObjects = new ArrayList<>();
    private GeoCoordinate mCenter = new GeoCoordinate(0, 0);
    private PointF mTransformCenter = new PointF();
    private float mOrientation;
    private boolean mTrafficInfoVisible;

    /**
     * The animation is ignored; the center changes at once.
     */
    public void setCenter(GeoCoordinate center, Animation animation) {
        mCenter = center;
    }

    public GeoCoordinate getCenter() {
        return mCenter;
    }

    public GeoBoundingBox getBoundingBox() {
        return new GeoBoundingBox(mCenter, mCenter);
    }

    public void setZoomLevel(double level) {
    }

    /**
     * The center stays where it is, because the box is ignored.
     */
    public void zoomTo(GeoBoundingBox box, int width, int height, Animation animation, float orientation) {
    }

    public float getOrientation() {
        return mOrientation;
    }

    public void setOrientation(float orientation) {
        mOrientation = orientation;
    }

    public void setTilt(float tilt) {
    }

    public PointF getTransformCenter() {
        return mTransformCenter;
    }

    public void setTransformCenter(PointF center) {
        mTransformCenter = center;
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public GeoCoordinate pixelToGeo(PointF point) {
        return mCenter;
    }

    public void setProjectionMode(Projection projection) {
    }

    public void setMapScheme(String scheme) {
    }

    public void setExtrudedBuildingsVisible(boolean visible) {
    }

    public void setLandmarksVisible(boolean visible) {
    }

    public void setCartoMarkersVisible(IconCategory category, boolean visible) {
    }

    public void setSafetySpotsVisible(boolean visible) {
    }

    public void setFleetFeaturesVisible(EnumSet<FleetFeature> features) {
    }

    public boolean isTrafficInfoVisible() {
        return mTrafficInfoVisible;
    }

    public void setTrafficInfoVisible(boolean visible) {
        mTrafficInfoVisible = visible;
    }

    public PositionIndicator getPositionIndicator() {
        return mPositionIndicator;
    }

    public void addTransformListener(OnTransformListener listener) {
    }

    public boolean addMapObject(MapObject object) {
        return mObjects.add(object);
    }

    public boolean removeMapObject(MapObject object) {
        return mObjects.remove(object);
    }
}
