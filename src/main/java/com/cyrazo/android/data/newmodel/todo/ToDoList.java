package com.cyrazo.android.data.newmodel.todo;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import com.cyrazo.android.R;
import com.cyrazo.android.cache.ResourceState;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.newmodel.ListInfo;
import com.cyrazo.android.data.newmodel.ListModel;
import com.cyrazo.android.kotlin.AccountAllMembers;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * An object to represent a to do list to json.
 *
 */
public class ToDoList extends ListModel<ToDoListItem> {

	/**
	 * Owner id, returned by getOwnerId and used by getColor to choose between member and
	 * configuration colors.
	 */
	private String mOwner;

	public ToDoList() {
		super();
		setChildType(ResourceState.CoziDataType.TODO_LIST_ITEM);
	}

	public ToDoList(ListInfo listInfo) {
		super(listInfo);
		setChildType(ResourceState.CoziDataType.TODO_LIST_ITEM);
		// Copies the owner from ListInfo, which the base constructor is not shown to keep for this
		// class.
		setOwner(listInfo.getOwnerId());
	}

	@Override
	@JsonProperty("listId")
	public String getId() {
		return super.getId();
	}

	@JsonProperty("owner")
	public void setOwner(String owner) {
		mOwner = owner;
	}

	@Override
	@JsonProperty("owner")
	public String getOwnerId() {
		return mOwner;
	}

	public @ColorInt
	int getColor(Context context, boolean forShadow) {
		int color;

		// A single-member owner takes that member's color; the all-members id falls back to
		// configuration colors.
		if (!AccountAllMembers.Companion.isAllMemberId(getOwnerId())) {

			int personColorToApply = AccountPersonProvider.getInstance(
					context).getColorForMember(getOwnerId());

			// For a shadow, the member color keeps its red, green and blue but gets alpha 78 of
			// 255, about 31% opaque; for example, opaque 0xFFFF0000 becomes 0x4EFF0000.
			if (forShadow)
				color = Color.argb(78,
						Color.red(personColorToApply),
						Color.green(personColorToApply),
						Color.blue(personColorToApply));
			else
				color = personColorToApply;

		} else {
			// With no single owner, the shadow uses the header color and every other use takes the
			// title bar color.
			if (forShadow)
				color = ClientConfigurationProvider.getInstance(context)
						.getHeaderColor();
			else
				color = ClientConfigurationProvider.getInstance(context)
						.getTitleBarColor();
		}

		return color;
	}

	@Override
	public ToDoListItem addItem(String content, int index) {
		ToDoListItem item = new ToDoListItem(this, content);
		// A negative index appends, and a non-negative index inserts at that position.
		if (index >= 0) {
			super.addItem(item, index);
		} else {
			super.addItem(item);
		}
		return item;
	}

	@Override
	@JsonProperty("children")
	public void setItems(ToDoListItem[] items) {
		super.setItems(items);
	}

	@Override
	@JsonProperty("children")
	public List<ToDoListItem> getItems() {
		return super.getItems();
	}

	@Override
	public String childKey() {
		return "children";
	}

	@Override
	public @StringRes
	int getListTypeId() {
		return R.string.label_list_type_to_do;
	}
}
