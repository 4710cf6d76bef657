package com.cyrazo.android.home.lists.adapter;

/**
 * Interface that a recyclerview adapter implements to
 *  get notified about touch events
 **/
public interface ItemTouchHelperAdapter {
    /**
     * Recyclerview moves the item around
     * @param fromPosition Initial position of the item
     * @param toPosition Last position of the item
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * Item is removed from it's original location
     * @param position Recyclerview position of the item
     */
    void onItemDismiss(int position);

    /**
     * Called by the ItemTouchHelper when the user interaction with an element is over
     * and it also completed its animation.
     * If you are providing a custom UI for the elements, this will allow you to restore
     * them to the original state
     */
    void clearView();
}
