/*
 * Registers BackToSchoolViewModel with Hilt: BindsModule adds the injected view model to a
 * multibound map of ViewModel bindings keyed by its class, and KeyModule adds a true entry under
 * the same class key to a Boolean map.
 */
package com.cyrazo.android.backtoschool;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BackToSchoolViewModel_HiltModules {
  private BackToSchoolViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(BackToSchoolViewModel.class)
    public abstract ViewModel binds(BackToSchoolViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(BackToSchoolViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
