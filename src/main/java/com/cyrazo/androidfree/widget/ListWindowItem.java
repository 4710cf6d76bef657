/*
 * Table row for a ListWindow entry whose icon, label, typeface and right drawable are set on
 * children looked up by id each time a setter runs. The constructor reads the default gap between
 * label and right drawable.
 */
package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyrazo.androidfree.R;

public class ListWindowItem extends TableRow{
	private int mDrawablePadding;

	public ListWindowItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources resource = context.getResources();
		mDrawablePadding = resource.getDimensionPixelOffset(R.dimen.drawable_padding_inline_gold_small_gap);
	}

	public void setImageDrawable(Drawable drawable) {
		ImageView v = (ImageView) findViewById(R.id.icon); 
		// A null drawable, or a layout without an icon view, hides the icon with GONE; a later
		// non-null drawable sets the image but does not make the view visible again.
		if (drawable != null && v != null) {
			v.setImageDrawable(drawable);
		} else {
			if (v != null) v.setVisibility(View.GONE);
		}
	}

	public void setText(String string) {
		((TextView) findViewById(R.id.list_item_label)).setText(string);
	}

	public void setTypeFace(Typeface tf) {
		((TextView) findViewById(R.id.list_item_label)).setTypeface(tf);
	}

	public void setRightDrawable(Drawable rightDrawable) {
		setRightDrawable(rightDrawable, mDrawablePadding);
	}

	public void setRightDrawable(Drawable rightDrawable, int drawablePadding) {
		TextView text = (TextView) findViewById(R.id.list_item_label);
		// Right padding is zeroed, leaving drawablePadding as the only spacing set here; the
		// drawable goes at the label's end at its intrinsic size.
		text.setPadding(text.getPaddingLeft(), text.getPaddingTop(), 0, text.getPaddingBottom());
		text.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
		text.setCompoundDrawablePadding(drawablePadding);
	}
}
