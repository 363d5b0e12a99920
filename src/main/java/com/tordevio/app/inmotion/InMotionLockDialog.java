/*
 * Shows a full-screen dialog that cannot be cancelled, explaining why the app is locked while in
 * motion, with a layout chosen by lock state. newInstance stores the state's ordinal and a message
 * in the arguments. onCreateDialog rebuilds the state from that ordinal, creates the dialog and
 * calls updateMessage, which inflates the chosen layout, sets its text and passes it to
 * updateButtons to attach listeners to whichever buttons that layout has. Pressing consent saves
 * the state name to default shared preferences and passes the shown text to the registered
 * Callback. The back key is swallowed so it cannot close the dialog.
 */
package com.tordevio.app.inmotion;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.app.SettingsActivity;

/**
 * This is a fragment dialog that is meant to display the messages used
 * by InMotion Manager. A {@link InMotionLockDialog.Callback} can be set
 * to be told when the user consents to the displayed agreement.
 */
public class InMotionLockDialog extends DialogFragment {
	public static final String IN_MOTION_DIALOG_MSG_KEY = "InMotionLockDialogMessageKey";
	/**
	 * Holds the InMotionState ordinal, so reordering the enum constants would make stored
	 * arguments map to a different state.
	 */
	public static final String IN_MOTION_DIALOG_MSG_STATE_KEY = "InMotionLockDialogMessageTypeKey";
	public static final String FRAGMENT_TAG = "InMotionLockDialog";

	/**
	 * Receives, on consent, one string: the dialog text, the consent button label and the warning
	 * text, joined by newlines.
	 */
	public interface Callback {
		public void agreementConsent(String message);
	}

	/**
	 * Created in onCreateDialog and used by updateMessage and the consent click, so updateMessage
	 * must not run before onCreateDialog.
	 */
	private Dialog mDialog;
	/**
	 * Optional; when it is null, consent is still saved to preferences but nothing is notified.
	 */
	private Callback mCallback;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 * @return A new instance of fragment InMotionLockDialog.
	 */
	public static InMotionLockDialog newInstance(InMotionState messageType, String msg) {
		final InMotionLockDialog inMotionLockDialog = new InMotionLockDialog();
		final Bundle args = new Bundle();
		// Bundle has no enum put, so the ordinal is stored and onCreateDialog turns it back into a
		// state with values().
		args.putInt(IN_MOTION_DIALOG_MSG_STATE_KEY, messageType.ordinal());
		args.putString(IN_MOTION_DIALOG_MSG_KEY, msg);
		inMotionLockDialog.setArguments(args);
		return inMotionLockDialog;

	}

	/**
	 * The framework recreates the fragment through this no-arg constructor; its state comes back
	 * from the arguments bundle.
	 */
	public InMotionLockDialog() {
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getInt returns 0 for a missing key, which maps to UNLOCKED and so to the default layout.
		final int dialogOrdinal = getArguments().getInt(IN_MOTION_DIALOG_MSG_STATE_KEY);
		final InMotionState messageType = InMotionState.values()[dialogOrdinal];
		final String msg =  getArguments().getString(IN_MOTION_DIALOG_MSG_KEY);
		mDialog = new Dialog(getActivity());
		// Window features must be requested before content is set, and updateMessage sets the
		// content on the next line.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		updateMessage(messageType, msg);
		// A transparent background and MATCH_PARENT size let the inflated layout fill the screen.
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00));
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mDialog.setCancelable(false);
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(final DialogInterface dialog, final int keyCode, final android.view.KeyEvent event) {
				// Last ditch effort to keep an eye off the app when it's
				// locked.  When the dialog is up, swallow the back button
				// so it can't be used to close the dialog.
				if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
					// Returning true consumes the back key; every other key falls through to
					// normal handling.
					return true;
				} else {
					return false;
				}
			}
		});

		return mDialog;
	}

	public void setCallback(final Callback callback) {
		mCallback = callback;
	}

	/**
	 * Each layout has its own set of buttons, so every lookup may return null, and a listener is
	 * set only on buttons that are present.
	 */
	private void updateButtons(final InMotionState messageType, final View root) {
		final Button consent = (Button)root.findViewById(R.id.inmotion_consent_action);
		if (consent != null) {
			consent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {

					mDialog.dismiss();
					final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
					final SharedPreferences.Editor editor = prefs.edit();
					// Stores the state name, for example LOCKED_GPS_UNKNOWN, not its ordinal.
					editor.putString("PREF_INMOTION_CONSENT", messageType.name());
					// commit writes synchronously, so the value is saved before the callback runs.
					editor.commit();
					if (mCallback != null) {
						// For text "A", button "Agree" and warning "W", the callback gets
						// "A\nAgree\nW".
						final StringBuilder buffer = new StringBuilder();
						buffer.append(((TextView)root.findViewById(R.id.dialog_inmotion_text)).getText()).append("\n"
									+ ((Button)v).getText().toString()).append("\n"
									+ ((TextView)root.findViewById(R.id.dialog_inmotion_warning)).getText());
						mCallback.agreementConsent(buffer.toString());
					}

				}
			});
		}
		// This button is hidden unconditionally, so its SettingsActivity listener matters only if
		// something makes it visible again.
		final Button debugSettings = (Button)root.findViewById(R.id.inmotion_debug_settings);
		debugSettings.setVisibility(View.GONE);
		if (debugSettings != null) {
			debugSettings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final Intent intent = new Intent(getActivity(), SettingsActivity.class);
					getActivity().startActivity(intent);
				}
			});
		}
		final Button settings = (Button)root.findViewById(R.id.inmotion_settings);
		final Button mocks = (Button)root.findViewById(R.id.inmotion_settings_mock);
		// Because of the else-if, a layout with both buttons gets a listener only on settings.
		if (settings != null) {
			settings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Started from the fragment, so any result is returned to this fragment.
					startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
				}
			});
		} else if (mocks != null) {
			mocks.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS), 0);
				}
			});
		}

	}

	/**
	 * For the three UNKNOWN states, msg is replaced by a string resource and the consent layout is
	 * used. LOCKED_GPS_OFF and LOCKED_MOCK_LOCATIONS keep their own layout's text. Every other
	 * state, including UNLOCKED and LOCKED, uses dialog_inmotion with the msg that was passed in.
	 */
	public void updateMessage(final InMotionState messageType, String msg) {

		// Pick the dialog layout for the lock state
		int layoutId = R.layout.dialog_inmotion;
		switch (messageType) {
			case LOCKED_MOCK_LOCATIONS:
				layoutId = R.layout.dialog_inmotion_mock_locations;
				break;
			case LOCKED_GPS_OFF:
				layoutId = R.layout.dialog_inmotion_gps;
				break;
			case LOCKED_STATUS_UNKNOWN:
				layoutId = R.layout.dialog_inmotion_consent;
				msg = getString(R.string.inmotion_status_unknown);
				break;
			case LOCKED_ALL_UNKNOWN:
				layoutId = R.layout.dialog_inmotion_consent;
				msg = getString(R.string.inmotion_all_unknown);
				break;
			case LOCKED_GPS_UNKNOWN:
				layoutId = R.layout.dialog_inmotion_consent;
				msg = getString(R.string.inmotion_gps_unknown);
				break;
			default:
		}

		// With a null parent the attach flag has no effect, and the inflated root is returned.
		final View root = LayoutInflater.from(getActivity()).inflate(layoutId, null, true);

		// setContentView replaces any earlier content, so calling updateMessage again swaps the
		// whole layout and rewires its buttons.
		mDialog.setContentView(root);
		// Every layout except these two must contain dialog_inmotion_text, or the lookup below
		// returns null.
		if (messageType != InMotionState.LOCKED_GPS_OFF && messageType != InMotionState.LOCKED_MOCK_LOCATIONS) {
			final TextView content = (TextView)root.findViewById(R.id.dialog_inmotion_text);
			content.setText(msg);
		}
		updateButtons(messageType, root);
	}
}
