/*
 * Shows one WebView inside a drawer-layout activity. It loads a URL that comes from an intent
 * extra or is rebuilt from the intent's data URI, by GET with optional auth headers or by POST.
 * initWebView creates the WebView once and wires in three handlers: the inner WebViewClient, a
 * chrome client that moves fullscreen video into a placeholder layered over the top layout, and a
 * download listener for PDF and TIFF. The inner client shows a progress dialog while a page loads
 * and records the current URL in Prefs and in lastLoadedUrl. It also reports idleness to Espresso.
 * Saved state carries the WebView history and lastLoadedUrl, so a recreated activity can reload
 * the last page instead of the start URL.
 */
package com.tordevio.app;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.test.espresso.IdlingResource;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class WebActivity extends InjectingActionBarDrawerActivity {

	public static String URL_EXTRA = "url";
	public static String METHOD_EXTRA = "method";
	public static String LOAD_TITLE_EXTRA = "load_title";
	public static String AUTHENTICATE_EXTRA = "authenticate";
	public static String MEDIA_TYPE = "media_type";

	public static String METHOD_GET = "GET";
	public static String METHOD_POST = "POST";

	protected ProgressDialog progressDialog = null;

	protected ViewGroup webViewPlaceholder;
	protected ViewGroup videoViewPlaceholder;

	protected static String LAST_LOADED_URL_KEY = "last_loaded_url";
	protected String lastLoadedUrl = null;

	protected WebView view;

	protected WebViewClient mWebViewClient;
	protected VideoEnabledWebChromeClient chromeClient;

	@Inject protected IConfig mConfig;
	@Inject protected SessionManager mSessionManager;

	@Override
	protected DrawerLayout getDrawerLayoutView() {
		return (DrawerLayout) findViewById(R.id.drawer_layout);
	}

	/**
	 * No pairs are added, so the encoded POST body carries no parameters; subclasses can override
	 * this to send form data.
	 */
	protected byte[] getPostData() {
		List<NameValuePair> pairs = new Stack<NameValuePair>();
		String data = URLEncodedUtils.format(pairs, "utf-8");
		return data.getBytes();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_web);

		initWebView(savedInstanceState);

		// The navigation drawer is set up only on first creation, not when state is restored.
		if (savedInstanceState == null) {
			setupNavigationDrawer();
		}
	}

	protected ViewGroup getTopLayout() {
		return (ViewGroup) findViewById(R.id.webActivityLayout);
	}

	/** Returns either the URL given in the intent's extras or one rebuilt
	 *  from the intent's data URI.
	 */
	protected String getIntentUrl() {
		String out;
		Intent intent = getIntent();

		// The data URI is used only when it has at least one path segment, since segment 0 becomes
		// the authority; otherwise the URL extra is read and may be null.
		if (getIntent().getData() != null && !getIntent().getData().getPathSegments().isEmpty()) {

			Uri uri = getIntent().getData();
			Log.d(mConfig.getTag(), "WebActivity got URL via intent: " + uri.toString());

			// the host of the data URI becomes the scheme and its first
			// path segment becomes the authority of the new URI
			Uri.Builder uriBuilder = new Uri.Builder();
			uriBuilder.scheme(uri.getHost());

			uriBuilder.authority(uri.getPathSegments().get(0));

			for (int i=1; i < uri.getPathSegments().size(); i++) {
				uriBuilder.appendPath(uri.getPathSegments().get(i));
			}
			uriBuilder.encodedQuery(uri.getEncodedQuery());
			Authentication identity = Prefs.getIdentity(this);
			// The token goes only to a URL that the identity's internal URL regex matches, the
			// rule by which message links become portal links.
			if (identity != null && identity.getCustom() != null
				&& identity.getCustom().get("portal_token") != null
				&& identity.getCustom().get("android_internal_url_regex") != null
				&& Pattern.compile(identity.getCustom().get("android_internal_url_regex").getAsString())
					.matcher(uriBuilder.build().toString()).find()) {
				// The token is matched and appended before the fragment is set, so the regex sees
				// the URL without a fragment, and the id parameter follows any existing query.
				uriBuilder.appendQueryParameter("id",
					identity.getCustom().get("portal_token").getAsString());
			}
			uriBuilder.encodedFragment(uri.getEncodedFragment());

			Uri rewrittenUri = uriBuilder.build();
			out = rewrittenUri.toString();

		} else {
			out = intent.getStringExtra(URL_EXTRA);
		}
		
		return out;
	}

	protected String getLastUrlKey()
	{
		// The key depends only on the intent, so each start URL keeps its own saved page; a null
		// URL gives the bare prefix.
		String url = getIntentUrl();
		if (url == null) {
			url = "";
		}
		return "PREF_LAST_WEB_URL:" + url;
	}

	protected void initWebView(Bundle savedInstanceState) {
		Log.d(mConfig.getTag(), "initWebView()");
		webViewPlaceholder = (ViewGroup) findViewById(R.id.webViewContainer);

		// Creation and the first load run only while view is unset; the two addView calls at the
		// end run on every call.
		if (this.view == null) {
			Log.d(mConfig.getTag(), "initWebView: creating new webview.");
			this.view = new WebView(this);
			this.videoViewPlaceholder = new FrameLayout(this);
			this.videoViewPlaceholder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			this.videoViewPlaceholder.setVisibility(View.GONE);
			this.videoViewPlaceholder.setBackgroundColor(0xFF000000);

			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mWebViewClient = new WebActivityWebViewClient();
			view.setWebViewClient(mWebViewClient);
			chromeClient = new VideoEnabledWebChromeClient(webViewPlaceholder, videoViewPlaceholder);
			view.setWebChromeClient(chromeClient);

			view.getSettings().setJavaScriptEnabled(true);
			view.getSettings().setPluginState(WebSettings.PluginState.ON);
			view.getSettings().setBuiltInZoomControls(true);
			view.getSettings().setLoadWithOverviewMode(true);
			view.getSettings().setUseWideViewPort(true);
			view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

			// Removes these named JavaScript interfaces from the WebView, so page scripts cannot
			// reach them by those names.
			view.removeJavascriptInterface("searchBoxJavaBridge_");
			view.removeJavascriptInterface("accessibility");
			view.removeJavascriptInterface("accessibilityTraversal");

			String url = getIntentUrl();

			BrowserDownloadListener.DownloadType pdf = new BrowserDownloadListener.DownloadType("PDF", "application/pdf", "pdf");
			BrowserDownloadListener.DownloadType tiff= new BrowserDownloadListener.DownloadType("TIFF","image/tiff","tif");

			Map<String, String> headers = null;
			// Downloads get auth headers only when the start URL is https; getHeaders always
			// returns a map, possibly empty.
			if (url != null && url.toLowerCase().startsWith("https")) {
				headers = getHeaders();
			}

		    view.setDownloadListener(new BrowserDownloadListener(new BrowserDownloadListener.DownloadType[]{ pdf, tiff }, this, headers));


			if (savedInstanceState != null) {
				lastLoadedUrl = savedInstanceState.getString(LAST_LOADED_URL_KEY);
			} else {
				lastLoadedUrl = null;
			}

			// The saved history is restored only when the saved last URL exists and differs from
			// the start URL. That path calls view.loadUrl directly, so it skips the PDF wrapping,
			// the POST choice and the headers applied by the private loadUrl.
			if (savedInstanceState != null
				&& (lastLoadedUrl != null && !lastLoadedUrl.equals(url))) {
				view.restoreState(savedInstanceState);
				view.loadUrl(lastLoadedUrl);
			} else {
				loadUrl(url);
			}
		}

		// The WebView and the black, initially hidden video placeholder are attached here; the
		// chrome client was given both so it can swap them for fullscreen video.
		webViewPlaceholder.addView(view);

		Log.d(mConfig.getTag(), "Adding video placeholder view.");
		getTopLayout().addView(videoViewPlaceholder);
		Log.d(mConfig.getTag(), "Added video placeholder view.");
		
	}

	public WebView getView()
	{
		return view;
	}

    public WebViewClient getWebViewClient() {
        return mWebViewClient;
    }

	@Override
	public void onBackPressed() {

		// The chrome client gets first chance to consume back, then the WebView history, and only
		// then the default activity behaviour.
		if(chromeClient == null || !chromeClient.onBackPressed())
		{
			if (view.canGoBack()) {
				view.goBack();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.web, menu);

        // Back and forward start enabled only if the WebView has history in that direction;
        // onPrepareOptionsMenu refreshes this after each page.
        menu.findItem(R.id.action_back).setEnabled(view.canGoBack());
        menu.findItem(R.id.action_forward).setEnabled(view.canGoForward());
		return true;
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_back);
        item.setEnabled(view.canGoBack());

        item = menu.findItem(R.id.action_forward);
        item.setEnabled(view.canGoForward());

        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

        if (id == R.id.action_back) {
			view.goBack();
        } else if (id == R.id.action_forward) {
			view.goForward();
        } else if (id == R.id.action_home) {
			goHome();
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The WebView history and lastLoadedUrl are saved together, and initWebView reads both to
		// decide whether to restore.
		this.view.saveState(outState);
		outState.putString(LAST_LOADED_URL_KEY, lastLoadedUrl);
		if(chromeClient != null)
		{
			chromeClient.onBackPressed();
		}
	};

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.view.restoreState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	private void loadUrl(String url) {
		// A pdf media type wraps the target, URI-encoded, in an embedded online viewer URL, so the
		// page shows the document instead of downloading it.
		if (getIntent().hasExtra(MEDIA_TYPE) && getIntent().getStringExtra(MEDIA_TYPE).equals("pdf")) {
			url = "http://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url);
		}

		// Only an explicit GET method extra loads with GET; a missing or different method posts
		// the empty body from getPostData.
		if (getIntent().hasExtra(METHOD_EXTRA)
			&& getIntent().getStringExtra(METHOD_EXTRA).equals(METHOD_GET)) {

			Map<String, String> headers = getHeaders();
			if (headers != null) {
				view.loadUrl(url, headers);
			} else {
				view.loadUrl(url);
			}
		} else {
			Log.d(mConfig.getTag(), "Posting to URL: " + url);
			view.postUrl(url, getPostData());
		}
	}

	/**
	 * Going home clears both the in-memory and the stored last URL, then reloads the start URL by
	 * the intent's method.
	 */
	protected void goHome() {
		lastLoadedUrl = null;
		Prefs.remove(this, getLastUrlKey());
		loadUrl(getIntentUrl());
	}

	protected Map<String, String> getHeaders()
	{
		Map<String, String> headers = new HashMap<String, String>();
		boolean authenticate = false;
		if (getIntent().hasExtra(AUTHENTICATE_EXTRA)) {
			authenticate = getIntent().getBooleanExtra(AUTHENTICATE_EXTRA, false);
		}

		// The header is added only when the authenticate extra is true, the method is GET and an
		// identity is stored, for example "Token token=abc".
		if (getIntent().hasExtra(METHOD_EXTRA)
			&& getIntent().getStringExtra(METHOD_EXTRA).equals(METHOD_GET)) {
			Authentication auth = Prefs.getIdentity(this);
			if (authenticate && auth != null) {
				String webToken = auth.getWebToken();
				headers.put("Authorization", "Token token=" + webToken);
			}
		}

		return headers;
	}

	public class WebActivityWebViewClient extends WebViewClient implements IdlingResource {
		/**
		 * This becomes true after the first page finishes and never resets, so later cancels do
		 * not navigate back.
		 */
		private boolean mHasLoaded = false;
		private ResourceCallback mCallback;

		public WebActivityWebViewClient() {
			super();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.d(mConfig.getTag(), "Page load started: " + url);
			// Only one dialog exists at a time; onPageFinished and onDestroy both dismiss it and
			// reset it to null.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(WebActivity.this, "Loading",
			            "Loading...", true, true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling before any page has finished acts as a back press.
						if (!mHasLoaded) {
							WebActivity.this.onBackPressed();
						}
					}
				});
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (getIntent().hasExtra(LOAD_TITLE_EXTRA)) {
				if (getIntent().getBooleanExtra(LOAD_TITLE_EXTRA, false)) {
					WebActivity.this.setTitle(view.getTitle());
				}
			}

			// Invalidating the menu reruns onPrepareOptionsMenu, which updates the back and
			// forward items for the new history.
			supportInvalidateOptionsMenu();

			this.saveCurrentUrl();

			Log.d(mConfig.getTag(), "Page load finished: " + url);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (mCallback != null) {
				mCallback.onTransitionToIdle();
			}
			mHasLoaded = true;
		}

		public void saveCurrentUrl() {
			// This saves the WebView's current URL; when called from shouldOverrideUrlLoading,
			// that is the page being left, not the new target.
			String currentUrl = WebActivity.this.view.getUrl();
			Log.v(mConfig.getTag(), "Saving current URL: " + currentUrl + " to pref " + getLastUrlKey());
			Prefs.putString(WebActivity.this, getLastUrlKey(), currentUrl);
			lastLoadedUrl = currentUrl;
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean rc = false;
			// Hand URLs with non-HTTP schemes to other apps.
			if (!(url.startsWith("http:") || url.startsWith("https:"))) {
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				try {
					WebActivity.this.startActivity(i);
				} catch (ActivityNotFoundException e) {
					Log.w(mConfig.getTag(), "No activity found for URL: " + url);
				}
				rc = true;
			} else {
				this.saveCurrentUrl();
			}

			// False lets the WebView load http and https URLs itself.
			return rc;
		}
		@Override
		public String getName() {
			return "WebActivityWebViewClient";
		}

		@Override
		public boolean isIdleNow() {
			// Espresso treats the page as idle only after the first page finishes, and from then
			// on always as idle.
			return mHasLoaded;
		}

		@Override
		public void registerIdleTransitionCallback(ResourceCallback callback) {
			// onPageFinished signals this callback whenever a page finishes loading.
			mCallback = callback;
		}

	}

}
