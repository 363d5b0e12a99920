/*
 * Lets the user fill in a form and send it as a reply in a conversation. The intent carries the
 * form version id and conversation id, and optionally a load order number and display id. On first
 * creation a FormFragment for that version is placed under TAG_FORM_FRAGMENT. The Send item stays
 * disabled until the fragment has a form version; pressing it asks the fragment to validate.
 * onValidated then either saves the reply and finishes with RESULT_FIRST_USER, or stays open with
 * a message.
 */
package com.tordevio.app.messaging;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.forms.FormFragment;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.util.SimpleAlert;

import javax.inject.Inject;

public class ReplyActivity extends InjectingActionBarMotionActivity implements FormFragment.Callbacks {

    public static final String ARG_CONVERSATION_ID = "ARG_CONVERSATION_ID";
    public static final String ARG_FORM_VERSION_ID = "ARG_FORM_VERSION_ID";
    public static final String ARG_LOAD_ORDER_NUMBER = "ARG_LOAD_ORDER_NUMBER";
    public static final String ARG_LOAD_DISPLAY_ID = "ARG_LOAD_DISPLAY_ID";

    /**
     * getFormFragment finds the fragment by this tag, including after the activity is recreated.
     */
    protected static final String TAG_FORM_FRAGMENT = "TAG_FORM_FRAGMENT";

    // ~ Instance variables
    protected long mConversationId;
    protected long mFormVersionId;
    protected String mLoadOrderNumber = null;
    protected String mLoadDisplayId;

    // ~ Menu items
    protected MenuItem mSendMenuItem;

    // ~ Services
    @Inject protected ConversationManager mConversationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as window features must be; the indicator shows while
        // validation runs.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_reply);

        // Defaults to -1 when the extra is absent, and no fragment is added in that case.
        mFormVersionId = getIntent().getLongExtra(ARG_FORM_VERSION_ID, -1);
        // After recreation the fragment manager restores the fragment itself, so it is added only
        // on a fresh start.
        if (savedInstanceState == null) {
            if (getIntent().hasExtra(ARG_FORM_VERSION_ID)) {
                try {
                    getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_form,
                            FormFragment.newInstance(mFormVersionId),
                            TAG_FORM_FRAGMENT)
                        .commit();
                } catch (IllegalArgumentException e) {
                    // If building or adding the fragment throws IllegalArgumentException, an alert
                    // is shown and its button finishes the activity.
                    String message = "Sorry, that message type couldn't be found.";
                    SimpleAlert.showAlert(this, "Not Found", message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }
                    );
                }
            }
        }
        mConversationId = getIntent().getLongExtra(ARG_CONVERSATION_ID, -1);

        // The load order number stays null unless this extra exists; saveReply receives it as is.
        if (getIntent().hasExtra(ARG_LOAD_ORDER_NUMBER)) {
            mLoadOrderNumber = getIntent().getStringExtra(ARG_LOAD_ORDER_NUMBER);
            mLoadDisplayId = getIntent().getStringExtra(ARG_LOAD_DISPLAY_ID);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reply, menu);
        mSendMenuItem = menu.findItem(R.id.action_send);
        // If the form loaded before the menu was built, the item stays enabled; otherwise
        // onFormVersionLoaded enables it later.
        if (getFormFragment() == null || getFormFragment().getFormVersion() == null) {
            mSendMenuItem.setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        if (item.getItemId() == R.id.action_send) {
            // Disabling the item and showing the spinner stops a second send while validation is
            // pending; onValidated restores both.
            item.setEnabled(false);
            setSupportProgressBarIndeterminateVisibility(true);
            getFormFragment().validate();
        } else {
            retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide-out animation applies to the finishing activity.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    private FormFragment getFormFragment() {
        return (FormFragment) getSupportFragmentManager().findFragmentByTag(TAG_FORM_FRAGMENT);
    }

    // ~ FormFragment.Callbacks implementation

    @Override
    public void onValidated(boolean valid) {
        mSendMenuItem.setEnabled(true);
        setSupportProgressBarIndeterminateVisibility(false);

        if (valid) {
            // The reply is saved before finish(), and RESULT_FIRST_USER is set only on this path.
            mConversationManager.saveReply(getFormFragment(), mFormVersionId, mConversationId, mLoadOrderNumber);
            setResult(RESULT_FIRST_USER);
            finish();
        } else {
            Toast.makeText(
                this, getString(R.string.message_fix_invalid_items), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNoSuchFormVersion() {
        finish();
    }

    @Override
    public void onFormVersionLoaded(FormVersion fv) {
        // Null until onCreateOptionsMenu runs; the menu then enables the item itself once the form
        // version exists.
        if (mSendMenuItem != null) {
            mSendMenuItem.setEnabled(true);
        }
    }

}
