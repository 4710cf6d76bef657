/*
 * Stores one list entry's text, optional HTML text, completion flag and list id in its JSON, and
 * renders the entry for email as a styled SpannableString. Headers are recognized only from the
 * characters in the text. The checked-header flag lives in a Java field, not in the JSON.
 */
package com.cyrazo.androidfree.model;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import com.cyrazo.androidfree.R;

import org.json.JSONObject;

/**
 * Represents a possible value in a list. An item contains the text of the
 * value, as well as references to its parent.
 */
public class ListItem extends Model.Child {
    public static final String LIST_ID = "listId";
    public static final String ITEM_ID = "itemId";
    private static final String COMPLETED = "completed";
    public static final String TEXT = "text";
    public static final String TEXT_HTML = "textHtml";

    /**
     * Kept in memory only, so it is lost whenever the item is rebuilt from JSON.
     */
    private boolean mCheckedHeader = false;

    public ListItem(Model parent) {
        super(parent);
    }

    public ListItem(Model parent, String text) {
        super(parent);
        setText(text);
    }

    public ListItem(Model parent, JSONObject obj) {
        super(parent, obj);
    }

    public ListItem(String json) {
        super(json);
    }

    public ListItem(JSONObject obj) {
        super(obj);
    }

    public String getListId() {
        return getString(LIST_ID);
    }

    public String getText() {
        return getString(TEXT);
    }

    public String getTextHTML() {
        return getString(TEXT_HTML);
    }

    @Override
    public String getIdFieldName() {
        return ITEM_ID;
    }

    public void setListId(String listId) {
        set(LIST_ID, listId);
    }

    /**
     * Clearing the HTML text makes getEmailText fall back to the new plain text instead of showing
     * old markup.
     */
    public void setText(String text) {
        set(TEXT, text);
        set(TEXT_HTML, (String) null);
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

    public SpannableString getEmailText(Context context) {
        SpannableString span;

        if (isHeader()) {
            // Header text is wrapped in bold tags and gets no bullet or strike-through.
            span = new SpannableString(Html.fromHtml("<b>" + getText() + "</b>"));
        } else {
            String textToUse = getTextHTML();

            // fall back to the plain text when no HTML text is available
            if (textToUse == null) {
                textToUse = getText();
            }

            boolean showStrikeThrough = isCompleted();
            if (showStrikeThrough) {
                span = new SpannableString(Html.fromHtml(" x " + textToUse));
                // Both spans start at offset 2 of the converted text and run to its end, so the
                // item text is struck and tinted while the start of the marker is not.
                span.setSpan(new StrikethroughSpan(), 2, span.length(), 0);
                span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.strikethrough_highlight)), 2, span
                        .length(), 0);
            } else {
                span = new SpannableString(Html.fromHtml(" - " + textToUse));
            }
        }

        return span;
    }

    public boolean isHeader() {
        // headers will parse as all uppercase words, so detect that
        String itemText = getText();
        // The first pattern matches only text made entirely of digits, capital letters, whitespace
        // and apostrophes, with at least one character. Example: 'DAIRY' or '2 CANS' is a header,
        // while 'Milk' and empty text are not. getText must be non-null here, or matches throws
        // NullPointerException.
        return itemText.matches("[[0-9][A-Z][\\s]']+") && !itemText.matches("[a-z]+");
    }

    public void setIsCheckedHeader(boolean checkedHeader) {
        mCheckedHeader = checkedHeader;
    }

    public boolean isCheckedHeader() {
        return mCheckedHeader;
    }
}
