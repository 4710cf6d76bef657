/*
 * Sets up the app's dependency-injection graph as a tree of Dagger components. A singleton root
 * sits at the top, with child components for services, activity-retained state, activities,
 * fragments, plain views, views inside fragments and view models. A parent can create a child only
 * through a small module that lists the child as a subcomponent and binds the child's Builder to
 * the matching Hilt builder interface; Hilt's component managers ask the parent for that interface
 * at runtime. Bindings flow downward only, so a child sees everything its ancestors provide but
 * never the reverse. Injection targets and entry points are attached by having a component
 * implement their interfaces, and Dagger then supplies the inject and accessor methods.
 */
package com.cyrazo.android;

import com.cyrazo.analytics.di.AnalyticsModule;
import com.cyrazo.android.activity.CoziBaseActivity_GeneratedInjector;
import com.cyrazo.android.data.HiltWrapper_AccountFacade_AuthLocalDataSourceEntryPoint;
import com.cyrazo.android.data.HiltWrapper_AccountFacade_AuthRepositoryEntryPoint;
import com.cyrazo.android.data.di.HiltWrapper_ProvidersModule;
import com.cyrazo.android.data.rest.HiltWrapper_RestCaller_DomainResolverEntryPoint;
import com.cyrazo.android.deeplink.magiclink.MagicLinkExpireActivity_GeneratedInjector;
import com.cyrazo.android.di.AppModule;
import com.cyrazo.android.di.PermissionModule;
import com.cyrazo.android.home.MainActivityV2ViewModel_HiltModules;
import com.cyrazo.android.home.MainActivityV2_GeneratedInjector;
import com.cyrazo.android.home.calendar.CalendarActivity_GeneratedInjector;
import com.cyrazo.android.home.calendar.EditCalendarItemActivity_GeneratedInjector;
import com.cyrazo.android.home.calendar.EditCalendarItemViewModel_HiltModules;
import com.cyrazo.android.home.calendar.confirmation.ConfirmationFragment_GeneratedInjector;
import com.cyrazo.android.home.calendar.confirmation.ConfirmationViewModel_HiltModules;
import com.cyrazo.android.home.home.TodayActivity_GeneratedInjector;
import com.cyrazo.android.home.home.birthday.edit.EditBirthdayActivity_GeneratedInjector;
import com.cyrazo.android.home.home.birthday.edit.EditBirthdayViewModel_HiltModules;
import com.cyrazo.android.home.home.birthday.list.BirthdaysMainViewModel_HiltModules;
import com.cyrazo.android.home.home.birthday.list.detail.BirthdayDetailViewModel_HiltModules;
import com.cyrazo.android.home.lists.ListsActivity_GeneratedInjector;
import com.cyrazo.android.home.lists.chore.ChoreFragment_GeneratedInjector;
import com.cyrazo.android.home.lists.edit.EditListShopping_GeneratedInjector;
import com.cyrazo.android.home.lists.edit.EditListToDo_GeneratedInjector;
import com.cyrazo.android.home.lists.list.ListOfListsFragment_GeneratedInjector;
import com.cyrazo.android.home.lists.chore.ChoresViewModel_HiltModules;
import com.cyrazo.android.backtoschool.BackToSchoolViewModel_HiltModules;
import com.cyrazo.android.home.lists.chore.EditChoreViewModel_HiltModules;
import com.cyrazo.android.home.mealplanner.MealPlannerActivity_GeneratedInjector;
import com.cyrazo.android.home.mealplanner.MealPlannerViewModel_HiltModules;
import com.cyrazo.android.home.mealplanner.screen.add.MealPlannerAddViewModel_HiltModules;
import com.cyrazo.android.home.mealplanner.screen.edit.MealPlannerEditViewModel_HiltModules;
import com.cyrazo.android.home.mealplanner.screen.week.WeekViewModel_HiltModules;
import com.cyrazo.android.activity.fragment.NavigationFragment;
import com.cyrazo.android.home.testendpoints.TestEndpointsViewModel_HiltModules;
import com.cyrazo.android.main.launcher.LoadingActivity_GeneratedInjector;
import com.cyrazo.android.main.launcher.LoadingViewModel_HiltModules;
import com.cyrazo.android.onboarding.OnBoardingActivity_GeneratedInjector;
import com.cyrazo.android.onboarding.OnboardingViewModel_HiltModules;
import com.cyrazo.android.onboarding.accountholder.confirmation.OnboardingConfirmationViewModel_HiltModules;
import com.cyrazo.android.onboarding.accountholder.events.OnboardingEventsViewModel_HiltModules;
import com.cyrazo.android.onboarding.accountholder.family.OnBoardingFamilyViewModel_HiltModules;
import com.cyrazo.android.onboarding.accountholder.intro.OnboardingIntroViewModel_HiltModules;
import com.cyrazo.android.onboarding.accountholder.picture.FamilyPhotoViewModel_HiltModules;
import com.cyrazo.android.onboarding.accountholder.sheet.FamilyMemberViewModel_HiltModules;
import com.cyrazo.android.onboarding.accountholder.welcome.OnboardingWelcomeViewModel_HiltModules;
import com.cyrazo.android.onboarding.familymember.color.FamilyMemberColorViewModel_HiltModules;
import com.cyrazo.android.onboarding.familymember.email.FamilyMemberEmailViewModel_HiltModules;
import com.cyrazo.android.onboarding.familymember.name.FamilyMemberNameViewModel_HiltModules;
import com.cyrazo.android.onboarding.familymember.sheet.FamilyMemberNotificationsViewModel_HiltModules;
import com.cyrazo.android.permission.alarm.PermissionViewModel_HiltModules;
import com.cyrazo.android.purchase.shared.BillingViewModel_HiltModules;
import com.cyrazo.android.purchase.theme.ThemePickerActivity_GeneratedInjector;
import com.cyrazo.android.purchase.upsell.regular.UpsellActivity_GeneratedInjector;
import com.cyrazo.android.purchase.upsell.sale.SaleActivity_GeneratedInjector;
import com.cyrazo.android.purchase.upsell.sale.SaleViewModel_HiltModules;
import com.cyrazo.android.settings.debug.DebugActivity_GeneratedInjector;
import com.cyrazo.android.settings.debug.DebuggingViewModel_HiltModules;
import com.cyrazo.data.analytics.HiltWrapper_AnalyticsUtils_AnalyticsHelperProvider;
import com.cyrazo.data.analytics.SegmentAnalyticsImpl;
import com.cyrazo.data.di.DataModule;
import com.cyrazo.data.di.DispatcherModule;
import com.cyrazo.data.di.FeatureModule;
import com.cyrazo.data.di.RepositoriesModule;
import com.cyrazo.data.repository.SqliteUtils;
import com.cyrazo.data.repository.account.di.AccountModule;
import com.cyrazo.data.repository.calendar.di.CalendarModule;
import com.cyrazo.data.repository.config.di.ClientConfigModule;
import com.cyrazo.data.repository.family.di.FamilyModule;
import com.cyrazo.data.repository.magiclink.MagicLinkModule;
import com.cyrazo.data.repository.recipes.di.RecipesModule;
import com.cyrazo.data.util.domain.DomainModule;
import com.cyrazo.database.di.HiltWrapper_DaosModule;
import com.cyrazo.database.di.HiltWrapper_DatabaseModule;
import com.cyrazo.network.di.NetworkModule;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Acts only as a namespace for the nested component classes and builder modules. Dagger reads
 * their annotations, and the holder itself keeps no state.
 */
public final class CoziApplication_HiltComponents {
  /**
   * The private constructor stops anyone from creating the holder, since only its nested types are
   * used.
   */
  private CoziApplication_HiltComponents() {
  }

  @Component(
      modules = {
          AccountModule.class,
          AnalyticsModule.class,
          AppModule.class,
          ApplicationContextModule.class,
          CalendarModule.class,
          ClientConfigModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          DataModule.class,
          DispatcherModule.class,
          DomainModule.class,
          FamilyModule.class,
          FeatureModule.class,
          HiltWrapper_DaosModule.class,
          HiltWrapper_DatabaseModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_ProvidersModule.class,
          MagicLinkModule.class,
          NetworkModule.class,
          PermissionModule.class,
          RecipesModule.class,
          RepositoriesModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements CoziApplication_GeneratedInjector,
      HiltWrapper_AccountFacade_AuthLocalDataSourceEntryPoint,
      HiltWrapper_AccountFacade_AuthRepositoryEntryPoint,
      HiltWrapper_RestCaller_DomainResolverEntryPoint,
      NavigationFragment.FeatureFlagEntryPoint,
      HiltWrapper_AnalyticsUtils_AnalyticsHelperProvider,
      SegmentAnalyticsImpl.AccountRepositoryProvider,
      SqliteUtils.SqliteUtilsProvider,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent, GeneratedComponent {
  }

  /**
   * Hangs ActivityRetainedC under the singleton root. Listing it in subcomponents makes Dagger
   * implement the child inside the parent and expose the child's Builder as a binding.
   */
  @Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Publishes that builder under Hilt's ActivityRetainedComponentBuilder type, which the
     * retained-builder entry point on SingletonC hands out. Hilt's runtime managers know only this
     * interface, not ActivityRetainedC.Builder.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so every activity component is created beneath an
   * activity-retained component and sees its bindings as well as the singleton ones.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * ActivityComponentManager reaches this builder through the ActivityComponentBuilderEntryPoint
     * that ActivityRetainedC implements, then gives it the activity before building.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed only in the singleton root, so services sit directly under it and cannot see
   * activity, fragment or view-model bindings.
   */
  @Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * ServiceComponentManager gets this builder through the ServiceComponentBuilderEntryPoint on
     * SingletonC and passes in the service instance.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC rather than ActivityC, so view models are built from the
   * retained graph, which is not tied to one activity instance.
   */
  @Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * HiltViewModelFactory asks for this builder and supplies the SavedStateHandle each time it
     * creates a view model, giving every view model its own ViewModelC.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityC, so plain views inflated in an activity get activity-level bindings but
   * none from fragments.
   */
  @Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    /**
     * ViewComponentManager fetches this builder through the ViewComponentBuilderEntryPoint on
     * ActivityC and supplies the view before building.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityC, so each fragment component lives under its host activity's component.
   */
  @Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * FragmentComponentManager reaches this builder through ActivityC's
     * FragmentComponentBuilderEntryPoint and passes in the fragment.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed in FragmentC, the deepest level. Views inside a fragment can use fragment, activity,
   * retained and singleton bindings.
   */
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Reached through the ViewWithFragmentComponentBuilderEntryPoint that FragmentC implements.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Declares no modules and no injector interfaces, so a service component offers only what the
   * singleton root provides.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Each KeyModule adds its view model's key to the set HiltViewModelFactory checks to decide
   * whether a requested class is a Hilt view model. Every view model keyed here also has its
   * BindsModule in ViewModelC, one to one, so the two lists must change together. The lifecycle
   * and SavedStateHandle modules bind retained-scope support objects. The
   * ActivityComponentBuilderEntryPoint and retained-lifecycle entry point let Hilt create activity
   * components from this one and read its lifecycle back.
   */
  @Subcomponent(
      modules = {
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          BillingViewModel_HiltModules.KeyModule.class,
          BirthdayDetailViewModel_HiltModules.KeyModule.class,
          BirthdaysMainViewModel_HiltModules.KeyModule.class,
          ChoresViewModel_HiltModules.KeyModule.class,
          BackToSchoolViewModel_HiltModules.KeyModule.class,
          ConfirmationViewModel_HiltModules.KeyModule.class,
          DebuggingViewModel_HiltModules.KeyModule.class,
          EditBirthdayViewModel_HiltModules.KeyModule.class,
          EditCalendarItemViewModel_HiltModules.KeyModule.class,
          EditChoreViewModel_HiltModules.KeyModule.class,
          FamilyMemberColorViewModel_HiltModules.KeyModule.class,
          FamilyMemberEmailViewModel_HiltModules.KeyModule.class,
          FamilyMemberNameViewModel_HiltModules.KeyModule.class,
          FamilyMemberNotificationsViewModel_HiltModules.KeyModule.class,
          FamilyMemberViewModel_HiltModules.KeyModule.class,
          FamilyPhotoViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          LoadingViewModel_HiltModules.KeyModule.class,
          MainActivityV2ViewModel_HiltModules.KeyModule.class,
          MealPlannerAddViewModel_HiltModules.KeyModule.class,
          MealPlannerEditViewModel_HiltModules.KeyModule.class,
          MealPlannerViewModel_HiltModules.KeyModule.class,
          OnBoardingFamilyViewModel_HiltModules.KeyModule.class,
          OnboardingConfirmationViewModel_HiltModules.KeyModule.class,
          OnboardingEventsViewModel_HiltModules.KeyModule.class,
          OnboardingIntroViewModel_HiltModules.KeyModule.class,
          OnboardingViewModel_HiltModules.KeyModule.class,
          OnboardingWelcomeViewModel_HiltModules.KeyModule.class,
          PermissionViewModel_HiltModules.KeyModule.class,
          SaleViewModel_HiltModules.KeyModule.class,
          TestEndpointsViewModel_HiltModules.KeyModule.class,
          WeekViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Dagger implements this builder inside SingletonC, which is why only the singleton graph can
    // create retained components.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Each activity that receives field injection appears as one injector interface, and Dagger
   * writes its inject method here. HiltWrapper_ActivityModule binds the activity itself. The
   * default view-model factory module and ActivityEntryPoint give activities the factory data used
   * to create Hilt view models.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  public abstract static class ActivityC implements CoziBaseActivity_GeneratedInjector,
      MagicLinkExpireActivity_GeneratedInjector,
      MainActivityV2_GeneratedInjector,
      CalendarActivity_GeneratedInjector,
      EditCalendarItemActivity_GeneratedInjector,
      TodayActivity_GeneratedInjector,
      EditBirthdayActivity_GeneratedInjector,
      ListsActivity_GeneratedInjector,
      EditListShopping_GeneratedInjector,
      EditListToDo_GeneratedInjector,
      MealPlannerActivity_GeneratedInjector,
      LoadingActivity_GeneratedInjector,
      OnBoardingActivity_GeneratedInjector,
      ThemePickerActivity_GeneratedInjector,
      UpsellActivity_GeneratedInjector,
      SaleActivity_GeneratedInjector,
      DebugActivity_GeneratedInjector,
      ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    // ActivityComponentManager builds through this interface after passing the activity, which
    // then becomes available to every module listed above.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Three fragments are injected directly here. NavigationFragment is not among them; it reads its
   * feature flags through the entry point on SingletonC instead. FragmentEntryPoint lets fragments
   * obtain the same Hilt view-model factory data as activities.
   */
  @Subcomponent(
      modules = {
          ViewWithFragmentCBuilderModule.class
      }
  )
  public abstract static class FragmentC implements ConfirmationFragment_GeneratedInjector,
      ChoreFragment_GeneratedInjector,
      ListOfListsFragment_GeneratedInjector,
      FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    // The component built here sits under the host activity's ActivityC, so fragment bindings can
    // depend on activity ones.
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * With no modules, a view component only passes through the bindings of the ActivityC above it.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Like ViewC but parented by FragmentC, so it adds no bindings of its own.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Each BindsModule puts its view model's provider into the map HiltViewModelFactory reads by
   * key. HiltWrapper_HiltViewModelFactory_ViewModelModule declares that map, so the graph stays
   * valid even when no view model contributes. ViewModelFactoriesEntryPoint is how the factory
   * pulls the map out of each newly built component before choosing the view model to return.
   */
  @Subcomponent(
      modules = {
          BillingViewModel_HiltModules.BindsModule.class,
          BirthdayDetailViewModel_HiltModules.BindsModule.class,
          BirthdaysMainViewModel_HiltModules.BindsModule.class,
          ChoresViewModel_HiltModules.BindsModule.class,
          BackToSchoolViewModel_HiltModules.BindsModule.class,
          ConfirmationViewModel_HiltModules.BindsModule.class,
          DebuggingViewModel_HiltModules.BindsModule.class,
          EditBirthdayViewModel_HiltModules.BindsModule.class,
          EditCalendarItemViewModel_HiltModules.BindsModule.class,
          EditChoreViewModel_HiltModules.BindsModule.class,
          FamilyMemberColorViewModel_HiltModules.BindsModule.class,
          FamilyMemberEmailViewModel_HiltModules.BindsModule.class,
          FamilyMemberNameViewModel_HiltModules.BindsModule.class,
          FamilyMemberNotificationsViewModel_HiltModules.BindsModule.class,
          FamilyMemberViewModel_HiltModules.BindsModule.class,
          FamilyPhotoViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          LoadingViewModel_HiltModules.BindsModule.class,
          MainActivityV2ViewModel_HiltModules.BindsModule.class,
          MealPlannerAddViewModel_HiltModules.BindsModule.class,
          MealPlannerEditViewModel_HiltModules.BindsModule.class,
          MealPlannerViewModel_HiltModules.BindsModule.class,
          OnBoardingFamilyViewModel_HiltModules.BindsModule.class,
          OnboardingConfirmationViewModel_HiltModules.BindsModule.class,
          OnboardingEventsViewModel_HiltModules.BindsModule.class,
          OnboardingIntroViewModel_HiltModules.BindsModule.class,
          OnboardingViewModel_HiltModules.BindsModule.class,
          OnboardingWelcomeViewModel_HiltModules.BindsModule.class,
          PermissionViewModel_HiltModules.BindsModule.class,
          SaleViewModel_HiltModules.BindsModule.class,
          TestEndpointsViewModel_HiltModules.BindsModule.class,
          WeekViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    // ViewModelC is a leaf: it installs no builder modules, so nothing can be created beneath a
    // view model.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }
}
