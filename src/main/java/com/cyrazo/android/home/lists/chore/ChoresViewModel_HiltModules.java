/*
 * Holds two modules that key ChoresViewModel into maps by its class. BindsModule puts the view
 * model into a map of ViewModel values. KeyModule puts a Boolean under the same class key.
 */
package com.cyrazo.android.home.lists.chore;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ChoresViewModel_HiltModules {
  private ChoresViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ChoresViewModel.class)
    public abstract ViewModel binds(ChoresViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ChoresViewModel.class)
    public static boolean provide() {
      // The value is always true, so this map records only which classes have an entry.
      return true;
    }
  }
}
