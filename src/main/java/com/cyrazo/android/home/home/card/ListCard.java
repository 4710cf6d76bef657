/*
 * Chooses which list a Today card shows and builds its view, shared by list cards that supply a
 * provider and preference keys. setUpData compares each list's version with the versions stored at
 * the last dismissal, prefers the default list, and falls back to any other changed list with open
 * items, leaving the result in mList, mShownItems, mNumListItems, mEmptyList and mUseIue. getView
 * then calls the subclass's setUpView, which relies on setUpListCardView to render those fields.
 * onDismiss writes current versions back to the preference setUpData reads, and onUndoDismiss
 * restores the values saved before dismissal.
 */
package com.cyrazo.android.home.home.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.ListProvider;
import com.cyrazo.android.home.home.CoziTodayListAdapter;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.data.model.ListInfo;
import com.cyrazo.data.model.ListItem;
import com.cyrazo.data.model.ListModel;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generic over a list model and its item type so the same selection logic serves any list
 * provider.
 */
public abstract class ListCard<T extends ListModel<S>, S extends ListItem> extends AbstractCard {
    protected View mView = null;
    /**
     * Open, non-header items with text, in list order; null when no card data was found.
     */
    protected List<S> mShownItems = null;
    protected T mList = null;
    /**
     * Total item count of the chosen list, headers and completed items included, reported to
     * analytics; 0 when nothing is shown and -1 before selection.
     */
    protected int mNumListItems = -1;
    /**
     * Cleared when a completed item is seen; setUpListCardView uses it to choose between the
     * add-item and view-list texts.
     */
    protected boolean mEmptyList;

    protected String mPrevDismissedCard;
    protected String mPrevDismissedLists;
    /**
     * Maps list id to stored version text, parsed from the lists preference; listHasChanged
     * compares against it.
     */
    protected Map<String, String> mVersions;
    /**
     * True when the intro card is shown instead of list data; setUpListCardView then does nothing
     * and the subclass builds the intro view.
     */
    protected boolean mUseIue;
    /**
     * Remembers whether the intro card was the one dismissed, for onUndoDismiss.
     */
    private boolean mDismissedIue;

    public ListCard(TodayActivity activity, CoziTodayListAdapter adapter) {
        super(activity, adapter);
    }

    public abstract boolean setUpData(ResourceState.CoziDataType type);

    public abstract void setUpView();

    protected boolean setUpData(ListProvider<T, S> provider, CoziPreferenceKey listsPref, CoziPreferenceKey iuePref, ResourceState.CoziDataType type) {
        // A view built since the last call is kept when the refresh is for another data type;
        // every other call resets the state and reselects, and mView stays null until getView
        // rebuilds it.
        if (null != mView && null != type && !type.equals(provider.getListItemType()))
            return true;

        mVersions = PreferencesUtils.delimitedStringToMap(PreferencesUtils.getString(mActivity, listsPref, ""));
        mNumListItems = -1;
        mView = null;
        mUseIue = false;
        T defaultList;
        mEmptyList = true;
        // whether the default list has no completed items
        boolean defaultListEmpty = true;
        List<ListInfo> lists = provider.getLists();

        // Preset to the default list (shopping or todo)
        defaultList = provider.getDefaultList();
        this.mList = defaultList;

        // if the new account IUE has not been dismissed, show IUE card only
        if (mActivity.newAccountIUE && !PreferencesUtils.getBoolean(mActivity, iuePref, false)) {
            // show iue card
            mUseIue = true;
            return true;
        } else
            // if there are no lists regardless, that's it; no card
            if (null != lists && !lists.isEmpty()) {
                mList = defaultList;
                List<S> tempItems = mList.getItems();

                // if the default list hasn't changed since last seen, or it's empty, look at the other lists.
                if (!listHasChanged(mList.getId(), mList.getVersion()) || tempItems.isEmpty()) {
                    // check to see if any other lists changed
                    for (int i = 0; i < lists.size(); i++) {
                        // The first other list that changed and has at least one open item with
                        // text wins; lists whose items are all completed only clear mEmptyList and
                        // the search goes on.
                        if (listHasChanged(lists.get(i).getId(), lists.get(i).getVersion())) {
                            T newList = provider.getList(lists.get(i).getId());
                            tempItems = newList.getItems();
                            if (!tempItems.isEmpty()) {
                                mShownItems = new ArrayList<>();
                                mNumListItems = tempItems.size();
                                for (int j = 0; j < mNumListItems; j++) {
                                    S tempItem = tempItems.get(j);
                                    // Headers and blank items are skipped entirely, so they count
                                    // as neither open nor completed.
                                    if (tempItem.isHeader() || StringUtils.isNullOrEmpty(tempItem.getText())) {
                                        continue;
                                    }
                                    if (!tempItem.isCompleted())
                                        mShownItems.add(tempItem);
                                    else mEmptyList = false;
                                }
                                if (!mShownItems.isEmpty()) {
                                    mList = newList;
                                    return true;
                                }
                            }
                        }
                    }
                    // otherwise no card.
                    mShownItems = null;
                    mNumListItems = 0;
                    mEmptyList = defaultListEmpty;
                    // With nothing to show, the card still appears when the default list itself
                    // changed. mEmptyList ends up true here because the default list's items were
                    // not scanned on this path.
                    return listHasChanged(mList.getId(), mList.getVersion());
                }
                // Reached when the default list changed and has items: its open items are
                // collected, and any completed one marks it as not empty.
                mShownItems = new ArrayList<>();
                mNumListItems = tempItems.size();
                for (int j = 0; j < mNumListItems; j++) {
                    S tempItem = tempItems.get(j);
                    if (tempItem.isHeader() || StringUtils.isNullOrEmpty(tempItem.getText())) {
                        continue;
                    }
                    if (!tempItem.isCompleted())
                        mShownItems.add(tempItem);
                    else defaultListEmpty = false;
                }
                // If every item in the default list is completed or blank, control falls through
                // to the search of the other lists below.
                if (!mShownItems.isEmpty()) {
                    mEmptyList = defaultListEmpty;
                    return true;
                }
            } else // no lists
                return false;
        //Switch to another changed list
        for (int i = 0; i < lists.size(); i++) {
            // Same selection as in the branch above, reached only when the default list changed
            // but has no open items.
            if (listHasChanged(lists.get(i).getId(), lists.get(i).getVersion())) {
                T newList = provider.getList(lists.get(i).getId());
                List<S> tempItems = newList.getItems();
                if (!tempItems.isEmpty()) {
                    mShownItems = new ArrayList<>();
                    mNumListItems = tempItems.size();
                    for (int j = 0; j < mNumListItems; j++) {
                        S tempItem = tempItems.get(j);
                        if (tempItem.isHeader() || StringUtils.isNullOrEmpty(tempItem.getText())) {
                            continue;
                        }
                        if (!tempItem.isCompleted())
                            mShownItems.add(tempItem);
                        else mEmptyList = false;
                    }
                    if (!mShownItems.isEmpty()) {
                        mList = newList;
                        return true;
                    }
                }
            }
        }

        //no other list to switch to
        mShownItems = null;
        mNumListItems = 0;
        mEmptyList = defaultListEmpty;
        // For example, a default list at version 4 against a stored 3 returns true, so the card
        // shows without items and with the action button.
        return listHasChanged(mList.getId(), mList.getVersion());
    }


    /**
     * Null or empty ids never count as changed. Otherwise an id with no stored entry, or a version
     * above the stored one, counts: with a list stored at 3, version 4 is changed and 3 is not.
     * The stored text must parse as an integer.
     */
    private boolean listHasChanged(String listId, int version) {
        if (StringUtils.isNullOrEmpty(listId)) {
            return false;
        } else {
            return !mVersions.containsKey(listId) || version > Integer.parseInt(mVersions.get(listId));
        }
    }

    /**
     * The subclass supplies the visible item limit, the format for the more row, both action texts
     * and the spoken description of each item.
     */
    protected void setUpListCardView(int numVisibleListItems, int moreMessageRes, int addItemRes, int viewListRes,
                                     int itemDescriptionRes) {
        // Does nothing for the intro card, leaving mView null for the subclass to fill.
        if (!mUseIue) {
            LayoutInflater layoutInflater = mActivity.getLayoutInflater();
            mView = layoutInflater.inflate(R.layout.cozi_today_list_card, null);
            if (null != mShownItems && !mShownItems.isEmpty()) {
                ViewGroup cardContents = mView.findViewById(R.id.items);

                //Set title
                TextView title = mView.findViewById(R.id.list_card_title);
                title.setText(mList.getTitle());

                //Appending the header string to title for talkback purpose
                if(mView!=null && mActivity!=null) {
                    mView.setContentDescription(mList.getTitle()+mActivity.getString(R.string.cdesc_header));
                }

                //Remove iue; add data
                mView.findViewById(R.id.list_card_data).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.list_card_iue).setVisibility(View.GONE);
                TextView addItemButton = mView.findViewById(R.id.list_card_action);
                addItemButton.setVisibility(View.GONE);

                // If only one item more than the visible count, show them all
                int start = 0;
                // One extra item is shown instead of a more row: with a limit of 5, six items are
                // all listed, while eight items list the last five (start 3) followed by a more
                // row counting 3.
                if (mShownItems.size() > numVisibleListItems + 1)
                    start = mShownItems.size() - numVisibleListItems;

                for (int i = start; i < mShownItems.size(); i++) {
                    TodayActivity.addSimpleTextRow(layoutInflater, cardContents, R.layout.list_card_line,
                            mShownItems.get(i).getText(), mActivity.getString(itemDescriptionRes), true);
                }

                // Otherwise only the last items are shown; add a more message.
                if (mShownItems.size() > numVisibleListItems + 1) {
                    // The more row text is formatted from moreMessageRes with the plus prefix and
                    // the hidden count as arguments.
                    String plus = mActivity.getString(R.string.message_cozi_today_plus) + " ";
                    addSimpleTextRowPlaceholder:
                    TodayActivity.addSimpleTextRow(layoutInflater, cardContents, R.layout.calendar_card_extra_line,
                            mActivity.getString(moreMessageRes, plus, mShownItems.size() - numVisibleListItems),
                            mActivity.getString(R.string.cdesc_more_list_items), true);
                }
            } else {
                //Remove data; add iue
                mView.findViewById(R.id.list_card_data).setVisibility(View.GONE);
                mView.findViewById(R.id.list_card_iue).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.list_card_iue_body).setVisibility(View.GONE);

                //Set title
                TextView iueTitle = mView.findViewById(R.id.list_card_iue_title);
                // Falls back to the to-do button label when no list was chosen.
                if (mList != null) {
                    iueTitle.setText(mList.getTitle());
                } else {
                    iueTitle.setText(mActivity.getString(R.string.button_main_todo));
                }

                //Appending the header string to title for talkback purpose
                if(iueTitle!=null && mActivity!=null)
                    iueTitle.setContentDescription(iueTitle.getText().toString()+ mActivity.getString(R.string.cdesc_header));

                // Show item write button depending on whether this list has items;
                // if it hasn't, say "walk me through adding shopping list item"
                // else say "view your recent shopping items".
                //
                // And we do not show action when there is data.
                TextView addItemButton = mView.findViewById(R.id.list_card_action);
                addItemButton.setVisibility(View.VISIBLE);

                // Do not have this changing of the button string when there is data
                if (mShownItems == null || mShownItems.isEmpty()) {
                    // The text depends on whether a completed item was seen during selection.
                    if (mEmptyList) {
                        addItemButton.setText(mActivity.getString(addItemRes));
                        addItemButton.setContentDescription(mActivity.getString(R.string.cdesc_cozi_today_add_list_item));
                    } else {
                        addItemButton.setText(mActivity.getString(viewListRes));
                        addItemButton.setContentDescription(mActivity.getString(R.string.cdesc_cozi_today_view_recent_list));
                    }
                }

                //Add content description for add button
                if (mList.getChildType().toString().equals("SHOPPING_LIST_ITEM")) {
                    addItemButton.setContentDescription(mActivity.getString(R.string.cdesc_cozi_today_add_shopping_list_item));
                } else {
                    addItemButton.setContentDescription(mActivity.getString(R.string.cdesc_cozi_today_add_todo_list_item));
                }
            }
        }
    }

    // Analytics.
    @Override
    protected int getAnalyticsNumItems() {
        // Reports mNumListItems, so -1 before the first setUpData and 0 when no items were picked.
        return mNumListItems;
    }

    @Override
    public abstract boolean onDismiss();

    protected boolean onDismiss(CoziPreferenceKey listsPref, CoziPreferenceKey iuePref,
                                CoziPreferenceKey cardPref, ListProvider<T, S> listProvider) {
        // Saved before anything changes so onUndoDismiss can restore the intro flag and the
        // previous list versions.
        mDismissedIue = mUseIue;
        mPrevDismissedLists = PreferencesUtils.getString(mActivity, listsPref, null);
        // Every dismissal marks the intro card as dismissed.
        PreferencesUtils.putBoolean(mActivity, iuePref, true);
        if (mUseIue) {
            mUseIue = false;
            // Dismissing the intro reselects data through the subclass's setUpData(null), where
            // the null type skips the early return; this returns true only when that finds nothing
            // to show.
            return !setUpData(null);
        }

        // the previous set of viewed lists
        mPrevDismissedLists = PreferencesUtils.getString(mActivity, listsPref, null);

        // adding version of the dismiss viewed lists
        if (null == mVersions)
            mVersions = new HashMap<>();
        // If the stored text is empty, every current list's version is recorded so each counts as
        // seen; otherwise mVersions is reloaded from the stored text, replacing the copy made by
        // setUpData.
        String viewedListsStr = PreferencesUtils.getString(mActivity, listsPref, "");
        if ("".equals(viewedListsStr)) {
            List<ListInfo> lists = listProvider.getLists();

            for (ListInfo list : lists)
                mVersions.put(list.getId(), "" + list.getVersion());
        } else
            mVersions = PreferencesUtils.delimitedStringToMap(viewedListsStr);

        // updating the viewed lists with the latest viewed lists.
        viewedListsStr = "";
        for (String id : mVersions.keySet()) {
            // The string is rebuilt from mVersions, and the shown list is appended last so that
            // its pair wins when parsed again. Example: "a%@3%@" plus the shown list a at 4 gives
            // "a%@3%@a%@4%@".
            viewedListsStr += id + "%@" + mVersions.get(id) + "%@";
        }
        if (null != mList) {
            viewedListsStr += mList.getId() + "%@" + mList.getVersion() + "%@";
        }
        // Writes back the string setUpData parses next time, so the lists recorded here stop
        // counting as changed until their versions rise.
        PreferencesUtils.putString(mActivity, listsPref, viewedListsStr);

        return true;
    }

    @Override
    public abstract void onUndoDismiss();

    protected void onUndoDismiss(CoziPreferenceKey listsPref, CoziPreferenceKey iuePref,
                                 CoziPreferenceKey cardPref) {
        // If the intro card was dismissed, its flag goes back to false so it shows again;
        // otherwise the flag stays true as onDismiss set it.
        PreferencesUtils.putBoolean(mActivity, iuePref, !mDismissedIue);
        // Restores the list versions read before dismissal, which may be null if none were stored.
        PreferencesUtils.putString(mActivity, listsPref, mPrevDismissedLists);
        // cardPref records whether items were shown when the card was dismissed.
        PreferencesUtils.putBoolean(mActivity, cardPref, ((null != mShownItems && !mShownItems.isEmpty())));
    }

    @Override
    protected String getAnalyticsCardTitle() {
        return null;
    }

    @Override
    public View getView() {
        // The view is rebuilt from the current state on every call.
        setUpView();
        return mView;
    }
}
