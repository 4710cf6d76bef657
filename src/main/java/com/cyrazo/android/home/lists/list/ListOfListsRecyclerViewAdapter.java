/*
 * Feeds a RecyclerView with one back-to-school card followed by a card for each list fetched from
 * the ListProvider, and keeps that list order in step with drags and deletions. Because list cards
 * sit one row past the header, bind, move and delete all convert between list index and row
 * position by one. Each list card previews its first items, draws a colored dot and routes taps to
 * the listener or to a popup menu of view, edit and delete. Drag moves only reorder the in-memory
 * list, and the new order goes to the provider once, when the drag ends in clearView.
 */
package com.cyrazo.android.home.lists.list;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrazo.android.R;
import com.cyrazo.android.backtoschool.BackToSchoolListItem;
import com.cyrazo.android.backtoschool.BackToSchoolViewModel;
import com.cyrazo.android.backtoschool.analytics.LOCATION;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.ListProvider;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.android.home.lists.adapter.ItemTouchHelperAdapter;
import com.cyrazo.android.home.lists.adapter.ItemTouchHelperViewHolder;
import com.cyrazo.android.util.AccessibilityUtils;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.model.ListItem;
import com.cyrazo.data.model.ListModel;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.util.StringUtils;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ListModel} and makes a call to the
 * specified {@link ListOfListsFragment.OnListFragmentInteractionListener}.
 */
public class ListOfListsRecyclerViewAdapter extends RecyclerView.Adapter<ListOfListsRecyclerViewAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Lists in display order; replaced whole by dataUpdated and changed in place by onItemMove and
     * the delete dialog, so its order is what clearView saves; getItemCount treats null as empty.
     */
    private List<ListModel> mValues;
    private final ListOfListsFragment.OnListFragmentInteractionListener mListener;
    /**
     * Source of the lists and of the list type that picks icons and empty-state text, and the
     * target for reorder and delete calls.
     */
    private final ListProvider mListProvider;
    // Row 0 holds the back-to-school card (it shows itself only while a season campaign runs);
    // list i sits at row i + 1.
    private static final int TYPE_BACK_TO_SCHOOL = 1;
    /**
     * Handed only to the back-to-school card when its view is created.
     */
    private final BackToSchoolViewModel mBackToSchoolViewModel;

    /**
     * Loads the lists at once, so the first layout already has data.
     */
    public ListOfListsRecyclerViewAdapter(ListProvider listProvider, BackToSchoolViewModel backToSchoolViewModel, ListOfListsFragment.OnListFragmentInteractionListener listener) {
        mValues = listProvider.getFullLists(true, true);
        mListener = listener;
        mListProvider = listProvider;
        mBackToSchoolViewModel = backToSchoolViewModel;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row but the first gets type 0, which selects the list-card layout.
        return position == 0 ? TYPE_BACK_TO_SCHOOL : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_BACK_TO_SCHOOL) {
            View card = LayoutInflater.from(parent.getContext()).inflate(R.layout.bts_card, parent, false);
            // The card's content is set once here because onBindViewHolder returns early for row 0
            // and never rebinds it.
            BackToSchoolListItem.INSTANCE.setContentView(LOCATION.LISTS, card, true, mBackToSchoolViewModel);
            return new ViewHolder(card);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (position == 0) {
            return;
        }
        // Row 3, for example, binds mValues.get(2).
        holder.mItem = mValues.get(position - 1);
        // Both messages are hidden first because holders are recycled; only the zero-item branch
        // below turns one back on.
        holder.mActionTextView.setVisibility(View.GONE);
        holder.mBodyTextView.setVisibility(View.GONE);
        ViewGroup container = holder.mView.findViewById(R.id.items);
        // Clears preview rows left from the last bind, or rows would pile up on reuse.
        holder.mContainer.removeAllViews();
        holder.mTitleTextView.setText(holder.mItem.getTitle());
        // Shopping lists get a fixed shopping icon; other lists get a to-do icon tinted with the
        // owner's color.
        if (ResourceState.CoziDataType.SHOPPING_LIST == mListProvider.getListType()) {
            TodayActivity.makeCardDot(R.drawable.im_shopping_white_16dp, holder.mIcon, null, container.getContext());
        } else {
            // Stays null when the list has no owner id, the owner is not found, or the owner is
            // the all-members entry, and is passed to makeCardDot as null.
            Integer attendeeColor = null;
            if (!StringUtils.isNullOrEmpty(holder.mItem.getOwnerId())) {
                HouseholdMember person = AccountPersonProvider.getInstance(container.getContext()).getMember(holder.mItem.getOwnerId());
                if (person != null && !person.isAllMember()) {
                    attendeeColor = ClientConfigurationProvider.getInstance(container.getContext()).getAttendeeColor(person.getColorIndex());
                }
            }
            TodayActivity.makeCardDot(R.drawable.im_todo_white_16dp, holder.mView.findViewById(R.id.icon), attendeeColor, container.getContext());
        }

        //set up the mItem to list item mapping
        List<ListItem> items = holder.mItem.getItems();
        if (items != null && !items.isEmpty()) {
            // show up to four items, or three plus a "more" line
            int previewSize = items.size() <= 4 ? 4 : 3;
            int i = 0;
            while (i < items.size() && i < previewSize) {
                TodayActivity.addSimpleTextRow(LayoutInflater.from(container.getContext()), container, R.layout.list_card_line, items.get(i).getText(), null, true);
                ++i;
            }
            // Only reached with more than four items, so i is 3 here and the count shown is at
            // least 2.
            if (previewSize == 3) {
                TodayActivity.addSimpleTextRow(LayoutInflater.from(container.getContext()), container, R.layout.calendar_card_extra_line,
                        container.getContext().getString(R.string.message_cozi_today_more,
                                container.getContext().getString(R.string.message_cozi_today_plus) + " ",
                                items.size() - i
                        ),
                        container.getContext().getString(R.string.cdesc_more_list_items),
                        true);
            }
        } else if (items != null) {
            // Reached when the list has zero items: empty lists and shopping lists show the action
            // text, others show the body text; a null item list leaves both hidden.
            if (holder.mItem.isEmpty() || ResourceState.CoziDataType.SHOPPING_LIST == mListProvider.getListType()) {
                holder.mActionTextView.setVisibility(View.VISIBLE);
            } else {
                holder.mBodyTextView.setVisibility(View.VISIBLE);
            }
        }
        // The listener reads holder.mItem when clicked, so it opens whichever list the holder is
        // bound to at that moment.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.viewList(holder.mItem);
                }
            }
        });

        //set up the popup menu
        holder.mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v, holder.mItem);
            }
        });

        // The spoken description is the title just set above followed by the more-actions string.
        holder.mMenuButton.setAccessibilityDelegate(new AccessibilityUtils(
                holder.mTitleTextView.getText().toString() +
                        holder.mTitleTextView.getContext().getString(R.string.cdesc_more_action_list),
                null));
    }

    @Override
    public int getItemCount() {
        // The extra one is the header card, so even a null or empty list yields one row.
        return (mValues == null ? 0 : mValues.size()) + 1;
    }

    @Override
    public void onItemDismiss(int position) {
        // no op
    }

    /**
     * ItemTouchHelper calls this for each step of a drag; each step shifts one list entry in
     * memory without saving.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Refusing moves to or from row 0 keeps the header card first.
        if (fromPosition == 0 || toPosition == 0) {
            return;
        }
        // Converts rows to list indexes: a move from row 1 to row 3 removes index 0 and reinserts
        // it at index 2, while the notification uses the row numbers.
        ListModel prev = mValues.remove(fromPosition - 1);
        mValues.add(toPosition - 1, prev);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void clearView() {
        // Runs when a drag ends and saves the whole order once instead of per step.
        mListProvider.updateListModelOrder(mValues);
    }

    /**
     * Also wraps the header card, whose view holds the lookups below only as far as its layout has
     * those ids; the fields are used only for list cards.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public final View mView;
        public final TextView mTitleTextView;
        public final TextView mActionTextView;
        public final TextView mBodyTextView;
        public final ViewGroup mContainer;
        public final ImageView mIcon;
        public final ImageButton mMenuButton;
        /**
         * Set on each bind and read later by the click and menu listeners.
         */
        public ListModel mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mContainer = mView.findViewById(R.id.items);
            mTitleTextView = view.findViewById(R.id.list_card_title);
            mIcon = view.findViewById(R.id.icon);
            mMenuButton = view.findViewById(R.id.menu_button);
            mActionTextView = view.findViewById(R.id.list_card_action);
            mBodyTextView = view.findViewById(R.id.list_card_iue_body);
        }

        @Override
        public void onItemSelected() {
            // Marks the card selected while it is being dragged, and onItemClear removes the mark.
            mView.setSelected(true);
        }

        @Override
        public void onItemClear() {
            mView.setSelected(false);
        }
    }

    void dataUpdated() {
        // Reloads every list and redraws all rows, dropping any in-memory order that differs from
        // the provider.
        mValues = mListProvider.getFullLists(true, true);
        notifyDataSetChanged();
    }

    /**
     * Opens the per-list menu anchored to the tapped button; the chosen list is captured so the
     * actions apply to it even if the holder is rebound.
     */
    public void showMenu(View v, final ListModel listModel) {
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.view_list) {
                    mListener.viewList(listModel);
                    return true;
                } else if (itemId == R.id.edit_list) {
                    mListener.editList(listModel);
                    return true;
                } else if (itemId == R.id.delete_list) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(v.getContext());
                    dialogBuilder.setTitle(R.string.label_confirm_delete);
                    dialogBuilder.setMessage(R.string.message_confirm_delete_list);

                    dialogBuilder.setPositiveButton(R.string.button_delete, (dialog, whichButton) -> {
                        // The index is found before removal, and one is added for the header, so a
                        // list at index 2 is removed from row 3.
                        int position = mValues.indexOf(listModel);
                        mValues.remove(listModel);
                        notifyItemRemoved(position + 1);
                        // The row is removed from the screen before the provider delete is
                        // requested.
                        mListProvider.deleteList(listModel);
                    });

                    dialogBuilder.setNegativeButton(R.string.button_cancel, (dialog, whichButton) -> {
                    });

                    AlertDialog delDialog = dialogBuilder.create();
                    delDialog.show();

                    return true;
                }
                // Returning false for other menu ids leaves the click unhandled.
                return false;
            }

        });

        popup.inflate(R.menu.list_popup_menu);
        popup.show();
    }

}
