/*
 * Today card for the to-do list, built on the shared ListCard logic and using the to-do list
 * provider and the to-do dismissal preferences. setUpView lets ListCard build the standard view
 * with up to three items. It then swaps in an intro layout when mUseIue is set; otherwise it tints
 * the icon with the owner's colour and adjusts the action button for empty or fully checked-off
 * lists. Clicks open the detail screen of mList, or the to-do lists screen when there is no list.
 * Dismiss and undo pass the three to-do preference keys to ListCard.
 */
package com.cyrazo.android.today;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.home.lists.detail.ListDetailActivity;
import com.cyrazo.android.home.lists.ListsActivity;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.ListProvider;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.model.todo.ToDoList;
import com.cyrazo.data.model.todo.ToDoListItem;
import com.cyrazo.android.util.PreferencesUtils;
import com.cyrazo.android.util.StringUtils;

public class TodoCard extends ListCard<ToDoList, ToDoListItem> implements Card
{
	/**
	 * Upper bound on the items listed on the card; the rest are summarised by the "more to do"
	 * string.
	 */
	private static final int MAXIMUM_TODO_LIST_ITEMS = 3;
	
	public TodoCard(CoziTodayListView listView, CoziTodayListAdapter adapter)
	{
		super(listView, adapter);
	}

	@Override
	public boolean setUpData(ResourceState.CoziDataType type)
	{
		return super.setUpData(ListProvider.getToDoListProvider(mActivity),
				PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TODO_LIST,
				PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TODO_IUE, type);
	}
	
	/**
	 * Marks the to-do intro as dismissed before navigating, so reaching the list by any path ends
	 * the intro. iue is passed through as the "enableadd" extra, so the detail screen opens in add
	 * mode when it is true.
	 */
	public void onAddToDoItemClick(View view, final boolean iue)
	{
		PreferencesUtils.putBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TODO_IUE, true);
				
		if (mList != null)
        {
			Intent intent = new Intent(mActivity, ListDetailActivity.class);
			intent.putExtra("listId", mList.getId());
			intent.putExtra("enableadd", iue);
			intent.putExtra("cozi-data-type", mList.getChildType().name());
			intent.putExtra("ExtraCreationContext", "Cozi Today");
            mActivity.startActivity(intent);
        }
		else
        {
            // Without a loaded list, it falls back to the lists screen for the to-do type.
            mActivity.performListClick(ListsActivity.ListTypeEnum.TODO);
        }
	}
	
	@Override
	public void setUpView()
	{
		super.setUpListCardView(MAXIMUM_TODO_LIST_ITEMS, R.string.message_cozi_today_more_to_do, R.string.cozi_today_todo_add_item,
				R.string.cozi_today_view_recent_list, R.string.cdesc_todo_list_item);
		
        // Replaces the view that setUpListCardView just built with the intro layout. Its button
        // opens the list with adding enabled, and the background colour comes from the client
        // configuration.
        if(mUseIue)
        {
            mView = mActivity.getLayoutInflater().inflate(R.layout.cozi_today_todo_card_iue, null);
            CoziTodayListView.createIueCard(mActivity, (ViewGroup) mView,
            		mActivity.getString(R.string.cozi_today_iue_todo_title),
                    mActivity.getString(R.string.cozi_today_iue_todo_message),
                    mActivity.getString(R.string.cozi_today_iue_todo_bullet1),
                    null,
                    mActivity.getString(R.string.cozi_today_iue_todo_button),
                    R.drawable.im_todo_white_16dp).findViewById(R.id.cozi_today_iue_card_button)
            		.setOnClickListener(new View.OnClickListener()
            		{                                    
            			public void onClick(View view)
            			{
            				onAddToDoItemClick(view, true);
            			}
            		});
            ClientConfigurationProvider clientConfigurationProvider = ClientConfigurationProvider.getInstance(mActivity);
            mView.setBackgroundColor(clientConfigurationProvider.getCoziTodayIueBackgroundColor());
        }
        else
        {
        	ImageView icon = (ImageView) mView.findViewById(R.id.icon);
        	Integer color = null;
        	// Make the card color based on the member color
			if(mList != null && !StringUtils.isNullOrEmpty(mList.getOwnerId()))
			{
				AccountPersonProvider accountPersonProvider = AccountPersonProvider.getInstance(mActivity);
				HouseholdMember householdMember = accountPersonProvider.getMember(mList.getOwnerId());
				if(householdMember != null && !householdMember.isAllMember())
				{
					ClientConfigurationProvider clientConfigurationProvider = ClientConfigurationProvider.getInstance(mActivity);	
					color = clientConfigurationProvider.getAttendeeColor(householdMember.getColorIndex());							
				}
			}
            CoziTodayListView.makeCardDot(R.drawable.im_todo_white_16dp, icon, color, mActivity);
            View actionButton =  mView.findViewById(R.id.list_card_action);
            // There are three cases. An empty list makes the action button open the list in add
            // mode. A list with items but none shown hides the button and shows the checked-off
            // message. Otherwise the button is left as ListCard set it up.
            if (mEmptyList)
            {                
                actionButton.setOnClickListener(new View.OnClickListener()
                {                                    
                    public void onClick(View view)
                    {
                        onAddToDoItemClick(view, true);
                    }
                });        
            }
            else if (mShownItems == null || mShownItems.isEmpty())
            {
                actionButton.setVisibility(View.GONE);
                TextView message = (TextView) mView.findViewById(R.id.list_card_iue_body);
                message.setText(mActivity.getString(R.string.cozi_today_todo_checked_off));
                message.setContentDescription(mActivity.getString(R.string.cdesc_cozi_today_todo_checked_off));
                message.setVisibility(View.VISIBLE);
            }
        }
	}

	@Override
	public void onCardClick()
	{
		// A card tap opens the list without add mode, unlike the intro and empty-list buttons.
		onAddToDoItemClick(mView, false);
	}

	@Override
	public boolean onDismiss()
	{
		// When no items are shown, the whole card is also marked dismissed before the shared list
		// dismissal runs.
		if (mShownItems == null || mShownItems.isEmpty())
		{
			PreferencesUtils.putBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TODO_CARD, true);
		}
		return super.onDismiss(PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TODO_LIST, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TODO_IUE,
								PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TODO_CARD, ListProvider.getToDoListProvider(mActivity));
	}
	
	@Override
	public void onUndoDismiss()
	{
		super.onUndoDismiss(PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TODO_LIST, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TODO_IUE,
								PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_TODO_CARD);
	}

	@Override
	protected String getAnalyticsCardClickAction()
	{
		return "to To Do";
	}

	@Override
	public String getAnalyticsCardSlot()
	{
		return "To Do";
	}
}
