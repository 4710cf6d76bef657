/*
 * Provides the cached DinnerTonight model, kept under the fixed ID "DinnerTonightID" in the
 * DINNER_TONIGHT type, through a lazily created shared instance that setInstance can replace.
 */
package com.cyrazo.android.data;

import android.content.Context;

import com.cyrazo.data.model.DinnerTonight;
import com.cyrazo.data.repository.cache.ResourceState;

public class TimeOneBotProvider extends DataProvider {
    private static TimeOneBotProvider sInstance;

    private TimeOneBotProvider(Context context) {
        super(context);
    }

    public static TimeOneBotProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TimeOneBotProvider(context);
        }
        return sInstance;
    }

    public static void setInstance(TimeOneBotProvider instance) {
        sInstance = instance;
    }

    public DinnerTonight getDinnerTonightData() {
        return super.getModel(ResourceState.CoziDataType.DINNER_TONIGHT, DinnerTonight.class, "DinnerTonightID", true );
    }
}
