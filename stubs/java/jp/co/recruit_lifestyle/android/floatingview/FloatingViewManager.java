/*
 * Each added view is wrapped in a DragFrame holding its own window LayoutParams; dragging moves
 * that window, and release reports the position to the listener.
 */
package jp.co.recruit_lifestyle.android.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FloatingView's FloatingViewManager (jp.co.recruit_lifestyle FloatingView, not served):
 * small and working, called members only. Each view floats in its own overlay window at the given
 * offset from the bottom left and can be dragged; a drag that ends over the lower tenth of the screen
 * (where the trash icon sits) finishes the floating view.
 */
public class FloatingViewManager {
    public static final int MOVE_DIRECTION_DEFAULT = 0;
    public static final int MOVE_DIRECTION_LEFT = 1;
    public static final int MOVE_DIRECTION_RIGHT = 2;
    public static final int MOVE_DIRECTION_NONE = 3;

    public static class Options {
        public int floatingViewX;
        public int floatingViewY;
        /**
         * moveDirection is never read in this stub, so a released view stays where it was dropped,
         * unlike the library, which by default moves it to the left or right screen edge.
         */
        public int moveDirection = MOVE_DIRECTION_DEFAULT;
    }

    private final Context mContext;
    private final FloatingViewListener mListener;
    private final WindowManager mWindowManager;
    private final List<View> mViews = new ArrayList<>();

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        mContext = context;
        mListener = listener;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /** The trash icon is not drawn here; its drop zone still works. */
    public void setActionTrashIconImage(int resId) {
    }

    public void addViewToWindow(View view, Options options) {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        params.x = options.floatingViewX;
        params.y = options.floatingViewY;
        FrameLayout frame = new DragFrame(mContext, params);
        frame.addView(view);
        mViews.add(frame);
        mWindowManager.addView(frame, params);
    }

    public void removeAllViewToWindow() {
        for (View view : mViews) {
            mWindowManager.removeViewImmediate(view);
        }
        mViews.clear();
    }

    private class DragFrame extends FrameLayout {
        private final WindowManager.LayoutParams mParams;
        private final int mSlop;
        private float mDownX, mDownY;
        private int mStartX, mStartY;
        private boolean mDragging;

        DragFrame(Context context, WindowManager.LayoutParams params) {
            super(context);
            mParams = params;
            mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mStartX = mParams.x;
                mStartY = mParams.y;
                mDragging = false;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mDragging = Math.abs(event.getRawX() - mDownX) > mSlop || Math.abs(event.getRawY() - mDownY) > mSlop;
            }
            return mDragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mParams.x = mStartX + (int) (event.getRawX() - mDownX);
                mParams.y = mStartY - (int) (event.getRawY() - mDownY);
                mWindowManager.updateViewLayout(this, mParams);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                boolean finishing = mDragging
                        && event.getRawY() > getResources().getDisplayMetrics().heightPixels * 0.9f;
                mListener.onTouchFinished(finishing, mParams.x, mParams.y);
                if (finishing) {
                    mListener.onFinishFloatingView();
                }
            }
            return true;
        }
    }
}
