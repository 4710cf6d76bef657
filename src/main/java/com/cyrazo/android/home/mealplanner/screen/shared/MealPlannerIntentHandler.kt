/*
 * Reports whether meal planning is turned on, by reading the meal planner feature flag from the
 * given repository and casting it to Boolean.
 */
package com.cyrazo.android.home.mealplanner.screen.shared

import com.cyrazo.data.model.featureflags.FeatureFlag
import com.cyrazo.data.repository.featureflags.FeatureFlagRepository

fun isMealPlanningEnabled(featureFlagRepository: FeatureFlagRepository): Boolean {
    return featureFlagRepository.getFeatureFlagValue(FeatureFlag.MealPlanner) as Boolean
}
