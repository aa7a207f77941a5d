/*
 * Builds one object of the app's dependency graph on demand. A provider pairs the component with a
 * fixed integer index, and each get() call maps that index to the constructor or module factory
 * for one binding. Most inputs are read from the component's provider fields with get() and cast
 * to the expected type. So building one binding can build its whole chain: an API service needs
 * its Retrofit, which needs component.httpClient, which needs the bearer interceptor and the
 * health detector. A few inputs are wrapped with DoubleCheck.lazy and are only built on first use.
 * The class holds no state beyond the component and the index, so any reuse of results depends on
 * how the component stores these providers.
 */
package com.dorvivik.app;

import account.status.AccountChecker;

import android.content.Context;

import app.catalog.CatalogIndexRepository;

import com.google.common.collect.ImmutableSet;

import com.dorvivik.core.network.BackgroundSyncManager;
import com.dorvivik.core.network.EpgRepository;
import com.dorvivik.core.network.EpgXmltvParser;
import com.dorvivik.core.network.NetworkModule_ProvideBackgroundCatalogCacherFactory;
import com.dorvivik.core.network.NetworkModule_ProvideGsonFactory;
import com.dorvivik.core.network.NetworkModule_ProvideOkHttpClientFactory;
import com.dorvivik.core.network.NetworkModule_ProvidePlayerOkHttpClientFactory;
import com.dorvivik.core.network.NetworkModule_ProvideUpstreamRepositoryFactory;
import com.dorvivik.core.network.UpstreamRepository;
import com.dorvivik.core.network.auth.BearerInterceptor;
import com.dorvivik.core.network.cache.AccountDataCleaner;
import com.dorvivik.core.network.cache.BackgroundCatalogCacher;
import com.dorvivik.core.network.cache.CatalogCacheDao;
import com.dorvivik.core.network.cache.CatalogCacheDatabase;
import com.dorvivik.core.network.cache.CatalogCacheDatabaseModule_ProvideDaoFactory;
import com.dorvivik.core.network.cache.CatalogCacheDatabaseModule_ProvideDatabaseFactory;
import com.dorvivik.core.network.cache.ClasificacionDelCatalogo;
import com.dorvivik.core.network.cache.ContinueListDao;
import com.dorvivik.core.network.cache.DiscoveryRepository;
import com.dorvivik.core.network.cache.FichasQueFallan;
import com.dorvivik.core.network.cache.FichasQueFallanAccountWiper;
import com.dorvivik.core.network.cache.MarcaDelCatalogo;
import com.dorvivik.core.network.cache.MarcasDelCatalogo;
import com.dorvivik.core.network.cache.MemoriaDeCopias;
import com.dorvivik.core.network.cache.NormalizacionPendiente;
import com.dorvivik.core.network.cache.NovedadesAccountWiper;
import com.dorvivik.core.network.cache.RecientesDelCatalogo;
import com.dorvivik.core.network.cache.RecuentoDelCatalogo;
import com.dorvivik.core.network.cache.RetiradoDelCatalogo;
import com.dorvivik.core.network.cache.SeriesConNovedades;
import com.dorvivik.core.network.cache.UserDataDatabase;
import com.dorvivik.core.network.cache.UserDataDatabaseModule_ProvideContinueListDaoFactory;
import com.dorvivik.core.network.cache.UserDataDatabaseModule_ProvideUserDataDatabaseFactory;
import com.dorvivik.core.network.cache.UserDataDatabaseModule_ProvideWatchHistoryDaoFactory;
import com.dorvivik.core.network.cache.UserDataMigrator;
import com.dorvivik.core.network.cache.WatchHistoryDao;
import com.dorvivik.core.network.cargador.CargadorAccountWiper;
import com.dorvivik.core.network.cargador.Cargadores;
import com.dorvivik.core.network.central.CentralApiService;
import com.dorvivik.core.network.central.CentralNetworkModule_ProvideCentralApiServiceFactory;
import com.dorvivik.core.network.central.CentralNetworkModule_ProvideCentralRetrofitFactory;
import com.dorvivik.core.network.central.CentralRepository;
import com.dorvivik.core.network.diagnostico.Diagnostico;
import com.dorvivik.core.network.diagnostico.DiagnosticoAccountWiper;
import com.dorvivik.core.network.diagnostico.LecturasDelAparato;
import com.dorvivik.core.network.diagnostico.SondasDeVerdad;
import com.dorvivik.core.network.health.ComprobacionDelTunel;
import com.dorvivik.core.network.health.ComprobacionPorElPanel;
import com.dorvivik.core.network.health.EtvNetworkHealthDetector;
import com.dorvivik.core.network.health.NetworkHealthReporter;
import com.dorvivik.core.network.panel.PanelApiService;
import com.dorvivik.core.network.panel.PanelConfigRepository;
import com.dorvivik.core.network.panel.PanelNetworkModule_ProvidePanelApiServiceFactory;
import com.dorvivik.core.network.panel.PanelNetworkModule_ProvidePanelRetrofitFactory;
import com.dorvivik.core.network.panel.PanelRepository;
import com.dorvivik.core.network.panel.RutasDelPanel;
import com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository;
import com.dorvivik.core.network.panel.avisos.AvisosAccountWiper;
import com.dorvivik.core.network.panel.avisos.AvisosApiService;
import com.dorvivik.core.network.panel.avisos.AvisosNetworkModule_ProvideAvisosApiServiceFactory;
import com.dorvivik.core.network.panel.avisos.AvisosRepository;
import com.dorvivik.core.network.panel.avisos.CopiasAccountWiper;
import com.dorvivik.core.network.panel.avisos.MantenimientosAccountWiper;
import com.dorvivik.core.network.panel.broadcasts.BroadcastApiService;
import com.dorvivik.core.network.panel.broadcasts.BroadcastRepository;
import com.dorvivik.core.network.panel.broadcasts.BroadcastsNetworkModule_ProvideBroadcastApiServiceFactory;
import com.dorvivik.core.network.panel.broadcasts.BroadcastsNetworkModule_ProvideBroadcastsRetrofitFactory;
import com.dorvivik.core.network.panel.devices.DevicesApiService;
import com.dorvivik.core.network.panel.devices.DevicesNetworkModule_ProvideDevicesApiServiceFactory;
import com.dorvivik.core.network.panel.devices.DevicesNetworkModule_ProvideDevicesRetrofitFactory;
import com.dorvivik.core.network.panel.devices.DevicesRepository;
import com.dorvivik.core.network.panel.diagnostico.DiagnosticoAlPanel;
import com.dorvivik.core.network.panel.diagnostico.DiagnosticoApiService;
import com.dorvivik.core.network.panel.diagnostico.DiagnosticoNetworkModule_ProvideDiagnosticoApiServiceFactory;
import com.dorvivik.core.network.panel.linea.LineaApiService;
import com.dorvivik.core.network.panel.linea.LineaNetworkModule_ProvideLineaApiServiceFactory;
import com.dorvivik.core.network.panel.linea.LineaPorElPanel;
import com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository;
import com.dorvivik.core.network.panel.marca.MarcaBlancaAccountWiper;
import com.dorvivik.core.network.panel.marca.MarcaBlancaApiService;
import com.dorvivik.core.network.panel.marca.MarcaBlancaDelPanel;
import com.dorvivik.core.network.panel.marca.MarcaBlancaNetworkModule_ProvideMarcaBlancaApiServiceFactory;
import com.dorvivik.core.network.panel.puerta.PuertaApiService;
import com.dorvivik.core.network.panel.puerta.PuertaDelPanel;
import com.dorvivik.core.network.panel.puerta.PuertaNetworkModule_ProvideApiFactory;
import com.dorvivik.core.network.panel.puerta.PuertaNetworkModule_ProvideRetrofitFactory;
import com.dorvivik.core.network.panel.renovacion.RenovacionAccountWiper;
import com.dorvivik.core.network.panel.renovacion.RenovacionApiService;
import com.dorvivik.core.network.panel.renovacion.RenovacionNetworkModule_ProvideRenovacionApiServiceFactory;
import com.dorvivik.core.network.panel.renovacion.RenovacionRepository;
import com.dorvivik.core.network.panel.seguridad.PresentacionAlPanel;
import com.dorvivik.core.network.panel.seguridad.RetoDelPanel;
import com.dorvivik.core.network.panel.seguridad.SeguridadApiService;
import com.dorvivik.core.network.panel.seguridad.SeguridadNetworkModule_ProvideSeguridadApiServiceFactory;
import com.dorvivik.core.network.panel.seguridad.SeguridadNetworkModule_ProvideSeguridadRetrofitFactory;
import com.dorvivik.core.network.panel.top.TopAccountWiper;
import com.dorvivik.core.network.panel.top.TopApiService;
import com.dorvivik.core.network.panel.top.TopDelCatalogo;
import com.dorvivik.core.network.panel.top.TopNetworkModule_ProvideTopApiServiceFactory;
import com.dorvivik.core.network.panel.top.TopPorElPanel;
import com.dorvivik.core.network.panel.vpnpool.VpnEndpointsApiService;
import com.dorvivik.core.network.panel.vpnpool.VpnPoolNetworkModule_ProvideVpnEndpointsApiServiceFactory;
import com.dorvivik.core.network.panel.vpnpool.VpnPoolNetworkModule_ProvideVpnPoolRetrofitFactory;
import com.dorvivik.core.network.panel.vpnpool.VpnPoolRepository;
import com.dorvivik.core.network.telemetry.EtvReporteDeInstalacion;
import com.dorvivik.core.network.telemetry.InstallReportUploader;
import com.dorvivik.core.network.telemetry.LogIngestApi;
import com.dorvivik.core.network.telemetry.LogUploader;
import com.dorvivik.core.network.telemetry.TelemetryModule_ProvideLogIngestApiFactory;
import com.dorvivik.core.network.tmdb.FuenteDeTmdb;
import com.dorvivik.core.network.tmdb.LogoYFondoDeTmdb;
import com.dorvivik.core.network.tmdb.RepasoDeLogosTmdb;
import com.dorvivik.core.network.tmdb.TmdbService;
import com.dorvivik.core.network.update.InstallPermissionGate;
import com.dorvivik.core.network.update.InstallPermissionRegistrar;
import com.dorvivik.core.network.update.SalidaDeActualizaciones;
import com.dorvivik.core.network.update.UpdateDownloader;
import com.dorvivik.core.network.update.UpdateInstaller;
import com.dorvivik.core.network.update.UpdateRepository;
import com.dorvivik.core.network.weather.EtvWeatherRepository;
import com.dorvivik.core.network.weather.OpenMeteoForecastService;
import com.dorvivik.core.network.weather.OpenMeteoGeocodingService;
import com.dorvivik.core.network.weather.WeatherNetworkModule_ProvideForecastRetrofitFactory;
import com.dorvivik.core.network.weather.WeatherNetworkModule_ProvideForecastServiceFactory;
import com.dorvivik.core.network.weather.WeatherNetworkModule_ProvideGeocodingRetrofitFactory;
import com.dorvivik.core.network.weather.WeatherNetworkModule_ProvideGeocodingServiceFactory;
import com.dorvivik.feature.update.ApkInstaller;
import com.dorvivik.feature.update.ApkUpdateManager;
import com.dorvivik.feature.update.DownloadStateHolder;
import com.google.gson.Gson;

import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import app.dranebex.EpgGuideStore;

import app.telemetry.ChannelTracker;
import app.telemetry.EventQueue;

import app.changelog.FileCacheStore;

import app.diagnostics.FirstRunFlag;

import app.vpn.BooleanControl;
import app.vpn.BooleanHolder;

import okhttp3.OkHttpClient;

import inactivity.InactivityMonitor;

import app.livetv.LiveTvPrefsWiper;

import app.pinlock.PinLockManager;

import app.schedule.PortadaStore;
import app.schedule.PortadaCacheWiper;

import app.flow.ParentalPinStore;
import app.flow.UserPreferences;

import retrofit2.Retrofit;

import app.searchhistory.SearchHistoryRepository;

import app.devicekey.ClientIdLoader;
import app.devicekey.DeviceIdentity;
import app.devicekey.DeviceKeyManager;
import app.devicekey.KeyAttestation;
import app.devicekey.SecureStore;
import app.devicekey.SessionManager;
import app.devicekey.SessionTokenProvider;
import app.devicekey.SignatureReader;
import app.devicekey.UpstreamConfigLoader;

import app.settings2.TextSizePrefs;
import app.settings2.UserSettings;
import app.settings2.UserSettingsRepository;

import app.vpn2.ConfigRepository;
import app.vpn2.ServerHealthReporter;
import app.vpn2.TunnelController;
import app.vpn2.VpnStateHolder;

import vpn.ConfigParser;
import vpn.TunnelManager;

import app.update.UpdateStateHolder2;

import vpn.VpnRepository;

import app.player.WatchTimePreferences;
import app.player.PlayerPrefsWiper;

import wipers.AccountWiper;
import wipers.ParentalPinWiper;
import wipers.SearchHistoryWiper;

// Builds the binding with the given index for HiltAppComponent.
public final class ComponentProvider implements Provider<Object> {
  /**
   * The component whose fields supply every dependency read in get(). The class holds a reference
   * to it, so a binding's inputs are whatever those fields return at the moment get() runs.
   */
  public final HiltAppComponent component;
  /**
   * Selects the binding this provider builds. It cannot change after construction, so one provider
   * always builds the same kind of object. Valid values run from 0 to 134 without gaps; any other
   * value makes get() throw.
   */
  public final int index;

  /**
   * Stores the pair without checking the index. An out-of-range value is accepted here and only
   * fails on the first get() call.
   */
  public ComponentProvider(HiltAppComponent component, int index) {
    this.component = component;
    this.index = index;
  }

  /**
   * Re-enters the switch on every call; this class caches nothing. Cases that use new therefore
   * create a fresh object each time, and any sharing of results comes from how the component wraps
   * this provider.
   */
  @Override
  public Object get() {
    // Dispatches in two steps. First, index / 100 picks a block using Java integer division: 93
    // gives 0 and 120 gives 1. The inner switch then matches the exact index. Because integer
    // division truncates toward zero, -99 through -1 also give 0; they match no inner case and end
    // at the AssertionError.
    switch (index / 100) {
      case 0:
        switch (index) {
          // The DAO is taken from the database binding, so requesting the DAO first resolves
          // component.catalogCacheDatabase. If that field yields something other than a
          // CatalogCacheDatabase, the cast throws ClassCastException here.
          case 0: return CatalogCacheDatabaseModule_ProvideDaoFactory.provideDao((CatalogCacheDatabase) component.catalogCacheDatabase.get());
          // The catalog cache database needs only the application context. No network, session or
          // account binding has to exist before it can be built.
          case 1: return CatalogCacheDatabaseModule_ProvideDatabaseFactory.provideDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule));
          // Built on component.httpClient, so upstream requests carry whatever interceptor and
          // health detector that client was given in case 3.
          case 2: return NetworkModule_ProvideUpstreamRepositoryFactory.provideUpstreamRepository((OkHttpClient) component.httpClient.get());
          // The shared client combines the bearer interceptor and the network health detector. The
          // Retrofit builders in cases 17, 20, 24, 29, 31, 49, 81, 83 and 110 all read
          // component.httpClient. Resolving any of them therefore pulls in the session token
          // provider and device identity through this chain.
          case 3: return NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient((BearerInterceptor) component.bearerInterceptor.get(), (EtvNetworkHealthDetector) component.etvNetworkHealthDetector.get());
          // The interceptor needs a SessionTokenProvider and a DeviceIdentity. Both HTTP clients,
          // in cases 3 and 98, take this interceptor, so these two sit under every binding built
          // on either client.
          case 4: return new BearerInterceptor((SessionTokenProvider) component.sessionTokenProvider.get(), (DeviceIdentity) component.deviceIdentity.get());
          case 5: return new SessionManager((SecureStore) component.secureStore.get(), (Gson) component.gson.get());
          // SecureStore needs only the application context. It is read by many cases here,
          // including the session manager, device key manager, vpn pool, panel classes, the
          // install permission gate and the client id loader, which makes it one of the most
          // widely shared inputs in this table.
          case 6: return new SecureStore(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule));
          // Gson comes from a module factory with no arguments. It is passed to every Retrofit
          // builder in this table and to the log ingest API in case 75, so one configuration
          // governs parsing for all of them.
          case 7: return NetworkModule_ProvideGsonFactory.provideGson();
          // component.deviceIdentitySource is passed as it is, without calling get(). This differs
          // from the SecureStore argument beside it, which is resolved through its provider.
          case 8: return new DeviceKeyManager((SecureStore) component.secureStore.get(), component.deviceIdentitySource);
          case 9: return new VpnStatusLoader((VpnRepository) component.vpnRepository.get());
          // Resolving TunnelController builds, through the component, its config repository, state
          // holder, parser, tunnel manager, vpn pool repository, PuertaDelPanel and
          // ComprobacionDelTunel. Since PuertaDelPanel is among them, building it also reaches the
          // panel Retrofit chain.
          case 10: return new TunnelController(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (ConfigRepository) component.configRepository.get(), (VpnStateHolder) component.vpnStateHolder.get(), (ConfigParser) component.configParser.get(), (TunnelManager) component.tunnelManager.get(), (VpnPoolRepository) component.vpnPoolRepository.get(), (PuertaDelPanel) component.puertaDelPanel.get(), (ComprobacionDelTunel) component.comprobacionDelTunel.get());
          case 11: return new ConfigRepository(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule));
          // VpnStateHolder takes no arguments. The component.vpnStateHolder field is read by both
          // TunnelController (case 10) and ServerHealthReporter (case 55).
          case 12: return new VpnStateHolder();
          case 13: return new ConfigParser(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule));
          // TunnelManager reads component.configParser, the same field TunnelController reads in
          // case 10, so both receive their parser from one source.
          case 14: return new TunnelManager(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (ConfigParser) component.configParser.get());
          // The endpoints API service comes from its own vpn pool Retrofit on the shared client
          // and Gson, in cases 16 and 17. Building this repository therefore also builds the HTTP
          // client chain.
          case 15: return new VpnPoolRepository(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (VpnEndpointsApiService) component.vpnEndpointsApiService.get(), (SecureStore) component.secureStore.get(), (Gson) component.gson.get());
          case 16: return VpnPoolNetworkModule_ProvideVpnEndpointsApiServiceFactory.provideVpnEndpointsApiService((Retrofit) component.vpnPoolRetrofit.get());
          case 17: return VpnPoolNetworkModule_ProvideVpnPoolRetrofitFactory.provideVpnPoolRetrofit((OkHttpClient) component.httpClient.get(), (Gson) component.gson.get());
          // AvisosRepository and PanelConfigRepository are passed through DoubleCheck.lazy.
          // Neither is built when PuertaDelPanel is: each is resolved on its Lazy's first get()
          // and then returned again by that Lazy. PanelConfigRepository in case 27 in turn takes
          // puertaDelPanel lazily, so each can hold a reference to the other without being fully
          // built first.
          case 18: return new PuertaDelPanel(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (PuertaApiService) component.puertaApiService.get(), (SecureStore) component.secureStore.get(), (DeviceIdentity) component.deviceIdentity.get(), (KeyAttestation) component.keyAttestation.get(), (Gson) component.gson.get(), DoubleCheck.lazy(component.avisosRepository), (EventQueue) component.eventQueue.get(), DoubleCheck.lazy(component.panelConfigRepository), (RutasDelPanel) component.rutasDelPanel.get());
          case 19: return PuertaNetworkModule_ProvideApiFactory.provideApi((Retrofit) component.puertaRetrofit.get());
          case 20: return PuertaNetworkModule_ProvideRetrofitFactory.provideRetrofit((OkHttpClient) component.httpClient.get(), (Gson) component.gson.get());
          // Returns the shared INSTANCE object instead of constructing one. Every call with index
          // 21 yields that same object, whatever scoping the component applies.
          case 21: return KeyAttestation.INSTANCE;
          case 22: return new AvisosRepository(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (AvisosApiService) component.avisosApiService.get(), (SecureStore) component.secureStore.get(), (Gson) component.gson.get(), (MantenimientosRepository) component.mantenimientosRepository.get(), (EventQueue) component.eventQueue.get(), (DeviceIdentity) component.deviceIdentity.get());
          // Built from the general component.retrofit field. Cases 59, 61, 65, 69, 103, 107 and
          // 122 read the same field, whereas the vpn pool, puerta, panel, central, seguridad,
          // devices and weather services each have a Retrofit built in this table.
          case 23: return AvisosNetworkModule_ProvideAvisosApiServiceFactory.provideAvisosApiService((Retrofit) component.retrofit.get());
          case 24: return BroadcastsNetworkModule_ProvideBroadcastsRetrofitFactory.provideBroadcastsRetrofit((OkHttpClient) component.httpClient.get(), (Gson) component.gson.get());
          case 25: return new MantenimientosRepository(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (Gson) component.gson.get());
          case 26: return new EventQueue(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (Gson) component.gson.get());
          // PanelConfigRepository takes thirteen inputs. Only panelConfigSupport and
          // puertaDelPanel are deferred with DoubleCheck.lazy; the other eleven are resolved
          // eagerly. Building it therefore builds both the panel and central API services, the
          // upstream repository, the catalog DAO and the account info repository right away.
          case 27: return new PanelConfigRepository(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (PanelApiService) component.panelApiService.get(), (CentralApiService) component.centralApiService.get(), (SecureStore) component.secureStore.get(), (SessionTokenProvider) component.sessionTokenProvider.get(), (UpstreamRepository) component.upstreamRepository.get(), (AccountInfoRepository) component.accountInfoRepository.get(), (CatalogCacheDao) component.catalogCacheDao.get(), (Gson) component.gson.get(), (MarcaDelCatalogo) component.marcaDelCatalogo.get(), (MantenimientosRepository) component.mantenimientosRepository.get(), DoubleCheck.lazy(component.panelConfigSupport), DoubleCheck.lazy(component.puertaDelPanel));
          case 28: return PanelNetworkModule_ProvidePanelApiServiceFactory.providePanelApiService((Retrofit) component.panelRetrofit.get());
          case 29: return PanelNetworkModule_ProvidePanelRetrofitFactory.providePanelRetrofit((OkHttpClient) component.httpClient.get(), (Gson) component.gson.get());
          case 30: return CentralNetworkModule_ProvideCentralApiServiceFactory.provideCentralApiService((Retrofit) component.centralRetrofit.get());
          case 31: return CentralNetworkModule_ProvideCentralRetrofitFactory.provideCentralRetrofit((OkHttpClient) component.httpClient.get(), (Gson) component.gson.get());
          case 32: return new AccountInfoRepository(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (Gson) component.gson.get());
          // BackgroundSyncManager arrives through DoubleCheck.lazy. Building MarcaDelCatalogo does
          // not build the sync manager or its twelve inputs until the Lazy is first read.
          case 33: return new MarcaDelCatalogo(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), DoubleCheck.lazy(component.backgroundSyncManager));
          // Building the sync manager resolves three DAOs, both catalog and user data, along with
          // the EPG repository and its XMLTV parser, UserSettings, EpgGuideStore, MemoriaDeCopias,
          // and the ClasificacionDelCatalogo, RecientesDelCatalogo and SeriesConNovedades helpers.
          case 34: return new BackgroundSyncManager((UpstreamRepository) component.upstreamRepository.get(), (CatalogCacheDao) component.catalogCacheDao.get(), (EpgRepository) component.epgRepository.get(), (UserSettings) component.userSettings.get(), (ClasificacionDelCatalogo) component.clasificacionDelCatalogo.get(), (RecientesDelCatalogo) component.recientesDelCatalogo.get(), (EpgGuideStore) component.epgGuideStore.get(), (SeriesConNovedades) component.seriesConNovedades.get(), ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (WatchHistoryDao) component.watchHistoryDao.get(), (ContinueListDao) component.continueListDao.get(), (MemoriaDeCopias) component.memoriaDeCopias.get());
          case 35: return new EpgRepository((CatalogCacheDao) component.catalogCacheDao.get(), (EpgXmltvParser) component.epgXmltvParser.get(), (UpstreamRepository) component.upstreamRepository.get());
          case 36: return new EpgXmltvParser();
          case 37: return new UserSettingsRepository(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule));
          case 38: return new ClasificacionDelCatalogo((CatalogCacheDao) component.catalogCacheDao.get(), ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule));
          case 39: return new RecientesDelCatalogo((CatalogCacheDao) component.catalogCacheDao.get());
          // CacheProvider receives the ImageCacheManager built in case 41, which itself depends on
          // UserSettings. Building CacheProvider therefore also resolves user settings.
          case 40: return new CacheProvider(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (ImageCacheManager) component.imageCacheManager.get());
          case 41: return new ImageCacheManager(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (UserSettings) component.userSettings.get());
          case 42: return new SeriesConNovedades(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (UpstreamRepository) component.upstreamRepository.get(), (CatalogCacheDao) component.catalogCacheDao.get(), (WatchHistoryDao) component.watchHistoryDao.get(), (ContinueListDao) component.continueListDao.get());
          // The watch history DAO and the continue-list DAO (case 45) are both derived from
          // component.userDataDatabase. That database is built from the application context in
          // case 44.
          case 43: return UserDataDatabaseModule_ProvideWatchHistoryDaoFactory.provideWatchHistoryDao((UserDataDatabase) component.userDataDatabase.get());
          case 44: return UserDataDatabaseModule_ProvideUserDataDatabaseFactory.provideUserDataDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule));
          case 45: return UserDataDatabaseModule_ProvideContinueListDaoFactory.provideContinueListDao((UserDataDatabase) component.userDataDatabase.get());
          case 46: return new MemoriaDeCopias(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (Gson) component.gson.get());
          // PresentacionAlPanel and RetoDelPanel (case 51) both take the seguridad API service,
          // SecureStore and RutasDelPanel. PresentacionAlPanel additionally receives the
          // RetoDelPanel itself, the signature reader and key attestation.
          case 47: return new PresentacionAlPanel(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (SeguridadApiService) component.seguridadApiService.get(), (SecureStore) component.secureStore.get(), (SignatureReader) component.signatureReader.get(), (KeyAttestation) component.keyAttestation.get(), (RetoDelPanel) component.retoDelPanel.get(), (RutasDelPanel) component.rutasDelPanel.get());
          case 48: return SeguridadNetworkModule_ProvideSeguridadApiServiceFactory.provideSeguridadApiService((Retrofit) component.seguridadRetrofit.get());
          case 49: return SeguridadNetworkModule_ProvideSeguridadRetrofitFactory.provideSeguridadRetrofit((OkHttpClient) component.httpClient.get(), (Gson) component.gson.get());
          case 50: return new SignatureReader(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule));
          case 51: return new RetoDelPanel((SeguridadApiService) component.seguridadApiService.get(), (SecureStore) component.secureStore.get(), (RutasDelPanel) component.rutasDelPanel.get());
          // RutasDelPanel needs only the context and SecureStore. Yet PuertaDelPanel,
          // PresentacionAlPanel, RetoDelPanel, MarcaBlancaDelPanel, TopPorElPanel,
          // DiagnosticoAlPanel and LineaPorElPanel all read it, so it sits under each of those
          // chains.
          case 52: return new RutasDelPanel(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (SecureStore) component.secureStore.get());
          case 53: return new ComprobacionPorElPanel((SecureStore) component.secureStore.get());
          // The health detector reads component.comprobacionDelTunel, the same field
          // TunnelController reads in case 10. Both HTTP clients, in cases 3 and 98, take this
          // detector.
          case 54: return new EtvNetworkHealthDetector((NetworkHealthReporter) component.networkHealthReporter.get(), (ComprobacionDelTunel) component.comprobacionDelTunel.get());
          case 55: return new ServerHealthReporter((VpnStateHolder) component.vpnStateHolder.get());
          case 56: return new UpstreamConfigLoader((SecureStore) component.secureStore.get(), (Gson) component.gson.get());
          // BooleanControl is built with no arguments. It is read by BackgroundCatalogCacher,
          // Diagnostico, LogUploader, ApkUpdateManager and ExitCoordinator. Each call with index
          // 57 makes a new object, so those consumers share one only if the component reuses the
          // result.
          case 57: return new BooleanControl();
          case 58: return new BroadcastRepository(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (BroadcastApiService) component.broadcastApiService.get(), (SecureStore) component.secureStore.get(), (Gson) component.gson.get(), (MarcaDelCatalogo) component.marcaDelCatalogo.get(), (MantenimientosRepository) component.mantenimientosRepository.get());
          case 59: return BroadcastsNetworkModule_ProvideBroadcastApiServiceFactory.provideBroadcastApiService((Retrofit) component.retrofit.get());
          // TmdbService depends only on FuenteDeTmdb (case 61), which is built on
          // component.retrofit and SecureStore. RepasoDeLogosTmdb (case 73) and LogoYFondoDeTmdb
          // (case 126) both read component.tmdbService.
          case 60: return new TmdbService((FuenteDeTmdb) component.fuenteDeTmdb.get());
          case 61: return new FuenteDeTmdb(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (SecureStore) component.secureStore.get(), (Retrofit) component.retrofit.get());
          // EpgSyncer reads the same component.epgRepository field that BackgroundSyncManager
          // reads in case 34. It also takes the upstream config loader from case 56.
          case 62: return new EpgSyncer((EpgRepository) component.epgRepository.get(), (CatalogCacheDao) component.catalogCacheDao.get(), (UpstreamConfigLoader) component.upstreamConfigLoader.get(), (UpstreamRepository) component.upstreamRepository.get());
          case 63: return new BrandingRepository((MarcaBlancaDelPanel) component.marcaBlancaDelPanel.get());
          case 64: return new MarcaBlancaDelPanel(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (MarcaBlancaApiService) component.marcaBlancaApiService.get(), (SecureStore) component.secureStore.get(), (RutasDelPanel) component.rutasDelPanel.get());
          case 65: return MarcaBlancaNetworkModule_ProvideMarcaBlancaApiServiceFactory.provideMarcaBlancaApiService((Retrofit) component.retrofit.get());
          // This is the top of a four-step chain: TopCatalogHolder, then TopDelCatalogo, then
          // TopPorElPanel, then a top API service on component.retrofit. TopDelCatalogo is also
          // wrapped by TopAccountWiper in case 93.
          case 66: return new TopCatalogHolder((TopDelCatalogo) component.topDelCatalogo.get());
          case 67: return new TopDelCatalogo((TopPorElPanel) component.topPorElPanel.get());
          case 68: return new TopPorElPanel((TopApiService) component.topApiService.get(), (SecureStore) component.secureStore.get(), (RutasDelPanel) component.rutasDelPanel.get());
          case 69: return TopNetworkModule_ProvideTopApiServiceFactory.provideTopApiService((Retrofit) component.retrofit.get());
          case 70: return new UserDataMigrator(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (WatchHistoryDao) component.watchHistoryDao.get());
          case 71: return new LegacyCachePurger(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (ImageCacheManager) component.imageCacheManager.get());
          case 72: return new CatalogIndexRepository((CatalogCacheDao) component.catalogCacheDao.get(), (RecientesDelCatalogo) component.recientesDelCatalogo.get(), (WatchHistoryDao) component.watchHistoryDao.get(), (MemoriaDeCopias) component.memoriaDeCopias.get(), ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule));
          case 73: return new RepasoDeLogosTmdb(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (CatalogCacheDao) component.catalogCacheDao.get(), (TmdbService) component.tmdbService.get());
          // Building LogUploader resolves the log ingest API, EventQueue, ClientIdLoader,
          // BooleanControl and SignatureReader. ExitCoordinator in case 123 reads
          // component.logUploader.
          case 74: return new LogUploader(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (LogIngestApi) component.logIngestApi.get(), (EventQueue) component.eventQueue.get(), (ClientIdLoader) component.clientIdLoader.get(), (BooleanControl) component.booleanControl.get(), (SignatureReader) component.signatureReader.get());
          // The log ingest API is built from Gson alone; no HTTP client from this table is passed
          // to it.
          case 75: return TelemetryModule_ProvideLogIngestApiFactory.provideLogIngestApi((Gson) component.gson.get());
          case 76: return new ClientIdLoader((SecureStore) component.secureStore.get(), (Gson) component.gson.get());
          // ClientIdLoader is deferred with DoubleCheck.lazy here, as EtvReporteDeInstalacion also
          // does in case 117. The loader's SecureStore and Gson are resolved only when the Lazy is
          // first read, and that Lazy returns the same loader afterwards.
          case 77: return new InstallReportUploader(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (LogIngestApi) component.logIngestApi.get(), DoubleCheck.lazy(component.clientIdLoader));
          // The geocoding and forecast services each come from their own Retrofit on the shared
          // client, built in cases 81 and 83. Building the weather repository therefore builds two
          // Retrofit instances plus UserSettings and UserPreferences.
          case 78: return new EtvWeatherRepository(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (UserSettings) component.userSettings.get(), (UserPreferences) component.userPreferences.get(), (OpenMeteoGeocodingService) component.openMeteoGeocodingService.get(), (OpenMeteoForecastService) component.openMeteoForecastService.get());
          case 79: return new UserPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule));
          case 80: return WeatherNetworkModule_ProvideGeocodingServiceFactory.provideGeocodingService((Retrofit) component.geocodingRetrofit.get());
          case 81: return WeatherNetworkModule_ProvideGeocodingRetrofitFactory.provideGeocodingRetrofit((OkHttpClient) component.httpClient.get(), (Gson) component.gson.get());
          case 82: return WeatherNetworkModule_ProvideForecastServiceFactory.provideForecastService((Retrofit) component.forecastRetrofit.get());
          case 83: return WeatherNetworkModule_ProvideForecastRetrofitFactory.provideForecastRetrofit((OkHttpClient) component.httpClient.get(), (Gson) component.gson.get());
          // UpdateRepository and UpdateDownloader (case 113) both read
          // component.salidaDeActualizaciones, which is built from the context alone in case 85.
          case 84: return new UpdateRepository(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (SalidaDeActualizaciones) component.salidaDeActualizaciones.get());
          case 85: return new SalidaDeActualizaciones(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule));
          case 86: return new UpdateStateHolder2();
          case 87: return new InactivityMonitor((UserSettings) component.userSettings.get());
          // PinLockManager and ParentalPinWiper (case 93) both read component.parentalPinStore.
          case 88: return new PinLockManager((ParentalPinStore) component.parentalPinStore.get());
          case 89: return new ParentalPinStore(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule));
          case 90: return new TextSizePrefs(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule));
          case 91: return new BooleanHolder();
          // Takes AccountDataCleaner from index 93, so building AccountCleanupWorker (LogoutManager) also builds every
          // wiper and wrapped store listed there.
          case 92: return new AccountCleanupWorker((AccountDataCleaner) component.accountDataCleaner.get(), (UserPreferences) component.userPreferences.get(), (SecureStore) component.secureStore.get(), (SessionTokenProvider) component.sessionTokenProvider.get(), (DeviceIdentity) component.deviceIdentity.get(), (AccountInfoRepository) component.accountInfoRepository.get(), (BroadcastRepository) component.broadcastRepository.get(), (VpnRepository) component.vpnRepository.get(), (DevicesRepository) component.devicesRepository.get(), (ApkUpdateManager) component.apkUpdateManager.get(), ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule));
          // Assembles the account data cleaner. It resolves three DAOs, the background cacher, and
          // the vpn pool and panel config repositories, then builds fifteen wipers and passes them
          // as one set. The wipers are created with new on each call, so two calls yield separate
          // wiper objects, even though the stores they wrap come from the same component fields.
          case 93: {
            // This context goes straight to AccountDataCleaner. The wipers below that need a
            // context fetch it again from appContextModule.
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule);
            CatalogCacheDao dao = (CatalogCacheDao) component.catalogCacheDao.get();
            WatchHistoryDao watchHistoryDao = (WatchHistoryDao) component.watchHistoryDao.get();
            ContinueListDao continueListDao = (ContinueListDao) component.continueListDao.get();
            // The background catalog cacher (case 94) brings in BooleanControl,
            // ClasificacionDelCatalogo and FichasQueFallan, so building the cleaner also builds
            // those.
            BackgroundCatalogCacher cacher = (BackgroundCatalogCacher) component.backgroundCatalogCacher.get();
            VpnPoolRepository vpnPoolRepository = (VpnPoolRepository) component.vpnPoolRepository.get();
            PanelConfigRepository panelConfigRepository = (PanelConfigRepository) component.panelConfigRepository.get();
            // One wiper per store whose data is cleared together with the account.
            ParentalPinWiper parentalPinWiper = new ParentalPinWiper((ParentalPinStore) component.parentalPinStore.get());
            SearchHistoryWiper searchHistoryWiper = new SearchHistoryWiper((SearchHistoryRepository) component.searchHistoryStore.get());
            AvisosAccountWiper avisosWiper = new AvisosAccountWiper((AvisosRepository) component.avisosRepository.get());
            // CopiasAccountWiper is the only wiper here with two inputs, so MemoriaDeCopias and
            // MarcaDelCatalogo are fetched into locals before it is constructed.
            MemoriaDeCopias copias = (MemoriaDeCopias) component.memoriaDeCopias.get();
            MarcaDelCatalogo catalogo = (MarcaDelCatalogo) component.marcaDelCatalogo.get();
            CopiasAccountWiper copiasWiper = new CopiasAccountWiper(copias, catalogo);
            MantenimientosAccountWiper mantenimientosWiper = new MantenimientosAccountWiper((MantenimientosRepository) component.mantenimientosRepository.get());
            CargadorAccountWiper cargadorWiper = new CargadorAccountWiper((Cargadores) component.cargadores.get());
            DiagnosticoAccountWiper diagnosticoWiper = new DiagnosticoAccountWiper((Diagnostico) component.diagnostico.get());
            FichasQueFallanAccountWiper fichasWiper = new FichasQueFallanAccountWiper((FichasQueFallan) component.fichasQueFallan.get());
            // Kept in a local so the three context-only wipers below, LiveTvPrefsWiper,
            // NovedadesAccountWiper and PlayerPrefsWiper, can each call provideContext on it.
            ApplicationContextModule appContextModule = component.appContextModule;
            LiveTvPrefsWiper localDataWiper = new LiveTvPrefsWiper(ApplicationContextModule_ProvideContextFactory.provideContext(appContextModule));
            MarcaBlancaAccountWiper marcaBlancaWiper = new MarcaBlancaAccountWiper((MarcaBlancaDelPanel) component.marcaBlancaDelPanel.get());
            NovedadesAccountWiper novedadesWiper = new NovedadesAccountWiper(ApplicationContextModule_ProvideContextFactory.provideContext(appContextModule));
            PlayerPrefsWiper watchTimeWiper = new PlayerPrefsWiper(ApplicationContextModule_ProvideContextFactory.provideContext(appContextModule));
            // PortadaStore (case 105) and RenovacionRepository (case 106) live in the second
            // hundreds block. Building the cleaner therefore reaches into that block as well.
            PortadaCacheWiper portadaWiper = new PortadaCacheWiper((PortadaStore) component.portadaStore.get());
            RenovacionAccountWiper renovacionWiper = new RenovacionAccountWiper((RenovacionRepository) component.renovacionRepository.get());
            // TopDelCatalogo is fetched here and wrapped inline as the last element of the set.
            TopDelCatalogo topDelCatalogo = (TopDelCatalogo) component.topDelCatalogo.get();
            // Guava's ImmutableSet.of takes six elements followed by a varargs array, here holding
            // nine more, for fifteen wipers in all. The set iterates in this insertion order, from
            // the parental PIN wiper to TopAccountWiper. If two wipers compared equal, only the
            // first would be kept.
            ImmutableSet<AccountWiper> wipers = ImmutableSet.of(parentalPinWiper, searchHistoryWiper, avisosWiper, copiasWiper, mantenimientosWiper, cargadorWiper,
                new AccountWiper[]{diagnosticoWiper, fichasWiper, localDataWiper, marcaBlancaWiper, novedadesWiper, watchTimeWiper, portadaWiper, renovacionWiper,
                new TopAccountWiper(topDelCatalogo)});
            // AccountDataCleaner receives the context, the three DAOs, the cacher, and the vpn
            // pool and panel config repositories directly. Every other store is reached only
            // through the wiper set.
            return new AccountDataCleaner(context, dao, watchHistoryDao, continueListDao, cacher, vpnPoolRepository, panelConfigRepository, wipers);
          }
          // The cacher reads component.fichasQueFallan, the same field FichasQueFallanAccountWiper
          // wraps in case 93. It also shares ClasificacionDelCatalogo with BackgroundSyncManager.
          case 94: return NetworkModule_ProvideBackgroundCatalogCacherFactory.provideBackgroundCatalogCacher((UpstreamRepository) component.upstreamRepository.get(), (CatalogCacheDao) component.catalogCacheDao.get(), (Gson) component.gson.get(), (BooleanControl) component.booleanControl.get(), (ClasificacionDelCatalogo) component.clasificacionDelCatalogo.get(), (FichasQueFallan) component.fichasQueFallan.get());
          case 95: return new FichasQueFallan(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule));
          case 96: return new SearchHistoryRepository(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (Gson) component.gson.get());
          // Cargadores is the only case that reads component.playerHttpClient rather than the
          // shared httpClient.
          case 97: return new Cargadores(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (OkHttpClient) component.playerHttpClient.get());
          // The player client is built from the same two component fields as the shared client in
          // case 3: the bearer interceptor and the health detector. Whatever those fields supply
          // applies to both clients.
          case 98: return NetworkModule_ProvidePlayerOkHttpClientFactory.providePlayerOkHttpClient((BearerInterceptor) component.bearerInterceptor.get(), (EtvNetworkHealthDetector) component.etvNetworkHealthDetector.get());
          // Diagnostico reaches into the second block. It needs SondasDeVerdad (case 100, which
          // needs LecturasDelAparato from case 101), DiagnosticoAlPanel (case 102) and
          // FirstRunFlag (case 104).
          case 99: return new Diagnostico((SondasDeVerdad) component.sondasDeVerdad.get(), (DiagnosticoAlPanel) component.diagnosticoAlPanel.get(), (FirstRunFlag) component.firstRunFlag.get(), (BooleanControl) component.booleanControl.get());
        }
        // Every index from 0 to 99 returns inside the inner switch. This break is reached only for
        // indexes from -1 to -99, and it leads to the AssertionError.
        break;
      // Covers indexes 100 to 199, of which only 100 to 134 have cases.
      case 1:
        switch (index) {
          case 100: return new SondasDeVerdad((LecturasDelAparato) component.lecturasDelAparato.get());
          case 101: return new LecturasDelAparato(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule));
          case 102: return new DiagnosticoAlPanel(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (DiagnosticoApiService) component.diagnosticoApiService.get(), (SecureStore) component.secureStore.get(), (RutasDelPanel) component.rutasDelPanel.get(), (Gson) component.gson.get());
          case 103: return DiagnosticoNetworkModule_ProvideDiagnosticoApiServiceFactory.provideDiagnosticoApiService((Retrofit) component.retrofit.get());
          case 104: return new FirstRunFlag(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule));
          case 105: return new PortadaStore(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule));
          case 106: return new RenovacionRepository(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (RenovacionApiService) component.renovacionApiService.get(), (SecureStore) component.secureStore.get(), (Gson) component.gson.get(), (AccountInfoRepository) component.accountInfoRepository.get());
          case 107: return RenovacionNetworkModule_ProvideRenovacionApiServiceFactory.provideRenovacionApiService((Retrofit) component.retrofit.get());
          // DevicesRepository uses its own devices Retrofit (cases 109 and 110). It also takes the
          // session token provider and device identity, the same fields the bearer interceptor
          // reads.
          case 108: return new DevicesRepository((DevicesApiService) component.devicesApiService.get(), (SecureStore) component.secureStore.get(), (Gson) component.gson.get(), (DeviceIdentity) component.deviceIdentity.get(), (SessionTokenProvider) component.sessionTokenProvider.get());
          case 109: return DevicesNetworkModule_ProvideDevicesApiServiceFactory.provideDevicesApiService((Retrofit) component.devicesRetrofit.get());
          case 110: return DevicesNetworkModule_ProvideDevicesRetrofitFactory.provideDevicesRetrofit((OkHttpClient) component.httpClient.get(), (Gson) component.gson.get());
          // ApkUpdateManager pulls in the update and download state holders, downloader,
          // installer, APK installer, update repository, permission gate and
          // EtvReporteDeInstalacion. AccountCleanupWorker (case 92) and ExitCoordinator (case 123)
          // both read component.apkUpdateManager.
          case 111: return new ApkUpdateManager((UpdateStateHolder2) component.updateStateHolder2.get(), (DownloadStateHolder) component.downloadStateHolder.get(), (UpdateDownloader) component.updateDownloader.get(), (UpdateInstaller) component.updateInstaller.get(), (ApkInstaller) component.apkInstaller.get(), (UpdateRepository) component.updateRepository.get(), (InstallPermissionGate) component.installPermissionGate.get(), (EtvReporteDeInstalacion) component.etvReporteDeInstalacion.get(), (BooleanControl) component.booleanControl.get(), ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule));
          case 112: return new DownloadStateHolder();
          case 113: return new UpdateDownloader(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (SalidaDeActualizaciones) component.salidaDeActualizaciones.get());
          // UpdateInstaller needs only the context. It is read through component.updateInstaller
          // by ApkInstaller, InstallPermissionGate and InstallPermissionRegistrar, in cases 115,
          // 116 and 118.
          case 114: return new UpdateInstaller(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule));
          case 115: return new ApkInstaller(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (UpdateInstaller) component.updateInstaller.get());
          case 116: return new InstallPermissionGate((UpdateInstaller) component.updateInstaller.get(), (SecureStore) component.secureStore.get());
          case 117: return new EtvReporteDeInstalacion(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), DoubleCheck.lazy(component.clientIdLoader));
          case 118: return new InstallPermissionRegistrar(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (UpdateInstaller) component.updateInstaller.get());
          case 119: return new MarcasDelCatalogo((UserDataDatabase) component.userDataDatabase.get(), (ContinueListDao) component.continueListDao.get(), (WatchHistoryDao) component.watchHistoryDao.get(), (SeriesConNovedades) component.seriesConNovedades.get());
          // AccountChecker reads PanelConfigRepository eagerly. Building it therefore resolves
          // that repository's eleven eager inputs, in addition to the line, vpn and PuertaDelPanel
          // bindings.
          case 120: return new AccountChecker((PanelConfigRepository) component.panelConfigRepository.get(), (LineaPorElPanel) component.lineaPorElPanel.get(), (VpnRepository) component.vpnRepository.get(), (PuertaDelPanel) component.puertaDelPanel.get());
          case 121: return new LineaPorElPanel((LineaApiService) component.lineaApiService.get(), (SecureStore) component.secureStore.get(), (RutasDelPanel) component.rutasDelPanel.get());
          case 122: return LineaNetworkModule_ProvideLineaApiServiceFactory.provideLineaApiService((Retrofit) component.retrofit.get());
          // ExitCoordinator resolves the vpn repository, ApkUpdateManager, BooleanControl and
          // LogUploader, so building it builds the full update chain from case 111.
          case 123: return new ExitCoordinator((VpnRepository) component.vpnRepository.get(), (ApkUpdateManager) component.apkUpdateManager.get(), (BooleanControl) component.booleanControl.get(), (LogUploader) component.logUploader.get());
          case 124: return new PanelRepository((PanelApiService) component.panelApiService.get(), (Gson) component.gson.get());
          // SecureStore is wrapped in DoubleCheck.lazy here, unlike the many other cases that read
          // it eagerly. It is resolved on the Lazy's first get().
          case 125: return new CentralRepository((CentralApiService) component.centralApiService.get(), (Gson) component.gson.get(), DoubleCheck.lazy(component.secureStore));
          case 126: return new LogoYFondoDeTmdb((CatalogCacheDao) component.catalogCacheDao.get(), (TmdbService) component.tmdbService.get());
          case 127: return new DiscoveryRepository((CatalogCacheDao) component.catalogCacheDao.get(), (RecientesDelCatalogo) component.recientesDelCatalogo.get());
          case 128: return new TmdbPreloadScheduler(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule));
          case 129: return new FileCacheStore(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule));
          // RecuentoDelCatalogo reads BackgroundSyncManager eagerly. Unlike MarcaDelCatalogo in
          // case 33, it builds the sync manager and its twelve inputs at construction.
          case 130: return new RecuentoDelCatalogo((CatalogCacheDao) component.catalogCacheDao.get(), (BackgroundSyncManager) component.backgroundSyncManager.get(), ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule));
          case 131: return new ChannelTracker();
          case 132: return new WatchTimePreferences(ApplicationContextModule_ProvideContextFactory.provideContext(component.appContextModule), (UserSettings) component.userSettings.get());
          case 133: return new RetiradoDelCatalogo((UpstreamRepository) component.upstreamRepository.get(), (CatalogCacheDao) component.catalogCacheDao.get());
          case 134: return new NormalizacionPendiente((CatalogCacheDao) component.catalogCacheDao.get());
        }
        // Indexes 135 to 199 match no case in this block, and this break sends them to the
        // AssertionError.
        break;
    }
    // Reached for any index outside 0 to 134. For 150, 150 / 100 = 1, but no inner case matches.
    // For 250, 250 / 100 = 2 matches no outer case. For -150, -150 / 100 = -1 likewise matches
    // none. The index becomes the error message, so the failing number shows in the error.
    throw new AssertionError(index);
  }
}
