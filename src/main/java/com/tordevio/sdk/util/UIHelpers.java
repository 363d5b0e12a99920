package com.tordevio.sdk.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers.
 */
public class UIHelpers {
    /**
     * Depth-first search of the group and its descendants for the first view whose tag under the
     * given key equals the given tag; null if none.
     */
    public static View findViewWithTag(ViewGroup group, int key, Object tag) {
        if (tag.equals(group.getTag(key))) {
            return group;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                View found = findViewWithTag((ViewGroup) child, key, tag);
                if (found != null) {
                    return found;
                }
            } else if (tag.equals(child.getTag(key))) {
                return child;
            }
        }
        return null;
    }

    public static int generateViewId() {
        return View.generateViewId();
    }
}
