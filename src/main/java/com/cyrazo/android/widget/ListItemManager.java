/*
 * Sizes and lays out text in list rows and action bar titles using two ratios: the text size
 * divided by a fixed reference, and the character count divided by ten. addRow shrinks oversized
 * text and lets long labels wrap with extra spacing. adaptTextTitle switches a phone title to at
 * most two lines ending with an ellipsis when the title is long and the text is large.
 */
package com.cyrazo.android.widget;

import android.app.Activity;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyrazo.android.R;

/**
 * Helper class that manages list items which contain text
 */
public class ListItemManager {

    private static final String MIN_PACK_NAME = "Cozi picks";
    private static final float DEFAULT_TEXT_SIZE_SP = 20.f;
    private static final float DEFAULT_ACTIONBAR_TEXT_SIZE_SP = 18.f;// text size in the actionbar

    private static final float MIN_TEXT_SIZE_SP = 17.f;

    private static final double MAX_RATE = 2.d;
    private static final double MAX_SIZE_RATE = 2.5d;
    private static final double MAX_ACTIONBAR_RATE = 3d;
    private static final double MAX_ACTIONBAR_RATE_SP = 1.8d;

    private static final double ACTION_BAR_TRADEOFF = 1.5;
    private static final double MAX_LENGTH_ACTION_BAR = 10 * ACTION_BAR_TRADEOFF;

    private static final int PADDING = 4;
    private static final int MARGIN = 6;

    private static final int MAX_MULTILINES = 1;

    private static String getTextTest() {
        return "Cozi";
    }

    /**
     * Holds the length ratio of the last label passed to addRow.
     */
    private double textLengthRate = 1;

    public void addRow(TextView textView, String name) {
        textView.setText(name);
        adjustTextSize(textView);
        adjustText(textView, name);
    }

    private void adjustTextSize(TextView textView) {
        float sizeRate = getTextSizeRate(textView);

        // getTextSize returns pixels, so any size above 2.5 times 20, that is above 50 px, is
        // reset to 17 sp. For example, 60 px gives a ratio of 3 and is shrunk.
        if (sizeRate > MAX_SIZE_RATE) {
            textView.setTextSize(MIN_TEXT_SIZE_SP);
        }
    }

    private static float getTextSizeRate(TextView text) {
        float textSize = text.getTextSize();
        return textSize / DEFAULT_TEXT_SIZE_SP;
    }

    private void adjustText(TextView textView, final String name) {
        textLengthRate = getTextContentRate(name);

        // Names longer than 20 characters (a ratio above 2) get wrap-content height, 6 px margins
        // and 4 px padding. The view's layout params must be TableRow params, or the cast fails.
        if (textLengthRate > MAX_RATE) {
            final TableRow.LayoutParams params = (TableRow.LayoutParams) textView.getLayoutParams();

            params.height = TableRow.LayoutParams.WRAP_CONTENT;
            params.topMargin = MARGIN;
            params.bottomMargin = MARGIN;
            textView.setLayoutParams(params);
            textView.setPadding(0, PADDING, 0, PADDING);
        }
    }

    private static double getTextContentRate(String name) {
        final double ratio = 10;
        // Null counts as zero length, so a null name never passes either threshold.
        double length = name != null ? name.length() : 0d;
        return length / ratio;
    }

    // Calculates the text size related to the actionBar
    private static float getActionBarSizeRate(TextView text) {
        float textSize = text.getTextSize();
        return textSize / DEFAULT_ACTIONBAR_TEXT_SIZE_SP;
    }

    public static void adaptTextTitle(final TextView textView, final String name, final Activity activity) {
        // Only phones get the multi-line title
        if (!isTablet(activity) && getTextContentRate(name) >= MAX_ACTIONBAR_RATE && getActionBarSizeRate(textView) > MAX_ACTIONBAR_RATE_SP) {
            textView.setSingleLine(false);
            textView.setText(getNewActionBarTitle(name));
        } else {
            textView.setText(name);
            textView.setSingleLine(true);
        }
    }

    private static boolean isTablet(Activity activity) {
        return activity.getResources().getBoolean(R.bool.is_tablet_mode);
    }

    /**
     * Appends words split on spaces, each with a trailing space, counting only the words'
     * characters per line. Before a word that would bring the line to 15 or more, it breaks the
     * line the first time, and the second time appends "..." and stops. For example, "Weekly
     * grocery shopping list for family" yields "Weekly grocery \nshopping list ...": 13 + 8
     * reaches 21, then 12 + 3 reaches 15.
     */
    private static String getNewActionBarTitle(String name) {
        String[] list = name.split(" ");
        StringBuffer txt = new StringBuffer();

        int index = 0, len = 0, i = 0;

        while (true) {
            txt.append(list[i] + " ");
            len+= list[i].length();
            if (i + 1 < list.length && !(len + list[i + 1].length() < MAX_LENGTH_ACTION_BAR)) {
                index++;
                if (index > MAX_MULTILINES) {
                    txt.append("...");
                    break;
                } else {
                    txt.append("\n");
                    len = 0;
                }
            }
            i++;
            if (i >= list.length) {
                break;
            }
        }

        return txt.toString();
    }
}
