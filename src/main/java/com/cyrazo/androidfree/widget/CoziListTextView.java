/*
 * Shows a list item's text and routes its taps. setItemText takes the override text, the plain
 * item text or the parsed HTML, in that order. It strikes through completed items, sets the text
 * color, and then decides who handles taps. When the parsed HTML holds URL spans, taps stay with
 * LinkMovementMethod; otherwise taps go to the parent view, and long presses always do. For to-do
 * items due within seven days, the HTML is parsed with a tag handler that turns span tags into a
 * yellow background highlight.
 */
package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.StrikethroughSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.model.ListItem;
import com.cyrazo.androidfree.model.ToDoListItem;
import com.cyrazo.androidfree.util.DateUtils;

import java.util.Date;

import org.xml.sax.XMLReader;

public class CoziListTextView extends TextView implements View.OnClickListener,
        View.OnLongClickListener {

    private boolean mHasLinks = false;

    public CoziListTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With this mask, setText adds web URL spans itself; mHasLinks is computed from the
        // content before setText, so it reflects only links found in the HTML.
        setAutoLinkMask(Linkify.WEB_URLS);
    }

    /**
     * overrideTxt wins over the item text; HTML text is parsed, and only the HTML path can set
     * mHasLinks.
     */
    public void setItemText(ListItem li, String overrideTxt) {
        SpannableString content = null;
        // Reset on every call so a value from earlier text does not persist.
        mHasLinks = false;
        if (overrideTxt != null) {
            content = new SpannableString(overrideTxt);
        } else if (li.getTextHTML() == null) {
            content = new SpannableString(li.getText());
        } else {
            //Use the highlighted version of the text for todoListItems due within the next week
            if (li instanceof ToDoListItem) {
                ToDoListItem tdli = (ToDoListItem) li;
                Date dd = tdli.getDueDate();
                boolean recent = false;
                if (dd != null) {
                    Date today = DateUtils.getToday();
                    long diff = dd.getTime() - today.getTime();
                    // Recent means the due date lies in [0, 604800000) ms from today, a product
                    // that fits in int. Due today gives 0 and is recent; due exactly seven days
                    // later is not; overdue gives a negative diff and is not.
                    recent = diff >= 0 && diff < 7 * 24 * 3600 * 1000;
                }
                if (recent) {
                    content = new SpannableString(Html
                            .fromHtml(li.getTextHTML(), null, new MyHtmlTagHandler()));
                }
            }
            
            // Non-to-do items, and to-dos with no due date or not due soon, get HTML without
            // highlighting.
            if (content == null) {
                content = new SpannableString(Html.fromHtml(li.getTextHTML()));
            }
            mHasLinks = false;
            URLSpan[] spans = content.getSpans(0, content.length(), URLSpan.class);
            if (spans.length > 0) {
                mHasLinks = true;
            }
            
        }

        // Completed header items keep their current text color; only completed non-header items
        // turn gray.
        if (li.isCompleted()) {
            content.setSpan(new StrikethroughSpan(), 0, content.length(), 0);
            if (!li.isHeader()) {
                this.setTextColor(getResources().getColor(android.R.color.darker_gray));
            }
        } else {
        	this.setTextColor(getResources().getColor(R.color.cozi_dark_gray_text_v2));
        }

        this.setText(content);
        // Installed only once; link spans need this movement method to respond to taps.
        if(!(this.getMovementMethod() instanceof LinkMovementMethod)) {
            this.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // With links, the click listener is removed so taps reach LinkMovementMethod instead of
        // being forwarded to the parent.
        if (!mHasLinks) {
            this.setOnClickListener(this);
        } else {
            this.setOnClickListener(null);
        }
        this.setOnLongClickListener(this);
    }

    /**
     * Forwards the tap to the parent so it acts on the whole list row; v must have a View parent.
     */
    @Override
    public void onClick(View v) {
        ((View) v.getParent()).performClick();
    }

    @Override
    public boolean onLongClick(View v) {
        return ((View) v.getParent()).performLongClick();
    }

    /**
     * @return true if the passed in list item contains a link
     */
    public boolean hasLinks() {
        return mHasLinks;
    }

    /**
     * Custom TagHandler that applies a yellow highlight to span tags
     */
    private class MyHtmlTagHandler implements Html.TagHandler{

        @Override
        public void handleTag(boolean opening, String tag, Editable output,
                XMLReader xmlReader){
            // Only span tags are handled; other tags the parser does not know are ignored.
            if (tag.equalsIgnoreCase("span")){
                processSpan(opening, output);
            }
        }

        private void processSpan(boolean opening, Editable text){
            int len = text.length();
            if (opening){ //Mark where the highlight starts
                text.setSpan(new BackgroundColorSpan(getContext().getResources().getColor(R.color.yellow)), len, len,
                        Spanned.SPAN_MARK_MARK);
            } else {
                // On a closing tag, the latest zero-length mark is removed and, unless the span
                // enclosed no text, a real highlight runs from the mark to the current end.
                // Example: a mark at length 4 closed at length 9 highlights characters 4 to 8.
                BackgroundColorSpan o = (BackgroundColorSpan) getLast(text, BackgroundColorSpan.class);
                int where = text.getSpanStart(o);
                text.removeSpan(o);
                if (where != len){
                    // replace the marker with a highlight over the span's text
                    text.setSpan(new BackgroundColorSpan(getContext().getResources().getColor(R.color.yellow)), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        /**
         * Gets the last instance of a particular span in a spannable
         * @param text
         *            Spannable to search
         * @param kind
         *            Type of span to look for
         * @return Last span of 'kind' present in the spannable
         */
        private Object getLast(Editable text, Class<? extends CharacterStyle> kind){
            Object[] objs = text.getSpans(0, text.length(), kind);
            if (objs.length == 0){
                return null;
            }
            // Walks backward so the most recent open mark is returned; finished highlights are
            // exclusive-exclusive and fail the flag check.
            for (int i = objs.length; i > 0; i--){
                if (text.getSpanFlags(objs[i - 1]) == Spannable.SPAN_MARK_MARK){
                    return objs[i - 1];
                }
            }
            return null;
        }
    }
}
