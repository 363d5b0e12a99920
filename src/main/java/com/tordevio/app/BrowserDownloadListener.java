/*
 * Handles WebView download requests for a fixed set of content types. onDownloadStart picks the
 * first DownloadType whose MIME type matches, ignoring case, and silently ignores all other types.
 * It then derives a file name, downloads into the app's external Downloads directory through the
 * SDK DownloadManager with the given headers, and shows a progress dialog. The download reports
 * back through a Handler whose messages update the dialog, open the finished file in a viewer
 * through FileProvider, or show an error alert.
 */
package com.tordevio.app;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.DownloadListener;

import com.tordevio.sdk.scanning.internal.DownloadManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.inject.InjectingApplication;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

public class BrowserDownloadListener implements DownloadListener {

  @Inject protected IConfig mConfig;
  protected DownloadManager downloader = new DownloadManager();
  protected Context context;
  protected Map<String, String> headers;
  protected DownloadType[] downloadTypes;

  public static class DownloadType {
    protected String mimeType;
    protected String extension;
    protected String name;

    public String getMimeType() {
      return mimeType;
    }

    public String getExtension() {
      return extension;
    }

    public String getName() {
      return name;
    }

    public DownloadType(String name, String mimeType, String ext) {
      this.name = name;
      this.mimeType = mimeType;
      extension = ext;
    }
  }

  public BrowserDownloadListener(
      DownloadType[] types, Context lctx, Map<String, String> lheaders) {
    // The application context must be an InjectingApplication, because the constructor casts it to
    // inject mConfig; any other Application class would throw ClassCastException.
    downloadTypes = types;
    context = lctx;
    headers = lheaders;
    ((InjectingApplication) context.getApplicationContext()).inject(this);
  }

  public boolean isExternalStorageWritable() {
    // Only MEDIA_MOUNTED counts as writable, so storage mounted read-only returns false.
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      return true;
    }
    return false;
  }

  @Override
  public void onDownloadStart(
      String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

    Log.d(mConfig.getTag(), "onDownloadStart: " + url);
    Log.d(mConfig.getTag(), "mime type: " + mimetype);
    // Types are tried in array order; the break at the end stops after the first match, whether or
    // not the download starts.
    for (DownloadType type : downloadTypes) {
      if (mimetype.equalsIgnoreCase(type.getMimeType())) {
        URL urlObj;
        try {
          urlObj = new URL(url);
        } catch (MalformedURLException e1) {
          // A URL that java.net.URL cannot parse ends the request with an alert and no download.
          SimpleAlert.showAlert(
              context, "Oops!", context.getString(R.string.help_malformedUrl));
          return;
        }
        if (isExternalStorageWritable()) {

          if (contentDisposition == null) contentDisposition = "";
          // Takes the quoted text after "filename=", or else the text up to whitespace or ';'. For
          // example, "attachment; filename=report.pdf; size=10" gives "report.pdf".
          Pattern filenameRegex = Pattern.compile("filename=(?:\"([^\"]*)\"|([^\\s;]+))");
          Matcher filenameMatcher = filenameRegex.matcher(contentDisposition);
          Log.d(mConfig.getTag(), "Content-Disposition: " + contentDisposition);
          String fname;
          if (filenameMatcher.find()) {
            fname =
                filenameMatcher.group(1) != null
                    ? filenameMatcher.group(1)
                    : filenameMatcher.group(2);
            Log.d(mConfig.getTag(), "Found and matched filename: \"" + fname + "\"");
          } else if (url.length() > 1) {
            fname = urlObj.getPath().substring(urlObj.getPath().lastIndexOf('/') + 1);
            Log.d(mConfig.getTag(), "Used URL filename of: \"" + fname + "\"");
          } else {
            fname = "primaldownload." + type.getExtension();
            Log.d(mConfig.getTag(), "Unable to find filename, using: \"" + fname + "\"");
          }
          // getName keeps only the last path part, so a header value of ../x.pdf becomes x.pdf.
          // Empty, . and .. fall back to primaldownload plus the type's extension; for example, a
          // URL path ending in / gives an empty name and takes this fallback.
          fname = new File(fname).getName();
          if (fname.length() == 0 || fname.equals(".") || fname.equals("..")) {
            fname = "primaldownload." + type.getExtension();
          }
          final File downloadedFile =
              new File(
                  context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fname);
          // The dialog is horizontal and determinate, so progress values are shown against its
          // default maximum of 100.
          final ProgressDialog progress = new ProgressDialog(context);
          progress.setTitle("Downloading");
          progress.setMessage("Fetching " + type.getName());
          progress.setIndeterminate(false);
          progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
          progress.show();

          // The no-argument Handler binds to the looper of the thread running onDownloadStart, so
          // the dialog and alerts are touched on that thread.
          downloader.download(
              urlObj,
              downloadedFile,
              headers,
              new Handler() {
                @Override
                public void handleMessage(Message msg) {
                  Uri path;
                  Intent intent;
                  switch (msg.what) {
                    case DownloadManager.DOWNLOAD_PROGRESS:
                      progress.setProgress(msg.arg1);
                      break;
                    case DownloadManager.DOWNLOAD_COMPLETE:
                      progress.dismiss();
                      // The authority must match a FileProvider declared in the manifest, and the
                      // file must lie in a path that provider shares, or getUriForFile throws
                      // IllegalArgumentException.
                      path = FileProvider.getUriForFile(context, "com.tordevio.app.fileprovider", downloadedFile);
                      intent = new Intent(Intent.ACTION_VIEW);
                      intent.setDataAndType(path, mimetype);
                      // The read grant lets the chosen viewer open the content URI; the original
                      // mimetype decides which apps can handle it.
                      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                      // When no app is installed for the type, an alert names the type instead of
                      // crashing.
                      try {
                        context.startActivity(intent);
                      } catch (ActivityNotFoundException e) {
                        SimpleAlert.showAlert(
                            context,
                            "Oops!",
                            String.format(
                                context.getString(R.string.help_noAppz), type.getName()));
                      }
                      break;
                    case DownloadManager.DOWNLOAD_ERROR:
                      progress.dismiss();
                      SimpleAlert.showAlert(
                          context,
                          "Oops!",
                          context.getString(R.string.help_errorDownloading));
                      break;
                  }
                }
              });

        } else { // can't write to external storage...
          SimpleAlert.showAlert(
              context, "Oops!", context.getString(R.string.help_noExternalStorage));
        }
        break;
      }
    }
  }
}
