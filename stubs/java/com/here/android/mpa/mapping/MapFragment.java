package com.here.android.mpa.mapping;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.here.android.mpa.common.OnEngineInitListener;

/**
 * Stand-in for the HERE SDK's MapFragment (map engine and renderer, not served): plain, called
 * members only. Like the real engine, init reads the app id, app token and licence key from the
 * manifest meta-data and reports MISSING_APP_CREDENTIAL when one is absent; with all three present
 * it reports MISSING_LIBRARIES, since there is no native engine here. It never yields a Map.
 */
public class MapFragment extends Fragment {
    private static final String[] CREDENTIAL_KEYS = {"com.here.android.maps.appid",
            "com.here.android.maps.apptoken", "com.here.android.maps.license.key"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void init(final OnEngineInitListener listener) {
        final OnEngineInitListener.Error error = hasCredentials(getActivity())
                ? OnEngineInitListener.Error.MISSING_LIBRARIES : OnEngineInitListener.Error.MISSING_APP_CREDENTIAL;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onEngineInitializationCompleted(error);
            }
        });
    }

    private static boolean hasCredentials(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            for (String key : CREDENTIAL_KEYS) {
                Object value = info.metaData == null ? null : info.metaData.get(key);
                if (value == null || value.toString().trim().isEmpty()) {
                    return false;
                }
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public Map getMap() {
        return null;
    }

    public MapGesture getMapGesture() {
        return null;
    }
}
