/*
 * Declares the call that injects dependencies into a MealPlannerActivity.
 */
package com.cyrazo.android.home.mealplanner;

public interface MealPlannerActivity_GeneratedInjector {
    void injectMealPlannerActivity(MealPlannerActivity mealPlannerActivity);
}
