/*
 * A Button that draws its text in one of the Roboto faces, taking the same face setting as
 * RobotoTextView and applying it through RobotoTextView's shared font cache. Each constructor
 * first decides the face and then applies it, so the font is already set when construction ends.
 */
package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.cyrazo.androidfree.R;

public class RobotoButton extends Button {
	
	/**
	 * Stays REGULAR when the button is built from code with no attributes.
	 */
	private RobotoTextView.RobotoTypeface mTypeface = RobotoTextView.RobotoTypeface.REGULAR;
    protected Context mContext;

    public RobotoButton(Context context) {
        super(context);

        mContext = context;
        RobotoTextView.setRobotoTypeface(mContext, this, mTypeface);
    }

    public RobotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView, 0, 0);
        // Index 0 of the styleable is read as an int; a missing attribute gives REGULAR's value 0,
        // and an unknown number such as 7 also ends as REGULAR through fromValue.
        int textStyle = attributes.getInt(0, RobotoTextView.RobotoTypeface.REGULAR.getValue());
        mTypeface = RobotoTextView.RobotoTypeface.fromValue(textStyle);
        // Returns the TypedArray to the framework; it must not be read after this.
        attributes.recycle();

        mContext = context;
        RobotoTextView.setRobotoTypeface(mContext, this, mTypeface);
    }

    public RobotoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView, 0, 0);
        int textStyle = attributes.getInt(0, RobotoTextView.RobotoTypeface.REGULAR.getValue());
        mTypeface = RobotoTextView.RobotoTypeface.fromValue(textStyle);
        attributes.recycle();

        mContext = context;
        RobotoTextView.setRobotoTypeface(mContext, this, mTypeface);
    }
}
