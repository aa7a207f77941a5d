/*
 * Creates a RenovacionRepository from five dependencies: Context, RenovacionApiService,
 * SecureStore, Gson and AccountInfoRepository. create stores one provider per dependency, and each
 * get resolves all five and passes them to newInstance, which calls the constructor with the same
 * argument order. Nothing is cached here, so two get calls build two repositories unless the
 * surrounding graph applies the Singleton scope recorded in the metadata.
 */
package com.dorvivik.core.network.panel.renovacion;

import android.content.Context;

import app.devicekey.SecureStore;

import com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository;
import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * The ApplicationContext qualifier recorded here belongs to the injected Context, so this binding
 * expects the application-level context.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class RenovacionRepository_Factory implements Factory<RenovacionRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<RenovacionApiService> apiProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<AccountInfoRepository> accountInfoRepositoryProvider;

  private RenovacionRepository_Factory(Provider<Context> contextProvider,
      Provider<RenovacionApiService> apiProvider, Provider<SecureStore> secureStoreProvider,
      Provider<Gson> gsonProvider, Provider<AccountInfoRepository> accountInfoRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.secureStoreProvider = secureStoreProvider;
    this.gsonProvider = gsonProvider;
    this.accountInfoRepositoryProvider = accountInfoRepositoryProvider;
  }

  @Override
  public RenovacionRepository get() {
    // Java evaluates arguments left to right, so the providers are resolved in parameter order,
    // context first and AccountInfoRepository last; a provider that throws stops the later ones
    // from being asked and no repository is built.
    return newInstance(contextProvider.get(), apiProvider.get(), secureStoreProvider.get(), gsonProvider.get(), accountInfoRepositoryProvider.get());
  }

  public static RenovacionRepository_Factory create(Provider<Context> contextProvider,
      Provider<RenovacionApiService> apiProvider, Provider<SecureStore> secureStoreProvider,
      Provider<Gson> gsonProvider,
      Provider<AccountInfoRepository> accountInfoRepositoryProvider) {
    return new RenovacionRepository_Factory(contextProvider, apiProvider, secureStoreProvider, gsonProvider, accountInfoRepositoryProvider);
  }

  public static RenovacionRepository newInstance(Context context, RenovacionApiService api,
      SecureStore secureStore, Gson gson, AccountInfoRepository accountInfoRepository) {
    return new RenovacionRepository(context, api, secureStore, gson, accountInfoRepository);
  }
}
