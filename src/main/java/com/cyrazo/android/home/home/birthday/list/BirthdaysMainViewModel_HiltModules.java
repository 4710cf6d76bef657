/*
 * Registers BirthdaysMainViewModel in two Dagger maps keyed lazily by its class. BindsModule maps
 * the class to the instance typed as ViewModel. KeyModule maps the same class key to a constant
 * true.
 */
package com.cyrazo.android.home.home.birthday.list;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BirthdaysMainViewModel_HiltModules {
  private BirthdaysMainViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds rather than provides, so no construction code runs here.
     */
    @Binds
    @IntoMap
    @LazyClassKey(BirthdaysMainViewModel.class)
    public abstract ViewModel binds(BirthdaysMainViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BirthdaysMainViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
