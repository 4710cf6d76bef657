/*
 * Table row used as a popup list item, looking up its icon and label views by id on each call.
 * Label text goes through this row's own ListItemManager, which sizes the text and may let it
 * wrap. A right-hand icon can be added beside the label with a gap.
 */
package com.cyrazo.android.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyrazo.android.R;

/**
 * TableRow View that uses our row layout.
 */
public class ListWindowItem extends TableRow {
    private final ListItemManager listItemManager;

    private final int mDrawablePadding;

    public ListWindowItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default gap between the label and the right icon, in pixels from a dimension resource.
        mDrawablePadding = context.getResources().getDimensionPixelOffset(R.dimen.drawable_padding_inline_gold_small_gap);
        listItemManager = new ListItemManager();
    }

    public void setImageDrawable(Drawable icon) {
        ImageView imageView = findViewById(R.id.icon);
        // Hides the icon view when no icon is given, and does nothing if the layout has no icon
        // view.
        if (icon == null || imageView == null) {
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
            return;
        }
        imageView.setImageDrawable(icon);
    }

    public void setText(String text) {
        TextView textView = findViewById(R.id.list_item_label);
        listItemManager.addRow(textView, text);
    }

    public void setTypeFace(Typeface font) {
        ((TextView) findViewById(R.id.list_item_label)).setTypeface(font);
    }

    /**
     * Places a padded drawable to the right of the text
     */
    public void setRightDrawable(Drawable icon) {
        setRightDrawable(icon, mDrawablePadding);
    }

    /**
     * Places a padded drawable to the right of the text
     */
    public void setRightDrawable(Drawable icon, int padding) {
        TextView textView = findViewById(R.id.list_item_label);
        // Removes the label's right padding, then places the icon at its intrinsic size to the
        // right of the text, separated by the given gap.
        textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), 0, textView.getPaddingBottom());
        textView.setCompoundDrawablesWithIntrinsicBounds (null, null, icon, null);
        textView.setCompoundDrawablePadding(padding);
    }
}
