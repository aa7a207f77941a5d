/*
 * Supplies PanelRepository objects built from a PanelApiService and a Gson. create() holds a
 * provider for each. get() resolves them in that order and forwards them through newInstance() to
 * the constructor.
 */
package com.dorvivik.core.network.panel;

import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * The binding is unqualified and singleton-scoped. The scope is only recorded, so each get() still
 * makes a new repository.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PanelRepository_Factory implements Factory<PanelRepository> {
  private final Provider<PanelApiService> apiServiceProvider;

  private final Provider<Gson> gsonProvider;

  private PanelRepository_Factory(Provider<PanelApiService> apiServiceProvider,
      Provider<Gson> gsonProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public PanelRepository get() {
    // If the API service provider throws, Gson is never requested and no repository is built.
    return newInstance(apiServiceProvider.get(), gsonProvider.get());
  }

  public static PanelRepository_Factory create(Provider<PanelApiService> apiServiceProvider,
      Provider<Gson> gsonProvider) {
    return new PanelRepository_Factory(apiServiceProvider, gsonProvider);
  }

  public static PanelRepository newInstance(PanelApiService apiService, Gson gson) {
    return new PanelRepository(apiService, gson);
  }
}
