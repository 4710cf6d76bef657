/*
 * Holds two modules keyed by the EditChoreViewModel class. BindsModule enters the view model into
 * a map of ViewModel values. KeyModule enters a Boolean under the same class key.
 */
package com.cyrazo.android.home.lists.chore;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class EditChoreViewModel_HiltModules {
  private EditChoreViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(EditChoreViewModel.class)
    public abstract ViewModel binds(EditChoreViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(EditChoreViewModel.class)
    public static boolean provide() {
      // The value is always true, so this map only marks that the class has an entry.
      return true;
    }
  }
}
