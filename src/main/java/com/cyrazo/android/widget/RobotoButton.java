/*
 * A button that uses the same cached Roboto typefaces as RobotoTextView through its static
 * setRobotoTypeface. It reads the weight from the RobotoTextView styleable attribute, and unknown
 * values fall back to REGULAR. setFontWeight switches between bold and regular at runtime.
 */
package com.cyrazo.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.cyrazo.android.R;

public class RobotoButton extends AppCompatButton {
    /**
     * REGULAR is used by the context-only constructor and whenever the attribute is absent.
     */
    private RobotoTextView.RobotoTypeface mTypeface = RobotoTextView.RobotoTypeface.REGULAR;
    protected Context mContext;

    public RobotoButton(Context context) {
        super(context);
        mContext = context;
        RobotoTextView.setRobotoTypeface(context, this, mTypeface);
    }

    public RobotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 is the first attribute of the RobotoTextView styleable. The array is recycled
        // right after reading, as TypedArray requires.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView, 0, 0);

        mTypeface = RobotoTextView.RobotoTypeface.fromValue(
                a.getInt(0, RobotoTextView.RobotoTypeface.REGULAR.getValue()));
        a.recycle();

        mContext = context;
        RobotoTextView.setRobotoTypeface(context, this, mTypeface);
    }

    /**
     * The boolean is ignored. The three-argument constructor delegates here.
     */
    public RobotoButton(Context context, AttributeSet attrs, int defStyle, boolean unused) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView, 0, 0);

        mTypeface = RobotoTextView.RobotoTypeface.fromValue(
                a.getInt(0, RobotoTextView.RobotoTypeface.REGULAR.getValue()));
        a.recycle();

        mContext = context;
        RobotoTextView.setRobotoTypeface(context, this, mTypeface);
    }

    public RobotoButton(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, false);
    }

    /**
     * Uses the stored context, because the chosen font may need loading from assets on first use.
     */
    public void setFontWeight(boolean isBold) {
        mTypeface = (isBold) ? RobotoTextView.RobotoTypeface.BOLD : RobotoTextView.RobotoTypeface.REGULAR;
        RobotoTextView.setRobotoTypeface(mContext, this, mTypeface);
    }
}
