/*
 * Extends AnalyticsHelperProvider so Hilt's singleton component can implement the entry point.
 */
package com.cyrazo.data.analytics;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public interface HiltWrapper_AnalyticsUtils_AnalyticsHelperProvider extends AnalyticsUtils.AnalyticsHelperProvider {
}
