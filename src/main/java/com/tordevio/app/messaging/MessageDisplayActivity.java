/*
 * Shows one message body, passed in the launching intent, as an HTML page in a WebView. onCreate
 * reads the title and body extras, sets up the WebView for zoom and a wide viewport, and loads the
 * page built by render. render links the body through Linkifier, using the client key from the
 * injected config and an optional URL pattern from the identity's custom preferences. It then
 * wraps the result's HTML in a page whose head comes from renderHeader. Because render reads
 * mConfig and mMessageBody, both must be set before it runs.
 */
package com.tordevio.app.messaging;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.tordevio.app.Linkifier;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;
import com.google.gson.JsonObject;

import javax.inject.Inject;

public class MessageDisplayActivity extends InjectingActionBarActivity {

    /**
     * Key in the identity's custom JSON whose string value is handed to Linkifier as the internal
     * URL pattern.
     */
    private static final String INTERNAL_REGEX_PATH = "android_internal_url_regex";

    /**
     * Intent extra keys a caller must use to pass the body and title that onCreate reads.
     */
    public static final String MESSAGE_BODY_KEY = "MESSAGE_BODY_KEY";
    public static final String MESSAGE_TITLE_KEY = "MESSAGE_TITLE_KEY";

    @Inject protected IConfig mConfig;

    private WebView mWebView;
    private String mMessageBody;

    public static MessageDisplayActivity newInstance(String messageBody) {
        return new MessageDisplayActivity();
    }

    // Lifecycle Methods ///////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_display);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without a title extra, the activity keeps its default title.
        String title = getIntent().getStringExtra(MESSAGE_TITLE_KEY);
        if (title != null) {
            setTitle(title);
        }

        mWebView = (WebView) findViewById(R.id.message_web_view);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        // Must be set before render is called on the next line, because render reads it.
        mMessageBody = getIntent().getStringExtra(MESSAGE_BODY_KEY);
        // The asset base URL lets the relative stylesheet href 'message.css' resolve inside the
        // app's assets.
        mWebView.loadDataWithBaseURL("file:///android_asset/", render(),
                "text/html", null, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The action bar's up button simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected String render() {
        String internalUrl = null;
        JsonObject customPrefs = Prefs.getIdentity(this).getCustom();

        // The pattern is used only when the key exists and is not JSON null. Otherwise null is
        // passed to Linkifier.
        if (customPrefs != null && customPrefs.get(INTERNAL_REGEX_PATH) != null &&
                !customPrefs.get(INTERNAL_REGEX_PATH).isJsonNull()) {
            internalUrl = customPrefs.get(INTERNAL_REGEX_PATH).getAsString();
        }

        Spannable body = Linkifier.linkify(mMessageBody, mConfig.getClientKey(),
                internalUrl);

        StringBuilder builder = new StringBuilder();
        // The linked body becomes the single list item with id 'original'.
        builder.append("<html>")
               .append(renderHeader())
               .append("<body>")
               .append("<ul>")
               .append("<li id='original'>")
               .append(Html.toHtml(body))
               .append("</li>")
               .append("</ul>")
               .append("</body>")
               .append("</html>");
        return builder.toString();
    }

    protected String renderHeader() {
        StringBuilder builder = new StringBuilder();
        builder.append("<head>")
               // Load external CSS, require a <link> for each stylesheet
               .append("<link rel='stylesheet' type='text/css' href='message.css'/>")
                // Set the viewport size so we can zoom
               .append("<meta name=\"viewport\" content=\"maximum-scale=3, minimum-scale=0.5, width=380\">")
               .append("<script type='text/javascript'>function updateBody() {")
               .append("document.open(); document.write(messageRenderer.render()); document.close();}")
               .append("</script>")
               .append("</head>");
        return builder.toString();
    }

}
