/*
 * A TextView that draws its text in one of four Roboto faces loaded from the app's font assets.
 * The face comes from an int attribute, index 0 of the RobotoTextView styleable, mapped through
 * RobotoTypeface, and setRobotoTypeface applies it. RobotoButton calls the same static method, so
 * both widgets share one lazily created Typeface per face, held in static fields.
 */
package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyrazo.androidfree.R;

/**
 * Custom TextView for the specific use of changing the Roboto typeface,
 * loading the font files from the assets.
 * 
 * @see TextView
 */
public class RobotoTextView extends TextView {
	/**
	 * One cached font per face, each created on first use and then shared by every view that goes
	 * through setRobotoTypeface.
	 */
	private static Typeface ROBOTO_REGULAR = null;
	private static Typeface ROBOTO_LIGHT = null;
	private static Typeface ROBOTO_BOLD = null;
	private static Typeface ROBOTO_LIGHTITALIC = null;

    private RobotoTypeface mTypeface = RobotoTypeface.REGULAR;
    protected Context mContext;

    public enum RobotoTypeface {
        /**
         * These numbers are the values the styleable attribute holds; fromValue maps them back to
         * constants.
         */
        REGULAR(0), LIGHT(1), BOLD(2), LIGHTITALIC(3);

        private final int mValue;

        RobotoTypeface(int mValue) {
            this.mValue = mValue;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Linear search over the four constants; a value with no match, for example -1 or 4,
         * yields REGULAR rather than an error.
         */
        public static RobotoTypeface fromValue(int value) {
            for (RobotoTypeface typeface : values()) {
                if (typeface.getValue() == value)
                    return typeface;
            }

            return REGULAR;
        }
    }

    public RobotoTextView(Context context) {
        super(context);

        mContext = context;
        setRobotoTypeface(mContext, this, mTypeface);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView, 0, 0);
        // An absent attribute reads as 0, which is REGULAR.
        int textStyle = attributes.getInt(0, RobotoTypeface.REGULAR.getValue());
        mTypeface = RobotoTypeface.fromValue(textStyle);
        attributes.recycle();

        mContext = context;
        setRobotoTypeface(mContext, this, mTypeface);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView, 0, 0);
        int textStyle = attributes.getInt(0, RobotoTypeface.REGULAR.getValue());
        mTypeface = RobotoTypeface.fromValue(textStyle);
        attributes.recycle();

        mContext = context;
        setRobotoTypeface(mContext, this, mTypeface);
    }

    /**
     * Loads the requested face from assets on its first request and sets it on target; later calls
     * reuse the cached Typeface, so each font file is read once per process. The context is used
     * only when the face is not yet cached.
     */
    public static void setRobotoTypeface(Context context, TextView target, RobotoTypeface typeface) {
        switch (typeface) {
            case REGULAR:
                if (ROBOTO_REGULAR == null) {
                    ROBOTO_REGULAR = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                }
                target.setTypeface(ROBOTO_REGULAR);
                break;
            case LIGHT:
            	if (ROBOTO_LIGHT == null) {
                    ROBOTO_LIGHT = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
                }
                target.setTypeface(ROBOTO_LIGHT);
                break;
            case BOLD:
            	if (ROBOTO_BOLD == null) {
                    ROBOTO_BOLD = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
                }
                target.setTypeface(ROBOTO_BOLD);
                break;
            case LIGHTITALIC:
            	if (ROBOTO_LIGHTITALIC == null) {
            		ROBOTO_LIGHTITALIC = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-LightItalic.ttf");
            	}
            	target.setTypeface(ROBOTO_LIGHTITALIC);
            	break;
        }
    }
}
