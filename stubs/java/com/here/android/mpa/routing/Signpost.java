package com.here.android.mpa.routing;

import com.here.android.mpa.common.Image;

import java.util.List;

/** Stand-in for the HERE SDK's Signpost (map engine, not served): plain, called members only. */
public class Signpost {
    public static class LocalizedLabel {
        public String getRouteName() {
            return null;
        }

        public String getRouteDirection() {
            return null;
        }

        public String getText() {
            return null;
        }
    }

    public String getExitText() {
        return null;
    }

    public String getExitNumber() {
        return null;
    }

    public Image getExitIcon() {
        return null;
    }

    public List<LocalizedLabel> getExitDirections() {
        return null;
    }
}
