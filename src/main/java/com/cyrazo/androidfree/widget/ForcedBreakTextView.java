/*
 * Shows text that, once laid out, is swapped for an alternate string when it contains a newline
 * and wraps past a target line count (default 2). The attribute constructors read both values from
 * the ForcedBreakTextView styleable, while the one-argument constructor leaves no alternate, so
 * nothing is swapped until setAlternateString supplies one.
 */
package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.util.StringUtils;

public class ForcedBreakTextView extends RobotoTextView {
	private final static int DEFAULT_LINE_COUNT = 2;
	private String mAlternateString = null;
	private int mTargetLineCount = DEFAULT_LINE_COUNT;

	public ForcedBreakTextView(Context context) { super(context); }

	public ForcedBreakTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = 
				context.obtainStyledAttributes(attrs, 
						R.styleable.ForcedBreakTextView, 0, 0);
		// Styleable index 1 is read as the alternate string and index 0 as the target line count,
		// both before the array is recycled.
		mAlternateString = a.getString(1);
		mTargetLineCount = a.getInt(0, DEFAULT_LINE_COUNT);
		a.recycle();
	}

	public ForcedBreakTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = 
				context.obtainStyledAttributes(attrs, 
						R.styleable.ForcedBreakTextView, 0, 0);
		mAlternateString = a.getString(1);
		mTargetLineCount = a.getInt(0, DEFAULT_LINE_COUNT);
		a.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (!StringUtils.isNullOrEmpty(mAlternateString)) {
			// Example with target 2: text "Total\nDue today" laid out on three lines is replaced,
			// but text without a newline is kept even at five lines.
			int lineCount = getLineCount();

			boolean hasNewline = getText().toString().indexOf('\n') >= 0 ? true : false;
			// The swap needs both too many lines and a newline in the current text; once the
			// alternate text is shown it is left as it is.
			if (lineCount > mTargetLineCount && hasNewline
					&& !getText().toString().equals(mAlternateString)) {
				setText(mAlternateString);
			}
		}
	}

	public void setAlternateString(String string) {
		mAlternateString = string;
	}
}
