/*
 * Wraps a calendar item's details, setting their parent, and gives the first nonzero recipe id
 * among the meal items, or null.
 */
package com.cyrazo.androidfree.newmodel;

public class PlannedMealDetails {
  public CalendarItemDetails mDetails;

  public PlannedMealDetails(CalendarItem parent, CalendarItemDetails details) {
    mDetails = details;
    mDetails.setParent(parent);
  }

  public Integer getRecipeId() {
    if (mDetails.mealItems != null) {
      for (CalendarItemDetails.MealItem item : mDetails.mealItems) {
        if (item.recipeId != 0) {
          return item.recipeId;
        }
      }
    }
    return null;
  }
}
