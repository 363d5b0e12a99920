/*
 * Shows one of three states in a single layout: a vertical list with divider lines, a progress
 * bar, or a text message. onCreateView finds the three views and adds the divider, and
 * onViewCreated then gives the list its layout manager. Only after both have run may the host call
 * showProgress, setAdapter or setMessage to switch which views are visible.
 */
package com.tordevio.app.videos;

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

/**
 * A fragment showing a list of videos, a progress bar or a message.
 */
public class VideoRecyclerFragment extends Fragment {
    private ProgressBar mProgress;
    private TextView mMessage;
    private RecyclerView mRecyclerView;

    public static VideoRecyclerFragment newInstance() {
        return new VideoRecyclerFragment();
    }

    public VideoRecyclerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
        mProgress = (ProgressBar) rootView.findViewById(R.id.video_list_progress);
        mMessage = (TextView) rootView.findViewById(R.id.video_list_message);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.video_recycler);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // setAdapter reads this layout manager, so it must be in place before setAdapter is
        // called.
        mRecyclerView.setLayoutManager(layoutManager);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Show the progress bar by hiding the other views
     */
    public void showProgress() {
        mRecyclerView.setVisibility(View.GONE);
        mMessage.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // Saves the layout manager's scroll state before swapping adapters and restores it last,
        // so replacing the data keeps the user's place instead of jumping back to the top.
        Parcelable recyclerViewState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setVisibility(View.VISIBLE);
        mMessage.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        mRecyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
    }

    /**
     * Set the message and make it visible. Also hides the list if it has no adapter.
     *
     * @param message the message to show
     */
    public void setMessage(String message) {
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
        // With an adapter already set the list stays visible alongside the message; only a
        // fragment with no adapter hides it.
        if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.setVisibility(View.GONE);
        }
        mProgress.setVisibility(View.GONE);
    }


}
