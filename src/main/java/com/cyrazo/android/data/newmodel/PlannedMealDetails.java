package com.cyrazo.android.data.newmodel;

import java.util.Iterator;

/**
 * Holds the details of a planned meal together with its parent calendar item.
 */
public class PlannedMealDetails {

    public CalendarItemDetails mDetails;

    public PlannedMealDetails(CalendarItem parent, CalendarItemDetails details) {
        mDetails = details;
        // Links the details back to their calendar item; details must not be null.
        mDetails.setParent(parent);
    }

    public String getRecipeBoxId() {
        // Only the first meal item's recipe box id is returned.
        String recipeBoxId = null;
        // No meal items gives null, as does an empty collection.
        if (mDetails.mealItems != null) {
            Iterator<CalendarItemDetails.MealItem> it = mDetails.mealItems.iterator();
            if (it.hasNext()) {
                CalendarItemDetails.MealItem item = it.next();
                recipeBoxId = item.recipeBoxId;
            }
        }
        return recipeBoxId;
    }
}
