package com.tordevio.sdk.util.inject;

import android.app.Application;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * An Application that builds the Dagger object graph from {@link #getModules()} when it is
 * created. Activities, fragments and services inject themselves from this graph.
 */
public class InjectingApplication extends Application {
    protected ObjectGraph mObjectGraph;

    @Override
    public void onCreate() {
        super.onCreate();
        mObjectGraph = ObjectGraph.create(getModules().toArray());
    }

    public ObjectGraph getObjectGraph() {
        return mObjectGraph;
    }

    public void inject(Object target) {
        mObjectGraph.inject(target);
    }

    /**
     * The modules of the graph. Subclasses add their own to this list.
     */
    protected List<Object> getModules() {
        return new ArrayList<Object>();
    }
}
