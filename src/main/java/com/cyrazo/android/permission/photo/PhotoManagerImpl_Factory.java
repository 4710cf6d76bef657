/*
 * Supplies PhotoManagerImpl objects to Dagger. get fetches a Context from the provider on every
 * call and hands it to newInstance.
 */
package com.cyrazo.android.permission.photo;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PhotoManagerImpl_Factory implements Factory<PhotoManagerImpl> {
  private final Provider<Context> contextProvider;

  public PhotoManagerImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PhotoManagerImpl get() {
    return newInstance(contextProvider.get());
  }

  /**
   * Wraps the provider in a new factory; no Context is requested until get is called.
   */
  public static PhotoManagerImpl_Factory create(Provider<Context> contextProvider) {
    return new PhotoManagerImpl_Factory(contextProvider);
  }

  public static PhotoManagerImpl newInstance(Context context) {
    return new PhotoManagerImpl(context);
  }
}
