package com.dorvivik.app;

import android.support.v4.media.session.ComponentProviders;

import builders.ViewModelComponentBuilderImpl7;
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
import devicekey.CredentialsProvider;
import devicekey.SecureStore;
import fragmentfix.AccountWipeCoordinator;
import fragmentfix.FragmentFixRegistry;
import playback.PlaybackActivityStore;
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
   * Alias of this instance that is handed to child builders. It is set by a field initializer, so
   * it is already non-null when the constructor body runs.
   */
  public final HiltAppComponent selfComponent = this;

  /**
   * Assigned before any provider is created, so it is set by the time any binding can be
   * requested.
   */
  public final ApplicationContextModule appContextModule;

  /**
   * Each field wraps the binding whose number is passed in the constructor. The number in a field
   * name does not always match that number: cacheDaoProvider uses 0, secureStoreProvider 6,
   * eventQueueProvider 26 and imageCacheManagerProvider 41. Read the constructor, not the name.
   */
  public final Provider binding1Provider;
  public final Provider cacheDaoProvider;
  public final Provider secureStoreProvider;
  public final Provider binding7Provider;
  public final Provider binding5Provider;
  public final Provider binding11Provider;
  public final Provider binding12Provider;
  public final Provider binding13Provider;
  public final Provider binding14Provider;
  /**
   * One of four DelegateFactory fields, with binding8, binding18 and upstreamRepository. Each
   * starts empty and gets its real provider later in the constructor. This lets bindings that
   * depend on each other in a cycle hold a provider before its target can be built.
   */
  public final DelegateFactory binding3Provider;
  public final Provider binding17Provider;
  public final Provider binding16Provider;
  public final Provider binding15Provider;
  public final Provider binding20Provider;
  public final Provider binding19Provider;
  public final DelegateFactory binding8Provider;
  public final Provider binding21Provider;
  public final Provider binding24Provider;
  public final Provider binding23Provider;
  public final Provider binding25Provider;
  public final Provider eventQueueProvider;
  public final Provider binding22Provider;
  public final Provider binding29Provider;
  public final Provider binding28Provider;
  public final Provider binding31Provider;
  public final Provider binding30Provider;
  public final DelegateFactory upstreamRepositoryProvider;
  public final Provider binding32Provider;
  public final Provider binding36Provider;
  public final Provider binding35Provider;
  public final Provider binding37Provider;
  public final Provider binding38Provider;
  public final Provider binding39Provider;
  public final Provider imageCacheManagerProvider;
  public final Provider binding40Provider;
  public final Provider binding44Provider;
  public final Provider binding43Provider;
  public final Provider binding45Provider;
  public final Provider binding42Provider;
  public final Provider binding46Provider;
  public final Provider binding34Provider;
  public final Provider binding33Provider;
  public final Provider binding49Provider;
  public final Provider binding48Provider;
  public final Provider binding50Provider;
  public final Provider binding52Provider;
  public final Provider binding51Provider;
  public final Provider binding47Provider;
  public final DelegateFactory binding18Provider;
  public final Provider binding27Provider;
  public final Provider binding53Provider;
  public final Provider binding10Provider;
  public final Provider binding9Provider;
  public final Provider binding4Provider;
  public final Provider binding55Provider;
  public final Provider binding54Provider;
  public final Provider credentialsProviderProvider;
  public final Provider playbackActivityStoreProvider;
  public final Provider binding59Provider;
  public final Provider broadcastRepositoryProvider;
  public final Provider binding61Provider;
  public final Provider tmdbServiceProvider;
  public final Provider epgCatalogCoordinatorProvider;
  public final Provider binding65Provider;
  public final Provider binding64Provider;
  public final Provider whiteLabelControllerProvider;
  public final Provider binding69Provider;
  public final Provider binding68Provider;
  public final Provider binding67Provider;
  public final Provider topCatalogHolderProvider;
  public final Provider userDataMigratorProvider;
  public final Provider legacyCachePurgerProvider;
  public final Provider catalogIndexRepositoryProvider;
  public final Provider repasoDeLogosTmdbProvider;
  public final Provider binding75Provider;
  public final Provider binding76Provider;
  public final Provider logUploaderProvider;
  public final Provider installReportUploaderProvider;
  public final Provider binding79Provider;
  public final Provider binding81Provider;
  public final Provider binding80Provider;
  public final Provider binding83Provider;
  public final Provider binding82Provider;
  public final Provider weatherRepositoryProvider;
  public final Provider salidaDeActualizacionesProvider;
  public final Provider updateRepositoryProvider;
  public final Provider updateStateHolderProvider;
  public final Provider binding87Provider;
  public final Provider binding89Provider;
  public final Provider binding88Provider;
  public final Provider binding90Provider;
  public final Provider binding91Provider;
  public final Provider binding95Provider;
  public final Provider binding94Provider;
  public final Provider binding96Provider;
  public final Provider binding98Provider;
  public final Provider binding97Provider;
  public final Provider binding101Provider;
  public final Provider binding100Provider;
  public final Provider binding103Provider;
  public final Provider binding102Provider;
  public final Provider binding104Provider;
  public final Provider binding99Provider;
  public final Provider binding105Provider;
  public final Provider binding107Provider;
  public final Provider binding106Provider;
  public final Provider binding93Provider;
  public final Provider binding110Provider;
  public final Provider binding109Provider;
  public final Provider binding108Provider;
  public final Provider binding112Provider;
  public final Provider binding113Provider;
  public final Provider binding114Provider;
  public final Provider binding115Provider;
  public final Provider binding116Provider;
  public final Provider binding117Provider;
  public final Provider binding111Provider;
  public final Provider binding92Provider;
  public final Provider binding118Provider;
  public final Provider binding119Provider;
  public final Provider binding122Provider;
  public final Provider binding121Provider;
  public final Provider binding120Provider;
  public final Provider binding123Provider;
  public final Provider binding124Provider;
  public final Provider binding125Provider;
  public final Provider binding126Provider;
  public final Provider binding127Provider;
  public final Provider binding128Provider;
  public final Provider binding129Provider;
  public final Provider binding130Provider;
  public final Provider binding131Provider;
  public final Provider binding132Provider;
  public final Provider binding133Provider;
  public final Provider binding134Provider;

  /**
   * Every field is final, so each must be assigned here exactly once. A new binding needs a field
   * and a creation line. If it takes part in a cycle, it also needs a DelegateFactory placeholder
   * and a later setDelegate call, following the pattern below.
   */
  public HiltAppComponent(ApplicationContextModule applicationContextModuleParam) {
    this.appContextModule = applicationContextModuleParam;
    this.binding1Provider = ComponentProviders.create(this, 1);
    this.cacheDaoProvider = ComponentProviders.create(this, 0);
    this.secureStoreProvider = ComponentProviders.create(this, 6);
    this.binding7Provider = ComponentProviders.create(this, 7);
    this.binding5Provider = ComponentProviders.create(this, 5);
    this.binding11Provider = ComponentProviders.create(this, 11);
    this.binding12Provider = ComponentProviders.create(this, 12);
    this.binding13Provider = ComponentProviders.create(this, 13);
    this.binding14Provider = ComponentProviders.create(this, 14);
    // Placeholder only. Calling get() on a DelegateFactory before setDelegate throws
    // IllegalStateException, so nothing may request binding 3 until its delegate is set further
    // down.
    this.binding3Provider = new DelegateFactory<>();
    this.binding17Provider = ComponentProviders.create(this, 17);
    this.binding16Provider = ComponentProviders.create(this, 16);
    this.binding15Provider = ComponentProviders.create(this, 15);
    this.binding20Provider = ComponentProviders.create(this, 20);
    this.binding19Provider = ComponentProviders.create(this, 19);
    this.binding8Provider = new DelegateFactory<>();
    this.binding21Provider = ComponentProviders.create(this, 21);
    this.binding24Provider = ComponentProviders.create(this, 24);
    this.binding23Provider = ComponentProviders.create(this, 23);
    this.binding25Provider = ComponentProviders.create(this, 25);
    this.eventQueueProvider = ComponentProviders.create(this, 26);
    this.binding22Provider = ComponentProviders.create(this, 22);
    this.binding29Provider = ComponentProviders.create(this, 29);
    this.binding28Provider = ComponentProviders.create(this, 28);
    this.binding31Provider = ComponentProviders.create(this, 31);
    this.binding30Provider = ComponentProviders.create(this, 30);
    this.upstreamRepositoryProvider = new DelegateFactory<>();
    this.binding32Provider = ComponentProviders.create(this, 32);
    this.binding36Provider = ComponentProviders.create(this, 36);
    this.binding35Provider = ComponentProviders.create(this, 35);
    this.binding37Provider = ComponentProviders.create(this, 37);
    this.binding38Provider = ComponentProviders.create(this, 38);
    this.binding39Provider = ComponentProviders.create(this, 39);
    this.imageCacheManagerProvider = ComponentProviders.create(this, 41);
    this.binding40Provider = ComponentProviders.create(this, 40);
    this.binding44Provider = ComponentProviders.create(this, 44);
    this.binding43Provider = ComponentProviders.create(this, 43);
    this.binding45Provider = ComponentProviders.create(this, 45);
    this.binding42Provider = ComponentProviders.create(this, 42);
    this.binding46Provider = ComponentProviders.create(this, 46);
    this.binding34Provider = ComponentProviders.create(this, 34);
    this.binding33Provider = ComponentProviders.create(this, 33);
    this.binding49Provider = ComponentProviders.create(this, 49);
    this.binding48Provider = ComponentProviders.create(this, 48);
    this.binding50Provider = ComponentProviders.create(this, 50);
    this.binding52Provider = ComponentProviders.create(this, 52);
    this.binding51Provider = ComponentProviders.create(this, 51);
    this.binding47Provider = ComponentProviders.create(this, 47);
    this.binding18Provider = new DelegateFactory<>();
    this.binding27Provider = ComponentProviders.create(this, 27);
    // Cyclic bindings get their delegates once their dependencies exist.
    DelegateFactory.setDelegate(binding18Provider, DoubleCheck.provider(new ComponentProvider(this, 18)));
    // DoubleCheck makes binding 53 scoped. The first get() builds it under a lock, and every later
    // call returns that same instance for the life of this component.
    this.binding53Provider = DoubleCheck.provider(new ComponentProvider(this, 53));
    this.binding10Provider = ComponentProviders.create(this, 10);
    this.binding9Provider = ComponentProviders.create(this, 9);
    // binding8 is wired only after binding10 and binding9 exist. Each DelegateFactory accepts
    // setDelegate once; a second call throws.
    DelegateFactory.setDelegate(binding8Provider, DoubleCheck.provider(new ComponentProvider(this, 8)));
    this.binding4Provider = DoubleCheck.provider(new ComponentProvider(this, 4));
    this.binding55Provider = ComponentProviders.create(this, 55);
    this.binding54Provider = ComponentProviders.create(this, 54);
    // Binding 3 and the upstream repository, bound as number 2, are the last cycles closed. Both
    // get() paths fail until these two lines have run.
    DelegateFactory.setDelegate(binding3Provider, DoubleCheck.provider(new ComponentProvider(this, 3)));
    DelegateFactory.setDelegate(upstreamRepositoryProvider, DoubleCheck.provider(new ComponentProvider(this, 2)));
    // Scoped like the cyclic bindings, so every consumer in this component shares one
    // CredentialsProvider.
    this.credentialsProviderProvider = DoubleCheck.provider(new ComponentProvider(this, 56));
    // From here on, bindings come straight from ComponentProviders.create without DelegateFactory
    // or DoubleCheck. Whether they return a fresh object per get() depends on that factory, not on
    // this class.
    this.playbackActivityStoreProvider = ComponentProviders.create(this, 57);
    this.binding59Provider = ComponentProviders.create(this, 59);
    this.broadcastRepositoryProvider = ComponentProviders.create(this, 58);
    this.binding61Provider = ComponentProviders.create(this, 61);
    this.tmdbServiceProvider = ComponentProviders.create(this, 60);
    this.epgCatalogCoordinatorProvider = ComponentProviders.create(this, 62);
    this.binding65Provider = ComponentProviders.create(this, 65);
    this.binding64Provider = ComponentProviders.create(this, 64);
    this.whiteLabelControllerProvider = ComponentProviders.create(this, 63);
    this.binding69Provider = ComponentProviders.create(this, 69);
    this.binding68Provider = ComponentProviders.create(this, 68);
    this.binding67Provider = ComponentProviders.create(this, 67);
    this.topCatalogHolderProvider = ComponentProviders.create(this, 66);
    this.userDataMigratorProvider = ComponentProviders.create(this, 70);
    this.legacyCachePurgerProvider = ComponentProviders.create(this, 71);
    this.catalogIndexRepositoryProvider = ComponentProviders.create(this, 72);
    this.repasoDeLogosTmdbProvider = ComponentProviders.create(this, 73);
    this.binding75Provider = ComponentProviders.create(this, 75);
    this.binding76Provider = ComponentProviders.create(this, 76);
    this.logUploaderProvider = ComponentProviders.create(this, 74);
    this.installReportUploaderProvider = ComponentProviders.create(this, 77);
    this.binding79Provider = ComponentProviders.create(this, 79);
    this.binding81Provider = ComponentProviders.create(this, 81);
    this.binding80Provider = ComponentProviders.create(this, 80);
    this.binding83Provider = ComponentProviders.create(this, 83);
    this.binding82Provider = ComponentProviders.create(this, 82);
    this.weatherRepositoryProvider = ComponentProviders.create(this, 78);
    this.salidaDeActualizacionesProvider = ComponentProviders.create(this, 85);
    this.updateRepositoryProvider = ComponentProviders.create(this, 84);
    this.updateStateHolderProvider = ComponentProviders.create(this, 86);
    this.binding87Provider = ComponentProviders.create(this, 87);
    this.binding89Provider = ComponentProviders.create(this, 89);
    this.binding88Provider = ComponentProviders.create(this, 88);
    this.binding90Provider = ComponentProviders.create(this, 90);
    this.binding91Provider = ComponentProviders.create(this, 91);
    this.binding95Provider = ComponentProviders.create(this, 95);
    this.binding94Provider = ComponentProviders.create(this, 94);
    this.binding96Provider = ComponentProviders.create(this, 96);
    this.binding98Provider = ComponentProviders.create(this, 98);
    this.binding97Provider = ComponentProviders.create(this, 97);
    this.binding101Provider = ComponentProviders.create(this, 101);
    this.binding100Provider = ComponentProviders.create(this, 100);
    this.binding103Provider = ComponentProviders.create(this, 103);
    this.binding102Provider = ComponentProviders.create(this, 102);
    this.binding104Provider = ComponentProviders.create(this, 104);
    this.binding99Provider = ComponentProviders.create(this, 99);
    this.binding105Provider = ComponentProviders.create(this, 105);
    this.binding107Provider = ComponentProviders.create(this, 107);
    this.binding106Provider = ComponentProviders.create(this, 106);
    this.binding93Provider = ComponentProviders.create(this, 93);
    this.binding110Provider = ComponentProviders.create(this, 110);
    this.binding109Provider = ComponentProviders.create(this, 109);
    this.binding108Provider = ComponentProviders.create(this, 108);
    this.binding112Provider = ComponentProviders.create(this, 112);
    this.binding113Provider = ComponentProviders.create(this, 113);
    this.binding114Provider = ComponentProviders.create(this, 114);
    this.binding115Provider = ComponentProviders.create(this, 115);
    this.binding116Provider = ComponentProviders.create(this, 116);
    this.binding117Provider = ComponentProviders.create(this, 117);
    this.binding111Provider = ComponentProviders.create(this, 111);
    this.binding92Provider = ComponentProviders.create(this, 92);
    this.binding118Provider = ComponentProviders.create(this, 118);
    this.binding119Provider = ComponentProviders.create(this, 119);
    this.binding122Provider = ComponentProviders.create(this, 122);
    this.binding121Provider = ComponentProviders.create(this, 121);
    this.binding120Provider = ComponentProviders.create(this, 120);
    this.binding123Provider = ComponentProviders.create(this, 123);
    this.binding124Provider = ComponentProviders.create(this, 124);
    this.binding125Provider = ComponentProviders.create(this, 125);
    this.binding126Provider = ComponentProviders.create(this, 126);
    this.binding127Provider = ComponentProviders.create(this, 127);
    this.binding128Provider = ComponentProviders.create(this, 128);
    this.binding129Provider = ComponentProviders.create(this, 129);
    this.binding130Provider = ComponentProviders.create(this, 130);
    this.binding131Provider = ComponentProviders.create(this, 131);
    this.binding132Provider = ComponentProviders.create(this, 132);
    this.binding133Provider = ComponentProviders.create(this, 133);
    this.binding134Provider = ComponentProviders.create(this, 134);
  }

  @Override
  public final BroadcastRepository broadcastRepository() {
    // The cast is unchecked. A provider whose number resolves to another type fails here with
    // ClassCastException on first use, not at construction. The same holds for every accessor
    // below.
    return (BroadcastRepository) broadcastRepositoryProvider.get();
  }

  @Override
  public final CatalogCacheDao cacheDao() {
    return (CatalogCacheDao) cacheDaoProvider.get();
  }

  @Override
  public final CredentialsProvider credentialsProvider() {
    // Scoped through DoubleCheck, so every call returns the same instance.
    return (CredentialsProvider) credentialsProviderProvider.get();
  }

  @Override
  public final Set getDisableFragmentGetContextFix() {
    int count = FragmentFixRegistry.count;
    return AccountWipeCoordinator.status;
  }

  @Override
  public final void injectDorviVikApp(DorviVikApp dorviVikApp) {
    dorviVikApp.sharedSettings = (SecureStore) secureStoreProvider.get();
    dorviVikApp.backgroundGuide = (EpgCatalogCoordinator) epgCatalogCoordinatorProvider.get();
    dorviVikApp.whiteLabelBackground = (WhiteLabelController) whiteLabelControllerProvider.get();
    dorviVikApp.topBackground = (TopCatalogHolder) topCatalogHolderProvider.get();
    dorviVikApp.userDataMigrator = (UserDataMigrator) userDataMigratorProvider.get();
    dorviVikApp.imageCache = (ImageCacheManager) imageCacheManagerProvider.get();
    dorviVikApp.updateNotifier = (LegacyCachePurger) legacyCachePurgerProvider.get();
    dorviVikApp.logQueue = (EventQueue) eventQueueProvider.get();
    dorviVikApp.cacheWatcher = (CatalogIndexRepository) catalogIndexRepositoryProvider.get();
  }

  @Override
  public final InstallReportUploader installReportUploader() {
    return (InstallReportUploader) installReportUploaderProvider.get();
  }

  @Override
  public final LogUploader logUploader() {
    return (LogUploader) logUploaderProvider.get();
  }

  @Override
  public final PlaybackActivityStore playbackActivityStore() {
    return (PlaybackActivityStore) playbackActivityStoreProvider.get();
  }

  @Override
  public final RepasoDeLogosTmdb repasoDeLogos() {
    return (RepasoDeLogosTmdb) repasoDeLogosTmdbProvider.get();
  }

  @Override
  public final ActivityRetainedComponentBuilder retainedComponentBuilder() {
    // Creates a new builder on each call. It shares this component through selfComponent, so
    // scoped bindings here stay single across all retained components.
    return new ActivityRetainedComponentBuilderImpl(selfComponent, 7);
  }

  @Override
  public final SalidaDeActualizaciones salidaDeActualizaciones() {
    return (SalidaDeActualizaciones) salidaDeActualizacionesProvider.get();
  }

  @Override
  public final ServiceComponentBuilder serviceComponentBuilder() {
    return new ViewModelComponentBuilderImpl7(6, '\0');
  }

  @Override
  public final TmdbService tmdbService() {
    return (TmdbService) tmdbServiceProvider.get();
  }

  @Override
  public final UpdateRepository updateRepository() {
    return (UpdateRepository) updateRepositoryProvider.get();
  }

  @Override
  public final UpdateStateHolder2 updateStateHolder() {
    return (UpdateStateHolder2) updateStateHolderProvider.get();
  }

  @Override
  public final UpstreamRepository upstreamRepository() {
    // Resolves through a DelegateFactory, so this works only after the constructor has finished.
    return (UpstreamRepository) upstreamRepositoryProvider.get();
  }

  @Override
  public final WeatherRepository weatherRepository() {
    return (WeatherRepository) weatherRepositoryProvider.get();
  }
}
