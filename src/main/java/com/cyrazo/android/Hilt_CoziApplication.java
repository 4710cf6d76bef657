/*
 * Keeps one ApplicationComponentManager whose supplier builds the singleton component, with this
 * application as the context module. generatedComponent and the injection cast both go through
 * that manager, so every caller sees the same component.
 */
package com.cyrazo.android;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base for CoziApplication. It owns the singleton component, built on first use from the
 * application context, and injects the application before its onCreate runs.
 */
public abstract class Hilt_CoziApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  /**
   * The supplier captures Hilt_CoziApplication.this, so the component's application context is
   * this Application instance.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerCoziApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_CoziApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection precedes super.onCreate, so the fields are already set when
    // CoziApplication.onCreate continues after its own super call.
    hiltInternalInject();
    super.onCreate();
  }

  /**
   * The injected flag makes this idempotent, so a subclass may call it early without injecting
   * twice.
   */
  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((CoziApplication_GeneratedInjector) generatedComponent()).injectCoziApplication(UnsafeCasts.<CoziApplication>unsafeCast(this));
    }
  }
}
