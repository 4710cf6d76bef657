/*
 * Base item of a list: text with an HTML form, a completion flag, a version, an optional position
 * index and a parent model that is kept only in memory. Each new item gets a fresh UUID as its id,
 * serialized as itemId. The index defaults to -1 and is serialized through a custom inclusion
 * filter. Header detection is derived from the letter case of the text.
 */
package com.cyrazo.data.model;

import com.cyrazo.data.model.util.IgnoreDefaultMinusOneIntFilter;
import com.cyrazo.data.util.LogUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base model object for an item of a list
 */
public class ListItem extends Model {

    private String mListId;
    private String mText;
    private String mTextHtml;
    private boolean mIsCompleted = false;
    private int mVersion;
    /**
     * -1 is the unset value; index serialization goes through IgnoreDefaultMinusOneIntFilter on
     * both getter and setter.
     */
    private int mIndex = -1;
    private boolean mCheckedHeader = false;
    /**
     * Every construction, including JSON deserialization, draws a UUID first; a deserialized
     * itemId then replaces it through setId.
     */
    private String mItemId = UUID_GENERATOR.getUUID().toString();
    /**
     * The parent is never serialized, so it is null after the no-argument constructor or
     * deserialization until setParent is called.
     */
    private Model mParent;

    public ListItem(Model parent, String text) {
        super();
        mParent = parent;
        setText(text);
    }

    public ListItem() {
        this(null, null);
    }

    public ListItem(String text) {
        this(null, text);
    }

    /**
     * Returns the item id
     *
     * @return itemId
     */
    @Override
    @JsonProperty(value = "itemId")
    @JsonIgnore(false)
    public String getId() {
        return this.mItemId;
    }

    /**
     * Sets the item id
     *
     * @param id item id
     */
    @JsonProperty(value = "itemId")
    public void setId(String id) {
        this.mItemId = id;
    }

    /**
     * Gets the id of the list this item belongs to
     *
     * @return list id
     */
    public String getListId() {
        return this.mListId;
    }

    /**
     * Gets the id of the parent model
     *
     * @return parent id
     */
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

    @JsonProperty(value = "text")
    public String getText() {
        return mText;
    }

    @JsonProperty(value = "textHtml")
    public String getTextHTML() {
        return mTextHtml;
    }

    @JsonProperty(value = "listId")
    public void setListId(String listId) {
        this.mListId = listId;
    }

    @JsonProperty(value = "text")
    public void setText(String text) {
        mText = text;
        // Clearing the HTML form keeps getTextHTML from returning markup that belonged to the
        // previous text.
        mTextHtml = null;
    }

    /**
     * Gets the List Item Version
     *
     * @return the List Item's Version
     */
    @JsonProperty(value = "version")
    public int getVersion() {
        return this.mVersion;
    }

    @JsonProperty(value = "version")
    public void setVersion(int version) {
        this.mVersion = version;
    }

    @JsonProperty(value = "completed")
    public boolean isCompleted() {
        return mIsCompleted;
    }

    @JsonProperty(value = "completed")
    public void setCompleted(boolean completed) {
        this.mIsCompleted = completed;
    }

    @JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = IgnoreDefaultMinusOneIntFilter.class)
    @JsonProperty(value = "index")
    public int getIndex() {
        return this.mIndex;
    }

    @JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = IgnoreDefaultMinusOneIntFilter.class)
    @JsonProperty(value = "index")
    public void setIndex(int index) {
        this.mIndex = index;
    }

    @Override
    public String toString() {
        // Returns the raw text, which may be null for items built without text.
        return getText();
    }

    @JsonIgnore
    public boolean isHeader() {
        // True when the text has at least one digit or uppercase letter and no lowercase ASCII
        // letter: "PRODUCE" and "2 EGGS" are headers, "Milk" and "---" are not. Because . does not
        // match line breaks, multi-line text is never a header, and null text throws.
        String text = getText();
        return text.matches(".*[0-9A-Z].*") && !text.matches(".*[a-z].*");
    }

    @JsonIgnore
    public void setIsCheckedHeader(boolean checked) {
        // The checked-header flag is in-memory state only and is not serialized.
        mCheckedHeader = checked;
    }

    @JsonIgnore
    public boolean isCheckedHeader() {
        return mCheckedHeader;
    }

    /**
     * Returns the itemId wrapped in a json object
     *
     * @return itemId (as a json object)
     */
    @JsonIgnore
    public JSONObject getIdJSONObject() {
        // A JSONException from put is logged, and the object is still returned, possibly without
        // the id.
        JSONObject idObject = new JSONObject();
        try {
            idObject.put("itemId", getId());
        } catch (JSONException e) {
            LogUtils.log("ListItem", "problem with JSON", e);
        }
        return idObject;
    }
}
