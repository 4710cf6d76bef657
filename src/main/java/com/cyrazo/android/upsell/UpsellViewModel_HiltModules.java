/*
 * Adds UpsellViewModel to Hilt's view model multibindings under its class key. BindsModule exposes
 * the injected instance as a ViewModel, and KeyModule puts true under the same key to flag it.
 */
package com.cyrazo.android.upsell;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class UpsellViewModel_HiltModules {
  private UpsellViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(UpsellViewModel.class)
    public abstract ViewModel binds(UpsellViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(UpsellViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
