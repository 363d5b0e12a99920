/*
 * An image view that shows a remote image, taking it from a disk cache when a cached file decodes
 * and otherwise downloading it through one DownloadManager shared by all instances. Callers set a
 * URL, and optionally a cache and a placeholder, and then call load. On a cache miss, load starts
 * a download whose Handler feeds progress, completion or error back into downloadProgress. onDraw
 * reads that field: at 100 it draws the image, and otherwise it draws the placeholder plus a
 * progress bar unless progress is -1. setImageDrawable recycles the bitmap of a drawable this view
 * decoded itself when that drawable is replaced.
 */
package com.tordevio.sdk.scanning;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import com.tordevio.sdk.scanning.internal.CacheManager;
import com.tordevio.sdk.scanning.internal.DownloadManager;

import java.io.File;
import java.net.URL;

public class RemoteCachedImageView extends TouchImageView {
	private static final String LOG_TAG = RemoteCachedImageView.class.getCanonicalName();
	/**
	 * Static, so every instance sends its downloads through the same manager.
	 */
	protected static DownloadManager downloader = new DownloadManager();
	
	protected Context ctx;
	/**
	 * Holds 0 to 100 while loading; 100 means the image is shown, and -1 (null URL string or
	 * failed download) hides the progress bar.
	 */
	protected int downloadProgress = 0;
	protected CacheManager cache;
	protected URL url;
	/**
	 * downloadedDrawable marks the drawable this view decoded from a file, so setImageDrawable
	 * only recycles bitmaps it created.
	 */
	protected Drawable placeholder, downloadedDrawable = null;
	
	public RemoteCachedImageView(Context context) {
		super(context);
		ctx = context;
		// ctx must be assigned before this call because the default cache is built from it.
		setCache(null);
	}

	public RemoteCachedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		setCache(null);
	}

	public RemoteCachedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		setCache(null);
	}

	/**
	 * Clears the URL and progress and installs a fresh default cache; the image currently shown is
	 * left in place.
	 */
	public void reset() {
		this.downloadProgress = 0;
		this.url = null;
		setCache(null);
	}
	public void setUrl(URL newUrl) {
		this.url = newUrl;
	}
	/**
	 * A malformed string is logged and the previous URL stays set; null keeps the URL but sets
	 * progress to -1, which hides the progress bar.
	 */
	public void setUrl(String urlString) {
		if( urlString != null ) {
			try {
				this.url = new URL(urlString);
			} catch (Throwable ex) {
				Log.e(LOG_TAG, "unable to set url: " + ex.toString() + ": " + urlString);
				ex.printStackTrace();
			}
		} else {
			downloadProgress = -1;
		}
	}
	public void setCache(CacheManager cacheManager) {
		if (cacheManager == null) {
			this.cache = new CacheManager(ctx, "remote_cached_image_view_cache");
		} else {
			this.cache = cacheManager;
		}
	}
	public void setPlaceholder(Drawable placeholderDrawable) {
		this.placeholder = placeholderDrawable;
	}
	@Override
	public void onDraw(Canvas canvas) {
		// If the download is complete...
		if ( downloadProgress == 100 ) {
			
			// ...draw the downloaded image normally
			super.onDraw(canvas);
			
		} else {
			
			// If we have a placeholder...
			// ...draw it and the download status, if applicable
			if( placeholder != null ) {

				placeholder.setBounds(0,0,getWidth(),getHeight());
				placeholder.draw(canvas);
			}

			// Example: in a 200x100 view at 50% progress, the outline spans x 40..160 and y
			// 42..58, and the filled bar runs from x 41 to 41 + 60 = 101.
			if( downloadProgress > -1 ) {
				Rect statusOutlineRect = new Rect();
				statusOutlineRect.left = (int) (this.getWidth() * 0.2);
				statusOutlineRect.right = (int) (this.getWidth() * 0.8);
				statusOutlineRect.top = (int) (this.getHeight() * 0.5) - 8;
				statusOutlineRect.bottom = (int) (this.getHeight() * 0.5) + 8;
				
				Paint fgFillPaint = new Paint();
				fgFillPaint.setColor(0x99343434);
				fgFillPaint.setStyle(Paint.Style.FILL);

				Rect statusRect = new Rect();
				statusRect.left = statusOutlineRect.left + 1;
				statusRect.top = statusOutlineRect.top + 1;
				statusRect.bottom = statusOutlineRect.bottom;
				statusRect.right = statusRect.left + (int) ((double) statusOutlineRect.width() * this.downloadProgress / 100.0);
				canvas.drawRect(statusRect, fgFillPaint);
			}
		}
	}
	/**
	 * Does nothing when no URL is set.
	 */
	public void load() {
		if (this.url != null) {
			final File cached = this.cache.getFile(url);
			// Captured so the handler can ignore messages after setUrl replaces the URL; the check
			// compares references, so even an equal new URL object drops them.
			final URL originalUrl = this.url;
			boolean cacheHit = false;
			
			if (cached.exists()) {					
				try {
					Drawable cachedDrawable = Drawable.createFromPath(cached.getPath());
					if (cachedDrawable != null) {
						downloadProgress = 100;
						setImageDrawable(cachedDrawable);
						downloadedDrawable = cachedDrawable;
						cacheHit = true;
						Log.d(LOG_TAG, "Cache hit for "+this.url);
					} else {
						Log.d(LOG_TAG, "Cached drawable was null: "+this.url);
						
					}
				} catch (Throwable e) {
					Log.e(LOG_TAG, "Exception occurred setting drawable: " +e.toString());
					e.printStackTrace();
				}
			}
			
			if (!cacheHit) {
				Log.d(LOG_TAG, "Cache miss for "+this.url);
				// Clears the previous image, recycling its bitmap if this view decoded it.
				setImageDrawable(null);
				downloader.download(url, cached, new Handler() {
					public void handleMessage(Message msg) {
						// Ignore messages for a URL that has since been replaced
						if (originalUrl == RemoteCachedImageView.this.url) {
							switch( msg.what ) {
							case DownloadManager.DOWNLOAD_PROGRESS: // download progress
								Log.v(LOG_TAG, "D: " + msg.arg1);
								downloadProgress = msg.arg1;
								invalidate();
								break;
							case DownloadManager.DOWNLOAD_COMPLETE: // download ready
								Log.v(LOG_TAG, "Setting image from " + cached.getPath() + " exists? " + cached.exists());
								Drawable d = Drawable.createFromPath(cached.getPath());

								// setImageDrawable sets downloadedDrawable to null in its finally
								// block, so the assignment must follow the call.
								setImageDrawable(d);
								downloadedDrawable = d;
								downloadProgress = 100;
								invalidate();
								break;
							case DownloadManager.DOWNLOAD_ERROR: // download failed
								Log.v(LOG_TAG, "No such image; using placeholder");
								downloadProgress = -1;
								invalidate();
								break;
							default:
								break;
							}
						}
					}
				});
			}
		}
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		try {
			/*
			 * If we are forcibly killing a downloaded drawable, make sure we also recycle the underlying bitmap.
			 */
			BitmapDrawable oldDrawable = (BitmapDrawable) getDrawable();
			// Detaches the old drawable before its bitmap is recycled.
			super.setImageDrawable(null);
			if (oldDrawable != null && oldDrawable == downloadedDrawable) {
				Bitmap bmp = oldDrawable.getBitmap();
				Log.v(LOG_TAG, "Throwing away old bitmap: " + bmp);
				if (bmp != null)
					bmp.recycle();
			}
		} catch (Throwable e) {
		}finally{
			downloadedDrawable = null;
		}
		super.setImageDrawable(drawable);
	}
	public boolean isLandscape() {
		Drawable img = this.getDrawable();
		// Returns true only when the intrinsic width exceeds the height; a square image or no
		// drawable gives false.
		if (img != null && img.getIntrinsicWidth() > img.getIntrinsicHeight())
			return true;
		return false;
	}
}
