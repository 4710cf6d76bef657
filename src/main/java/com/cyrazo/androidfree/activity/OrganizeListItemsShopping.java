/*
 * Sets up the shared list-editing screen for shopping lists: the organize layouts, the shopping
 * list provider, EditListShopping as the edit screen and "shopping" as the analytics prefix, with
 * the owner icon hidden.
 */
package com.cyrazo.androidfree.activity;

import android.view.View;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.data.ListProvider;
import com.cyrazo.androidfree.model.ShoppingList;
import com.cyrazo.androidfree.model.ShoppingListItem;

public class OrganizeListItemsShopping extends OrganizeListItems<ShoppingList, ShoppingListItem> {

    @Override
    protected void setupVars() {
        mListItemsLayoutId = R.layout.organize_list_items;
        mListContentLayoutId = R.layout.organize_list_items_content;
        mToolbarLayoutId = R.layout.organize_list_items_toolbar;
        mRowLayoutId = R.layout.organize_list_item_row;

        setProvider(ListProvider.getShoppingListProvider(this));
        mEditClass = EditListShopping.class;
    }

    @Override
    protected void setOwnerDot() {
        View icon = findViewById(R.id.icon);
        // The icon view may be missing from the layout, so it is hidden only when found.
        if (icon != null) {
            icon.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getAnalyticsBase() {
        return "shopping";
    }


}
