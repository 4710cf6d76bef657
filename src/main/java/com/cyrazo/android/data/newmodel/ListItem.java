/*
 * Represents one to-do or shopping item: its id, owning list id, text, HTML text, version,
 * completion flag and position, with JSON names set per accessor. The parent model and the
 * checked-header flag live only in memory. getEmailText renders the item for email, with headers
 * in bold and completed items struck through, and uses isHeader's case-based rule to decide which
 * is which.
 */
package com.cyrazo.android.data.newmodel;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import com.cyrazo.android.R;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.data.model.util.IgnoreDefaultMinusOneIntFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class used to represent an individual item on the to do or shopping
 * lists. This is the local representation and not the JSON representation.
 */
public class ListItem extends Model {

	private String mItemId;
	private String mListId;
	private String mText;
	/**
	 * Cleared by setText, so it never holds HTML for text that has since been replaced.
	 */
	private String mTextHtml;
	private int mVersion;
	/**
	 * -1 means no position. The filter on getIndex leaves that value out of the JSON.
	 */
	private int mIndex = -1;
	private boolean mIsCompleted = false;
	private boolean mCheckedHeader = false;
	/**
	 * Kept out of JSON through the ignored accessors. It is null unless it is passed in or set
	 * later.
	 */
	private Model mParent;

	/**
	 * Constructor with parent and text.
	 * 
	 * @param noteParent
	 * @param text
	 */
	public ListItem(Model noteParent, String text) {
		super();
		mParent = noteParent;
		// Every construction, including the empty constructor used for deserialization, draws a
		// new random id. setId replaces it when an itemId is supplied.
		mItemId = UUID_GENERATOR.getUUID().toString();
		setText(text);
	}

	/**
	 * Empty constructor.
	 * 
	 */
	public ListItem() {
		this(null, null);
	}

	/**
	 * @param text
	 */
	public ListItem(String text) {
		this(null, text);
	}

	@Override
	@JsonProperty("itemId")
	@JsonIgnore(value = false)
	public String getId() {
		return mItemId;
	}

	@JsonProperty("itemId")
	public void setId(String itemId) {
		mItemId = itemId;
	}

	public String getListId() {
		return mListId;
	}

	@JsonIgnore
	public String getParentId() {
		// Throws NullPointerException when no parent has been set.
		return mParent.getId();
	}

	@JsonIgnore
	public Model getParent() {
		return mParent;
	}

	@JsonIgnore
	public void setParent(Model parent) {
		mParent = parent;
	}

	@JsonProperty("text")
	public String getText() {
		return mText;
	}

	@JsonProperty("textHtml")
	public String getTextHTML() {
		return mTextHtml;
	}

	@JsonProperty("listId")
	public void setListId(String listId) {
		mListId = listId;
	}

	@JsonProperty("text")
	public void setText(String text) {
		mText = text;
		mTextHtml = null; // Reset parsed html
	}

	@JsonProperty("version")
	public int getVersion() {
		return mVersion;
	}

	@JsonProperty("version")
	public void setVersion(int version) {
		mVersion = version;
	}

	@JsonProperty("completed")
	public boolean isCompleted() {
		return mIsCompleted;
	}

	@JsonProperty("completed")
	public void setCompleted(boolean isCompleted) {
		mIsCompleted = isCompleted;
	}

	@JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = IgnoreDefaultMinusOneIntFilter.class)
	@JsonProperty("index")
	public int getIndex() {
		return mIndex;
	}

	@JsonProperty("index")
	public void setIndex(int index) {
		mIndex = index;
	}

	@Override
	public String toString() {
		return getText();
	}

	/**
	 * @param context
	 *            an instance of Android context.
	 * @return returns an item formatted for the email content.
	 */
	@JsonIgnore
	public SpannableString getEmailText(Context context) {

		SpannableString str;

		// The header check comes first, so a header is rendered bold whether or not it is
		// completed.
		if (this.isHeader()) {
			// The text is inserted into the HTML unescaped, so any markup in it is interpreted.
			str = new SpannableString(Html.fromHtml("<b>" + this.getText() + "</b>"));
		} else {
			// Prefers the HTML form and falls back to plain text when none is set.
			String text = this.getTextHTML();
			if (text == null) {
				text = this.getText();
			}
			if (this.isCompleted()) {
				str = new SpannableString(Html.fromHtml(" x " + text));
				// Both spans start at offset 2 and run to the end of the rendered text.
				str.setSpan(new StrikethroughSpan(), 2, str.length(), 0);
				str.setSpan(new ForegroundColorSpan(context.getResources().getColor(
						R.color.strikethrough_highlight)), 2, str.length(), 0);
			} else {
				str = new SpannableString(Html.fromHtml(" - " + text));
			}
		}
		return str;
	}

	@JsonIgnore
	public boolean isHeader() {

		final String text = this.getText();
		boolean isHeader = false;
		// A header needs at least one digit or uppercase ASCII letter and no lowercase ASCII
		// letter. "PRODUCE" and "123" are headers; "2 eggs" and "" are not. Null text throws.
		if (text.matches(".*[0-9A-Z].*") && !text.matches(".*[a-z].*")) {
			isHeader = true;
		}
		return isHeader;
	}

	@JsonIgnore
	public void setIsCheckedHeader(boolean isCheckedHeader) {
		mCheckedHeader = isCheckedHeader;
	}

	@JsonIgnore
	public boolean isCheckedHeader() {
		return mCheckedHeader;
	}

	@JsonIgnore
	public JSONObject getIdJSONObject() {
		// Holds only the item id. If put throws, the error is logged and an object without the key
		// is returned.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("itemId", getId());
		} catch (JSONException e) {
			LogUtils.log("ListItem", "problem with JSON", e);
		}
		return jsonObject;
	}
}
