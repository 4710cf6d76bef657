package com.cyrazo.android.today;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.lists.ListItems;
import com.cyrazo.android.activity.lists.ListOfLists;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.ListProvider;
import com.cyrazo.data.model.shopping.ShoppingList;
import com.cyrazo.data.model.shopping.ShoppingListItem;
import com.cyrazo.android.util.PreferencesUtils;

/**
 * This card will allow users to see items from their shopping list,
 * and add an item to the shopping list.
 *
 */
public class ShoppingCard extends ListCard<ShoppingList,ShoppingListItem> implements Card {
	/**
	 * Up to six items are shown with this limit, because "more" appears only from seven items.
	 */
	private static final int MAXIMUM_SHOPPING_LIST_ITEMS = 5;

	public ShoppingCard(CoziTodayListView activity, CoziTodayListAdapter adapter) {
		super(activity, adapter);
	}
	
	@Override
	public boolean setUpData(ResourceState.CoziDataType forceUpdateType) {
		return setUpData(ListProvider.getShoppingListProvider(mActivity), PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_SHOPPING_LIST, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_SHOPPING_IUE, forceUpdateType);
	}

	/**
	 * Any add or open action also dismisses the shopping intro. Without a current list, this falls
	 * back to the shopping list-of-lists screen.
	 */
	public void onAddShoppingItemClick(View view, boolean focus) {
		PreferencesUtils.putBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_SHOPPING_IUE, true);
		if (mList != null) {
			Intent intent = new Intent(mActivity, ListItems.class);
			intent.putExtra("listId", mList.getId());
			// focus is passed as "enableadd", so the add field is enabled only from the button
			// paths. A plain card click opens the list with focus false.
			intent.putExtra("enableadd", focus);
			intent.putExtra("cozi-data-type", mList.getChildType().name());
			intent.putExtra("ExtraCreationContext", "Cozi Today");
			mActivity.startActivity(intent);
		}
		else {
			mActivity.performListClick(ListOfLists.ListType.SHOPPING);
		}
	}

	@Override
	public void setUpView() {
		// The same string is used for the "add item" and "view recent" labels, so both empty
		// states show the add text. When the intro applies, the base call returns at once and the
		// intro layout below replaces it.
		super.setUpListCardView(MAXIMUM_SHOPPING_LIST_ITEMS, R.string.message_cozi_today_more, R.string.cozi_today_shopping_add_item, R.string.cozi_today_shopping_add_item, R.string.cdesc_shopping_list_item);

		// In intro mode the view is built entirely here. The base method leaves mView unchanged in
		// that case, so this inflate is what the card displays.
		if(mUseIue) {
			mView = mActivity.getLayoutInflater().inflate(R.layout.cozi_today_shopping_card_iue, null);
			View v = CoziTodayListView.createIueCard(mActivity, (ViewGroup)mView, mActivity.getString(R.string.cozi_today_iue_shopping_title),
					mActivity.getString(R.string.cozi_today_iue_shopping_message),
					mActivity.getString(R.string.cozi_today_iue_shopping_bullet1), null,
					mActivity.getString(R.string.cozi_today_iue_shopping_button), R.drawable.im_shopping_white_16dp);
			View button = v.findViewById(R.id.cozi_today_iue_card_button);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)	{ onAddShoppingItemClick(v, true); }
			});
			
			// Set the background color
			ClientConfigurationProvider configProvider = ClientConfigurationProvider.getInstance(mActivity);
			mView.setBackgroundColor(configProvider.getCoziTodayIueBackgroundColor());
		}else{
			ImageView shopping_icon = (ImageView) mView.findViewById(R.id.icon);
			CoziTodayListView.makeCardDot(R.drawable.im_shopping_white_16dp, shopping_icon, null, mActivity);
			
			View action_button = mView.findViewById(R.id.list_card_action);
			action_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This sets the same flag that onAddShoppingItemClick sets again at its start.
					PreferencesUtils.putBoolean(mActivity, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_SHOPPING_IUE, true);
					onAddShoppingItemClick(v, true); 
				}
			});
		}
	}

	/**
	 * Launches the shopping list
	 */
	@Override
	public void onCardClick() { onAddShoppingItemClick(mView, false); }
	
	/**
	 * onDismiss sets up the new effective value of COZI_TODAY_DISMISSED_LISTS as current version of all lists, except for "Shown" list,
	 * that is set to list version after removal of the aforementioned items list. If the card is shown later on for other lists, 
	 * the list that is shown can be easily selected based on the version.
	 */
	@Override
	public boolean onDismiss() {
		return super.onDismiss(PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_SHOPPING_LIST, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_SHOPPING_IUE, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_SHOPPING_CARD, 
						ListProvider.getShoppingListProvider(mActivity));
	}
	
	@Override
	public void onUndoDismiss() {
		super.onUndoDismiss(PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_SHOPPING_LIST, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_SHOPPING_IUE, PreferencesUtils.CoziPreference.COZI_TODAY_DISMISSED_SHOPPING_CARD);
	}

	@Override
	protected String getAnalyticsCardClickAction() {
		return "to Shopping";
	}
	
	
	@Override
	public String getAnalyticsCardSlot() {
		return "Shopping";
	}
}
