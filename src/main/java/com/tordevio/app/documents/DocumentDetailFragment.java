/*
 * Shows a sent document's summary and page list, loaded asynchronously: onCreate asks the
 * DocumentManager for details by URL, and the answer comes back over the EventBus as a
 * DocumentDetailsFetchedEvent. initView fills the header and list only once both the fetched
 * document and the inflated root view exist, so whichever of onCreateView and the event comes
 * second does the work. The ViewSwitcher then moves on to the content, while a
 * SynchronizeFailedEvent swaps in an error message instead. Page clicks go to the hosting activity
 * through Callbacks.
 */
package com.tordevio.app.documents;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.tordevio.app.Presenter;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.SentDocumentPage;
import com.tordevio.sdk.scanning.SentDocumentResponse;
import com.tordevio.sdk.scanning.event.DocumentDetailsFetchedEvent;
import com.tordevio.sdk.scanning.event.SynchronizeFailedEvent;
import com.tordevio.sdk.util.inject.InjectingListFragment;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;

import javax.inject.Inject;

/**
 * A fragment containing a list of {@link SentDocumentPage} objects.
 * Created from {@link SentDocumentResponse.SentDocument} fetched from arguments,
 * {@value #ARG_SENT_DOC_DETAILS_URL}
 */
public class DocumentDetailFragment extends InjectingListFragment {

	private static final String LOG_TAG = DocumentDetailFragment.class
			.getCanonicalName();
	public static final String ARG_SENT_DOC_DETAILS_URL = "ARG_SENT_DOC_DETAILS_URL";
	protected View mRootView;
	protected ViewSwitcher mSwitcher;
	protected SentDocumentResponse.SentDocument mDocument;
	protected TextView mConfirmationNumber;
	
	@Inject protected DocumentManager mDocumentManager;
	@Inject protected EventBus mEventBus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without the argument nothing is fetched and the view stays on the switcher's first
		// child.
		if (getArguments().containsKey(ARG_SENT_DOC_DETAILS_URL)) {
			mDocumentManager.fetchDetails(getArguments().getString(ARG_SENT_DOC_DETAILS_URL));
		}
	}

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement.
	 */
	public interface Callbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onItemSelected(SentDocumentPage page);
	}

	/**
	 * Never null: it holds the activity while attached and sDummyCallbacks otherwise, so a click
	 * arriving after detach calls a no-op instead of failing.
	 */
	private Callbacks mCallbacks;

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(SentDocumentPage page) {
		}
	};

	public DocumentDetailFragment() {
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A host that does not implement Callbacks fails at attach time rather than on the first
		// click.
		if (activity instanceof Callbacks) {
			mCallbacks = (Callbacks) activity;
		} else {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}
		// Registration happens in onAttach, which runs before onCreate, so the subscriber is in
		// place before fetchDetails can post its result; mEventBus must already be injected once
		// super.onAttach returns.
		mEventBus.register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = sDummyCallbacks;
		// Paired with the register call in onAttach so a detached fragment receives no further
		// events.
		mEventBus.unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_document_detail, container, false);
		mRootView = rootView;
		mSwitcher = (ViewSwitcher) mRootView.findViewById(R.id.layout_switcher);
		mSwitcher.setInAnimation(getActivity(), android.R.anim.fade_in);
		mSwitcher.setOutAnimation(getActivity(), android.R.anim.fade_out);
		// Covers a view recreated after the details already arrived; otherwise the event handler
		// calls initView later.
		if(mDocument != null) {
			initView();
		}
		return rootView;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		mCallbacks.onItemSelected((SentDocumentPage) getListAdapter().getItem(position));
	}
	
	protected void initView() {
		if(mDocument == null || mRootView == null) {
			// If either of the data pieces isn't there, return to a clean state.
			if(mSwitcher != null) mSwitcher.reset();
			return;
		}
		
		Presenter p = new Presenter(mRootView);
		
		p.setText(R.id.doc_type, mDocument.getDocumentTypeString());
		mConfirmationNumber = (TextView) mRootView.findViewById(R.id.confirmation_number);
		
		// Without a confirmation number its label, status icon and copy button are hidden too, so
		// nothing offers to copy an absent value.
		if(mDocument.getConfirmationNumber() != null) {
			p.setText(R.id.confirmation_number, mDocument.getConfirmationNumber());
		}
		else {
			p.hide(R.id.confirmation_number);
			p.hide(R.id.label_confirmation_number);
			p.hide(R.id.icon_status);
			p.hide(R.id.copy_button);
		}
		
		p.setOrHide(R.id.load_number, R.id.label_load_number, mDocument.getLoadNumber());
		
		// Pull the plurals from quantity text and set.
		String pageCount = getResources().getQuantityString(R.plurals.page_count, mDocument.getNumberOfPages().intValue(), mDocument.getNumberOfPages());
		// The page total both chooses the plural form and fills the format, so 1 gives the
		// singular string and 3 the plural one.
		p.setText(R.id.page_count, pageCount);
		
		if(mDocument.getLastSentTo() != null) {
			// The pattern gives month and day with no year and a 12-hour time with an AM/PM
			// marker; the sent date is hidden when there is no last recipient or it has no
			// timestamp.
			SimpleDateFormat sdf = new SimpleDateFormat("M/d h:mm a");				
			
			if(mDocument.getLastSentTo().getSentAt() != null)
				p.setText(R.id.sent_date, sdf.format(mDocument.getLastSentTo().getSentAt()));
			else
				p.hide(R.id.sent_date);
		}
		else {
			p.hide(R.id.sent_date);
		}
		
		// Row clicks are resolved through this adapter's getItem in onListItemClick.
		setListAdapter(new DocumentDetailAdapter(getActivity(), mDocument.getPages()));
		
		Button copy = (Button) mRootView.findViewById(R.id.copy_button);
		copy.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				saveToClipboard();
			}
		});
		mConfirmationNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveToClipboard();
			}
		});
		
		// Advances the switcher from its first child to the filled content.
		mSwitcher.showNext();
	}

	private void saveToClipboard() {
		// Copy the confirmation number to the clipboard.
		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		// Copies whatever text the confirmation TextView currently shows, as set by initView.
		ClipData clip = ClipData.newPlainText("Confirmation Number", mConfirmationNumber.getText().toString());
		clipboard.setPrimaryClip(clip);
		Analytics.logEvent(Analytics.DocumentEvent.DOCUMENT_DETAIL_COPY_CONFIRMATION);
		Toast.makeText(getActivity(), "Saved to clipboard.", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * May run before onCreateView; initView then returns early and onCreateView finishes the job
	 * once the root view exists.
	 */
	public void onEvent(DocumentDetailsFetchedEvent event) {
		this.mDocument = event.getDocument();
		initView();
	}
	
	/**
	 * Replaces the header and the progress view with the error message. A failure posted before
	 * the view exists is only logged.
	 */
	public void onEvent(SynchronizeFailedEvent event) {
		Log.d(LOG_TAG, "Synchronized failed.");
		if (mRootView == null) return;
		mRootView.findViewById(R.id.header).setVisibility(View.GONE);
		mRootView.findViewById(R.id.document_detail_progress).setVisibility(View.GONE);
		mRootView.findViewById(R.id.document_detail_error_message).setVisibility(View.VISIBLE);
	}
}
