/*
 * Maps layout tags and layout ids to this app's binding classes for the data-binding library.
 * getLayoutId turns a root view's tag into a layout id, and getDataBinder turns that id and a view
 * into the layout's binding. An unknown tag gives 0 and an unknown id gives null.
 */
package android.databinding;

import android.view.View;

import com.tordevio.app.BR;
import com.tordevio.app.R;
import com.tordevio.app.databinding.ActivityNavBinding;
import com.tordevio.app.databinding.DialogRouteOptionsBinding;

/**
 * The per-app class that the data-binding library looks up: maps the app's two binding layouts
 * (activity_nav, dialog_route_options) to their committed binding classes.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_nav) {
            return ActivityNavBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.dialog_route_options) {
            return DialogRouteOptionsBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * No layout here is bound from several root views, so this form returns null for every id.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        if ("layout/activity_nav_0".equals(tag)) {
            return R.layout.activity_nav;
        }
        if ("layout/dialog_route_options_0".equals(tag)) {
            return R.layout.dialog_route_options;
        }
        return 0;
    }

    /**
     * Turns a BR field id back into its name; any id other than the two known ones gives null.
     */
    String convertBrIdToString(int id) {
        switch (id) {
            case BR._all:
                return "_all";
            case BR.routeOptions:
                return "routeOptions";
        }
        return null;
    }
}
