/*
 * A checkable LinearLayout row that keeps its own checked flag and pushes text, text size, a
 * divider and links into child views it finds by id. It needs a layout that contains the
 * quickaction_text TextView and the quickaction_divider ImageView, because every setter looks
 * those children up on each call. Changing the checked flag refreshes the drawable state, so
 * state-based backgrounds follow it.
 */
package com.cyrazo.android.widget;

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

import com.cyrazo.android.R;

import java.util.regex.Pattern;

/**
 * A checkable row shown inside a QuickActionWindow, holding a text and an optional separator.
 */
public class QuickAction extends LinearLayout implements Checkable {

	private boolean mChecked;

	public QuickAction(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public void toggle() {
		setChecked(!mChecked);
	}

	public boolean isChecked() {
		return mChecked;
	}

	/**
	 * The drawable state is refreshed only when the value actually flips, so repeated calls with
	 * the same value do nothing.
	 */
	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();
		}
	}

	/**
	 * The same string goes into the content description, so accessibility services read what is
	 * shown.
	 */
	public void setText(String text) {
		((TextView)findViewById(R.id.quickaction_text)).setText(text);
		((TextView)findViewById(R.id.quickaction_text)).setContentDescription(text);
	}

	/**
	 * setCompoundDrawables draws the icon at its existing bounds, so the caller must set them
	 * first, as addMicrophoneItemWithText does with 20x30. The padding of 10 is in pixels.
	 */
	public void setTextWithIconToLeft(String text, Drawable icon) {
		TextView quickActionText = findViewById(R.id.quickaction_text);
		quickActionText.setText(text);
		quickActionText.setContentDescription(text);
		quickActionText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		// icon to left
		quickActionText.setCompoundDrawables(icon, null, null, null);
		quickActionText.setCompoundDrawablePadding(10);
	}

	/**
	 * Keeps the span styling and leaves the content description unchanged.
	 */
	public void setText(Spanned text) {
		((TextView)findViewById(R.id.quickaction_text)).setText(text);
	}

	/**
	 * A negative size such as -1 keeps the layout's size. Otherwise the value is applied in scaled
	 * pixels, the unit TextView.setTextSize(float) uses.
	 */
	public void setTextSize(int size) {
		if (size > -1) {
			((TextView)findViewById(R.id.quickaction_text)).setTextSize(size);
		}
	}

	public void setSeparator() {
		((ImageView)findViewById(R.id.quickaction_divider)).setVisibility(View.VISIBLE);
	}

	public void setHyperlink(boolean autolink, String regex) {
		if (autolink) {
			Pattern pattern = Pattern.compile(regex);
			Linkify.addLinks((TextView)findViewById(R.id.quickaction_text), pattern, "http://");
		}
	}
}
