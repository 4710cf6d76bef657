/*
 * Models a shopping list for JSON mapping. Both constructors mark the list's children as shopping
 * list items. Color and palette index travel as extra JSON fields. addItem wraps a name in a
 * ShoppingListItem whose parent is this list, then hands it to the base list.
 */
package com.cyrazo.android.data.newmodel.shopping;

import androidx.annotation.StringRes;

import com.cyrazo.android.R;
import com.cyrazo.android.cache.ResourceState;
import com.cyrazo.android.data.newmodel.ListInfo;
import com.cyrazo.android.data.newmodel.ListModel;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An object to represent a shopping list to json.
 *
 */
public class ShoppingList extends ListModel<ShoppingListItem> {

	/**
	 * Raw color value stored and returned unchanged under the "color" JSON key.
	 */
	private String mColor;
	private int mPaletteIndex;

	public ShoppingList() {
		super();
		setChildType(ResourceState.CoziDataType.SHOPPING_LIST_ITEM);
	}

	public ShoppingList(ListInfo listInfo) {
		super(listInfo);
		setChildType(ResourceState.CoziDataType.SHOPPING_LIST_ITEM);
	}

	@JsonProperty("color")
	public String getColor() {
		return mColor;
	}

	@JsonProperty("color")
	public void setColor(String color) {
		mColor = color;
	}

	@JsonProperty("paletteIndex")
	public int getPaletteIndex() {
		return mPaletteIndex;
	}

	@JsonProperty("paletteIndex")
	public void setPaletteIndex(int mPaletteIndex) {
		this.mPaletteIndex = mPaletteIndex;
	}

	@Override
	public ShoppingListItem addItem(String name, int index) {
		ShoppingListItem item = new ShoppingListItem(this, name);
		// A negative index appends the new item at the end, while zero or more inserts it at that
		// position; for example, index 0 puts it first.
		if (index >= 0) {
			super.addItem(item, index);
		} else {
			super.addItem(item);
		}
		return item;
	}

	@Override
	public String childKey() {
		return "items";
	}

	@Override
	public @StringRes
	int getListTypeId() {
		return R.string.label_list_type_shopping;
	}
}
