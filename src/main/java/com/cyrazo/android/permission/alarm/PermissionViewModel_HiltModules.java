/*
 * Registers PermissionViewModel in Hilt's view model maps. BindsModule adds it to a map of
 * ViewModel values, and KeyModule adds a matching entry under the same lazy class key.
 */
package com.cyrazo.android.permission.alarm;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PermissionViewModel_HiltModules {

  private PermissionViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    @Binds
    @IntoMap
    @LazyClassKey(PermissionViewModel.class)
    public abstract ViewModel binds(PermissionViewModel vm);

    private BindsModule() {}
  }

  @dagger.Module
  public static final class KeyModule {
    @Provides
    @IntoMap
    @LazyClassKey(PermissionViewModel.class)
    public static boolean provide() {
      // The value is the constant true, so this entry adds nothing beyond its PermissionViewModel
      // key.
      return true;
    }

    private KeyModule() {}
  }
}
