/*
 * Swipe handling runs in onTouchEvent, and only after enableSwipeToDismiss. A down on a data row
 * records the row and starts a velocity tracker. A mostly horizontal move past the touch slop
 * becomes a swipe that moves and fades the row, and the up decides between sliding it out and
 * springing it back. A slid-out row goes to dismiss, which calls the callback and, if it returns
 * an Undoable, shows the undo popup. Only one popup and one Undoable exist at a time; the hide
 * runnable, the next dismissal or detaching clears them.
 */
package com.cyrazo.android.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyrazo.android.R;

/**
 * A list view whose rows can be swiped away. When a row is swiped off, the dismiss callback is told
 * the row's adapter position; an {@link Undoable} it returns is offered in a popup with an undo
 * button until the popup times out or the next row is dismissed.
 */
public class EnhancedListView extends ListView
{
    /** Told of each dismissed row; returns what undoes the dismissal, or null for no undo. */
    public interface OnDismissCallback
    {
        Undoable onDismiss(EnhancedListView listView, int position);
    }

    /** Puts a dismissed row back. */
    public static abstract class Undoable
    {
        public abstract void undo();
    }

    /** How undo is offered: one popup for the last dismissal. */
    public enum UndoStyle
    {
        SINGLE_POPUP
    }

    /** Which way rows may be swiped: START is left in a left-to-right layout. */
    public enum SwipeDirection
    {
        BOTH, START, END
    }

    /**
     * How long the undo popup stays, counted from the next touch or from when it is shown,
     * depending on setRequireTouchBeforeDismiss.
     */
    private static final int UNDO_HIDE_DELAY_MS = 5000;

    private OnDismissCallback mDismissCallback;
    private UndoStyle mUndoStyle = UndoStyle.SINGLE_POPUP;
    private SwipeDirection mSwipeDirection = SwipeDirection.BOTH;
    private boolean mSwipeEnabled;
    private boolean mRequireTouchBeforeDismiss = true;

    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    /**
     * The gesture's start point in view coordinates; all swipe distances are measured from here.
     */
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private View mSwipeView;
    /**
     * List position of the swiped row, headers included; INVALID_POSITION between gestures.
     */
    private int mSwipePosition = INVALID_POSITION;
    private VelocityTracker mVelocityTracker;

    private Undoable mUndoable;
    private PopupWindow mUndoPopup;
    /**
     * A single runnable instance, so removeCallbacks cancels the exact hide that postDelayed
     * queued.
     */
    private final Runnable mHideUndo = new Runnable() {
        @Override
        public void run() {
            hideUndoPopup();
        }
    };

    public EnhancedListView(final Context context)
    {
        this(context, null);
    }

    public EnhancedListView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public EnhancedListView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public void setDismissCallback(final OnDismissCallback dismissCallback)
    {
        mDismissCallback = dismissCallback;
    }

    public void enableSwipeToDismiss()
    {
        mSwipeEnabled = true;
    }

    public void setUndoStyle(final UndoStyle undoStyle)
    {
        mUndoStyle = undoStyle;
    }

    public void setSwipeDirection(final SwipeDirection swipeDirection)
    {
        mSwipeDirection = swipeDirection;
    }

    public SwipeDirection getSwipeDirection()
    {
        return mSwipeDirection;
    }

    /**
     * With true (the default) the undo popup starts to time out only once the list is touched
     * again; with false it times out from when it is shown.
     */
    public void setRequireTouchBeforeDismiss(final boolean requireTouchBeforeDismiss)
    {
        mRequireTouchBeforeDismiss = requireTouchBeforeDismiss;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev)
    {
        // Without swipe-to-dismiss the list behaves as a plain ListView.
        if (!mSwipeEnabled) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Each touch restarts the undo timeout while the popup shows, so the popup hides 5
                // seconds after the last touch down.
                if (mUndoPopup != null && mRequireTouchBeforeDismiss) {
                    removeCallbacks(mHideUndo);
                    postDelayed(mHideUndo, UNDO_HIDE_DELAY_MS);
                }
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwipePosition = pointToPosition((int) mDownX, (int) mDownY);
                // Headers, footers and points between rows are not swipeable; pointToPosition
                // gives INVALID_POSITION (-1) between rows, which is below any header count.
                boolean isRow = mSwipePosition >= getHeaderViewsCount()
                        && mSwipePosition < getCount() - getFooterViewsCount();
                // getChildAt counts from the first visible row, so the position is shifted by
                // getFirstVisiblePosition.
                mSwipeView = isRow ? getChildAt(mSwipePosition - getFirstVisiblePosition()) : null;
                if (mSwipeView != null) {
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(ev);
                }
                return super.onTouchEvent(ev);
            }
            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null) {
                    break;
                }
                mVelocityTracker.addMovement(ev);
                float deltaX = ev.getX() - mDownX;
                float deltaY = ev.getY() - mDownY;
                // A swipe starts only when horizontal travel passes the slop, vertical travel is
                // under half of the horizontal, and the direction is allowed. With a slop of 16,
                // moving 40 right and 15 down starts a swipe; 40 right and 25 down does not.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2
                        && isAllowed(deltaX)) {
                    mSwiping = true;
                    // From here on the parent may not intercept, so a scrolling parent cannot take
                    // over the swipe.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Cancels the press and the list's own scrolling.
                    MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (mSwiping) {
                    // Dragging back past the start in a disallowed direction holds the row at 0
                    // instead of moving it that way.
                    float offset = isAllowed(deltaX) ? deltaX : 0;
                    mSwipeView.setTranslationX(offset);
                    // The row fades with distance: at half the list width it is half transparent.
                    mSwipeView.setAlpha(Math.max(0f, 1f - Math.abs(offset) / getWidth()));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }
                if (mSwiping) {
                    mVelocityTracker.addMovement(ev);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float deltaX = ev.getX() - mDownX;
                    float velocityX = mVelocityTracker.getXVelocity();
                    float velocityY = mVelocityTracker.getYVelocity();
                    // A swipe dismisses when it travels more than half the width, or when it ends
                    // in a fast, mostly horizontal fling in the same direction as its travel. On a
                    // 1000-pixel list, a 600-pixel drag to the left dismisses whatever its speed.
                    boolean dismiss = Math.abs(deltaX) > getWidth() / 2f
                            || (Math.abs(velocityX) >= mMinFlingVelocity && Math.abs(velocityX) <= mMaxFlingVelocity
                                && Math.abs(velocityY) < Math.abs(velocityX) && (velocityX < 0) == (deltaX < 0));
                    dismiss = dismiss && isAllowed(deltaX);
                    if (dismiss) {
                        // The row slides a full list width out on the side it was dragged towards.
                        slideOut(mSwipeView, mSwipePosition, deltaX < 0 ? -getWidth() : getWidth());
                    } else {
                        mSwipeView.animate().translationX(0).alpha(1).setDuration(mAnimationTime);
                    }
                    // resetSwipe clears mSwipePosition, which is why slideOut was given the
                    // position as an argument.
                    resetSwipe();
                    // Returning without calling super keeps the list from seeing this up event.
                    return true;
                }
                // A tap or a vertical scroll also ends here and goes on to the list's own handling
                // below.
                resetSwipe();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (mSwipeView != null && mSwiping) {
                    mSwipeView.animate().translationX(0).alpha(1).setDuration(mAnimationTime);
                }
                resetSwipe();
                break;
            }
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAllowed(final float deltaX)
    {
        // In a right-to-left layout the start is on the right, so a positive deltaX points towards
        // the start.
        boolean towardsStart = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? deltaX > 0 : deltaX < 0;
        switch (mSwipeDirection) {
            case START:
                return towardsStart;
            case END:
                return !towardsStart;
            default:
                return true;
        }
    }

    private void resetSwipe()
    {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mSwiping = false;
        mSwipeView = null;
        mSwipePosition = INVALID_POSITION;
    }

    private void slideOut(final View view, final int position, final int toX)
    {
        view.animate().translationX(toX).alpha(0).setDuration(mAnimationTime).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The row view is recycled by the list, so it is put back before the data changes.
                view.setTranslationX(0);
                view.setAlpha(1);
                dismiss(position);
            }
        });
    }

    /** Runs the dismiss callback for the row at the given list position and offers its undo. */
    private void dismiss(final int position)
    {
        // The callback gets the adapter position: list position 3 with one header becomes 2.
        Undoable undoable = mDismissCallback.onDismiss(this, position - getHeaderViewsCount());
        // Any earlier popup is closed after the callback, so the previous dismissal's undo is
        // given up.
        hideUndoPopup();
        if (undoable != null) {
            showUndoPopup(undoable);
        }
    }

    private void showUndoPopup(final Undoable undoable)
    {
        mUndoable = undoable;
        View content = LayoutInflater.from(getContext()).inflate(R.layout.enhanced_list_undo_popup, null);
        content.findViewById(R.id.undo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Read before hideUndoPopup, which clears mUndoable.
                Undoable toUndo = mUndoable;
                hideUndoPopup();
                if (toUndo != null) {
                    toUndo.undo();
                }
            }
        });
        mUndoPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mUndoPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.enhanced_list_undo_background)));
        mUndoPopup.showAtLocation(this, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0,
                getResources().getDimensionPixelSize(R.dimen.enhanced_list_undo_popup_offset));
        // With the touch requirement on, the timeout starts only at the next touch down in
        // onTouchEvent.
        if (!mRequireTouchBeforeDismiss) {
            postDelayed(mHideUndo, UNDO_HIDE_DELAY_MS);
        }
    }

    private void hideUndoPopup()
    {
        // Also cancels any pending timeout, so a later popup is not hidden by an earlier timer.
        removeCallbacks(mHideUndo);
        if (mUndoPopup != null) {
            mUndoPopup.dismiss();
            mUndoPopup = null;
        }
        mUndoable = null;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Closes the popup window and cancels the timer before the list leaves its window.
        hideUndoPopup();
        super.onDetachedFromWindow();
    }
}
