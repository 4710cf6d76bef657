/*
 * Sets the icon and hides the text of a QuickAction by finding the child views by id once the
 * layout has been inflated.
 */
package com.cyrazo.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cyrazo.android.R;

/**
 * A QuickAction row with an icon above its text; the quickaction_item layout inflates it.
 */
public class QuickActionItem extends QuickAction {

	public QuickActionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The unchecked cast requires quickaction_icon to be an ImageView in the inflated layout.
	 */
	public void setImageDrawable(Drawable icon) {
		((ImageView)findViewById(R.id.quickaction_icon)).setImageDrawable(icon);
	}

	/**
	 * GONE, not INVISIBLE, so the text takes no room and only the icon shows.
	 */
	public void setTextGone() {
		findViewById(R.id.quickaction_text).setVisibility(View.GONE);
	}
}
