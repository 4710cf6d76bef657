package com.cyrazo.androidfree.activity;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.data.ListProvider;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.ToDoList;
import com.cyrazo.androidfree.model.ToDoListItem;
import com.cyrazo.androidfree.util.ActivityUtils;

public class OrganizeListItemsToDo extends OrganizeListItems<ToDoList, ToDoListItem> {

    @Override
    protected void setupVars() {
        mListItemsLayoutId = R.layout.organize_list_items;
        mListContentLayoutId = R.layout.organize_list_items_content;
        mToolbarLayoutId = R.layout.organize_list_items_toolbar;
        mRowLayoutId = R.layout.organize_list_item_row;

        setProvider(ListProvider.getToDoListProvider(this));
        mEditClass = EditListToDo.class;
    }

    @Override
    protected String getAnalyticsBase() {
        return "todo";
    }

    @Override
    protected void updateListHeaderElements() {
        super.updateListHeaderElements();

        Household household = HouseholdProvider.getInstance(this).getHousehold();
        String id = mList.getOwnerId();
        // Both gradient colors come from the same owner id; the second uses the overload that
        // takes an extra true argument.
        mPageLayout.setBackgroundColorGradient(household.getColorForMember(id, getActivity()),
                household.getColorForMember(id, getActivity(), true));
    }

    @Override
    protected void setOwnerDot() {
        // The dot is filled inside the list header parent view using the list's own color index,
        // not the owner lookup used for the gradient.
        ActivityUtils.fillAttendeeDot(this, mList.getColorIndex(this), findViewById(R.id.list_header_parent));
    }

    @Override
    protected int getListColor(boolean isBgr) {
        return mList.getColor(this, isBgr);
    }
}
