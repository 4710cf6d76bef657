package com.cyrazo.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.cyrazo.android.R;

/**
 * Replace the text in a TextView based on automatic line breaks.
 */
public class ForcedBreakTextView extends RobotoTextView {
    private CharSequence mAlternateString = null;
    private int mTargetLineCount = DEFAULT_LINE_COUNT;

    private static final int DEFAULT_LINE_COUNT = 2;

    public ForcedBreakTextView(Context context) {
        super(context);
    }

    public ForcedBreakTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute indexes 0 and 1 are positions in the ForcedBreakTextView styleable; reordering
        // its attributes changes which value is read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ForcedBreakTextView, 0, 0);

        mAlternateString = a.getString(0);
        mTargetLineCount = a.getInt(1,
                DEFAULT_LINE_COUNT);

        a.recycle();
    }

    public ForcedBreakTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ForcedBreakTextView, 0, 0);

        mAlternateString = a.getString(0);
        mTargetLineCount = a.getInt(1,
                DEFAULT_LINE_COUNT);

        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Text with an explicit newline that wraps past the target line count is replaced once
        // with the alternate text, for example more than 2 lines by default.
        if (mAlternateString != null) {
            // Switch to the alternate text when text with explicit breaks needs too many lines
            int lineCount = getLineCount();
            String text = getText().toString();

            boolean hasReturns = (text.indexOf('\n') >= 0);

            if (lineCount > mTargetLineCount && hasReturns
                    && !text.equals(mAlternateString.toString())) {
                // Setting text during layout triggers another layout; the alternate text is then
                // left as it is.
                setText(mAlternateString);
            }
        }
    }

    public void setAlternateString(CharSequence alternateString) {
        mAlternateString = alternateString;
    }
}
