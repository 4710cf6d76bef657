/*
 * A checkable LinearLayout row used as a quick-action menu entry. Its setters find child views by
 * id on each call, so the inflated layout must contain quickaction_text and quickaction_divider.
 * QuickActionWindow inflates these rows and fills them in.
 */
package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrazo.androidfree.R;

import java.util.regex.Pattern;

public class QuickAction extends LinearLayout implements Checkable
{
    private boolean mChecked;

    public QuickAction(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void toggle()
    {
        setChecked(!mChecked);
    }

    public boolean isChecked()
    {
        return mChecked;
    }

    /**
     * refreshDrawableState runs only on a real change, so drawables that depend on the state
     * update without extra redraws.
     */
    public void setChecked(boolean checked)
    {
        if (mChecked != checked)
        {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    public void setText(String textValue)
    {
        TextView text = (TextView) findViewById(R.id.quickaction_text);
        text.setText(textValue);
    }

    public void setTextWithIconToLeft(String textValue, Drawable imageValue)
    {
        TextView text = (TextView) findViewById(R.id.quickaction_text);
        
        text.setText(textValue);
        text.setGravity(Gravity.CENTER);
        // setCompoundDrawables draws with the drawable's existing bounds, so callers must set them
        // first, as addMicrophoneItemWithText does.
        text.setCompoundDrawables(imageValue, null, null, null);
        text.setCompoundDrawablePadding(10);
    }

    public void setText(Spanned styledTextValue)
    {
        TextView text = (TextView) findViewById(R.id.quickaction_text);
        text.setText(styledTextValue);
    }

    public void setTextSize(int size)
    {
        // Any negative size, such as -1, keeps the text size from the layout.
        if (size > -1)
        {
            TextView text = (TextView) findViewById(R.id.quickaction_text);
            text.setTextSize(size);
        }
    }

    public void setSeparator()
    {
        ImageView image = (ImageView) findViewById(R.id.quickaction_divider);
        image.setVisibility(View.VISIBLE);
    }

    public void setHyperlink(boolean enable, String pattern)
    {
        if (enable)
        {
            TextView text = (TextView) findViewById(R.id.quickaction_text);
            Linkify.addLinks(text, Pattern.compile(pattern), "http://");
        }
    }
}
