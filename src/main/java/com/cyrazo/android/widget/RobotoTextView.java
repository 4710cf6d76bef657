/*
 * A text view that draws with one of four Roboto font files from the app's assets. The static
 * setRobotoTypeface loads each font only on its first request and caches it in a static field
 * shared by all instances and by RobotoButton. The enum maps the integer XML attribute to a font,
 * and an unknown value falls back to REGULAR. Each constructor reads the attribute if one is given
 * and applies the font at once.
 */
package com.cyrazo.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.cyrazo.android.R;

public class RobotoTextView extends AppCompatTextView {
	
    /**
     * The numeric values match the integer read from the styleable attribute at index 0.
     */
    public enum RobotoTypeface {
    		REGULAR(0),
    		LIGHT(1),
    		BOLD(2),
    		LIGHTITALIC(3);

        private final int mValue;

        private RobotoTypeface(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Linear scan of the four constants. An unmatched value such as 7 returns REGULAR instead
         * of failing.
         */
        public static RobotoTypeface fromValue(int value) {
        		RobotoTypeface[] vals = values();
        		for (RobotoTypeface type : vals) {
        			if (type.getValue() == value) {
        				return type;
        			}
        		}

            return REGULAR;
        }
    }

    /**
     * Per-weight font caches, null until first requested and kept for the life of the process.
     */
    private static Typeface ROBOTO_REGULAR;
    private static Typeface ROBOTO_LIGHT;
    private static Typeface ROBOTO_BOLD;
    private static Typeface ROBOTO_LIGHTITALIC;

    private RobotoTypeface mTypeface = RobotoTypeface.REGULAR;
    protected Context mContext;

    public RobotoTextView(Context context) {
        super(context);
        mContext = context;
        setRobotoTypeface(context, this, mTypeface);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The default passed to getInt makes a missing attribute resolve to REGULAR.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView, 0, 0);

        mTypeface = RobotoTypeface.fromValue(
                a.getInt(0, RobotoTypeface.REGULAR.getValue()));
        a.recycle();

        mContext = context;
        setRobotoTypeface(context, this, mTypeface);

    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView, 0, 0);

        mTypeface = RobotoTypeface.fromValue(
                a.getInt(0, RobotoTypeface.REGULAR.getValue()));
        a.recycle();

        mContext = context;
        setRobotoTypeface(context, this, mTypeface);
    }

    /**
     * Each case loads its font from the context's assets only while the cache field is null. For
     * example, the first LIGHT request reads fonts/Roboto-Light.ttf, and every later LIGHT request
     * reuses that object.
     */
    public static void setRobotoTypeface(Context context, TextView textView, RobotoTypeface typeface) {
    		switch (typeface) {
			case REGULAR:
				if (ROBOTO_REGULAR == null) {
					ROBOTO_REGULAR = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
				}

				textView.setTypeface(ROBOTO_REGULAR);
				break;

			case LIGHT:
				if (ROBOTO_LIGHT == null) {
					ROBOTO_LIGHT = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
				}

				textView.setTypeface(ROBOTO_LIGHT);
				break;

			case BOLD:
				if (ROBOTO_BOLD == null) {
					ROBOTO_BOLD = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
				}

				textView.setTypeface(ROBOTO_BOLD);
				break;

			case LIGHTITALIC:
				if (ROBOTO_LIGHTITALIC == null) {
					ROBOTO_LIGHTITALIC = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-LightItalic.ttf");
				}

				textView.setTypeface(ROBOTO_LIGHTITALIC);
				break;
			}
    }
}
