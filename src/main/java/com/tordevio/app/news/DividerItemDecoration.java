/*
 * RecyclerView decoration that draws the theme's listDivider drawable after each child: below it
 * in vertical lists and to its right in horizontal ones. getItemOffsets reserves the divider's
 * intrinsic height or width after every item, and onDraw paints the divider into that space. When
 * the theme has no divider, both do nothing.
 */
package com.tordevio.app.news;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider between the rows of a linear RecyclerView, across the rows for
 * VERTICAL and between the columns for HORIZONTAL.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private final Drawable mDivider;
    private final int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        // May be null when the theme defines no listDivider; onDraw and getItemOffsets both check
        // for that.
        mDivider = a.getDrawable(0);
        a.recycle();
        // Only the two LinearLayoutManager orientation constants are accepted.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        boolean vertical = mOrientation == LinearLayoutManager.VERTICAL;
        // For vertical lists, start and end span the width inside the padding; for horizontal
        // lists, they span the height.
        int start = vertical ? parent.getPaddingLeft() : parent.getPaddingTop();
        int end = vertical ? parent.getWidth() - parent.getPaddingRight()
                : parent.getHeight() - parent.getPaddingBottom();
        // Only attached children are visited, and the last one also gets a divider.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (vertical) {
                // Starts just past the child's bottom margin, inside the reserved offset. For
                // example, a child bottom of 200, a margin of 8 and a 2px divider fill 208 to 210.
                int top = child.getBottom() + params.bottomMargin;
                mDivider.setBounds(start, top, end, top + mDivider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin;
                mDivider.setBounds(left, start, left + mDivider.getIntrinsicWidth(), end);
            }
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Reserves space after every item, the last one included.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
