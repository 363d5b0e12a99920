/*
 * Shows a full-screen legal notice that the user can leave only through its agreement button,
 * since the dialog cannot be cancelled and the Back key is swallowed. A click hands the agreement
 * text string resource to the Callback registered with setCallback, if any, then dismisses the
 * dialog. The callback lives only in a field, so it must be set on the instance that is shown.
 */
package com.tordevio.app.navigation;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.tordevio.app.R;

public class ObeyTrafficDialog extends DialogFragment {

    public static final String FRAGMENT_TAG = ObeyTrafficDialog.class.getCanonicalName();

    private Dialog mDialog;
    private Button mAgreementButton;

    private Callback mCallback;

    /**
     * Arguments are an empty Bundle; nothing is read from them.
     */
    public static ObeyTrafficDialog newInstance() {
        ObeyTrafficDialog instance = new ObeyTrafficDialog();
        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity());
        // Android requires window features to be requested before setContentView, otherwise the
        // call throws.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_obey_traffic, null, true);
        mDialog.setContentView(root);

        mAgreementButton = (Button) root.findViewById(R.id.agreement_button);
        mAgreementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback the click still dismisses the dialog, and consent is simply
                // not reported.
                if (mCallback != null) {
                    mCallback.agreementConsent(getString(R.string.legal_agreement_text));
                }
                mDialog.dismiss();
            }
        });
        // set background color white so that it won't be transparent
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xffffffff));
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mDialog.setCancelable(false);
        // Returning true consumes both the down and up events of the Back key, while every other
        // key goes on to default handling.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //disable click for Back button
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return mDialog;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public interface Callback {
        /**
         * Holds callback for consented agreement.
         * @param agreementText text of agreement displayed in the dialog.
         */
        public void agreementConsent(String agreementText);
    }
}
