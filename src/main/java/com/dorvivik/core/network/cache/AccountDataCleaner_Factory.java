/*
 * Dagger factory for AccountDataCleaner, which takes eight dependencies: the application Context,
 * three DAOs, the BackgroundCatalogCacher, the VPN pool and panel config repositories, and a set
 * of AccountWiper. create stores one provider per dependency. get resolves each of them afresh and
 * passes them, in fixed order, to newInstance, which calls the constructor.
 */
package com.dorvivik.core.network.cache;

import android.content.Context;

import wipers.AccountWiper;

import com.dorvivik.core.network.panel.PanelConfigRepository;
import com.dorvivik.core.network.panel.vpnpool.VpnPoolRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.Set;

/**
 * The Singleton scope and the ApplicationContext qualifier are read by the component. The
 * qualifier marks the Context dependency, and this class adds no caching of its own.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class AccountDataCleaner_Factory implements Factory<AccountDataCleaner> {
  private final Provider<Context> contextProvider;

  private final Provider<CatalogCacheDao> catalogDaoProvider;

  private final Provider<WatchHistoryDao> watchHistoryDaoProvider;

  private final Provider<ContinueListDao> continueListDaoProvider;

  private final Provider<BackgroundCatalogCacher> catalogCacherProvider;

  private final Provider<VpnPoolRepository> vpnPoolProvider;

  private final Provider<PanelConfigRepository> panelConfigProvider;

  /**
   * The whole wiper set comes from one provider, and get passes it on without looking at its
   * contents.
   */
  private final Provider<Set<AccountWiper>> wipersProvider;

  private AccountDataCleaner_Factory(Provider<Context> contextProvider,
      Provider<CatalogCacheDao> catalogDaoProvider,
      Provider<WatchHistoryDao> watchHistoryDaoProvider,
      Provider<ContinueListDao> continueListDaoProvider,
      Provider<BackgroundCatalogCacher> catalogCacherProvider,
      Provider<VpnPoolRepository> vpnPoolProvider, Provider<PanelConfigRepository> panelConfigProvider,
      Provider<Set<AccountWiper>> wipersProvider) {
    this.contextProvider = contextProvider;
    this.catalogDaoProvider = catalogDaoProvider;
    this.watchHistoryDaoProvider = watchHistoryDaoProvider;
    this.continueListDaoProvider = continueListDaoProvider;
    this.catalogCacherProvider = catalogCacherProvider;
    this.vpnPoolProvider = vpnPoolProvider;
    this.panelConfigProvider = panelConfigProvider;
    this.wipersProvider = wipersProvider;
  }

  @Override
  public AccountDataCleaner get() {
    // Every provider's get runs on each call, in the order of newInstance's parameters. A change
    // to the AccountDataCleaner constructor must be matched here, in create and in newInstance.
    return newInstance(contextProvider.get(), catalogDaoProvider.get(), watchHistoryDaoProvider.get(), continueListDaoProvider.get(), catalogCacherProvider.get(), vpnPoolProvider.get(), panelConfigProvider.get(), wipersProvider.get());
  }

  public static AccountDataCleaner_Factory create(Provider<Context> contextProvider,
      Provider<CatalogCacheDao> catalogDaoProvider,
      Provider<WatchHistoryDao> watchHistoryDaoProvider,
      Provider<ContinueListDao> continueListDaoProvider,
      Provider<BackgroundCatalogCacher> catalogCacherProvider,
      Provider<VpnPoolRepository> vpnPoolProvider, Provider<PanelConfigRepository> panelConfigProvider,
      Provider<Set<AccountWiper>> wipersProvider) {
    return new AccountDataCleaner_Factory(contextProvider, catalogDaoProvider, watchHistoryDaoProvider, continueListDaoProvider, catalogCacherProvider, vpnPoolProvider, panelConfigProvider, wipersProvider);
  }

  /**
   * Takes plain values rather than providers, so it can build a cleaner without a component.
   */
  public static AccountDataCleaner newInstance(Context context, CatalogCacheDao catalogDao,
      WatchHistoryDao watchHistoryDao, ContinueListDao continueListDao,
      BackgroundCatalogCacher catalogCacher, VpnPoolRepository vpnPool,
      PanelConfigRepository panelConfig, Set<AccountWiper> wipers) {
    return new AccountDataCleaner(context, catalogDao, watchHistoryDao, continueListDao, catalogCacher, vpnPool, panelConfig, wipers);
  }
}
