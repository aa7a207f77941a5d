/*
 * Activity-level Hilt component that fills MainActivity's injected fields from application-level
 * providers, creates builders for fragment, view and view-model components, and publishes the
 * view-model key map. It keeps the application and retained components it is built with: fragment
 * builders receive both plus this activity component, while view-model builders receive only the
 * two parents. Nothing here is cached, so each call to a builder method, the factory method or
 * getViewModelKeys creates new objects and, for the key map, rebuilds all 21 entries.
 */
package com.dorvivik.app;

import com.dorvivik.core.network.cache.MarcasDelCatalogo;
import com.dorvivik.core.network.cache.SeriesConNovedades;
import com.dorvivik.core.network.panel.PanelConfigRepository;
import com.dorvivik.core.network.panel.avisos.AvisosRepository;
import com.dorvivik.core.network.update.InstallPermissionGate;
import com.dorvivik.core.network.update.InstallPermissionRegistrar;
import com.dorvivik.core.network.update.UpdateInstaller;
import com.dorvivik.core.network.weather.WeatherRepository;
import com.dorvivik.feature.activation.ActivationSuccessViewModel_HiltModules$KeyModule;
import com.dorvivik.feature.activation.ActivationViewModel_HiltModules$KeyModule;
import com.dorvivik.feature.catalog.CatalogViewModel_HiltModules$KeyModule;
import com.dorvivik.feature.catalog.ContentDetailViewModel_HiltModules$KeyModule;
import com.dorvivik.feature.catalog.VerTodosViewModel_HiltModules$KeyModule;
import com.dorvivik.feature.epg.LiveTvViewModel_HiltModules$KeyModule;
import com.dorvivik.feature.home.HomeViewModel_HiltModules$KeyModule;
import com.dorvivik.feature.home.NotificationCenterViewModel_HiltModules$KeyModule;
import com.dorvivik.feature.home.settings.ConfiguracionViewModel_HiltModules$KeyModule;
import com.dorvivik.feature.player.PlayerViewModel_HiltModules$KeyModule;
import com.dorvivik.feature.profile.AddDeviceViewModel_HiltModules$KeyModule;
import com.dorvivik.feature.profile.DevicesViewModel_HiltModules$KeyModule;
import com.dorvivik.feature.profile.DiagnosticoViewModel_HiltModules$KeyModule;
import com.dorvivik.feature.profile.MiCuentaViewModel_HiltModules$KeyModule;
import com.dorvivik.feature.profile.PrimerDiagnosticoViewModel_HiltModules$KeyModule;
import com.dorvivik.feature.search.SearchViewModel_HiltModules$KeyModule;
import com.dorvivik.feature.splash.InitialLoadViewModel_HiltModules$KeyModule;
import com.dorvivik.feature.splash.SplashViewModel_HiltModules$KeyModule;
import com.dorvivik.feature.update.ApkUpdateManager;
import com.dorvivik.feature.update.UpdateCheckViewModel_HiltModules$KeyModule;
import com.dorvivik.feature.update.UpdateViewModel_HiltModules$KeyModule;
import com.dorvivik.feature.vpn.presentation.VpnViewModel_HiltModules$KeyModule;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.internal.LazyClassKeyMap;

import java.util.Map;

import account.status.AccountChecker;
import app.devicekey.ClientIdLoader;
import app.pinlock.PinLockManager;
import app.settings2.TextSizePrefs;
import app.update.UpdateStateHolder2;
import app.vpn.BooleanControl;
import app.vpn.BooleanHolder;
import inactivity.InactivityMonitor;
import reset.AccountResetter;
import com.dorvivik.core.network.telemetry.LogUploader;
import vpn.VpnRepository;
import com.google.common.collect.ImmutableMap;

public final class ActivityComponentImpl extends ActivityComponentBase {

    /**
     * Retained-scope parent, handed on unchanged to every fragment and view-model builder this
     * component creates.
     */
    public final ActivityRetainedComponentImpl activityRetainedImpl;
    /**
     * Same object as this; stored as a field so it can be passed as the activity argument to
     * FragmentComponentBuilderImpl.
     */
    public final ActivityComponentImpl activityImpl = this;
    /**
     * Application-level parent; every dependency set in injectMainActivity is read from one of its
     * providers.
     */
    public final HiltAppComponent singletonImpl;

    /**
     * Neither argument is checked for null; in this class a null application component would first
     * fail with a NullPointerException inside injectMainActivity.
     */
    public ActivityComponentImpl(HiltAppComponent applicationComponent, ActivityRetainedComponentImpl activityRetainedComponentImpl) {
        this.singletonImpl = applicationComponent;
        this.activityRetainedImpl = activityRetainedComponentImpl;
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
        mainActivity.vpnRepository = (VpnRepository) this.singletonImpl.vpnRepository.get();
        mainActivity.inactivityMonitor = (InactivityMonitor) this.singletonImpl.inactivityMonitor.get();
        mainActivity.pinLockManager = (PinLockManager) this.singletonImpl.pinLockManager.get();
        mainActivity.weatherRepository = (WeatherRepository) this.singletonImpl.weatherRepository.get();
        mainActivity.textSizePrefs = (TextSizePrefs) this.singletonImpl.textSizePrefs.get();
        // The field is named vpnStateHolder but is filled from the booleanHolder provider.
        mainActivity.vpnStateHolder = (BooleanHolder) this.singletonImpl.booleanHolder.get();
        mainActivity.panelConfigRepository = (PanelConfigRepository) this.singletonImpl.panelConfigRepository.get();
        mainActivity.resetter = (AccountResetter) this.singletonImpl.accountResetter.get();
        mainActivity.gate = (InstallPermissionGate) this.singletonImpl.installPermissionGate.get();
        // Resolved only; the activity keeps no field for the installer.
        UpdateInstaller installer = (UpdateInstaller) this.singletonImpl.updateInstaller.get();
        mainActivity.registrar = (InstallPermissionRegistrar) this.singletonImpl.installPermissionRegistrar.get();
        mainActivity.stateHolder = (UpdateStateHolder2) this.singletonImpl.updateStateHolder2.get();
        mainActivity.manager = (ApkUpdateManager) this.singletonImpl.apkUpdateManager.get();
        // Resolved only; the activity keeps no field for this repository.
        SeriesConNovedades seriesNuevasRepo = (SeriesConNovedades) this.singletonImpl.seriesConNovedades.get();
        mainActivity.marcasDelCatalogoRepo = (MarcasDelCatalogo) this.singletonImpl.marcasDelCatalogo.get();
        // The field recordingsObserver is filled from the booleanControl provider, so the names on
        // the two sides differ.
        mainActivity.recordingsObserver = (BooleanControl) this.singletonImpl.booleanControl.get();
        mainActivity.clientIdLoader = (ClientIdLoader) this.singletonImpl.clientIdLoader.get();
        mainActivity.avisosRepository = (AvisosRepository) this.singletonImpl.avisosRepository.get();
        mainActivity.accountChecker = (AccountChecker) this.singletonImpl.accountChecker.get();
        mainActivity.logShipper = (LogUploader) this.singletonImpl.logUploader.get();
        // The field salidaDeDorviVik receives the ExitCoordinator provider's result.
        mainActivity.salidaDeDorviVik = (ExitCoordinator) this.singletonImpl.exitCoordinator.get();
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
        // Unlike the view-model builders, the fragment builder is given all three levels:
        // application, retained and this activity component.
        return new FragmentComponentBuilderImpl(this.singletonImpl, this.activityRetainedImpl, this.activityImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
        // Built with no arguments, so the view builder holds no link back to this component or its
        // parents.
        return new ViewComponentBuilderImpl();
    }

    /**
     * Pairs the view-model key map with a new ViewModelComponentBuilderImpl. That object is given only the
     * application and retained components, not this activity component.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // getViewModelKeys() runs again on every call, so each factory is built around a freshly
        // constructed map.
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelComponentBuilderImpl(this.singletonImpl, this.activityRetainedImpl));
    }

    /**
     * Each call builds its own ViewModelComponentBuilderImpl, so it does not share an instance with the
     * factory above.
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
        return new ViewModelComponentBuilderImpl(this.singletonImpl, this.activityRetainedImpl);
    }

    @Override
    public Map getViewModelKeys() {
        // The expected size of 21 matches the puts below; adding an entry without raising it only
        // costs the builder a resize, not an error.
        ImmutableMap.Builder<String, Boolean> mapFactoryBuilder = ImmutableMap.builderWithExpectedSize(21);
        // Each key is a view model's fully qualified class name as a string, and each value is
        // whatever that view model's KeyModule.provide() returns.
        mapFactoryBuilder.put("com.dorvivik.feature.activation.ActivationSuccessViewModel", ActivationSuccessViewModel_HiltModules$KeyModule.provide());
        mapFactoryBuilder.put("com.dorvivik.feature.activation.ActivationViewModel", ActivationViewModel_HiltModules$KeyModule.provide());
        mapFactoryBuilder.put("com.dorvivik.feature.profile.AddDeviceViewModel", AddDeviceViewModel_HiltModules$KeyModule.provide());
        mapFactoryBuilder.put("com.dorvivik.feature.catalog.CatalogViewModel", CatalogViewModel_HiltModules$KeyModule.provide());
        mapFactoryBuilder.put("com.dorvivik.feature.home.settings.ConfiguracionViewModel", ConfiguracionViewModel_HiltModules$KeyModule.provide());
        mapFactoryBuilder.put("com.dorvivik.feature.catalog.ContentDetailViewModel", ContentDetailViewModel_HiltModules$KeyModule.provide());
        mapFactoryBuilder.put("com.dorvivik.feature.profile.DevicesViewModel", DevicesViewModel_HiltModules$KeyModule.provide());
        mapFactoryBuilder.put("com.dorvivik.feature.profile.DiagnosticoViewModel", DiagnosticoViewModel_HiltModules$KeyModule.provide());
        mapFactoryBuilder.put("com.dorvivik.feature.home.HomeViewModel", HomeViewModel_HiltModules$KeyModule.provide());
        mapFactoryBuilder.put("com.dorvivik.feature.splash.InitialLoadViewModel", InitialLoadViewModel_HiltModules$KeyModule.provide());
        mapFactoryBuilder.put("com.dorvivik.feature.epg.LiveTvViewModel", LiveTvViewModel_HiltModules$KeyModule.provide());
        mapFactoryBuilder.put("com.dorvivik.feature.profile.MiCuentaViewModel", MiCuentaViewModel_HiltModules$KeyModule.provide());
        mapFactoryBuilder.put("com.dorvivik.feature.home.NotificationCenterViewModel", NotificationCenterViewModel_HiltModules$KeyModule.provide());
        mapFactoryBuilder.put("com.dorvivik.feature.player.PlayerViewModel", PlayerViewModel_HiltModules$KeyModule.provide());
        mapFactoryBuilder.put("com.dorvivik.feature.profile.PrimerDiagnosticoViewModel", PrimerDiagnosticoViewModel_HiltModules$KeyModule.provide());
        mapFactoryBuilder.put("com.dorvivik.feature.search.SearchViewModel", SearchViewModel_HiltModules$KeyModule.provide());
        mapFactoryBuilder.put("com.dorvivik.feature.splash.SplashViewModel", SplashViewModel_HiltModules$KeyModule.provide());
        mapFactoryBuilder.put("com.dorvivik.feature.update.UpdateCheckViewModel", UpdateCheckViewModel_HiltModules$KeyModule.provide());
        mapFactoryBuilder.put("com.dorvivik.feature.update.UpdateViewModel", UpdateViewModel_HiltModules$KeyModule.provide());
        mapFactoryBuilder.put("com.dorvivik.feature.catalog.VerTodosViewModel", VerTodosViewModel_HiltModules$KeyModule.provide());
        mapFactoryBuilder.put("com.dorvivik.feature.vpn.presentation.VpnViewModel", VpnViewModel_HiltModules$KeyModule.provide());
        // buildOrThrow throws IllegalArgumentException when a key was put twice, so a duplicated
        // line would fail on the first call rather than silently overwrite. The finished
        // string-keyed map is then wrapped by Dagger's LazyClassKeyMap.
        return LazyClassKeyMap.of(mapFactoryBuilder.buildOrThrow());
    }
}
