/*
 * Shows a bitmap with the crop quadrilateral from cropBounds drawn on top of it. The bounds are
 * stored as fractions of the image, so onDraw uses getActualImageRect, the letterboxed area the
 * bitmap fills inside the view, to turn them into pixel positions offset to that area. It then
 * draws them with options built from the grid colour, the opacity and the border flag.
 * setImageBitmap records the bitmap size that the rectangle calculation depends on.
 */
package com.tordevio.sdk.scanning;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

public class CropImageView extends ZoomableImageView {
  protected int imageWidth;
  protected int imageHeight;
  protected CropBounds cropBounds;
  protected float backgroundOpacity = 0.5f;
  
  protected int gridColor;
  protected boolean drawBorder = true;
  protected boolean drawCroppedRegion = true;  

  public CropImageView(Context context) {
    super(context);
    // Without attributes the grid colour comes straight from the resource; the attribute
    // constructors use that same resource colour only as the fallback when no gridColor attribute
    // is given.
    gridColor = getResources().getColor(R.color.crop_grid_color);
  }
  
  public CropImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttrs(attrs);
  }
  
  public CropImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initAttrs(attrs);
  }
  
  public void setCropBounds(CropBounds bounds) {
    this.cropBounds = bounds;
    invalidate();
  }
  
  public CropBounds getCropBounds() {
    return this.cropBounds;
  }
  
  /**
   * Unlike setCropBounds, this setter and the two flag setters do not call invalidate, so a change
   * shows only at the next redraw.
   */
  public void setBackgroundOpacity(float op) {
    this.backgroundOpacity = op;
  }
  
  public float getBackgroundOpacity() {
    return this.backgroundOpacity;
  }
  
  public void setDrawBorder(boolean val) {
    this.drawBorder = val;
  }
  
  public void setDrawCroppedRegion(boolean val) {
    this.drawCroppedRegion = val;
  }
  
  private void initAttrs(AttributeSet attrs) {
    if(attrs != null) {
      String appNamespace="http://schemas.android.com/apk/res-auto";
      this.gridColor = attrs.getAttributeIntValue(appNamespace, "gridColor", getResources().getColor(R.color.crop_grid_color));
    }
  }
  
  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    
    // With drawCroppedRegion false the whole overlay is skipped and only the image is drawn.
    if(this.cropBounds != null && this.drawCroppedRegion) {
      Rect imageRect = getActualImageRect();
      CropBounds bounds = this.cropBounds.convertFromFractionalToAbsolute(imageRect.width(), imageRect.height());
      bounds = bounds.alignToRect(imageRect);
      CropBounds.CropBoundsDrawOptions drawOptions = new CropBounds.CropBoundsDrawOptions(getContext(), this.gridColor);
      drawOptions.backgroundOpacity = this.backgroundOpacity;
      // The single drawBorder flag turns the corner dots, the grid and the border on or off
      // together.
      drawOptions.drawDots = this.drawBorder;
      drawOptions.drawGrid = this.drawBorder;
      drawOptions.drawBorder = this.drawBorder;
      bounds.drawToCanvas(canvas, drawOptions, imageRect);
    }
  }  

  @Override
  public void setImageBitmap(Bitmap bm) {
    // The size is recorded only here, so getActualImageRect reflects the last bitmap passed to
    // this method.
    this.imageWidth = bm.getWidth();
    this.imageHeight = bm.getHeight();
    super.setImageBitmap(bm);
  }

  // Get the actual rectangle for the image within the image view
  // in *pixels*
  @Override
  public Rect getActualImageRect() {
    int myWidth = getWidth();
    int myHeight = getHeight();

    Rect rect = new Rect();

    float imageAspectRatio = (float) imageWidth / (float) imageHeight;
    float frameAspectRatio = (float) myWidth / (float) myHeight;
    // Fits the image inside the view while keeping its aspect ratio. For a 1000x800 view and a
    // 2000x1000 image, the image ratio of 2 exceeds 1.25, so the scale is 0.5, the drawn height is
    // 500 and the rect is (0, 150, 1000, 650). A 1000x2000 image instead takes the else branch
    // with a scale of 0.4 and gives (300, 0, 700, 800).
    if(imageAspectRatio > frameAspectRatio) {
      // Means that the width would be filling the display and the height
      // would be what needs to be adjusted. Scale from the X direction
      float scale = (float) myWidth / (float) imageWidth;
      int drawingHeight = (int) ((float) imageHeight * scale);
      rect.left = 0;
      rect.right = myWidth;
      rect.top = (myHeight/2) - (drawingHeight / 2);
      rect.bottom = rect.top + drawingHeight;
    } else {
      // Scale from the Y direction
      float scale = (float) myHeight / (float) imageHeight;
      int drawingWidth = (int) ((float) imageWidth * scale);
      rect.top = 0;
      rect.bottom = myHeight;
      rect.left = (myWidth/2) - (drawingWidth / 2);
      rect.right = rect.left + drawingWidth;      
    }
    
    return rect;
  }
}
