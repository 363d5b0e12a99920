/*
 * Login screen that either skips straight to the dashboard or loads app configuration before
 * letting the user sign in. When no identity is stored, AppConfigManager is started. Its result
 * arrives on EventBus, and the loaded config builds a LoginFragment whose links and terms checkbox
 * depend on it. login gathers credentials, the push registration id and a terms flag, then passes
 * them to AuthManager. Success triggers resource loading, and either outcome of that opens the
 * dashboard. Failure shows an alert and restores the form. The activity listens for events while
 * resumed, and also from onCreate while the config fetch is pending.
 */
package com.tordevio.app;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tordevio.app.action.ActionHelper;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.sdk.auth.AppConfig;
import com.tordevio.sdk.auth.AppConfigManager;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.event.AppConfigFailedEvent;
import com.tordevio.sdk.auth.event.AppConfigLoadedEvent;
import com.tordevio.sdk.auth.event.LoginFailedEvent;
import com.tordevio.sdk.auth.event.LoginSucceededEvent;
import com.tordevio.sdk.push.MessageSubscriptionManager;
import com.tordevio.sdk.push.event.RegistrationFailedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.Strings;
import com.tordevio.sdk.util.inject.InjectingFragmentActivity;
import com.tordevio.sdk.util.res.ResourceLoadFailedEvent;
import com.tordevio.sdk.util.res.ResourceLoadSucceededEvent;
import com.tordevio.sdk.util.res.ResourceManager;
import com.google.android.gms.common.GooglePlayServicesUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import javax.inject.Inject;

public class LoginActivity extends InjectingFragmentActivity {
    /**
     * The same tag adds the fragment in the AppConfigLoadedEvent handler and finds it in
     * getFragment, so the two must match.
     */
    protected static final String TAG_LOGIN_FRAGMENT = "TAG_LOGIN_FRAGMENT";
    public static final String ARG_APP_CONFIG = "ARG_APP_CONFIG";
    public static final String ARG_MESSAGE = "ARG_MESSAGE";
    /**
     * When this extra is true, startNextActivity finishes this activity right after launching the
     * dashboard.
     */
    public static final String ARG_FINISH = "finish";

    /**
     * Passed to the Play services error dialog. onActivityResult acts only on START_DASHBOARD, so
     * results for this code are ignored.
     */
    protected static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    protected static final int START_DASHBOARD = 10;

    private static final String LOG_TAG = LoginActivity.class.getCanonicalName();

    /**
     * Filled by LoginActivity$$InjectAdapter.injectMembers. They are read from onCreate onward, so
     * injection must happen before then.
     */
    @Inject protected AuthManager mAuth;
    @Inject protected AppConfigManager mAppConfigManager;
    @Inject protected IConfig mConfig;
    @Inject protected MessageSubscriptionManager mMessageSubscriptionManager;
    @Inject protected ResourceManager mResourceManager;

    protected View mSpinner;
    protected View mFirstLogo;
    /**
     * Set only by the AppConfigLoadedEvent handler. It stays null when the activity is recreated
     * with the fragment already present, which is why the failure handler checks it.
     */
    protected AppConfig mAppConfig;

    /**
     * Sign-in form whose optional links and terms checkbox are shown or hidden according to the
     * AppConfig in its arguments.
     */
    public static class LoginFragment extends Fragment {
        protected EditText mUsername;
        protected EditText mPassword;
        protected View mProgress;
        protected TextView mHelpLink;
        protected TextView mTermsAndConditionsLink;
        protected TextView mResetPasswordLink;
        protected View mLoginForm;
        protected ScrollView mScrollView;

        protected AppConfig mAppConfig;
        protected boolean mLoggingIn;

        /**
         * The config travels as a parcelable argument rather than a field, so a fragment rebuilt
         * by the framework still receives it in onCreate.
         */
        public static LoginFragment newInstance(AppConfig appConfig) {
            LoginFragment fragment = new LoginFragment();
            Bundle args = new Bundle();
            args.putParcelable(ARG_APP_CONFIG, appConfig);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Reset on each creation, so a rebuilt fragment starts with the form visible once
            // onCreateView applies it.
            mLoggingIn = false;

            // Expects the arguments bundle set by newInstance.
            if (getArguments().containsKey(ARG_APP_CONFIG)) {
                mAppConfig = (AppConfig) getArguments().getParcelable(ARG_APP_CONFIG);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_login, container, false);

            mScrollView = (ScrollView) rootView.findViewById(R.id.login_scroll);
            mLoginForm = rootView.findViewById(R.id.login_form);
            mUsername = (EditText) rootView.findViewById(R.id.username);
            if (mAppConfig.usernameLabel != null) {
                mUsername.setHint(mAppConfig.usernameLabel);
            }
            mPassword = (EditText) rootView.findViewById(R.id.password);
            mProgress = rootView.findViewById(R.id.progress);
            final Button button = (Button) rootView.findViewById(R.id.login);
            mHelpLink = (TextView) rootView.findViewById(R.id.link_login_help);
            // Each link follows one pattern: it is shown only when its URL is valid, and its label
            // comes from the config or falls back to a string resource. For example, a help URL
            // with no help label shows R.string.label_sign_up.
            if (mAppConfig != null && Strings.isValid(mAppConfig.loginHelpUrl)) {
                String labelStr;
                if (Strings.isValid(mAppConfig.loginHelpLabel)) {
                    labelStr = mAppConfig.loginHelpLabel;
                } else {
                    labelStr = getString(R.string.label_sign_up);
                }
                SpannableString signUpStr = new SpannableString(labelStr);
                // The span gives the whole label link styling. Clicks are handled by the listener
                // below, which opens the config URL in WebActivity with GET.
                signUpStr.setSpan(new URLSpan(""), 0, labelStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mHelpLink.setText(signUpStr);
                mHelpLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent signUpIntent = new Intent(getActivity(), WebActivity.class);
                        signUpIntent.putExtra(WebActivity.URL_EXTRA, mAppConfig.loginHelpUrl);
                        signUpIntent.putExtra(WebActivity.METHOD_EXTRA, WebActivity.METHOD_GET);
                        startActivity(signUpIntent);
                    }
                });
            } else {
                mHelpLink.setVisibility(View.GONE);
            }
            mTermsAndConditionsLink = (TextView) rootView.findViewById(R.id.termsAndConditionsLink);
            // Without a terms URL, the checkbox is hidden along with the link. login checks the
            // checkbox's visibility, so it then neither blocks on the checkbox nor sends
            // terms_accepted.
            if (mAppConfig != null && Strings.isValid(mAppConfig.termsUrl)) {
                String labelStr;
                if (Strings.isValid(mAppConfig.termsLabel)) {
                    labelStr = mAppConfig.termsLabel;
                } else {
                    labelStr = getString(R.string.label_terms_and_conditions);
                }
                SpannableString signUpStr = new SpannableString(labelStr);
                signUpStr.setSpan(new URLSpan(""), 0, labelStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTermsAndConditionsLink.setText(signUpStr);
                mTermsAndConditionsLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent termsIntent = new Intent(getActivity(), WebActivity.class);
                        termsIntent.putExtra(WebActivity.URL_EXTRA, mAppConfig.termsUrl);
                        termsIntent.putExtra(WebActivity.METHOD_EXTRA, WebActivity.METHOD_GET);
                        startActivity(termsIntent);
                    }
                });
            } else {
                mTermsAndConditionsLink.setVisibility(View.GONE);
                rootView.findViewById(R.id.termsCheckBox).setVisibility(View.GONE);
            }

            // Reset-password link, built the same way as the help link above.
            mResetPasswordLink = (TextView) rootView.findViewById(R.id.link_reset_passwod);
            if (mAppConfig != null && Strings.isValid(mAppConfig.resetPasswordUrl)) {
                String labelStr;
                if (Strings.isValid(mAppConfig.resetPasswordLabel)) {
                    labelStr = mAppConfig.resetPasswordLabel;
                } else {
                    labelStr = getString(R.string.label_reset_password);
                }
                SpannableString signUpStr = new SpannableString(labelStr);
                signUpStr.setSpan(new URLSpan(""), 0, labelStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mResetPasswordLink.setText(signUpStr);
                mResetPasswordLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent resetPasswordIntent = new Intent(getActivity(), WebActivity.class);
                        resetPasswordIntent.putExtra(WebActivity.URL_EXTRA, mAppConfig.resetPasswordUrl);
                        resetPasswordIntent.putExtra(WebActivity.METHOD_EXTRA, WebActivity.METHOD_GET);
                        startActivity(resetPasswordIntent);
                    }
                });
            } else {
                mResetPasswordLink.setVisibility(View.GONE);
            }

            // Disable the login button while the username is empty
            mUsername.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The button is enabled exactly while the username has at least one character.
                    if(s == null || s.length() == 0) {
                        button.setEnabled(false);
                    } else {
                        button.setEnabled(true);
                    }
                }
            });

            // The watcher fires only on later edits, so text already present when the view is
            // built enables the button here.
            if (mUsername.length() > 0) {
                button.setEnabled(true);
            }

            // Reapplies the stored logging-in state to the freshly inflated views.
            showProgress(mLoggingIn);

            return rootView;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
        public void showProgress(final boolean show) {
            // The progress view and the form are never visible together. mLoggingIn remembers
            // which one was showing.
            mLoggingIn = show;
            mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(LOG_TAG, "onCreate(): " + (getFragment() == null));
        setContentView(R.layout.activity_login);

        mSpinner = findViewById(R.id.config_spinner);
        mFirstLogo = findViewById(R.id.first_logo);

        // A stored identity bypasses the login UI entirely.
        if (Prefs.hasIdentity(this)) {
            startNextActivity();
        } else {
            // No fragment means the config has not been loaded yet. Registering before execute
            // ensures the AppConfigLoaded and AppConfigFailed events reach this activity. A
            // restored fragment already has its config, so only the loading visuals are hidden.
            if(getFragment() == null) {
                EventBus.getDefault().register(this);

                mAppConfigManager.execute();
            } else {
                mSpinner.setVisibility(View.GONE);
                mFirstLogo.setVisibility(View.GONE);
            }

            // A null savedInstanceState limits the message to the first creation, so a rotation
            // does not show the alert again.
            if(savedInstanceState == null && getIntent().hasExtra(ARG_MESSAGE)) {
                SimpleAlert.showAlert(this, getIntent().getStringExtra(ARG_MESSAGE));
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        Log.d(LOG_TAG, "onResume()");
        // onCreate may already have registered this activity, and the check avoids registering the
        // same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering here means no events are handled while the activity is paused.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        mAppConfigManager.clearRetryCount();
        super.onDestroy();
    }

    /**
     * Click handler for the login button. It either shakes an unchecked terms box or starts an
     * AuthManager login.
     */
    public void login(View v) {
        final CheckBox terms = (CheckBox) findViewById(R.id.termsCheckBox);
        // A visible, unchecked terms box stops the attempt. It only shakes and sends no request.
        if (terms.getVisibility() == View.VISIBLE && !terms.isChecked()) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            terms.startAnimation(shake);
        } else {
            // The form is on screen, so the fragment exists here.
            getFragment().showProgress(true);

            EditText username = (EditText) findViewById(R.id.username);
            EditText password = (EditText) findViewById(R.id.password);
            // Hidden during the attempt. The LoginFailedEvent handler shows it again when the
            // config has a help URL.
            findViewById(R.id.link_login_help).setVisibility(View.INVISIBLE);
            HashMap<String,String> parms = new HashMap<>();
            parms.put("username", username.getText().toString());
            parms.put("password", password.getText().toString());
            // The push registration id is sent only once one is available.
            String regId = mMessageSubscriptionManager.getRegistrationId();
            if (regId != null) {
                parms.put("gcm_registration_id", regId);
            }
            // Reaching this branch with the box visible implies it is checked, given the test
            // above.
            if (terms.getVisibility() == View.VISIBLE) {
                parms.put("terms_accepted", "true");
            }

            mAuth.login(parms);
        }
    }
    
    /**
     * Hides the spinner, starts push registration, keeps the config and swaps in a new
     * LoginFragment built from it.
     */
    public void onEvent(AppConfigLoadedEvent event) {
        mSpinner.setVisibility(View.GONE);

        mMessageSubscriptionManager.register();

        mAppConfig = event.getAppConfig();

        mFirstLogo.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
        .replace(R.id.login_container, LoginFragment.newInstance(mAppConfig), TAG_LOGIN_FRAGMENT)
        .commit();
    }

    /**
     * Without a config the screen cannot be built. The alert's button closes this activity and the
     * others below it in the task through finishAffinity.
     */
    public void onEvent(AppConfigFailedEvent event) {
        mSpinner.setVisibility(View.GONE);

        SimpleAlert.showAlert(
            this, getString(R.string.title_app_config_error),
            getString(R.string.label_app_config_error), false, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finishAffinity();
                }
            });
    }

    /**
     * Navigation waits for the resource events below rather than happening here.
     */
    public void onEvent(LoginSucceededEvent event) {
        ActionHelper.loadResources(this, mResourceManager, event.getAuthentication());
    }

    /**
     * Resource events are taken on the main thread because their handlers start an activity.
     */
    public void onEventMainThread(ResourceLoadSucceededEvent event) {
        startNextActivity();
    }

    /**
     * A resource failure is logged and still leads to the dashboard, so it never blocks sign-in.
     */
    public void onEventMainThread(ResourceLoadFailedEvent event) {
        Log.d(LOG_TAG, "Failed downloading resources and proceeding anyway #yolo");
        startNextActivity();
    }

    public void onEvent(LoginFailedEvent event) {
        VolleyError error = event.getVolleyError();

        Log.d(LOG_TAG, "Failed logging in: "+error.toString());

        // Restores the help link that login hid.
        if (mAppConfig != null && Strings.isValid(mAppConfig.loginHelpUrl)) {
            findViewById(R.id.link_login_help).setVisibility(View.VISIBLE);
        }

        // The message has three levels of precedence: the generic sign-in failure text, then the
        // incorrect-login text for HTTP 403, then any server message, which overrides both. For
        // example, a 403 carrying "Account locked" shows "Account locked".
        if (event.isBadLogin()) {
            String message = getString(R.string.label_sign_in_failed);
            if (error.networkResponse != null) {
                if (error.networkResponse.statusCode == 403) {
                    message = getString(R.string.label_incorrect_login);
                }
            }
            if (event.getMessage() != null) {
                message = event.getMessage();
            }
            // With a reset URL, the alert offers a reset button that opens WebActivity and a retry
            // button that just dismisses the alert.
            if(mAppConfig != null && mAppConfig.resetPasswordUrl != null) {
                SimpleAlert.getBuilder(this, getString(R.string.title_sign_in_failed), message)
                    .setNegativeButton(
                        mAppConfig.resetPasswordLabel != null ? mAppConfig.resetPasswordLabel : getString(R.string.label_reset_password),
                        new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent resetPasswordIntent = new Intent(LoginActivity.this, WebActivity.class);
                                resetPasswordIntent.putExtra(WebActivity.URL_EXTRA, mAppConfig.resetPasswordUrl);
                                resetPasswordIntent.putExtra(WebActivity.METHOD_EXTRA, WebActivity.METHOD_GET);
                                startActivity(resetPasswordIntent);
                            }
                        })
                    .setPositiveButton(getString(R.string.login_retry), new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                    .create()
                    .show();
            } else {
                SimpleAlert.showAlert(this, getString(R.string.title_sign_in_failed), message);
            }
            // Brings the form back so the user can try again.
            getFragment().showProgress(false);
        } else {
            // Any failure that is not a bad login gets the generic sign-in error text.
            SimpleAlert.showAlert(this, getString(R.string.title_sign_in_error), getString(R.string.label_sign_in_error));
            getFragment().showProgress(false);
        }
    }

    /**
     * Handles push registration failure in three ways. A recoverable Play services code shows the
     * system's resolution dialog. A non-recoverable code shows an incompatibility alert. Any other
     * cause is only logged.
     */
    public void onEvent(RegistrationFailedEvent event) {
        if (event.isDueToGooglePlayServices()) {
            if (GooglePlayServicesUtil.isUserRecoverableError(event.getGooglePlayResultCode())) {
                GooglePlayServicesUtil.getErrorDialog(event.getGooglePlayResultCode(),
                        LoginActivity.this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                SimpleAlert.showAlert(this, "Oops!", "It looks like your device is not compatible with Push notifications. You will not be notified when new messages arrive.");
                Log.e(LOG_TAG, "Unable to register with GCM. Device not supported. Error code: " + event.getGooglePlayResultCode());
            }
        } else {
            Log.e(LOG_TAG, "Unable to register with GCM.", event.getError());
        }
    }

    /**
     * Null until the config has loaded and the fragment has been added.
     */
    protected LoginFragment getFragment() {
        return (LoginFragment) getSupportFragmentManager().findFragmentByTag(TAG_LOGIN_FRAGMENT);
    }

    /**
     * The dashboard starts for a result, so a cancelled dashboard returns control to
     * onActivityResult here.
     */
    protected void startNextActivity() {
        Intent intent = new Intent(this, DashboardActivity.class);
        startActivityForResult(intent, START_DASHBOARD);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        if (getIntent().hasExtra(ARG_FINISH) && getIntent().getBooleanExtra(ARG_FINISH, false)) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A dashboard that ends cancelled, for example by Back, also closes the login screen. Any
        // other result leaves this activity open.
        if (START_DASHBOARD == requestCode && resultCode == RESULT_CANCELED) {
            finish();
        }
    }
}
