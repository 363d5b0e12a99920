/*
 * Draws one indicator per lane of guidance data, each built from stacked arrow icons tinted by how
 * strongly that direction is recommended. update rebuilds all child views on each call; for each
 * lane it asks createLaneDirections for the lane's directions, each paired with a recommendation
 * state and sorted best first. createLaneDirections takes a state from the lane itself, from
 * another single-direction lane, or from a guess based on the next maneuver of the shared
 * NavigationManager. A StringBuilder gathers a text summary that only goes to the log.
 */
package com.tordevio.app.navigation;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tordevio.app.R;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.guidance.LaneInformation;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.routing.Maneuver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LaneInfoView extends LinearLayout {

    private static final String LOG_TAG = LaneInfoView.class.getCanonicalName();

    public LaneInfoView(Context context) {
        super(context);
    }

    public LaneInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LaneInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void update(List<LaneInformation> lanes, RoadElement road) {
        // The previous lanes are cleared first, so a null or empty list leaves the view empty.
        removeAllViews();
        StringBuilder builder = new StringBuilder();
        if (lanes == null || lanes.size() == 0) {
            Log.d(LOG_TAG, "Lane info empty");
            builder.append("| |");
        } else {
            builder.append("Lane directions: |");
            for (LaneInformation lane : lanes) {
                // The lane's overall recommendation goes only into the log text; the icons use the
                // per-direction states.
                builder.append(lane.getRecommendationState() + " ");

                List<LaneDirection> directions = createLaneDirections(lane, lanes);
                FrameLayout frame = new FrameLayout(getContext());
                // Each frame and each icon get the same lane_indicator size, so the icons of one
                // lane sit exactly on top of each other.
                frame.setLayoutParams(new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.lane_indicator_width),
                        (int) getResources().getDimension(R.dimen.lane_indicator_height)));

                // Icons are added in reverse of the sorted order because later FrameLayout
                // children draw on top, so the most recommended direction, first in the list, ends
                // up in front.
                for (int i = directions.size() - 1; i >= 0; i--) {
                    LaneDirection d = directions.get(i);
                    builder.append(d.direction.name() + "[" + i + "],");
                    ImageView imageView = new ImageView(getContext());
                    imageView.setLayoutParams(new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.lane_indicator_width),
                            (int) getResources().getDimension(R.dimen.lane_indicator_height)));

                    int iconResId;
                    // Paired directions share an icon, e.g. RIGHT and SHARP_RIGHT both use
                    // lane_icon_11; any direction not listed falls back to the straight icon and
                    // is logged.
                    switch (d.direction) {
                        case STRAIGHT:
                            iconResId = R.drawable.lane_icon_04;
                            break;
                        case SLIGHTLY_RIGHT:
                        case MERGE_RIGHT:
                            iconResId = R.drawable.lane_icon_05;
                            break;
                        case RIGHT:
                        case SHARP_RIGHT:
                            iconResId = R.drawable.lane_icon_11;
                            break;
                        case SLIGHTLY_LEFT:
                        case MERGE_LEFT:
                            iconResId = R.drawable.lane_icon_08;
                            break;
                        case LEFT:
                        case SHARP_LEFT:
                            iconResId = R.drawable.lane_icon_12;
                            break;
                        case U_TURN_LEFT:
                            iconResId = R.drawable.lane_icon_15;
                            break;
                        case U_TURN_RIGHT:
                            iconResId = R.drawable.lane_icon_16;
                            break;
                        default:
                            iconResId = R.drawable.lane_icon_04;
                            Log.d(LOG_TAG, "Did not find matching lane icon: " + d);
                            break;
                    }

                    int colorId;
                    // Only NOT_RECOMMENDED directions get the nav_eta_label color; every other
                    // state is tinted white.
                    switch(d.state) {
                        case HIGHLY_RECOMMENDED:
                            colorId = R.color.white;
                            break;
                        case RECOMMENDED:
                            colorId = R.color.white;
                            break;
                        case NOT_RECOMMENDED:
                            colorId = R.color.nav_eta_label;
                            break;
                        case NOT_AVAILABLE:
                        default:
                            colorId = R.color.white;
                            break;
                    }

                    imageView.setImageResource(iconResId);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // setColorFilter with a color int applies it in SRC_ATOP mode, keeping the
                    // icon's alpha shape but replacing its colors.
                    imageView.setColorFilter(ContextCompat.getColor(getContext(), colorId));

                    frame.addView(imageView);
                }

                builder.append(" | ");
                addView(frame);
            }

            Log.d(LOG_TAG, builder.toString());
        }

        Log.d(LOG_TAG, builder.toString());
    }

    /**
     * Resolves a recommendation state for each direction of one lane, using the whole lane list as
     * context. A lane with one direction uses its own state; a lane with several borrows the state
     * of the first other lane that has exactly that one direction, and otherwise guesses. The
     * result is sorted HIGHLY_RECOMMENDED, RECOMMENDED, NOT_RECOMMENDED, NOT_AVAILABLE.
     */
    private List<LaneDirection> createLaneDirections(LaneInformation lane, List<LaneInformation> lanes) {
        List<LaneDirection> laneDirections = new ArrayList<>();
        for (LaneInformation.Direction dir : lane.getDirections()) {
            LaneDirection ld = new LaneDirection();
            ld.direction = dir;
            if (lane.getDirections().size() == 1) {
                ld.state = lane.getRecommendationState();
            } else {
                // Doesn't have just a single direction, use this info if available on another in our list
                for (LaneInformation l : lanes) {
                    // Only single-direction lanes count, so the lane being resolved, which has
                    // several directions, never matches itself.
                    if (l.getDirections().size() == 1) {
                        LaneInformation.Direction d = l.getDirections().iterator().next();
                        if (d == dir) {
                            ld.state = l.getRecommendationState();
                            break;
                        }
                    }
                }
                // state is still null here only when no single-direction lane had this direction.
                if (ld.state == null) {
                    // Appears that we have neither list with this information, let's make a best guess
                    Maneuver man = NavigationManager.getInstance().getNextManeuver();
                    Maneuver.Turn turn = man.getTurn();
                    LaneInformation.RecommendationState state = null;
                    // A direction becomes HIGHLY_RECOMMENDED only when the next maneuver's turn
                    // matches it; a lane with STRAIGHT and RIGHT before a QUITE_RIGHT maneuver
                    // gets RIGHT highly recommended and STRAIGHT not recommended. Directions with
                    // no case here always end up NOT_RECOMMENDED.
                    switch (ld.direction) {
                        case STRAIGHT:
                            if (turn == Maneuver.Turn.KEEP_MIDDLE || turn == Maneuver.Turn.NO_TURN) {
                                state = LaneInformation.RecommendationState.HIGHLY_RECOMMENDED;
                            }
                            break;
                        case SLIGHTLY_RIGHT:
                        case MERGE_RIGHT:
                            if (turn == Maneuver.Turn.KEEP_RIGHT || turn == Maneuver.Turn.LIGHT_RIGHT) {
                                state = LaneInformation.RecommendationState.HIGHLY_RECOMMENDED;
                            }
                            break;
                        case RIGHT:
                        case SHARP_RIGHT:
                            if (turn == Maneuver.Turn.QUITE_RIGHT || turn == Maneuver.Turn.HEAVY_RIGHT) {
                                state = LaneInformation.RecommendationState.HIGHLY_RECOMMENDED;
                            }
                            break;
                        case SLIGHTLY_LEFT:
                        case MERGE_LEFT:
                            if (turn == Maneuver.Turn.LIGHT_LEFT || turn == Maneuver.Turn.KEEP_LEFT) {
                                state = LaneInformation.RecommendationState.HIGHLY_RECOMMENDED;
                            }
                            break;
                        case LEFT:
                        case SHARP_LEFT:
                            if (turn == Maneuver.Turn.QUITE_LEFT || turn == Maneuver.Turn.HEAVY_LEFT) {
                                state = LaneInformation.RecommendationState.HIGHLY_RECOMMENDED;
                            }
                            break;
                        case U_TURN_RIGHT:
                            // HEAVY_RIGHT also matches the RIGHT and SHARP_RIGHT case, so before
                            // such a turn a right arrow and a U-turn arrow on one lane are both
                            // highly recommended.
                            if (man.getTurn() == Maneuver.Turn.HEAVY_RIGHT) {
                                state = LaneInformation.RecommendationState.HIGHLY_RECOMMENDED;
                            }
                            break;
                        case U_TURN_LEFT:
                            if (man.getTurn() == Maneuver.Turn.HEAVY_LEFT) {
                                state = LaneInformation.RecommendationState.HIGHLY_RECOMMENDED;
                            }
                            break;
                    }

                    if (state != null) {
                        ld.state = state;
                    } else {
                        ld.state = LaneInformation.RecommendationState.NOT_RECOMMENDED;
                        Log.d(LOG_TAG, "Did not find a matching direction...");
                    }
                }
            }

            laneDirections.add(ld);
        }

        // Make sure list is in the correct order for rendering
        Collections.sort(laneDirections, new Comparator<LaneDirection>() {
            @Override
            public int compare(LaneDirection lhs, LaneDirection rhs) {
                // Ranks states HIGHLY_RECOMMENDED before RECOMMENDED before NOT_RECOMMENDED before
                // NOT_AVAILABLE; Collections.sort is stable, so [STRAIGHT not recommended, LEFT
                // not recommended, RIGHT highly recommended] becomes [RIGHT, STRAIGHT, LEFT].
                switch (lhs.state) {
                    case HIGHLY_RECOMMENDED:
                        return (rhs.state == LaneInformation.RecommendationState.HIGHLY_RECOMMENDED) ? 0 : -1;
                    case RECOMMENDED:
                        return (rhs.state == LaneInformation.RecommendationState.HIGHLY_RECOMMENDED) ? 1
                                : (rhs.state == LaneInformation.RecommendationState.RECOMMENDED) ? 0 : -1;
                    case NOT_RECOMMENDED:
                        return (rhs.state == LaneInformation.RecommendationState.NOT_RECOMMENDED) ? 0
                                : (rhs.state == LaneInformation.RecommendationState.NOT_AVAILABLE) ? -1 : 1;
                    case NOT_AVAILABLE:
                        return (rhs.state == LaneInformation.RecommendationState.NOT_AVAILABLE) ? 0 : 1;
                }
                return 0;
            }
        });

        return laneDirections;
    }

    /**
     * Pairs one arrow direction of a lane with the state resolved for it; as an inner class each
     * instance also holds a reference to its LaneInfoView.
     */
    public class LaneDirection {
        protected LaneInformation.Direction direction;
        protected LaneInformation.RecommendationState state;
    }
}
