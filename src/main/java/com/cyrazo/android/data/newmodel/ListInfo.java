/*
 * Lightweight list header holding id, title, version and owner, serialized as listId, title,
 * version and owner. It is built either from plain values or by copying the header fields of a
 * full ListModel, never its items. Colour lookups go through AccountPersonProvider, keyed by the
 * owner id.
 */
package com.cyrazo.android.data.newmodel;

import android.content.Context;

import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.util.LogUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class representing the children to do lists. This is the local
 * representation and not the JSON representation.
 */
public class ListInfo extends Model {

	private String mListId;
	private String mTitle;
	private int mVersion;
	private String mOwner;

	public static final String TODO_CHILD_KEY = "children";
	public static final String SHOPPING_CHILD_KEY = "items";

	/**
	 * Empty constructor.
	 * 
	 */
	public ListInfo() {
	}

	/**
	 * @param listId
	 * @param title
	 * @param ownerId
	 */
	public ListInfo(String listId, String title, String ownerId) {
		super();
		setId(listId);
		setTitle(title);
		if (ownerId != null) {
			setOwnerId(ownerId);
		}
	}

	/**
	 * Copies only id, title, version and owner. The base ListModel.getOwnerId returns null, so the
	 * owner stays unset unless a subclass overrides it.
	 */
	public ListInfo(ListModel<?> listModel) {
		super();
		setId(listModel.getId());
		setTitle(listModel.getTitle());
		setVersion(listModel.getVersion());

		if (listModel.getOwnerId() != null) {
			this.setOwnerId(listModel.getOwnerId());
		}
	}

	@Override
	@JsonProperty("listId")
	@JsonIgnore(value = false)
	public String getId() {
		return mListId;
	}

	@JsonProperty("listId")
	public void setId(String listId) {
		mListId = listId;
	}

	@JsonProperty("title")
	public void setTitle(String title) {
		mTitle = title;
	}

	@JsonProperty("title")
	public String getTitle() {
		return mTitle;
	}

	@JsonProperty("version")
	public void setVersion(int version) {
		mVersion = version;
	}

	@JsonProperty("version")
	public int getVersion() {
		return mVersion;
	}

	@JsonProperty("owner")
	public void setOwnerId(String ownerId) {
		mOwner = ownerId;

	}

	@JsonProperty("owner")
	public String getOwnerId() {
		return mOwner;
	}

	@JsonIgnore
	public int getColorIndex(Context context) {
		// The owner id may be null; what that yields is decided by AccountPersonProvider.
		return AccountPersonProvider.getInstance(context).getColorIndexForMember(getOwnerId());
	}

	@JsonIgnore
	public int getColor(Context context, boolean allAsTransparent) {
		// allAsTransparent is not read; the colour depends only on the owner id.
		return AccountPersonProvider.getInstance(context).getColorForMember(getOwnerId());
	}

	@JsonIgnore
	public JSONObject getIdJSONObject() {
		// Holds only the list id. If put throws, the error is logged and an object without the key
		// is returned.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("listId", getId());
		} catch (JSONException e) {
			LogUtils.log("ListInfo", "problem with JSON", e);
		}
		return jsonObject;
	}

}
