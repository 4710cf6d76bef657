package com.cyrazo.android.home.lists.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrazo.android.R;

/**
 * The callback that we needed to implement to get ItemTouchHelper API working.
 * This class simply dispatches these callback to the adapter and some other listeners
 * depending on the action.
 * By default, it implements onMove and if enabled an onSwipe with red background and
 * an X icon on the side the item is swiped from
 **/
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final Context mContext;
    private boolean mIsLongPressDragEnabled = true;
    private final ItemTouchHelperAdapter mAdapter;
    private final boolean mIsGridLayout;
    private boolean mIsSwipeEnabled;

    Drawable background;
    Drawable xMark;
    int xMarkMargin;
    boolean initiated;

    public ItemTouchHelperCallback(Context context,
                                   ItemTouchHelperAdapter adapter,
                                   boolean isGridLayout,
                                   boolean isSwipeEnabled) {
        mContext = context;
        mAdapter = adapter;
        mIsGridLayout = isGridLayout;
        mIsSwipeEnabled = isSwipeEnabled;
    }

    /**
     * Drawables and the margin are built lazily on the first swipe draw, so a callback that never
     * swipes never loads them.
     */
    private void init() {
        background = new ColorDrawable(Color.RED);
        xMark = ContextCompat.getDrawable(mContext, R.drawable.ic_delete_white_24dp);
        xMark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        xMarkMargin = (int) mContext.getResources().getDimension(R.dimen.ic_clear_margin);
        initiated = true;
    }

    /**
     * Enables or disables the ability to move items up and down.
     * <p>
     * Drag and Drop is enabled by default. If enabled, RecyclerView call
     * {@link ItemTouchHelperViewHolder#onItemSelected()} when the user drags a ViewHolder with
     * a long press, and {@link ItemTouchHelperViewHolder#onItemClear()} when the user ends the
     * interaction.
     * <p>
     * This is a shortcut to override {@link #isLongPressDragEnabled()}.
     *
     */
    public void setIsLongPressDragEnabled(boolean isLongPressDragEnabled) {
        mIsLongPressDragEnabled = isLongPressDragEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return mIsLongPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return mIsSwipeEnabled;
    }

    /**
     * Enables or disables the ability to swipe items out of the parent view.
     *
     */
    public void setIsSwipeEnabled(boolean isSwipeEnabled) {
        mIsSwipeEnabled = isSwipeEnabled;
    }

    /**
     * By default, for the grid layout, move up,down,left and right and for the normal layout
     * move only up and down so we only change the row.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grid layouts drag in all four directions, lists only vertically; swipe directions are
        // zero when swiping is off, which disables swipe.
        return makeMovementFlags(
                mIsGridLayout ? (ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN)
                        : (ItemTouchHelper.UP | ItemTouchHelper.DOWN),
                mIsSwipeEnabled ? ItemTouchHelper.START | ItemTouchHelper.END : 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Positions are adapter positions, so the adapter must reorder its data to match;
        // returning true tells ItemTouchHelper the move happened.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // We only want the active item to change
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Every view holder used with this callback must implement ItemTouchHelperViewHolder,
            // or this cast throws ClassCastException.
            ItemTouchHelperViewHolder itemViewHolder =
                    (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemSelected();
        }

        // Selection is reported before super runs; the idle state is skipped because it carries no
        // active view holder.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Same cast requirement as in onSelectedChanged: the holder must implement
        // ItemTouchHelperViewHolder.
        ItemTouchHelperViewHolder itemViewHolder =
                (ItemTouchHelperViewHolder) viewHolder;
        itemViewHolder.onItemClear();

        // the item is out of the original location and this method is where we are supposed to
        // reset the item's state
        mAdapter.clearView();
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        if (mIsSwipeEnabled && actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            View itemView = viewHolder.itemView;
            int position = viewHolder.getAdapterPosition();
            // position can be -1 = RecyclerView.NO_POSITION - during item animations when the item
            // needs to be deleted
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // init() runs here and not in the constructor, so drawables are only needed once swipe
            // drawing starts.
            if (!initiated) {
                init();
            }

            // draw red background
            if (dX < 0) {
                // Negative dX means a swipe to the left, so the red area runs from the right edge
                // back by the swipe distance; for dX = -120 it covers the last 120 pixels.
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);
            } else if (dX > 0) {
                background.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + (int) dX, itemView.getBottom());
                background.draw(c);
            }

            // draw x mark
            int itemHeight = itemView.getBottom() - itemView.getTop();
            int intrinsicWidth = xMark.getIntrinsicWidth();
            // Height is taken from the intrinsic width, so the icon is placed as a square.
            int intrinsicHeight = xMark.getIntrinsicWidth();

            // By default the icon sits at the right edge, inset by the margin; a right swipe moves
            // it to the left edge so it shows in the uncovered area.
            int xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
            int xMarkRight = itemView.getRight() - xMarkMargin;

            if (dX > 0) {
                xMarkLeft = itemView.getLeft() + xMarkMargin;
                xMarkRight = itemView.getLeft() + xMarkMargin + intrinsicWidth;
            }

            // Centres the icon vertically: for an item 100 high and an icon 24 high the top is 38
            // below the item's top.
            int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
            int xMarkBottom = xMarkTop + intrinsicHeight;
            xMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

            xMark.draw(c);
        }

        // super is called on every path except NO_POSITION, so the item view is still translated
        // by dX and dY.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY,
                actionState, isCurrentlyActive);
    }
}
