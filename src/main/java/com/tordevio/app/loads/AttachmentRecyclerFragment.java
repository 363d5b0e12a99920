/*
 * Holds a vertical RecyclerView plus a progress bar and a message view, and switches which of them
 * is shown. onCreateView finds the three views and adds a divider, and onViewCreated gives the
 * list a vertical LinearLayoutManager. showProgress, setAdapter and setMessage each change
 * visibility. setAdapter keeps the scroll position when the adapter is swapped, and setMessage
 * leaves the list visible if it already has an adapter. These methods rely on the views and the
 * layout manager, so they must run after onViewCreated.
 */
package com.tordevio.app.loads;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.app.news.DividerItemDecoration;

public class AttachmentRecyclerFragment extends Fragment {

	public static AttachmentRecyclerFragment newInstance() {
		return new AttachmentRecyclerFragment();
	}

	private RecyclerView mRecyclerView;
	private TextView mMessage;
	private ProgressBar mProgress;

	/**
	 * The framework recreates fragments through this public no-arg constructor.
	 */
	public AttachmentRecyclerFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_attachment_list, container, false);
		mProgress = (ProgressBar)rootView.findViewById(R.id.attachment_list_progress);
		mMessage = (TextView)rootView.findViewById(R.id.attachment_list_message);
		mRecyclerView = (RecyclerView)rootView.findViewById(R.id.attachment_recycler);
		mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
		return rootView;
	}


	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

		// setAdapter reads this layout manager, so it must not be called before this point.
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);

		super.onViewCreated(view, savedInstanceState);
    }
	
	public void showProgress(){
		mRecyclerView.setVisibility(View.GONE);
		mMessage.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
	}

	public void setAdapter(final RecyclerView.Adapter adapter){
		// Replacing the adapter resets the scroll position, so the layout manager's state is saved
		// first and restored once the new adapter is set; a list scrolled to row 12 stays there
		// after onResume rebuilds the adapter.
		final Parcelable recyclerViewState = mRecyclerView.getLayoutManager().onSaveInstanceState();
		mRecyclerView.setAdapter(adapter);
		mRecyclerView.setVisibility(View.VISIBLE);
		mMessage.setVisibility(View.GONE);
		mProgress.setVisibility(View.GONE);
		mRecyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
	}

	public void setMessage(String message){
		mMessage.setText(message);
		mMessage.setVisibility(View.VISIBLE);
		// When a list is already shown, the message appears alongside it instead of replacing it.
		if (mRecyclerView.getAdapter() == null) {
			mRecyclerView.setVisibility(View.GONE);
		}
		mProgress.setVisibility(View.GONE);
	}

}
