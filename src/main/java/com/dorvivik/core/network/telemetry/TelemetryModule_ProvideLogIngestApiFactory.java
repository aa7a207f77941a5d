/*
 * Builds the LogIngestApi for dependency injection from a Gson alone. get() takes the Gson from
 * its provider and passes it to TelemetryModule.provideLogIngestApi through the static helper,
 * which checks the result for null.
 */
package com.dorvivik.core.network.telemetry;

import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class TelemetryModule_ProvideLogIngestApiFactory implements Factory<LogIngestApi> {
  private final Provider<Gson> gsonProvider;

  private TelemetryModule_ProvideLogIngestApiFactory(Provider<Gson> gsonProvider) {
    this.gsonProvider = gsonProvider;
  }

  @Override
  public LogIngestApi get() {
    return provideLogIngestApi(gsonProvider.get());
  }

  public static TelemetryModule_ProvideLogIngestApiFactory create(Provider<Gson> gsonProvider) {
    return new TelemetryModule_ProvideLogIngestApiFactory(gsonProvider);
  }

  /**
   * A null from the module method throws here instead of being injected.
   */
  public static LogIngestApi provideLogIngestApi(Gson gson) {
    return Preconditions.checkNotNullFromProvides(TelemetryModule.INSTANCE.provideLogIngestApi(gson));
  }
}
