/*
 * Returns the direction set and the state exactly as they were passed to the constructor.
 */
package com.here.android.mpa.guidance;

import java.util.EnumSet;

/** Stand-in for the HERE SDK's LaneInformation (map engine, not served): plain, called members only. */
public class LaneInformation {
    public enum Direction { UNDEFINED, STRAIGHT, SLIGHTLY_RIGHT, RIGHT, SHARP_RIGHT, U_TURN_LEFT, SHARP_LEFT, LEFT,
        SLIGHTLY_LEFT, MERGE_RIGHT, MERGE_LEFT, MERGE_LANES, U_TURN_RIGHT, SECOND_RIGHT, SECOND_LEFT }

    public enum RecommendationState { NOT_AVAILABLE, NOT_RECOMMENDED, RECOMMENDED, HIGHLY_RECOMMENDED }

    private final EnumSet<Direction> mDirections;
    private final RecommendationState mState;

    public LaneInformation(EnumSet<Direction> directions, RecommendationState state) {
        mDirections = directions;
        mState = state;
    }

    public EnumSet<Direction> getDirections() {
        return mDirections;
    }

    public RecommendationState getRecommendationState() {
        return mState;
    }
}
