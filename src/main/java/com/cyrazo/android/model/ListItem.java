package com.cyrazo.android.model;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import com.cyrazo.android.R;

import org.json.JSONObject;

public class ListItem extends Model.Child {

    public static final String LIST_ID = "listId";
    public static final String ITEM_ID = "itemId";
    private static final String COMPLETED = "completed";
    public static final String TEXT = "text";
    public static final String TEXT_HTML = "textHtml";
    private boolean mCheckedHeader = false;

    public ListItem(Model parent) {
        super(parent);
    }

    /**
     * Creates a new ListItem and sets the text of the item.
     */
    public ListItem(Model parent, String text) {
        super(parent);
        setText(text);
    }

    public ListItem(Model parent, JSONObject jo) {
        super(parent, jo);
    }

    public ListItem(String jsonString) {
        super(jsonString);
    }

    public ListItem(JSONObject jo) {
        super(jo);
    }

    public String getListId() {
        return this.getString(LIST_ID);
    }

    public String getText() {
        return getString(TEXT);
    }

    public String getTextHTML() {
        return getString(TEXT_HTML);
    }

    public void setListId(String listId) {
        set(LIST_ID, listId);
    }

    /**
     * Setting plain text clears the HTML copy, so getEmailText falls back to the new text instead
     * of showing stale HTML.
     */
    public void setText(String text) {
        set(TEXT, text);
        set(TEXT_HTML, (String) null); // Clear existing HTML version
    }

    public boolean isCompleted() {
        return getBoolean(COMPLETED);
    }

    public void setCompleted(boolean completed) {
        set(COMPLETED, completed);
    }

    @Override
    public String toString() {
        return getText();
    }

    public SpannableString getEmailText(Context c) {
        SpannableString item;

        // isHeader calls getText().matches, so an item with null text throws here.
        if (isHeader()) {
            return new SpannableString(Html.fromHtml("<b>" + getText() + "</b>"));
        }
        String rawText = getTextHTML();
        if (null == rawText) {
            rawText = getText();
        }
        if (isCompleted()) {
            // The leading space plus marker is two characters, so spans start at index 2, just
            // after "x", and cover the rest of the line including the space before the text.
            item = new SpannableString(Html.fromHtml(" x " + rawText));
            item.setSpan(new StrikethroughSpan(), 2, item.length(), 0);
            item.setSpan(new ForegroundColorSpan(c.getResources().getColor(R.color.strikethrough_highlight)),
                    2, item.length(), 0);
        } else {
            item = new SpannableString(Html.fromHtml(" - " + rawText));
        }

        return item;
    }

    /**
     * A header has at least one digit or capital letter and no lowercase letters. For example
     * "TODAY 5" qualifies, while "Today" and "!!!" do not.
     */
    public boolean isHeader() {
        // does it meet the guidelines of a header
        String text = getText();
        // it must have at least 1 number or capital letter
        // it must not have any lower case letters
        if (text.matches(".*[0-9A-Z].*") && !text.matches(".*[a-z].*")) {
            return true;
        }

        return false;
    }

    /**
     * Set the flag that we are looking at a checked list header.
     */
    public void setIsCheckedHeader(boolean flag) {
        // This flag lives in memory only; it is not written to the JSON.
        mCheckedHeader = flag; 
    }
    
    /**
     * Did we receive an indication that this item is a checked list header?
     */
    public boolean isCheckedHeader() {
        return mCheckedHeader;
    }
    
    @Override
    public String getIdFieldName() {
        return ITEM_ID;
    }

}
