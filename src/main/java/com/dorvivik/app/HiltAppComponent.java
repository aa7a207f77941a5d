/*
 * Builds the application-wide object graph and hands objects out from it. The constructor assigns
 * one provider per binding, each made from this component and a binding number. The accessor
 * methods and injectDorviVikApp then read objects through those providers. Four fields begin as
 * empty DelegateFactory instances and get their delegates partway through the constructor, so the
 * order of the constructor's steps matters. Child scopes are reached through
 * retainedComponentBuilder and serviceComponentBuilder, and each call creates a new builder.
 */
package com.dorvivik.app;

import android.support.v4.media.session.ComponentProviders;

import app.render.ViewHolderDispatch;
import app.catalog.CatalogIndexRepository;
import com.dorvivik.core.network.UpstreamRepository;
import com.dorvivik.core.network.cache.CatalogCacheDao;
import com.dorvivik.core.network.cache.UserDataMigrator;
import com.dorvivik.core.network.panel.broadcasts.BroadcastRepository;
import com.dorvivik.core.network.telemetry.InstallReportUploader;
import com.dorvivik.core.network.telemetry.LogUploader;
import com.dorvivik.core.network.tmdb.RepasoDeLogosTmdb;
import com.dorvivik.core.network.tmdb.TmdbService;
import com.dorvivik.core.network.update.SalidaDeActualizaciones;
import com.dorvivik.core.network.update.UpdateRepository;
import com.dorvivik.core.network.weather.WeatherRepository;
import app.devicekey.SecureStore;
import app.devicekey.UpstreamConfigLoader;
import app.vpn.BooleanControl;
import app.telemetry.EventQueue;
import app.ui.ActivityRetainedComponentBuilderImpl;
import app.update.UpdateStateHolder2;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import java.util.Set;

/**
 * Application-wide dependency graph. Every binding is reached through a Provider field built in
 * the constructor. The accessors and injectDorviVikApp only call get() on those fields, so
 * each object is built on its first request, not when this component is created.
 */
public final class HiltAppComponent extends SingletonComponentBase {
  /**
   * Set by the field initializer, which runs before the constructor body, so it already holds this
   * when the providers are created. retainedComponentBuilder passes it to each new
   * retained-component builder.
   */
  public final HiltAppComponent selfComponent = this;

  /**
   * Assigned as the constructor's first step, before any provider is handed this.
   */
  public final ApplicationContextModule appContextModule;

  /**
   * Each field wraps the binding whose number is passed in the constructor, under the name that
   * ComponentProvider reads it by.
   */
  public final Provider catalogCacheDatabase;
  /**
   * Gets binding 0, while catalogCacheDatabase, declared and created just before it, gets 1. The
   * binding number decides what a provider builds, not the order of declaration or creation.
   */
  public final Provider catalogCacheDao;
  public final Provider secureStore;
  public final Provider gson;
  public final Provider sessionTokenProvider;
  public final Provider configRepository;
  public final Provider vpnStateHolder;
  public final Provider configParser;
  public final Provider tunnelManager;
  /**
   * One of four DelegateFactory fields, with deviceIdentity, puertaDelPanel and upstreamRepository. Each
   * starts empty and gets its real provider later in the constructor. This lets bindings that
   * depend on each other in a cycle hold a provider before its target can be built.
   */
  public final DelegateFactory httpClient;
  /**
   * These three are created in the constructor with binding numbers 17, 16 and 15, in that order.
   * The puerta, panel and central pairs follow the same descending pattern.
   */
  public final Provider vpnPoolRetrofit;
  public final Provider vpnEndpointsApiService;
  public final Provider vpnPoolRepository;
  public final Provider puertaRetrofit;
  public final Provider puertaApiService;
  public final DelegateFactory deviceIdentity;
  public final Provider keyAttestation;
  public final Provider retrofit;
  public final Provider avisosApiService;
  public final Provider mantenimientosRepository;
  public final Provider eventQueue;
  public final Provider avisosRepository;
  public final Provider panelRetrofit;
  public final Provider panelApiService;
  public final Provider centralRetrofit;
  public final Provider centralApiService;
  /**
   * The last of the four DelegateFactory fields to be wired, right after httpClient.
   */
  public final DelegateFactory upstreamRepository;
  public final Provider accountInfoRepository;
  public final Provider epgXmltvParser;
  public final Provider epgRepository;
  public final Provider userSettings;
  public final Provider clasificacionDelCatalogo;
  public final Provider recientesDelCatalogo;
  public final Provider imageCacheManager;
  public final Provider epgGuideStore;
  public final Provider userDataDatabase;
  public final Provider watchHistoryDao;
  public final Provider continueListDao;
  public final Provider seriesConNovedades;
  public final Provider memoriaDeCopias;
  public final Provider backgroundSyncManager;
  public final Provider marcaDelCatalogo;
  public final Provider seguridadRetrofit;
  public final Provider seguridadApiService;
  public final Provider signatureReader;
  public final Provider rutasDelPanel;
  public final Provider retoDelPanel;
  public final Provider panelConfigSupport;
  /**
   * The first DelegateFactory field to receive its delegate, which is set right after
   * panelConfigRepository is created and before the tunnel, VPN and device-identity providers.
   */
  public final DelegateFactory puertaDelPanel;
  public final Provider panelConfigRepository;
  /**
   * Built with DoubleCheck directly instead of ComponentProviders.create, as are bearerInterceptor
   * and upstreamConfigLoader. Each of these three yields a single instance for the component's
   * life, created once even when get() is called from several threads.
   */
  public final Provider comprobacionDelTunel;
  public final Provider vpnRepository;
  public final Provider deviceIdentitySource;
  public final Provider bearerInterceptor;
  public final Provider networkHealthReporter;
  /**
   * Binding 54, created just after its companion networkHealthReporter (55) and before httpClient
   * gets its delegate.
   */
  public final Provider etvNetworkHealthDetector;
  public final Provider upstreamConfigLoader;
  public final Provider booleanControl;
  public final Provider broadcastApiService;
  public final Provider broadcastRepository;
  public final Provider fuenteDeTmdb;
  public final Provider tmdbService;
  public final Provider epgCatalogCoordinator;
  public final Provider marcaBlancaApiService;
  public final Provider marcaBlancaDelPanel;
  public final Provider whiteLabelController;
  public final Provider topApiService;
  public final Provider topPorElPanel;
  public final Provider topDelCatalogo;
  public final Provider topCatalogHolder;
  public final Provider userDataMigrator;
  public final Provider legacyCachePurger;
  public final Provider catalogIndexRepository;
  public final Provider repasoDeLogosTmdb;
  public final Provider logIngestApi;
  public final Provider clientIdLoader;
  public final Provider logUploader;
  public final Provider installReportUploader;
  public final Provider userPreferences;
  public final Provider geocodingRetrofit;
  public final Provider openMeteoGeocodingService;
  public final Provider forecastRetrofit;
  public final Provider openMeteoForecastService;
  public final Provider weatherRepository;
  public final Provider salidaDeActualizaciones;
  public final Provider updateRepository;
  public final Provider updateStateHolder2;
  public final Provider inactivityMonitor;
  public final Provider parentalPinStore;
  public final Provider pinLockManager;
  public final Provider textSizePrefs;
  public final Provider booleanHolder;
  public final Provider fichasQueFallan;
  public final Provider backgroundCatalogCacher;
  public final Provider searchHistoryStore;
  public final Provider playerHttpClient;
  public final Provider cargadores;
  public final Provider lecturasDelAparato;
  public final Provider sondasDeVerdad;
  public final Provider diagnosticoApiService;
  public final Provider diagnosticoAlPanel;
  public final Provider firstRunFlag;
  public final Provider diagnostico;
  public final Provider portadaStore;
  public final Provider renovacionApiService;
  public final Provider renovacionRepository;
  public final Provider accountDataCleaner;
  public final Provider devicesRetrofit;
  public final Provider devicesApiService;
  public final Provider devicesRepository;
  public final Provider downloadStateHolder;
  public final Provider updateDownloader;
  public final Provider updateInstaller;
  public final Provider apkInstaller;
  public final Provider installPermissionGate;
  public final Provider etvReporteDeInstalacion;
  public final Provider apkUpdateManager;
  public final Provider accountResetter;
  public final Provider installPermissionRegistrar;
  public final Provider marcasDelCatalogo;
  public final Provider lineaApiService;
  public final Provider lineaPorElPanel;
  public final Provider accountChecker;
  public final Provider exitCoordinator;
  public final Provider panelRepository;
  public final Provider centralRepository;
  public final Provider logoYFondoDeTmdb;
  public final Provider discoveryRepository;
  public final Provider tmdbPreloadScheduler;
  public final Provider fileCacheStore;
  public final Provider recuentoDelCatalogo;
  public final Provider channelTracker;
  public final Provider watchTimePreferences;
  public final Provider retiradoDelCatalogo;
  public final Provider normalizacionPendiente;

  /**
   * The wiring needs this order. Each DelegateFactory is constructed before the providers that
   * follow it. setDelegate runs for puertaDelPanel, then deviceIdentity, then httpClient, then
   * upstreamRepository, and each runs only after the plain providers listed before it. A get() on
   * one of these four before its setDelegate step throws IllegalStateException.
   */
  public HiltAppComponent(ApplicationContextModule applicationContextModuleParam) {
    this.appContextModule = applicationContextModuleParam;
    this.catalogCacheDatabase = ComponentProviders.create(this, 1);
    this.catalogCacheDao = ComponentProviders.create(this, 0);
    this.secureStore = ComponentProviders.create(this, 6);
    this.gson = ComponentProviders.create(this, 7);
    this.sessionTokenProvider = ComponentProviders.create(this, 5);
    this.configRepository = ComponentProviders.create(this, 11);
    this.vpnStateHolder = ComponentProviders.create(this, 12);
    this.configParser = ComponentProviders.create(this, 13);
    this.tunnelManager = ComponentProviders.create(this, 14);
    // Stays without a delegate until bearerInterceptor and the network-health providers exist.
    // Providers created in between may hold this field but cannot call get() on it yet.
    this.httpClient = new DelegateFactory<>();
    this.vpnPoolRetrofit = ComponentProviders.create(this, 17);
    this.vpnEndpointsApiService = ComponentProviders.create(this, 16);
    this.vpnPoolRepository = ComponentProviders.create(this, 15);
    this.puertaRetrofit = ComponentProviders.create(this, 20);
    this.puertaApiService = ComponentProviders.create(this, 19);
    this.deviceIdentity = new DelegateFactory<>();
    this.keyAttestation = ComponentProviders.create(this, 21);
    this.retrofit = ComponentProviders.create(this, 24);
    this.avisosApiService = ComponentProviders.create(this, 23);
    this.mantenimientosRepository = ComponentProviders.create(this, 25);
    this.eventQueue = ComponentProviders.create(this, 26);
    this.avisosRepository = ComponentProviders.create(this, 22);
    this.panelRetrofit = ComponentProviders.create(this, 29);
    this.panelApiService = ComponentProviders.create(this, 28);
    this.centralRetrofit = ComponentProviders.create(this, 31);
    this.centralApiService = ComponentProviders.create(this, 30);
    // Stays empty until the constructor's final setDelegate call, which comes right after
    // httpClient is wired.
    this.upstreamRepository = new DelegateFactory<>();
    this.accountInfoRepository = ComponentProviders.create(this, 32);
    this.epgXmltvParser = ComponentProviders.create(this, 36);
    this.epgRepository = ComponentProviders.create(this, 35);
    this.userSettings = ComponentProviders.create(this, 37);
    this.clasificacionDelCatalogo = ComponentProviders.create(this, 38);
    this.recientesDelCatalogo = ComponentProviders.create(this, 39);
    this.imageCacheManager = ComponentProviders.create(this, 41);
    this.epgGuideStore = ComponentProviders.create(this, 40);
    this.userDataDatabase = ComponentProviders.create(this, 44);
    this.watchHistoryDao = ComponentProviders.create(this, 43);
    this.continueListDao = ComponentProviders.create(this, 45);
    this.seriesConNovedades = ComponentProviders.create(this, 42);
    this.memoriaDeCopias = ComponentProviders.create(this, 46);
    this.backgroundSyncManager = ComponentProviders.create(this, 34);
    this.marcaDelCatalogo = ComponentProviders.create(this, 33);
    this.seguridadRetrofit = ComponentProviders.create(this, 49);
    this.seguridadApiService = ComponentProviders.create(this, 48);
    this.signatureReader = ComponentProviders.create(this, 50);
    this.rutasDelPanel = ComponentProviders.create(this, 52);
    this.retoDelPanel = ComponentProviders.create(this, 51);
    this.panelConfigSupport = ComponentProviders.create(this, 47);
    this.puertaDelPanel = new DelegateFactory<>();
    this.panelConfigRepository = ComponentProviders.create(this, 27);
    // Cyclic bindings get their delegates once their dependencies exist.
    DelegateFactory.setDelegate(puertaDelPanel, DoubleCheck.provider(new ComponentProvider(this, 18)));
    // The first provider created once puertaDelPanel has its delegate.
    this.comprobacionDelTunel = DoubleCheck.provider(new ComponentProvider(this, 53));
    this.vpnRepository = ComponentProviders.create(this, 10);
    this.deviceIdentitySource = ComponentProviders.create(this, 9);
    // deviceIdentity is wired only after vpnRepository and deviceIdentitySource exist. Each DelegateFactory accepts
    // setDelegate once; a second call throws.
    DelegateFactory.setDelegate(deviceIdentity, DoubleCheck.provider(new ComponentProvider(this, 8)));
    // Created after deviceIdentity is wired and before httpClient is, so it sits between two of
    // the cyclic wiring steps.
    this.bearerInterceptor = DoubleCheck.provider(new ComponentProvider(this, 4));
    this.networkHealthReporter = ComponentProviders.create(this, 55);
    this.etvNetworkHealthDetector = ComponentProviders.create(this, 54);
    // httpClient takes binding 3 and upstreamRepository takes binding 2, wired in that order. Both
    // delegates are DoubleCheck-wrapped ComponentProvider instances, so from here on each returns
    // one shared object.
    DelegateFactory.setDelegate(httpClient, DoubleCheck.provider(new ComponentProvider(this, 3)));
    DelegateFactory.setDelegate(upstreamRepository, DoubleCheck.provider(new ComponentProvider(this, 2)));
    // Binding 56, held by DoubleCheck, is what credentialsProvider() returns, so that accessor
    // gives the same loader on every call.
    this.upstreamConfigLoader = DoubleCheck.provider(new ComponentProvider(this, 56));
    // From this point on, no field is a DelegateFactory or built with DoubleCheck. Each comes
    // straight from ComponentProviders.create.
    this.booleanControl = ComponentProviders.create(this, 57);
    this.broadcastApiService = ComponentProviders.create(this, 59);
    this.broadcastRepository = ComponentProviders.create(this, 58);
    this.fuenteDeTmdb = ComponentProviders.create(this, 61);
    this.tmdbService = ComponentProviders.create(this, 60);
    this.epgCatalogCoordinator = ComponentProviders.create(this, 62);
    this.marcaBlancaApiService = ComponentProviders.create(this, 65);
    this.marcaBlancaDelPanel = ComponentProviders.create(this, 64);
    this.whiteLabelController = ComponentProviders.create(this, 63);
    this.topApiService = ComponentProviders.create(this, 69);
    this.topPorElPanel = ComponentProviders.create(this, 68);
    this.topDelCatalogo = ComponentProviders.create(this, 67);
    this.topCatalogHolder = ComponentProviders.create(this, 66);
    this.userDataMigrator = ComponentProviders.create(this, 70);
    this.legacyCachePurger = ComponentProviders.create(this, 71);
    this.catalogIndexRepository = ComponentProviders.create(this, 72);
    this.repasoDeLogosTmdb = ComponentProviders.create(this, 73);
    this.logIngestApi = ComponentProviders.create(this, 75);
    this.clientIdLoader = ComponentProviders.create(this, 76);
    this.logUploader = ComponentProviders.create(this, 74);
    this.installReportUploader = ComponentProviders.create(this, 77);
    this.userPreferences = ComponentProviders.create(this, 79);
    this.geocodingRetrofit = ComponentProviders.create(this, 81);
    this.openMeteoGeocodingService = ComponentProviders.create(this, 80);
    this.forecastRetrofit = ComponentProviders.create(this, 83);
    this.openMeteoForecastService = ComponentProviders.create(this, 82);
    this.weatherRepository = ComponentProviders.create(this, 78);
    this.salidaDeActualizaciones = ComponentProviders.create(this, 85);
    this.updateRepository = ComponentProviders.create(this, 84);
    this.updateStateHolder2 = ComponentProviders.create(this, 86);
    this.inactivityMonitor = ComponentProviders.create(this, 87);
    this.parentalPinStore = ComponentProviders.create(this, 89);
    this.pinLockManager = ComponentProviders.create(this, 88);
    this.textSizePrefs = ComponentProviders.create(this, 90);
    this.booleanHolder = ComponentProviders.create(this, 91);
    this.fichasQueFallan = ComponentProviders.create(this, 95);
    this.backgroundCatalogCacher = ComponentProviders.create(this, 94);
    this.searchHistoryStore = ComponentProviders.create(this, 96);
    this.playerHttpClient = ComponentProviders.create(this, 98);
    this.cargadores = ComponentProviders.create(this, 97);
    this.lecturasDelAparato = ComponentProviders.create(this, 101);
    this.sondasDeVerdad = ComponentProviders.create(this, 100);
    this.diagnosticoApiService = ComponentProviders.create(this, 103);
    this.diagnosticoAlPanel = ComponentProviders.create(this, 102);
    this.firstRunFlag = ComponentProviders.create(this, 104);
    this.diagnostico = ComponentProviders.create(this, 99);
    this.portadaStore = ComponentProviders.create(this, 105);
    this.renovacionApiService = ComponentProviders.create(this, 107);
    this.renovacionRepository = ComponentProviders.create(this, 106);
    this.accountDataCleaner = ComponentProviders.create(this, 93);
    this.devicesRetrofit = ComponentProviders.create(this, 110);
    this.devicesApiService = ComponentProviders.create(this, 109);
    this.devicesRepository = ComponentProviders.create(this, 108);
    this.downloadStateHolder = ComponentProviders.create(this, 112);
    this.updateDownloader = ComponentProviders.create(this, 113);
    this.updateInstaller = ComponentProviders.create(this, 114);
    this.apkInstaller = ComponentProviders.create(this, 115);
    this.installPermissionGate = ComponentProviders.create(this, 116);
    this.etvReporteDeInstalacion = ComponentProviders.create(this, 117);
    this.apkUpdateManager = ComponentProviders.create(this, 111);
    this.accountResetter = ComponentProviders.create(this, 92);
    this.installPermissionRegistrar = ComponentProviders.create(this, 118);
    this.marcasDelCatalogo = ComponentProviders.create(this, 119);
    this.lineaApiService = ComponentProviders.create(this, 122);
    this.lineaPorElPanel = ComponentProviders.create(this, 121);
    this.accountChecker = ComponentProviders.create(this, 120);
    this.exitCoordinator = ComponentProviders.create(this, 123);
    this.panelRepository = ComponentProviders.create(this, 124);
    this.centralRepository = ComponentProviders.create(this, 125);
    this.logoYFondoDeTmdb = ComponentProviders.create(this, 126);
    this.discoveryRepository = ComponentProviders.create(this, 127);
    this.tmdbPreloadScheduler = ComponentProviders.create(this, 128);
    this.fileCacheStore = ComponentProviders.create(this, 129);
    this.recuentoDelCatalogo = ComponentProviders.create(this, 130);
    this.channelTracker = ComponentProviders.create(this, 131);
    this.watchTimePreferences = ComponentProviders.create(this, 132);
    this.retiradoDelCatalogo = ComponentProviders.create(this, 133);
    // 134 is the highest binding number. Counting the four delegates and the three DoubleCheck
    // lines, each number from 0 through 134 is passed exactly once in this constructor.
    this.normalizacionPendiente = ComponentProviders.create(this, 134);
  }

  @Override
  public final BroadcastRepository broadcastRepository() {
    // Each accessor reads from a raw Provider and casts the result. A binding that yields another
    // type fails at the cast with ClassCastException.
    return (BroadcastRepository) broadcastRepository.get();
  }

  @Override
  public final CatalogCacheDao cacheDao() {
    return (CatalogCacheDao) catalogCacheDao.get();
  }

  @Override
  public final UpstreamConfigLoader credentialsProvider() {
    // The method and field names differ: credentialsProvider() is backed by upstreamConfigLoader.
    return (UpstreamConfigLoader) upstreamConfigLoader.get();
  }

  @Override
  public final Set getDisableFragmentGetContextFix() {
    // Builds nothing and returns Collections.emptySet(), which is immutable. Callers see no
    // entries, and adding to it throws UnsupportedOperationException.
    return java.util.Collections.emptySet();
  }

  @Override
  public final void injectDorviVikApp(DorviVikApp dorviVikApp) {
    // Fills nine fields of the app in this order. If a get() throws, the fields after it stay
    // unassigned. Field names differ from the bindings behind them: updateNotifier receives the
    // legacyCachePurger object and cacheWatcher receives catalogIndexRepository.
    dorviVikApp.sharedSettings = (SecureStore) secureStore.get();
    dorviVikApp.backgroundGuide = (EpgSyncer) epgCatalogCoordinator.get();
    dorviVikApp.whiteLabelBackground = (BrandingRepository) whiteLabelController.get();
    dorviVikApp.topBackground = (TopCatalogHolder) topCatalogHolder.get();
    dorviVikApp.userDataMigrator = (UserDataMigrator) userDataMigrator.get();
    dorviVikApp.imageCache = (ImageCacheManager) imageCacheManager.get();
    dorviVikApp.updateNotifier = (LegacyCachePurger) legacyCachePurger.get();
    dorviVikApp.logQueue = (EventQueue) eventQueue.get();
    dorviVikApp.cacheWatcher = (CatalogIndexRepository) catalogIndexRepository.get();
  }

  @Override
  public final InstallReportUploader installReportUploader() {
    return (InstallReportUploader) installReportUploader.get();
  }

  @Override
  public final LogUploader logUploader() {
    return (LogUploader) logUploader.get();
  }

  @Override
  public final BooleanControl playbackActivityStore() {
    // playbackActivityStore() is backed by booleanControl, binding 57.
    return (BooleanControl) booleanControl.get();
  }

  @Override
  public final RepasoDeLogosTmdb repasoDeLogos() {
    return (RepasoDeLogosTmdb) repasoDeLogosTmdb.get();
  }

  @Override
  public final ActivityRetainedComponentBuilder retainedComponentBuilder() {
    // Returns a new builder on each call, passing it this component through selfComponent together
    // with 7.
    return new ActivityRetainedComponentBuilderImpl(selfComponent, 7);
  }

  @Override
  public final SalidaDeActualizaciones salidaDeActualizaciones() {
    return (SalidaDeActualizaciones) salidaDeActualizaciones.get();
  }

  @Override
  public final ServiceComponentBuilder serviceComponentBuilder() {
    // Returns a new ViewHolderDispatch on each call. Unlike retainedComponentBuilder, it is given
    // no reference to this component, only its two constructor arguments.
    return new ViewHolderDispatch(6, '\0');
  }

  @Override
  public final TmdbService tmdbService() {
    return (TmdbService) tmdbService.get();
  }

  @Override
  public final UpdateRepository updateRepository() {
    return (UpdateRepository) updateRepository.get();
  }

  @Override
  public final UpdateStateHolder2 updateStateHolder() {
    return (UpdateStateHolder2) updateStateHolder2.get();
  }

  @Override
  public final UpstreamRepository upstreamRepository() {
    // Reads through the DelegateFactory. Because that delegate is a DoubleCheck, every call
    // returns the same UpstreamRepository instance.
    return (UpstreamRepository) upstreamRepository.get();
  }

  @Override
  public final WeatherRepository weatherRepository() {
    // As with the other accessors backed by ComponentProviders.create, whether this returns a
    // shared or a fresh object depends on the provider made for binding 78.
    return (WeatherRepository) weatherRepository.get();
  }
}
