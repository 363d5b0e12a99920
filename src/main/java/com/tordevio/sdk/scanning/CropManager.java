/*
 * Lets the user drag the corners of a crop quadrilateral whose points are fractions of the
 * displayed image area. onTouch receives each motion event and tracks the previous position and
 * time; updateBounds asks determineCropAction which corner to move and by how much, then shifts
 * that corner. The corner for a gesture is held in mCropAction until a lift or a pause clears it.
 * getCropBounds or setCropBounds must be called before onTouch, because onTouch works on
 * mCropBounds directly.
 */
package com.tordevio.sdk.scanning;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.tordevio.sdk.util.IConfig;

import java.util.ArrayList;
import java.util.Collections;

import javax.inject.Inject;

public class CropManager {

  @Inject
  protected IConfig mConfig;
  
  /**
   * Time of the previous touch event and its position; -1 means no position is held, so the next
   * move has a zero delta.
   */
  protected long lastEvent = 0;
  protected int lastX = -1;
  protected int lastY = -1;  
  protected CropBounds mCropBounds;
  protected Rect mImageRect;
  
  protected CropAction mCropAction;
  
  public native boolean findCropCorners(int inputWidth, int inputHeight, Bitmap bitmapOut, int[] resultFloatArray);
  static {
    // Loaded when the class is initialised, so the native libraries are in place before
    // findCropCorners can be called.
    System.loadLibrary("opencv_java3");
    System.loadLibrary("autocrop");
  }
  
  public CropManager(Rect imageRect) {
    this.mImageRect = imageRect;
  }
  
  public CropBounds getCropBounds() {
    if(this.mCropBounds == null) {
      this.mCropBounds = new CropBounds();
      // The default bounds sit 2% in from each edge, so in a 1000-pixel-wide image the corners
      // start at x 20 and x 980.
      mCropBounds.fractional = true;
      mCropBounds.topLeft = new CropBounds.CropPoint(0.02f, 0.02f);
      mCropBounds.topRight = new CropBounds.CropPoint(0.98f, 0.02f);
      mCropBounds.bottomLeft = new CropBounds.CropPoint(0.02f, 0.98f);
      mCropBounds.bottomRight = new CropBounds.CropPoint(0.98f, 0.98f);      
    }
    
    return this.mCropBounds;
  }
  
  public void setCropBounds(CropBounds bounds) {
    this.mCropBounds = bounds;
  }
  
  public CropBounds onTouch(MotionEvent event) {
    int x = (int) event.getX();
    int y = (int) event.getY();
    
    int deltaX = 0;
    int deltaY = 0;
    if(lastX < 0 || lastY < 0) {
      // Nothing
    } else {
      deltaX = x - lastX;
      deltaY = y - lastY;
    }

    // A lift, or more than 150 ms since the previous event, ends the gesture: that event moves
    // nothing and only clears state. The next event within 150 ms then has a zero delta and only
    // picks the corner, and later events move the corner by the finger's travel.
    if(event.getAction() == MotionEvent.ACTION_UP || (event.getEventTime() - lastEvent) > 150) {
      // Clear the cropAction
      lastX = -1;
      lastY = -1;
      mCropAction = null;
    } else {
      lastX = x;
      lastY = y;
      updateBounds(mCropBounds, x, y, deltaX, deltaY);
    }

    lastEvent = event.getEventTime();
    return mCropBounds;
  }
    
  protected void updateBounds(CropBounds cropBounds, int x, int y, int dx, int dy) {
    CropAction cropAction = determineCropAction(cropBounds, x, y, dx, dy);
    
    // See if we should update any of the shapes
    if(cropAction.draggingTopLeft) {
      cropBounds.topLeft.y += cropAction.y;
      cropBounds.topLeft.x += cropAction.x;
    }
    if(cropAction.draggingTopRight) {
      cropBounds.topRight.y += cropAction.y;
      cropBounds.topRight.x += cropAction.x;
    }
    if(cropAction.draggingBottomLeft) {
      cropBounds.bottomLeft.y += cropAction.y;
      cropBounds.bottomLeft.x += cropAction.x;
    }
    if(cropAction.draggingBottomRight) {
      cropBounds.bottomRight.y += cropAction.y;
      cropBounds.bottomRight.x += cropAction.x;
    }      

    cropBounds.normalize();
  }
      
  protected CropAction determineCropAction(CropBounds cropBounds, int x, int y, int dx, int dy) {
    // Find the absolute position of the corners
    CropBounds absoluteBounds = cropBounds.convertFromFractionalToAbsolute(mImageRect.width(), mImageRect.height());
    
    // Slide over to be relative to the image not the entire cropimageview
    x -= mImageRect.left;
    y -= mImageRect.top;
              
    // The corner nearest the touch is chosen once per gesture, by squared pixel distance to the
    // four corners. On a tie, indexOf returns the first corner in the order top-left, top-right,
    // bottom-right, bottom-left. Later moves keep dragging that corner even if the finger passes
    // nearer another one.
    if(mCropAction == null) {
      mCropAction = new CropAction();
      CropBounds.CropPoint[] points = new CropBounds.CropPoint[]{absoluteBounds.topLeft, absoluteBounds.topRight, absoluteBounds.bottomRight, absoluteBounds.bottomLeft};
      ArrayList<Double> distances = new ArrayList<Double>();
      for(int j=0; j<4; j++) {
        // Squared straight line distance
        distances.add(Double.valueOf( (Math.pow((x - points[j].x), 2.0) + Math.pow((y - points[j].y), 2.0)) ));
      }  
      
      Double minDistance = Collections.min(distances);
      int index = distances.indexOf(minDistance);
      
      switch(index) {
      case 0:
        mCropAction.draggingTopLeft = true;
        break;
      case 1:
        mCropAction.draggingTopRight = true;
        break;
      case 2:
        mCropAction.draggingBottomRight = true;
        break;
      case 3:
        mCropAction.draggingBottomLeft = true;
        break;
      }        
      
      mCropAction.point = points[index];
    }

    float moveScale = 1.0f;
    // Pixel deltas become fractions of the image size: a 25-pixel move across a 1000-pixel-wide
    // image adds 0.025 to the corner's x.
    mCropAction.x = ((float) dx * moveScale) / mImageRect.width();
    mCropAction.y = ((float) dy * moveScale) / mImageRect.height();
    
    return mCropAction;
  }
  
  protected class CropAction {
    public boolean draggingTopLeft = false;
    public boolean draggingTopRight = false;
    public boolean draggingBottomLeft = false;
    public boolean draggingBottomRight = false;
    /**
     * The fractional move for the latest event only; determineCropAction overwrites these values
     * on each call rather than adding to them.
     */
    public float x = 0.0f;
    public float y = 0.0f;  
    
    public CropBounds.CropPoint point;
  }
  
}
