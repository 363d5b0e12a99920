/*
 * Each getter gives UNDEFINED or null, unlike the HERE SDK, whose maneuvers report the real
 * action, turn, road names and signpost.
 */
package com.here.android.mpa.routing;

import com.here.android.mpa.common.Image;

/** Stand-in for the HERE SDK's Maneuver (map engine, not served): plain, called members only. */
public class Maneuver {
    public enum Action { UNDEFINED, NO_ACTION, END, STOPOVER, JUNCTION, ROUNDABOUT, UTURN, ENTER_HIGHWAY_FROM_RIGHT,
        ENTER_HIGHWAY_FROM_LEFT, ENTER_HIGHWAY, LEAVE_HIGHWAY, CHANGE_HIGHWAY, CONTINUE_HIGHWAY, FERRY }

    public enum Turn { UNDEFINED, NO_TURN, KEEP_MIDDLE, KEEP_RIGHT, LIGHT_RIGHT, QUITE_RIGHT, HEAVY_RIGHT, KEEP_LEFT,
        LIGHT_LEFT, QUITE_LEFT, HEAVY_LEFT, RETURN }

    public enum Icon { UNDEFINED, GO_STRAIGHT, UTURN_RIGHT, UTURN_LEFT, KEEP_RIGHT, LIGHT_RIGHT, QUITE_RIGHT,
        HEAVY_RIGHT, KEEP_MIDDLE, KEEP_LEFT, LIGHT_LEFT, QUITE_LEFT, HEAVY_LEFT, START, END }

    public Action getAction() {
        return Action.UNDEFINED;
    }

    public Turn getTurn() {
        return Turn.UNDEFINED;
    }

    public Icon getIcon() {
        return Icon.UNDEFINED;
    }

    public String getRoadName() {
        return null;
    }

    public String getRoadNumber() {
        return null;
    }

    public String getNextRoadName() {
        return null;
    }

    public String getNextRoadNumber() {
        return null;
    }

    public Image getNextRoadImage() {
        return null;
    }

    public Signpost getSignpost() {
        return null;
    }
}
