package com.cyrazo.android.util;

/**
 * This class keeps track of the user's current and previous font size based on the
 * amount of zoom that the user has performed on the current page. It is used
 * to prevent the user from scaling down beyond the minimum defined font size
 */
class CalendarTextSize
{
    private float textSize;
    private float lastTextSize;
    private final float minTextSize;

    /**
     * The last size starts equal to the current size, so changeTextSize does nothing until
     * updateLastTextSize is called.
     */
    public CalendarTextSize(float currentTextSize, float minTextSize)
    {
        textSize = currentTextSize;
        lastTextSize = textSize;
        this.minTextSize = minTextSize;
    }

    public float getTextSize()
    {
        return textSize;
    }

    public void setTextSize(float textSize)
    {
        this.textSize = textSize;
    }

    /**
     * Updates the size of the last known text size
     * @param textSize - the textSize to set to the last known text size
     *
     * @return the appropriate size to set the text to - accounting
     * for the min text size
     */
    public float updateLastTextSize(float textSize)
    {
        // Clamps to the minimum. Example: with a minimum of 12, a request of 10 stores and returns
        // 12; a request equal to the minimum also stores the minimum.
        if (textSize > minTextSize)
        {
            lastTextSize = textSize;
        }
        else
        {
            lastTextSize = minTextSize;
        }
        return lastTextSize;
    }

    /**
     * Updates the current text size to the last known text size
     */
    public void changeTextSize()
    {
        // Applies the last clamped size, which is never below the minimum once updateLastTextSize
        // has run.
        setTextSize(lastTextSize);
    }
}
