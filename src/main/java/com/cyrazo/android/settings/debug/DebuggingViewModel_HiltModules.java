/*
 * Registers DebuggingViewModel under its class key in two maps: BindsModule maps the key to the
 * instance typed as ViewModel, and KeyModule maps the same key to true.
 */
package com.cyrazo.android.settings.debug;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DebuggingViewModel_HiltModules {
  /**
   * The private constructor means the class only groups the nested modules.
   */
  private DebuggingViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DebuggingViewModel.class)
    public abstract ViewModel binds(DebuggingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DebuggingViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
