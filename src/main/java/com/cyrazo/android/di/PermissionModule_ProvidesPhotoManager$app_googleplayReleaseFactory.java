/*
 * Supplies a PhotoManager by handing a Context to PermissionModule's
 * providesPhotoManager$app_googleplayRelease. Only the module and the context provider are stored.
 * Each get() call fetches the Context and runs the module method again, and the static helper
 * accepts a Context directly.
 */
package com.cyrazo.android.di;

import android.content.Context;

import com.cyrazo.android.permission.photo.PhotoManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PermissionModule_ProvidesPhotoManager$app_googleplayReleaseFactory implements Factory<PhotoManager> {
  private final PermissionModule module;

  private final Provider<Context> contextProvider;

  public PermissionModule_ProvidesPhotoManager$app_googleplayReleaseFactory(
      PermissionModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public PhotoManager get() {
    return providesPhotoManager$app_googleplayRelease(module, contextProvider.get());
  }

  public static PermissionModule_ProvidesPhotoManager$app_googleplayReleaseFactory create(
      PermissionModule module, Provider<Context> contextProvider) {
    return new PermissionModule_ProvidesPhotoManager$app_googleplayReleaseFactory(module, contextProvider);
  }

  public static PhotoManager providesPhotoManager$app_googleplayRelease(PermissionModule instance,
      Context context) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, instead
    // of passing null on.
    return Preconditions.checkNotNullFromProvides(instance.providesPhotoManager$app_googleplayRelease(context));
  }
}
