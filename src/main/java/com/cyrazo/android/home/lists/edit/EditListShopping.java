/*
 * Shopping-list version of the edit screen, which points the base class at the shopping provider
 * and layouts, and starts the position at -1 until extras or saved state overwrite it.
 */
package com.cyrazo.android.home.lists.edit;

import com.cyrazo.android.R;
import com.cyrazo.android.data.ListProvider;
import com.cyrazo.data.model.shopping.ShoppingList;
import com.cyrazo.data.model.shopping.ShoppingListItem;

@SuppressWarnings("HardCodedStringLiteral")
public class EditListShopping extends EditList<ShoppingList, ShoppingListItem> {

    public void setupVars() {
        mDataProvider = ListProvider.getShoppingListProvider(this);
        mViewLayout = R.layout.edit_shopping_list;
        mViewContentLayout = R.layout.edit_shopping_list_content;
        mHeaderNewText = R.string.header_new_shopping_list;
        mPosition = -1;
    }

    @Override
    protected String getAnalyticsBase() {
        return "Shopping";
    }
}
