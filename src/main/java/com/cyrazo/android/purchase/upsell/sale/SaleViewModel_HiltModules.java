/*
 * Registers SaleViewModel under its class key in two maps: BindsModule maps the key to the
 * instance typed as ViewModel, and KeyModule maps the same key to true.
 */
package com.cyrazo.android.purchase.upsell.sale;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SaleViewModel_HiltModules {
  /**
   * The private constructor means the class only groups the two nested modules.
   */
  private SaleViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SaleViewModel.class)
    public abstract ViewModel binds(SaleViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SaleViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
