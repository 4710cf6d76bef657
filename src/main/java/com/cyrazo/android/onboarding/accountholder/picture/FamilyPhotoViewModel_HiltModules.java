/*
 * Holds two Dagger modules that register FamilyPhotoViewModel under its class as a lazy map key.
 * KeyModule contributes a constant true, and BindsModule maps the same key to the view model as a
 * ViewModel.
 */
package com.cyrazo.android.onboarding.accountholder.picture;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FamilyPhotoViewModel_HiltModules {
  private FamilyPhotoViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FamilyPhotoViewModel.class)
    public static boolean provide() {
      // Only the key of this entry carries meaning; the boolean is fixed.
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FamilyPhotoViewModel.class)
    public abstract ViewModel binds(FamilyPhotoViewModel vm);
  }
}
