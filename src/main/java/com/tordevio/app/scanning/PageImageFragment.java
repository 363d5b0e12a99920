/*
 * Shows one scanned page image in a zoomable view and, when asked, scores its quality and warns
 * about poor scans. onCreate reads the arguments once, and onCreateView requires an image set and
 * starts PreviewSetupTask. That task shows a progress dialog, decodes the bitmap off the main
 * thread and, on success, notifies the host activity and then either starts ImageScoreTask or
 * closes the dialog. ImageScoreTask stores the score on the image set and, for DriveAxle sessions,
 * compares it with the configured thresholds to show a bad or marginal snackbar that offers a
 * rescan. mProgressDialog and mScoreTask are shared between the two tasks and the cleanup code.
 */
package com.tordevio.app.scanning;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordevio.app.R;
import com.tordevio.sdk.auth.DriveAxleAuthentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.scanning.ImageManager;
import com.tordevio.sdk.scanning.ImageSet;
import com.tordevio.sdk.scanning.TouchImageView;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;

import javax.inject.Inject;

public class PageImageFragment extends InjectingFragment {

	public static final String ARG_IMAGE_SET = "ARG_IMAGE_SET";
	public static final String ARG_SCORE_IMAGE = "ARG_SCORE_IMAGE";

	protected OnFragmentInteractionListener mListener;
	protected ImageSet mImageSet;
	/**
	 * Passed as the third argument of ImageManager.getBitmap on every load, including loads after
	 * a rotation.
	 */
	protected final int ZOOM_FACTOR = 2;
	protected TouchImageView mImage;
	/**
	 * When this stays false, no scoring runs and every successful load sets the quality score to
	 * 1.0.
	 */
	protected boolean mScoreImage = false;
	/**
	 * Set by each PreviewSetupTask and set to null again whenever dismissProgress runs, so null
	 * means no dialog is open.
	 */
	protected ProgressDialog mProgressDialog;

	@Inject
	protected IConfig mConfig;

	@Inject
	protected SessionManager mSessionManager;

	/**
	 * Parent view that the quality snackbars are shown in.
	 */
	protected ViewGroup mImageContainer;

	public static PageImageFragment newInstance(ImageSet imageSet) {
		return newInstance(imageSet, false);
	}

	public static PageImageFragment newInstance(ImageSet imageSet, boolean scoreImage) {
		PageImageFragment fragment = new PageImageFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_IMAGE_SET, imageSet);
		args.putBoolean(ARG_SCORE_IMAGE, scoreImage);
		fragment.setArguments(args);
		return fragment;
	}
	
	public PageImageFragment() {	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained across activity recreation, so mImageSet and mScoreTask
		// survive it, and onCreate does not run again.
		setRetainInstance(true);
		// Without arguments, mImageSet stays null and onCreateView throws.
		if (getArguments() != null) {
			mImageSet = getArguments().getParcelable(ARG_IMAGE_SET);
			mScoreImage = getArguments().getBoolean(ARG_SCORE_IMAGE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes a dialog that is still open when the fragment is destroyed while a task is
		// running.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_page_image, container, false);
		mImage = (TouchImageView) rootView.findViewById(R.id.image);
		mImageContainer = (ViewGroup) rootView.findViewById(R.id.container_image);

		// This check runs before any task starts, so neither task can see a null image set.
		if (mImageSet == null)
			throw new IllegalArgumentException(
					"PageImageFragment requires a non-null ARG_IMAGE_SET argument");
		
		// Runs on every view creation. A retained instance therefore decodes the bitmap again for
		// each new view, but scoring does not repeat once mScoreTask is set.
		new PreviewSetupTask().execute();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		recycleBitmap();
		dismissProgress();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement the listener, because onPostExecute calls
			// onImageLoaded on it without a null check.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}
	
	public void rotateImageCW()
	{
		// Rotation steps through 0, 90, 180 and 270; for example, 270 becomes (270 + 90) % 360 =
		// 0.
		mImageSet.setRotation((mImageSet.getRotation() + 90)%360);
		PreviewSetupTask t = new PreviewSetupTask();
		// This must be set before execute, because onPreExecute reads it to build the dialog.
		t.statusMessage = "Rotating image...";
		// The old bitmap is released before the rotated one is decoded.
		recycleBitmap();
		t.execute();
		mImage.invalidate();
	}
	
	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated to
	 * the activity and potentially other fragments contained in that activity.
	 * 
	 */
	public interface OnFragmentInteractionListener {
		public void onImageLoaded();
	}
	
	public ImageSet getImageSet()
	{
		return mImageSet;
	}

	public boolean isQualityDialogEnabled() {
		// Returns false when there is no DriveAxle authentication or when the flag is null.
		if(mSessionManager.getAuthentication().getDriveAxleAuthentication()!= null) {
			DriveAxleAuthentication.DriveAxleConfigurationFields daConfig = mSessionManager.getAuthentication().getDriveAxleAuthentication().getConfiguration();
			return (daConfig.getShowQualityDialog() != null && daConfig.getShowQualityDialog());
		}
		return false;
	}

	public boolean isBadQuality() {
		// There is no null check on the DriveAxle authentication here. In this code the only
		// caller is ImageScoreTask, which calls it after isDriveAxleAuthenticated returns true.
		// For example, with a maximum of 0.4, a score of 0.3 counts as bad, and a null maximum
		// never counts as bad.
		DriveAxleAuthentication.DriveAxleConfigurationFields daConfig = mSessionManager.getAuthentication().getDriveAxleAuthentication().getConfiguration();
		return (daConfig.getMaxBadQuality() != null && mImageSet.getQualityScore() < daConfig.getMaxBadQuality());
	}


	public boolean isLowQuality() {
		DriveAxleAuthentication.DriveAxleConfigurationFields daConfig = mSessionManager.getAuthentication().getDriveAxleAuthentication().getConfiguration();
		// ImageScoreTask only asks this when the score is not bad. With a maximum of 0.4 and a
		// minimum of 0.7, a score of 0.5 is therefore reported as marginal.
		return (daConfig.getMinGoodQuality() != null && mImageSet.getQualityScore() < daConfig.getMinGoodQuality());
	}

	protected class PreviewSetupTask extends AsyncTask<Void, Void, Bitmap> {
	
		protected String statusMessage = "Loading image...";
		@Override
		public void onPreExecute()
		{
			// The dialog is indeterminate and cannot be cancelled, so it stays open until the code
			// dismisses it.
			mProgressDialog = ProgressDialog.show(getActivity(), "Processing",
					statusMessage, true, false);		
		}
		
		@Override
		public Bitmap doInBackground(Void... result) {				
			// Runs off the main thread; a null result is treated as a failed decode.
			return ImageManager.getBitmap(getActivity(),
					mImageSet, ZOOM_FACTOR);
		}
		
		@Override
		public void onPostExecute(Bitmap bitmap)
		{
			if(bitmap != null){
				mImage.setImageBitmap(bitmap);
				mListener.onImageLoaded();
				// Scoring runs at most once per instance, because mScoreTask is never reset. Every
				// other successful load keeps any computed score (1.0 without scoring) and
				// dismisses the dialog here.
				if (mScoreTask == null && mScoreImage) {
					mScoreTask = new ImageScoreTask();
					mScoreTask.execute(bitmap);
					// The dialog stays open with a new message, and ImageScoreTask dismisses it
					// when scoring finishes.
					if (mProgressDialog != null)
						mProgressDialog.setMessage("Checking image quality...");
				}
				else {
					if (!mScoreImage)
						mImageSet.setQualityScore(1.0f);
					dismissProgress();
				}
				//We'll dismiss the dialog when the ImageScoreTask finishes
			}				
			else
			{
				// On a failed decode the code closes the dialog, logs the preview path and shows
				// an alert whose button finishes the activity.
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				mProgressDialog = null;
				Log.e(mConfig.getTag(),
						"Could not decode bitmap at: "
								+ mImageSet.getPreviewPath());

				SimpleAlert
						.showAlert(getActivity(),
								getResources().getString(R.string.app_name),
								getResources().getString(
										R.string.message_camera_error), false,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										dialog.dismiss();
										// close activity
										getActivity().finish();
									}
								});
				
			}
		}
	}

	/**
	 * Set once and never cleared. recycleBitmap also checks it so that it does not recycle a
	 * bitmap the scorer may still be reading.
	 */
	protected ImageScoreTask mScoreTask;
	protected class ImageScoreTask extends AsyncTask<Bitmap, Void, Float> {

		@Override
		protected Float doInBackground(Bitmap... bitmaps) {
			ImageManager imageManager = new ImageManager();
			// Only the first bitmap passed to execute is scored.
			return imageManager.scoreImageQuality(bitmaps[0]);
		}
		
		public void onPostExecute(Float result)	{
			// A NaN score would make every threshold comparison false, so it becomes 0.0, which
			// falls below any positive threshold.
			if (result != null && result.isNaN()) {
				Log.w(mConfig.getTag(), "ImageScore returned NaN.");
				result = 0.0f;
			}
			mImageSet.setQualityScore(result);
			// The dialog closes before any snackbar appears.
			dismissProgress();
			boolean isDAAuth = mSessionManager.getAuthentication().isDriveAxleAuthenticated();

			// Show warnings only for DriveAxle
			if(isDAAuth) {
				// Bad quality is checked first, so a score below both thresholds shows only the
				// bad warning.
				if (isBadQuality()) {
					SnackbarManager.show(
							Snackbar.with(getActivity())
									.text(R.string.message_image_quality_snackbar_bad)
									.type(SnackbarType.MULTI_LINE)
									.color(getResources().getColor(R.color.background_bad_quality_warning))
									.actionLabel("Rescan")
									.duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
									.actionListener(new ActionClickListener() {
										@Override
										public void onActionClicked(Snackbar snackbar) {
											// Rescan simply goes back, leaving the host activity
											// to handle the return to scanning.
											getActivity().onBackPressed();
										}
									}),
							mImageContainer);
				} else if (isLowQuality()) {
					SnackbarManager.show(
							Snackbar.with(getActivity())
									.text(R.string.message_image_quality_snackbar_marginal)
									.type(SnackbarType.MULTI_LINE)
									.color(getResources().getColor(R.color.background_low_quality_warning))
									.actionLabel("Rescan")
									.duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
									.actionListener(new ActionClickListener() {
										@Override
										public void onActionClicked(Snackbar snackbar) {
											getActivity().onBackPressed();
										}
									}),
							mImageContainer);
				}
			}
		}

	}

	///Make sure we recycle the bitmap and clean up the image view as much as possible
	protected void recycleBitmap() {
		try {
			// A drawable that is not a BitmapDrawable, or a null view, ends up in the catch block
			// that swallows every Throwable.
			final BitmapDrawable d = ((BitmapDrawable) mImage.getDrawable());
			// unbind the image view from the Bitmap first
			mImage.setImageBitmap(null);
			if (d != null) {		
				final Bitmap img = d.getBitmap();
				// The bitmap is recycled only when no score task exists or the score task has
				// finished.
				if (img != null && (mScoreTask == null
						|| mScoreTask.getStatus() == AsyncTask.Status.FINISHED)){
					// recycle unless the score task may still be reading it
					img.recycle();
				}
			}   
		} catch (Throwable e) {
			// ignore
		}
	}

	protected void dismissProgress() {
		// The field is set to null even when no dialog was open, so repeated calls do no harm.
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		} catch(IllegalArgumentException ignored) {
			// Sometimes the Activity goes away while we're waiting to load the image.
			Log.w(mConfig.getTag(), "Progress dialog dismissed after activity changed", ignored);
		}
	}
}
