/*
 * Registers EditBirthdayViewModel in two class-keyed maps. KeyModule adds a true flag under the
 * class, and BindsModule maps the same key to the view model as a ViewModel.
 */
package com.cyrazo.android.home.home.birthday.edit;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class EditBirthdayViewModel_HiltModules  {
  private EditBirthdayViewModel_HiltModules() {}

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(EditBirthdayViewModel.class)
    public static boolean provide() {
      // The constant true is the entry's whole value; the class key is what identifies the view
      // model.
      return true;
    }
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(EditBirthdayViewModel.class)
    public abstract ViewModel binds(EditBirthdayViewModel vm);
  }
}
