/*
 * Runs the camera screen: it opens the camera when the preview surface appears, tunes picture
 * size, preview size, scene, flash and focus, and on a tap focuses and captures a JPEG. Captured
 * bytes, or a JPEG the user picks from another app, become an ImageSet on a DocumentPage, which is
 * stored as the current Document's incomplete page before ImagePreviewActivity starts with extras
 * copied from this activity's intent. Surface callbacks own the Camera: surfaceCreated opens it,
 * surfaceChanged configures it and starts the preview, and surfaceDestroyed stops and releases it.
 * mCurrentState blocks a second capture until onResume or a failed capture resets it.
 */
package com.tordevio.app.scanning;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.scanning.ImageSet;
import com.tordevio.sdk.scanning.ImageSetFactory;
import com.tordevio.sdk.scanning.Scanbox;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.inject.InjectingActivity;

import dagger.Lazy;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * An Activity which captures an image from the camera.
 */
public class ImageCaptureActivity extends InjectingActivity implements SurfaceHolder.Callback {
    /**
     * The largest picture size, in pixels, preferred when no listed size is available.
     */
    public static final int MAX_IMAGE_SIZE = 6000000;
    /**
     * Intent extra keys read from this activity's intent and, through prepareIntent, passed on to
     * the preview screen.
     */
    public static final String ARG_PHOTOGRAPH_MODE = "ARG_PHOTOGRAPH_MODE";
    public static final String ARG_BATCH = "ARG_BATCH";
    public static final String ARG_STARTED_FROM_DOC_PROPS = "ARG_STARTED_FROM_DOC_PROPS";
    public static final String ARG_FORM_CODE = "ARG_FORM_CODE";
    public static final String ARG_LIBRARY = "ARG_LIBRARY";
    public static final String ARG_FIELD_VALUE_JSON = "ARG_FIELD_VALUE_JSON";

    /**
     * Capture state, used to avoid taking a second picture while one is being taken.
     */
    protected static enum CaptureState {
        CAPTURE,
        TAKING,
    }

    /**
     * Indicates we are viewing the live camera view.
     */
    protected boolean mInPreview = false;
    /**
     * Null until surfaceCreated opens it and again after surfaceDestroyed releases it; its callers
     * check for null before using it.
     */
    protected Camera mCamera;
    protected SurfaceView mSurfaceView;
    protected ProgressBar mProgressBar;
    protected ImageView mCameraNotice;
    protected ImageView mRescanMessage;
    protected ImageButton mImportButton;
    @Inject
    protected IConfig mConfig;
    @Inject
    @Named("current")
    protected Document mDocument;
    /**
     * Lazy defers creating the DocumentPage until a capture or an import first asks for it.
     */
    @Inject
    protected Lazy<DocumentPage> mDocumentPage;
    protected CaptureState mCurrentState = CaptureState.CAPTURE;
    /**
     * Called when image data is available after a picture is taken.
     */
    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        // Turns the JPEG bytes into an ImageSet and records a 90-degree rotation, matching the
        // 90-degree display orientation set in surfaceChanged, since setCameraParameters asks the
        // camera to apply no rotation itself.
        public void onPictureTaken(byte[] data, Camera camera) {

            try {
                ImageSetFactory imageSetFactory = new ImageSetFactory(ImageCaptureActivity.this);

                ImageSet createdImageSet = imageSetFactory.fromBytes(data);
                createdImageSet.setRotation(90l);

                Log.d(mConfig.getTag(), "After Image Capture, the imageSet = " + createdImageSet.toString());

                mProgressBar.setVisibility(View.GONE);

                DocumentPage page = mDocumentPage.get();
                page.setImageSet(createdImageSet);

                // The page is stored on the shared current Document; the intent built next carries
                // only the mode flag and the forwarded extras.
                mDocument.setIncompletePage(page);

                Intent intent = new Intent(ImageCaptureActivity.this, ImagePreviewActivity.class);

                intent.putExtra(ARG_PHOTOGRAPH_MODE, getPhotographMode());
                intent = prepareIntent(intent);

                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } catch (Throwable ex) {
                // Any failure, including one from the factory or from starting the next screen,
                // shows an alert whose button dismisses it and finishes this activity.
                ex.printStackTrace();

                SimpleAlert.showAlert(ImageCaptureActivity.this,
                        "Oops!",
                        "Error capturing image. Details: " + ex.getMessage(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int ix) {
                                dlg.dismiss();
                                ImageCaptureActivity.this.finish();
                            }
                        });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_capture);

        mSurfaceView = (SurfaceView) findViewById(R.id.camera_surface_view);
        SurfaceHolder holder = mSurfaceView.getHolder();
        // Registering this activity as the callback is what drives surfaceCreated, surfaceChanged
        // and surfaceDestroyed, which open, configure and release the camera.
        holder.addCallback(this);
        // Needed for the camera preview on pre-3.0 devices.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mCameraNotice = (ImageView) findViewById(R.id.label_instructions);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mRescanMessage = (ImageView) findViewById(R.id.label_rescan);
        mImportButton = (ImageButton) findViewById(R.id.button_import);

        Scanbox scanbox = (Scanbox) findViewById(R.id.scanbox);
        // Photograph mode hides the crop guide; document mode shows it.
        scanbox.setShowsCropGuide(!getPhotographMode());

        if (mDocument.isRescanning()) {
            // Fills the label_rescan format with the page number being rescanned and the
            // document's current page count, then shows it as a rotated bitmap.
            String token = String.format(getResources().getString(R.string.label_rescan), mDocument.getRescanPageNumber().intValue(), mDocument.getPages().size());
            mRescanMessage.setImageBitmap(generateMessageBitmap(token));
            mRescanMessage.setVisibility(View.VISIBLE);
        } else
            mRescanMessage.setVisibility(View.GONE);

        mImportButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // (re-)set state
        mCurrentState = CaptureState.CAPTURE;
        // Each resume releases the capture lock set in onSurfaceClick and hides the progress bar,
        // so a new tap can capture again.
        mProgressBar.setVisibility(View.GONE);
        mCameraNotice.setVisibility(View.VISIBLE);
    }

    protected Bitmap generateMessageBitmap(String theText) {
        // Draws the text centred on a 300x50 strip with a translucent black background (alpha 100
        // of 255) and baseline at y=25, then rotates it 270 degrees, so the returned bitmap is 50
        // wide and 300 tall.
        Bitmap bmp = Bitmap.createBitmap(300, 50, Bitmap.Config.ARGB_8888);

        Canvas cv = new Canvas(bmp);
        cv.drawColor(Color.argb(100, 0, 0, 0));

        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.rescan_text));
        textPaint.setTextSize(20);

        cv.drawText(theText, 150, 25, textPaint);

        // Rotate the message.
        Matrix matrix = new Matrix();
        matrix.setRotate(270);
        Bitmap rotatedMessage = Bitmap.createBitmap(bmp, 0, 0, 300, 50, matrix, true);

        // Get rid of our un-rotated bitmap.
        bmp.recycle();

        return rotatedMessage;
    }

    protected boolean getPhotographMode() {
        // False when the extra is absent.
        return getIntent().getBooleanExtra(ARG_PHOTOGRAPH_MODE, false);
    }

    protected boolean isStartedFromDocProps() {
        return getIntent().getBooleanExtra(ARG_STARTED_FROM_DOC_PROPS, false);
    }

    /**
     * Returns null if no sizes are given.
     */
    protected Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, double targetRatio) {
        if (sizes == null) return null;

        // Picks the supported size whose height is closest to the display's shorter side, first
        // among sizes within 0.05 of the target ratio and, if none qualify, among all sizes.
        // Example: target 2592/1944 = 1.333 and a 1080-pixel short side; 1920x1080 (1.778) is
        // skipped and 1440x1080 (1.333) wins with difference 0.
        final double ASPECT_TOLERANCE = 0.05;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        Display display = getWindowManager().getDefaultDisplay();

        int idealH = Math.min(display.getHeight(), display.getWidth());
        // A non-positive display size falls back to the default display height from the window
        // service.
        if (idealH <= 0) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            idealH = wm.getDefaultDisplay().getHeight();
        }

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            // Strict less-than keeps the first of several equally close sizes.
            if (Math.abs(size.height - idealH) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - idealH);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            Log.v(mConfig.getTag(), "No preview size match the aspect ratio");
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - idealH) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - idealH);
                }
            }
        }

        Log.v(mConfig.getTag(), String.format("Optimal preview size is %sx%s", optimalSize.width, optimalSize.height));

        return optimalSize;
    }

    protected static boolean isSupported(String value, List<String> supported) {
        // False for a null list, which some Camera.Parameters getters return when a feature is
        // unsupported.
        return supported != null && supported.indexOf(value) >= 0;
    }

    public void surfaceChanged(SurfaceHolder holder, int pixelFormat, int w, int h) {
        // Without a surface or an open camera nothing is configured.
        if (holder.getSurface() == null) {
            Log.d(mConfig.getTag(), "holder.getSurface() == null");
        } else if (mCamera != null) {
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            Log.d(mConfig.getTag(), "Rotation: " + rotation);

            // The preview is stopped before its size and other parameters change, then restarted
            // below with the new settings.
            if (mInPreview) {
                mCamera.stopPreview();
                mInPreview = false;
            }

            // The preview is always oriented at 90 degrees, whatever the display rotation.
            mCamera.setDisplayOrientation(90);

            setCameraParameters(w, h);

            // Start or restart the preview.
            try {
                mCamera.startPreview();
                mInPreview = true;
            } catch (Exception ex) {
                Log.w(mConfig.getTag(), "Error starting preview: " + ex.getMessage());
                Toast.makeText(this, "Error starting preview.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected void setCameraParameters(int w, int h) {
        Camera.Parameters params = mCamera.getParameters();

        // Sets JPEG compression quality to 70 on the camera's 1 to 100 scale.
        params.setJpegQuality(70);

        // Step 1. Determine what we want to set the picture size.
        List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
        Camera.Size optimalPictureSize = getBestPictureSize(pictureSizes);

        if (optimalPictureSize != null) {
            Log.v(mConfig.getTag(), "Setting picture size: " + sizeInfo(optimalPictureSize));
            params.setPictureSize(optimalPictureSize.width, optimalPictureSize.height);
        }

        // Step 2. Determine what we want to set the preview size.
        Camera.Size pictureSize = params.getPictureSize();
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
        Camera.Size optimalPreviewSize = getOptimalPreviewSize(previewSizes, (double) pictureSize.width / pictureSize.height);
        if (optimalPreviewSize != null) {
            params.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
        }

        // Size the SurfaceView to the preview's aspect ratio.
        Camera.Size previewSize = params.getPreviewSize();
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                // Height and width are swapped into buildLayoutParams because the preview is drawn
                // rotated 90 degrees, so a 1280x720 preview is laid out as 720 wide by 1280 tall.
                mSurfaceView.setLayoutParams(buildLayoutParams(previewSize.height, previewSize.width));
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                mSurfaceView.setLayoutParams(buildLayoutParams(previewSize.height, previewSize.width));
                break;
        }

        // Step 3. Set the scene mode.
        List<String> scenes = params.getSupportedSceneModes();
        Log.v(mConfig.getTag(), "Supported scene modes: " + scenes);

        // Use steady-photo mode, except on phones that misbehave in it.
        if (isSupported("steadyphoto", scenes) && !doesPhoneDoBadThingsWhenInSteadyPhoto()) {
            params.setSceneMode("steadyphoto");
        }
        // The scene mode is applied before flash and focus, and the parameters are re-read so the
        // checks below see what the camera kept after the scene change.
        mCamera.setParameters(params);

        params = mCamera.getParameters();

        // Step 4.  try to set locks and flash.
        if (!configureFlashAndFocus(params)) {
            if (isSupported("auto", scenes)) {
                // if we couldn't get what we wanted and this phone supports 'auto', use it.
                Log.i(mConfig.getTag(), "Unable to set focus or flash mode as desired, falling back to auto mode.");
                params.setSceneMode("auto");
                mCamera.setParameters(params);
                params = mCamera.getParameters();
                if (!configureFlashAndFocus(params)) {
                    Log.e(mConfig.getTag(), "Unable to set focus or flash in auto scene mode");
                }
            }
        }

        // Step 5. Set the picture format.
        params.setPictureFormat(ImageFormat.JPEG);
        params.setRotation(0);  // no rotation.

        int previewW = params.getPreviewSize().width;
        int previewH = params.getPreviewSize().height;

        // This final call also commits the flash and focus modes chosen above.
        mCamera.setParameters(params);
    }

    protected boolean doesPhoneDoBadThingsWhenInSteadyPhoto() {
        // Matched against Build.MODEL; steady-photo mode is skipped on these models.
        return Build.MODEL.equals("XT1080") || Build.MODEL.equals("XT1030");
    }

    protected boolean configureFlashAndFocus(Camera.Parameters params) {
        // Writes into params only, so the caller must pass them to Camera.setParameters. Returns
        // false when forced flash ("on") is unsupported or no focus mode could be chosen, but
        // still sets whichever of the two did work.
        boolean configuredCorrectly = true;

        List<String> flashLevels = params.getSupportedFlashModes();
        Log.v(mConfig.getTag(), "Supported flash modes: " + flashLevels);
        if (isSupported("on", flashLevels)) {
            params.setFlashMode("on");
        } else {
            configuredCorrectly = false;
        }

        // Continuous focus on the listed models, auto focus elsewhere.
        if ((Build.MODEL.equals("SM-N910V") || Build.MODEL.equals("SM-N920V"))
                && canContinuousFocus(params)) {
            params.setFocusMode("continuous-picture");
        } else if (canAutoFocus(params)) {
            params.setFocusMode("auto");
        } else {
            configuredCorrectly = false;
        }

        return configuredCorrectly;
    }

    protected ViewGroup.LayoutParams buildLayoutParams(int previewWidth, int previewHeight) {
        Display display = getWindowManager().getDefaultDisplay();
        // Mutates and returns the SurfaceView's current layout params; the caller sets them back
        // so the view lays out again.
        ViewGroup.LayoutParams ret = mSurfaceView.getLayoutParams();

        // Fits the given aspect ratio inside the display: a relatively wider preview fills the
        // screen width, otherwise the height. Example: 720x1280 (0.5625) on a 1080x2340 screen
        // (0.4615) gives 1080 wide by 1920 tall.
        double preview_ar = (float) previewWidth / previewHeight;
        double screen_ar = (float) display.getWidth() / display.getHeight();

        if (preview_ar > screen_ar) {
            ret.width = display.getWidth();
            ret.height = (int) (ret.width / preview_ar);
        } else {
            ret.height = display.getHeight();
            ret.width = (int) (ret.height * preview_ar);
        }

        return ret;
    }

    protected Camera.Size getBestPictureSize(List<Camera.Size> pictureSizes) {
        if (pictureSizes == null) return null;

        Camera.Size optimalSize = null;

        // Preferred picture sizes, in order of preference.
        int[][] wantedSizes = new int[][]{{2592, 1944},
                {2592, 1936},
                {2560, 1920},
                {2048, 1536},
                {1600, 1200}};

        Log.v(mConfig.getTag(), "Determining best picture size from: " + sizesInfo(pictureSizes));

        boolean foundOptimalSize = false;
        // The outer loop walks preferences in order, so the earliest listed size the camera
        // supports wins even if a later one comes first in the camera's list.
        for (int ix = 0; !foundOptimalSize && ix < wantedSizes.length; ++ix) {
            for (Camera.Size size : pictureSizes) {
                if (size.width == wantedSizes[ix][0] && size.height == wantedSizes[ix][1]) {
                    Log.v(mConfig.getTag(), "Found preferred size: " + sizeInfo(size));
                    optimalSize = size;
                    foundOptimalSize = true;
                    break;
                }
            }
        }

        // Example: with only 4000x3000 (12,000,000 px), 3264x2448 (7,990,272) and 2048x1152
        // (2,359,296) offered, the capped search returns 2048x1152; if every size reached
        // MAX_IMAGE_SIZE it would return null and the uncapped search below would pick the
        // largest.
        if (optimalSize == null) {
            // we couldn't find one of our 'preferred' sizes.  simply find the largest size that's less than the max size
            optimalSize = getBiggestPictureSize(pictureSizes, true);
            Log.v(mConfig.getTag(), "None of our preferred image sizes were available, using largest under limit: " + sizeInfo(optimalSize));
        }

        if (optimalSize == null) {
            // we couldn't find a size that is under the max size.  simply find the largest
            // size the camera can do.
            optimalSize = getBiggestPictureSize(pictureSizes, false);
            Log.v(mConfig.getTag(), "None of our preferred image sizes were available, using largest (bigger than max): " + sizeInfo(optimalSize));
        }

        return optimalSize;
    }

    protected Camera.Size getBiggestPictureSize(List<Camera.Size> pictureSizes, boolean capToMax) {
        if (pictureSizes == null) return null;

        Camera.Size biggest = null;
        // Keeps the first size with the most pixels, since ties are skipped; with capToMax, sizes
        // of MAX_IMAGE_SIZE pixels or more are ignored. Returns null for an empty list or when
        // every size is capped out.
        for (Camera.Size sz : pictureSizes) {
            int szPixels = sz.height * sz.width;

            if (biggest != null && biggest.height * biggest.width >= szPixels)
                continue;
            if (capToMax && szPixels >= MAX_IMAGE_SIZE)
                continue;

            biggest = sz;
        }
        return biggest;
    }

    protected String sizeInfo(Camera.Size sz) {
        return sz != null ? (sz.width + "x" + sz.height) : "(null)";
    }

    protected String sizesInfo(List<Camera.Size> sizes) {
        String ret = "";
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                ret += " " + sizeInfo(size);
                // Appends each size's width/height ratio, e.g. " 2592x1944 (1.3333333333333333)".
                ret += " (" + ((double) size.width) / size.height + ")";
            }
        }
        return ret;
    }

    protected boolean canAutoFocus(Camera.Parameters params) {
        List<String> focusSupport = params.getSupportedFocusModes();
        Log.v(mConfig.getTag(), "Supported focus modes: " + focusSupport);
        // Also logs the supported focus modes, so each check writes a log line.
        return isSupported("auto", focusSupport);
    }

    protected boolean canContinuousFocus(Camera.Parameters params) {
        List<String> focusSupport = params.getSupportedFocusModes();
        return isSupported("continuous-picture", focusSupport);
    }

    protected void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        try {
            if (mCamera != null)
                mCamera.setPreviewDisplay(surfaceHolder);
        } catch (Throwable ex) {
            // Any failure is rethrown unchecked, so it ends surfaceCreated with an exception
            // rather than an alert.
            throw new RuntimeException("setPreviewDisplay failed", ex);
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() opens the first back-facing camera and returns null if the device has
            // none; surfaceChanged then configures it.
            mCamera = Camera.open();
        } catch (Exception ex) {
            ex.printStackTrace();

            SimpleAlert.showAlert(
                    this,
                    getResources().getString(R.string.app_name),
                    getResources().getString(R.string.message_camera_error),
                    false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int ix) {
                            dlg.dismiss();
                            ImageCaptureActivity.this.finish();
                        }
                    }
            );
        }

        // Runs even after a failed open; the null check in setPreviewDisplay makes it a no-op
        // while the alert is shown.
        setPreviewDisplay(holder);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clean up
        if (mCamera != null) {
            if (mInPreview) {
                mCamera.stopPreview();
                mInPreview = false;
            }
            // Releasing frees the camera for other apps; nulling it makes later taps and focus
            // callbacks do nothing.
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Slides right, the reverse of the left slide used when moving on to the preview.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
    ////////////////////////////////////////////////////////////////
    // UI Event Handling
    ////////////////////////////////////////////////////////////////

    /**
     * Handles a tap on the camera surface; if we're not currently taking a picture,
     * focus the camera (when supported) and take a picture.
     */
    public void onSurfaceClick(View v) {
        // Taps before the camera is open, or after it is released, are ignored.
        if (mCamera == null)
            return;

        if (mCurrentState == CaptureState.CAPTURE) {
            // Switching to TAKING first makes further taps no-ops until onResume or a failed
            // takePicture resets the state.
            mCurrentState = CaptureState.TAKING;

            Camera.Parameters params = mCamera.getParameters();
            if (canAutoFocus(params)) {
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    // The picture is taken whether or not focusing succeeded; mCamera is checked
                    // again because the surface may be destroyed while focusing.
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (mCamera != null) {
                            try {
                                mCamera.takePicture(null, null, jpegCallback);
                            } catch (Exception ex) {
                                Log.i(mConfig.getTag(), "Camera.takePicture() failed.", ex);
                                mCurrentState = CaptureState.CAPTURE;
                                return;
                            }

                            // The progress bar stays visible until the JPEG callback hides it.
                            mProgressBar.setVisibility(View.VISIBLE);
                            mCameraNotice.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                mCamera.takePicture(null, null, jpegCallback);
                mProgressBar.setVisibility(View.VISIBLE);
                mCameraNotice.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Imports an image from the library.
     */
    public void onImportButtonClick(View v) {
        importImageFromLibrary(getPhotographMode());
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code records whether the import began in photograph or document mode;
        // cancelled or unrelated results go to the superclass.
        if (requestCode == REQUEST_LIBRARY_IMPORT_DOCUMENT && resultCode == RESULT_OK) {
            this.handleImportLibraryImageResult(data, false);
        } else if (requestCode == REQUEST_LIBRARY_IMPORT_PHOTOGRAPH && resultCode == RESULT_OK) {
            this.handleImportLibraryImageResult(data, true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Request codes for importing an image from the library.
     */
    public static final int REQUEST_LIBRARY_IMPORT_DOCUMENT = 1;
    public static final int REQUEST_LIBRARY_IMPORT_PHOTOGRAPH = 0;

    /**
     * Prompts the user to pick a JPEG image from outside the app.
     */
    protected void importImageFromLibrary(boolean isPhotograph) {
        // ACTION_GET_CONTENT with type image/jpeg, wrapped in a chooser, lets the user pick from
        // any app offering JPEG content; the result returns through onActivityResult.
        Intent intent = new Intent();
        intent.setType("image/jpeg");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        Analytics.logEvent(Analytics.ScanFlowEvent.SCAN_FLOW_IMPORT);

        startActivityForResult(Intent.createChooser(intent, "Select Image"), isPhotograph ? REQUEST_LIBRARY_IMPORT_PHOTOGRAPH : REQUEST_LIBRARY_IMPORT_DOCUMENT);
    }

    /**
     * Handles returning from importImageFromLibrary(); turns the picked image Uri
     * into an ImageSet and moves on to the preview.
     */
    protected void handleImportLibraryImageResult(Intent data, boolean isPhotograph) {
        // Reached only for an OK result, whose data Uri ImageSetFactory reads.
        Uri selectedImageUri = data.getData();
        ImageSetFactory imageSetFactory = new ImageSetFactory(this);

        try {
            ImageSet createdImageSet = imageSetFactory.fromUri(selectedImageUri);

            // we've loaded the imageset. let's move on to review:
            DocumentPage page = mDocumentPage.get();
            page.setImageSet(createdImageSet);
            // Imported pages are numbered one past the pages already in the document, e.g. 2
            // existing pages make this page 3.
            page.setPageNumber(mDocument.getPages().size() + 1);

            mDocument.setIncompletePage(page);

            Intent intent = new Intent(ImageCaptureActivity.this, ImagePreviewActivity.class);
            intent.putExtra(ARG_PHOTOGRAPH_MODE, isPhotograph);
            intent = prepareIntent(intent);

            startActivity(intent);

            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } catch (Throwable ex) {
            // This alert passes no click listener, so the activity is not finished here.
            Log.e(mConfig.getTag(), "Exception turning library image into imageset", ex);
            ex.printStackTrace();

            SimpleAlert.showAlert(ImageCaptureActivity.this, "Oops!", "Error importing image from library. Details: " + ex.getMessage());
        }
    }

    protected Intent prepareIntent(Intent intent) {
        // Copies batch, field-value JSON, the doc-properties flag and form code so the next screen
        // sees the same context; a missing extra is copied as null, or false for the flag.
        intent.putExtra(ARG_BATCH, (Parcelable) getIntent().getParcelableExtra(ARG_BATCH));
        intent.putExtra(ARG_FIELD_VALUE_JSON, getIntent().getStringExtra(ARG_FIELD_VALUE_JSON));
        intent.putExtra(ARG_STARTED_FROM_DOC_PROPS, isStartedFromDocProps());
        intent.putExtra(ARG_FORM_CODE, getIntent().getStringExtra(ARG_FORM_CODE));

        return intent;
    }

}
