/*
 * Supplies a DiagnosticoApiService by giving a Retrofit from the injected provider to
 * DiagnosticoNetworkModule.INSTANCE. The class records a @Named qualifier, so the Retrofit it
 * receives is chosen by that name rather than by its type alone.
 */
package com.dorvivik.core.network.panel.diagnostico;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import retrofit2.Retrofit;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class DiagnosticoNetworkModule_ProvideDiagnosticoApiServiceFactory implements Factory<DiagnosticoApiService> {
  private final Provider<Retrofit> retrofitProvider;

  private DiagnosticoNetworkModule_ProvideDiagnosticoApiServiceFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DiagnosticoApiService get() {
    return provideDiagnosticoApiService(retrofitProvider.get());
  }

  public static DiagnosticoNetworkModule_ProvideDiagnosticoApiServiceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new DiagnosticoNetworkModule_ProvideDiagnosticoApiServiceFactory(retrofitProvider);
  }

  public static DiagnosticoApiService provideDiagnosticoApiService(Retrofit retrofit) {
    // A null returned by the module method becomes a NullPointerException here, so consumers never
    // receive a null service.
    return Preconditions.checkNotNullFromProvides(DiagnosticoNetworkModule.INSTANCE.provideDiagnosticoApiService(retrofit));
  }
}
