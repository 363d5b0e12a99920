package com.tordevio.app;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Lets a web page play its video full screen: the video view the page hands over is shown in the
 * video container while the page's own container is hidden, until the page or the back button
 * ends it.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {
    protected View mNonVideoView;
    protected ViewGroup mVideoView;
    protected View mCustomView;
    protected CustomViewCallback mCallback;

    public VideoEnabledWebChromeClient(View nonVideoView, ViewGroup videoView) {
        mNonVideoView = nonVideoView;
        mVideoView = videoView;
    }

    public boolean isVideoFullscreen() {
        return mCustomView != null;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCallback = callback;
        mNonVideoView.setVisibility(View.INVISIBLE);
        mVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        if (mCustomView == null) {
            return;
        }
        mVideoView.setVisibility(View.GONE);
        mVideoView.removeView(mCustomView);
        mNonVideoView.setVisibility(View.VISIBLE);
        mCustomView = null;
        if (mCallback != null) {
            mCallback.onCustomViewHidden();
            mCallback = null;
        }
    }

    /**
     * Leaves full screen if a video is shown. Returns true when it did, so the caller's back
     * handling stops there.
     */
    public boolean onBackPressed() {
        if (isVideoFullscreen()) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
