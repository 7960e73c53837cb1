/*
 * Declares the Dagger component tree that Hilt uses for this application: one singleton root and
 * nested subcomponents for retained activity state, activities, ViewModels, fragments, views,
 * views inside fragments and services. Each child is attached to its parent through a small
 * builder module listed in the parent's modules. That module declares the subcomponent and binds
 * its Builder to Hilt's matching builder interface. The root installs the network and ObjectBox
 * database modules, so their bindings reach every descendant. ViewModels are wired in two halves:
 * key modules in ActivityRetainedC and binding modules in ViewModelC.
 */
package com.syneto.piceaconnector;

import com.syneto.helpermodule.database.ObjectBoxModule;
import com.syneto.helpermodule.network.Manager.DeviceManager;
import com.syneto.helpermodule.network.Manager.GeneralManager;
import com.syneto.helpermodule.network.Manager.GradingManager;
import com.syneto.helpermodule.network.Manager.GraphManager;
import com.syneto.helpermodule.network.Manager.IssueResolutionManager;
import com.syneto.helpermodule.network.Manager.LicenseManager;
import com.syneto.helpermodule.network.Manager.PinDataManager;
import com.syneto.helpermodule.network.Manager.ReportManager;
import com.syneto.helpermodule.network.Manager.TradingManager;
import com.syneto.helpermodule.network.common.NetworkModule;
import com.syneto.piceaconnector.ui.BaseActivity_GeneratedInjector;
import com.syneto.piceaconnector.ui.BaseViewModel_HiltModules;
import com.syneto.piceaconnector.ui.main.MainActivity_GeneratedInjector;
import com.syneto.piceaconnector.ui.shareLog.ShareLogActivity_GeneratedInjector;
import com.syneto.piceaconnector.ui.shareLog.ShareLogViewModel_HiltModules;
import com.syneto.piceaconnector.workflow.customWorkFlow.CustomFlowViewModel_HiltModules;
import com.syneto.piceaconnector.workflow.customWorkFlow.CustomWorkflowActivity_GeneratedInjector;
import com.syneto.piceaconnector.workflow.customWorkFlow.grading.GradingActivity_GeneratedInjector;
import com.syneto.piceaconnector.workflow.customWorkFlow.grading.GradingViewModel_HiltModules;
import com.syneto.piceaconnector.workflow.onlineWorkFlow.OnlineFlowViewModel_HiltModules;
import com.syneto.piceaconnector.workflow.onlineWorkFlow.OnlineWorkFlowActivity_GeneratedInjector;
import com.syneto.piceaconnector.workflow.retailWorkFlow.RetailFlowViewModel_HiltModules;
import com.syneto.piceaconnector.workflow.retailWorkFlow.RetailWorkFlowActivity_GeneratedInjector;
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInFlowViewModel_HiltModules;
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInWorkFlowActivity_GeneratedInjector;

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
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class PiceaApplication_HiltComponents {
  /**
   * Private constructor: the class only serves as a namespace for the nested component types and
   * is never instantiated.
   */
  private PiceaApplication_HiltComponents() {
  }

  /**
   * Registers ServiceC as a child of whichever component installs this module (SingletonC) and
   * binds its Builder to ServiceComponentBuilder, so code asking for the general builder type
   * receives the concrete one; the six modules below repeat this pattern for the other levels.
   */
  @Module(
      subcomponents = ServiceC.class
  )
  abstract interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder serviceCBuilder);
  }

  /**
   * Installed in SingletonC, making ActivityRetainedC a direct child of the root for state that
   * outlives activity recreation.
   */
  @Module(
      subcomponents = ActivityRetainedC.class
  )
  abstract interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder activityRetainedCBuilder);
  }

  /**
   * Installed in ActivityRetainedC, so each ActivityC is created beneath the retained component
   * and can see its bindings.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  abstract interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder activityCBuilder);
  }

  /**
   * Also installed in ActivityRetainedC, which places ViewModelC beside ActivityC rather than
   * under it, so ViewModels cannot reach activity-level bindings.
   */
  @Module(
      subcomponents = ViewModelC.class
  )
  abstract interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder viewModelCBuilder);
  }

  /**
   * Installed in ActivityC, so views hosted directly by an activity get a ViewC child of that
   * activity's component.
   */
  @Module(
      subcomponents = ViewC.class
  )
  abstract interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder viewCBuilder);
  }

  /**
   * Installed in ActivityC; each FragmentC is a child of its host activity's component.
   */
  @Module(
      subcomponents = FragmentC.class
  )
  abstract interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder fragmentCBuilder);
  }

  /**
   * Installed in FragmentC, giving views inside fragments access to both fragment and activity
   * bindings.
   */
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  abstract interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder viewWithFragmentCBuilder);
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          NetworkModule.class,
          ObjectBoxModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements PiceaApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent,
      GeneratedComponent, DeviceManager, TradingManager, IssueResolutionManager, PinDataManager,
      LicenseManager, ReportManager, GeneralManager, GraphManager, GradingManager {
  }

  /**
   * Activity-level component, with no scope annotation here. It implements the injector interfaces
   * of eight activity classes, so an injected activity needs its injector interface added to this
   * list. It also exposes the default ViewModel factory and the builders for fragment and view
   * children.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements BaseActivity_GeneratedInjector,
      MainActivity_GeneratedInjector, ShareLogActivity_GeneratedInjector,
      CustomWorkflowActivity_GeneratedInjector, GradingActivity_GeneratedInjector,
      OnlineWorkFlowActivity_GeneratedInjector, RetailWorkFlowActivity_GeneratedInjector,
      TradeInWorkFlowActivity_GeneratedInjector, ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    // Bound to ActivityComponentBuilder by ActivityCBuilderModule; the activity component manager
    // reaches it through the entry point on ActivityRetainedC.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          HiltWrapper_SavedStateHandleModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          OnlineFlowViewModel_HiltModules.KeyModule.class,
          CustomFlowViewModel_HiltModules.KeyModule.class,
          GradingViewModel_HiltModules.KeyModule.class,
          RetailFlowViewModel_HiltModules.KeyModule.class,
          TradeInFlowViewModel_HiltModules.KeyModule.class,
          ShareLogViewModel_HiltModules.KeyModule.class,
          BaseViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Obtained through the retained-component builder entry point that SingletonC implements.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Created per ViewModel beneath ActivityRetainedC; the HiltViewModelFactory module and the seven
   * BindsModules let the factory construct the ViewModel named by a key from the retained level.
   */
  @Subcomponent(
      modules = {
          CustomFlowViewModel_HiltModules.BindsModule.class,
          GradingViewModel_HiltModules.BindsModule.class,
          OnlineFlowViewModel_HiltModules.BindsModule.class,
          RetailFlowViewModel_HiltModules.BindsModule.class,
          TradeInFlowViewModel_HiltModules.BindsModule.class,
          ShareLogViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          BaseViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Installs no modules of its own; views injected here see only bindings inherited from ActivityC
   * and its ancestors.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Fragment-level component under ActivityC; it exposes the fragment's default ViewModel factory
   * and the builder for views created inside the fragment.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Leaf under FragmentC with no modules, so it only inherits bindings.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Service component attached directly to SingletonC, so services see singleton bindings but
   * nothing from the activity levels.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }
}
