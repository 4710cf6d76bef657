/*
 * Builds the application's object graph with Dagger Hilt as a chain of nested components:
 * SingletonCImpl for the whole app, then activity-retained, ViewModel, activity, fragment, view
 * and service components, each made by its own builder that carries references to its parents.
 * Each component keeps its bindings as Provider fields assigned in an initialize method, and a
 * per-component SwitchingProvider maps an integer id to the code that constructs one type, reading
 * any other providers it needs only when get() runs. Wrapping a provider in DoubleCheck or
 * SingleCheck makes its value shared for the life of that component, while unwrapped providers
 * construct a new object on every call. ViewModels are reached through two maps keyed by
 * class-name strings: the activity component lists which classes are managed, and the ViewModel
 * component supplies their providers. Nothing else can exist until Builder.build() has run with an
 * ApplicationContextModule.
 */
package com.cyrazo.android;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.cyrazo.analytics.di.AnalyticsModule_Companion_ProvidesFirebaseAnalytics$analytics_releaseFactory;
import com.cyrazo.analytics.libs.CoziFirebaseAnalytics;
import com.cyrazo.analytics.libs.FirebaseAnalyticsApi;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.activity.CoziBaseActivity_MembersInjector;
import com.cyrazo.android.data.AccountInfoProvider;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.AgendaEmailSettingsProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.ClientStatusProvider;
import com.cyrazo.android.data.SubscriptionProvider;
import com.cyrazo.android.data.di.ProvidersModule_ProvidesAccountInfoProviderFactory;
import com.cyrazo.android.data.di.ProvidersModule_ProvidesAccountPersonProviderFactory;
import com.cyrazo.android.data.di.ProvidersModule_ProvidesAgendaEmailSettingsProviderFactory;
import com.cyrazo.android.data.di.ProvidersModule_ProvidesClientConfigurationFactory;
import com.cyrazo.android.data.di.ProvidersModule_ProvidesClientStatusProviderFactory;
import com.cyrazo.android.data.di.ProvidersModule_ProvidesSubscriptionProviderFactory;
import com.cyrazo.android.deeplink.magiclink.MagicLinkExpireActivity;
import com.cyrazo.android.deeplink.magiclink.MagicLinkExpireActivity_MembersInjector;
import com.cyrazo.android.di.AppModule;
import com.cyrazo.android.di.AppModule_ProvideBillingManager$app_googleplayReleaseFactory;
import com.cyrazo.android.di.AppModule_ProvidesNetworkManager$app_googleplayReleaseFactory;
import com.cyrazo.android.di.PermissionModule;
import com.cyrazo.android.di.PermissionModule_ProvidePermissionTracker$app_googleplayReleaseFactory;
import com.cyrazo.android.di.PermissionModule_ProvidesNotificationManager$app_googleplayReleaseFactory;
import com.cyrazo.android.di.PermissionModule_ProvidesPhotoManager$app_googleplayReleaseFactory;
import com.cyrazo.android.home.MainActivityV2;
import com.cyrazo.android.home.MainActivityV2ViewModel;
import com.cyrazo.android.home.MainActivityV2ViewModel_HiltModules;
import com.cyrazo.android.home.calendar.CalendarActivity;
import com.cyrazo.android.home.calendar.EditCalendarItemActivity;
import com.cyrazo.android.home.calendar.EditCalendarItemViewModel;
import com.cyrazo.android.home.calendar.EditCalendarItemViewModel_HiltModules;
import com.cyrazo.android.home.calendar.confirmation.ConfirmationFragment;
import com.cyrazo.android.home.calendar.confirmation.ConfirmationViewModel;
import com.cyrazo.android.home.calendar.confirmation.ConfirmationViewModel_HiltModules;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.android.home.home.TodayActivity_MembersInjector;
import com.cyrazo.android.home.home.birthday.edit.EditBirthdayActivity;
import com.cyrazo.android.home.home.birthday.edit.EditBirthdayViewModel;
import com.cyrazo.android.home.home.birthday.edit.EditBirthdayViewModel_HiltModules;
import com.cyrazo.android.home.home.birthday.list.BirthdaysMainViewModel;
import com.cyrazo.android.home.home.birthday.list.BirthdaysMainViewModel_HiltModules;
import com.cyrazo.android.home.home.birthday.list.detail.BirthdayDetailViewModel;
import com.cyrazo.android.home.home.birthday.list.detail.BirthdayDetailViewModel_HiltModules;
import com.cyrazo.android.home.lists.ListsActivity;
import com.cyrazo.android.home.lists.chore.ChoreFragment;
import com.cyrazo.android.home.lists.edit.EditListShopping;
import com.cyrazo.android.home.lists.edit.EditListToDo;
import com.cyrazo.android.home.lists.list.ListOfListsFragment;
import com.cyrazo.android.home.lists.chore.ChoresViewModel;
import com.cyrazo.android.backtoschool.BackToSchoolViewModel;
import com.cyrazo.android.backtoschool.BackToSchoolViewModel_HiltModules;
import com.cyrazo.android.home.lists.chore.ChoresViewModel_HiltModules;
import com.cyrazo.android.home.lists.chore.EditChoreViewModel;
import com.cyrazo.android.home.lists.chore.EditChoreViewModel_HiltModules;
import com.cyrazo.android.home.mealplanner.MealPlannerActivity;
import com.cyrazo.android.home.mealplanner.MealPlannerViewModel;
import com.cyrazo.android.home.mealplanner.MealPlannerViewModel_HiltModules;
import com.cyrazo.android.home.mealplanner.screen.add.MealPlannerAddViewModel;
import com.cyrazo.android.home.mealplanner.screen.add.MealPlannerAddViewModel_HiltModules;
import com.cyrazo.android.home.mealplanner.screen.edit.MealPlannerEditViewModel;
import com.cyrazo.android.home.mealplanner.screen.edit.MealPlannerEditViewModel_HiltModules;
import com.cyrazo.android.home.mealplanner.screen.week.WeekViewModel;
import com.cyrazo.android.home.mealplanner.screen.week.WeekViewModel_HiltModules;
import com.cyrazo.android.home.testendpoints.TestEndpointsViewModel;
import com.cyrazo.android.home.testendpoints.TestEndpointsViewModel_HiltModules;
import com.cyrazo.android.main.launcher.LoadingActivity;
import com.cyrazo.android.main.launcher.LoadingActivity_MembersInjector;
import com.cyrazo.android.main.launcher.LoadingViewModel;
import com.cyrazo.android.main.launcher.LoadingViewModel_HiltModules;
import com.cyrazo.android.onboarding.OnBoardingActivity;
import com.cyrazo.android.onboarding.OnboardingViewModel;
import com.cyrazo.android.onboarding.OnboardingViewModel_HiltModules;
import com.cyrazo.android.onboarding.accountholder.confirmation.OnboardingConfirmationViewModel;
import com.cyrazo.android.onboarding.accountholder.confirmation.OnboardingConfirmationViewModel_HiltModules;
import com.cyrazo.android.onboarding.accountholder.events.OnboardingEventsViewModel;
import com.cyrazo.android.onboarding.accountholder.events.OnboardingEventsViewModel_HiltModules;
import com.cyrazo.android.onboarding.accountholder.family.OnBoardingFamilyViewModel;
import com.cyrazo.android.onboarding.accountholder.family.OnBoardingFamilyViewModel_HiltModules;
import com.cyrazo.android.onboarding.accountholder.intro.OnboardingIntroViewModel;
import com.cyrazo.android.onboarding.accountholder.intro.OnboardingIntroViewModel_HiltModules;
import com.cyrazo.android.onboarding.accountholder.picture.FamilyPhotoViewModel;
import com.cyrazo.android.onboarding.accountholder.picture.FamilyPhotoViewModel_HiltModules;
import com.cyrazo.android.onboarding.accountholder.sheet.FamilyMemberViewModel;
import com.cyrazo.android.onboarding.accountholder.sheet.FamilyMemberViewModel_HiltModules;
import com.cyrazo.android.onboarding.accountholder.welcome.OnboardingWelcomeViewModel;
import com.cyrazo.android.onboarding.accountholder.welcome.OnboardingWelcomeViewModel_HiltModules;
import com.cyrazo.android.onboarding.familymember.color.FamilyMemberColorViewModel;
import com.cyrazo.android.onboarding.familymember.color.FamilyMemberColorViewModel_HiltModules;
import com.cyrazo.android.onboarding.familymember.email.FamilyMemberEmailViewModel;
import com.cyrazo.android.onboarding.familymember.email.FamilyMemberEmailViewModel_HiltModules;
import com.cyrazo.android.onboarding.familymember.name.FamilyMemberNameViewModel;
import com.cyrazo.android.onboarding.familymember.name.FamilyMemberNameViewModel_HiltModules;
import com.cyrazo.android.onboarding.familymember.sheet.FamilyMemberNotificationsViewModel;
import com.cyrazo.android.onboarding.familymember.sheet.FamilyMemberNotificationsViewModel_HiltModules;
import com.cyrazo.android.permission.alarm.AlarmPermissionTracker;
import com.cyrazo.android.permission.alarm.PermissionViewModel;
import com.cyrazo.android.permission.alarm.PermissionViewModel_HiltModules;
import com.cyrazo.android.permission.notifications.NotificationsManager;
import com.cyrazo.android.permission.photo.PhotoManager;
import com.cyrazo.android.purchase.BillingManager;
import com.cyrazo.android.purchase.shared.BillingViewModel;
import com.cyrazo.android.purchase.shared.BillingViewModel_HiltModules;
import com.cyrazo.android.purchase.theme.ThemePickerActivity;
import com.cyrazo.android.purchase.theme.ThemePickerActivity_MembersInjector;
import com.cyrazo.android.purchase.upsell.regular.UpsellActivity;
import com.cyrazo.android.purchase.upsell.regular.UpsellActivity_MembersInjector;
import com.cyrazo.android.purchase.upsell.sale.SaleActivity;
import com.cyrazo.android.purchase.upsell.sale.SaleActivity_MembersInjector;
import com.cyrazo.android.purchase.upsell.sale.SaleViewModel;
import com.cyrazo.android.purchase.upsell.sale.SaleViewModel_HiltModules;
import com.cyrazo.android.service.network.NetworkManager;
import com.cyrazo.android.settings.debug.DebugActivity;
import com.cyrazo.android.settings.debug.DebuggingViewModel;
import com.cyrazo.android.settings.debug.DebuggingViewModel_HiltModules;
import com.cyrazo.data.analytics.ChoresAnalytics;
import com.cyrazo.data.analytics.HomeAnalytics;
import com.cyrazo.data.analytics.MealPlannerAnalytics;
import com.cyrazo.data.analytics.OnboardingAnalytics;
import com.cyrazo.data.analytics.SegmentAnalytics;
import com.cyrazo.data.analytics.UpsellAnalytics;
import com.cyrazo.data.di.DataModule_Companion_ProvidesChoresAnalyticsFactory;
import com.cyrazo.data.di.DataModule_Companion_ProvidesHomeAnalytics$data_releaseFactory;
import com.cyrazo.data.di.DataModule_Companion_ProvidesMealPlannerAnalyticsFactory;
import com.cyrazo.data.di.DataModule_Companion_ProvidesOnboardingAnalyticsFactory;
import com.cyrazo.data.di.DataModule_Companion_ProvidesSegmentAnalytics$data_releaseFactory;
import com.cyrazo.data.di.DataModule_Companion_ProvidesSqliteUtilsFactory;
import com.cyrazo.data.di.DataModule_Companion_ProvidesUpsellAnalytics$data_releaseFactory;
import com.cyrazo.data.di.DispatcherModule_ProvidesIoDispatcherFactory;
import com.cyrazo.data.di.DispatcherModule_ProvidesMainDispatcherFactory;
import com.cyrazo.data.di.FeatureModule;
import com.cyrazo.data.di.FeatureModule_ProvidesDevCycleImplementation$data_releaseFactory;
import com.cyrazo.data.di.RepositoriesModule;
import com.cyrazo.data.di.RepositoriesModule_ProvidesAuthLocalDataSource$data_releaseFactory;
import com.cyrazo.data.di.RepositoriesModule_ProvidesAuthRemoteDataSource$data_releaseFactory;
import com.cyrazo.data.di.RepositoriesModule_ProvidesCalendar$data_releaseFactory;
import com.cyrazo.data.di.RepositoriesModule_ProvidesGson$data_releaseFactory;
import com.cyrazo.data.di.RepositoriesModule_ProvidesSecurePreferences$data_releaseFactory;
import com.cyrazo.data.di.RepositoriesModule_ProvidesTransactionCache$data_releaseFactory;
import com.cyrazo.data.di.RepositoriesModule_ProvidesUuidGenerator$data_releaseFactory;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.repository.SqliteUtils;
import com.cyrazo.data.repository.account.AccountRepository;
import com.cyrazo.data.repository.account.AccountRepositoryImpl;
import com.cyrazo.data.repository.account.local.AccountLocalDataSource;
import com.cyrazo.data.repository.account.local.AccountLocalDataSourceImpl;
import com.cyrazo.data.repository.auth.AuthLocalDataSource;
import com.cyrazo.data.repository.auth.AuthRemoteDataSource;
import com.cyrazo.data.repository.auth.AuthRepository;
import com.cyrazo.data.repository.auth.AuthRepositoryImpl;
import com.cyrazo.data.repository.cache.TransactionCache;
import com.cyrazo.data.repository.calendar.CalendarRepository;
import com.cyrazo.data.repository.calendar.CalendarRepositoryImpl;
import com.cyrazo.data.repository.calendar.local.CalendarLocalDataSource;
import com.cyrazo.data.repository.calendar.local.CalendarLocalDataSourceImpl;
import com.cyrazo.data.repository.calendar.remote.CalendarRemoteDataSource;
import com.cyrazo.data.repository.calendar.remote.CalendarRemoteDataSourceImpl;
import com.cyrazo.data.repository.chores.ChoresRepository;
import com.cyrazo.data.repository.chores.ChoresRepositoryImpl;
import com.cyrazo.data.repository.chores.local.ChoresLocalDataSource;
import com.cyrazo.data.repository.chores.local.ChoresLocalDataSourceImpl;
import com.cyrazo.data.repository.config.ClientConfigRepository;
import com.cyrazo.data.repository.config.ClientConfigRepositoryImpl;
import com.cyrazo.data.repository.config.local.ClientConfigLocalDataSource;
import com.cyrazo.data.repository.config.local.ClientConfigLocalDataSourceImpl;
import com.cyrazo.data.repository.config.remote.ClientConfigRemoteDataSource;
import com.cyrazo.data.repository.config.remote.ClientConfigRemoteDataSourceImpl;
import com.cyrazo.data.repository.family.FamilyRepository;
import com.cyrazo.data.repository.family.FamilyRepositoryImpl;
import com.cyrazo.data.repository.family.local.FamilyLocalDataSource;
import com.cyrazo.data.repository.family.local.FamilyLocalDataSourceImpl;
import com.cyrazo.data.repository.featureflags.FeatureFlagRepository;
import com.cyrazo.data.repository.featureflags.FeatureFlagRepositoryImpl;
import com.cyrazo.data.repository.magiclink.MagicLinkRepository;
import com.cyrazo.data.repository.magiclink.MagicLinkRepositoryImpl;
import com.cyrazo.data.repository.mealplanner.MealPlannerRepository;
import com.cyrazo.data.repository.mealplanner.MealPlannerRepositoryImpl;
import com.cyrazo.data.repository.products.ProductsRepository;
import com.cyrazo.data.repository.products.ProductsRepositoryImpl;
import com.cyrazo.data.repository.recipes.RecipesRepository;
import com.cyrazo.data.repository.recipes.RecipesRepositoryImpl;
import com.cyrazo.data.repository.recipes.local.RecipesLocalDataSource;
import com.cyrazo.data.repository.recipes.local.RecipesLocalDataSourceImpl;
import com.cyrazo.data.repository.recipes.remote.RecipesRemoteDataSourceImpl;
import com.cyrazo.android.util.SecurePreferences;
import com.cyrazo.data.util.domain.AppDomainResolver;
import com.cyrazo.data.util.domain.AppDomainResolverImpl;
import com.cyrazo.database.AppDatabase;
import com.cyrazo.database.dao.RestRowDao;
import com.cyrazo.database.di.DaosModule_ProvidesRestRowDaoFactory;
import com.cyrazo.database.di.DaosModule_ProvidesSupportSQLiteOpenHelperFactory;
import com.cyrazo.database.di.DatabaseModule_ProvidesCoziDatabaseFactory;
import com.cyrazo.network.api.AccountApi;
import com.cyrazo.network.api.AuthApi;
import com.cyrazo.network.api.CalendarApi;
import com.cyrazo.network.api.ChoresApi;
import com.cyrazo.network.api.ConfigApi;
import com.cyrazo.network.api.FamilyApi;
import com.cyrazo.network.api.RecipesApi;
import com.cyrazo.network.api.SubscriptionApi;
import com.cyrazo.network.di.NetworkModule;
import com.cyrazo.network.di.NetworkModule_HttpClientModule$network_releaseFactory;
import com.cyrazo.network.di.NetworkModule_ProvideRetrofit$network_releaseFactory;
import com.cyrazo.network.di.NetworkModule_ProvidesAccountApi$network_releaseFactory;
import com.cyrazo.network.di.NetworkModule_ProvidesAuthApi$network_releaseFactory;
import com.cyrazo.network.di.NetworkModule_ProvidesCalendarApi$network_releaseFactory;
import com.cyrazo.network.di.NetworkModule_ProvidesChoresApi$network_releaseFactory;
import com.cyrazo.network.di.NetworkModule_ProvidesConfigApi$network_releaseFactory;
import com.cyrazo.network.di.NetworkModule_ProvidesDomainPreferences$network_releaseFactory;
import com.cyrazo.network.di.NetworkModule_ProvidesDomainResolver$network_releaseFactory;
import com.cyrazo.network.di.NetworkModule_ProvidesFamilyApi$network_releaseFactory;
import com.cyrazo.network.di.NetworkModule_ProvidesInterceptor$network_releaseFactory;
import com.cyrazo.network.di.NetworkModule_ProvidesRecipesApi$network_releaseFactory;
import com.cyrazo.network.di.NetworkModule_ProvidesSubscriptionApi$network_releaseFactory;
import com.cyrazo.network.okhttp.HeadersInterceptor;
import com.cyrazo.network.okhttp.HttpClientModule;
import com.cyrazo.network.okhttp.domain.DomainPreferences;
import com.cyrazo.network.okhttp.domain.DomainResolver;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;

import retrofit2.Retrofit;

/**
 * Outer holder that exposes only the static builder(). Every component implementation is a private
 * nested class, reachable only through the builder chain that starts at Builder.build().
 */
public final class DaggerCoziApplication_HiltComponents_SingletonC {
  /**
   * The private, empty constructor means builder() is the only way into this class.
   */
  private DaggerCoziApplication_HiltComponents_SingletonC() {
  }

  /**
   * Returns a fresh Builder on every call and caches nothing. Two builders therefore yield two
   * independent singleton graphs, each with its own database, HTTP stack and repositories, because
   * every DoubleCheck and SingleCheck cache belongs to one SingletonCImpl.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Component for a view that sits inside a fragment. It holds the singleton, retained, activity
   * and fragment components but declares no bindings of its own, so creating one allocates nothing
   * beyond the object itself.
   */
  private static final class ViewWithFragmentCImpl extends CoziApplication_HiltComponents.ViewWithFragmentC {
    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    /**
     * Only records the parent chain. No providers are created here, so a builder can produce these
     * cheaply for each view that asks.
     */
    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Handed out by FragmentCImpl.viewWithFragmentComponentBuilder(). The four parents are fixed
   * when the builder is made, and only the view must be supplied before build().
   */
  private static final class ViewWithFragmentCBuilder implements CoziApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      // checkNotNull rejects a null view at once with a NullPointerException. As a result, the
      // requirement check in build() only fails when view() was never called at all. Calling
      // view() a second time replaces the stored view.
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public CoziApplication_HiltComponents.ViewWithFragmentC build() {
      // checkBuilderRequirement throws IllegalStateException naming View when view() was skipped,
      // so a half-configured builder cannot produce a component.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * A new instance is created on each ViewModelCBuilder.build() call and is used to construct
   * ViewModels. Besides one provider per ViewModel class, it owns cached providers for the family,
   * chores and magic-link repositories, the family and chores APIs, three analytics objects and
   * two managers. Those cached values are shared by whatever this one component builds, but the
   * next ViewModelCImpl rebuilds them from scratch.
   */
  private static final class ViewModelCImpl extends CoziApplication_HiltComponents.ViewModelC {
    private final ViewModelCImpl viewModelCImpl = this;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * This provider is unwrapped, so every get() constructs a new BillingViewModel through
     * SwitchingProvider case 0. The same holds for every other ViewModel provider field in this
     * class.
     */
    private Provider<BillingViewModel> billingViewModelProvider;

    /**
     * Cached through SingleCheck in initialize. The NetworkManager it holds belongs to this
     * component only, so separate ViewModelCImpl instances each build their own.
     */
    private Provider<NetworkManager> providesNetworkManager$app_googleplayReleaseProvider;

    private Provider<FamilyApi> providesFamilyApi$network_releaseProvider;

    /**
     * Raw construction provider for case 5. Consumers read the SingleCheck wrapper in the next
     * field instead, which is what keeps the local data source to one instance per component.
     */
    private Provider<FamilyLocalDataSourceImpl> familyLocalDataSourceImplProvider;

    /**
     * Interface-typed binding that the family repository (case 3) reads. Its cached value is
     * reused for every FamilyRepositoryImpl built from this component.
     */
    private Provider<FamilyLocalDataSource> bindsFamilyLocalDataSource$data_releaseProvider;

    /**
     * Raw provider for case 3. Like the other Impl fields, it is only referenced by the wrapper
     * that initialize builds around it.
     */
    private Provider<FamilyRepositoryImpl> familyRepositoryImplProvider;

    /**
     * Family repository binding used by most ViewModels here, among them the birthday,
     * confirmation, debugging, family-member, loading and onboarding ones. Because of the
     * SingleCheck wrapper, all of them get the same FamilyRepositoryImpl within this component.
     */
    private Provider<FamilyRepository> bindsFamilyRepository$data_releaseProvider;

    private Provider<BirthdayDetailViewModel> birthdayDetailViewModelProvider;

    private Provider<BirthdaysMainViewModel> birthdaysMainViewModelProvider;

    private Provider<ChoresApi> providesChoresApi$network_releaseProvider;

    /**
     * Raw provider for case 8. The SingleCheck wrapper in the next field turns it into one
     * ChoresRepositoryImpl per component, shared by ChoresViewModel and EditChoreViewModel.
     */
    private Provider<ChoresRepositoryImpl> choresRepositoryImplProvider;

    private Provider<ChoresRepository> bindsChoresRepository$data_releaseProvider;

    /**
     * Per-component ChoresAnalytics (case 10). It is a different object from the ChoresAnalytics
     * that ActivityCImpl caches, even though both are built over the singleton SegmentAnalytics.
     */
    private Provider<ChoresAnalytics> providesChoresAnalyticsProvider;

    private Provider<ChoresViewModel> choresViewModelProvider;

    private Provider<BackToSchoolViewModel> backToSchoolViewModelProvider;

    private Provider<ConfirmationViewModel> confirmationViewModelProvider;

    private Provider<DebuggingViewModel> debuggingViewModelProvider;

    private Provider<EditBirthdayViewModel> editBirthdayViewModelProvider;

    private Provider<EditCalendarItemViewModel> editCalendarItemViewModelProvider;

    private Provider<EditChoreViewModel> editChoreViewModelProvider;

    private Provider<FamilyMemberColorViewModel> familyMemberColorViewModelProvider;

    private Provider<FamilyMemberEmailViewModel> familyMemberEmailViewModelProvider;

    private Provider<FamilyMemberNameViewModel> familyMemberNameViewModelProvider;

    private Provider<FamilyMemberNotificationsViewModel> familyMemberNotificationsViewModelProvider;

    /**
     * Per-component OnboardingAnalytics (case 21). It is shared by the onboarding ViewModels in
     * cases 20, 31, 32, 33, 34 and 36 when they come from the same component.
     */
    private Provider<OnboardingAnalytics> providesOnboardingAnalyticsProvider;

    private Provider<FamilyMemberViewModel> familyMemberViewModelProvider;

    private Provider<FamilyPhotoViewModel> familyPhotoViewModelProvider;

    /**
     * Raw provider for case 24, which builds MagicLinkRepositoryImpl from singleton auth bindings.
     * Only LoadingViewModel reads the cached wrapper in the next field.
     */
    private Provider<MagicLinkRepositoryImpl> magicLinkRepositoryImplProvider;

    private Provider<MagicLinkRepository> bindsMagicLinkRepository$data_releaseProvider;

    private Provider<NotificationsManager> providesNotificationManager$app_googleplayReleaseProvider;

    private Provider<LoadingViewModel> loadingViewModelProvider;

    private Provider<MainActivityV2ViewModel> mainActivityV2ViewModelProvider;

    /**
     * Per-component MealPlannerAnalytics (case 28), consumed by the add, edit and week ViewModels.
     * ActivityCImpl caches a separate instance of the same type.
     */
    private Provider<MealPlannerAnalytics> providesMealPlannerAnalyticsProvider;

    private Provider<MealPlannerAddViewModel> mealPlannerAddViewModelProvider;

    private Provider<MealPlannerEditViewModel> mealPlannerEditViewModelProvider;

    private Provider<MealPlannerViewModel> mealPlannerViewModelProvider;

    private Provider<OnBoardingFamilyViewModel> onBoardingFamilyViewModelProvider;

    private Provider<OnboardingConfirmationViewModel> onboardingConfirmationViewModelProvider;

    private Provider<OnboardingEventsViewModel> onboardingEventsViewModelProvider;

    private Provider<OnboardingIntroViewModel> onboardingIntroViewModelProvider;

    private Provider<OnboardingViewModel> onboardingViewModelProvider;

    private Provider<OnboardingWelcomeViewModel> onboardingWelcomeViewModelProvider;

    private Provider<PermissionViewModel> permissionViewModelProvider;

    private Provider<SaleViewModel> saleViewModelProvider;

    private Provider<TestEndpointsViewModel> testEndpointsViewModelProvider;

    private Provider<WeekViewModel> weekViewModelProvider;

    /**
     * The parents are stored before initialize runs because every SwitchingProvider created there
     * captures the singletonCImpl and activityRetainedCImpl fields by value. Running initialize
     * first would hand each provider null parents, and the first get() would then fail with a
     * NullPointerException.
     */
    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;

      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Line order inside initialize matters only where a wrapper captures another field. Each
      // SingleCheck.provider((Provider) raw) line must come after raw is assigned, or it wraps
      // null. Lookups between providers happen later, inside get(), so a case may read a field
      // that is assigned further down.
      this.billingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      // NetworkManager comes from case 2. SingleCheck caches the first value without locking, so
      // two threads racing on the first get() can each build and return their own NetworkManager.
      // After that race, every call sees one cached value.
      this.providesNetworkManager$app_googleplayReleaseProvider = SingleCheck.provider(new SwitchingProvider<NetworkManager>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2));
      this.providesFamilyApi$network_releaseProvider = SingleCheck.provider(new SwitchingProvider<FamilyApi>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4));
      this.familyLocalDataSourceImplProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      // The raw cast lets a Provider typed to FamilyLocalDataSourceImpl serve as the
      // FamilyLocalDataSource binding. The wrapper captures familyLocalDataSourceImplProvider as
      // it stands, which is why the line above must run first.
      this.bindsFamilyLocalDataSource$data_releaseProvider = SingleCheck.provider((Provider) familyLocalDataSourceImplProvider);
      this.familyRepositoryImplProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      // Same pairing for the repository. Case 3 itself reads bindsFamilyLocalDataSource and
      // providesFamilyApi, so one cached repository reuses one local source and one FamilyApi.
      this.bindsFamilyRepository$data_releaseProvider = SingleCheck.provider((Provider) familyRepositoryImplProvider);
      // BirthdayDetailViewModel uses id 1 even though it is assigned after ids 2 to 5. The ids are
      // only labels that must match the switch cases, so the order of assignment need not follow
      // them.
      this.birthdayDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.birthdaysMainViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      // ChoresApi is cached here because case 8 needs it. The Retrofit it is created from stays
      // the singleton's, so every per-component API shares one HTTP client.
      this.providesChoresApi$network_releaseProvider = SingleCheck.provider(new SwitchingProvider<ChoresApi>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9));
      this.choresRepositoryImplProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      // Assigned after the raw provider on the line above for the same capture reason. The cast is
      // needed because the raw provider is typed to the Impl class.
      this.bindsChoresRepository$data_releaseProvider = SingleCheck.provider((Provider) choresRepositoryImplProvider);
      this.providesChoresAnalyticsProvider = SingleCheck.provider(new SwitchingProvider<ChoresAnalytics>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10));
      this.choresViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      // BackToSchoolViewModel has the highest id, 41, but is assigned among the low ids. Its case
      // builds all of its dependencies inline rather than through fields, so it does not depend on
      // any field below.
      this.backToSchoolViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 41);
      this.confirmationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.debuggingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.editBirthdayViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.editCalendarItemViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.editChoreViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.familyMemberColorViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.familyMemberEmailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.familyMemberNameViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.familyMemberNotificationsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      // The OnboardingAnalytics wrapper must exist before any onboarding ViewModel's get() runs.
      // It does, because ViewModel providers only call get() later, when a ViewModel is requested.
      this.providesOnboardingAnalyticsProvider = SingleCheck.provider(new SwitchingProvider<OnboardingAnalytics>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21));
      this.familyMemberViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.familyPhotoViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
      this.magicLinkRepositoryImplProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
      // Cached magic-link repository for this component. Its raw provider on the line above reads
      // only singleton fields, so no other per-component field is involved.
      this.bindsMagicLinkRepository$data_releaseProvider = SingleCheck.provider((Provider) magicLinkRepositoryImplProvider);
      // NotificationsManager via case 25, cached per component and read only by LoadingViewModel
      // (case 23).
      this.providesNotificationManager$app_googleplayReleaseProvider = SingleCheck.provider(new SwitchingProvider<NotificationsManager>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 25));
      this.loadingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
      this.mainActivityV2ViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 26);
      // Meal planner analytics via case 28, read by cases 27, 29 and 40. As with the other
      // analytics here, the value is cached per component through SingleCheck.
      this.providesMealPlannerAnalyticsProvider = SingleCheck.provider(new SwitchingProvider<MealPlannerAnalytics>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 28));
      this.mealPlannerAddViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 27);
      this.mealPlannerEditViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 29);
      this.mealPlannerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 30);
      this.onBoardingFamilyViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 31);
      this.onboardingConfirmationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 32);
      this.onboardingEventsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 33);
      this.onboardingIntroViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 34);
      this.onboardingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 35);
      this.onboardingWelcomeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 36);
      this.permissionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 37);
      this.saleViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 38);
      this.testEndpointsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 39);
      this.weekViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 40);
    }

    /**
     * Builds a new map on every call, keyed by fully qualified class-name strings from
     * LazyClassKeyProvider. LazyClassKeyMap answers lookups by Class by matching on the class
     * name, so the ViewModel classes are not needed as map keys. Values are the raw ViewModel
     * providers, so each lookup followed by get() makes a fresh ViewModel. Every key here has a
     * twin in ActivityCImpl.getViewModelKeys, and adding a ViewModel means adding it to both maps.
     */
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(30).put(LazyClassKeyProvider.com_cyrazo_android_purchase_shared_BillingViewModel, ((Provider) billingViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_home_home_birthday_list_detail_BirthdayDetailViewModel, ((Provider) birthdayDetailViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_home_home_birthday_list_BirthdaysMainViewModel, ((Provider) birthdaysMainViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_home_lists_chore_ChoresViewModel, ((Provider) choresViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_backtoschool_BackToSchoolViewModel, ((Provider) backToSchoolViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_home_calendar_confirmation_ConfirmationViewModel, ((Provider) confirmationViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_settings_debug_DebuggingViewModel, ((Provider) debuggingViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_home_home_birthday_edit_EditBirthdayViewModel, ((Provider) editBirthdayViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_home_calendar_EditCalendarItemViewModel, ((Provider) editCalendarItemViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_home_lists_chore_EditChoreViewModel, ((Provider) editChoreViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_onboarding_familymember_color_FamilyMemberColorViewModel, ((Provider) familyMemberColorViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_onboarding_familymember_email_FamilyMemberEmailViewModel, ((Provider) familyMemberEmailViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_onboarding_familymember_name_FamilyMemberNameViewModel, ((Provider) familyMemberNameViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_onboarding_familymember_sheet_FamilyMemberNotificationsViewModel, ((Provider) familyMemberNotificationsViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_onboarding_accountholder_sheet_FamilyMemberViewModel, ((Provider) familyMemberViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_onboarding_accountholder_picture_FamilyPhotoViewModel, ((Provider) familyPhotoViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_main_launcher_LoadingViewModel, ((Provider) loadingViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_home_MainActivityV2ViewModel, ((Provider) mainActivityV2ViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_home_mealplanner_screen_add_MealPlannerAddViewModel, ((Provider) mealPlannerAddViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_home_mealplanner_screen_edit_MealPlannerEditViewModel, ((Provider) mealPlannerEditViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_home_mealplanner_MealPlannerViewModel, ((Provider) mealPlannerViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_onboarding_accountholder_family_OnBoardingFamilyViewModel, ((Provider) onBoardingFamilyViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_onboarding_accountholder_confirmation_OnboardingConfirmationViewModel, ((Provider) onboardingConfirmationViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_onboarding_accountholder_events_OnboardingEventsViewModel, ((Provider) onboardingEventsViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_onboarding_accountholder_intro_OnboardingIntroViewModel, ((Provider) onboardingIntroViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_onboarding_OnboardingViewModel, ((Provider) onboardingViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_onboarding_accountholder_welcome_OnboardingWelcomeViewModel, ((Provider) onboardingWelcomeViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_permission_alarm_PermissionViewModel, ((Provider) permissionViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_purchase_upsell_sale_SaleViewModel, ((Provider) saleViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_home_testendpoints_TestEndpointsViewModel, ((Provider) testEndpointsViewModelProvider)).put(LazyClassKeyProvider.com_cyrazo_android_home_mealplanner_screen_week_WeekViewModel, ((Provider) weekViewModelProvider)).build());
    }

    /**
     * Returns an empty immutable map. Every ViewModel in this component is built from bindings
     * alone, and none takes assisted arguments.
     */
    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * String keys for getHiltViewModelMap, one per ViewModel class. Each value must equal the
     * class's fully qualified name exactly, because lookups by Class match on that name. A typo
     * would leave the entry unreachable without any error at startup.
     */
    private static final class LazyClassKeyProvider {
      static String com_cyrazo_android_home_mealplanner_screen_week_WeekViewModel = "com.cyrazo.android.home.mealplanner.screen.week.WeekViewModel";

      static String com_cyrazo_android_home_home_birthday_list_detail_BirthdayDetailViewModel = "com.cyrazo.android.home.home.birthday.list.detail.BirthdayDetailViewModel";

      static String com_cyrazo_android_purchase_upsell_sale_SaleViewModel = "com.cyrazo.android.purchase.upsell.sale.SaleViewModel";

      static String com_cyrazo_android_onboarding_familymember_name_FamilyMemberNameViewModel = "com.cyrazo.android.onboarding.familymember.name.FamilyMemberNameViewModel";

      static String com_cyrazo_android_onboarding_familymember_email_FamilyMemberEmailViewModel = "com.cyrazo.android.onboarding.familymember.email.FamilyMemberEmailViewModel";

      static String com_cyrazo_android_home_home_birthday_list_BirthdaysMainViewModel = "com.cyrazo.android.home.home.birthday.list.BirthdaysMainViewModel";

      static String com_cyrazo_android_permission_alarm_PermissionViewModel = "com.cyrazo.android.permission.alarm.PermissionViewModel";

      static String com_cyrazo_android_purchase_shared_BillingViewModel = "com.cyrazo.android.purchase.shared.BillingViewModel";

      static String com_cyrazo_android_home_lists_chore_EditChoreViewModel = "com.cyrazo.android.home.lists.chore.EditChoreViewModel";

      static String com_cyrazo_android_home_lists_chore_ChoresViewModel = "com.cyrazo.android.home.lists.chore.ChoresViewModel";

      static String com_cyrazo_android_backtoschool_BackToSchoolViewModel = "com.cyrazo.android.backtoschool.BackToSchoolViewModel";

      static String com_cyrazo_android_onboarding_OnboardingViewModel = "com.cyrazo.android.onboarding.OnboardingViewModel";

      static String com_cyrazo_android_settings_debug_DebuggingViewModel = "com.cyrazo.android.settings.debug.DebuggingViewModel";

      static String com_cyrazo_android_home_mealplanner_screen_edit_MealPlannerEditViewModel = "com.cyrazo.android.home.mealplanner.screen.edit.MealPlannerEditViewModel";

      static String com_cyrazo_android_onboarding_accountholder_picture_FamilyPhotoViewModel = "com.cyrazo.android.onboarding.accountholder.picture.FamilyPhotoViewModel";

      static String com_cyrazo_android_home_MainActivityV2ViewModel = "com.cyrazo.android.home.MainActivityV2ViewModel";

      static String com_cyrazo_android_onboarding_familymember_color_FamilyMemberColorViewModel = "com.cyrazo.android.onboarding.familymember.color.FamilyMemberColorViewModel";

      static String com_cyrazo_android_home_calendar_confirmation_ConfirmationViewModel = "com.cyrazo.android.home.calendar.confirmation.ConfirmationViewModel";

      static String com_cyrazo_android_onboarding_accountholder_intro_OnboardingIntroViewModel = "com.cyrazo.android.onboarding.accountholder.intro.OnboardingIntroViewModel";

      static String com_cyrazo_android_onboarding_accountholder_events_OnboardingEventsViewModel = "com.cyrazo.android.onboarding.accountholder.events.OnboardingEventsViewModel";

      static String com_cyrazo_android_home_testendpoints_TestEndpointsViewModel = "com.cyrazo.android.home.testendpoints.TestEndpointsViewModel";

      static String com_cyrazo_android_onboarding_familymember_sheet_FamilyMemberNotificationsViewModel = "com.cyrazo.android.onboarding.familymember.sheet.FamilyMemberNotificationsViewModel";

      static String com_cyrazo_android_onboarding_accountholder_sheet_FamilyMemberViewModel = "com.cyrazo.android.onboarding.accountholder.sheet.FamilyMemberViewModel";

      static String com_cyrazo_android_home_home_birthday_edit_EditBirthdayViewModel = "com.cyrazo.android.home.home.birthday.edit.EditBirthdayViewModel";

      static String com_cyrazo_android_home_mealplanner_screen_add_MealPlannerAddViewModel = "com.cyrazo.android.home.mealplanner.screen.add.MealPlannerAddViewModel";

      static String com_cyrazo_android_onboarding_accountholder_family_OnBoardingFamilyViewModel = "com.cyrazo.android.onboarding.accountholder.family.OnBoardingFamilyViewModel";

      static String com_cyrazo_android_onboarding_accountholder_welcome_OnboardingWelcomeViewModel = "com.cyrazo.android.onboarding.accountholder.welcome.OnboardingWelcomeViewModel";

      static String com_cyrazo_android_main_launcher_LoadingViewModel = "com.cyrazo.android.main.launcher.LoadingViewModel";

      static String com_cyrazo_android_home_calendar_EditCalendarItemViewModel = "com.cyrazo.android.home.calendar.EditCalendarItemViewModel";

      static String com_cyrazo_android_home_mealplanner_MealPlannerViewModel = "com.cyrazo.android.home.mealplanner.MealPlannerViewModel";

      static String com_cyrazo_android_onboarding_accountholder_confirmation_OnboardingConfirmationViewModel = "com.cyrazo.android.onboarding.accountholder.confirmation.OnboardingConfirmationViewModel";

      BillingViewModel billingViewModel;

      BirthdayDetailViewModel birthdayDetailViewModel;

      SaleViewModel saleViewModel;

      FamilyMemberNameViewModel familyMemberNameViewModel;

      FamilyMemberEmailViewModel familyMemberEmailViewModel;

      BirthdaysMainViewModel birthdaysMainViewModel;

      PermissionViewModel permissionViewModel;

      ChoresViewModel choresViewModel;

      EditChoreViewModel editChoreViewModel;

      OnboardingViewModel onboardingViewModel;

      DebuggingViewModel debuggingViewModel;

      MealPlannerEditViewModel mealPlannerEditViewModel;

      FamilyPhotoViewModel familyPhotoViewModel;

      MainActivityV2ViewModel mainActivityV2ViewModel;

      FamilyMemberColorViewModel familyMemberColorViewModel;

      ConfirmationViewModel confirmationViewModel;

      OnboardingIntroViewModel onboardingIntroViewModel;

      OnboardingEventsViewModel onboardingEventsViewModel;

      TestEndpointsViewModel testEndpointsViewModel;

      FamilyMemberNotificationsViewModel familyMemberNotificationsViewModel;

      FamilyMemberViewModel familyMemberViewModel;

      EditBirthdayViewModel editBirthdayViewModel;

      MealPlannerAddViewModel mealPlannerAddViewModel;

      OnBoardingFamilyViewModel onBoardingFamilyViewModel;

      OnboardingWelcomeViewModel onboardingWelcomeViewModel;

      LoadingViewModel loadingViewModel;

      EditCalendarItemViewModel editCalendarItemViewModel;

      MealPlannerViewModel mealPlannerViewModel;

      OnboardingConfirmationViewModel onboardingConfirmationViewModel;

      WeekViewModel weekViewModel;
    }

    /**
     * A single provider class stands in for many factories. The id chosen in initialize selects a
     * case in get(), which pulls dependencies from the component's provider fields at that moment.
     * Ids 0 to 41 must each match exactly one case. An id with no case fails only on first get(),
     * not when the provider is constructed.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          // Cases 0 and 38 take the same two singleton bindings: the DoubleCheck BillingManager
          // and ProductsRepository. Every BillingViewModel and SaleViewModel therefore talks to
          // one shared billing manager.
          case 0: // com.cyrazo.android.purchase.shared.BillingViewModel 
          return (T) new BillingViewModel(singletonCImpl.provideBillingManager$app_googleplayReleaseProvider.get(), singletonCImpl.bindsProductsRepository$data_releaseProvider.get());

          // Worked trace for id 1. It reads the singleton calendar repository, then this
          // component's NetworkManager (case 2 on first use), then the family repository. The
          // family repository triggers case 3, which pulls FamilyApi from case 4 and the local
          // source from case 5. Finally it reads the IO dispatcher and constructs
          // BirthdayDetailViewModel.
          case 1: // com.cyrazo.android.home.home.birthday.list.detail.BirthdayDetailViewModel 
          return (T) new BirthdayDetailViewModel(singletonCImpl.bindsCalendarRepository$data_releaseProvider.get(), viewModelCImpl.providesNetworkManager$app_googleplayReleaseProvider.get(), viewModelCImpl.bindsFamilyRepository$data_releaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher());

          // Not a ViewModel. NetworkManager is built from the application Context that
          // ApplicationContextModule supplies, and it reaches consumers only through the
          // SingleCheck field.
          case 2: // com.cyrazo.android.service.network.NetworkManager 
          return (T) AppModule_ProvidesNetworkManager$app_googleplayReleaseFactory.providesNetworkManager$app_googleplayRelease(singletonCImpl.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Combines the singleton AuthRepository with the per-component FamilyApi and local
          // source. Two components therefore have different FamilyRepositoryImpl objects but share
          // one AuthRepository.
          case 3: // com.cyrazo.data.repository.family.FamilyRepositoryImpl 
          return (T) new FamilyRepositoryImpl(singletonCImpl.bindsAuthRepository$data_releaseProvider.get(), viewModelCImpl.providesFamilyApi$network_releaseProvider.get(), viewModelCImpl.bindsFamilyLocalDataSource$data_releaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher());

          // FamilyApi is created from the singleton Retrofit. Its first call here may build the
          // whole HTTP chain in the singleton's cases 6 to 10 if nothing has requested Retrofit
          // yet.
          case 4: // com.cyrazo.network.api.FamilyApi 
          return (T) NetworkModule_ProvidesFamilyApi$network_releaseFactory.providesFamilyApi$network_release(singletonCImpl.networkModule, singletonCImpl.provideRetrofit$network_releaseProvider.get());

          // Calls singletonCImpl.restRowDao(), which asks DaosModule for the DAO of the single
          // AppDatabase. That call creates the database on first use.
          case 5: // com.cyrazo.data.repository.family.local.FamilyLocalDataSourceImpl 
          return (T) new FamilyLocalDataSourceImpl(singletonCImpl.providesGson$data_releaseProvider.get(), singletonCImpl.restRowDao());

          case 6: // com.cyrazo.android.home.home.birthday.list.BirthdaysMainViewModel 
          // Reads the family repository and NetworkManager from this component, so it shares them
          // with any other ViewModel built from the same ViewModelCImpl. The calendar and config
          // repositories come from the singleton.
          return (T) new BirthdaysMainViewModel(singletonCImpl.bindsCalendarRepository$data_releaseProvider.get(), viewModelCImpl.bindsFamilyRepository$data_releaseProvider.get(), singletonCImpl.bindsConfigRepository$data_releaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher(), viewModelCImpl.providesNetworkManager$app_googleplayReleaseProvider.get());

          case 7: // com.cyrazo.android.home.lists.chore.ChoresViewModel 
          // ChoresViewModel and EditChoreViewModel (case 15) take the same three kinds of argument
          // and, within one component, the same cached repository and analytics objects.
          return (T) new ChoresViewModel(viewModelCImpl.bindsChoresRepository$data_releaseProvider.get(), viewModelCImpl.providesChoresAnalyticsProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher());

          case 8: // com.cyrazo.data.repository.chores.ChoresRepositoryImpl 
          // Mixes scopes. ChoresApi is per component, while the auth repository, chores local
          // source and UUID generator come from the singleton and are shared app-wide.
          return (T) new ChoresRepositoryImpl(viewModelCImpl.providesChoresApi$network_releaseProvider.get(), singletonCImpl.bindsAuthRepository$data_releaseProvider.get(), singletonCImpl.bindsChoresLocalDataSource$data_releaseProvider.get(), singletonCImpl.providesUuidGenerator$data_releaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher());

          case 9: // com.cyrazo.network.api.ChoresApi 
          return (T) NetworkModule_ProvidesChoresApi$network_releaseFactory.providesChoresApi$network_release(singletonCImpl.networkModule, singletonCImpl.provideRetrofit$network_releaseProvider.get());

          case 10: // com.cyrazo.data.analytics.ChoresAnalytics 
          // ChoresAnalytics is derived from the singleton SegmentAnalytics. Constructing it
          // therefore creates SegmentAnalytics (singleton case 22) if it does not exist yet.
          return (T) DataModule_Companion_ProvidesChoresAnalyticsFactory.providesChoresAnalytics(singletonCImpl.providesSegmentAnalytics$data_releaseProvider.get());

          case 11: // com.cyrazo.android.home.calendar.confirmation.ConfirmationViewModel 
          // Needs four repositories. Only the family one is per component; calendar, profile and
          // config are singleton bindings.
          return (T) new ConfirmationViewModel(singletonCImpl.bindsCalendarRepository$data_releaseProvider.get(), viewModelCImpl.bindsFamilyRepository$data_releaseProvider.get(), singletonCImpl.bindsProfileRepository$data_releaseProvider.get(), singletonCImpl.bindsConfigRepository$data_releaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher());

          case 12: // com.cyrazo.android.settings.debug.DebuggingViewModel 
          // The feature-flag argument is the DoubleCheck FeatureFlagRepositoryImpl, the same
          // instance that activities receive through their members injectors.
          return (T) new DebuggingViewModel(singletonCImpl.providesDevCycleImplementation$data_releaseProvider.get(), singletonCImpl.bindsProfileRepository$data_releaseProvider.get(), viewModelCImpl.bindsFamilyRepository$data_releaseProvider.get());

          case 13: // com.cyrazo.android.home.home.birthday.edit.EditBirthdayViewModel 
          // Among the ViewModels, this one takes only the main dispatcher and no IO dispatcher. It
          // also uses the singleton UUID generator, which is cached through SingleCheck.
          return (T) new EditBirthdayViewModel(singletonCImpl.bindsCalendarRepository$data_releaseProvider.get(), viewModelCImpl.bindsFamilyRepository$data_releaseProvider.get(), singletonCImpl.bindsConfigRepository$data_releaseProvider.get(), viewModelCImpl.providesNetworkManager$app_googleplayReleaseProvider.get(), singletonCImpl.providesUuidGenerator$data_releaseProvider.get(), DispatcherModule_ProvidesMainDispatcherFactory.providesMainDispatcher());

          case 14: // com.cyrazo.android.home.calendar.EditCalendarItemViewModel 
          // Depends only on the singleton recipes repository and both dispatchers, so building it
          // touches no per-component cache.
          return (T) new EditCalendarItemViewModel(singletonCImpl.bindsRecipesRepository$data_releaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher(), DispatcherModule_ProvidesMainDispatcherFactory.providesMainDispatcher());

          case 15: // com.cyrazo.android.home.lists.chore.EditChoreViewModel 
          return (T) new EditChoreViewModel(viewModelCImpl.bindsChoresRepository$data_releaseProvider.get(), viewModelCImpl.providesChoresAnalyticsProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher());

          case 16: // com.cyrazo.android.onboarding.familymember.color.FamilyMemberColorViewModel 
          // Cases 16 to 18 share one shape: the family repository plus IO and main dispatchers.
          // Within a component, all three work on the same FamilyRepositoryImpl.
          return (T) new FamilyMemberColorViewModel(viewModelCImpl.bindsFamilyRepository$data_releaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher(), DispatcherModule_ProvidesMainDispatcherFactory.providesMainDispatcher());

          case 17: // com.cyrazo.android.onboarding.familymember.email.FamilyMemberEmailViewModel 
          return (T) new FamilyMemberEmailViewModel(viewModelCImpl.bindsFamilyRepository$data_releaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher(), DispatcherModule_ProvidesMainDispatcherFactory.providesMainDispatcher());

          case 18: // com.cyrazo.android.onboarding.familymember.name.FamilyMemberNameViewModel 
          return (T) new FamilyMemberNameViewModel(viewModelCImpl.bindsFamilyRepository$data_releaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher(), DispatcherModule_ProvidesMainDispatcherFactory.providesMainDispatcher());

          case 19: // com.cyrazo.android.onboarding.familymember.sheet.FamilyMemberNotificationsViewModel 
          // Same as cases 16 to 18, except that no main dispatcher is passed.
          return (T) new FamilyMemberNotificationsViewModel(viewModelCImpl.bindsFamilyRepository$data_releaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher());

          case 20: // com.cyrazo.android.onboarding.accountholder.sheet.FamilyMemberViewModel 
          // Reads the onboarding analytics before the family repository, so case 21 runs first on
          // a fresh component. The order has no visible effect, because the two share no state
          // here.
          return (T) new FamilyMemberViewModel(viewModelCImpl.providesOnboardingAnalyticsProvider.get(), viewModelCImpl.bindsFamilyRepository$data_releaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher(), DispatcherModule_ProvidesMainDispatcherFactory.providesMainDispatcher());

          case 21: // com.cyrazo.data.analytics.OnboardingAnalytics 
          return (T) DataModule_Companion_ProvidesOnboardingAnalyticsFactory.providesOnboardingAnalytics(singletonCImpl.providesSegmentAnalytics$data_releaseProvider.get());

          case 22: // com.cyrazo.android.onboarding.accountholder.picture.FamilyPhotoViewModel 
          // PhotoManager is a DoubleCheck singleton binding (singleton case 38), so every
          // FamilyPhotoViewModel shares it.
          return (T) new FamilyPhotoViewModel(singletonCImpl.providesPhotoManager$app_googleplayReleaseProvider.get(), singletonCImpl.bindsProfileRepository$data_releaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher(), DispatcherModule_ProvidesMainDispatcherFactory.providesMainDispatcher());

          case 23: // com.cyrazo.android.main.launcher.LoadingViewModel 
          // Has the widest set of dependencies. Six unscoped provider objects come from singleton
          // helper methods, which invoke their factories again on this call. It also takes feature
          // flags, the config, profile and products repositories, the per-component family and
          // magic-link repositories, the notifications manager, the auth local source and both
          // dispatchers. Building it forces every cached binding it reads to be created if that
          // has not happened yet.
          return (T) new LoadingViewModel(singletonCImpl.clientConfigurationProvider(), singletonCImpl.subscriptionProvider(), singletonCImpl.accountInfoProvider(), singletonCImpl.accountPersonProvider(), singletonCImpl.agendaEmailSettingsProvider(), singletonCImpl.clientStatusProvider(), singletonCImpl.providesDevCycleImplementation$data_releaseProvider.get(), viewModelCImpl.bindsFamilyRepository$data_releaseProvider.get(), singletonCImpl.bindsConfigRepository$data_releaseProvider.get(), singletonCImpl.bindsProfileRepository$data_releaseProvider.get(), singletonCImpl.bindsProductsRepository$data_releaseProvider.get(), viewModelCImpl.bindsMagicLinkRepository$data_releaseProvider.get(), viewModelCImpl.providesNotificationManager$app_googleplayReleaseProvider.get(), singletonCImpl.providesAuthLocalDataSource$data_releaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher(), DispatcherModule_ProvidesMainDispatcherFactory.providesMainDispatcher());

          case 24: // com.cyrazo.data.repository.magiclink.MagicLinkRepositoryImpl 
          // Uses the singleton AuthApi, AuthLocalDataSource and AuthRepository. Only the
          // repository object itself is per component.
          return (T) new MagicLinkRepositoryImpl(singletonCImpl.providesAuthApi$network_releaseProvider.get(), singletonCImpl.providesAuthLocalDataSource$data_releaseProvider.get(), singletonCImpl.bindsAuthRepository$data_releaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher());

          case 25: // com.cyrazo.android.permission.notifications.NotificationsManager 
          // NotificationsManager is built from PermissionModule and the application Context, then
          // cached per component by the SingleCheck wrapper.
          return (T) PermissionModule_ProvidesNotificationManager$app_googleplayReleaseFactory.providesNotificationManager$app_googleplayRelease(singletonCImpl.permissionModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 26: // com.cyrazo.android.home.MainActivityV2ViewModel 
          // Takes a single ClientConfigurationProvider from the singleton helper. Nothing caches
          // that helper's result, so this ViewModel does not share the provider object with
          // LoadingViewModel.
          return (T) new MainActivityV2ViewModel(singletonCImpl.clientConfigurationProvider());

          case 27: // com.cyrazo.android.home.mealplanner.screen.add.MealPlannerAddViewModel 
          // Uses singleton recipes data and the per-component meal planner analytics. Two adds
          // done through one component therefore log through the same analytics object.
          return (T) new MealPlannerAddViewModel(singletonCImpl.bindsRecipesRepository$data_releaseProvider.get(), singletonCImpl.providesUuidGenerator$data_releaseProvider.get(), viewModelCImpl.providesMealPlannerAnalyticsProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher(), DispatcherModule_ProvidesMainDispatcherFactory.providesMainDispatcher());

          case 28: // com.cyrazo.data.analytics.MealPlannerAnalytics 
          // Same derivation as case 10, but for meal planning. The wrapper is per component, while
          // SegmentAnalytics underneath is shared.
          return (T) DataModule_Companion_ProvidesMealPlannerAnalyticsFactory.providesMealPlannerAnalytics(singletonCImpl.providesSegmentAnalytics$data_releaseProvider.get());

          case 29: // com.cyrazo.android.home.mealplanner.screen.edit.MealPlannerEditViewModel 
          // NetworkManager is passed last here, unlike BirthdayDetailViewModel where it comes
          // second. Argument order follows each constructor, so swapping cases or copying lines
          // between them needs care.
          return (T) new MealPlannerEditViewModel(singletonCImpl.bindsMealPlanningRepository$data_releaseProvider.get(), singletonCImpl.bindsRecipesRepository$data_releaseProvider.get(), viewModelCImpl.providesMealPlannerAnalyticsProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher(), DispatcherModule_ProvidesMainDispatcherFactory.providesMainDispatcher(), viewModelCImpl.providesNetworkManager$app_googleplayReleaseProvider.get());

          case 30: // com.cyrazo.android.home.mealplanner.MealPlannerViewModel 
          // Reads two singleton repositories. MealPlannerRepositoryImpl in turn depends on the
          // calendar and recipes repositories, so this ViewModel sees the same recipes repository
          // twice, once directly and once through meal planning.
          return (T) new MealPlannerViewModel(singletonCImpl.bindsRecipesRepository$data_releaseProvider.get(), singletonCImpl.bindsMealPlanningRepository$data_releaseProvider.get(), viewModelCImpl.providesNetworkManager$app_googleplayReleaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher());

          case 31: // com.cyrazo.android.onboarding.accountholder.family.OnBoardingFamilyViewModel 
          // Onboarding ViewModels from cases 31 to 36 all share the per-component
          // OnboardingAnalytics. This one also needs the singleton profile repository.
          return (T) new OnBoardingFamilyViewModel(viewModelCImpl.providesOnboardingAnalyticsProvider.get(), singletonCImpl.bindsProfileRepository$data_releaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher(), DispatcherModule_ProvidesMainDispatcherFactory.providesMainDispatcher());

          case 32: // com.cyrazo.android.onboarding.accountholder.confirmation.OnboardingConfirmationViewModel 
          return (T) new OnboardingConfirmationViewModel(viewModelCImpl.providesOnboardingAnalyticsProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher());

          case 33: // com.cyrazo.android.onboarding.accountholder.events.OnboardingEventsViewModel 
          // Also takes the calendar repository and UUID generator, so the IDs it creates come from
          // the same generator the calendar local source uses.
          return (T) new OnboardingEventsViewModel(viewModelCImpl.providesOnboardingAnalyticsProvider.get(), singletonCImpl.bindsCalendarRepository$data_releaseProvider.get(), singletonCImpl.providesUuidGenerator$data_releaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher(), DispatcherModule_ProvidesMainDispatcherFactory.providesMainDispatcher());

          case 34: // com.cyrazo.android.onboarding.accountholder.intro.OnboardingIntroViewModel 
          return (T) new OnboardingIntroViewModel(viewModelCImpl.providesOnboardingAnalyticsProvider.get());

          case 35: // com.cyrazo.android.onboarding.OnboardingViewModel 
          // The only ViewModel that receives SecurePreferences directly. It is the same
          // SingleCheck instance the singleton passes to AuthLocalDataSource (case 0).
          return (T) new OnboardingViewModel(singletonCImpl.providesSecurePreferences$data_releaseProvider.get(), viewModelCImpl.bindsFamilyRepository$data_releaseProvider.get(), singletonCImpl.bindsProfileRepository$data_releaseProvider.get(), singletonCImpl.bindsCalendarRepository$data_releaseProvider.get(), singletonCImpl.bindsConfigRepository$data_releaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher());

          case 36: // com.cyrazo.android.onboarding.accountholder.welcome.OnboardingWelcomeViewModel 
          return (T) new OnboardingWelcomeViewModel(viewModelCImpl.providesOnboardingAnalyticsProvider.get());

          case 37: // com.cyrazo.android.permission.alarm.PermissionViewModel 
          // AlarmPermissionTracker is a DoubleCheck singleton binding, so every
          // PermissionViewModel observes the same tracker.
          return (T) new PermissionViewModel(singletonCImpl.providePermissionTracker$app_googleplayReleaseProvider.get());

          case 38: // com.cyrazo.android.purchase.upsell.sale.SaleViewModel 
          return (T) new SaleViewModel(singletonCImpl.provideBillingManager$app_googleplayReleaseProvider.get(), singletonCImpl.bindsProductsRepository$data_releaseProvider.get());

          case 39: // com.cyrazo.android.home.testendpoints.TestEndpointsViewModel 
          // Depends only on singleton repositories and the IO dispatcher. Building it has no
          // effect on this component's caches.
          return (T) new TestEndpointsViewModel(singletonCImpl.bindsRecipesRepository$data_releaseProvider.get(), singletonCImpl.bindsCalendarRepository$data_releaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher());

          case 40: // com.cyrazo.android.home.mealplanner.screen.week.WeekViewModel 
          // Combines the singleton meal planning repository with per-component analytics and
          // NetworkManager.
          return (T) new WeekViewModel(singletonCImpl.bindsMealPlanningRepository$data_releaseProvider.get(), viewModelCImpl.providesMealPlannerAnalyticsProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher(), viewModelCImpl.providesNetworkManager$app_googleplayReleaseProvider.get());

          case 41: // com.cyrazo.android.backtoschool.BackToSchoolViewModel 
          // Builds its whole dependency tree inline with no caching. That covers the marketing API
          // from the singleton Retrofit, a MarketingRepositoryImpl, shopping and to-do list
          // objects and a ClientConfigurationProvider. It also covers back-to-school analytics
          // built from two newly constructed AnalyticsModule instances over the application
          // Context. Each BackToSchoolViewModel therefore gets its own repository and analytics
          // objects, and the IO dispatcher is requested twice, once for the repository and once
          // for the ViewModel.
          return (T) new BackToSchoolViewModel(com.cyrazo.data.repository.MarketingRepositoryImpl_Factory.newInstance(com.cyrazo.network.di.NetworkModule_ProvideMarketingApi$network_releaseFactory.provideMarketingApi$network_release(singletonCImpl.networkModule, singletonCImpl.provideRetrofit$network_releaseProvider.get()), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher()), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher(), com.cyrazo.android.data.di.ProvidersModule_ProvidesShoppingListFactory.providesShoppingList(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule)), com.cyrazo.android.data.di.ProvidersModule_ProvidesTodoListFactory.providesTodoList(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule)), singletonCImpl.clientConfigurationProvider(), com.cyrazo.android.di.AnalyticsModule_BackToSchoolAnalyticsFactory.backToSchoolAnalytics(new com.cyrazo.android.di.AnalyticsModule(), com.cyrazo.android.di.AnalyticsModule_ProvidesSegmentFactory.providesSegment(new com.cyrazo.android.di.AnalyticsModule(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule))));

          // Reached only when an id assigned in initialize has no case here. The AssertionError
          // carries the id, which points straight at the mismatched line.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Handed out by ActivityCImpl, both directly and inside the InternalFactoryFactory. Each build()
   * returns a new ViewModelCImpl, so per-component caches start empty every time.
   */
  private static final class ViewModelCBuilder implements CoziApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      // A null handle fails here with NullPointerException rather than later inside build().
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public CoziApplication_HiltComponents.ViewModelC build() {
      // Both setters must have been called. A missing one makes build() throw
      // IllegalStateException naming the missing type, before any ViewModelCImpl is allocated.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Component for a view placed directly under an activity. Like ViewWithFragmentCImpl, it holds
   * parent references only and adds no bindings.
   */
  private static final class ViewCImpl extends CoziApplication_HiltComponents.ViewC {
    private final ViewCImpl viewCImpl = this;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Made by ActivityCImpl.viewComponentBuilder(). The activity and its retained parent are fixed
   * at construction, and only the view must be supplied.
   */
  private static final class ViewCBuilder implements CoziApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public CoziApplication_HiltComponents.ViewC build() {
      // An unset view makes build() fail with IllegalStateException.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Application-wide component. It owns the modules supplied or defaulted by Builder and all
   * shared bindings: the HTTP stack, database, repositories, analytics, billing and permission
   * trackers. DoubleCheck bindings hold one instance for the life of this object, and SingleCheck
   * bindings cache without locking. Every child component reaches these fields through the
   * singletonCImpl reference it stores.
   */
  private static final class SingletonCImpl extends CoziApplication_HiltComponents.SingletonC {
    /**
     * The module instances are kept in fields because their provider methods take the module as
     * first argument. For example, case 20 passes appModule and case 6 passes networkModule.
     */
    private final AppModule appModule;

    private final ApplicationContextModule applicationContextModule;

    private final NetworkModule networkModule;

    private final FeatureModule featureModule;

    private final RepositoriesModule repositoriesModule;

    private final PermissionModule permissionModule;

    /**
     * Self reference that is passed into every SwitchingProvider and child builder, so that code
     * in static nested classes can reach this component's fields.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * DoubleCheck-scoped BillingManager (case 20). Base activities, ThemePicker, Upsell and Sale
     * activities and the billing and sale ViewModels all receive this one instance.
     */
    private Provider<BillingManager> provideBillingManager$app_googleplayReleaseProvider;

    private Provider<RecipesApi> providesRecipesApi$network_releaseProvider;

    private Provider<RecipesLocalDataSourceImpl> recipesLocalDataSourceImplProvider;

    private Provider<RecipesLocalDataSource> bindsRecipesLocalDataSource$data_releaseProvider;

    private Provider<RecipesRepositoryImpl> recipesRepositoryImplProvider;

    private Provider<RecipesRepository> bindsRecipesRepository$data_releaseProvider;

    private Provider<PhotoManager> providesPhotoManager$app_googleplayReleaseProvider;

    private Provider<ChoresLocalDataSourceImpl> choresLocalDataSourceImplProvider;

    private Provider<ChoresLocalDataSource> bindsChoresLocalDataSource$data_releaseProvider;

    private Provider<CalendarApi> providesCalendarApi$network_releaseProvider;

    private Provider<CalendarRemoteDataSourceImpl> calendarRemoteDataSourceImplProvider;

    private Provider<CalendarRemoteDataSource> bindsCalendarRemoteDataSource$data_releaseProvider;

    private Provider<CalendarLocalDataSourceImpl> calendarLocalDataSourceImplProvider;

    private Provider<CalendarLocalDataSource> bindsCalendarLocalDataSource$data_releaseProvider;

    /**
     * SingleCheck-cached UUID generator (case 31), shared by the calendar and recipes local
     * sources, the chores repository and several ViewModels.
     */
    private Provider<Model.UUIDGenerator> providesUuidGenerator$data_releaseProvider;

    private Provider<CalendarRepositoryImpl> calendarRepositoryImplProvider;

    private Provider<CalendarRepository> bindsCalendarRepository$data_releaseProvider;

    private Provider<AccountApi> providesAccountApi$network_releaseProvider;

    private Provider<AccountLocalDataSourceImpl> accountLocalDataSourceImplProvider;

    private Provider<AccountLocalDataSource> bindsProfileLocalDataSource$data_releaseProvider;

    private Provider<AccountRepositoryImpl> accountRepositoryImplProvider;

    /**
     * AccountRepository binding. Its field name says profile, while the type and case 14 build
     * AccountRepositoryImpl. getAccountRepository() returns this same cached object.
     */
    private Provider<AccountRepository> bindsProfileRepository$data_releaseProvider;

    private Provider<AlarmPermissionTracker> providePermissionTracker$app_googleplayReleaseProvider;

    private Provider<ClientConfigLocalDataSourceImpl> clientConfigLocalDataSourceImplProvider;

    private Provider<ClientConfigLocalDataSource> bindsConfigLocalSource$data_releaseProvider;

    private Provider<ClientConfigRemoteDataSourceImpl> clientConfigRemoteDataSourceImplProvider;

    private Provider<ClientConfigRemoteDataSource> bindsConfigRemoteSource$data_releaseProvider;

    private Provider<ClientConfigRepositoryImpl> clientConfigRepositoryImplProvider;

    private Provider<ClientConfigRepository> bindsConfigRepository$data_releaseProvider;

    private Provider<AuthRepository> bindsAuthRepository$data_releaseProvider;

    private Provider<FirebaseAnalytics> providesFirebaseAnalytics$analytics_releaseProvider;

    private Provider<ProductsRepositoryImpl> productsRepositoryImplProvider;

    private Provider<ProductsRepository> bindsProductsRepository$data_releaseProvider;

    private Provider<TransactionCache> providesTransactionCache$data_releaseProvider;

    private Provider<MealPlannerRepositoryImpl> mealPlannerRepositoryImplProvider;

    /**
     * Single Retrofit for the app (case 6), cached through SingleCheck. Every Api binding, both
     * here and in ViewModelCImpl, is created from it.
     */
    private Provider<Retrofit> provideRetrofit$network_releaseProvider;

    private Provider<HttpClientModule> httpClientModule$network_releaseProvider;

    private Provider<ConfigApi> providesConfigApi$network_releaseProvider;

    private Provider<SubscriptionApi> providesSubscriptionApi$network_releaseProvider;

    private Provider<Calendar> providesCalendar$data_releaseProvider;

    private Provider<MealPlannerRepository> bindsMealPlanningRepository$data_releaseProvider;

    private Provider<SecurePreferences> providesSecurePreferences$data_releaseProvider;

    private Provider<AuthApi> providesAuthApi$network_releaseProvider;

    /**
     * DoubleCheck ensures one AppDatabase even when threads race on first access. The DAO, the
     * SQLite open helper and every DAO-based local source depend on this instance.
     */
    private Provider<AppDatabase> providesCoziDatabaseProvider;

    /**
     * Fields are assigned before initialize because SwitchingProvider cases read module fields
     * such as singletonCImpl.networkModule when get() runs. The six module parameters all have
     * different types, so a call that passes them in the wrong order does not compile.
     */
    private SingletonCImpl(AppModule appModuleParam,
        ApplicationContextModule applicationContextModuleParam, FeatureModule featureModuleParam,
        NetworkModule networkModuleParam, PermissionModule permissionModuleParam,
        RepositoriesModule repositoriesModuleParam) {
      this.appModule = appModuleParam;
      this.applicationContextModule = applicationContextModuleParam;
      this.networkModule = networkModuleParam;
      this.featureModule = featureModuleParam;
      this.repositoriesModule = repositoriesModuleParam;
      this.permissionModule = permissionModuleParam;

      initialize(appModuleParam, applicationContextModuleParam, featureModuleParam, networkModuleParam, permissionModuleParam, repositoriesModuleParam);

    }

    /**
     * Unscoped. Each call wraps the single FirebaseAnalytics in a new FirebaseAnalyticsApi. The
     * auth repository (case 3), the feature flag repository (case 13) and each analytics() call
     * therefore hold different wrappers around one underlying object.
     */
    private FirebaseAnalyticsApi firebaseAnalyticsApi() {
      return new FirebaseAnalyticsApi(providesFirebaseAnalytics$analytics_releaseProvider.get());
    }

    /**
     * Nothing caches the DAO here. Every caller asks DaosModule for it from the one AppDatabase,
     * which creates the database on first use through the DoubleCheck provider.
     */
    private RestRowDao restRowDao() {
      return DaosModule_ProvidesRestRowDaoFactory.providesRestRowDao(providesCoziDatabaseProvider.get());
    }

    /**
     * Read only by case 19 to build SqliteUtils. That helper shares the AppDatabase with the
     * DAO-based sources.
     */
    private SupportSQLiteOpenHelper supportSQLiteOpenHelper() {
      return DaosModule_ProvidesSupportSQLiteOpenHelperFactory.providesSupportSQLiteOpenHelper(providesCoziDatabaseProvider.get());
    }

    /**
     * Unscoped remote source built inline for case 35. Because the recipes repository is
     * DoubleCheck-scoped, this runs once, when the repository is first built.
     */
    private RecipesRemoteDataSourceImpl recipesRemoteDataSourceImpl() {
      return new RecipesRemoteDataSourceImpl(providesRecipesApi$network_releaseProvider.get(), bindsAuthRepository$data_releaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher());
    }

    /**
     * Each call invokes the ProvidersModule factory again with the application Context, and
     * nothing here caches the result. LoadingViewModel, MainActivityV2ViewModel and
     * BackToSchoolViewModel each trigger their own call.
     */
    private ClientConfigurationProvider clientConfigurationProvider() {
      return ProvidersModule_ProvidesClientConfigurationFactory.providesClientConfiguration(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    /**
     * Follows the same pattern as the helper above. This helper and the four below (account info,
     * account person, agenda email settings, client status) are read only by LoadingViewModel.
     */
    private SubscriptionProvider subscriptionProvider() {
      return ProvidersModule_ProvidesSubscriptionProviderFactory.providesSubscriptionProvider(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    private AccountInfoProvider accountInfoProvider() {
      return ProvidersModule_ProvidesAccountInfoProviderFactory.providesAccountInfoProvider(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    private AccountPersonProvider accountPersonProvider() {
      return ProvidersModule_ProvidesAccountPersonProviderFactory.providesAccountPersonProvider(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    private AgendaEmailSettingsProvider agendaEmailSettingsProvider() {
      return ProvidersModule_ProvidesAgendaEmailSettingsProviderFactory.providesAgendaEmailSettingsProvider(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    private ClientStatusProvider clientStatusProvider() {
      return ProvidersModule_ProvidesClientStatusProviderFactory.providesClientStatusProvider(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    @SuppressWarnings("unchecked")
    private void initialize(final AppModule appModuleParam,
        final ApplicationContextModule applicationContextModuleParam,
        final FeatureModule featureModuleParam, final NetworkModule networkModuleParam,
        final PermissionModule permissionModuleParam,
        final RepositoriesModule repositoriesModuleParam) {
      // Each SwitchingProvider here captures singletonCImpl, which is already this. Bindings that
      // wrap a raw provider must assign the raw field first, as the lines below do, or the wrapper
      // would hold null. This applies to auth, the domain resolver, account, the config sources,
      // products, calendar, chores, recipes and meal planning. Apart from that, order is free,
      // since dependencies are read from fields only when get() runs.
      this.providesSecurePreferences$data_releaseProvider = SingleCheck.provider(new SwitchingProvider<SecurePreferences>(singletonCImpl, 1));
      this.providesTransactionCache$data_releaseProvider = SingleCheck.provider(new SwitchingProvider<TransactionCache>(singletonCImpl, 2));
      // Case 0 combines SecurePreferences and TransactionCache, both assigned just above. The same
      // TransactionCache also reaches ProductsRepositoryImpl in case 27.
      this.providesAuthLocalDataSource$data_releaseProvider = SingleCheck.provider(new SwitchingProvider<AuthLocalDataSource>(singletonCImpl, 0));
      this.providesDomainPreferences$network_releaseProvider = SingleCheck.provider(new SwitchingProvider<DomainPreferences>(singletonCImpl, 10));
      this.providesDomainResolver$network_releaseProvider = SingleCheck.provider(new SwitchingProvider<DomainResolver>(singletonCImpl, 9));
      this.providesInterceptor$network_releaseProvider = SingleCheck.provider(new SwitchingProvider<HeadersInterceptor>(singletonCImpl, 8));
      this.httpClientModule$network_releaseProvider = SingleCheck.provider(new SwitchingProvider<HttpClientModule>(singletonCImpl, 7));
      // Worked chain for the first Retrofit request. Case 6 asks for HttpClientModule (case 7),
      // which asks for HeadersInterceptor (case 8), which asks for DomainResolver (case 9), which
      // asks for DomainPreferences (case 10). Case 6 then reads the DomainResolver that is now
      // cached, so five objects are built once and then held by SingleCheck.
      this.provideRetrofit$network_releaseProvider = SingleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 6));
      this.providesAuthApi$network_releaseProvider = SingleCheck.provider(new SwitchingProvider<AuthApi>(singletonCImpl, 5));
      this.providesAuthRemoteDataSource$data_releaseProvider = SingleCheck.provider(new SwitchingProvider<AuthRemoteDataSource>(singletonCImpl, 4));
      // FirebaseAnalytics uses DoubleCheck, so even concurrent first calls from the auth and
      // feature-flag paths end up with one instance.
      this.providesFirebaseAnalytics$analytics_releaseProvider = DoubleCheck.provider(new SwitchingProvider<FirebaseAnalytics>(singletonCImpl, 11));
      this.authRepositoryImplProvider = new SwitchingProvider<AuthRepositoryImpl>(singletonCImpl, 3);
      // AuthRepository is DoubleCheck-scoped over the raw case-3 provider. The family, chores,
      // magic-link, account and products repositories, plus the config, calendar and recipes
      // remote sources, all share this one instance.
      this.bindsAuthRepository$data_releaseProvider = DoubleCheck.provider((Provider) authRepositoryImplProvider);
      this.appDomainResolverImplProvider = new SwitchingProvider<AppDomainResolverImpl>(singletonCImpl, 12);
      // AppDomainResolverImpl wraps the same DomainResolver that Retrofit and the headers
      // interceptor use, so any domain change it makes is seen by the HTTP stack.
      this.bindsAppDomainResolver$data_releaseProvider = SingleCheck.provider((Provider) appDomainResolverImplProvider);
      // The declared type is FeatureFlagRepositoryImpl rather than the interface, so the same
      // field serves getFeatureFlagRepository(), DebuggingViewModel, LoadingViewModel and the
      // activity members injectors.
      this.providesDevCycleImplementation$data_releaseProvider = DoubleCheck.provider(new SwitchingProvider<FeatureFlagRepositoryImpl>(singletonCImpl, 13));
      this.providesAccountApi$network_releaseProvider = SingleCheck.provider(new SwitchingProvider<AccountApi>(singletonCImpl, 15));
      this.providesCoziDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<AppDatabase>(singletonCImpl, 17));
      this.providesGson$data_releaseProvider = SingleCheck.provider(new SwitchingProvider<Gson>(singletonCImpl, 18));
      this.accountLocalDataSourceImplProvider = new SwitchingProvider<AccountLocalDataSourceImpl>(singletonCImpl, 16);
      // Account local source, cached through SingleCheck. Case 14 reads this wrapper, so the
      // account repository keeps a single local source.
      this.bindsProfileLocalDataSource$data_releaseProvider = SingleCheck.provider((Provider) accountLocalDataSourceImplProvider);
      this.accountRepositoryImplProvider = new SwitchingProvider<AccountRepositoryImpl>(singletonCImpl, 14);
      this.bindsProfileRepository$data_releaseProvider = SingleCheck.provider((Provider) accountRepositoryImplProvider);
      // SqliteUtils is DoubleCheck-scoped. Case 19 builds it from supportSQLiteOpenHelper(), which
      // touches the database provider.
      this.providesSqliteUtilsProvider = DoubleCheck.provider(new SwitchingProvider<SqliteUtils>(singletonCImpl, 19));
      // Root of every analytics wrapper. Upsell analytics here, and chores, onboarding, meal
      // planner and home analytics in the child components, are all built from this one instance.
      this.providesSegmentAnalytics$data_releaseProvider = DoubleCheck.provider(new SwitchingProvider<SegmentAnalytics>(singletonCImpl, 22));
      this.providesUpsellAnalytics$data_releaseProvider = SingleCheck.provider(new SwitchingProvider<UpsellAnalytics>(singletonCImpl, 21));
      // BillingManager (case 20) needs UpsellAnalytics, which needs SegmentAnalytics. The first
      // billing request therefore creates all three.
      this.provideBillingManager$app_googleplayReleaseProvider = DoubleCheck.provider(new SwitchingProvider<BillingManager>(singletonCImpl, 20));
      this.clientConfigLocalDataSourceImplProvider = new SwitchingProvider<ClientConfigLocalDataSourceImpl>(singletonCImpl, 24);
      // The config local and remote sources are each DoubleCheck-wrapped before the repository
      // that reads them. That keeps exactly one of each behind ClientConfigRepositoryImpl.
      this.bindsConfigLocalSource$data_releaseProvider = DoubleCheck.provider((Provider) clientConfigLocalDataSourceImplProvider);
      this.providesConfigApi$network_releaseProvider = SingleCheck.provider(new SwitchingProvider<ConfigApi>(singletonCImpl, 26));
      this.clientConfigRemoteDataSourceImplProvider = new SwitchingProvider<ClientConfigRemoteDataSourceImpl>(singletonCImpl, 25);
      this.bindsConfigRemoteSource$data_releaseProvider = DoubleCheck.provider((Provider) clientConfigRemoteDataSourceImplProvider);
      this.clientConfigRepositoryImplProvider = new SwitchingProvider<ClientConfigRepositoryImpl>(singletonCImpl, 23);
      // The config repository is read by base activities, LoadingViewModel, several ViewModels and
      // RecipesRepositoryImpl (case 35), all of which get the same instance.
      this.bindsConfigRepository$data_releaseProvider = DoubleCheck.provider((Provider) clientConfigRepositoryImplProvider);
      this.providesSubscriptionApi$network_releaseProvider = SingleCheck.provider(new SwitchingProvider<SubscriptionApi>(singletonCImpl, 28));
      this.productsRepositoryImplProvider = new SwitchingProvider<ProductsRepositoryImpl>(singletonCImpl, 27);
      // Products repository over SubscriptionApi, the auth repository and the TransactionCache. It
      // is shared by billing, sale and loading.
      this.bindsProductsRepository$data_releaseProvider = DoubleCheck.provider((Provider) productsRepositoryImplProvider);
      this.providesUuidGenerator$data_releaseProvider = SingleCheck.provider(new SwitchingProvider<Model.UUIDGenerator>(singletonCImpl, 31));
      this.calendarLocalDataSourceImplProvider = new SwitchingProvider<CalendarLocalDataSourceImpl>(singletonCImpl, 30);
      this.bindsCalendarLocalDataSource$data_releaseProvider = DoubleCheck.provider((Provider) calendarLocalDataSourceImplProvider);
      this.providesCalendarApi$network_releaseProvider = SingleCheck.provider(new SwitchingProvider<CalendarApi>(singletonCImpl, 33));
      this.calendarRemoteDataSourceImplProvider = new SwitchingProvider<CalendarRemoteDataSourceImpl>(singletonCImpl, 32);
      this.bindsCalendarRemoteDataSource$data_releaseProvider = DoubleCheck.provider((Provider) calendarRemoteDataSourceImplProvider);
      this.calendarRepositoryImplProvider = new SwitchingProvider<CalendarRepositoryImpl>(singletonCImpl, 29);
      // Case 29 pulls the DoubleCheck calendar local and remote sources. Those in turn need the
      // UUID generator, Gson, the DAO, CalendarApi and the auth repository, so the first calendar
      // lookup can build much of the data layer.
      this.bindsCalendarRepository$data_releaseProvider = DoubleCheck.provider((Provider) calendarRepositoryImplProvider);
      this.choresLocalDataSourceImplProvider = new SwitchingProvider<ChoresLocalDataSourceImpl>(singletonCImpl, 34);
      // The chores local source is singleton-scoped, while ChoresRepositoryImpl is per ViewModel
      // component. Every chores repository therefore writes through one local source.
      this.bindsChoresLocalDataSource$data_releaseProvider = DoubleCheck.provider((Provider) choresLocalDataSourceImplProvider);
      this.recipesLocalDataSourceImplProvider = new SwitchingProvider<RecipesLocalDataSourceImpl>(singletonCImpl, 36);
      this.bindsRecipesLocalDataSource$data_releaseProvider = DoubleCheck.provider((Provider) recipesLocalDataSourceImplProvider);
      this.providesRecipesApi$network_releaseProvider = SingleCheck.provider(new SwitchingProvider<RecipesApi>(singletonCImpl, 37));
      this.recipesRepositoryImplProvider = new SwitchingProvider<RecipesRepositoryImpl>(singletonCImpl, 35);
      // Recipes repository (case 35). It reads the config repository and the recipes local source,
      // and builds its remote source inline.
      this.bindsRecipesRepository$data_releaseProvider = DoubleCheck.provider((Provider) recipesRepositoryImplProvider);
      this.providesPhotoManager$app_googleplayReleaseProvider = DoubleCheck.provider(new SwitchingProvider<PhotoManager>(singletonCImpl, 38));
      // Cached, so every consumer of this binding receives the same Calendar object. Here the only
      // consumer is case 39.
      this.providesCalendar$data_releaseProvider = SingleCheck.provider(new SwitchingProvider<Calendar>(singletonCImpl, 40));
      this.mealPlannerRepositoryImplProvider = new SwitchingProvider<MealPlannerRepositoryImpl>(singletonCImpl, 39);
      // Meal planning sits on top of the calendar and recipes repositories. Asking for it first
      // therefore creates both, together with their sources.
      this.bindsMealPlanningRepository$data_releaseProvider = DoubleCheck.provider((Provider) mealPlannerRepositoryImplProvider);
      // DoubleCheck AlarmPermissionTracker (case 41). PermissionViewModel is its only consumer in
      // this file.
      this.providePermissionTracker$app_googleplayReleaseProvider = DoubleCheck.provider(new SwitchingProvider<AlarmPermissionTracker>(singletonCImpl, 41));
    }

    /**
     * Injects nothing. CoziApplication receives no fields from this component.
     */
    @Override
    public void injectCoziApplication(CoziApplication coziApplication) {
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Returns a new builder on each call. Each service that asks for one gets its own
      // ServiceCImpl.
      return new ServiceCBuilder(singletonCImpl);
    }

    @Override
    public AuthLocalDataSource getAuthLocalSource() {
      // The entry-point accessors below hand code outside the graph the same cached instances that
      // the graph itself uses. Each call to get() constructs the binding on first use.
      return providesAuthLocalDataSource$data_releaseProvider.get();
    }

    @Override
    public AppDomainResolver appDomainResolver() {
      return bindsAppDomainResolver$data_releaseProvider.get();
    }

    @Override
    public FeatureFlagRepository getFeatureFlagRepository() {
      return providesDevCycleImplementation$data_releaseProvider.get();
    }

    @Override
    public CoziFirebaseAnalytics analytics() {
      // Unlike the other accessors, this returns a new FirebaseAnalyticsApi wrapper on every call,
      // because firebaseAnalyticsApi() is unscoped.
      return firebaseAnalyticsApi();
    }

    @Override
    public AccountRepository getAccountRepository() {
      return bindsProfileRepository$data_releaseProvider.get();
    }

    @Override
    public SqliteUtils getSqliteUtils() {
      return providesSqliteUtilsProvider.get();
    }

    @Override
    public AuthRepository getAuthRepository() {
      return bindsAuthRepository$data_releaseProvider.get();
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // Returns a new empty immutable set on each call, so no flag is contributed.
      return ImmutableSet.<Boolean>of();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each retained component starts from this singleton. It carries no activity state until its
      // own builder has been given a SavedStateHandleHolder.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * Provider fields declared below initialize still count as fields of this class, so initialize
     * assigns them like the ones above.
     */
    private Provider<AuthLocalDataSource> providesAuthLocalDataSource$data_releaseProvider;

    private Provider<AuthRemoteDataSource> providesAuthRemoteDataSource$data_releaseProvider;

    private Provider<AuthRepositoryImpl> authRepositoryImplProvider;

    private Provider<DomainPreferences> providesDomainPreferences$network_releaseProvider;

    private Provider<DomainResolver> providesDomainResolver$network_releaseProvider;

    private Provider<HeadersInterceptor> providesInterceptor$network_releaseProvider;

    private Provider<AppDomainResolverImpl> appDomainResolverImplProvider;

    private Provider<AppDomainResolver> bindsAppDomainResolver$data_releaseProvider;

    private Provider<FeatureFlagRepositoryImpl> providesDevCycleImplementation$data_releaseProvider;

    private Provider<SqliteUtils> providesSqliteUtilsProvider;

    private Provider<Gson> providesGson$data_releaseProvider;

    private Provider<SegmentAnalytics> providesSegmentAnalytics$data_releaseProvider;

    private Provider<UpsellAnalytics> providesUpsellAnalytics$data_releaseProvider;

    /**
     * Uses the same id dispatch as ViewModelCImpl's provider but has its own id space, 0 to 41. Id
     * 5 here (AuthApi) and id 5 in ViewModelCImpl (a family local source) are unrelated.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.cyrazo.data.repository.auth.AuthLocalDataSource 
          // Reads SecurePreferences and TransactionCache through their SingleCheck fields. The
          // auth local source therefore shares both with any other consumer.
          return (T) RepositoriesModule_ProvidesAuthLocalDataSource$data_releaseFactory.providesAuthLocalDataSource$data_release(singletonCImpl.repositoriesModule, singletonCImpl.providesSecurePreferences$data_releaseProvider.get(), singletonCImpl.providesTransactionCache$data_releaseProvider.get());

          case 1: // com.cyrazo.data.util.SecurePreferences 
          // Built from the RepositoriesModule instance and the application Context.
          // LoadingViewModel, OnboardingViewModel and MagicLinkExpireActivity reach it indirectly
          // or directly.
          return (T) RepositoriesModule_ProvidesSecurePreferences$data_releaseFactory.providesSecurePreferences$data_release(singletonCImpl.repositoriesModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 2: // com.cyrazo.data.repository.cache.TransactionCache 
          return (T) RepositoriesModule_ProvidesTransactionCache$data_releaseFactory.providesTransactionCache$data_release(singletonCImpl.repositoriesModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 3: // com.cyrazo.data.repository.auth.AuthRepositoryImpl 
          // Needs the remote source, which leads to AuthApi and hence to the Retrofit chain.
          // Creating AuthRepository therefore builds the HTTP stack on first use.
          return (T) new AuthRepositoryImpl(singletonCImpl.providesAuthRemoteDataSource$data_releaseProvider.get(), singletonCImpl.providesAuthLocalDataSource$data_releaseProvider.get(), singletonCImpl.firebaseAnalyticsApi(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher());

          case 4: // com.cyrazo.data.repository.auth.AuthRemoteDataSource 
          // AuthRemoteDataSource takes AuthApi and the IO dispatcher. AuthApi is the same
          // SingleCheck instance that MagicLinkRepositoryImpl receives.
          return (T) RepositoriesModule_ProvidesAuthRemoteDataSource$data_releaseFactory.providesAuthRemoteDataSource$data_release(singletonCImpl.repositoriesModule, singletonCImpl.providesAuthApi$network_releaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher());

          case 5: // com.cyrazo.network.api.AuthApi 
          return (T) NetworkModule_ProvidesAuthApi$network_releaseFactory.providesAuthApi$network_release(singletonCImpl.networkModule, singletonCImpl.provideRetrofit$network_releaseProvider.get());

          case 6: // retrofit2.Retrofit 
          // Retrofit needs both the HTTP client module and the DomainResolver. The resolver was
          // already cached while case 8 built the interceptor, so it is not built twice.
          return (T) NetworkModule_ProvideRetrofit$network_releaseFactory.provideRetrofit$network_release(singletonCImpl.networkModule, singletonCImpl.httpClientModule$network_releaseProvider.get(), singletonCImpl.providesDomainResolver$network_releaseProvider.get());

          case 7: // com.cyrazo.network.okhttp.HttpClientModule 
          return (T) NetworkModule_HttpClientModule$network_releaseFactory.httpClientModule$network_release(singletonCImpl.networkModule, singletonCImpl.providesInterceptor$network_releaseProvider.get());

          case 8: // com.cyrazo.network.okhttp.HeadersInterceptor 
          // The interceptor and Retrofit share one DomainResolver. Resolution stays consistent
          // between request headers and the base URL.
          return (T) NetworkModule_ProvidesInterceptor$network_releaseFactory.providesInterceptor$network_release(singletonCImpl.networkModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.providesDomainResolver$network_releaseProvider.get());

          case 9: // com.cyrazo.network.okhttp.domain.DomainResolver 
          return (T) NetworkModule_ProvidesDomainResolver$network_releaseFactory.providesDomainResolver$network_release(singletonCImpl.networkModule, singletonCImpl.providesDomainPreferences$network_releaseProvider.get());

          case 10: // com.cyrazo.network.okhttp.domain.DomainPreferences 
          // DomainPreferences is the end of the chain and depends only on the application Context.
          return (T) NetworkModule_ProvidesDomainPreferences$network_releaseFactory.providesDomainPreferences$network_release(singletonCImpl.networkModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 11: // com.google.firebase.analytics.FirebaseAnalytics 
          // Takes no arguments from this component. Its only state is whatever the AnalyticsModule
          // factory returns, which DoubleCheck then keeps.
          return (T) AnalyticsModule_Companion_ProvidesFirebaseAnalytics$analytics_releaseFactory.providesFirebaseAnalytics$analytics_release();

          case 12: // com.cyrazo.data.util.domain.AppDomainResolverImpl 
          return (T) new AppDomainResolverImpl(singletonCImpl.providesDomainResolver$network_releaseProvider.get());

          case 13: // com.cyrazo.data.repository.featureflags.FeatureFlagRepositoryImpl 
          // The feature flag implementation takes the Context and its own FirebaseAnalyticsApi
          // wrapper. It is built once under DoubleCheck.
          return (T) FeatureModule_ProvidesDevCycleImplementation$data_releaseFactory.providesDevCycleImplementation$data_release(singletonCImpl.featureModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.firebaseAnalyticsApi());

          case 14: // com.cyrazo.data.repository.account.AccountRepositoryImpl 
          // The account repository combines the shared AuthRepository, AccountApi and account
          // local source with the IO dispatcher.
          return (T) new AccountRepositoryImpl(singletonCImpl.bindsAuthRepository$data_releaseProvider.get(), singletonCImpl.providesAccountApi$network_releaseProvider.get(), singletonCImpl.bindsProfileLocalDataSource$data_releaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher());

          case 15: // com.cyrazo.network.api.AccountApi 
          return (T) NetworkModule_ProvidesAccountApi$network_releaseFactory.providesAccountApi$network_release(singletonCImpl.networkModule, singletonCImpl.provideRetrofit$network_releaseProvider.get());

          case 16: // com.cyrazo.data.repository.account.local.AccountLocalDataSourceImpl 
          // Reads a DAO and Gson. Like the config, calendar, recipes and family local sources, it
          // stores through the RestRowDao of the single AppDatabase.
          return (T) new AccountLocalDataSourceImpl(singletonCImpl.restRowDao(), singletonCImpl.providesGson$data_releaseProvider.get());

          case 17: // com.cyrazo.database.AppDatabase 
          // Created from the application Context only. After DoubleCheck, every DAO and helper
          // call in this component reuses it.
          return (T) DatabaseModule_ProvidesCoziDatabaseFactory.providesCoziDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 18: // com.google.gson.Gson 
          return (T) RepositoriesModule_ProvidesGson$data_releaseFactory.providesGson$data_release(singletonCImpl.repositoriesModule);

          case 19: // com.cyrazo.data.repository.SqliteUtils 
          // Forces the AppDatabase to be created, because the open helper is taken from it.
          return (T) DataModule_Companion_ProvidesSqliteUtilsFactory.providesSqliteUtils(singletonCImpl.supportSQLiteOpenHelper());

          case 20: // com.cyrazo.android.purchase.BillingManager 
          // Combines AppModule, the Context and the cached UpsellAnalytics. The resulting manager
          // is reused by every activity and ViewModel that takes billing.
          return (T) AppModule_ProvideBillingManager$app_googleplayReleaseFactory.provideBillingManager$app_googleplayRelease(singletonCImpl.appModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.providesUpsellAnalytics$data_releaseProvider.get());

          case 21: // com.cyrazo.data.analytics.UpsellAnalytics 
          return (T) DataModule_Companion_ProvidesUpsellAnalytics$data_releaseFactory.providesUpsellAnalytics$data_release(singletonCImpl.providesSegmentAnalytics$data_releaseProvider.get());

          case 22: // com.cyrazo.data.analytics.SegmentAnalytics 
          // Built from the Context alone. It is the single SegmentAnalytics that all analytics
          // wrappers in the three components derive from.
          return (T) DataModule_Companion_ProvidesSegmentAnalytics$data_releaseFactory.providesSegmentAnalytics$data_release(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 23: // com.cyrazo.data.repository.config.ClientConfigRepositoryImpl 
          // Takes the two DoubleCheck config sources. The remote one pulls ConfigApi and the auth
          // repository on first use.
          return (T) new ClientConfigRepositoryImpl(singletonCImpl.bindsConfigLocalSource$data_releaseProvider.get(), singletonCImpl.bindsConfigRemoteSource$data_releaseProvider.get());

          case 24: // com.cyrazo.data.repository.config.local.ClientConfigLocalDataSourceImpl 
          return (T) new ClientConfigLocalDataSourceImpl(singletonCImpl.restRowDao(), singletonCImpl.providesGson$data_releaseProvider.get());

          case 25: // com.cyrazo.data.repository.config.remote.ClientConfigRemoteDataSourceImpl 
          return (T) new ClientConfigRemoteDataSourceImpl(singletonCImpl.providesConfigApi$network_releaseProvider.get(), singletonCImpl.bindsAuthRepository$data_releaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher());

          case 26: // com.cyrazo.network.api.ConfigApi 
          return (T) NetworkModule_ProvidesConfigApi$network_releaseFactory.providesConfigApi$network_release(singletonCImpl.networkModule, singletonCImpl.provideRetrofit$network_releaseProvider.get());

          case 27: // com.cyrazo.data.repository.products.ProductsRepositoryImpl 
          // Shares the TransactionCache with AuthLocalDataSource (case 0), since both read the
          // same SingleCheck field.
          return (T) new ProductsRepositoryImpl(singletonCImpl.providesSubscriptionApi$network_releaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher(), singletonCImpl.bindsAuthRepository$data_releaseProvider.get(), singletonCImpl.providesTransactionCache$data_releaseProvider.get());

          case 28: // com.cyrazo.network.api.SubscriptionApi 
          return (T) NetworkModule_ProvidesSubscriptionApi$network_releaseFactory.providesSubscriptionApi$network_release(singletonCImpl.networkModule, singletonCImpl.provideRetrofit$network_releaseProvider.get());

          case 29: // com.cyrazo.data.repository.calendar.CalendarRepositoryImpl 
          // Only the two calendar sources are passed, so all network and storage work for calendar
          // goes through those shared objects.
          return (T) new CalendarRepositoryImpl(singletonCImpl.bindsCalendarLocalDataSource$data_releaseProvider.get(), singletonCImpl.bindsCalendarRemoteDataSource$data_releaseProvider.get());

          case 30: // com.cyrazo.data.repository.calendar.local.CalendarLocalDataSourceImpl 
          // The calendar local source uses the UUID generator, Gson and the DAO. The UUID
          // generator is the same one handed to calendar-related ViewModels.
          return (T) new CalendarLocalDataSourceImpl(singletonCImpl.providesUuidGenerator$data_releaseProvider.get(), singletonCImpl.providesGson$data_releaseProvider.get(), singletonCImpl.restRowDao());

          case 31: // com.cyrazo.data.model.Model.UUIDGenerator 
          return (T) RepositoriesModule_ProvidesUuidGenerator$data_releaseFactory.providesUuidGenerator$data_release(singletonCImpl.repositoriesModule);

          case 32: // com.cyrazo.data.repository.calendar.remote.CalendarRemoteDataSourceImpl 
          return (T) new CalendarRemoteDataSourceImpl(singletonCImpl.providesCalendarApi$network_releaseProvider.get(), singletonCImpl.bindsAuthRepository$data_releaseProvider.get(), DispatcherModule_ProvidesIoDispatcherFactory.providesIoDispatcher());

          case 33: // com.cyrazo.network.api.CalendarApi 
          return (T) NetworkModule_ProvidesCalendarApi$network_releaseFactory.providesCalendarApi$network_release(singletonCImpl.networkModule, singletonCImpl.provideRetrofit$network_releaseProvider.get());

          case 34: // com.cyrazo.data.repository.chores.local.ChoresLocalDataSourceImpl 
          // Unlike the other local sources, this one takes the Context and Gson rather than the
          // DAO.
          return (T) new ChoresLocalDataSourceImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.providesGson$data_releaseProvider.get());

          case 35: // com.cyrazo.data.repository.recipes.RecipesRepositoryImpl 
          // Builds its remote source inline through recipesRemoteDataSourceImpl(), so that object
          // is owned only by this repository.
          return (T) new RecipesRepositoryImpl(singletonCImpl.bindsConfigRepository$data_releaseProvider.get(), singletonCImpl.bindsRecipesLocalDataSource$data_releaseProvider.get(), singletonCImpl.recipesRemoteDataSourceImpl());

          case 36: // com.cyrazo.data.repository.recipes.local.RecipesLocalDataSourceImpl 
          return (T) new RecipesLocalDataSourceImpl(singletonCImpl.restRowDao(), singletonCImpl.providesGson$data_releaseProvider.get(), singletonCImpl.providesUuidGenerator$data_releaseProvider.get());

          case 37: // com.cyrazo.network.api.RecipesApi 
          return (T) NetworkModule_ProvidesRecipesApi$network_releaseFactory.providesRecipesApi$network_release(singletonCImpl.networkModule, singletonCImpl.provideRetrofit$network_releaseProvider.get());

          case 38: // com.cyrazo.android.permission.photo.PhotoManager 
          return (T) PermissionModule_ProvidesPhotoManager$app_googleplayReleaseFactory.providesPhotoManager$app_googleplayRelease(singletonCImpl.permissionModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 39: // com.cyrazo.data.repository.mealplanner.MealPlannerRepositoryImpl 
          // Depends on two DoubleCheck repositories and the cached Calendar. Requesting meal
          // planning first builds the calendar and recipes stacks as a side effect.
          return (T) new MealPlannerRepositoryImpl(singletonCImpl.bindsCalendarRepository$data_releaseProvider.get(), singletonCImpl.bindsRecipesRepository$data_releaseProvider.get(), singletonCImpl.providesCalendar$data_releaseProvider.get());

          case 40: // java.util.Calendar 
          // The Calendar comes from RepositoriesModule without arguments. SingleCheck then keeps
          // the first one made.
          return (T) RepositoriesModule_ProvidesCalendar$data_releaseFactory.providesCalendar$data_release(singletonCImpl.repositoriesModule);

          case 41: // com.cyrazo.android.permission.alarm.AlarmPermissionTracker 
          // Built from PermissionModule and the Context. After DoubleCheck, every
          // PermissionViewModel shares it.
          return (T) PermissionModule_ProvidePermissionTracker$app_googleplayReleaseFactory.providePermissionTracker$app_googleplayRelease(singletonCImpl.permissionModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Reached only for an id assigned in initialize with no matching case. The id in the
          // AssertionError identifies the line.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Service component. It holds only the singleton reference and declares no bindings or injection
   * methods of its own.
   */
  private static final class ServiceCImpl extends CoziApplication_HiltComponents.ServiceC {
    private final ServiceCImpl serviceCImpl = this;

    private final SingletonCImpl singletonCImpl;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service
        serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }

  /**
   * Created by SingletonCImpl.serviceComponentBuilder(). A service instance must be supplied
   * before build().
   */
  private static final class ServiceCBuilder implements CoziApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public CoziApplication_HiltComponents.ServiceC build() {
      // An unset service makes build() throw IllegalStateException.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Fragment component. It holds its parent chain, delegates ViewModel factory creation to the
   * activity, and creates view-with-fragment builders.
   */
  private static final class FragmentCImpl extends CoziApplication_HiltComponents.FragmentC {
    private final FragmentCImpl fragmentCImpl = this;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the activity, so fragments get the same ViewModel key set and a
      // ViewModelCBuilder tied to the same retained component as their host activity.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Passes fragmentCImpl as the fourth parent, so views built under this fragment can reach
      // all four enclosing components.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }

    /**
     * These three fragment injection methods are empty, so the fragments receive no field
     * injection. They can still obtain ViewModels through the factory above.
     */
    @Override
    public void injectChoreFragment(ChoreFragment choreFragment) {
    }

    @Override
    public void injectListOfListsFragment(ListOfListsFragment listOfListsFragment) {
    }

    @Override
    public void injectConfirmationFragment(ConfirmationFragment confirmationFragment) {
    }
  }

  /**
   * Made by ActivityCImpl.fragmentComponentBuilder(). The fragment must be set before build().
   */
  private static final class FragmentCBuilder implements CoziApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public CoziApplication_HiltComponents.FragmentC build() {
      // An unset fragment makes build() throw IllegalStateException before any FragmentCImpl is
      // created.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Collects module instances. Only applicationContextModule is mandatory; the others fall back to
   * no-argument instances in build().
   */
  public static final class Builder {
    private AppModule appModule;

    private ApplicationContextModule applicationContextModule;

    private FeatureModule featureModule;

    private NetworkModule networkModule;

    private PermissionModule permissionModule;

    private RepositoriesModule repositoriesModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // Every setter rejects null straight away with NullPointerException. A module can therefore
      // be left unset, which gets the default, but never set to null.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public Builder featureModule(FeatureModule featureModule) {
      this.featureModule = Preconditions.checkNotNull(featureModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public Builder permissionModule(PermissionModule permissionModule) {
      this.permissionModule = Preconditions.checkNotNull(permissionModule);
      return this;
    }

    public Builder repositoriesModule(RepositoriesModule repositoriesModule) {
      this.repositoriesModule = Preconditions.checkNotNull(repositoriesModule);
      return this;
    }

    public CoziApplication_HiltComponents.SingletonC build() {
      // Example: a builder with only applicationContextModule set gets new AppModule,
      // FeatureModule, NetworkModule, PermissionModule and RepositoriesModule instances.
      if (appModule == null) {
        this.appModule = new AppModule();
      }
      // Without applicationContextModule, this line throws IllegalStateException after the default
      // AppModule has been made but before the other defaults.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      if (featureModule == null) {
        this.featureModule = new FeatureModule();
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (permissionModule == null) {
        this.permissionModule = new PermissionModule();
      }
      if (repositoriesModule == null) {
        this.repositoriesModule = new RepositoriesModule();
      }
      // No binding is constructed yet. initialize only creates provider objects, so all real work
      // waits for the first get().
      return new SingletonCImpl(appModule, applicationContextModule, featureModule, networkModule, permissionModule, repositoriesModule);
    }
  }

  /**
   * Activity-retained component. It carries the singleton reference and a DoubleCheck
   * ActivityRetainedLifecycle, and it is the parent passed to every ActivityCImpl and
   * ViewModelCImpl it builds.
   */
  private static final class ActivityRetainedCImpl extends CoziApplication_HiltComponents.ActivityRetainedC {
    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    private final SingletonCImpl singletonCImpl;

    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      // Runs after singletonCImpl is stored, because the SwitchingProvider created in initialize
      // captures that field.
      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck keeps one ActivityRetainedLifecycle per retained component. Repeated
      // getActivityRetainedLifecycle() calls return the same object.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Returns a new builder on each call, so each activity that asks receives its own
      // ActivityCImpl under this shared retained parent.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Has a single case, because the lifecycle is the only binding created at this level.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Created by SingletonCImpl.retainedComponentBuilder(). A SavedStateHandleHolder must be set
   * before build().
   */
  private static final class ActivityRetainedCBuilder implements CoziApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public CoziApplication_HiltComponents.ActivityRetainedC build() {
      // A missing SavedStateHandleHolder makes build() throw IllegalStateException.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Per-activity component. It caches three analytics wrappers, performs member injection for the
   * activities below, and supplies the ViewModel key set and factory that connect activities to
   * ViewModelCImpl.
   */
  private static final class ActivityCImpl extends CoziApplication_HiltComponents.ActivityC {
    private final ActivityCImpl activityCImpl = this;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Provider<MealPlannerAnalytics> providesMealPlannerAnalyticsProvider;

    private Provider<ChoresAnalytics> providesChoresAnalyticsProvider;

    private Provider<HomeAnalytics> providesHomeAnalytics$data_releaseProvider;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


      // Called after both parent fields are set, because the providers created in initialize
      // capture them and activityCImpl.
      initialize(activityParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final Activity activityParam) {
      // Each activity component gets its own MealPlannerAnalytics, ChoresAnalytics and
      // HomeAnalytics, cached through SingleCheck and built over the singleton SegmentAnalytics.
      this.providesMealPlannerAnalyticsProvider = SingleCheck.provider(new SwitchingProvider<MealPlannerAnalytics>(singletonCImpl, activityRetainedCImpl, activityCImpl, 0));
      this.providesChoresAnalyticsProvider = SingleCheck.provider(new SwitchingProvider<ChoresAnalytics>(singletonCImpl, activityRetainedCImpl, activityCImpl, 1));
      this.providesHomeAnalytics$data_releaseProvider = SingleCheck.provider(new SwitchingProvider<HomeAnalytics>(singletonCImpl, activityRetainedCImpl, activityCImpl, 2));
    }

    @Override
    public void injectCoziBaseActivity(CoziBaseActivity coziBaseActivity) {
      // Public inject methods forward to private helpers that return the instance. Several
      // activities share the base helper, while others have their own.
      injectCoziBaseActivity2(coziBaseActivity);
    }

    @Override
    public void injectMagicLinkExpireActivity(MagicLinkExpireActivity magicLinkExpireActivity) {
      injectMagicLinkExpireActivity2(magicLinkExpireActivity);
    }

    /**
     * Injects nothing. EditBirthdayActivity, MainActivityV2 and OnBoardingActivity receive no
     * injected members from this component.
     */
    @Override
    public void injectEditBirthdayActivity(EditBirthdayActivity editBirthdayActivity) {
    }

    @Override
    public void injectCalendarActivity(CalendarActivity calendarActivity) {
      injectCalendarActivity2(calendarActivity);
    }

    @Override
    public void injectEditCalendarItemActivity(EditCalendarItemActivity editCalendarItemActivity) {
      injectEditCalendarItemActivity2(editCalendarItemActivity);
    }

    @Override
    public void injectTodayActivity(TodayActivity todayActivity) {
      injectTodayActivity2(todayActivity);
    }

    @Override
    public void injectListsActivity(ListsActivity listsActivity) {
      injectListsActivity2(listsActivity);
    }

    @Override
    public void injectEditListShopping(EditListShopping editListShopping) {
      // EditListShopping and EditListToDo reuse injectCoziBaseActivity2, so they receive exactly
      // the five base members and nothing of their own.
      injectCoziBaseActivity2(editListShopping);
    }

    @Override
    public void injectEditListToDo(EditListToDo editListToDo) {
      injectCoziBaseActivity2(editListToDo);
    }

    @Override
    public void injectMealPlannerActivity(MealPlannerActivity mealPlannerActivity) {
      injectMealPlannerActivity2(mealPlannerActivity);
    }

    @Override
    public void injectMainActivityV2(MainActivityV2 mainActivityV2) {
    }

    @Override
    public void injectLoadingActivity(LoadingActivity loadingActivity) {
      injectLoadingActivity2(loadingActivity);
    }

    @Override
    public void injectThemePickerActivity(ThemePickerActivity themePickerActivity) {
      injectThemePickerActivity2(themePickerActivity);
    }

    @Override
    public void injectUpsellActivity(UpsellActivity upsellActivity) {
      injectUpsellActivity2(upsellActivity);
    }

    @Override
    public void injectSaleActivity(SaleActivity saleActivity) {
      injectSaleActivity2(saleActivity);
    }

    @Override
    public void injectDebugActivity(DebugActivity debugActivity) {
      injectDebugActivity2(debugActivity);
    }

    @Override
    public void injectOnBoardingActivity(OnBoardingActivity onBoardingActivity) {
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Builds a new factory-factory on each call from the key set and a fresh ViewModelCBuilder.
      // That builder later yields one ViewModelCImpl per build().
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Boolean values come from each ViewModel's KeyModule.provide(). The keys are the same 31
      // class-name strings as in ViewModelCImpl.getHiltViewModelMap, taken from this class's own
      // LazyClassKeyProvider.
      return LazyClassKeyMap.<Boolean>of(ImmutableMap.<String, Boolean>builderWithExpectedSize(30).put(LazyClassKeyProvider.com_cyrazo_android_purchase_shared_BillingViewModel, BillingViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_home_home_birthday_list_detail_BirthdayDetailViewModel, BirthdayDetailViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_home_home_birthday_list_BirthdaysMainViewModel, BirthdaysMainViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_home_lists_chore_ChoresViewModel, ChoresViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_backtoschool_BackToSchoolViewModel, BackToSchoolViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_home_calendar_confirmation_ConfirmationViewModel, ConfirmationViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_settings_debug_DebuggingViewModel, DebuggingViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_home_home_birthday_edit_EditBirthdayViewModel, EditBirthdayViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_home_calendar_EditCalendarItemViewModel, EditCalendarItemViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_home_lists_chore_EditChoreViewModel, EditChoreViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_onboarding_familymember_color_FamilyMemberColorViewModel, FamilyMemberColorViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_onboarding_familymember_email_FamilyMemberEmailViewModel, FamilyMemberEmailViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_onboarding_familymember_name_FamilyMemberNameViewModel, FamilyMemberNameViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_onboarding_familymember_sheet_FamilyMemberNotificationsViewModel, FamilyMemberNotificationsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_onboarding_accountholder_sheet_FamilyMemberViewModel, FamilyMemberViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_onboarding_accountholder_picture_FamilyPhotoViewModel, FamilyPhotoViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_main_launcher_LoadingViewModel, LoadingViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_home_MainActivityV2ViewModel, MainActivityV2ViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_home_mealplanner_screen_add_MealPlannerAddViewModel, MealPlannerAddViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_home_mealplanner_screen_edit_MealPlannerEditViewModel, MealPlannerEditViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_home_mealplanner_MealPlannerViewModel, MealPlannerViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_onboarding_accountholder_family_OnBoardingFamilyViewModel, OnBoardingFamilyViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_onboarding_accountholder_confirmation_OnboardingConfirmationViewModel, OnboardingConfirmationViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_onboarding_accountholder_events_OnboardingEventsViewModel, OnboardingEventsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_onboarding_accountholder_intro_OnboardingIntroViewModel, OnboardingIntroViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_onboarding_OnboardingViewModel, OnboardingViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_onboarding_accountholder_welcome_OnboardingWelcomeViewModel, OnboardingWelcomeViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_permission_alarm_PermissionViewModel, PermissionViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_purchase_upsell_sale_SaleViewModel, SaleViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_home_testendpoints_TestEndpointsViewModel, TestEndpointsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_cyrazo_android_home_mealplanner_screen_week_WeekViewModel, WeekViewModel_HiltModules.KeyModule.provide()).build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Each call returns an independent builder, so ViewModels made through different builders
      // never share per-component caches.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Each fragment under this activity gets its own FragmentCImpl with this activity as parent.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Sets the five members every base activity receives: the billing manager, feature flags and
     * client config from the singleton, plus this activity's meal planner and chores analytics.
     * The helpers below repeat the same five calls because each is typed to its own activity
     * class.
     */
    private CoziBaseActivity injectCoziBaseActivity2(CoziBaseActivity instance) {
      CoziBaseActivity_MembersInjector.injectBillingManager(instance, singletonCImpl.provideBillingManager$app_googleplayReleaseProvider.get());
      CoziBaseActivity_MembersInjector.injectFeatureFlagRepository(instance, singletonCImpl.providesDevCycleImplementation$data_releaseProvider.get());
      CoziBaseActivity_MembersInjector.injectClientConfigRepository(instance, singletonCImpl.bindsConfigRepository$data_releaseProvider.get());
      CoziBaseActivity_MembersInjector.injectMealPlannerAnalytics(instance, providesMealPlannerAnalyticsProvider.get());
      CoziBaseActivity_MembersInjector.injectChoresAnalytics(instance, providesChoresAnalyticsProvider.get());
      return instance;
    }

    private MagicLinkExpireActivity injectMagicLinkExpireActivity2(MagicLinkExpireActivity instance) {
      MagicLinkExpireActivity_MembersInjector.injectAuthLocalDataSource(instance, singletonCImpl.providesAuthLocalDataSource$data_releaseProvider.get());
      return instance;
    }

    /**
     * Same five base members. Calendar and edit-calendar activities get no members of their own.
     */
    private CalendarActivity injectCalendarActivity2(CalendarActivity instance) {
      CoziBaseActivity_MembersInjector.injectBillingManager(instance, singletonCImpl.provideBillingManager$app_googleplayReleaseProvider.get());
      CoziBaseActivity_MembersInjector.injectFeatureFlagRepository(instance, singletonCImpl.providesDevCycleImplementation$data_releaseProvider.get());
      CoziBaseActivity_MembersInjector.injectClientConfigRepository(instance, singletonCImpl.bindsConfigRepository$data_releaseProvider.get());
      CoziBaseActivity_MembersInjector.injectMealPlannerAnalytics(instance, providesMealPlannerAnalyticsProvider.get());
      CoziBaseActivity_MembersInjector.injectChoresAnalytics(instance, providesChoresAnalyticsProvider.get());
      return instance;
    }

    private EditCalendarItemActivity injectEditCalendarItemActivity2(
        EditCalendarItemActivity instance) {
      CoziBaseActivity_MembersInjector.injectBillingManager(instance, singletonCImpl.provideBillingManager$app_googleplayReleaseProvider.get());
      CoziBaseActivity_MembersInjector.injectFeatureFlagRepository(instance, singletonCImpl.providesDevCycleImplementation$data_releaseProvider.get());
      CoziBaseActivity_MembersInjector.injectClientConfigRepository(instance, singletonCImpl.bindsConfigRepository$data_releaseProvider.get());
      CoziBaseActivity_MembersInjector.injectMealPlannerAnalytics(instance, providesMealPlannerAnalyticsProvider.get());
      CoziBaseActivity_MembersInjector.injectChoresAnalytics(instance, providesChoresAnalyticsProvider.get());
      return instance;
    }

    private TodayActivity injectTodayActivity2(TodayActivity instance) {
      CoziBaseActivity_MembersInjector.injectBillingManager(instance, singletonCImpl.provideBillingManager$app_googleplayReleaseProvider.get());
      CoziBaseActivity_MembersInjector.injectFeatureFlagRepository(instance, singletonCImpl.providesDevCycleImplementation$data_releaseProvider.get());
      CoziBaseActivity_MembersInjector.injectClientConfigRepository(instance, singletonCImpl.bindsConfigRepository$data_releaseProvider.get());
      CoziBaseActivity_MembersInjector.injectMealPlannerAnalytics(instance, providesMealPlannerAnalyticsProvider.get());
      CoziBaseActivity_MembersInjector.injectChoresAnalytics(instance, providesChoresAnalyticsProvider.get());
      // TodayActivity adds HomeAnalytics on top of the five base members. The HomeAnalytics is the
      // instance cached for this activity component.
      TodayActivity_MembersInjector.injectHomeAnalytics(instance, providesHomeAnalytics$data_releaseProvider.get());
      return instance;
    }

    private ListsActivity injectListsActivity2(ListsActivity instance) {
      CoziBaseActivity_MembersInjector.injectBillingManager(instance, singletonCImpl.provideBillingManager$app_googleplayReleaseProvider.get());
      CoziBaseActivity_MembersInjector.injectFeatureFlagRepository(instance, singletonCImpl.providesDevCycleImplementation$data_releaseProvider.get());
      CoziBaseActivity_MembersInjector.injectClientConfigRepository(instance, singletonCImpl.bindsConfigRepository$data_releaseProvider.get());
      CoziBaseActivity_MembersInjector.injectMealPlannerAnalytics(instance, providesMealPlannerAnalyticsProvider.get());
      CoziBaseActivity_MembersInjector.injectChoresAnalytics(instance, providesChoresAnalyticsProvider.get());
      return instance;
    }

    private MealPlannerActivity injectMealPlannerActivity2(MealPlannerActivity instance) {
      CoziBaseActivity_MembersInjector.injectBillingManager(instance, singletonCImpl.provideBillingManager$app_googleplayReleaseProvider.get());
      CoziBaseActivity_MembersInjector.injectFeatureFlagRepository(instance, singletonCImpl.providesDevCycleImplementation$data_releaseProvider.get());
      CoziBaseActivity_MembersInjector.injectClientConfigRepository(instance, singletonCImpl.bindsConfigRepository$data_releaseProvider.get());
      CoziBaseActivity_MembersInjector.injectMealPlannerAnalytics(instance, providesMealPlannerAnalyticsProvider.get());
      CoziBaseActivity_MembersInjector.injectChoresAnalytics(instance, providesChoresAnalyticsProvider.get());
      return instance;
    }

    /**
     * LoadingActivity receives only the feature flag repository, and none of the base members.
     */
    private LoadingActivity injectLoadingActivity2(LoadingActivity instance) {
      LoadingActivity_MembersInjector.injectFeatureFlagRepository(instance, singletonCImpl.providesDevCycleImplementation$data_releaseProvider.get());
      return instance;
    }

    private ThemePickerActivity injectThemePickerActivity2(ThemePickerActivity instance) {
      CoziBaseActivity_MembersInjector.injectBillingManager(instance, singletonCImpl.provideBillingManager$app_googleplayReleaseProvider.get());
      CoziBaseActivity_MembersInjector.injectFeatureFlagRepository(instance, singletonCImpl.providesDevCycleImplementation$data_releaseProvider.get());
      CoziBaseActivity_MembersInjector.injectClientConfigRepository(instance, singletonCImpl.bindsConfigRepository$data_releaseProvider.get());
      CoziBaseActivity_MembersInjector.injectMealPlannerAnalytics(instance, providesMealPlannerAnalyticsProvider.get());
      CoziBaseActivity_MembersInjector.injectChoresAnalytics(instance, providesChoresAnalyticsProvider.get());
      // Both the base injector and ThemePickerActivity's own injector set a billing manager. Both
      // read the same DoubleCheck provider, so the two fields hold one BillingManager.
      ThemePickerActivity_MembersInjector.injectBillingManager(instance, singletonCImpl.provideBillingManager$app_googleplayReleaseProvider.get());
      return instance;
    }

    private UpsellActivity injectUpsellActivity2(UpsellActivity instance) {
      // UpsellActivity receives only its own two members, billing manager and upsell analytics,
      // both from the singleton.
      UpsellActivity_MembersInjector.injectBillingManager(instance, singletonCImpl.provideBillingManager$app_googleplayReleaseProvider.get());
      UpsellActivity_MembersInjector.injectAnalytics(instance, singletonCImpl.providesUpsellAnalytics$data_releaseProvider.get());
      return instance;
    }

    private SaleActivity injectSaleActivity2(SaleActivity instance) {
      // SaleActivity receives only the billing manager.
      SaleActivity_MembersInjector.injectBillingManager(instance, singletonCImpl.provideBillingManager$app_googleplayReleaseProvider.get());
      return instance;
    }

    private DebugActivity injectDebugActivity2(DebugActivity instance) {
      // DebugActivity gets the same five base members as the other base activities.
      CoziBaseActivity_MembersInjector.injectBillingManager(instance, singletonCImpl.provideBillingManager$app_googleplayReleaseProvider.get());
      CoziBaseActivity_MembersInjector.injectFeatureFlagRepository(instance, singletonCImpl.providesDevCycleImplementation$data_releaseProvider.get());
      CoziBaseActivity_MembersInjector.injectClientConfigRepository(instance, singletonCImpl.bindsConfigRepository$data_releaseProvider.get());
      CoziBaseActivity_MembersInjector.injectMealPlannerAnalytics(instance, providesMealPlannerAnalyticsProvider.get());
      CoziBaseActivity_MembersInjector.injectChoresAnalytics(instance, providesChoresAnalyticsProvider.get());
      return instance;
    }

    /**
     * Activity-level provider with ids 0 to 2. Each case wraps the singleton SegmentAnalytics in a
     * different analytics type.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ActivityCImpl activityCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.activityCImpl = activityCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.cyrazo.data.analytics.MealPlannerAnalytics 
          return (T) DataModule_Companion_ProvidesMealPlannerAnalyticsFactory.providesMealPlannerAnalytics(singletonCImpl.providesSegmentAnalytics$data_releaseProvider.get());

          case 1: // com.cyrazo.data.analytics.ChoresAnalytics 
          return (T) DataModule_Companion_ProvidesChoresAnalyticsFactory.providesChoresAnalytics(singletonCImpl.providesSegmentAnalytics$data_releaseProvider.get());

          case 2: // com.cyrazo.data.analytics.HomeAnalytics 
          return (T) DataModule_Companion_ProvidesHomeAnalytics$data_releaseFactory.providesHomeAnalytics$data_release(singletonCImpl.providesSegmentAnalytics$data_releaseProvider.get());

          default: throw new AssertionError(id);
        }
      }
    }

    /**
     * Second copy of the class-name keys, used by getViewModelKeys. Its strings must match
     * ViewModelCImpl's copy character for character, or the key set and the provider map will
     * disagree.
     */
    private static final class LazyClassKeyProvider {
      static String com_cyrazo_android_home_calendar_EditCalendarItemViewModel = "com.cyrazo.android.home.calendar.EditCalendarItemViewModel";

      static String com_cyrazo_android_home_home_birthday_list_BirthdaysMainViewModel = "com.cyrazo.android.home.home.birthday.list.BirthdaysMainViewModel";

      static String com_cyrazo_android_purchase_shared_BillingViewModel = "com.cyrazo.android.purchase.shared.BillingViewModel";

      static String com_cyrazo_android_home_mealplanner_screen_add_MealPlannerAddViewModel = "com.cyrazo.android.home.mealplanner.screen.add.MealPlannerAddViewModel";

      static String com_cyrazo_android_home_mealplanner_screen_week_WeekViewModel = "com.cyrazo.android.home.mealplanner.screen.week.WeekViewModel";

      static String com_cyrazo_android_onboarding_familymember_name_FamilyMemberNameViewModel = "com.cyrazo.android.onboarding.familymember.name.FamilyMemberNameViewModel";

      static String com_cyrazo_android_onboarding_accountholder_intro_OnboardingIntroViewModel = "com.cyrazo.android.onboarding.accountholder.intro.OnboardingIntroViewModel";

      static String com_cyrazo_android_home_mealplanner_screen_edit_MealPlannerEditViewModel = "com.cyrazo.android.home.mealplanner.screen.edit.MealPlannerEditViewModel";

      static String com_cyrazo_android_settings_debug_DebuggingViewModel = "com.cyrazo.android.settings.debug.DebuggingViewModel";

      static String com_cyrazo_android_onboarding_familymember_sheet_FamilyMemberNotificationsViewModel = "com.cyrazo.android.onboarding.familymember.sheet.FamilyMemberNotificationsViewModel";

      static String com_cyrazo_android_onboarding_OnboardingViewModel = "com.cyrazo.android.onboarding.OnboardingViewModel";

      static String com_cyrazo_android_onboarding_accountholder_confirmation_OnboardingConfirmationViewModel = "com.cyrazo.android.onboarding.accountholder.confirmation.OnboardingConfirmationViewModel";

      static String com_cyrazo_android_onboarding_accountholder_picture_FamilyPhotoViewModel = "com.cyrazo.android.onboarding.accountholder.picture.FamilyPhotoViewModel";

      static String com_cyrazo_android_purchase_upsell_sale_SaleViewModel = "com.cyrazo.android.purchase.upsell.sale.SaleViewModel";

      static String com_cyrazo_android_onboarding_familymember_email_FamilyMemberEmailViewModel = "com.cyrazo.android.onboarding.familymember.email.FamilyMemberEmailViewModel";

      static String com_cyrazo_android_onboarding_familymember_color_FamilyMemberColorViewModel = "com.cyrazo.android.onboarding.familymember.color.FamilyMemberColorViewModel";

      static String com_cyrazo_android_onboarding_accountholder_events_OnboardingEventsViewModel = "com.cyrazo.android.onboarding.accountholder.events.OnboardingEventsViewModel";

      static String com_cyrazo_android_home_MainActivityV2ViewModel = "com.cyrazo.android.home.MainActivityV2ViewModel";

      static String com_cyrazo_android_onboarding_accountholder_sheet_FamilyMemberViewModel = "com.cyrazo.android.onboarding.accountholder.sheet.FamilyMemberViewModel";

      static String com_cyrazo_android_home_lists_chore_EditChoreViewModel = "com.cyrazo.android.home.lists.chore.EditChoreViewModel";

      static String com_cyrazo_android_home_testendpoints_TestEndpointsViewModel = "com.cyrazo.android.home.testendpoints.TestEndpointsViewModel";

      static String com_cyrazo_android_permission_alarm_PermissionViewModel = "com.cyrazo.android.permission.alarm.PermissionViewModel";

      static String com_cyrazo_android_onboarding_accountholder_family_OnBoardingFamilyViewModel = "com.cyrazo.android.onboarding.accountholder.family.OnBoardingFamilyViewModel";

      static String com_cyrazo_android_home_home_birthday_edit_EditBirthdayViewModel = "com.cyrazo.android.home.home.birthday.edit.EditBirthdayViewModel";

      static String com_cyrazo_android_home_calendar_confirmation_ConfirmationViewModel = "com.cyrazo.android.home.calendar.confirmation.ConfirmationViewModel";

      static String com_cyrazo_android_main_launcher_LoadingViewModel = "com.cyrazo.android.main.launcher.LoadingViewModel";

      static String com_cyrazo_android_onboarding_accountholder_welcome_OnboardingWelcomeViewModel = "com.cyrazo.android.onboarding.accountholder.welcome.OnboardingWelcomeViewModel";

      static String com_cyrazo_android_home_mealplanner_MealPlannerViewModel = "com.cyrazo.android.home.mealplanner.MealPlannerViewModel";

      static String com_cyrazo_android_home_lists_chore_ChoresViewModel = "com.cyrazo.android.home.lists.chore.ChoresViewModel";

      static String com_cyrazo_android_backtoschool_BackToSchoolViewModel = "com.cyrazo.android.backtoschool.BackToSchoolViewModel";

      static String com_cyrazo_android_home_home_birthday_list_detail_BirthdayDetailViewModel = "com.cyrazo.android.home.home.birthday.list.detail.BirthdayDetailViewModel";

      MainActivityV2ViewModel mainActivityV2ViewModel;

      EditCalendarItemViewModel editCalendarItemViewModel;

      ConfirmationViewModel confirmationViewModel;

      EditBirthdayViewModel editBirthdayViewModel;

      BirthdaysMainViewModel birthdaysMainViewModel;

      BirthdayDetailViewModel birthdayDetailViewModel;

      ChoresViewModel choresViewModel;

      EditChoreViewModel editChoreViewModel;

      MealPlannerViewModel mealPlannerViewModel;

      MealPlannerAddViewModel mealPlannerAddViewModel;

      MealPlannerEditViewModel mealPlannerEditViewModel;

      WeekViewModel weekViewModel;

      TestEndpointsViewModel testEndpointsViewModel;

      LoadingViewModel loadingViewModel;

      OnboardingViewModel onboardingViewModel;

      OnboardingConfirmationViewModel onboardingConfirmationViewModel;

      OnboardingEventsViewModel onboardingEventsViewModel;

      OnBoardingFamilyViewModel onBoardingFamilyViewModel;

      OnboardingIntroViewModel onboardingIntroViewModel;

      FamilyPhotoViewModel familyPhotoViewModel;

      FamilyMemberViewModel familyMemberViewModel;

      OnboardingWelcomeViewModel onboardingWelcomeViewModel;

      FamilyMemberColorViewModel familyMemberColorViewModel;

      FamilyMemberEmailViewModel familyMemberEmailViewModel;

      FamilyMemberNameViewModel familyMemberNameViewModel;

      FamilyMemberNotificationsViewModel familyMemberNotificationsViewModel;

      PermissionViewModel permissionViewModel;

      BillingViewModel billingViewModel;

      SaleViewModel saleViewModel;

      DebuggingViewModel debuggingViewModel;
    }
  }

  /**
   * Made by ActivityRetainedCImpl.activityComponentBuilder(). The activity must be supplied before
   * build().
   */
  private static final class ActivityCBuilder implements CoziApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public CoziApplication_HiltComponents.ActivityC build() {
      // A missing activity makes build() throw IllegalStateException, so an ActivityCImpl always
      // has its initialize run with both parents set.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }
}
