/*
 * Shows the incomplete page's image and lets the user drag crop corners, seeding them with
 * automatic corner detection. The fragment is retained, so its fields, including the CropManager,
 * survive activity recreation. Each onCreateView starts PreviewSetupTask, which decodes the image
 * off the main thread, displays it and builds a CropManager for the displayed image rectangle. It
 * then hands the bitmap to CropBoundsTask, which detects corners on a downscaled copy under a time
 * limit, applies them and turns on touch editing. The progress dialog opened by the first task is
 * reused and dismissed by the second. getCropBounds works only after PreviewSetupTask has created
 * the CropManager.
 */
package com.tordevio.app.scanning;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tordevio.app.R;
import com.tordevio.sdk.scanning.CropBounds;
import com.tordevio.sdk.scanning.CropImageView;
import com.tordevio.sdk.scanning.CropManager;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.ImageManager;
import com.tordevio.sdk.scanning.ImageSet;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.TimedToast;
import com.tordevio.sdk.util.inject.InjectingFragment;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

public class ImageCropFragment extends InjectingFragment {
  /**
   * Width, in pixels, that the image is scaled to before corner detection; the height keeps the
   * image's aspect ratio.
   */
  protected static final int AUTOCROP_WIDTH =  640;
  /**
   * Milliseconds that CropBoundsTask waits for detection before giving up and keeping the existing
   * bounds.
   */
  protected static final int AUTOCROP_TIMEOUT =  5000;

  @Inject
  @Named("current")
  protected Document mDocument;

  @Inject
  protected IConfig mConfig;

  protected CropImageView mPreviewImage;
  protected ImageSet mImageSet;
  protected CropManager mCropManager;
  protected ProgressDialog mProgressDialog;
  /**
   * Created in onCreate and shown after detection. It is cancelled and set to null on the first
   * touch or on destroy, so it is never shown again after that.
   */
  protected Toast mInstructionToast = null;

  /**
   * Each touch event goes to the CropManager, which returns the updated bounds for the view to
   * draw. Returning true consumes the event, so later events of the same gesture keep arriving
   * here.
   */
  protected View.OnTouchListener touchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      if (mInstructionToast != null) {
        TimedToast.cancel(mInstructionToast);
        mInstructionToast = null;
      }

      mPreviewImage.setZoomed(false);
      mPreviewImage.setCropBounds(mCropManager.onTouch(event));
      return true;
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retaining the instance keeps mCropManager across recreation, so PreviewSetupTask can carry
    // the user's bounds over to the new view.
    setRetainInstance(true);
    // Read once per fragment instance, so the current document must already have an incomplete
    // page when the fragment is created.
    mImageSet = mDocument.getIncompletePage().getImageSet();

    mInstructionToast = Toast.makeText(getActivity(), R.string.message_crop_instructions, Toast.LENGTH_LONG);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mInstructionToast != null) {
      TimedToast.cancel(mInstructionToast);
      mInstructionToast = null;
    }

    // Cancels the dialog if a task is still running when the fragment is destroyed.
    if (mProgressDialog != null) {
      mProgressDialog.cancel();
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    ViewGroup rootView =
        (ViewGroup)inflater.inflate(
            R.layout.fragment_image_crop, container, false);

    mPreviewImage = (CropImageView)rootView.findViewById(R.id.image_preview);

    // Load the preview image asynchronously.
    new PreviewSetupTask().execute();

    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The displayed bitmap is freed with the view. A recreated view decodes the image again in
    // onCreateView.
    recycleBitmap();
  }

  public CropBounds getCropBounds() {
    return mCropManager.getCropBounds();
  }

  /**
   * The view is detached from the bitmap before it is recycled, so it is never left drawing a
   * recycled bitmap. A missing drawable or bitmap is skipped, and any throwable, such as a
   * drawable that is not a BitmapDrawable, is swallowed.
   */
  public void recycleBitmap() {
     try {
        BitmapDrawable drawable = (BitmapDrawable)mPreviewImage.getDrawable();
        mPreviewImage.setImageBitmap(null);
        if (drawable != null) {
          Bitmap bmp = drawable.getBitmap();
          if (bmp != null) bmp.recycle();
        }
    } catch (Throwable t) {
    }
  }

  /**
   * This field shadows the fragment's mCropManager. CropDetector and onPostExecute use this task's
   * manager, the one created by PreviewSetupTask just before execute.
   */
  protected class CropBoundsTask extends AsyncTask<Bitmap, Void, CropBounds> {
    protected CropManager mCropManager;

    public CropBoundsTask(CropManager cm) {
      mCropManager = cm;
    }

    @Override
    public void onPreExecute() {
      // Reuses the dialog PreviewSetupTask opened and only changes its message.
      mProgressDialog.setMessage("Processing image...");
    }

    @Override
    public CropBounds doInBackground(Bitmap... bitmap) {
      CropBounds cb = null;
      // Detection runs on its own executor so that future.get can stop waiting after
      // AUTOCROP_TIMEOUT. On timeout or any failure cb stays null. shutdownNow then interrupts the
      // worker instead of waiting for it to finish.
      ExecutorService es = Executors.newSingleThreadExecutor();

      try {
        Future<CropBounds> future = es.submit(new CropDetector(bitmap[0]));
        cb = future.get(AUTOCROP_TIMEOUT, TimeUnit.MILLISECONDS);
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        // Clearing the varargs slot drops this task's reference to the full-size bitmap.
        bitmap[0] = null;
        es.shutdownNow();
      }

      return cb;
    }

    @Override
    public void onPostExecute(CropBounds results) {
      // With null results the manager keeps the bounds it already has, either its initial ones or
      // those carried over by PreviewSetupTask.
      if (results != null) {
        mCropManager.setCropBounds(results);
      }

      Log.v(mConfig.getTag(), "Crop bounds: " + mCropManager.getCropBounds());
      mPreviewImage.setCropBounds(mCropManager.getCropBounds());
      mPreviewImage.setOnTouchListener(touchListener);
      mPreviewImage.setHelperText(true, "Drag to Move");

      try {
        // Dismiss throws IllegalArgumentException when the dialog's window is no longer attached,
        // as after the activity has changed.
        mProgressDialog.dismiss();
      } catch (IllegalArgumentException e) {
        // activity has changed
        Log.w(mConfig.getTag(), "Progress dialog dismissed after activity changed", e);
      }

      if (mInstructionToast != null) {
        mInstructionToast.show();
      }
    }

    protected class CropDetector implements Callable<CropBounds> {
      protected Bitmap bitmap;

      public CropDetector(Bitmap bmp) {
        bitmap = bmp;
      }

      @Override
      public CropBounds call() {
        int origMaxWidth = bitmap.getWidth();
        int origMaxHeight = bitmap.getHeight();
        int screenCoordinates[] = new int[8];

        // determine the scaled size used for corner detection
        double scaleFactor = ((double)AUTOCROP_WIDTH / origMaxWidth);
        int imageMaxWidth = (int)((double)origMaxWidth * scaleFactor);
        int imageMaxHeight = (int)((double)origMaxHeight * scaleFactor);

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, imageMaxWidth, imageMaxHeight, false);
        // Drops the detector's reference to the full-size bitmap once the scaled copy exists.
        bitmap = null;

        long crop_time = System.currentTimeMillis();
        CropBounds cb = null;

        // On success findCropCorners fills the eight slots with corner x,y pairs in the scaled
        // image's coordinates.
        if (mCropManager.findCropCorners(imageMaxWidth, imageMaxHeight, scaledBitmap, screenCoordinates)) {
          Log.v(mConfig.getTag(), "Crop boundaries detected");
          // scale the coordinates back to the original image size
          for (int i = 0; i < screenCoordinates.length; ++i) {
            screenCoordinates[i] = (int)((double)screenCoordinates[i] / scaleFactor);
          }

          cb = CropBounds.fromIntArray(screenCoordinates, origMaxWidth, origMaxHeight);
        } else {
          Log.v(mConfig.getTag(), "No crop boundaries detected; defaulting to 2% borders");
        }

        scaledBitmap.recycle();
        System.gc();
        // The start time minus the end time, then negated, gives the elapsed milliseconds.
        crop_time -= System.currentTimeMillis();
        crop_time *= -1;
        Log.v(mConfig.getTag(), "Crop bounds processed in " + crop_time + "msec");

        return cb;
      }
    }
  }

  protected class PreviewSetupTask extends AsyncTask<Void, Void, Bitmap> {
    @Override
    public void onPreExecute() {
      // The dialog is indeterminate and not cancelable, so it stays until CropBoundsTask dismisses
      // it or onDestroy cancels it.
      mProgressDialog = ProgressDialog.show(
        getActivity(), "Processing", "Loading image...", true, false);
    }

    @Override
    public Bitmap doInBackground(Void... results) {
      return ImageManager.getBitmap(getActivity(), mImageSet);
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
      if (bitmap != null) {
        mPreviewImage.setImageBitmap(bitmap);

        Rect img = mPreviewImage.getActualImageRect();
        // On the first load there are no earlier bounds. When a retained fragment rebuilds its
        // view, the new manager matches the new image rectangle but keeps the previous bounds.
        if (mCropManager == null) {
          mCropManager = new CropManager(img);
        } else {
          CropBounds cb = mCropManager.getCropBounds();
          mCropManager = new CropManager(img);
          mCropManager.setCropBounds(cb);
        }

        // The displayed full-size bitmap is passed on, and CropDetector makes its own scaled copy
        // for detection.
        new CropBoundsTask(mCropManager).execute(bitmap);
      } else  {
        Log.e(mConfig.getTag(), "Could not decode bitmap at: " + mImageSet.getPreviewPath());
        SimpleAlert.showAlert(getActivity(),
          getResources().getString(R.string.app_name),
          getResources().getString(R.string.message_camera_error),
          false,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          });
      }
    }
  }
}
