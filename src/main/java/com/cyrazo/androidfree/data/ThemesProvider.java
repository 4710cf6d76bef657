/*
 * Singleton provider that returns the single Themes model cached under a hard-coded id, looked up
 * through DataProvider.getModel.
 */
package com.cyrazo.androidfree.data;

import android.content.Context;

import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.newmodel.Themes;

/**
 * Provides access to Themes objects.
 *
 */
public class ThemesProvider extends DataProvider {
	private static ThemesProvider sInstance = null;

	public static ThemesProvider getInstance(Context context) {
		// Built once from the first Context passed; setInstance can replace it.
		if (sInstance == null) {
			sInstance = new ThemesProvider(context);
		}
		return sInstance;
	}

	private ThemesProvider(Context context) {
		super(context);
	}

	public static void setInstance(ThemesProvider newInstance) {
		sInstance = newInstance;
	}

	public Themes getThemes() {
	    // Themes are stored under a fixed id.
	    Themes themes = getModel(ResourceState.CoziDataType.THEMES, Themes.class, 
	            "75cedaf8-dc85-11e3-bc2a-c8bcc8975e33", true);
	    return themes;
	}
}
