package com.tordevio.app;

import android.content.Intent;
import android.os.Bundle;

import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.inmotion.InMotionEvent;
import com.tordevio.app.inmotion.InMotionLockDialog;
import com.tordevio.app.inmotion.InMotionState;
import com.tordevio.app.inmotion.MotionAgreementClearedEvent;
import com.tordevio.app.navigation.NavigationActivity;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.event.MotionAgreementSavedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

/**
 * Base of the screens that the in-motion lock covers. While the screen is in front it runs the
 * in-motion detector with the signed-in user's speed threshold and is registered on the EventBus
 * (from onCreate and again on each resume, until it pauses). Each InMotionEvent is kept as the
 * current state, and a locked state puts up the lock dialog (or, during navigation, returns to
 * the navigation screen); unlocking takes the dialog down.
 */
public abstract class InjectingActionBarMotionActivity extends InjectingActionBarActivity {

    @Inject protected ConversationManager mConversationManager;
    @Inject protected IConfig mConfig;
    @Inject protected EventBus mEventBus;
    @Inject protected InMotionDetector mInMotionDetector;

    protected InMotionState mInMotionState = InMotionState.UNLOCKED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        register();
    }

    @Override
    protected void onResume() {
        super.onResume();
        register();
        Authentication auth = ((Application) getApplication()).getAuthentication();
        if (auth != null) {
            mInMotionDetector.begin(auth.getInMotionSpeedThreshold());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mInMotionDetector.suspend();
        unregister();
    }

    @Override
    protected void onDestroy() {
        unregister();
        super.onDestroy();
    }

    private void register() {
        if (!mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
    }

    private void unregister() {
        if (mEventBus.isRegistered(this)) {
            mEventBus.unregister(this);
        }
    }

    public InMotionState getInMotionState() {
        return mInMotionState;
    }

    public void onEvent(InMotionEvent ev) {
        mInMotionState = ev.getState();
        supportInvalidateOptionsMenu();
        handleLockDialog(ev);
    }

    /**
     * Shows, updates or removes the lock dialog for the event's state. While navigating, a lock
     * sends the driver back to the navigation screen instead.
     */
    protected void handleLockDialog(InMotionEvent ev) {
        InMotionState state = ev.getState();
        InMotionLockDialog dialog = (InMotionLockDialog) getSupportFragmentManager()
                .findFragmentByTag(InMotionLockDialog.FRAGMENT_TAG);

        if (state == InMotionState.UNLOCKED) {
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
            return;
        }

        if (((Application) getApplication()).isNavigating()) {
            Intent intent = new Intent(this, NavigationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(NavigationActivity.ARG_APP_LOCKED, true);
            startActivity(intent);
            return;
        }

        Authentication auth = ((Application) getApplication()).getAuthentication();
        String msg = auth != null && auth.getInMotionLockMessage() != null
                ? auth.getInMotionLockMessage() : getString(R.string.inmotion_locked);
        if (dialog != null && dialog.getDialog() != null) {
            // The detector repeats its state on every fix, so only a change redraws the dialog.
            if (dialog.getArguments().getInt(InMotionLockDialog.IN_MOTION_DIALOG_MSG_STATE_KEY) != state.ordinal()) {
                dialog.getArguments().putInt(InMotionLockDialog.IN_MOTION_DIALOG_MSG_STATE_KEY, state.ordinal());
                dialog.getArguments().putString(InMotionLockDialog.IN_MOTION_DIALOG_MSG_KEY, msg);
                dialog.updateMessage(state, msg);
            }
        } else {
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
            dialog = InMotionLockDialog.newInstance(state, msg);
            getSupportFragmentManager().beginTransaction()
                    .add(dialog, InMotionLockDialog.FRAGMENT_TAG).commitAllowingStateLoss();
        }
        dialog.setCallback(new InMotionLockDialog.Callback() {
            @Override
            public void agreementConsent(String message) {
                mConversationManager.saveMotionAgreement(message);
            }
        });
    }

    /**
     * A saved agreement goes up to the server at once.
     */
    public void onEvent(MotionAgreementSavedEvent ev) {
        mConversationManager.sync(true);
    }

    public void onEventMainThread(MotionAgreementClearedEvent ev) {
        mConversationManager.clearMotionAgreements();
    }
}
