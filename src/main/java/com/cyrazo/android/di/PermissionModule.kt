/*
 * Provides the alarm, photo and notification permission helpers to Dagger, each built from the
 * application Context. Consumers depend only on the interface types, while this module chooses the
 * Impl classes. The alarm tracker and photo manager are singletons; the notifications manager is
 * @Reusable.
 */
package com.cyrazo.android.di

import android.content.Context
import com.cyrazo.android.permission.alarm.AlarmPermissionTracker
import com.cyrazo.android.permission.alarm.AlarmPermissionTrackerImpl
import com.cyrazo.android.permission.notifications.NotificationsManager
import com.cyrazo.android.permission.notifications.NotificationsManagerImpl
import com.cyrazo.android.permission.photo.PhotoManager
import com.cyrazo.android.permission.photo.PhotoManagerImpl
import dagger.Module
import dagger.Provides
import dagger.Reusable
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

@Module
class PermissionModule {

    /**
     * The return type is AlarmPermissionTracker, so injection sites see only the interface and
     * swapping the implementation changes only this line.
     */
    @Singleton
    @Provides
    @JvmName("providePermissionTracker\$app_googleplayRelease")
    internal fun providePermissionTracker(
        @ApplicationContext context: Context
    ): AlarmPermissionTracker {
        return AlarmPermissionTrackerImpl(context)
    }

    @Singleton
    @Provides
    @JvmName("providesPhotoManager\$app_googleplayRelease")
    internal fun providesPhotoManager(
        @ApplicationContext context: Context
    ): PhotoManager {
        return PhotoManagerImpl(context)
    }

    @Provides
    @Reusable
    @JvmName("providesNotificationManager\$app_googleplayRelease")
    internal fun providesNotificationManager(
        @ApplicationContext context: Context
    ): NotificationsManager {
        return NotificationsManagerImpl(context)
    }
}
