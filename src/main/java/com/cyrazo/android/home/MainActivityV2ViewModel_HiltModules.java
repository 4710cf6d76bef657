/*
 * Registers MainActivityV2ViewModel in two map multibindings under a lazy class key. BindsModule
 * maps the key to the view model itself as a ViewModel, and KeyModule maps the same key to true.
 * The private constructors keep these holder classes from being instantiated.
 */
package com.cyrazo.android.home;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MainActivityV2ViewModel_HiltModules {
  private MainActivityV2ViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MainActivityV2ViewModel.class)
    public abstract ViewModel binds(MainActivityV2ViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MainActivityV2ViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
