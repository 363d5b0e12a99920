/*
 * Downloads a URL to a local file on a background thread and reports progress, completion or
 * failure to Android Handlers as Messages whose what is DOWNLOAD_PROGRESS (1), DOWNLOAD_COMPLETE
 * (2) or DOWNLOAD_ERROR (3). Requests for the same URL and file share one download: handlers maps
 * the pair's key to the Handlers waiting on it, and only the first request starts a thread. The
 * thread writes to a temporary file beside the target and renames it into place. It then removes
 * the map entry and notifies each waiting Handler.
 */
package com.tordevio.sdk.scanning.internal;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {

	private static final String LOG_TAG = DownloadManager.class.getCanonicalName();

	public static final int DOWNLOAD_PROGRESS = 1;
	public static final int DOWNLOAD_COMPLETE = DOWNLOAD_PROGRESS + 1;
	public static final int DOWNLOAD_ERROR = DOWNLOAD_COMPLETE + 1;

	protected ConcurrentHashMap<Long, ArrayList<Handler>> handlers
			= new ConcurrentHashMap<Long, ArrayList<Handler>>();

	protected Long hash(URL url, File to) {
		// The two String hash codes are added as int, so the sum can wrap before it is boxed into
		// a Long; the same URL and file give the same key.
		return new Long(url.toString().hashCode() + to.toString().hashCode());
	}

	protected void publishProgress(URL url, File to, int percent) {
		Long hash = hash(url, to);
		synchronized (this.handlers) {
			// Messages are sent while the lock is held, so download cannot append a Handler to
			// this list during the loop.
			for (Handler h : this.handlers.get(hash)) {
				Message m = Message.obtain();
				m.what = DOWNLOAD_PROGRESS;
				m.arg1 = percent;
				h.sendMessage(m);
			}
		}
	}

	protected void publishComplete(URL url, File to) {
		Long hash = hash(url, to);
		// The entry leaves the map under the lock, so a later caller for the same pair starts a
		// new thread.
		ArrayList<Handler> list;
		synchronized (this.handlers) {
			list = this.handlers.remove(hash);
		}
		for (Handler h : list) {
			Message m = Message.obtain();
			m.what = DOWNLOAD_COMPLETE;
			h.sendMessage(m);
		}
	}

	protected void publishError(URL url, File to) {
		Long hash = hash(url, to);
		ArrayList<Handler> list;
		synchronized (this.handlers) {
			list = this.handlers.remove(hash);
		}
		for (Handler h : list) {
			Message m = Message.obtain();
			m.what = DOWNLOAD_ERROR;
			h.sendMessage(m);
		}
	}

	public void download(URL url, File to, Handler hdlr) {
		download(url, to, null, hdlr);
	}

	public void download(URL url, File to, Map<String, String> headers, Handler hdlr) {
		Long hash = hash(url, to);
		synchronized (this.handlers) {
			// An existing entry means this pair is already downloading, so the Handler only joins
			// its list. Otherwise an entry is created and a thread started, all under the lock, so
			// two callers cannot both start one.
			if (this.handlers.containsKey(hash)) {
				this.handlers.get(hash).add(hdlr);
			} else {
				ArrayList<Handler> el = new ArrayList<Handler>();
				el.add(hdlr);
				this.handlers.put(hash, el);
				Thread downloader = new Thread(new AsyncDownload(url, to, headers));
				downloader.start();
			}
		}
	}

	protected class AsyncDownload implements Runnable {

		protected URL url;
		protected File localFile;
		/**
		 * Starting at -100 makes the first chunk publish. Later updates go out only when progress
		 * rises by more than 3 points: from 10, a value of 14 publishes but 13 does not.
		 */
		protected int lastProgress = -100;
		protected Map<String, String> headers;

		public AsyncDownload(URL u, File to, Map<String, String> h) {
			this.url = u;
			this.localFile = to;
			this.headers = h;
		}

		@Override
		public void run() {
			Log.v(LOG_TAG, "Downloading " + this.url.toString());
			HttpURLConnection c = null;
			InputStream is = null;
			BufferedOutputStream out = null;
			File tmp = null;
			try {

				// Created in the target's own directory, so the partial download never sits at the
				// target path and the final rename stays within that directory.
				tmp = File.createTempFile("async-download-" + this.url.toString().hashCode(),
										  "tmp", this.localFile.getParentFile());

				c = (HttpURLConnection)this.url.openConnection();
				if (headers != null) {
					for (String key : this.headers.keySet()) {
						Log.d(LOG_TAG, "Downloading with header: " + key);
						c.setRequestProperty(key, this.headers.get(key));
					}
				}

				long filesize = c.getContentLength();
				out = new BufferedOutputStream(new FileOutputStream(tmp));

				c.connect();
				int rcode = c.getResponseCode();
				Log.v(LOG_TAG, "Download response code " + rcode + " on " + this.url.toString());

				// Codes of 400 and above, and -1 for a response that is not valid HTTP, go to the
				// catch block, which deletes the temporary file and publishes an error.
				if (rcode >= 400 || rcode == -1) {
					throw new Exception("HTTP ERROR: " + rcode);
				}

				is = c.getInputStream();

				int bytes = 0;
				long ttlBytes = 0;
				byte[] buff = new byte[2048];

				while ((bytes = is.read(buff)) != -1) {
					ttlBytes += bytes;
					out.write(buff, 0, bytes);
					// Percent is bytes read over the reported content length; 1024 of 4096 bytes
					// gives 25.
					int val = (int)((((double)ttlBytes) / ((double)filesize)) * 100);
					if (val - lastProgress > 3) {
						publishProgress(this.url, this.localFile, val);
						this.lastProgress = val;
					}
				}
				out.flush();
				out.close();
				out = null;
				Log.v(LOG_TAG, "Download complete. Renaming file " + tmp.getPath() + " to " + this.localFile.getPath());
				tmp.renameTo(this.localFile);
				publishComplete(this.url, this.localFile);
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e(LOG_TAG, "Error Downloading: " + ex.toString());
				if (tmp != null) {
					tmp.delete();
				}
				publishError(this.url, this.localFile);
			} finally {
				try {
					// Drain any leftover response data before closing the stream
					if (is != null) {
						byte[] buff = new byte[2048];
						int bytes = 0;
						boolean lastLine = false;
						while ((bytes = is.read(buff)) != -1) {
							if (!lastLine) {
								Log.e(LOG_TAG, "Consumed leftover data");
								lastLine = true;
							}
						}
						is.close();
						is = null;
					}
					// Ensure file buffer is flushed to disk
					if (out != null) {
						out.close();
					}
				} catch (Throwable t) { }

				if (c != null) {
					c.disconnect();
				}
			}
		}
	}

}
