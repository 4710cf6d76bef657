/*
 * Navigation table row set up from XML attributes: the constructor reads colors, flags, icons and
 * a label, inflates one of two layouts into itself and looks up its icon and text views.
 * updateCurrentColor tints both icons and the label with the active or passive color, chosen by
 * the active flag, and setActive reapplies it.
 */
package com.cyrazo.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.util.AccessibilityUtils;

public class NavigationRow extends TableRow {
	private int mColor;
	private int mActiveColor;
	private boolean mIsActive = false;
	private final boolean mIsGold;
	private final boolean mIsGoldSuperscript;
	private final boolean mIsLocked = false;

	private ImageView mImageView = null;
	private ImageView mRightImageView = null;
	private TextView mTextView = null;

	public NavigationRow(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Recycled only at the end of the constructor, after every attribute has been read.
		final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NavigationRow);

		// Indices into R.styleable.NavigationRow
		mColor = array.getColor(6, context.getResources().getColor(R.color.nav_text_passive));
		mActiveColor = array.getColor(0, context.getResources().getColor(R.color.nav_text_active));
		mIsGold = array.getBoolean(1, false);
		mIsGoldSuperscript = array.getBoolean(2, true);

		// The size flag picks the layout, and both layouts must provide the three ids looked up
		// below. The context is cast to Activity, so any other context throws ClassCastException.
		boolean isSmall = array.getBoolean(3, false);
		if (isSmall) {
			((Activity) context).getLayoutInflater().inflate(R.layout.navigation_row_small, this, true);
		} else {
			((Activity) context).getLayoutInflater().inflate(R.layout.navigation_row, this, true);
		}

		mImageView = findViewById(R.id.nav_icon);
		mRightImageView = findViewById(R.id.nav_right_icon);
		mTextView = findViewById(R.id.nav_text_view);

		if (array.hasValue(4)) {
			Drawable drawable = array.getDrawable(4);
			mImageView.setImageDrawable(drawable);
			mImageView.setVisibility(View.VISIBLE);
		}

		if (array.hasValue(5)) {
			mRightImageView.setImageDrawable(array
					.getDrawable(5));
			mRightImageView.setVisibility(View.VISIBLE);
		}

		// Needs the views found and both colors read first, since it tints all three views.
		updateCurrentColor();

		String text = array.getString(7);
		setText(text);

		array.recycle();
	}

	public void setText(String content) {
		if (mIsGold) {
			// For example, content "Shop" gives "Shop " plus the image_gold string. The spans then
			// cover index 4 to the end, so only the space and the appended string are raised and
			// shrunk to 75%.
			String text = content + " " + getContext().getString(R.string.image_gold);
			SpannableString spannable = new SpannableString(text);

			if (mIsGoldSuperscript) {
				spannable.setSpan(new SuperscriptSpan(), content.length(), text.length(), 256);
				spannable.setSpan(new RelativeSizeSpan(0.75f), content.length(), text.length(), 256);
			}

			mTextView.setText(spannable);
			mTextView.setAccessibilityDelegate( new AccessibilityUtils( text, null ) );
		} else {
			mTextView.setText( content );
			mTextView.setAccessibilityDelegate( new AccessibilityUtils( content, null ) );
		}
	}

	/**
	 * Only stores the color; the views keep their current tint until setActive reapplies colors.
	 */
	public void setColor(int color) {
		mColor = color;
	}

	public void setActiveColor(int color) {
		mActiveColor = color;
	}

	private void updateCurrentColor() {
		int color = mColor;
		if (mIsActive)
			color = mActiveColor;

		mImageView.setColorFilter(color);
		mRightImageView.setColorFilter(color);
		mTextView.setTextColor(color);

		setLockDrawable();
	}

	public void setActive(boolean active) {
		mIsActive = active;
		updateCurrentColor();
	}

	private void setLockDrawable() {
	}
}
