/*
 * Renders one list made of an optional header row, then rows for local documents showing upload
 * progress, then rows for sent documents. mHeaderOffset (0 or 1) shifts every position. The first
 * mLocalDocumentCount items after the header are treated as local Document objects and the rest as
 * SentDocument, so the supplied list must follow that order. Upload statuses live in a concurrent
 * map keyed by each document's local UUID. putDocumentStatus and removeDocumentStatus change that
 * map, and getStatus reads it with defaults. Each row view keeps a view holder in its tag, and a
 * recycled view is reused only when its tag holds the holder type that row needs.
 */
package com.tordevio.app.documents;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.tordevio.app.R;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentStatus;
import com.tordevio.sdk.scanning.SentDocumentResponse.SentDocument;
import com.tordevio.sdk.util.inject.InjectingArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

public class DocumentListAdapter extends InjectingArrayAdapter {

  private static final String LOG_TAG = DocumentListAdapter.class.getCanonicalName();

  @Inject protected ImageLoader mImageLoader;

  /**
   * Concurrent map, so statuses can be put or removed while rows are being bound. Keys are local
   * UUIDs, not positions.
   */
  protected ConcurrentHashMap<String, DocumentStatus> mDocumentStatuses = 
      new ConcurrentHashMap<String, DocumentStatus>();

  protected List mDocuments;
  protected int mLocalDocumentCount;
  protected LayoutInflater mInflater;
  /**
   * Is 1 while a submission is in progress and a header row leads the list, and 0 otherwise.
   */
  protected int mHeaderOffset;

  public DocumentListAdapter(Context context, List documents, int localCount, boolean submitting) {
    super(context, R.layout.list_item_document, documents);
    mDocuments = documents;
    mLocalDocumentCount = localCount;
    mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    Log.d(LOG_TAG, "Document count: " + documents.size() + ", " + localCount);

    // The offset is raised only when submitting. Otherwise it keeps the field default of 0.
    if (submitting) {
      mHeaderOffset = 1;
    }
  }

  public void updateData(List documents, int localCount, boolean submitting) {
    mLocalDocumentCount = localCount;
    if (submitting) {
      mHeaderOffset = 1;
    } else {
      mHeaderOffset = 0;
    }
    // With automatic notification off, clear and addAll don't each trigger a redraw, and a single
    // notifyDataSetChanged follows.
    setNotifyOnChange(false);
    clear();
    addAll(documents);
    notifyDataSetChanged();
  }

  public void putDocumentStatus(Document doc, DocumentStatus status) {
    mDocumentStatuses.put(doc.getLocalUuid(), status);
  }

  public void removeDocumentStatus(Document doc) {
    mDocumentStatuses.remove(doc.getLocalUuid());
  }

  @Override
  public int getCount() {
    // Adds the header row to every document, local and sent. With a header, 2 local and 3 sent
    // documents, the count is 1 + 5 = 6.
    int count = mHeaderOffset;
    if (mDocuments != null) {
      count += mDocuments.size();
    }
    return count;
  }

  @Override
  public Object getItem(int position) {
    // Undoes the header shift, so position 1 with a header reads index 0 of mDocuments.
    return mDocuments.get(position - mHeaderOffset);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view;
    // The optional header comes first, then local documents, then remote ones.
    if (position == 0 && mHeaderOffset > 0) {
      view = mInflater.inflate(R.layout.header_document_list, null);
      view.setEnabled(false);
      view.setClickable(false);
    } else if (position < (mLocalDocumentCount + mHeaderOffset)) {
      view = getLocalDocumentView(position, convertView, parent);
    } else {
      view = getRemoteDocumentView(position, convertView, parent);
    }
    return view;
  }

  public View getLocalDocumentView(int position, View convertView, ViewGroup parent) {
    Log.d(LOG_TAG, "getLocalDocumentView(): " + position);
    View rowView = convertView;
    LocalViewHolder holder;
    // Local and sent rows share the same recycler, so a view is reused only if its tag holds a
    // LocalViewHolder. Otherwise a progress row is inflated and its holder cached in the tag.
    if(rowView == null || rowView.getTag() == null || !(rowView.getTag() instanceof LocalViewHolder)){
      rowView = mInflater.inflate(R.layout.list_item_document_progress, null);
      holder = new LocalViewHolder();
      holder.documentType = ((TextView) rowView.findViewById(R.id.document_type));
      holder.status = ((TextView) rowView.findViewById(R.id.status));
      holder.loadNumberLabel = ((TextView) rowView.findViewById(R.id.label_load_number));
      holder.loadNumber = ((TextView) rowView.findViewById(R.id.load_number));
      holder.progressBar = ((ProgressBar) rowView.findViewById(R.id.progress_upload));

      rowView.setTag(holder);
    } else {
      holder = (LocalViewHolder) rowView.getTag();
    }

    // Positions in the local range must hold Document items, and positions in the sent range must
    // hold SentDocument items, or the casts fail.
    Document doc = (Document) getItem(position);
    // Falls back to a default status when none has been recorded for this document's UUID.
    DocumentStatus status = getStatus(doc);

    holder.documentType.setText(doc.getDocumentTypeString());

    holder.status.setText(status.getDescription());
    Log.d(LOG_TAG, "Status: " + status.getDescription());

    // Both the label and the value are hidden together, so a recycled row never shows a stale load
    // number.
    if (doc.getLoadNumber() != null) {
      holder.loadNumber.setVisibility(View.VISIBLE);
      holder.loadNumberLabel.setVisibility(View.VISIBLE);
      holder.loadNumber.setText(doc.getLoadNumber());
    } else {
      holder.loadNumber.setVisibility(View.GONE);
      holder.loadNumberLabel.setVisibility(View.GONE);
    }

    holder.progressBar.setProgress(status.getTotalProgress());
    holder.progressBar.setVisibility(View.VISIBLE);

    // Local rows are disabled and can't be clicked, so only sent documents respond to taps.
    rowView.setEnabled(false);
    rowView.setClickable(false);

    return rowView;
  }

  public View getRemoteDocumentView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;
    RemoteViewHolder holder;
    // Same reuse rule as for local rows, but it checks for a RemoteViewHolder.
    if(rowView == null || rowView.getTag() == null || !(rowView.getTag() instanceof RemoteViewHolder)){
      rowView = mInflater.inflate(R.layout.list_item_document, null);
      holder = new RemoteViewHolder();
      holder.thumbnail = (NetworkImageView) rowView.findViewById(R.id.image_thumbnail);
      holder.sentDate = ((TextView) rowView.findViewById(R.id.sent_date));
      holder.labelLoadNumber = ((TextView) rowView.findViewById(R.id.label_load_number));
      holder.loadNumber = ((TextView) rowView.findViewById(R.id.load_number));
      holder.confirmationNumber = ((TextView) rowView.findViewById(R.id.confirmation_number));
      holder.status = ((ImageView) rowView.findViewById(R.id.icon_status));
      holder.pageCount = ((TextView) rowView.findViewById(R.id.badge_page_count));
      holder.documentType = ((TextView) rowView.findViewById(R.id.document_type));
      holder.rescanIcon = ((ImageView) rowView.findViewById(R.id.icon_rescan));
      holder.rescanText = ((TextView) rowView.findViewById(R.id.rescan_text));

      rowView.setTag(holder);
    } else {
      holder = (RemoteViewHolder) rowView.getTag();
    }

    SentDocument doc = (SentDocument) getItem(position);

    ///////////////////////
    // ATTR - Image
    ////////////////////////
    holder.thumbnail.setDefaultImageResId(R.drawable.ic_holo_light_custom_content_document_large);
    // Volley's NetworkImageView shows the default drawable set above until the thumbnail loads.
    holder.thumbnail.setImageUrl(doc.getThumbnailUrl(), mImageLoader);

    ///////////////////////
    // ATTR - Load Number
    ////////////////////////
    if (doc.getLoadNumber() == null) {
      holder.labelLoadNumber.setVisibility(View.GONE);
      holder.loadNumber.setVisibility(View.GONE);
    } else {
      holder.labelLoadNumber.setVisibility(View.VISIBLE);
      holder.loadNumber.setVisibility(View.VISIBLE);
      holder.loadNumber.setText(doc.getLoadNumber());
    }

    ////////////////////////
    // ATTR - Document Type
    ////////////////////////
    holder.documentType.setText(doc.getDocumentTypeString());

    ///////////////////////////
    // ATTR - Sent Date
    ///////////////////////////
    SimpleDateFormat dateFormat = new SimpleDateFormat("M/d h:mm a");
    holder.sentDate.setText(dateFormat.format(doc.getCreatedAt()));

    /////////////////////////
    // ATTR - Primary Status
    /////////////////////////
    if (doc.getConfirmationNumber() != null) {
      holder.confirmationNumber.setVisibility(View.VISIBLE);
      holder.confirmationNumber.setText("Conf: " + doc.getConfirmationNumber());
    } else {
      holder.confirmationNumber.setText(doc.getDisplayStatus());
    }

    ///////////////////////////
    // ATTR - Rescan Status
    ///////////////////////////
    holder.rescanIcon.setVisibility(View.GONE);
    if (doc.getRescanRequestId() == null) {
      holder.rescanText.setVisibility(View.GONE);

      // Set the status
      if (doc.getLastSentTo() != null && "delivered".equals(doc.getLastSentTo().getLastTransmissionStatus())) {
        holder.status.setVisibility(View.VISIBLE);
        holder.status.setImageDrawable(rowView.getResources().getDrawable(R.drawable.ic_done_small));
        holder.status.setColorFilter(rowView.getResources().getColor(R.color.green),
           PorterDuff.Mode.SRC_IN);
      } else {
        holder.status.setVisibility(View.GONE);
      }

    } else {
      holder.rescanText.setVisibility(View.VISIBLE);
      holder.status.setVisibility(View.VISIBLE);
      holder.status.setImageDrawable(rowView.getResources().getDrawable(R.drawable.ic_warning_small));
      holder.status.setColorFilter(rowView.getResources().getColor(R.color.red),
         PorterDuff.Mode.SRC_IN);
    }

    ////////////////////////
    // ATTR - Page Count
    ////////////////////////
    holder.pageCount.setText(doc.getNumberOfPages().toString());

    return rowView;
  }

  /**
   * Looks up the status by local UUID. When none is stored, it builds one without saving it to the
   * map: UNFINISHED for a document that is not closed, PENDING for a closed one.
   */
  protected DocumentStatus getStatus(Document doc) {
    String uuid = doc.getLocalUuid();
    DocumentStatus status = mDocumentStatuses.get(uuid);
    if (status == null) {
      if (!doc.isClosed()) {
        status = new DocumentStatus(doc, DocumentStatus.Status.UNFINISHED);
      } else {
        status = new DocumentStatus(doc, DocumentStatus.Status.PENDING);
      }
    }
    return status;
  }

  /**
   * Caches the child views of a local progress row so rebinding skips findViewById.
   */
  static class LocalViewHolder {
    public TextView documentType;
    public TextView status;
    public TextView loadNumberLabel;
    public TextView loadNumber;
    public ProgressBar progressBar;
  }

  /**
   * Caches the child views of a sent-document row. Its type is what tells it apart from a local
   * row's tag when views are reused.
   */
  static class RemoteViewHolder {
    public NetworkImageView thumbnail;
    public TextView sentDate;
    public TextView labelLoadNumber;
    public TextView loadNumber;
    public TextView confirmationNumber;
    public TextView documentType;
    public ImageView status;
    public ImageView rescanIcon;
    public TextView rescanText;
    public TextView pageCount;
  }
}
