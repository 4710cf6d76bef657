package com.cyrazo.androidfree.today;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.cache.ResourceState.CoziDataType;
import com.cyrazo.androidfree.data.ListProvider;
import com.cyrazo.androidfree.model.ListInfo;
import com.cyrazo.androidfree.model.ListItem;
import com.cyrazo.androidfree.model.ListModel;
import com.cyrazo.androidfree.model.Model;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.PreferencesUtils.CoziPreference;
import com.cyrazo.androidfree.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for Today cards that show unchecked items from a list. Dismissed lists are stored as
 * id/version pairs, so a list reappears once its version grows past the stored one.
 */
public abstract class ListCard<T extends ListModel<S>, S extends ListItem> extends AbstractCard {

    protected View     	  	mView = null;
    protected List<S>    	mShownItems = null;
    protected T             mList = null;
    protected int           mNumListItems = -1;

    protected Map<String, String> mVersions;
    protected boolean       mEmptyList;
    protected String    	mPrevDismissedLists;
    protected String    	mPrevDismissedCard;
    protected boolean     	mUseIue;
    private boolean     	mDismissedIue;


    public ListCard(CoziTodayListView activity, CoziTodayListAdapter adapter) {
        super(activity, adapter);

    }

    /**
     * @return true if the card should be shown, false if it shouldn't
     */
    protected boolean setUpData(ListProvider<T, S> provider, CoziPreference dismissedListsKey, CoziPreference dismissedIueKey,
                                ResourceState.CoziDataType updateDataType) {

        // A recompute runs when there is no view yet, on a full refresh (null type), or when the
        // update is about this provider's item type. Any other update keeps the current card.
        if (mView == null || updateDataType == null || updateDataType.equals(provider.getListItemType()) ) {

            mVersions   = PreferencesUtils.delimitedStringToMap(PreferencesUtils.getString(mActivity,  dismissedListsKey,  ""));
            mNumListItems = -1;
            mView       = null;
            mUseIue     = false;
            mEmptyList  = true;
            List<ListInfo> allLists = provider.getLists();
            mList 		= provider.getDefaultList();

            // if the new account IUE is turned on, we need to display it and should stop processing here
            if (CoziTodayListView.NEW_ACCOUNT_IUE && PreferencesUtils.getBoolean(mActivity, dismissedIueKey, false) == false) {
                mUseIue = true;
                return true;
            }

            if (allLists == null || allLists.isEmpty()) {
                // there are no lists yet
                return false;
            }

            // first see if the default list changed
            T defaultList = mList;
            boolean isDefaultEmpty = true;
            // This assumes getDefaultList is non-null whenever getLists returned lists.
            List<Model> listItems = defaultList.getItems();

            if (listHasChanged(defaultList.getId(), defaultList.getVersion()) && !listItems.isEmpty()) {
                mShownItems = new ArrayList<S>();
                mNumListItems = listItems.size();

                // add unchecked items to shownItems
                for (int i = 0; i < mNumListItems; i++) {
                    S item = (S)listItems.get(i);
                    if (!item.isHeader() && !StringUtils.isNullOrEmpty(item.getText())) {
                        if (!item.isCompleted()) {
                            mShownItems.add(item);
                        } else  {
                            // A completed item means the list is not empty. The "add item" action
                            // is then replaced by "view".
                            isDefaultEmpty = false;
                        }
                    }
                }

                // if there is a list item with only headers or empty text, don't show it
                if (!mShownItems.isEmpty()) {
                    // mEmptyList stays true only if the default list has no completed items. The
                    // card shows unchecked items either way.
                    mEmptyList = isDefaultEmpty;
                    return true;
                }
            }

            // go through each list and use the first changed one that has unchecked items (not just headers)
            for (int i = 0; i < allLists.size(); i++) {
                if (listHasChanged(allLists.get(i).getId(), allLists.get(i).getVersion())) {
                	T currList  = provider.getList(allLists.get(i).getId());

                    // if there is a list item with only headers or empty text, don't show it
                    listItems = currList.getItems();
                    if (listItems.isEmpty()) continue;

                    mShownItems = new ArrayList<S>();
                    int listSize = listItems.size();
                    // add unchecked items to shownItems
                    for (int j = 0; j < listSize; j++) {
                    	S item = (S)listItems.get(j);
                        if (!item.isHeader() && !StringUtils.isNullOrEmpty(item.getText())) {
                            if (!item.isCompleted()) {
                                mShownItems.add(item);
                            } else  {
                                // This flag is set even when the list is later skipped for having
                                // no unchecked items. A completed item in any scanned list
                                // therefore switches the action to "view".
                                mEmptyList = false;
                            }
                        }
                    }

                    // the list had no items to show, try the next list
                    if (mShownItems.isEmpty()) continue;

                    mList           = currList;
                    mNumListItems   = listSize;
                    return true;
                }
            }

            // we'll get to here only if none of the changed lists contain an unchecked non-header item
            mShownItems = null;
            // Zero here, unlike the -1 set at the start, reports to analytics that no items were
            // shown.
            mNumListItems = 0;
            mEmptyList  = isDefaultEmpty;

            // show the default list card again if it changed
            return listHasChanged(defaultList.getId(), defaultList.getVersion());
        }

        return true;
    }

    private boolean listHasChanged(String id, int updateDate) {
        // A list with no id is never treated as changed. The stored version must be numeric, or
        // parseInt throws.
        return !StringUtils.isNullOrEmpty(id) ? (!mVersions.keySet().contains(id) || updateDate > Integer.parseInt(mVersions.get(id))) : false;
    }

    @SuppressLint("InflateParams")
	protected void setUpListCardView(int maxItems, int moreId, int addAction, int viewAction, int cdescId) {
        if (!mUseIue) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            mView = inflater.inflate(R.layout.cozi_today_list_card, null);

            // With nothing to show, the card becomes a title plus a single action button.
            if (mShownItems == null || mShownItems.isEmpty()) {
                ((View)mView.findViewById(R.id.list_card_data)).setVisibility(View.GONE);
                ((View)mView.findViewById(R.id.list_card_iue)).setVisibility(View.VISIBLE);
                ((View)mView.findViewById(R.id.list_card_iue_body)).setVisibility(View.GONE);

                TextView title = (TextView)mView.findViewById(R.id.list_card_iue_title);
                title.setText(mList  == null ?  mActivity.getString(R.string.button_main_todo) : mList .getTitle());

                TextView action = (TextView)mView.findViewById(R.id.list_card_action);
                action.setVisibility(View.VISIBLE);

                if (mShownItems == null || mShownItems.isEmpty()) {
                    if (mEmptyList) {
                        action.setText(mActivity.getString(addAction));
                        action.setContentDescription(mActivity.getString(R.string.cdesc_cozi_today_add_list_item));
                    } else {
                        action.setText(mActivity.getString(viewAction));
                        action.setContentDescription(mActivity.getString(R.string.cdesc_cozi_today_view_recent_list));
                    }
                }

                // The shopping or to-do content descriptions set here override the add/view
                // description chosen just above. This also dereferences mList, which is null when
                // no default list exists.
                if("SHOPPING_LIST_ITEM".equals(mList .getChildType().toString())){
                    title.setContentDescription(mActivity.getString(R.string.cdesc_cozi_today_shopping_list_title));
                    action.setContentDescription(mActivity.getString(R.string.cdesc_cozi_today_add_shopping_list_item));
                } else {
                    title.setContentDescription(mActivity.getString(R.string.cdesc_cozi_today_todo_list_title));
                    action.setContentDescription(mActivity.getString(R.string.cdesc_cozi_today_add_todo_list_item));
                }

                return;
            }

            ViewGroup container = ((ViewGroup)mView.findViewById(R.id.items));

            // fill in the cards main title
            ((TextView)mView.findViewById(R.id.list_card_title)).setText(mList .getTitle());

            // set the data visible and button to gone
            ((View)mView.findViewById(R.id.list_card_data)).setVisibility(View.VISIBLE);
            ((View)mView.findViewById(R.id.list_card_iue)).setVisibility(View.GONE);
            ((View)mView.findViewById(R.id.list_card_action)).setVisibility(View.GONE);

            // Shows the last maxItems items, plus a "+N more" row. If only one item would
            // overflow, all items are shown instead, so the card never says "+1". For example, 7
            // items with max 5 show items 2–6 and "+2".
            int itr = (mShownItems.size() <= maxItems + 1) ?  0 : mShownItems.size() - maxItems;
            for (int i = itr; i < mShownItems.size(); i++) {
                CoziTodayListView.addSimpleTextRow(inflater, container, R.layout.list_card_line, mShownItems.get(i).getText(), mActivity.getString(cdescId), true);
            }
            if (mShownItems.size() > maxItems+1) {
                CoziTodayListView.addSimpleTextRow(inflater, container, R.layout.calendar_card_extra_line,
                        mActivity.getString(moreId, mActivity.getString(R.string.message_cozi_today_plus) + " ", mShownItems.size() - maxItems), mActivity.getString(R.string.cdesc_more_list_items), true);
            }
        }
    }

    protected boolean onDismiss(CoziPreference dismissedLists, CoziPreference dismissedIue, CoziPreference dismissedCard, ListProvider<T, S> provider) {
        mDismissedIue = mUseIue;
        mPrevDismissedLists = PreferencesUtils.getString(mActivity, dismissedLists, null);
        PreferencesUtils.putBoolean(mActivity, dismissedIue, true);
        boolean hideCard = false;

        if (mUseIue) {
            mUseIue = false;

            // If we didn't show the IUE for an account with lists, then display the normal card
            hideCard = !setUpData((CoziDataType) null);
        } else {
            // Need to update this prior to resetting it otherwise on undo dismiss we would keep the dismiss and not show the card (or an older version of the card).
            mPrevDismissedLists = PreferencesUtils.getString(mActivity, dismissedLists, null);

            // store all the users list ids as dismissed if they don't already exist
            // this way if someone adds a new list, it will show up
            if (mVersions == null) mVersions = new HashMap<String, String>();
            String allVersions = PreferencesUtils.getString(mActivity, dismissedLists, "");
            if ("".equals(allVersions)) {
                // On first dismissal, every list's current version is recorded. Only lists added
                // or changed later will show again.
                for (ListInfo currInfo : provider.getLists()) {
                    mVersions.put(currInfo.getId(), "" + currInfo.getVersion());
                }
            } else {
                mVersions = PreferencesUtils.delimitedStringToMap(allVersions);
            }

            // and store any currently dismissed lists (which may be older than the ones we've shown)
            allVersions = "";
            for (String key : mVersions.keySet()) {
                // The string is rebuilt from mVersions; the shown list's pair appended below must
                // win when the string is parsed back into a map.
                allVersions = allVersions + key + "%@" + mVersions.get(key) + "%@";
            }

            if (mList  != null) {
                // Appended last so that the shown list's current version is the one that survives
                // parsing.
                allVersions = allVersions + mList .getId() + "%@" + mList .getVersion() + "%@";
            }
            PreferencesUtils.putString(mActivity, dismissedLists, allVersions);
            hideCard = true;
        }
        return hideCard;
    }

    protected void onUndoDismiss(CoziPreference dismissedLists, CoziPreference dismissedIue, CoziPreference dismissedCard) {
        // Undo re-enables the IUE only if the IUE was the card dismissed; any other dismissal
        // keeps it dismissed.
        PreferencesUtils.putBoolean(mActivity, dismissedIue, !mDismissedIue);
        PreferencesUtils.putString(mActivity, dismissedLists, mPrevDismissedLists);
        PreferencesUtils.putBoolean(mActivity, dismissedCard, mShownItems != null && !mShownItems.isEmpty());
    }


    @Override
    public View getView() {
        if (mView == null) {
            setUpView();
        }
        return mView;
    }

    @Override
    protected String getAnalyticsCardTitle() {
        return null;
    }

    @Override
    protected int getAnalyticsNumItems() {
        return mNumListItems;
    }


    // methods to be implemented by subclasses //
    public abstract void setUpView();

    @Override
    public abstract boolean setUpData(ResourceState.CoziDataType updateDataType);

    @Override
    public abstract boolean onDismiss();

    @Override
    public abstract void onUndoDismiss();

}
