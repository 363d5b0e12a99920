package jp.co.recruit_lifestyle.android.floatingview;

/** Stand-in for FloatingView's FloatingViewListener (jp.co.recruit_lifestyle FloatingView, not served): called members only. */
public interface FloatingViewListener {
    void onFinishFloatingView();

    void onTouchFinished(boolean isFinishing, int x, int y);
}
