package com.cyrazo.androidfree.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.ListProvider;
import com.cyrazo.androidfree.model.ListItem;
import com.cyrazo.androidfree.model.Model;
import com.cyrazo.androidfree.model.ShoppingList;
import com.cyrazo.androidfree.model.ShoppingListItem;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of ViewListItems for Shopping Mode
 *
 */
public class ViewListItemsShoppingMode extends ViewListItems<ShoppingList, ShoppingListItem> {

    // this variable is to indicate that this activity is in the background,
    // thus we should pause our 60 second refreshes
    private boolean mPaused = false;

    /**
     * Override of superclass that animates any newly added items into the list
     */
    @Override
    public void dataUpdated() {
        super.dataUpdated();
        animateAddedItems();
    }

    @Override
    protected void setTitlebarSpacerVisibility() {
        // Don't draw the title bar spacer in shopping mode
    }

    /**
     * Post processing to add items into the list. Basically we are
     * animating them flying in from where the model was created all the way
     * to their final destination
     */
    private void animateAddedItems() {
        if (mItemsToAdd.size() > 0) {
            // get the height of one row
            int rowHeight = 0;
            // The first row after any header views is sampled as the row height; if none is laid
            // out yet the height stays 0, so every flying item starts at screen center and no
            // spacing is added.
            View rowView = getListView().getChildAt(getListView().getHeaderViewsCount());
            if (rowView != null) {
                rowHeight = rowView.getHeight() + getListView().getDividerHeight();
            }

            // determine were the window is vertically
            int centerScreenY = (getListView().getHeight()/2);
            // determine where the center of the components area is (for horizontal position parity will do)
            int viewStartY = (int)(centerScreenY-(mItemsToAdd.size()*(rowHeight*0.5)));

            // determine the range of visible list items
            int firstVisibleRow = getListView().getFirstVisiblePosition();
            // mAddIndex counts data rows without headers, while visible positions include them, so
            // the header count is subtracted before comparing against the top edge.
            int firstViewPosition = firstVisibleRow - getListView().getHeaderViewsCount();
            int lastVisibleRow = getListView().getLastVisiblePosition();

            // list to hold the animators
            final List<Animator> animators = new LinkedList<Animator>();

            // iterate through each item and animate it to its place
            for (int i = 0; i < mItemsToAdd.size(); i++) {
                ModelWrapper item = mItemsToAdd.get(i);

                // depending on where the item goes in the list, our animation differs
                // below conditions determine what animation to run (toss off top of screen,
                // move up or down, or toss off bottom of screen)
                int yStart = viewStartY+(i*rowHeight);
                int yEnd;
                int rowIndex = item.mAddIndex;
                // Items inserted above the visible window fly a full list height upward, off the
                // top, since there is no row on screen to aim at.
                if (rowIndex < firstViewPosition) {
                    // position before start, so put it off top of screen
                    // (below statement and final y adjustment)
                    yEnd = yStart-getListView().getHeight();
                } else if (rowIndex > lastVisibleRow - getListView().getHeaderViewsCount()) {
                    // in this case, put after the end of the screen, off the bottom
                    // (below statement and final y adjustment)
                    yEnd = yStart+getListView().getHeight();
                } else {
                    // in this case get the distance to where the row is to go
                    int wantedExpandChild = rowIndex-firstViewPosition;
                    // The child index uses firstViewPosition, which excludes header views like
                    // mAddIndex does; this lookup only lands in the visible range checked
                    // above.
                    ViewGroup addedRow = (ViewGroup)getListView().getChildAt(wantedExpandChild);
                    int[] screenLocation = new int[2];
                    addedRow.getLocationOnScreen(screenLocation);
                    // yEnd is a distance from yStart, not an absolute position: the row's screen
                    // top minus the start point.
                    yEnd = screenLocation[1] - yStart;
                }
                int startLocation[] = {0,yStart};

                // adjust the end Y position for the status bar and to nudge it in a bit
                yEnd -= getStatusBarHeight();
                // Each later item is nudged one further row down, matching the rows that earlier
                // inserts will push ahead of it.
                yEnd += (i*rowHeight);

                // create an animator for this item and add it to the list we will play
                // when all the animators are defined
                Animator animator = getAnimatorForItemMove(item, rowIndex, rowHeight, startLocation, yEnd);
                animators.add(animator);
            }

            // create a delay timer that we will delay the animations on the rows until
            Animator delayAnim = ValueAnimator.ofFloat(0, 1).setDuration(1000);

            // add a listener to the delay timer that will fire the animations when the timer finishes
            delayAnim.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {
                }

                public void onAnimationRepeat(Animator animation) {
                }

                // Expansion animators are appended to the same list as the move animators so both
                // play together in one set.
                public void onAnimationEnd(Animator animation) {
                    // now iterate over all the insert positions where we are going to expand the list
                    // and create an animator for each item in the list
                    for (int i = 0; i < mItemsToAdd.size(); i++) {
                        ModelWrapper item = mItemsToAdd.get(i);
                        // The second argument is the 1-based order of the item among those being
                        // added.
                        Animator animator = createExpandAnimatorForRow(item.mAddIndex, i+1);
                        if (animator != null) {
                            animators.add(animator);
                        }
                    }

                    // create an animation set and  add a listener to it that will
                    // add in our items to the array once animation has completed
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        public void onAnimationStart(Animator animation) {
                        }

                        public void onAnimationRepeat(Animator animation) {
                        }

                        public void onAnimationEnd(Animator animation) {
                            for (int i = 0; i < mItemsToAdd.size(); i++) {
                                ModelWrapper item = mItemsToAdd.get(i);
                                //Add the model into the array now
                                int addIndex = item.mAddIndex+i;
                                // Positions past the current end are appended instead of inserted,
                                // since insert needs an index within the adapter's range.
                                if (addIndex > (mAdapter.getCount()-1)) {
                                    mAdapter.add(item);
                                } else {
                                    mAdapter.insert(item, addIndex);
                                }
                            }

                            // finally clear out the animation additions
                            mItemsToAdd.clear();
                        }

                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    animatorSet.playTogether(animators);
                    animatorSet.setDuration(500);
                    animatorSet.start();
                }

                public void onAnimationCancel(Animator animation) {
                }
            });
            delayAnim.start();
        }
    }

    /**
     * Override of CoziListItemsActivity onCreate that hides the title bar
     * and the action bar in shopping mode
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Hide the title bar
        View titleBar = findViewById(R.id.title_bar_table);
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }

        // Get rid of action bar
        getSupportActionBar().hide();
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageView cartView = (ImageView)findViewById(R.id.shopping_mode_icon);

        ClientConfigurationProvider configProvider = ClientConfigurationProvider.getInstance(this);
        int accentColor = configProvider.getAccentColor();
        cartView.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        // Cleared before scheduling so the first refresh tick is not skipped after returning from
        // the background.
        mPaused = false;

        // create a refresher that we will use to refresh the view if it was onresume
        // at the top of some amount of time (our default is 60 seconds)
        final Handler handler = new Handler();
        // Each resume posts a new chain on a fresh Handler; a chain ends at its next tick once
        // mPaused is set, so pausing for under 60 seconds does not stop it, and a resume can leave
        // two chains running.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable re-posts itself only while active and with a provider, so a stopped
                // chain stays stopped.
                if (!mPaused && mProviderWrapper != null) {
                    mProviderWrapper.refreshList();
                    handler.postDelayed(this, 60000L);
                }
            }
        }, 60000L);

    }

    /**
     * onPause override for superclass. Used to stop the auto-refresh
     * for this activity
     */
    @Override
    public void onPause() {
        super.onPause();

        // the activity is going to the background so set the flag that stops updates
        mPaused = true;
    }

    /*
     * provides an implementation for providing the values in the list
     *
     */
    @Override
    protected void setupVars() {
        // define any vars we need here for layout
        mListItemsLayoutId = R.layout.shopping_mode;
        mListContentLayoutId = R.layout.shopping_mode_list_content;
        mRowLayoutId = R.layout.view_list_item_row;
        mNavIconId = R.drawable.navbar_shopping;
        setProvider(ListProvider.getShoppingListProvider(this));
        mEditClass = EditListShopping.class;
        mOrganizeListsClass = OrganizeListsShopping.class;
        mNoListLabel = R.string.label_no_list_shopping;
        mNoListButtonCaption = R.string.button_no_list_shopping;
        // Shopping mode keeps checked items at the bottom of the list.
        mCheckedAtBottom = true;
    }

    /**
     * Returns the user to the list items view that was called to create
     * this view
     * @param v
     */
    public void onShoppingCartClicked(View v) {
        // The button click is to exit shopping mode.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void setOwnerDot() {
        // This is the shopping list icon, which is hidden in Shopping Mode
        View icon = findViewById(R.id.icon);
        if (icon != null) {
            icon.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getAnalyticsBase() {
        return "Shopping";
    }

    @Override
    protected boolean useSponsorshipBar() {
        return true;
    }

    @Override
    public String getAdvertisingProductArea() {
        // Shopping mode supplies no advertising product area.
        return null;
    }

    @Override
    protected ListItem createNewTempModel(Model parent, String newItemName) {
        return new ShoppingListItem(parent, newItemName);
    }
}
