/*
 * Creates FamilyPhotoViewModel instances for Dagger from four providers: a PhotoManager, an
 * AccountRepository and two CoroutineDispatcher values. The constructor only stores the providers.
 * get resolves all four at call time and passes them to newInstance, which invokes the view model
 * constructor. create wraps the constructor.
 */
package com.cyrazo.android.onboarding.accountholder.picture;

import com.cyrazo.android.permission.photo.PhotoManager;
import com.cyrazo.data.repository.account.AccountRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class FamilyPhotoViewModel_Factory implements Factory<FamilyPhotoViewModel> {
  private final Provider<PhotoManager> photoManagerProvider;

  private final Provider<AccountRepository> accountRepositoryProvider;

  /**
   * The io and main dispatcher providers share one type, so only argument position tells them
   * apart. Swapping them in create or the constructor still compiles but gives the view model the
   * wrong dispatcher.
   */
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private final Provider<CoroutineDispatcher> mainDispatcherProvider;

  public FamilyPhotoViewModel_Factory(Provider<PhotoManager> photoManagerProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider) {
    this.photoManagerProvider = photoManagerProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
    this.mainDispatcherProvider = mainDispatcherProvider;
  }

  @Override
  public FamilyPhotoViewModel get() {
    // Arguments are fetched in constructor order on every call, so each new view model gets
    // whatever instances the providers return at that moment.
    return newInstance(photoManagerProvider.get(), accountRepositoryProvider.get(), ioDispatcherProvider.get(), mainDispatcherProvider.get());
  }

  public static FamilyPhotoViewModel_Factory create(Provider<PhotoManager> photoManagerProvider,
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider,
      Provider<CoroutineDispatcher> mainDispatcherProvider) {
    return new FamilyPhotoViewModel_Factory(photoManagerProvider, accountRepositoryProvider, ioDispatcherProvider, mainDispatcherProvider);
  }

  public static FamilyPhotoViewModel newInstance(PhotoManager photoManager,
      AccountRepository accountRepository, CoroutineDispatcher ioDispatcher,
      CoroutineDispatcher mainDispatcher) {
    return new FamilyPhotoViewModel(photoManager, accountRepository, ioDispatcher, mainDispatcher);
  }
}
