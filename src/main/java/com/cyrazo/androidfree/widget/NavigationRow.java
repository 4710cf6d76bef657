/*
 * A navigation table row showing an icon and a label, configured from NavigationRow styleable
 * attributes read by index in the constructor. It picks the small or normal row layout, then tints
 * the icon, label and an optional lock drawable with the passive or active color. It can also
 * append a smaller superscript gold suffix to the label. The flag and color setters only store
 * values; they take effect on the next setText or setActive call.
 */
package com.cyrazo.androidfree.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyrazo.androidfree.R;

public class NavigationRow extends TableRow {
	private boolean mIsGold = false;
	private boolean mIsGoldSuperscript = false;
	private boolean mIsActive = false;
	private boolean mIsSmallText = false;
	private boolean mIsLocked = false;
	private ImageView mImageView = null;
	private TextView mTextView = null;

	private int mColor;
	private int mActiveColor;
	
	public NavigationRow(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Indices used: 0 text, 1 color, 2 active color, 4 icon, 5 gold, 6 gold superscript
		// (defaults to true), 7 small text.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.NavigationRow);
		mColor = a.getColor(1, context.getResources()
						.getColor(R.color.nav_text_passive));

		mActiveColor = a.getColor(
						2,
						context.getResources()
						.getColor(R.color.nav_text_active));
		

		mIsGold = a.getBoolean(5, false);
		mIsGoldSuperscript = a.getBoolean(6, true);
		mIsSmallText = a.getBoolean(7, false);
			
		// The context is cast to Activity, so a plain Context throws ClassCastException.
		if(mIsSmallText){
			((Activity)context).getLayoutInflater().inflate(R.layout.navigation_row_small,
					this, true);			
		} else {
			((Activity)context).getLayoutInflater().inflate(R.layout.navigation_row,
					this, true);
		}

		mImageView = (ImageView)findViewById(R.id.nav_icon);
		mTextView = (TextView)findViewById(R.id.nav_text_view);
		
		mImageView.setImageDrawable(a
				.getDrawable(4));

		// Must run after the views are found, because it tints both of them.
		updateCurrentColor();

		setText(a.getString(0));
		
		a.recycle();
	}
	
	public void setText(String value) {
		if(mIsGold) {
			
			// Both spans run from value.length() to the end, covering the space and suffix; for
			// "Lists" they start at 5.
			String superscript = value + " " + getContext().getString(R.string.image_gold);
            SpannableString ss = new SpannableString(superscript);

            if(mIsGoldSuperscript) {
	            SuperscriptSpan sps = new SuperscriptSpan();
	            ss.setSpan(sps, value.length(), superscript.length(), 256);
	
	            RelativeSizeSpan rss = new RelativeSizeSpan(0.75f);
	            ss.setSpan(rss, value.length(), superscript.length(), 256);
            }       
	
	        mTextView.setText(ss);
	        
	        // Describe only the plain text, without the gold suffix
	        mTextView.setContentDescription(value);
		} else if (mIsLocked) {
			mTextView.setText(value);
			setLockDrawable();
		} else {
			mTextView.setText(value);
			mTextView.setContentDescription(value);
		}
	}

    /**
     * Tints the lock with the current passive or active color and puts it at the end of the label;
     * it does nothing when the row is not locked.
     */
    private void setLockDrawable() {
        if (mIsLocked) {
            Drawable drawable = getResources().getDrawable(R.drawable.inline_lock);
            int color = mColor;
            if (mIsActive) {
                color = mActiveColor;
            }
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            
            mTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }
	
	/**
	 * Stored only; it applies on the next setText.
	 */
	public void setIsGold(boolean value) {
		mIsGold = value;
	}

	public void setIsLocked(boolean value) {
	    mIsLocked = value;
	}

    public void setColor(int color) {
        mColor = color;
    }

	public void setActiveColor(int color) {
		mActiveColor = color;
	}

	/**
	 * The active state selects mActiveColor; otherwise mColor tints icon, text and lock.
	 */
	private void updateCurrentColor() {
        int color = mColor;
        if (mIsActive) {
            color = mActiveColor;
        }
        mImageView.setColorFilter(color);
        mTextView.setTextColor(color);
        setLockDrawable();
	}
	
	public void setActive(boolean isActive) {
		mIsActive = isActive;
		updateCurrentColor();
	}
		
}
