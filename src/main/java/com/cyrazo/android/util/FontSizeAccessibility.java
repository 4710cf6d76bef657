/*
 * Shrinks calendar TextView text when the system font scale is above 1.15, so large accessibility
 * fonts stay within set multiples of the default sizes. The constructor reads display density and
 * font scale, scales the test-device limits and minimum sizes to this density, and registers a
 * CalendarTextSize for each DefaultSizeSP. fixCalendarTextSize then compares a view's current size
 * with the default for its type and, past the limit, sets a smaller size.
 */
package com.cyrazo.android.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class FontSizeAccessibility {

    public enum DefaultSizeSP {
        DAY_HEADING, NUMBER_OF_DAY, TODAY_LABEL
    }

    // Font scale above which the calendar text size gets adjusted
    private final float MAX_FONT_SCALE = 1.15f;

    // Density of the reference test device
    private final float DENSITY_DEVICE_ORIGIN_TEST = 2.25f;

    // Default font size for TextView calendar
    private final float DAY_HEADING_SP = 10f;
    private final float NUMBER_OF_DAY_SP = 18f;
    private final float TODAY_LABEL_SP = 15.4f;

    // Default minimum font size which accessibility smallest text is also set to
    private final float MIN_HEADING_SP_DEVICE_TEST = 5f;
    private final float MIN_NUM_OF_DAY_SP_DEVICE_TEST = 9f;
    private final float MIN_TODAY_LABEL_SP_DEVICE_TEST = 8f;

    private final float CALENDAR_MAX_TEXT_PERCENTAGE_DEVICE_TEST = 2.5f;
    private final float CALENDAR_ACCEPTABLE_TEXT_PERCENTAGE_DEVICE_TEST = 2.4f;

    private final float CALENDAR_NUM_DAY_MAX_TEXT_PERCENTAGE_DEVICE_TEST = 2.93f;
    private final float CALENDAR_NUM_DAY_ACCEPTABLE_TEXT_PERCENTAGE_DEVICE_TEST = 2.3f;

    private final HashMap<DefaultSizeSP, CalendarTextSize> calendarDefaultSizeSP = new HashMap<>();

    private final float deviceDensity;
    private final float fontScale;
    /**
     * Ratios of current size to default size, adjusted for density. Above the MAX ratio the size
     * is cut so the ratio falls to about the ACCEPTABLE one; NUMBER_OF_DAY uses its own pair.
     */
    private final float CALENDAR_MAX_TEXT_PERCENTAGE;
    private final float CALENDAR_ACCEPTABLE_TEXT_PERCENTAGE;

    private final float CALENDAR_NUM_DAY_MAX_TEXT_PERCENTAGE;
    private final float CALENDAR_NUM_DAY_ACCEPTABLE_TEXT_PERCENTAGE;

    public FontSizeAccessibility(Activity activity) {
        // These must be set before the valueTradeOff calls below, which read deviceDensity; called
        // earlier they would see 0 and every scaled value would be 0.
        deviceDensity = activity.getResources().getDisplayMetrics().density;
        fontScale = activity.getResources().getConfiguration().fontScale;

        // Calculate optimized values for fitting with different devices
        CALENDAR_MAX_TEXT_PERCENTAGE = valueTradeOff(CALENDAR_MAX_TEXT_PERCENTAGE_DEVICE_TEST);
        CALENDAR_ACCEPTABLE_TEXT_PERCENTAGE = valueTradeOff(CALENDAR_ACCEPTABLE_TEXT_PERCENTAGE_DEVICE_TEST);
        CALENDAR_NUM_DAY_MAX_TEXT_PERCENTAGE = valueTradeOff(CALENDAR_NUM_DAY_MAX_TEXT_PERCENTAGE_DEVICE_TEST);
        CALENDAR_NUM_DAY_ACCEPTABLE_TEXT_PERCENTAGE = valueTradeOff(CALENDAR_NUM_DAY_ACCEPTABLE_TEXT_PERCENTAGE_DEVICE_TEST);

        loadDefaultSizeSP();
    }

    /**
     * Every enum value gets an entry, so get(type) is non-null for any non-null type. The default
     * sp stays fixed while the minimum is density-scaled: the heading minimum 5 becomes 7 at
     * density 3.0 (5 × 3 / 2.25 = 6.67, rounded).
     */
    private void loadDefaultSizeSP() {
        calendarDefaultSizeSP.put(DefaultSizeSP.DAY_HEADING, new CalendarTextSize(DAY_HEADING_SP, valueTradeOff(MIN_HEADING_SP_DEVICE_TEST)));
        calendarDefaultSizeSP.put(DefaultSizeSP.NUMBER_OF_DAY, new CalendarTextSize(NUMBER_OF_DAY_SP, valueTradeOff(MIN_NUM_OF_DAY_SP_DEVICE_TEST)));
        calendarDefaultSizeSP.put(DefaultSizeSP.TODAY_LABEL, new CalendarTextSize(TODAY_LABEL_SP, valueTradeOff(MIN_TODAY_LABEL_SP_DEVICE_TEST)));
    }

    /**
     * Delegates to the CalendarTextSize for the type; a null type makes get return null and throws
     * NullPointerException.
     */
    public void changeTextSize(DefaultSizeSP type) {
        calendarDefaultSizeSP.get(type).changeTextSize();
    }

    /**
     * Scales a test-device value by density / 2.25. Denser screens round to the nearest whole
     * number, and others keep the fraction: 2.5 at density 3.0 gives 3.33, rounded to 3, while at
     * density 2.0 it gives 2.22 and stays unrounded.
     */
    private float valueTradeOff(float value) {
        value *= (deviceDensity / DENSITY_DEVICE_ORIGIN_TEST);
        return deviceDensity > DENSITY_DEVICE_ORIGIN_TEST ? Math.round(value) : value;
    }

    public void fixCalendarTextSize(@NonNull View v, DefaultSizeSP type) {
        // Views that are not TextViews, and any font scale of 1.15 or less, are left unchanged.
        if (v instanceof TextView) {
            TextView tmpTv = (TextView) v;
            if (fontScale > MAX_FONT_SCALE) {
                // The result goes to setTextSize(float), which treats it as sp.
                tmpTv.setTextSize(getCalendarFixTextSize(tmpTv.getTextSize(), type));
            }
        }
    }
    private float getCalendarFixTextSize(float currentTextSize, DefaultSizeSP type) {
        float defaultSize = calendarDefaultSizeSP.get(type).getTextSize();

        // Worked case at density 2.25, where the factor is 1 and nothing is rounded: NUMBER_OF_DAY
        // has default 18, and a current size of 60 gives 60 / 18 = 3.33. That is above 2.93, so
        // the size becomes floor(18 × 2.3 / 3.33) = floor(12.42) = 12, passed through
        // updateLastTextSize.
        float scalePercentage = currentTextSize / defaultSize;
        float maxTextPercentage = type == DefaultSizeSP.NUMBER_OF_DAY ? CALENDAR_NUM_DAY_MAX_TEXT_PERCENTAGE : CALENDAR_MAX_TEXT_PERCENTAGE;
        float acceptableTextPercentage = type == DefaultSizeSP.NUMBER_OF_DAY ? CALENDAR_NUM_DAY_ACCEPTABLE_TEXT_PERCENTAGE : CALENDAR_ACCEPTABLE_TEXT_PERCENTAGE;

        if (scalePercentage > maxTextPercentage) {
            float acceptableSize = (float) Math.floor(defaultSize * acceptableTextPercentage / scalePercentage);
            return calendarDefaultSizeSP.get(type).updateLastTextSize(acceptableSize);
        } else {
            // At or below the limit the default size comes back, so the view is set to its
            // default.
            return defaultSize;
        }
    }
}
