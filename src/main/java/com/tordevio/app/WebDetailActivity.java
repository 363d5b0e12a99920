/*
 * Shows one web page, given by intent extras, in a WebView that is created in code and added to a
 * placeholder container. onCreate builds the view once, loads the URL (sending PDFs through an
 * online viewer) and sets the title from an extra. The inner client shares the activity's
 * progressDialog field: it opens the dialog when a page starts and dismisses it when the page
 * finishes, and onDestroy dismisses any dialog still open. Cancelling the dialog before the first
 * page has finished closes the screen.
 */
package com.tordevio.app;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;

import javax.inject.Inject;

public class WebDetailActivity extends InjectingActionBarMotionActivity {

	/**
	 * Intent extra keys read by this activity; callers must put their values under these same
	 * strings.
	 */
	public static String URL_EXTRA = "url";
    public static String PAGE_TITLE_EXTRA = "page_title";

    public static String MEDIA_TYPE = "media_type";
    public static String METHOD_GET = "GET";
	
	@Inject protected IConfig mConfig;
    @Inject protected SessionManager mSessionManager;
	
	protected ViewGroup webViewPlaceholder;
	protected WebView view;

    protected WebViewClient mWebViewClient;

    protected ProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_detail);

        // mConfig must already be injected at this point, because initWebView logs through it.
        initWebView(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        String title = getIntent().getStringExtra(PAGE_TITLE_EXTRA);
        setTitle(title);
	}
	
	protected void initWebView(Bundle savedInstanceState) {
        Log.d(mConfig.getTag(), "initWebView()");
		
		webViewPlaceholder = (ViewGroup) findViewById(R.id.webViewContainer);
		
		// Because of the null check, a second call on the same instance neither builds another
		// view nor reloads the URL.
		if (view == null) {
            Log.d(mConfig.getTag(), "initWebView: creating new webview.");

			view = new WebView(this);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            mWebViewClient = new WebActivityWebViewClient();
			view.setWebViewClient(mWebViewClient);
			view.getSettings().setJavaScriptEnabled(true);
			view.getSettings().setPluginState(WebSettings.PluginState.ON);
			view.getSettings().setBuiltInZoomControls(true);
			view.getSettings().setLoadWithOverviewMode(true);
			view.getSettings().setUseWideViewPort(true);
			view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // Removes these names from the WebView's JavaScript bridge, so loaded pages cannot
            // call objects registered under them.
            view.removeJavascriptInterface("searchBoxJavaBridge_");
            view.removeJavascriptInterface("accessibility");
            view.removeJavascriptInterface("accessibilityTraversal");
			
			String url = getIntent().getStringExtra(URL_EXTRA);
            loadUrl(url);

			webViewPlaceholder.addView(view);
		}
	}
	
	public WebView getView() {
		return view;
	}
	
	public WebViewClient getWebViewClient() {
		return mWebViewClient;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        if (item.getItemId() == android.R.id.home) {
            // Up navigation is treated as a back press, so it returns to the previous screen
            // rather than to a fixed parent.
            super.onBackPressed();
            consumed = true;
         } else {
            consumed = super.onOptionsItemSelected(item);
		}

        return consumed;
	}

    @Override
    protected void onDestroy() {
        // Dismissing here stops an open dialog from outliving the activity's window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    private void loadUrl(String url) {
        // Only a media_type extra equal to "pdf" in any case, such as "PDF", goes through the
        // viewer; any other value, or no extra at all, loads the URL directly.
        boolean loadViaGoogle = getIntent().hasExtra(MEDIA_TYPE) && getIntent().getStringExtra(MEDIA_TYPE).equalsIgnoreCase("pdf");
        String urlToLoad = url;

        if (loadViaGoogle) {
            // Uri.encode percent-encodes the whole target, so x/a.pdf?v=1 becomes
            // x%2Fa.pdf%3Fv%3D1 and its own ? and = are not read as the viewer's parameters.
            urlToLoad = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url);
        }

        view.loadUrl(urlToLoad);
    }
	
	public class WebActivityWebViewClient extends WebViewClient {

        /**
         * Set after the first page finishes and never reset, so any later cancel only closes the
         * dialog and does not leave the screen.
         */
        private boolean mHasLoaded = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            Log.d(mConfig.getTag(), "Page load started: " + url);

            // The null check keeps a second page start that comes before a finish from stacking
            // another dialog on top.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(WebDetailActivity.this, "Loading", "Loading...", true, true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (!mHasLoaded) {
                            onBackPressed();
                        }
                    }
                });
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Refreshes the options menu once the page is in place.
            supportInvalidateOptionsMenu();

            Log.d(mConfig.getTag(), "Page load finished: " + url);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            mHasLoaded = true;
        }
	}
}
