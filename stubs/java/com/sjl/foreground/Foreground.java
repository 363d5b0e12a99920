package com.sjl.foreground;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for com.sjl.foreground.Foreground (not served): small and working, called members only.
 * Tracks whether any activity of the app is resumed; the app counts as gone to the background when
 * no activity resumes within CHECK_DELAY ms of a pause (so moving between screens is no change).
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
    public static final long CHECK_DELAY = 500;

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    public interface Binding {
        void unbind();
    }

    private static Foreground sInstance;

    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mForeground;
    private Runnable mCheck;

    public static Foreground init(Application application) {
        if (sInstance == null) {
            sInstance = new Foreground();
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    public static Foreground get() {
        if (sInstance == null) {
            throw new IllegalStateException("Foreground is not initialised - first invocation must use init");
        }
        return sInstance;
    }

    public boolean isForeground() {
        return mForeground;
    }

    public Binding addListener(final Listener listener) {
        mListeners.add(listener);
        return new Binding() {
            @Override
            public void unbind() {
                mListeners.remove(listener);
            }
        };
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (mCheck != null) {
            mHandler.removeCallbacks(mCheck);
            mCheck = null;
        }
        if (!mForeground) {
            mForeground = true;
            for (Listener listener : mListeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (mCheck != null) {
            mHandler.removeCallbacks(mCheck);
        }
        mCheck = new Runnable() {
            @Override
            public void run() {
                mCheck = null;
                if (mForeground) {
                    mForeground = false;
                    for (Listener listener : mListeners) {
                        listener.onBecameBackground();
                    }
                }
            }
        };
        mHandler.postDelayed(mCheck, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
