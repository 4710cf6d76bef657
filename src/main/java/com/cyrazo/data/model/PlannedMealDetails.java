package com.cyrazo.data.model;

public class PlannedMealDetails {
    /**
     * The details of the planned meal; the parent CalendarItem is set on them
     */
    public CalendarItemDetails mDetails;

    public PlannedMealDetails(CalendarItem parent, CalendarItemDetails details) {
        mDetails = details;
        // Fails with NullPointerException if details is null; the parent is set on the given
        // object, which is shared, not copied.
        mDetails.setParent(parent);
    }

    // recipe box id of the first meal item, if any
    public String getRecipeBoxId() {
        if (mDetails.mealItems != null) {
            for (CalendarItemDetails.MealItem item : mDetails.mealItems) {
                // Returns on the first element; if that item's recipeBoxId is null, later items
                // are not checked.
                return item.recipeBoxId;
            }
        }
        return null;
    }


}
