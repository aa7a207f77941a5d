/*
 * Maps each view model's class name to a provider that builds it, for Hilt's view-model factory to
 * consult when a screen asks for a view model. getHiltViewModelMap pairs each entry of VIEW_MODELS
 * with a ViewModelProvider holding that entry's index, and the provider's switch turns the index
 * into one constructor call, so the array's order and the switch's cases must stay aligned.
 * Bindings come from the application component's provider fields, the application context from its
 * context module, and the per-screen SavedStateHandle from this component's own field.
 */
package com.dorvivik.app;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;

import com.dorvivik.feature.activation.ActivationSuccessViewModel;
import com.dorvivik.feature.activation.ActivationViewModel;
import com.dorvivik.feature.profile.AddDeviceViewModel;
import com.dorvivik.feature.catalog.CatalogViewModel;
import com.dorvivik.feature.home.settings.ConfiguracionViewModel;
import com.dorvivik.feature.catalog.ContentDetailViewModel;
import com.dorvivik.feature.profile.DevicesViewModel;
import com.dorvivik.feature.profile.DiagnosticoViewModel;
import com.dorvivik.feature.home.HomeViewModel;
import com.dorvivik.feature.splash.InitialLoadViewModel;
import com.dorvivik.feature.epg.LiveTvViewModel;
import com.dorvivik.feature.profile.MiCuentaViewModel;
import com.dorvivik.feature.home.NotificationCenterViewModel;
import com.dorvivik.feature.player.PlayerViewModel;
import com.dorvivik.feature.profile.PrimerDiagnosticoViewModel;
import com.dorvivik.feature.search.SearchViewModel;
import com.dorvivik.feature.splash.SplashViewModel;
import com.dorvivik.feature.catalog.VerTodosViewModel;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Provider;

import java.util.Collections;
import java.util.Map;

/**
 * The view-model component: one provider per view model of the graph, keyed by class name, each
 * building its view model from the application component's bindings (and the SavedStateHandle of
 * the screen that asks for it).
 */
public final class HiltViewModelMapProvider extends ViewModelComponentBase {
  /**
   * Entry i here is built by case i of ViewModelProvider.get, so inserting or reordering a name
   * without moving its case builds the wrong class under that key. Lookup is by name, so each
   * string must equal its class's fully qualified name; the last three classes appear only here
   * and, fully qualified, in their cases.
   */
  private static final String[] VIEW_MODELS = {
      "com.dorvivik.feature.activation.ActivationSuccessViewModel",
      "com.dorvivik.feature.activation.ActivationViewModel",
      "com.dorvivik.feature.profile.AddDeviceViewModel",
      "com.dorvivik.feature.catalog.CatalogViewModel",
      "com.dorvivik.feature.home.settings.ConfiguracionViewModel",
      "com.dorvivik.feature.catalog.ContentDetailViewModel",
      "com.dorvivik.feature.profile.DevicesViewModel",
      "com.dorvivik.feature.profile.DiagnosticoViewModel",
      "com.dorvivik.feature.home.HomeViewModel",
      "com.dorvivik.feature.splash.InitialLoadViewModel",
      "com.dorvivik.feature.epg.LiveTvViewModel",
      "com.dorvivik.feature.profile.MiCuentaViewModel",
      "com.dorvivik.feature.home.NotificationCenterViewModel",
      "com.dorvivik.feature.player.PlayerViewModel",
      "com.dorvivik.feature.profile.PrimerDiagnosticoViewModel",
      "com.dorvivik.feature.search.SearchViewModel",
      "com.dorvivik.feature.splash.SplashViewModel",
      "com.dorvivik.feature.catalog.VerTodosViewModel",
      "com.dorvivik.feature.update.UpdateCheckViewModel",
      "com.dorvivik.feature.vpn.presentation.VpnViewModel",
      "com.dorvivik.feature.update.UpdateViewModel"
  };

  /**
   * Every binding that ViewModelProvider.get passes to a constructor is read from this component's
   * provider fields.
   */
  public final HiltAppComponent singletonImpl;
  public final ActivityRetainedComponentImpl activityRetainedImpl;
  /**
   * The SavedStateHandle of the screen this component serves; only InitialLoadViewModel and
   * SearchViewModel receive it.
   */
  public final SavedStateHandle savedStateHandle;

  public HiltViewModelMapProvider(HiltAppComponent singletonImpl, ActivityRetainedComponentImpl activityRetainedImpl, SavedStateHandle savedStateHandle) {
    this.singletonImpl = singletonImpl;
    this.activityRetainedImpl = activityRetainedImpl;
    this.savedStateHandle = savedStateHandle;
  }

  @Override
  public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
    // Sized to the array; Guava's builder keeps insertion order, and buildOrThrow throws
    // IllegalArgumentException if two entries share a name.
    ImmutableMap.Builder<String, javax.inject.Provider<ViewModel>> builder = ImmutableMap.builderWithExpectedSize(VIEW_MODELS.length);
    for (int i = 0; i < VIEW_MODELS.length; i++) {
      // The provider keeps only this component and the index; no view model is built until the
      // factory calls get for the class asked for.
      builder.put(VIEW_MODELS[i], new ViewModelProvider(this, i));
    }
    // LazyClassKeyMap answers lookups by Class through the class's name, so the keys stay strings
    // here; each call of this method makes a new map and new providers.
    return LazyClassKeyMap.of(builder.buildOrThrow());
  }

  @Override
  public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
    // Empty, so no view model here is built through an assisted factory; every one comes from the
    // map above.
    return Collections.emptyMap();
  }

  /**
   * One instance per map entry; its index picks the constructor that get calls.
   */
  private static final class ViewModelProvider implements Provider<ViewModel> {
    private final HiltViewModelMapProvider component;
    private final int index;

    ViewModelProvider(HiltViewModelMapProvider component, int index) {
      this.component = component;
      this.index = index;
    }

    @Override
    public ViewModel get() {
      // Each call of get builds a new view model from what the application component's providers
      // return at that moment.
      HiltAppComponent singletonImpl = component.singletonImpl;
      SavedStateHandle savedStateHandle = component.savedStateHandle;
      switch (index) {
        // Each argument is a provider field of the application component cast to the constructor's
        // parameter type; a provider whose object lacks that type throws ClassCastException here,
        // when the screen first asks. The field panelConfigSupport is read as PresentacionAlPanel.
        case 0: return new ActivationSuccessViewModel((app.devicekey.SecureStore) singletonImpl.secureStore.get(), (com.google.gson.Gson) singletonImpl.gson.get(), (com.dorvivik.core.network.panel.PanelRepository) singletonImpl.panelRepository.get(), (vpn.VpnRepository) singletonImpl.vpnRepository.get(), (com.dorvivik.core.network.UpstreamRepository) singletonImpl.upstreamRepository.get(), (app.devicekey.SessionTokenProvider) singletonImpl.sessionTokenProvider.get(), (app.devicekey.DeviceIdentity) singletonImpl.deviceIdentity.get(), (com.dorvivik.core.network.panel.PanelConfigRepository) singletonImpl.panelConfigRepository.get(), (com.dorvivik.core.network.update.UpdateInstaller) singletonImpl.updateInstaller.get(), (com.dorvivik.core.network.update.InstallPermissionGate) singletonImpl.installPermissionGate.get(), (com.dorvivik.core.network.panel.seguridad.PresentacionAlPanel) singletonImpl.panelConfigSupport.get());
        // Also takes the account-data cleaner and the installation report; unlike case 0 it gets
        // no Gson, panel repository or update installer.
        case 1: return new ActivationViewModel((com.dorvivik.core.network.central.CentralRepository) singletonImpl.centralRepository.get(), (app.devicekey.SecureStore) singletonImpl.secureStore.get(), (app.devicekey.SessionTokenProvider) singletonImpl.sessionTokenProvider.get(), (app.devicekey.DeviceIdentity) singletonImpl.deviceIdentity.get(), (com.dorvivik.core.network.panel.PanelConfigRepository) singletonImpl.panelConfigRepository.get(), (com.dorvivik.core.network.cache.AccountDataCleaner) singletonImpl.accountDataCleaner.get(), (com.dorvivik.core.network.telemetry.EtvReporteDeInstalacion) singletonImpl.etvReporteDeInstalacion.get());
        // Built from the devices repository alone, the same provider field that cases 6, 8 and 11
        // read.
        case 2: return new AddDeviceViewModel((com.dorvivik.core.network.panel.devices.DevicesRepository) singletonImpl.devicesRepository.get());
        // imageCacheManager is read as app.dranebex.ImageCache and userSettings as
        // UserSettingsRepository, so the objects those providers return must have these types as
        // well; the fourteen arguments are positional and must follow the constructor's order.
        case 3: return new CatalogViewModel((com.dorvivik.core.network.UpstreamRepository) singletonImpl.upstreamRepository.get(), (app.devicekey.UpstreamConfigLoader) singletonImpl.upstreamConfigLoader.get(), (com.dorvivik.core.network.cache.CatalogCacheDao) singletonImpl.catalogCacheDao.get(), (com.dorvivik.core.network.tmdb.LogoYFondoDeTmdb) singletonImpl.logoYFondoDeTmdb.get(), (com.dorvivik.core.network.cache.WatchHistoryDao) singletonImpl.watchHistoryDao.get(), (app.settings2.UserSettingsRepository) singletonImpl.userSettings.get(), (com.dorvivik.core.network.cache.ContinueListDao) singletonImpl.continueListDao.get(), (app.catalog.CatalogIndexRepository) singletonImpl.catalogIndexRepository.get(), (com.dorvivik.core.network.BackgroundSyncManager) singletonImpl.backgroundSyncManager.get(), (com.dorvivik.core.network.cache.ClasificacionDelCatalogo) singletonImpl.clasificacionDelCatalogo.get(), (app.pinlock.PinLockManager) singletonImpl.pinLockManager.get(), (app.dranebex.ImageCache) singletonImpl.imageCacheManager.get(), (com.dorvivik.core.network.panel.avisos.AvisosRepository) singletonImpl.avisosRepository.get(), (com.dorvivik.core.network.panel.top.TopDelCatalogo) singletonImpl.topDelCatalogo.get());
        // The userSettings provider is read as UserSettings here and in cases 10 and 13, but as
        // UserSettingsRepository in cases 3, 8 and 15; searchHistoryStore is read as
        // HistoryRepository here and as SearchHistoryRepository in case 15, so each object must be
        // of both types or the cast fails.
        case 4: return new ConfiguracionViewModel((app.settings2.UserSettings) singletonImpl.userSettings.get(), (com.dorvivik.core.network.weather.WeatherRepository) singletonImpl.weatherRepository.get(), (app.settings2.TextSizePrefs) singletonImpl.textSizePrefs.get(), (app.dranebex.ImageCache) singletonImpl.imageCacheManager.get(), (app.searchhistory.HistoryRepository) singletonImpl.searchHistoryStore.get(), (app.pinlock.PinLockManager) singletonImpl.pinLockManager.get());
        // SeriesConNovedades comes from the same provider field that case 8 reads.
        case 5: return new ContentDetailViewModel((com.dorvivik.core.network.UpstreamRepository) singletonImpl.upstreamRepository.get(), (app.devicekey.UpstreamConfigLoader) singletonImpl.upstreamConfigLoader.get(), (com.dorvivik.core.network.cache.CatalogCacheDao) singletonImpl.catalogCacheDao.get(), (com.google.gson.Gson) singletonImpl.gson.get(), (com.dorvivik.core.network.cache.WatchHistoryDao) singletonImpl.watchHistoryDao.get(), (com.dorvivik.core.network.cache.ContinueListDao) singletonImpl.continueListDao.get(), (com.dorvivik.core.network.cache.SeriesConNovedades) singletonImpl.seriesConNovedades.get());
        // booleanHolder is read as app.vpn.BooleanHolder, as in cases 10 and 13.
        case 6: return new DevicesViewModel((com.dorvivik.core.network.panel.devices.DevicesRepository) singletonImpl.devicesRepository.get(), (com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository) singletonImpl.accountInfoRepository.get(), (app.vpn.BooleanHolder) singletonImpl.booleanHolder.get());
        // The same Diagnostico provider field that PrimerDiagnosticoViewModel reads in case 14.
        case 7: return new DiagnosticoViewModel((com.dorvivik.core.network.diagnostico.Diagnostico) singletonImpl.diagnostico.get());
        // The first of its 27 positional arguments is the application context, taken from the
        // context module rather than a provider field; tmdbPreloadScheduler is read as
        // TmdbPreloadLauncher. A new constructor parameter needs its cast inserted at the matching
        // position.
        case 8: return new HomeViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonImpl.appContextModule), (com.dorvivik.core.network.UpstreamRepository) singletonImpl.upstreamRepository.get(), (vpn.VpnRepository) singletonImpl.vpnRepository.get(), (app.flow.UserPreferences) singletonImpl.userPreferences.get(), (app.devicekey.UpstreamConfigLoader) singletonImpl.upstreamConfigLoader.get(), (com.dorvivik.core.network.cache.CatalogCacheDao) singletonImpl.catalogCacheDao.get(), (com.dorvivik.core.network.cache.DiscoveryRepository) singletonImpl.discoveryRepository.get(), (com.dorvivik.core.network.cache.WatchHistoryDao) singletonImpl.watchHistoryDao.get(), (com.dorvivik.core.network.BackgroundSyncManager) singletonImpl.backgroundSyncManager.get(), (com.dorvivik.core.network.cache.ClasificacionDelCatalogo) singletonImpl.clasificacionDelCatalogo.get(), (com.dorvivik.core.network.cache.BackgroundCatalogCacher) singletonImpl.backgroundCatalogCacher.get(), (app.flow.TmdbPreloadLauncher) singletonImpl.tmdbPreloadScheduler.get(), (com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository) singletonImpl.accountInfoRepository.get(), (com.dorvivik.core.network.panel.devices.DevicesRepository) singletonImpl.devicesRepository.get(), (com.dorvivik.core.network.panel.broadcasts.BroadcastRepository) singletonImpl.broadcastRepository.get(), (app.devicekey.SecureStore) singletonImpl.secureStore.get(), (app.devicekey.SessionTokenProvider) singletonImpl.sessionTokenProvider.get(), (com.dorvivik.core.network.weather.WeatherRepository) singletonImpl.weatherRepository.get(), (app.settings2.UserSettingsRepository) singletonImpl.userSettings.get(), (com.dorvivik.core.network.cache.ContinueListDao) singletonImpl.continueListDao.get(), (com.dorvivik.core.network.cache.SeriesConNovedades) singletonImpl.seriesConNovedades.get(), (app.schedule.PortadaStore) singletonImpl.portadaStore.get(), (com.dorvivik.core.network.tmdb.LogoYFondoDeTmdb) singletonImpl.logoYFondoDeTmdb.get(), (app.changelog.FileCacheStore) singletonImpl.fileCacheStore.get(), (com.dorvivik.core.network.cache.MemoriaDeCopias) singletonImpl.memoriaDeCopias.get(), (com.dorvivik.core.network.cache.RecuentoDelCatalogo) singletonImpl.recuentoDelCatalogo.get(), (com.dorvivik.core.network.panel.renovacion.RenovacionRepository) singletonImpl.renovacionRepository.get());
        // Besides case 15, the only case that passes the screen's SavedStateHandle, as its last
        // argument; the application context is tenth, between the VPN repository and
        // LineaPorElPanel.
        case 9: return new InitialLoadViewModel((com.dorvivik.core.network.UpstreamRepository) singletonImpl.upstreamRepository.get(), (com.dorvivik.core.network.cache.CatalogCacheDao) singletonImpl.catalogCacheDao.get(), (com.dorvivik.core.network.EpgRepository) singletonImpl.epgRepository.get(), (com.dorvivik.core.network.tmdb.TmdbService) singletonImpl.tmdbService.get(), (app.devicekey.SecureStore) singletonImpl.secureStore.get(), (com.google.gson.Gson) singletonImpl.gson.get(), (com.dorvivik.core.network.panel.PanelConfigRepository) singletonImpl.panelConfigRepository.get(), (reset.AccountResetter) singletonImpl.accountResetter.get(), (vpn.VpnRepository) singletonImpl.vpnRepository.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonImpl.appContextModule), (com.dorvivik.core.network.panel.linea.LineaPorElPanel) singletonImpl.lineaPorElPanel.get(), (app.devicekey.SessionTokenProvider) singletonImpl.sessionTokenProvider.get(), (com.dorvivik.core.network.BackgroundSyncManager) singletonImpl.backgroundSyncManager.get(), savedStateHandle);
        // Takes the application context first and reads playerHttpClient as an OkHttpClient, the
        // same field PlayerViewModel reads.
        case 10: return new LiveTvViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonImpl.appContextModule), (com.dorvivik.core.network.UpstreamRepository) singletonImpl.upstreamRepository.get(), (app.devicekey.UpstreamConfigLoader) singletonImpl.upstreamConfigLoader.get(), (com.dorvivik.core.network.cache.CatalogCacheDao) singletonImpl.catalogCacheDao.get(), (com.dorvivik.core.network.EpgRepository) singletonImpl.epgRepository.get(), (app.settings2.UserSettings) singletonImpl.userSettings.get(), (app.vpn.BooleanHolder) singletonImpl.booleanHolder.get(), (com.dorvivik.core.network.panel.avisos.AvisosRepository) singletonImpl.avisosRepository.get(), (app.pinlock.PinLockManager) singletonImpl.pinLockManager.get(), (okhttp3.OkHttpClient) singletonImpl.playerHttpClient.get());
        // Reads accountResetter as InitialLoadViewModel does and textSizePrefs as
        // ConfiguracionViewModel does.
        case 11: return new MiCuentaViewModel((com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository) singletonImpl.accountInfoRepository.get(), (com.dorvivik.core.network.panel.devices.DevicesRepository) singletonImpl.devicesRepository.get(), (vpn.VpnRepository) singletonImpl.vpnRepository.get(), (reset.AccountResetter) singletonImpl.accountResetter.get(), (app.devicekey.ClientIdLoader) singletonImpl.clientIdLoader.get(), (app.pinlock.PinLockManager) singletonImpl.pinLockManager.get(), (app.settings2.TextSizePrefs) singletonImpl.textSizePrefs.get(), (com.dorvivik.core.network.panel.renovacion.RenovacionRepository) singletonImpl.renovacionRepository.get());
        // Built from the broadcasts and maintenance repositories only.
        case 12: return new NotificationCenterViewModel((com.dorvivik.core.network.panel.broadcasts.BroadcastRepository) singletonImpl.broadcastRepository.get(), (com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository) singletonImpl.mantenimientosRepository.get());
        // Eighteen positional arguments starting with the application context; it reads both
        // booleanControl and booleanHolder, plus playerHttpClient, channelTracker and cargadores.
        case 13: return new PlayerViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonImpl.appContextModule), (app.player.WatchTimePreferences) singletonImpl.watchTimePreferences.get(), (com.dorvivik.core.network.cache.CatalogCacheDao) singletonImpl.catalogCacheDao.get(), (com.dorvivik.core.network.tmdb.TmdbService) singletonImpl.tmdbService.get(), (com.dorvivik.core.network.cache.WatchHistoryDao) singletonImpl.watchHistoryDao.get(), (com.dorvivik.core.network.cache.ContinueListDao) singletonImpl.continueListDao.get(), (com.dorvivik.core.network.UpstreamRepository) singletonImpl.upstreamRepository.get(), (app.settings2.UserSettings) singletonImpl.userSettings.get(), (okhttp3.OkHttpClient) singletonImpl.playerHttpClient.get(), (com.dorvivik.core.network.health.NetworkHealthReporter) singletonImpl.networkHealthReporter.get(), (app.vpn.BooleanControl) singletonImpl.booleanControl.get(), (app.vpn.BooleanHolder) singletonImpl.booleanHolder.get(), (app.telemetry.ChannelTracker) singletonImpl.channelTracker.get(), (com.dorvivik.core.network.cache.MemoriaDeCopias) singletonImpl.memoriaDeCopias.get(), (com.dorvivik.core.network.BackgroundSyncManager) singletonImpl.backgroundSyncManager.get(), (com.dorvivik.core.network.panel.avisos.AvisosRepository) singletonImpl.avisosRepository.get(), (com.dorvivik.core.network.cargador.Cargadores) singletonImpl.cargadores.get(), (com.dorvivik.core.network.cache.RetiradoDelCatalogo) singletonImpl.retiradoDelCatalogo.get());
        // Shares the Diagnostico, booleanControl, fileCacheStore and backgroundSyncManager
        // provider fields with other cases.
        case 14: return new PrimerDiagnosticoViewModel((com.dorvivik.core.network.diagnostico.Diagnostico) singletonImpl.diagnostico.get(), (app.vpn.BooleanControl) singletonImpl.booleanControl.get(), (app.changelog.FileCacheStore) singletonImpl.fileCacheStore.get(), (com.dorvivik.core.network.BackgroundSyncManager) singletonImpl.backgroundSyncManager.get());
        // searchHistoryStore is cast to SearchHistoryRepository here, and the screen's
        // SavedStateHandle is the last argument.
        case 15: return new SearchViewModel((com.dorvivik.core.network.UpstreamRepository) singletonImpl.upstreamRepository.get(), (app.devicekey.UpstreamConfigLoader) singletonImpl.upstreamConfigLoader.get(), (com.dorvivik.core.network.cache.CatalogCacheDao) singletonImpl.catalogCacheDao.get(), (com.dorvivik.core.network.cache.NormalizacionPendiente) singletonImpl.normalizacionPendiente.get(), (app.searchhistory.SearchHistoryRepository) singletonImpl.searchHistoryStore.get(), (app.settings2.UserSettingsRepository) singletonImpl.userSettings.get(), savedStateHandle);
        // All four bindings are read by other cases too, among them the activation and
        // initial-load view models.
        case 16: return new SplashViewModel((vpn.VpnRepository) singletonImpl.vpnRepository.get(), (com.dorvivik.core.network.cache.CatalogCacheDao) singletonImpl.catalogCacheDao.get(), (app.devicekey.SecureStore) singletonImpl.secureStore.get(), (com.dorvivik.core.network.panel.PanelConfigRepository) singletonImpl.panelConfigRepository.get());
        case 17: return new VerTodosViewModel((app.catalog.CatalogIndexRepository) singletonImpl.catalogIndexRepository.get());
        // Fully qualified because the class is not imported; updateStateHolder2 is the same
        // provider field that UpdateViewModel reads in case 20.
        case 18: return new com.dorvivik.feature.update.UpdateCheckViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonImpl.appContextModule), (com.dorvivik.core.network.update.UpdateRepository) singletonImpl.updateRepository.get(), (app.update.UpdateStateHolder2) singletonImpl.updateStateHolder2.get());
        // Built from the VPN repository alone.
        case 19: return new com.dorvivik.feature.vpn.presentation.VpnViewModel((vpn.VpnRepository) singletonImpl.vpnRepository.get());
        // Reads the update installer, as ActivationSuccessViewModel does in case 0, along with
        // booleanControl.
        case 20: return new com.dorvivik.feature.update.UpdateViewModel((com.dorvivik.feature.update.ApkUpdateManager) singletonImpl.apkUpdateManager.get(), (com.dorvivik.feature.update.DownloadStateHolder) singletonImpl.downloadStateHolder.get(), (app.update.UpdateStateHolder2) singletonImpl.updateStateHolder2.get(), (app.vpn.BooleanControl) singletonImpl.booleanControl.get(), (com.dorvivik.core.network.update.UpdateInstaller) singletonImpl.updateInstaller.get());
        // Reached only by an index outside 0 to 20, which getHiltViewModelMap never creates while
        // the array's 21 entries and these cases stay aligned.
        default: throw new AssertionError(index);
      }
    }
  }
}
