/*
 * Dagger module that supplies a Segment taken from the application context and a
 * BackToSchoolAnalytics built on that Segment.
 */
package com.cyrazo.android.di

import android.content.Context
import com.cyrazo.android.backtoschool.analytics.BackToSchoolAnalytics
import com.cyrazo.android.util.Segment
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

@Module
class AnalyticsModule {
    @Provides
    fun providesSegment(@ApplicationContext context: Context): Segment {
        // With no scope annotation, Dagger calls this provider on every injection, so any reuse
        // depends on getInstance.
        return Segment.getInstance(context)
    }

    @Provides
    fun backToSchoolAnalytics(segment: Segment): BackToSchoolAnalytics {
        return BackToSchoolAnalytics(segment)
    }
}
