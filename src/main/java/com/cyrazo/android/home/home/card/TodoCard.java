/*
 * A Today-screen card for the to-do list, built on the shared ListCard logic with to-do–specific
 * providers, preference keys and strings. setUpData and the dismiss and undo methods pass the
 * to-do list provider and the three to-do preference keys to the ListCard versions. setUpView
 * either swaps in an introductory layout when mUseIue is set, or styles the list view with the
 * owner's colour and an action or checked-off message. Taps on the card, the intro button or the
 * empty-list button all go through onAddToDoItemClick.
 */
package com.cyrazo.android.home.home.card;

import static com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey.COZI_TODAY_DISMISSED_TODO_CARD;
import static com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey.COZI_TODAY_DISMISSED_TODO_IUE;
import static com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey.COZI_TODAY_DISMISSED_TODO_LIST;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.NavigationHandler;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.ListProvider;
import com.cyrazo.android.home.home.CoziTodayListAdapter;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.android.home.lists.ListsActivity;
import com.cyrazo.android.home.lists.detail.ListDetailActivity;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.model.todo.ToDoList;
import com.cyrazo.data.model.todo.ToDoListItem;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

public class TodoCard extends ListCard<ToDoList, ToDoListItem> implements Card {
    /**
     * Cap passed to the shared list view for how many to-do items the card lists.
     */
    private static final int MAXIMUM_TODO_LIST_ITEMS = 3;
    
    public TodoCard(TodayActivity activity, CoziTodayListAdapter adapter) {
        super(activity, adapter);
    }
    
    @Override
    public boolean setUpData(ResourceState.CoziDataType type) {
        ListProvider<ToDoList, ToDoListItem> listProvider = ListProvider.getToDoListProvider(mActivity);
        
        // Eligibility and the chosen list are decided by ListCard from this provider and the two
        // dismissal keys.
        return super.setUpData(listProvider, COZI_TODAY_DISMISSED_TODO_LIST, COZI_TODAY_DISMISSED_TODO_IUE, type);
    }

    /**
     * The focus flag is forwarded as the "enableadd" extra, so intro and empty-list taps pass true
     * and a plain card tap passes false.
     */
    public void onAddToDoItemClick(View view, boolean focus) {
        // Any path into adding an item marks the to-do introduction as dismissed, even when no
        // list exists.
        PreferencesUtils.putBoolean(mActivity, COZI_TODAY_DISMISSED_TODO_IUE, true);
        
        if (mList != null) {
            Intent addIntent = new Intent(mActivity, ListDetailActivity.class);
            addIntent.putExtra("listId", mList.getId());
            addIntent.putExtra("enableadd", focus);
            addIntent.putExtra("cozi-data-type", mList.getChildType().name());
            addIntent.putExtra("ExtraCreationContext", "Cozi Today");
            mActivity.startActivity(addIntent);
        } else {
            // With no current list, the user is sent to the to-do section of the lists screen
            // instead of a specific list.
            new NavigationHandler().performListClick(mActivity, ListsActivity.ListTypeEnum.TODO);
        }
    }
    
    @Override
    public void setUpView() {
        // The shared list view is set up first; the intro branch below then replaces mView with
        // its own layout.
        super.setUpListCardView(
                MAXIMUM_TODO_LIST_ITEMS, 
                R.string.message_cozi_today_more_to_do, 
                R.string.cozi_today_todo_add_item, 
                R.string.cozi_today_view_recent_list, 
                R.string.cdesc_todo_list_item);
        
        // The intro layout replaces the list layout entirely, so the dot and empty-list button
        // setup below are skipped.
        if (mUseIue) {
            mView = mActivity.getLayoutInflater().inflate(R.layout.cozi_today_todo_card_iue, null);
            View iueRoot = TodayActivity.createIueCard(
                    mActivity, 
                    (ViewGroup) mView, 
                    mActivity.getString(R.string.cozi_today_iue_todo_title), 
                    mActivity.getString(R.string.cozi_today_iue_todo_message), 
                    mActivity.getString(R.string.cozi_today_iue_todo_bullet1), 
                    null, 
                    mActivity.getString(R.string.cozi_today_iue_todo_button),
                    R.drawable.im_todo_white_16dp);
            
            iueRoot.findViewById(R.id.cozi_today_iue_card_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddToDoItemClick(v, true);
                }
            });
            
            // The intro card's background comes from client configuration, not the layout.
            ClientConfigurationProvider configuration = ClientConfigurationProvider.getInstance(mActivity);
            mView.setBackgroundColor(configuration.getCoziTodayIueBackgroundColor());
        } else {
            // Stays null, meaning no owner colour, when the list has no owner, the owner isn't
            // found, or the owner is the all-members entry.
            Integer color = null;
            if (mList != null && !StringUtils.isNullOrEmpty(mList.getOwnerId())) {
                AccountPersonProvider provider = AccountPersonProvider.getInstance(mActivity);
                HouseholdMember member = provider.getMember(mList.getOwnerId());
                if (member != null && !member.isAllMember()) {
                    color = ClientConfigurationProvider.getInstance(mActivity).getAttendeeColor(member.getColorIndex());
                }
            }
            
            TodayActivity.makeCardDot(
                    R.drawable.im_todo_white_16dp,
                    (ImageView) mView.findViewById(R.id.icon), 
                    color,
                    mActivity);
            
            View emptyListButton = mView.findViewById(R.id.list_card_action);
            
            // An empty list offers an add-item button; a list with no shown items but not empty
            // hides it and shows the checked-off message instead.
            if (mEmptyList) {
                emptyListButton.setOnClickListener(new View.OnClickListener() {
                    @Override 
                    public void onClick(View v) {
                        onAddToDoItemClick(v, true);
                    }
                });
            } else {
                emptyListButton.setVisibility(View.GONE);
                TextView iueBody = mView.findViewById(R.id.list_card_iue_body);
                iueBody.setText(mActivity.getString(R.string.cozi_today_todo_checked_off));
                iueBody.setContentDescription(mActivity.getString(R.string.cdesc_cozi_today_todo_checked_off));
                iueBody.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    public void onCardClick() {
        // Opens the list without focusing the add field.
        onAddToDoItemClick(mView, false);
    }

    @Override
    public boolean onDismiss() {
        // With nothing listed, dismissing hides the whole card, not just the current list.
        if (mShownItems == null || mShownItems.isEmpty()) {
            PreferencesUtils.putBoolean(mActivity, COZI_TODAY_DISMISSED_TODO_CARD, true);
        }
        
        // The card-level key is passed along so ListCard can handle the flag set above as well.
        return super.onDismiss(
                COZI_TODAY_DISMISSED_TODO_LIST,
                COZI_TODAY_DISMISSED_TODO_IUE,
                COZI_TODAY_DISMISSED_TODO_CARD,
                ListProvider.getToDoListProvider(mActivity));
    }

    @Override 
    public void onUndoDismiss() {
        super.onUndoDismiss(
                COZI_TODAY_DISMISSED_TODO_LIST,
                COZI_TODAY_DISMISSED_TODO_IUE,
                COZI_TODAY_DISMISSED_TODO_CARD);
    }

    @Override
    public String getAnalyticsCardSlot() {
        // Fixed analytics slot name for this card type.
        return "To Do";
    }

    @Override
    protected String getAnalyticsCardClickAction() {
        return "to To Do";
    }
}
