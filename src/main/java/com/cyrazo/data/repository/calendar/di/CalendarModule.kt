/*
 * Maps each calendar interface to its Impl for Dagger, so injecting the interface yields the Impl,
 * which the graph must be able to build.
 */
package com.cyrazo.data.repository.calendar.di

import com.cyrazo.data.repository.calendar.CalendarRepository
import com.cyrazo.data.repository.calendar.CalendarRepositoryImpl
import com.cyrazo.data.repository.calendar.local.CalendarLocalDataSource
import com.cyrazo.data.repository.calendar.local.CalendarLocalDataSourceImpl
import com.cyrazo.data.repository.calendar.remote.CalendarRemoteDataSource
import com.cyrazo.data.repository.calendar.remote.CalendarRemoteDataSourceImpl
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

/**
 * Binds each calendar implementation to its interface.
 */
@Module
internal abstract class CalendarModule {

    @Binds
    @Singleton
    internal abstract fun bindsCalendarRepository(calendarRepositoryImpl: CalendarRepositoryImpl): CalendarRepository

    /**
     * The same rule of one instance per component holds for the local and remote sources.
     */
    @Binds
    @Singleton
    internal abstract fun bindsCalendarLocalDataSource(
        calendarLocalDataSourceImpl: CalendarLocalDataSourceImpl,
    ): CalendarLocalDataSource

    @Binds
    @Singleton
    internal abstract fun bindsCalendarRemoteDataSource(
        calendarRemoteDataSourceImpl: CalendarRemoteDataSourceImpl,
    ): CalendarRemoteDataSource
}
