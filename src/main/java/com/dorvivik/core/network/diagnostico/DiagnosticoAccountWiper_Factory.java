/*
 * Builds DiagnosticoAccountWiper objects for the injection graph. create() wraps a provider of
 * Diagnostico, and each get() asks that provider for a Diagnostico and hands it to newInstance(),
 * which calls the constructor directly. No scope is recorded, so every get() yields a new wiper.
 */
package com.dorvivik.core.network.diagnostico;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DiagnosticoAccountWiper_Factory implements Factory<DiagnosticoAccountWiper> {
  private final Provider<Diagnostico> diagnosticoProvider;

  private DiagnosticoAccountWiper_Factory(Provider<Diagnostico> diagnosticoProvider) {
    this.diagnosticoProvider = diagnosticoProvider;
  }

  @Override
  public DiagnosticoAccountWiper get() {
    // The Diagnostico is fetched from the provider at call time and is never stored in this
    // factory.
    return newInstance(diagnosticoProvider.get());
  }

  public static DiagnosticoAccountWiper_Factory create(Provider<Diagnostico> diagnosticoProvider) {
    return new DiagnosticoAccountWiper_Factory(diagnosticoProvider);
  }

  public static DiagnosticoAccountWiper newInstance(Diagnostico diagnostico) {
    return new DiagnosticoAccountWiper(diagnostico);
  }
}
