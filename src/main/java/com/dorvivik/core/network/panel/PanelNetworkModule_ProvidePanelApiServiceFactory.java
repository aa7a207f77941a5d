/*
 * Turns a Retrofit instance into a PanelApiService by delegating to
 * PanelNetworkModule.INSTANCE.providePanelApiService(). get() resolves the Retrofit provider
 * captured in create() and routes the value through the static providePanelApiService(), which
 * also rejects a null result.
 */
package com.dorvivik.core.network.panel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import retrofit2.Retrofit;

/**
 * A javax.inject.Named qualifier takes part in this binding, so it is kept apart from unqualified
 * bindings of the same types. The singleton scope is recorded, not enforced here.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PanelNetworkModule_ProvidePanelApiServiceFactory implements Factory<PanelApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private PanelNetworkModule_ProvidePanelApiServiceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PanelApiService get() {
    return providePanelApiService(retrofitProvider.get());
  }

  public static PanelNetworkModule_ProvidePanelApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new PanelNetworkModule_ProvidePanelApiServiceFactory(retrofitProvider);
  }

  public static PanelApiService providePanelApiService(Retrofit retrofit) {
    // If the module method returns null, checkNotNullFromProvides throws a NullPointerException
    // instead of letting null enter the graph.
    return Preconditions.checkNotNullFromProvides(PanelNetworkModule.INSTANCE.providePanelApiService(retrofit));
  }
}
