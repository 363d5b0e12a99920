package com.tordevio.sdk.util.inject;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * A support Fragment that injects itself from the application's object graph when attached.
 */
public class InjectingFragment extends Fragment {
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((InjectingApplication) activity.getApplication()).inject(this);
    }
}
