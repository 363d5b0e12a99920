/*
 * Shows one sent page's preview image through a time-purged cache and lets the user switch between
 * its original and enhanced versions. The page and the details URL come from required intent
 * extras; the URL is kept only so Up navigation can rebuild the parent DocumentDetailActivity.
 * mIsEnhanced is the single switch state: getUrl reads it, and onVersionClick flips it and reloads
 * the image.
 */
package com.tordevio.app.documents;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ToggleButton;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.app.scanning.PageImageFragment;
import com.tordevio.sdk.scanning.RemoteCachedImageView;
import com.tordevio.sdk.scanning.SentDocumentPage;
import com.tordevio.sdk.scanning.internal.CacheManager;
import com.tordevio.sdk.util.IConfig;

import javax.inject.Inject;

/**
 * An activity showing a single sent document page, switchable between
 * its original and enhanced image.
 */
public class DocumentDetailPageActivity extends
		InjectingActionBarMotionActivity implements
		PageImageFragment.OnFragmentInteractionListener {
	private static final String LOG_TAG = DocumentDetailPageActivity.class
			.getCanonicalName();
	public static final String TAG_PAGE_IMAGE_FRAGMENT = "TAG_PAGE_IMAGE_FRAGMENT";
	protected static final String ARG_PAGE = "ARG_PAGE";
	protected static final String ARG_SENT_DOC_DETAILS_URL = "ARG_SENT_DOC_DETAILS_URL";
	@Inject
	protected IConfig mConfig;
	protected SentDocumentPage mPage;
	protected boolean mIsEnhanced;
	protected ToggleButton mToggle;
	protected CacheManager mCache;
	protected RemoteCachedImageView mImage;
	protected String mDetailsUrl;
	protected final int ZOOM_SIZE = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document_detail_page);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		// Both extras are checked before use, so a missing one fails with IllegalArgumentException
		// instead of a null dereference later.
		if (!getIntent().hasExtra(ARG_PAGE))
			throw new IllegalArgumentException(
					"DocumentDetailPageActivity requires an ARG_PAGE extra");

		mPage = (SentDocumentPage) getIntent().getParcelableExtra(ARG_PAGE);

		if (!getIntent().hasExtra(ARG_SENT_DOC_DETAILS_URL))
			throw new IllegalArgumentException(
					"DocumentDetailPageActivity requires an ARG_SENT_DOC_DETAILS_URL extra");

		mDetailsUrl = getIntent().getStringExtra(ARG_SENT_DOC_DETAILS_URL);

		getSupportActionBar().setTitle("Page " + mPage.getPageNumber());

		mCache = new CacheManager(this, "sent-documents");
		// The age passed is 15 * 60000 = 900000.
		mCache.purge(15 * (1000 * 60)); // purge cache of stuff older than 15 minutes

		// are enhanced and regular images the same?
		// they are if both urls are the same
		mIsEnhanced = mPage.getFullUrl().equals(mPage.getEnhancedFullUrl());

		// mIsEnhanced starts true only when the full and enhanced full URLs match, and the toggle
		// is checked exactly when it is false; distinct URLs therefore give the original preview
		// and a checked toggle.
		mToggle = (ToggleButton) findViewById(R.id.button_version);
		mToggle.setChecked(!mIsEnhanced);
		// we don't want the original & enhanced toggle to save its state...
		mToggle.setSaveEnabled(false);

		mImage = (RemoteCachedImageView) findViewById(R.id.image_page);
		// The cache is set before load so that loading goes through it.
		mImage.setCache(mCache);
		Log.d(LOG_TAG, "Url: " + getUrl());

		mImage.setUrl(getUrl());
		mImage.load();
		mImage.invalidate();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Takes back to DocumentDetailActivity
			Intent parentIntent = new Intent(this, DocumentDetailActivity.class);
			// Passes back the details URL this activity received, under the same extra key.
			parentIntent.putExtra(ARG_SENT_DOC_DETAILS_URL,
					mDetailsUrl);
			NavUtils.navigateUpTo(this, parentIntent);
			// Up fades while Back slides out to the right.
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	@Override
	public void onImageLoaded() {
	}

	public void onVersionClick(View v) {
		// Each click flips the version, then repeats the cache, URL and load steps from onCreate
		// to reload the image.
		mIsEnhanced = !mIsEnhanced;

		mImage.setCache(mCache);
		mImage.setUrl(getUrl());
		mImage.load();
		mImage.invalidate();
	}

	protected String getUrl() {
		// Only the preview URLs are displayed; the full URLs serve just to pick the starting
		// version.
		return mIsEnhanced ? mPage.getEnhancedPreviewUrl() : mPage
				.getOriginalPreviewUrl();
	}
}
