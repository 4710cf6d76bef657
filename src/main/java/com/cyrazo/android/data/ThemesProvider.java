/*
 * Provides the single cached Themes model stored under a fixed resource ID, through a lazily
 * created shared provider that setInstance can replace.
 */
package com.cyrazo.android.data;

import android.content.Context;

import com.cyrazo.data.model.Themes;
import com.cyrazo.data.repository.cache.ResourceState;

public class ThemesProvider extends DataProvider {
    private static ThemesProvider sInstance;

    private ThemesProvider(Context context) {
        super(context);
    }

    public static ThemesProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ThemesProvider(context);
        }
        return sInstance;
    }

    public static void setInstance(ThemesProvider instance) {
        sInstance = instance;
    }

    public Themes getThemes() {
        return super.getModel(ResourceState.CoziDataType.THEMES, Themes.class, "75cedaf8-dc85-11e3-bc2a-c8bcc8975e33", true );
    }
}
