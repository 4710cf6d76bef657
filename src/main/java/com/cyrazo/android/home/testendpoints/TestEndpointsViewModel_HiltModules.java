/*
 * Hilt modules that register TestEndpointsViewModel in two maps keyed lazily by its class.
 * KeyModule contributes a true marker for that key, and BindsModule binds the view model itself as
 * a ViewModel.
 */
package com.cyrazo.android.home.testendpoints;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TestEndpointsViewModel_HiltModules {
  /**
   * The outer class only groups the two modules and is never instantiated.
   */
  private TestEndpointsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TestEndpointsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TestEndpointsViewModel.class)
    public abstract ViewModel binds(TestEndpointsViewModel vm);
  }
}
