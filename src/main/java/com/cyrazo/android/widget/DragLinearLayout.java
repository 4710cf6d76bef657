/*
 * Each row's handle has a touch listener, and all of them share this layout's state: mDragged is
 * the row being moved and mLastY the last raw screen y. Each move translates the row, may swap it
 * with a neighbour by moving it in the child list, and may scroll the container. Lifting the
 * finger drops the translation, so the row settles in its new slot.
 */
package com.cyrazo.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A vertical LinearLayout whose rows can be reordered by dragging their handle: the row follows
 * the finger and trades places with a neighbour once it passes the neighbour's middle, so the
 * child order is the order the user sees. With a container ScrollView set, dragging near its top
 * or bottom edge scrolls it.
 */
public class DragLinearLayout extends LinearLayout {

    private ScrollView mContainerScrollView;
    /**
     * Only one row drags at a time; while this is set, move events from another row's handle are
     * ignored.
     */
    private View mDragged;
    private float mLastY;

    public DragLinearLayout(Context context) {
        super(context);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContainerScrollView(ScrollView scrollView) {
        mContainerScrollView = scrollView;
    }

    /** Adds the row at the end; dragging dragHandle moves it. */
    public void addDragView(View child, View dragHandle) {
        addView(child);
        setViewDraggable(child, dragHandle);
    }

    /** Makes a row that is already a child draggable by its handle. */
    @SuppressLint("ClickableViewAccessibility")
    public void setViewDraggable(final View child, View dragHandle) {
        dragHandle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View handle, MotionEvent event) {
                return onHandleTouch(child, event);
            }
        });
    }

    public void removeDragView(View child) {
        if (child == mDragged) {
            mDragged = null;
        }
        removeView(child);
    }

    private boolean onHandleTouch(View child, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragged = child;
                // Raw screen coordinates are used because the row itself moves under the finger,
                // which would shift any view-relative y.
                mLastY = event.getRawY();
                // Stops the scroll view from taking over the gesture as a scroll.
                requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragged != child) {
                    return false;
                }
                float dy = event.getRawY() - mLastY;
                mLastY = event.getRawY();
                child.setTranslationY(child.getTranslationY() + dy);
                swapWithNeighbour(child);
                scrollContainer(event.getRawY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the translation lets the row sit in the slot the swaps gave it.
                child.setTranslationY(0);
                mDragged = null;
                requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return false;
        }
    }

    /** Moves the row one place up or down once its centre passes a neighbour's centre. */
    private void swapWithNeighbour(View child) {
        int index = indexOfChild(child);
        float centre = child.getTop() + child.getTranslationY() + child.getHeight() / 2f;
        int target = -1;
        // A row moves at most one place per move event. For example, a row at index 2 whose centre
        // rises above the centre of index 1 moves to index 1.
        if (index > 0 && centre < centreOf(getChildAt(index - 1))) {
            target = index - 1;
        } else if (index < getChildCount() - 1 && centre > centreOf(getChildAt(index + 1))) {
            target = index + 1;
        }
        if (target >= 0) {
            View neighbour = getChildAt(target);
            // Keep the row under the finger: the new place shifts its top by the neighbour's height.
            float shift = target < index ? neighbour.getHeight() : -neighbour.getHeight();
            removeViewAt(index);
            addView(child, target);
            // Moving up past a 100-pixel neighbour raises the row's laid-out top by 100, so 100 is
            // added to the translation to keep the row in place.
            child.setTranslationY(child.getTranslationY() + shift);
        }
    }

    private static float centreOf(View view) {
        return view.getTop() + view.getHeight() / 2f;
    }

    private void scrollContainer(float rawY) {
        if (mContainerScrollView == null) {
            return;
        }
        int[] location = new int[2];
        mContainerScrollView.getLocationOnScreen(location);
        // The edge zone is one eighth of the height: an 800-pixel scroll view scrolls 25 pixels
        // per move event while the finger is within 100 pixels of its top or bottom.
        int edge = mContainerScrollView.getHeight() / 8;
        if (rawY < location[1] + edge) {
            mContainerScrollView.smoothScrollBy(0, -edge / 4);
        } else if (rawY > location[1] + mContainerScrollView.getHeight() - edge) {
            mContainerScrollView.smoothScrollBy(0, edge / 4);
        }
    }
}
