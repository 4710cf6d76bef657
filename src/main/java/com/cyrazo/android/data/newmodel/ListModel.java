/*
 * Base for list types: id, title, version, an ordered item list of type S, and a separately stored
 * empty flag. Each mutator here updates the flag, but changes made directly to the list returned
 * by getItems do not. Subclasses supply the child key, the list type id and how an item is created
 * from text.
 */
package com.cyrazo.android.data.newmodel;

import com.cyrazo.android.cache.ResourceState;
import com.cyrazo.android.util.LogUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class representing data common to various list types. This is the
 * local representation of the data and not the JSON representation.
 */
public abstract class ListModel<S extends ListItem> extends Model {

	private String mListId;
	private String mTitle;
	private int mVersion;
	/**
	 * Starts true. It is only as accurate as the mutators that update it.
	 */
	private boolean mIsEmpty = true;
	private List<S> mItems = new ArrayList<S>();
	private ResourceState.CoziDataType mChildType;

	protected static final String TODO_CHILD_KEY = "children";
	protected static final String SHOPPING_CHILD_KEY = "items";

	/**
	 * Empty constructor.
	 * 
	 */
	public ListModel() {
		super();
	}

	/**
	 * Constructor with a list info to set the initial state.
	 * 
	 * @param info
	 */
	public ListModel(ListInfo info) {
		super();
		// A null info leaves id, title and version at their defaults.
		if (info != null) {
			setId(info.getId());
			setTitle(info.getTitle());
			setVersion(info.getVersion());
		}
	}

	@JsonIgnore
	public boolean isEmpty() {
		return mIsEmpty;
	}

	public void setIsEmpty(boolean isEmpty) {
		this.mIsEmpty = isEmpty;
	}

	@Override
	@JsonProperty("listId")
	@JsonIgnore(value = false)
	public String getId() {
		return mListId;
	}

	@JsonProperty("listId")
	public void setId(String id) {
		mListId = id;
	}

	@JsonProperty("title")
	public String getTitle() {
		return mTitle;
	}

	@JsonProperty("title")
	public void setTitle(String title) {
		mTitle = title;
	}

	@JsonProperty("version")
	public int getVersion() {
		return mVersion;
	}

	@JsonProperty("version")
	public void setVersion(int version) {
		mVersion = version;
	}

	@JsonProperty("items")
	public void setItems(S[] items) {
		// Used for the JSON "items" array. It copies the array in order and sets the flag to false
		// once any element is copied. A null array throws.
		mItems = new ArrayList<S>();
		for (int i = 0; i < items.length; i++) {
			mItems.add(items[i]);
			mIsEmpty = false;
		}
	}

	@JsonIgnore
	public void setItems(List<S> items) {
		// Keeps the caller's list by reference instead of copying it. A null list throws.
		mItems = items;
		mIsEmpty = items.isEmpty();
	}

	@JsonProperty("items")
	public List<S> getItems() {
		return mItems;
	}

	@JsonIgnore
	public ResourceState.CoziDataType getChildType() {
		return mChildType;
	}

	public void setChildType(ResourceState.CoziDataType childType) {
		this.mChildType = childType;
	}

	public abstract String childKey();

	public void addItem(S item) {
		mItems.add(item);
		mIsEmpty = false;
	}

	public void addItem(S item, int index) {
		// Overwrites the item's own index. Items after it keep their stored index values, and an
		// index above the list size throws IndexOutOfBoundsException.
		item.setIndex(index);
		mItems.add(index, item);
		mIsEmpty = false;
	}

	public abstract S addItem(String text, int version);

	public S getItem(int index) {
		return mItems.get(index);
	}

	/**
	 * The argument is compared against each item's item id. Null throws.
	 */
	public S getItem(String itemId) {
		for (S item : mItems) {
			if (itemId.equals(item.getId())) {
				return item;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return getTitle();
	}

	public void removeItem(int index) {
		// Indexes at or beyond the size are ignored silently. A negative index reaches remove and
		// throws.
		if (index < mItems.size()) {
			mItems.remove(index);
			mIsEmpty = mItems.isEmpty();
		}
	}

	public void clearItems() {
		mItems.clear();
		mIsEmpty = true;
	}

	@JsonIgnore
	public JSONObject getIdJSONObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("listId", getId());
		} catch (JSONException e) {
			LogUtils.log("ListInfo", "problem with JSON", e);
		}
		return jsonObject;
	}

	@JsonIgnore
	public abstract int getListTypeId();

	/**
	 * The base class has no owner. ListInfo(ListModel) then leaves its owner unset.
	 */
	public String getOwnerId() {
		return null;
	}
}
