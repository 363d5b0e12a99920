/*
 * Shows the legal agreement as a modal AlertDialog that the user must answer with agree or
 * disagree. Title, message and both buttons are set up in onCreate, and the optional Callback
 * given to setCallback learns which button was pressed.
 */
package com.tordevio.app.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import com.tordevio.app.R;

public class LegalDialog extends AlertDialog {
    private Callback mCallback;

    public LegalDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String title = getContext().getResources().getString(R.string.legal_agreement_title);
        setTitle(title);

        Resources resources = getContext().getResources();
        final String message = resources.getString(R.string.legal_agreement_text);
        setMessage(resources.getString(R.string.legal_agreement_prompt) + "\n\n" + message);
        // Not cancelable blocks the back key and outside taps; the explicit cancel calls in the
        // button handlers still close it.
        setCancelable(false);

        setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.nav_agree), new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mCallback != null) {
                    // Passes only the agreement text, without the prompt shown above it.
                    mCallback.agreementConsent(message);
                }
                cancel();
            }
        });

        setButton(AlertDialog.BUTTON_NEGATIVE,
            getContext().getResources().getString(R.string.nav_disagree), new OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (mCallback != null) {
                        mCallback.onCancel();
                    }
                    dialog.cancel();
                }
            });

        // Runs after the setup above, so AlertDialog's own onCreate builds its content with this
        // title, message and these buttons.
        super.onCreate(savedInstanceState);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public interface Callback {
        void agreementConsent(String text);
        void onCancel();
    }
}
