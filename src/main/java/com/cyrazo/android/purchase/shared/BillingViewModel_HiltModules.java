/*
 * Hooks BillingViewModel into Hilt's view model lookup. BindsModule places it in a ViewModel map
 * under its class key, and KeyModule adds a boolean entry under that same lazy class key.
 */
package com.cyrazo.android.purchase.shared;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BillingViewModel_HiltModules {

  private BillingViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    @Binds
    @IntoMap
    @LazyClassKey(BillingViewModel.class)
    public abstract ViewModel binds(BillingViewModel vm);

    private BindsModule() {}
  }

  @dagger.Module
  public static final class KeyModule {
    @Provides
    @IntoMap
    @LazyClassKey(BillingViewModel.class)
    public static boolean provide() {
      // The value carries no data; only the BillingViewModel key distinguishes this entry.
      return true;
    }

    private KeyModule() {}
  }
}
