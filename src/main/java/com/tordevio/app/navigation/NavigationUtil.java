/*
 * Stateless static helpers for turn-by-turn navigation. They turn SDK distances, speeds and
 * durations into feet, miles and mph strings, and pick road, exit and icon data from a HERE
 * Maneuver. They also convert between the app's Stop model and HERE Location, PlaceLink and
 * GeoCoordinate objects, and map route violations to localized strings. Stops carry coordinates as
 * strings, so the createStop methods write them with String.valueOf and getGeoCoordinate parses
 * them back. getTile and findTiles reduce a route's geometry to grid tiles at level 9, the same
 * level PDEManager puts in its tile request.
 */
package com.tordevio.app.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.tordevio.app.R;
import com.tordevio.sdk.loads.Coordinate;
import com.tordevio.sdk.loads.Stop;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.routing.Signpost;
import com.here.android.mpa.search.Location;
import com.here.android.mpa.search.PlaceLink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Set of utility methods common for Navigation activity.
 */
public class NavigationUtil {
    /**
     * Miles per meter. At this rate the 0.15 mi feet cutoff below is about 241 m and the 10 mi
     * whole-mile cutoff is about 16093 m.
     */
    private static final float METERS_TO_MILES = 0.000621371f;
    private static final float MILES_TO_FEET = 5280f;
    public static final float FT_TO_METERS = 0.3048f;

    public static final float POUNDS_TO_METRIC_TONS = 0.000453592f;

    private static final int DESTINATION_FLAG_ICON_ID = 43;

    private static final String LOG_TAG = NavigationUtil.class.getCanonicalName();

    /**
     * Picks the unit by size: whole feet under 0.15 mi, one decimal of miles under 10 mi,
     * otherwise whole miles. For example, 100 m is 0.0621 mi, times 5280 is 328.08, shown as "328
     * ft". 1000 m is 0.621 mi, shown as "0.6 mi". 20000 m is 12.43 mi, shown as "12 mi".
     */
    public static String formatDistance(long meters) {
        float distMi = meters * METERS_TO_MILES;

        StringBuilder builder = new StringBuilder();


        if (distMi < 0.15) {
            float distFt = distMi * MILES_TO_FEET;
            builder.append(String.valueOf(Math.round(distFt)));
            builder.append(" ft");
        } else if (distMi < 10) {
            // String.format without a Locale uses the device's default locale, so the decimal
            // separator may be a comma.
            builder.append(String.format("%.1f", distMi));
            builder.append(" mi");
        } else {
            builder.append(String.valueOf(Math.round(distMi)));
            builder.append(" mi");
        }
        return builder.toString();
    }

    /**
     * Same thresholds and output as the long overload, computed in double with a more precise
     * miles-per-meter factor. Math.round on a double returns a long, so feet and whole miles print
     * without a fraction.
     */
    public static String formatDistance(double meters) {
        double distMi = meters * 0.0006213709712028503;

        StringBuilder builder = new StringBuilder();


        if (distMi < 0.15) {
            double distFt = distMi * MILES_TO_FEET;
            builder.append(String.valueOf(Math.round(distFt)));
            builder.append(" ft");
        } else if (distMi < 10) {
            builder.append(String.format("%.1f", distMi));
            builder.append(" mi");
        } else {
            builder.append(String.valueOf(Math.round(distMi)));
            builder.append(" mi");
        }
        return builder.toString();
    }

    public static final float MS_TO_MPH = 2.23694f;
    /**
     * Converts meters per second to whole miles per hour, rounding half up: 25 m/s times 2.23694
     * is 55.92, returned as "56". formatSpeedLimit below does the same calculation.
     */
    public static String formatSpeed(float meters_second) {
        return "" + Math.round(meters_second * MS_TO_MPH);
    }

    public static String formatSpeedLimit(float meters_second) {
        return "" + Math.round(meters_second * MS_TO_MPH);
    }

    /**
     * Integer division drops seconds below a full minute, so 119 s gives "1 min" and the
     * Math.round below has nothing left to round. Above 60 minutes the value splits into hours and
     * leftover minutes: 3700 s is 61 min, shown as "1 hrs, 1 min". Exactly 3600 s stays "60 min"
     * because the test is strictly greater than 60.
     */
    public static String formatDuration(long seconds) {
        String s;
        long mins = seconds / 60;
        if (mins > 60) {
            long hours = mins / 60;
            mins = mins % 60;
            s = hours + " hrs, " + mins + " min";
        } else {
            s = Math.round(seconds / 60) + " min";
        }

        return s;
    }

    /**
     * Creates title for stop, depending on the availability of data in it.
     */
    public static String createTitle(Stop stop) {
        // Address leads, city goes on a new line, and state follows after a comma. Postal code,
        // then country, are used only when no earlier part gave any text. So a stop with address
        // "1 Main St", city "Springfield" and state "IL" yields "1 Main St\nSpringfield, IL" and
        // never shows its postal code. A stop with no fields gives an empty string.
        StringBuilder builder = new StringBuilder();
        if (stop.getAddress() != null) {
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(stop.getAddress());
        }
        if (stop.getCity() != null) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            builder.append(stop.getCity());
        }
        if (stop.getState() != null) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(stop.getState());
        }
        if (builder.length() == 0 && stop.getPostalCode() != null) {
            builder.append(stop.getPostalCode());
        }
        if (builder.length() == 0 && stop.getCountry() != null) {
            builder.append(stop.getCountry());
        }
        return builder.toString();
    }

    /**
     * Returns only the first of several road names separated by "/".
     */
    public static String splitRoadNames(String names) {
        // names must not be null. Only the first slash-separated segment is kept, so "I-90/I-94"
        // becomes "I-90"; a string without a slash is returned unchanged.
        String[] namesArray;
        if (names.contains("/")) {
            namesArray = names.split("/");
            // take first name
            names = namesArray[0];
        }
        return names;
    }

    /**
     * Builds the upcoming-road label. With a signpost, it joins one per line: the exit number as
     * "Exit N", the first direction label's route name and direction, that label's text, and the
     * signpost's exit text. Exit number "23", first label "I-5" direction "North" and exit text
     * "Downtown" give "Exit 23\nI-5 North\nDowntown". If none of that has text, it falls back to
     * the next road name, then the next road number, each trimmed by splitRoadNames. If neither
     * exists it returns an empty string.
     */
    public static String getNextRoadName(Maneuver maneuver) {
        StringBuilder maneuverText = new StringBuilder();
        // Both the signpost and its exit directions are needed to enter this branch. A signpost
        // with an exit number but null directions goes straight to the road-name fallback below.
        if(maneuver.getSignpost() != null && maneuver.getSignpost().getExitDirections() != null) {
            Signpost sign = maneuver.getSignpost();

            StringBuilder builder = new StringBuilder();
            if(sign.getExitText() != null && sign.getExitText().length() > 0) {
                builder.append("Exit text: " + sign.getExitText());
            }
            if(sign.getExitNumber() != null && sign.getExitNumber().length() > 0) {
                builder.append(" Exit number: " + sign.getExitNumber());
            }
            if(sign.getExitDirections() != null) {
                for(Signpost.LocalizedLabel label : sign.getExitDirections()) {
                    builder.append(" Label> ");
                    if(label.getRouteName() != null && label.getRouteName().length() > 0) {
                        builder.append(" n: " + label.getRouteName());
                    }
                    if(label.getRouteDirection() != null && label.getRouteDirection().length() > 0) {
                        builder.append(" d: " + label.getRouteDirection());
                    }
                    if(label.getText() != null && label.getText().length() > 0) {
                        builder.append(" t: " + label.getText());
                    }
                }
            }
            if(sign.getExitIcon() != null) {
                builder.append(" hasIcon");
            }

            if(sign.getExitNumber() != null && sign.getExitNumber().length() > 0) {
                maneuverText.append("Exit " + sign.getExitNumber());
            }
            // The break at the end of the loop body means only the first label contributes,
            // whether or not it had any text.
            for(Signpost.LocalizedLabel label : sign.getExitDirections()) {
                // only display the first one
                if(label.getRouteName() != null && label.getRouteName().length() > 0) {
                    if(maneuverText.length() > 0) maneuverText.append("\n");
                    maneuverText.append(label.getRouteName());
                    if(label.getRouteDirection() != null && label.getRouteDirection().length() > 0) {
                        maneuverText.append(" " + label.getRouteDirection());
                    }
                }
                if(label.getText() != null && label.getText().length() > 0) {
                    if(maneuverText.length() > 0) maneuverText.append("\n");
                    maneuverText.append(label.getText());
                }
                break;
            }
            if(sign.getExitText() != null && sign.getExitText().length() > 0) {
                if(maneuverText.length() > 0) maneuverText.append("\n");
                maneuverText.append(sign.getExitText());
            }
        }

        if (maneuverText.length() == 0) {
            if (maneuver.getNextRoadName() != null && maneuver.getNextRoadName().length() > 0) {
                String names = maneuver.getNextRoadName();
                maneuverText.append(splitRoadNames(names));
            } else if (maneuver.getNextRoadNumber() != null && maneuver.getNextRoadNumber().length() > 0) {
                String names = maneuver.getNextRoadNumber();
                maneuverText.append(splitRoadNames(names));
            }
        }
        return maneuverText.toString();
    }

    /**
     * Uses the current road name, else the road number, both trimmed by splitRoadNames. If neither
     * has text it falls back to getRoadNameForAction, so the result may be an empty string.
     */
    public static String getCurrentRoadName(Resources resources, Maneuver maneuver) {
        String text = null;
        if(maneuver.getRoadName() != null && maneuver.getRoadName().length() > 0) {
            text = splitRoadNames(maneuver.getRoadName());
        } else if(maneuver.getRoadNumber() != null && maneuver.getRoadNumber().length() > 0) {
            text = splitRoadNames(maneuver.getRoadNumber());
        }

        if (text == null) {
            text = getRoadNameForAction(resources, maneuver);
        }

        return text;
    }

    /**
     * Shows the next road's image only when it is an SVG, rendered at twice the density-scaled
     * size: a 32 by 16 image at density 2 becomes a 128 by 64 bitmap. Any other image type, or no
     * image, hides the view with GONE. If the SVG produces no bitmap, the view's visibility and
     * current image are left as they were.
     */
    public static void showRoadIcon(Maneuver maneuver, ImageView imageView, float density) {
        if(maneuver.getNextRoadImage() != null) {
            Image img = maneuver.getNextRoadImage();
            if(img.getType() == Image.Type.SVG) {
                Bitmap bmp = img.getBitmap((int)(img.getWidth() * density *2), (int)(img.getHeight() * density *2));
                if(bmp != null) {
                    imageView.setVisibility(View.VISIBLE); imageView.setImageBitmap(bmp);
                }
            } else {
                imageView.setVisibility(View.GONE);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Gives a generic label when the maneuver has no road name. Entering, continuing on or
     * changing highways gets the highway-ramp string, and leaving one gets the highway-exit
     * string. Every other action, or a null maneuver, gets an empty string.
     */
    public static String getRoadNameForAction(Resources resources, Maneuver maneuver) {
        String roadName = "";
        if (maneuver != null) {
            switch (maneuver.getAction()) {
                case ENTER_HIGHWAY:
                case ENTER_HIGHWAY_FROM_LEFT:
                case ENTER_HIGHWAY_FROM_RIGHT:
                case CONTINUE_HIGHWAY:
                case CHANGE_HIGHWAY:
                    roadName = resources.getString(R.string.highway_ramp);
                    break;
                case LEAVE_HIGHWAY:
                    roadName = resources.getString(R.string.highway_exit);
                    break;
                default:
                    roadName = "";
                    break;
            }
        }
        return roadName;
    }

    /**
     * Concatenates each waypoint's original position as "[lat,lng]" with no separator between
     * entries, e.g. "[1.0,2.0][3.0,4.0]".
     */
    public static String dumpWaypoints(RoutePlan rp) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < rp.getWaypointCount(); i++) {
            RouteWaypoint pt = rp.getWaypoint(i);
            builder.append(dumpCoordinate(pt.getOriginalPosition()));
        }

        return builder.toString();
    }

    public static String dumpCoordinate(GeoCoordinate coord) {
        return "[" + coord.getLatitude() + "," + coord.getLongitude() + "]";
    }

    /**
     * Copies a search Location into a new Stop; coordinates become strings so getGeoCoordinate can
     * parse them back. The street address is house number and street joined by a space. An address
     * object with neither gives an empty, not null, Stop address, and createTitle then starts from
     * the city. With no address object, the Stop's address fields stay as the new Stop had them.
     */
    public static Stop createStopFromLocation(Location location) {
        Stop stop = new Stop();
        if (location.getCoordinate() != null) {
            Coordinate coord = new Coordinate(String.valueOf(location.getCoordinate().getLatitude()),
                    String.valueOf(location.getCoordinate().getLongitude()));
            stop.setLocation(coord);
        }

        if (location.getAddress() != null) {
            StringBuilder builder = new StringBuilder();
            if (location.getAddress().getHouseNumber() != null) {
                builder.append(location.getAddress().getHouseNumber());
            }
            if (location.getAddress().getStreet() != null) {
                if (builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append(location.getAddress().getStreet());
            }
            stop.setAddress(builder.toString());
            stop.setCity(location.getAddress().getCity());
            stop.setState(location.getAddress().getStateCode());
            stop.setPostalCode(location.getAddress().getPostalCode());
            stop.setCountry(location.getAddress().getCountryCode());
        }
        return stop;
    }

    /**
     * Builds a Stop holding only a location and a name, the name being the title and vicinity on
     * two lines. The position is used without a null check, so the PlaceLink must have one.
     */
    public static Stop createStopFromPlaceLink(PlaceLink place) {
        Stop stop = new Stop();
        Coordinate coord = new Coordinate(String.valueOf(place.getPosition().getLatitude()),
                String.valueOf(place.getPosition().getLongitude()));
        stop.setLocation(coord);
        stop.setName(place.getTitle() + "\n" + place.getVicinity());
        return stop;
    }

    /**
     * Reverses the string storage used by the createStop methods. Returns null when the stop has
     * no location, or when parsing or building the GeoCoordinate throws. The failure is only
     * logged at info level, so callers must handle a null result.
     */
    public static GeoCoordinate getGeoCoordinate(Stop stop) {
        GeoCoordinate coord = null;
        if (stop.getLocation() != null) {
            try {
                double lat = Double.parseDouble(stop.getLocation().getLatitude());
                double lng = Double.parseDouble(stop.getLocation().getLongitude());
                coord = new GeoCoordinate(lat, lng);
            } catch (Exception ex) {
                Log.i(LOG_TAG, "Error parsing coordinate: " + ex.getMessage());
            }
        }
        return coord;
    }

    /**
     * Joins all collection elements to 1 string, placing the separator between them.
     */
    public static String join(Collection c, String separator) {
        // Elements go through StringBuilder.append(Object), so a null element prints as "null". An
        // empty collection gives an empty string, and ["a","b","c"] with ", " gives "a, b, c".
        StringBuilder sb = new StringBuilder();
        Iterator iter = c.iterator();
        if (iter.hasNext()) {
            sb.append(iter.next());
            while (iter.hasNext()) {
                sb.append(separator).append(iter.next());
            }
        }
        return sb.toString();
    }

    /**
     * Looks up a drawable whose name is built from the icon constant in lower case, so a constant
     * FOO_BAR maps to ic_maneuver_icon_foo_bar. Resources.getIdentifier returns 0 when the app
     * package has no such drawable, so a caller can get 0 back.
     */
    public static int getManeuverIconResourceId(Context context, Maneuver maneuver) {
        Maneuver.Icon icon = maneuver.getIcon();

        String name;
        String packageName = context.getPackageName();
        name = "ic_maneuver_icon_" + icon.name().toLowerCase();
        return context.getResources().getIdentifier(name, "drawable", packageName);
    }

    /**
     * Maps a coordinate onto an equal-degree grid where each tile spans 180 / 2^level degrees both
     * ways, with rows counted from latitude -90 and columns from longitude -180. At level 9 a tile
     * is 0.3515625 degrees. So latitude 47.6 gives y = floor(137.6 / 0.3515625) = 391 and
     * longitude -122.3 gives x = floor(57.7 / 0.3515625) = 164.
     */
    public static Tile getTile(int pLevel, GeoCoordinate pCoordinates){
        Tile t = new Tile();
        double tileSizeDegree = 180.0 / (1 << pLevel);
        t.level = pLevel;
        t.y = (int)Math.floor((pCoordinates.getLatitude() + 90) / tileSizeDegree);
        t.x = (int)Math.floor((pCoordinates.getLongitude() + 180) / tileSizeDegree);
        return t;
    }

    // find all the tiles that the route touches at the level
    public static List<Tile> findTiles( final Route pRoute ){
        // Must match the level=9 parameter PDEManager sends with these tiles.
        final int level = 9;
        List<Tile> tiles = new ArrayList<>();
        // Tiles keep the order in which the route geometry first reaches them. Duplicate removal
        // relies on List.contains and so on Tile.equals. Each point scans the whole list, so cost
        // grows with points times tiles.
        for( GeoCoordinate gc : pRoute.getRouteGeometry() ){
            Tile t = getTile(level, gc);
            if( !tiles.contains( t ))
                tiles.add( t );
        }
        return tiles;
    }

    /**
     * Turns a route option the result had to violate into a localized label. Any option not listed
     * falls back to its enum constant name, so values without a case still produce some text.
     */
    public static String translateViolation( Context ctx, RouteResult.ViolatedOption vo ){
        String output;
        switch (vo) {
            case AVOID_DIRT_ROADS:
                output = ctx.getResources().getString(R.string.dirt_roads);
                break;
            case AVOID_FERRIES:
                output = ctx.getResources().getString(R.string.ferries);
                break;
            case AVOID_HIGHWAYS:
                output = ctx.getResources().getString(R.string.highways);
                break;
            case AVOID_TOLL_ROADS:
                output = ctx.getResources().getString(R.string.toll_roads);
                break;
            case AVOID_TUNNELS:
                output = ctx.getResources().getString(R.string.tunnels);
                break;
            case TIME_RESTRICTED_TURN:
                output = ctx.getResources().getString(R.string.restricted_turn);
                break;
            case PERMANENT_TRUCK_RESTRICTION:
                output = ctx.getResources().getString(R.string.truck_restriction);
                break;
            case BLOCKED_ROADS:
                output = ctx.getResources().getString(R.string.blocked_roads);
                break;
            case START_DIRECTION:
                output = ctx.getResources().getString(R.string.start_direction);
                break;
            case CARPOOL:
                output = ctx.getResources().getString(R.string.carpool);
                break;
            default:
                output = vo.name();
        }
        return output;
    }

}
