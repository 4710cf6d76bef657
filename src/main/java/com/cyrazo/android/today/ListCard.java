package com.cyrazo.android.today;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.ListProvider;
import com.cyrazo.data.model.ListInfo;
import com.cyrazo.data.model.ListItem;
import com.cyrazo.data.model.ListModel;
import com.cyrazo.android.util.PreferencesUtils;
import com.cyrazo.android.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for Today cards that show the open items of one list. A list is offered only when its
 * version is newer than the one stored at the last dismissal, so dismissing hides a list until it
 * changes again.
 */
public abstract class ListCard<T extends ListModel<S>, S extends ListItem> extends AbstractCard{
	protected String mPrevDismissedLists;
	protected String mPrevDismissedCard;
	
	protected Map<String, String> mVersions;
	protected View mView = null;
	protected List<S> mShownItems = null;
	protected T mList = null;
	protected boolean mEmptyList;
	protected int mNumListItems = -1;
	protected boolean mUseIue;
	private boolean mDismissedIue;
	
	
	public ListCard(CoziTodayListView activity, CoziTodayListAdapter adapter) {
		super(activity,adapter);
	}
	
	
	protected boolean setUpData(ListProvider<T,S> listProvider, PreferencesUtils.CoziPreference dismissList, PreferencesUtils.CoziPreference dismissIue, ResourceState.CoziDataType forceUpdateType) {
		boolean ret = false;
		List<ListInfo> listInfos;
		List<S> items;
		// A refresh of a view that is already built reports a change even when the refresh does
		// not touch this card's item type.
		if(mView != null && forceUpdateType != null ) { ret = true; }
		// Data is reloaded when no view exists yet, when the call is not a forced update, or when
		// the forced update is for this provider's item type. Any other forced update leaves the
		// current state as it is.
		if ((mView == null || forceUpdateType == null)|| (forceUpdateType.equals(listProvider.getListItemType()))){
			//get data from cache

			mVersions = PreferencesUtils.delimitedStringToMap(PreferencesUtils.getString(mActivity, dismissList, ""));
			mNumListItems = -1;
			mView = null;
			mUseIue = false;
			/**Assuming there is a default list.**/
			mEmptyList = true;

			listInfos = listProvider.getLists();
			mList = listProvider.getDefaultList();
			// The intro card takes priority over list content until its dismissal preference is
			// set. It returns before any list is scanned, so mShownItems keeps its earlier value.
			if(mActivity.NEW_ACCOUNT_IUE && !PreferencesUtils.getBoolean(mActivity, dismissIue, false)) {
				mUseIue = true;
				return true;
			}
			if (listInfos == null || listInfos.isEmpty()) { return false; }

			/**Go through default list.**/
			// Stays true while the default list has no completed items
			boolean defaultListEmpty = true;
			items = mList.getItems();
			// The default list is tried first. Headers and items with empty text are skipped. A
			// completed item marks the list as having had content, which switches the empty-state
			// button from "add" to "view recent".
			if (listHasChanged(mList.getId(), mList.getVersion()) && !items.isEmpty()) {
				mShownItems = new ArrayList<S>();
				mNumListItems = items.size();
				for (int i = 0; i < mNumListItems; i++) {
					ListItem item = items.get(i);
					if(!item.isHeader() && !StringUtils.isNullOrEmpty(item.getText())) {
						if(!item.isCompleted()) {
							mShownItems.add((S) item);
						}
						else { defaultListEmpty = false; }
					}
				}

				if(!mShownItems.isEmpty()) {
					mEmptyList = defaultListEmpty;
					return true;
				}
			}

			/**Go through all the other lists.**/
			for (int i = 0; i < listInfos.size(); i++) {

				// Each changed list is checked in provider order. The first one with open items
				// becomes mList, and that list may be the default list again. mEmptyList becomes
				// false if any scanned list has a completed item.
				if (listHasChanged(listInfos.get(i).getId(), listInfos.get(i).getVersion())) {

					T list = listProvider.getList(listInfos.get(i).getId());
					items = list.getItems();
					if (items.isEmpty()) { continue; }
					mShownItems = new ArrayList<S>();
					mNumListItems = items.size();
					for (int j = 0; j < mNumListItems; j++) {
						ListItem item = items.get(j);
						if(!item.isHeader() && !StringUtils.isNullOrEmpty(item.getText())) {
							if(!item.isCompleted()) {
								mShownItems.add((S) item);
							}
							else { mEmptyList = false; }
						}
					}

					if(!mShownItems.isEmpty()) {
						mList = list;
						return true;
					}
				} 
			}

			/**See if default list changed this update.**/
			mShownItems = null;
			mNumListItems = 0;
			mEmptyList = defaultListEmpty;
			if (listHasChanged(mList.getId(), mList.getVersion())) { ret = true; }
			else { ret = false; }

		}
		return ret;
	}

	private boolean listHasChanged(String listID, int version) {
		if(StringUtils.isNullOrEmpty(listID)) { return false; }

		// A list missing from the stored map counts as changed. The stored value must parse as an
		// int; for example, stored "3" with version 4 is changed, while version 3 is not.
		return (!mVersions.containsKey(listID) || version > Integer.parseInt(mVersions.get(listID)));
	}


	/**
	 * Sets up a list card.
	 * Put eligible list items (at most maxItems) into the card.  If there are more than maxItems requested,
	 * an extra line "More items" will be added.  If there are no items in the list yet, set the card
	 * up to be an invitation to the user to add an item, and change the text of an existing button.
	 * If the user has been using the app for a few days or has seen all of his "main" lists already,
	 * we may have a completely empty list, which means there's nothing to show here even for invitation.
	 * 
	 * @param maxItems Max number of items to show.
	 * @param moreTextID The text to use for the "More ___ Items" line when there are more items in a list than can be added to the card.
	 * @param addItemTextID The text to use for the "_____ Add An Item" button when adding items.
	 * @param viewRecentListID The text to use for the "View my recent list" button when viewing the previous list.
	 * @param description The content description used for each item line.
	 */
	protected void setUpListCardView(

			int maxItems, int moreTextID, int addItemTextID, int viewRecentListID, int description) {
		if(mUseIue) { return; }
		LayoutInflater inflater = mActivity.getLayoutInflater();

		mView = inflater.inflate(R.layout.cozi_today_list_card, null);

		// Empty state: the data section is hidden and the action button is labelled by mEmptyList.
		// The content description set here is then replaced by the shopping or to-do variant,
		// chosen by mList's child type.
		if(mShownItems == null || mShownItems.isEmpty()) {
			mView.findViewById(R.id.list_card_data).setVisibility(View.GONE);
			mView.findViewById(R.id.list_card_iue).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.list_card_iue_body).setVisibility(View.GONE);

			TextView iue_title = (TextView)mView.findViewById(R.id.list_card_iue_title);
			iue_title.setText(mList != null ? mList.getTitle() : mActivity.getString(R.string.button_main_todo));
			if(mActivity != null)
			{
				iue_title.setContentDescription(iue_title.getText().toString() + mActivity.getString(R.string.cdesc_header));
			}
			TextView iue_button = (TextView)mView.findViewById(R.id.list_card_action);
			iue_button.setVisibility(View.VISIBLE);
			if(mShownItems == null || mShownItems.isEmpty()) {
				if(mEmptyList) { 
					iue_button.setText(mActivity.getString(addItemTextID));
					iue_button.setContentDescription(mActivity.getString(R.string.cdesc_cozi_today_add_list_item));
				}
				else { 
					iue_button.setText(mActivity.getString(viewRecentListID));
					iue_button.setContentDescription(mActivity.getString(R.string.cdesc_cozi_today_view_recent_list));
				}
			}
			
			if(mList.getChildType().toString().equals("SHOPPING_LIST_ITEM")){
				iue_button.setContentDescription(mActivity.getString(R.string.cdesc_cozi_today_add_shopping_list_item));
			}else{
				iue_button.setContentDescription(mActivity.getString(R.string.cdesc_cozi_today_add_todo_list_item));
			}

			return;
		}

		ViewGroup view = (ViewGroup)mView.findViewById(R.id.items);
		TextView title = (TextView) mView.findViewById(R.id.list_card_title);
		title.setText(mList.getTitle());

		if(mView != null && mActivity != null)
		{
			mView.setContentDescription(mList.getTitle() + mActivity.getString(R.string.cdesc_header));
		}

		mView.findViewById(R.id.list_card_data).setVisibility(View.VISIBLE);
		mView.findViewById(R.id.list_card_iue).setVisibility(View.GONE);

		TextView action_button = (TextView) mView.findViewById(R.id.list_card_action);
		action_button.setVisibility(View.GONE);

		// When at most maxItems+1 items are open, all of them are shown instead of a "more" line
		// standing in for a single item. For example, with maxItems 5: 6 items show all 6; 8 items
		// show the last 5 plus "+3".
		int start = (mShownItems.size() <= maxItems + 1) ? 0 : mShownItems.size() - maxItems;
		for(int i = start; i < mShownItems.size(); ++ i) {
			CoziTodayListView.addSimpleTextRow(inflater, view, R.layout.list_card_line, 
					mShownItems.get(i).getText(), mActivity.getString(description), true);
		}

		if (mShownItems.size() > maxItems + 1) {
			CoziTodayListView.addSimpleTextRow(inflater, view, R.layout.calendar_card_extra_line, mActivity.getString(moreTextID,
					mActivity.getString(R.string.message_cozi_today_plus) + " ",
					mShownItems.size() - maxItems), mActivity.getString(R.string.cdesc_more_list_items), true);
		}
	}
	
	 protected boolean onDismiss(PreferencesUtils.CoziPreference dismissList, PreferencesUtils.CoziPreference dismissIue, PreferencesUtils.CoziPreference dismissCard, ListProvider<T,S> listProvider) {
		mDismissedIue = mUseIue;
		mPrevDismissedLists = PreferencesUtils.getString(mActivity, dismissList, null);
		// The intro is marked dismissed on every dismissal, not only when the intro card is the
		// one showing.
		PreferencesUtils.putBoolean(mActivity, dismissIue, true);

		// IUE handling, mUseIue is true when Dismiss is clicked from IUE
		if(mUseIue)	
		{
			mUseIue = false;
			// After the intro is dismissed, the card is set up again with real list data. The
			// dismissal succeeds only when that setup finds nothing to show.
			return setUpData(null) == false;
		}

		// The stored string is kept so onUndoDismiss can restore it.
		mPrevDismissedLists = PreferencesUtils.getString(mActivity, dismissList, null);
		if(mVersions == null) {
			mVersions = new HashMap<String,String>();
		}

		//Initializes mVersions with current versions of all lists, otherwise this gets executed with updated versions 
		String versions = PreferencesUtils.getString(mActivity, dismissList, "");
		// When nothing is stored, every list's current version is recorded, so all lists count as
		// seen until they change.
		if("".equals(versions)) {
			List<ListInfo> lists = listProvider.getLists();

			for (ListInfo list : lists) { mVersions.put(list.getId(),"" + list.getVersion()); }
		} else {
			mVersions = PreferencesUtils.delimitedStringToMap(versions);
		}

		// The string is in the form id%@version%@ repeated. It is rebuilt from mVersions, and the
		// shown list's current version is appended last, so that id can occur twice.
		versions = "";
		for (String list : mVersions.keySet()) { versions = versions + list + "%@" + mVersions.get(list) + "%@"; }
		if(mList != null ) { versions = versions + mList.getId() + "%@" + mList.getVersion() + "%@"; }
		PreferencesUtils.putString(mActivity, dismissList, versions );
		return true;
	}
	
	protected void onUndoDismiss(PreferencesUtils.CoziPreference dismissList, PreferencesUtils.CoziPreference dismissIue, PreferencesUtils.CoziPreference dismissCard) {
		// Restores the intro flag, leaving it false only when the intro card was the one
		// dismissed. The card flag is true only when items were showing.
		PreferencesUtils.putBoolean(mActivity, dismissIue, !mDismissedIue);
		PreferencesUtils.putString(mActivity, dismissList, mPrevDismissedLists) ;
		PreferencesUtils.putBoolean(mActivity, dismissCard, (mShownItems != null && !mShownItems.isEmpty()));
	}
	
	/**
	 * onDismiss sets up the new effective value of COZI_TODAY_DISMISSED_LISTS as current version of all lists, except for "Shown" list,
	 * that is set to list version after removal of the aforementioned items list. If the card is shown later on for other lists, 
	 * the list that is shown can be easily selected based on the version.
	 */
	@Override
	public abstract boolean onDismiss();
	
	@Override
	public abstract boolean setUpData(ResourceState.CoziDataType forceUpdateType) ;
	public abstract void setUpView();
	
	@Override
	public abstract void onUndoDismiss();

	@Override
	public View getView() {
		// The view is rebuilt on every call, so the caller receives a fresh view each time.
		setUpView();
		return mView;
	}

	@Override
	protected int getAnalyticsNumItems() {
		return mNumListItems;	
	}
	@Override
	protected String getAnalyticsCardTitle() {
		return null;
	}
}
