/*
 * Assembles PanelConfigRepository from thirteen dependencies: a Context, two API services, a
 * SecureStore, a SessionTokenProvider, three repositories, a CatalogCacheDao, Gson, a
 * MarcaDelCatalogo and two panel-side helpers. create() stores a provider for each dependency.
 * get() resolves eleven of them immediately and wraps the last two in lazy handles. newInstance()
 * then calls the constructor with the values in declaration order.
 */
package com.dorvivik.core.network.panel;

import android.content.Context;

import app.devicekey.SecureStore;
import app.devicekey.SessionTokenProvider;

import com.dorvivik.core.network.UpstreamRepository;
import com.dorvivik.core.network.cache.CatalogCacheDao;
import com.dorvivik.core.network.cache.MarcaDelCatalogo;
import com.dorvivik.core.network.central.CentralApiService;
import com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository;
import com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository;
import com.dorvivik.core.network.panel.puerta.PuertaDelPanel;
import com.dorvivik.core.network.panel.seguridad.PresentacionAlPanel;
import com.google.gson.Gson;

import dagger.Lazy;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * The Context binding is the application-context qualified one. Singleton scope is recorded as
 * metadata, and get() itself does not cache the repository.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PanelConfigRepository_Factory implements Factory<PanelConfigRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<PanelApiService> panelApiProvider;

  private final Provider<CentralApiService> centralApiProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private final Provider<SessionTokenProvider> sessionTokenProvider;

  private final Provider<UpstreamRepository> upstreamRepositoryProvider;

  private final Provider<AccountInfoRepository> accountInfoRepositoryProvider;

  private final Provider<CatalogCacheDao> cacheDaoProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<MarcaDelCatalogo> marcaDelCatalogoProvider;

  private final Provider<MantenimientosRepository> mantenimientosProvider;

  // Kept as a plain provider and turned into a Lazy only inside get(), so no PresentacionAlPanel
  // is created when the repository is built.
  private final Provider<PresentacionAlPanel> presentacionProvider;

  private final Provider<PuertaDelPanel> puertaProvider;

  // Private, so instances come only from create(). The constructor stores the providers without
  // calling any of them, so nothing is resolved until get() runs.
  private PanelConfigRepository_Factory(Provider<Context> contextProvider,
      Provider<PanelApiService> panelApiProvider, Provider<CentralApiService> centralApiProvider,
      Provider<SecureStore> secureStoreProvider,
      Provider<SessionTokenProvider> sessionTokenProvider,
      Provider<UpstreamRepository> upstreamRepositoryProvider,
      Provider<AccountInfoRepository> accountInfoRepositoryProvider,
      Provider<CatalogCacheDao> cacheDaoProvider, Provider<Gson> gsonProvider,
      Provider<MarcaDelCatalogo> marcaDelCatalogoProvider,
      Provider<MantenimientosRepository> mantenimientosProvider,
      Provider<PresentacionAlPanel> presentacionProvider,
      Provider<PuertaDelPanel> puertaProvider) {
    this.contextProvider = contextProvider;
    this.panelApiProvider = panelApiProvider;
    this.centralApiProvider = centralApiProvider;
    this.secureStoreProvider = secureStoreProvider;
    this.sessionTokenProvider = sessionTokenProvider;
    this.upstreamRepositoryProvider = upstreamRepositoryProvider;
    this.accountInfoRepositoryProvider = accountInfoRepositoryProvider;
    this.cacheDaoProvider = cacheDaoProvider;
    this.gsonProvider = gsonProvider;
    this.marcaDelCatalogoProvider = marcaDelCatalogoProvider;
    this.mantenimientosProvider = mantenimientosProvider;
    this.presentacionProvider = presentacionProvider;
    this.puertaProvider = puertaProvider;
  }

  @Override
  public PanelConfigRepository get() {
    // The eleven eager providers are called in argument order, so a failure in any one stops the
    // rest and no repository is returned. DoubleCheck.lazy wraps presentacionProvider and
    // puertaProvider so that each is asked at most once, on the first get() of its Lazy, and the
    // result is reused after that. Each call here creates fresh Lazy handles, so two repositories
    // built by separate calls do not share those memoized values unless the providers themselves
    // do.
    return newInstance(contextProvider.get(), panelApiProvider.get(), centralApiProvider.get(), secureStoreProvider.get(), sessionTokenProvider.get(), upstreamRepositoryProvider.get(), accountInfoRepositoryProvider.get(), cacheDaoProvider.get(), gsonProvider.get(), marcaDelCatalogoProvider.get(), mantenimientosProvider.get(), DoubleCheck.lazy(presentacionProvider), DoubleCheck.lazy(puertaProvider));
  }

  public static PanelConfigRepository_Factory create(Provider<Context> contextProvider,
      Provider<PanelApiService> panelApiProvider, Provider<CentralApiService> centralApiProvider,
      Provider<SecureStore> secureStoreProvider,
      Provider<SessionTokenProvider> sessionTokenProvider,
      Provider<UpstreamRepository> upstreamRepositoryProvider,
      Provider<AccountInfoRepository> accountInfoRepositoryProvider,
      Provider<CatalogCacheDao> cacheDaoProvider, Provider<Gson> gsonProvider,
      Provider<MarcaDelCatalogo> marcaDelCatalogoProvider,
      Provider<MantenimientosRepository> mantenimientosProvider,
      Provider<PresentacionAlPanel> presentacionProvider,
      Provider<PuertaDelPanel> puertaProvider) {
    return new PanelConfigRepository_Factory(contextProvider, panelApiProvider, centralApiProvider, secureStoreProvider, sessionTokenProvider, upstreamRepositoryProvider, accountInfoRepositoryProvider, cacheDaoProvider, gsonProvider, marcaDelCatalogoProvider, mantenimientosProvider, presentacionProvider, puertaProvider);
  }

  // The last two parameters are Lazy handles. Code that builds a repository directly must pass
  // wrappers here, not the PresentacionAlPanel and PuertaDelPanel objects themselves.
  public static PanelConfigRepository newInstance(Context context, PanelApiService panelApi,
      CentralApiService centralApi, SecureStore secureStore, SessionTokenProvider sessionToken,
      UpstreamRepository upstreamRepository, AccountInfoRepository accountInfoRepository,
      CatalogCacheDao cacheDao, Gson gson, MarcaDelCatalogo marcaDelCatalogo,
      MantenimientosRepository mantenimientos, Lazy<PresentacionAlPanel> presentacion,
      Lazy<PuertaDelPanel> puerta) {
    return new PanelConfigRepository(context, panelApi, centralApi, secureStore, sessionToken, upstreamRepository, accountInfoRepository, cacheDao, gson, marcaDelCatalogo, mantenimientos, presentacion, puerta);
  }
}
