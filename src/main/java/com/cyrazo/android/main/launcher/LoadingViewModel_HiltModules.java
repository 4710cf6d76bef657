/*
 * Registers LoadingViewModel in Hilt's view model map. BindsModule exposes the injected instance
 * as a ViewModel under a lazy class key, and KeyModule contributes a constant true entry under
 * that same key.
 */
package com.cyrazo.android.main.launcher;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LoadingViewModel_HiltModules {
  private LoadingViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * The method is abstract, so Dagger reuses the existing LoadingViewModel binding instead of
     * running a method body.
     */
    @Binds
    @IntoMap
    @LazyClassKey(LoadingViewModel.class)
    public abstract ViewModel binds(LoadingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LoadingViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
