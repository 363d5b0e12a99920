/*
 * Android service that uploads locally stored scanned documents to a backend one at a time on a
 * worker thread. It reports progress through a Handler to an optional UploadWatcher and to one
 * status-bar notification. onStartCommand, or a successful auth event, calls sendPrepareMessage,
 * which posts PREPARE_UPLOADING. The handler then posts START_UPLOADING, which starts a thread
 * running uploadNextDocument. That loop initializes each document, uploads its pending pages and
 * finalizes closed documents. Each step is a backend task whose callback releases a semaphore the
 * worker blocks on, so the steps run strictly in sequence.
 */
package com.tordevio.sdk.scanning;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.auth.event.DriveAxleAuthSucceededEvent;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.scanning.internal.task.BackendTask;
import com.tordevio.sdk.scanning.internal.task.BackendTaskEventListener;
import com.tordevio.sdk.scanning.internal.task.DocumentFinalizeTask;
import com.tordevio.sdk.scanning.internal.task.DocumentInitializeTask;
import com.tordevio.sdk.scanning.internal.task.DocumentPageUploadTask;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingService;

import dagger.Lazy;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.Semaphore;

import javax.inject.Inject;
import javax.inject.Named;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadService extends InjectingService {

  public class LocalBinder extends Binder {
		public UploadService getService() {
			return UploadService.this;
		}
	}

	/**
	 * These callbacks are invoked from handleMessage, so they run on the handler's thread rather
	 * than the upload thread.
	 */
	public interface UploadWatcher {
		void onBegin(Document document, DocumentStatus state);
		void onProgress(Document document, DocumentStatus state);
		void onComplete(Document document);
	}
	
	/**
	 * Message codes for msgHandler. UPLOAD_STARTED has no case in handleMessage, so it falls to
	 * the default branch.
	 */
	protected static final int START_UPLOADING = 1;
	protected static final int FINISH_UPLOADING = 2;
	protected static final int UPLOAD_PROGRESS = 3;
	protected static final int UPLOAD_STARTED = 4;
	protected static final int UPLOAD_COMPLETE = 5;
	protected static final int ERROR_UPLOADING = 6;
	protected static final int PREPARE_UPLOADING = 7;
	protected static final int UNFINISHED = 8;
	
	/**
	 * Sleep lengths in milliseconds: 5 s between retries of a still-open document, and 30 s for
	 * backoff after errors.
	 */
	protected static final int NORMAL_DELAY = 5000;
	protected static final int ERROR_DELAY = 30000;
	
	/**
	 * One ID is shared by all notifications, so each notify replaces the previous one and a logout
	 * cancels whichever is shown.
	 */
	protected static final int NOTIFICATION_ID = 0;
	/**
	 * Static, so the flag is shared by every instance of the service. It is set when
	 * sendPrepareMessage posts PREPARE_UPLOADING and cleared on FINISH_UPLOADING on the handler
	 * thread. While it is true, sendPrepareMessage starts nothing new.
	 */
	protected static boolean mCurrentlyUploading = false;
	
	private Logger LOG;
	
	@Inject protected AuthManager mAuthManager;
	@Inject protected Lazy<DocumentManager> mDocumentManager;
	@Inject protected EventBus mEventBus;
	@Inject protected SessionManager mSessionManager;
	
	@Inject @Named("progress-activity") protected Class mProgressActivity;
	
	@Inject protected RequestQueue mRequestQueue;
	@Inject protected IConfig mConfig;

	/**
	 * Remaining document count, refreshed in sendPrepareMessage and on each loop pass. It is used
	 * as the quantity for the pending-documents plural text.
	 */
	protected long mDocumentCount = 0;
	protected NotificationManager mNotificationManager;
	protected Notification mNotification;
	
	protected final IBinder mBinder = new LocalBinder();
	protected UploadWatcher mWatcher = null;
	/**
	 * Starts with zero permits, so each acquire blocks the worker until a task callback releases.
	 * Every onComplete and onError path below releases once; if a task calls neither, the worker
	 * waits indefinitely.
	 */
	protected final Semaphore mMutex = new Semaphore(0, true);
	
	/**
	 * Reset to true for each document. An initialize or page-upload error sets it to false, which
	 * ends the page loop and skips finalization for that pass.
	 */
	protected Boolean mShouldContinue = true;

  /**
   * If a semaphore wait is interrupted, uploadNextDocument exits before posting FINISH_UPLOADING
   * and the trace is only printed.
   */
  private Runnable uploadThread = new Runnable() {
		@Override
    	public void run() {
    		try {
    			Log.d("eleos-mobile-sdk.scan", "UploadService starting upload thread " 
    					+ Thread.currentThread().getName());
    			uploadNextDocument();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
	};
	
	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that constructs the
	 * service. Messages from the upload thread are therefore handled there.
	 */
	private final Handler msgHandler = new Handler() {
		
		// This first thread is never started; START_UPLOADING replaces it with a fresh one each
		// time.
		Thread threadHandle = new Thread(uploadThread);
		
		@Override
		public void handleMessage(Message msg) {
			Log.d("eleos-mobile-sdk.scan", "UploadService received a message:" + msg.toString() + ", "
    				+ msg.what);
			
			Intent notificationIntent = new Intent(UploadService.this, mProgressActivity);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(UploadService.this, 0, 
					notificationIntent, 0);
			
			// Only messages with a localUuid entry resolve a document. Empty messages such as
			// START_UPLOADING and FINISH_UPLOADING leave it null.
			Document document = null;
			if(msg.getData().containsKey("localUuid")) {
				document = mDocumentManager.get().findDocumentByLocalUuid(
						msg.getData().getString("localUuid"));
			}
			switch(msg.what) {
			case START_UPLOADING:
				threadHandle = new Thread(uploadThread);
				threadHandle.start();
				break;
			case FINISH_UPLOADING:
				mCurrentlyUploading = false;
				break;
			case PREPARE_UPLOADING:
				mCurrentlyUploading = true;
				// The START_UPLOADING message is queued behind this one, so the watcher's onBegin
				// runs before the upload thread starts.
				sendEmptyMessage(START_UPLOADING);
				if(mWatcher != null) {
					DocumentStatus status = new DocumentStatus(document,
							DocumentStatus.Status.PREPARING);
					mWatcher.onBegin(document, status);
				}
				break;
			case UPLOAD_PROGRESS:
				String content = getResources().getQuantityString(
						R.plurals.notification_content_pending_documents, 
						(int)mDocumentCount, (int)mDocumentCount);
				int percentage = msg.arg1;
				int page = msg.getData().getInt("page_number");
				// Skips the 0 % message sent from a page task's onBegin, so watchers see only real
				// progress, up to the final 100 %.
				if(mWatcher != null && percentage > 0) {
					DocumentStatus status = new DocumentStatus(document,
							DocumentStatus.Status.UPLOADING, percentage, page);
					mWatcher.onProgress(document, status);
				}
				break;
			case UPLOAD_COMPLETE:
				if(mWatcher != null) {
					mWatcher.onComplete(document);
				}
				Notification.Builder builder = new Notification.Builder(UploadService.this)
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.ic_holo_dark_custom_content_document)
					.setContentTitle(getString(R.string.notification_content_uploaded_title))
					.setContentText(getString(R.string.notification_content_uploaded_confirmation));
				mNotification = builder.build();
				addNotificationFlags(mNotification);
				mNotificationManager.notify(NOTIFICATION_ID, mNotification);
				break;
			case ERROR_UPLOADING:
				// Builds the title from the remaining count, e.g. mDocumentCount 3 gives the
				// plural form for 3. The watcher is also sent back to PREPARING.
				content = getResources().getQuantityString(
						R.plurals.notification_content_pending_documents, 
						(int)mDocumentCount, (int)mDocumentCount);
				if(mWatcher != null) {
					DocumentStatus status = new DocumentStatus(document,
							DocumentStatus.Status.PREPARING);
					mWatcher.onBegin(document, status);
				}
				Notification.Builder nbuilder = new Notification.Builder(UploadService.this)
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.ic_holo_dark_custom_content_document)
					.setContentTitle(content)
					.setContentText(getString(R.string.notification_content_pending_documents));
				mNotification = nbuilder.build();
				addNotificationFlags(mNotification);
				mNotificationManager.notify(NOTIFICATION_ID, mNotification);
				break;
			case UNFINISHED:
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		// stopSelf does not end onCreate, so the logger, event registration and notification
		// manager are still set up.
		if(mSessionManager.getAuthentication() == null) {
			stopSelf();
		}
		LOG = LoggerFactory.getLogger(UploadService.class);
		mEventBus.register(this);
		mNotificationManager = (NotificationManager)
			getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	@Override
	public void onDestroy() {
		mEventBus.unregister(this);
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("eleos-mobile-sdk.scan", "UploadService recieved a start notification");
		// With Drive Axle authentication already in place, upload starts at once. Otherwise an
		// auth request is made, and its success event reaches
		// onEvent(DriveAxleAuthSucceededEvent), which starts the upload.
		if(mSessionManager.getAuthentication() != null && 
				mSessionManager.getAuthentication().isDriveAxleAuthenticated()) {
			sendPrepareMessage();
		} else {
			mAuthManager.authenticateDriveAxle(mSessionManager.getAuthentication());
		}
		return Service.START_STICKY_COMPATIBILITY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	public void setWatcher(UploadWatcher w) {
		mWatcher = w;
	}
	
	/**
	 * EventBus delivers events to methods named onEvent by parameter type; registration happens in
	 * onCreate.
	 */
	public void onEvent(DriveAxleAuthSucceededEvent e) {
		sendPrepareMessage();
	}
	
	public void onEvent(LogoutEvent e) {
		mNotificationManager.cancel(NOTIFICATION_ID);
	}
	
	/**
	 * Sets the shared flag before posting, so a second call before the handler runs starts
	 * nothing. Nothing is posted when no documents remain.
	 */
	protected void sendPrepareMessage() {
		if(!mCurrentlyUploading) {
			mDocumentCount = mDocumentManager.get().remainingDocumentCount();
			if(mDocumentCount > 0) {
				Document doc = mDocumentManager.get().getNextDocument();
				Message msg = new Message();
				msg.what = PREPARE_UPLOADING;
				msg.getData().putString("localUuid", doc.getLocalUuid());
				mCurrentlyUploading = true;
				msgHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Loops until getNextDocument returns null. counter rises once per pass that did not hit an
	 * initialize or page error. For an unclosed document, the first 10 such passes (counter 0 to
	 * 9) sleep 5 s while a run is active; after that, each sleeps 30 s.
	 */
	protected void uploadNextDocument() throws InterruptedException {
		int counter = 0;
		Document doc;
		while((doc = mDocumentManager.get().getNextDocument()) != null) {
			Log.v("eleos-mobile-sdk.scan", mDocumentManager.get().remainingDocumentCount() + " documents remaining");
			Log.v("eleos-mobile-sdk.scan", "UploadService processing document: " + doc.toString());
			mShouldContinue = true;
			mDocumentCount = mDocumentManager.get().remainingDocumentCount();

			if(!doc.isInitialized()) {
				Log.v("eleos-mobile-sdk.scan", "Initializing document");
				initializeDoc(doc);
			} else {
				Log.v("eleos-mobile-sdk.scan", "Document already initialized; skipping");
			}
			// Reload the document to pick up changes made during initialization
			doc = mDocumentManager.get().findDocument(doc.getId(), true);
			
			// Each uploadPage call blocks until its task reports back; a page error clears
			// mShouldContinue and ends this loop.
			while(mShouldContinue) {
				DocumentPage nextPage = mDocumentManager.get()
						.getNextDocumentPage(doc);
				if(nextPage == null) {
					break;
				}
				Log.v("eleos-mobile-sdk.scan", "Next page to upload: " + nextPage);
				uploadPage(doc, nextPage);
			}

			Log.v("eleos-mobile-sdk.scan", "All current pages uploaded");
			// After an initialize or page error, the error callback has already held the worker
			// for 30 s. This pass then skips finalization, the counter and the purge.
			if(mShouldContinue) {
				// A closed, unfinalized document is finalized. An unclosed one is marked attempted
				// and retried after a sleep. A closed, finalized document needs nothing.
				if(doc.isClosed() && !doc.isFinalized()) {
					Log.v("eleos-mobile-sdk.scan", "Finalizing document");
					finalizeDoc(doc);
				} else if(!doc.isClosed()){
					Log.v("eleos-mobile-sdk.scan", "Document not yet closed; retrying");
					doc = mDocumentManager.get().setAttempted(doc);
					Message msg = new Message();
					// UNFINISHED is a no-op in the handler apart from the document lookup.
					msg.what = UNFINISHED;
					msg.getData().putString("localUuid", doc.getLocalUuid());
					msgHandler.sendMessage(msg);
					try {
						// fast sync for x number of cycles then go back to normal
						if(mCurrentlyUploading && counter < 10) {
							Thread.sleep(NORMAL_DELAY);
						} else {
							Thread.sleep(ERROR_DELAY);
						}
				    } catch (InterruptedException ex) {
				    }
				}

				counter++;
				// Runs after each pass that did not hit an initialize or page error, including
				// passes where finalization failed.
				mDocumentManager.get().purgeOrphanedDocuments();
			}
		}
		// Posted only when no next document remains, clearing mCurrentlyUploading on the handler
		// thread.
		msgHandler.sendEmptyMessage(FINISH_UPLOADING);
	}
	
	/**
	 * Calls perform, then blocks on the semaphore. onComplete stores the server uuid from the
	 * response. A response without a "uuid" string raises JSONException, which is reported as an
	 * error and stops this document's pages.
	 */
	protected void initializeDoc(final Document doc) throws InterruptedException {
		DocumentInitializeTask initializeTask = new DocumentInitializeTask(
				doc, mSessionManager.getAuthentication(), mConfig, mRequestQueue);
		
		initializeTask.perform(new BackendTaskEventListener() {
			@Override
			public void onBegin(BackendTask owner) {
				Message msg = new Message();
				msg.what = UPLOAD_STARTED;
				if(msg.getData() != null) {
					msg.getData().putString("localUuid", doc.getLocalUuid());
				}
				msgHandler.sendMessage(msg);
			}

			@Override
			public void onUpdate(BackendTask owner, int percentage) {
				// Do nothing for this event type
			}

			@Override
			public void onComplete(BackendTask owner, JSONObject response) {
				try {
					Document updatedDoc = mDocumentManager.get().setDocumentInitialized(doc,
							response.getString("uuid"));
					Log.d("eleos-mobile-sdk.scan", "Document UUID set to " + updatedDoc.getUuid());
					updatedDoc.refreshPages();
					List<DocumentPage> pages = updatedDoc.getPages();
					Log.d("eleos-mobile-sdk.scan", "Document has " + pages.size() + " pages.");
					LOG.info("DOCUMENT-UPLOAD - Document Initialized: " + updatedDoc.toString());
				} catch (JSONException e) {
					mShouldContinue = false;
					handleError(doc, e.getMessage());
				}
				// Released on both the success and the JSON-failure paths, so the worker always
				// resumes after onComplete.
				mMutex.release();
			}

			@Override
			public void onError(BackendTask owner, String message, boolean retryable) {
				LOG.info("DOCUMENT-UPLOAD - Document Initialize errored: " + doc.toString());
				handleError(doc, message);
				mShouldContinue = false;
				// Delaying the release on a separate thread keeps the worker blocked for
				// ERROR_DELAY, which serves as the backoff.
				new Thread(new Runnable() {
				    public void run() {
				    	try {
							Thread.sleep(ERROR_DELAY);
						} catch (InterruptedException e) {
						}
			    		mMutex.release();
				    }
				}).start();
			}
		});
		mMutex.acquire();
	}
	
	/**
	 * Posts progress as 0 at begin, the task's percentage during upload and 100 on completion, all
	 * tagged with the page number.
	 */
	protected void uploadPage(final Document doc, final DocumentPage page) throws InterruptedException {
		Log.d("eleos-mobile-sdk.scan", "Uploading page " + page + " for document " + doc.getUuid());
		DocumentPageUploadTask uploadTask = new DocumentPageUploadTask(
				doc, page, mSessionManager.getAuthentication(), mConfig, mRequestQueue);
		
		uploadTask.perform(new BackendTaskEventListener() {
			@Override
			public void onBegin(BackendTask owner) {
				Message msg = new Message();
				msg.what = UPLOAD_PROGRESS;
				msg.arg1 = 0;
				msg.getData().putString("localUuid", doc.getLocalUuid());
				msg.getData().putInt("page_number", page.getPageNumber());
				msgHandler.sendMessage(msg);
			}

			@Override
			public void onUpdate(BackendTask owner, int percentage) {
				Message msg = new Message();
				msg.what = UPLOAD_PROGRESS;
				msg.arg1 = percentage;
				msg.getData().putString("localUuid", doc.getLocalUuid());
				msg.getData().putInt("page_number", page.getPageNumber());
				msgHandler.sendMessage(msg);
			}

			@Override
			public void onComplete(BackendTask owner, JSONObject response) {
				Message msg = new Message();
				msg.what = UPLOAD_PROGRESS;
				msg.arg1 = 100;
				msg.getData().putString("localUuid", doc.getLocalUuid());
				msg.getData().putInt("page_number", page.getPageNumber());
				msgHandler.sendMessage(msg);
				LOG.info("DOCUMENT-UPLOAD - Page Uploaded: " + doc.toString());
				
				mMutex.release();
			}

			@Override
			public void onError(BackendTask owner, String message, boolean retryable) {
				Log.e("eleos-mobile-sdk.scan", message);
				LOG.info("DOCUMENT-UPLOAD - Page upload errored: " + doc.toString());
				handleError(doc, message);
				mShouldContinue = false;
				new Thread(new Runnable() {
				    public void run() {
				    	try {
							Thread.sleep(ERROR_DELAY);
						} catch (InterruptedException e) {
						}
			    		mMutex.release();
				    }
				}).start();
				
			}
		});
		mMutex.acquire();
	}

	/**
	 * Page data is refreshed and renumbered before the finalize task is built, so the task sees
	 * the current page order.
	 */
	protected void finalizeDoc(final Document doc) throws InterruptedException {
		doc.refreshPages();
		doc.updatePageNumbers();
		
		DocumentFinalizeTask finalizeTask = new DocumentFinalizeTask(
				doc, mSessionManager.getAuthentication(), mConfig, mRequestQueue);
		
		finalizeTask.perform(new BackendTaskEventListener() {
			@Override
			public void onBegin(BackendTask owner) {
				Log.v("eleos-mobile-sdk.scan", "Beginning finalization of " + owner.toString());
			}

			@Override
			public void onUpdate(BackendTask owner, int percentage) {
				// Do nothing for this event type
			}

			@Override
			public void onComplete(BackendTask owner, JSONObject response) {
				// The document is marked uploaded before its local page images are deleted and
				// UPLOAD_COMPLETE is posted.
				mDocumentManager.get().setUploaded(doc);
				doc.refreshPages();
				for(DocumentPage page : doc.getPages()) {
					page.getImageSet().deleteImages();
				}
				Message msg = new Message();
				msg.what = UPLOAD_COMPLETE;
				msg.getData().putString("localUuid", doc.getLocalUuid());
				msgHandler.sendMessage(msg);
				LOG.info("DOCUMENT-UPLOAD - Document finalized: " + doc.toString());
				mMutex.release();
			}

			// Unlike the other error paths, this one leaves mShouldContinue true, so the loop
			// still increments counter and purges after the 30 s wait.
			@Override
			public void onError(BackendTask owner, String message, boolean retryable) {
				Log.e("eleos-mobile-sdk.scan", "Error encountered: " + message);
				mDocumentManager.get().setAttempted(doc);
				doc.setAttempted();
				LOG.info("DOCUMENT-UPLOAD - Document finalize errored: " + doc.toString());
				
				handleError(doc, message);
				new Thread(new Runnable() {
				    public void run() {
				    	try {
							Thread.sleep(ERROR_DELAY);
						} catch (InterruptedException e) {
						}
			    		mMutex.release();
				    }
				}).start();
			}
		});
		mMutex.acquire();
	}
	
	/**
	 * Marks the document attempted and posts ERROR_UPLOADING, which refreshes the watcher and the
	 * pending notification.
	 */
	protected void handleError(Document document, String message) {
		mDocumentManager.get().setAttempted(document);
		Message msg = new Message();
		msg.what = ERROR_UPLOADING;
		msg.getData().putString("localUuid", document.getLocalUuid());
		msgHandler.sendMessage(msg);
	}

	private void addNotificationFlags(Notification notification) {
		// Assignment replaces any flags the builder set. The notification clears when tapped, and
		// the LED blinks 400 ms on, 1000 ms off.
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
		notification.ledOffMS = 1000;
		notification.ledOnMS = 400;
		notification.ledARGB = getResources().getColor(R.color.led_pending_upload);
		notification.tickerText = getString(R.string.notification_ticker_uploaded_documents);
	}
}
