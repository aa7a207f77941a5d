/*
 * Supplies AvisosAccountWiper objects by fetching an AvisosRepository from its provider and
 * handing it to the wiper's constructor. create() wraps the provider, while newInstance() builds a
 * wiper directly without one.
 */
package com.dorvivik.core.network.panel.avisos;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AvisosAccountWiper_Factory implements Factory<AvisosAccountWiper> {
  private final Provider<AvisosRepository> avisosProvider;

  private AvisosAccountWiper_Factory(Provider<AvisosRepository> avisosProvider) {
    this.avisosProvider = avisosProvider;
  }

  @Override
  public AvisosAccountWiper get() {
    // No scope is recorded, so each call yields a fresh wiper; whether the repository it receives
    // is shared depends on how that provider is bound.
    return newInstance(avisosProvider.get());
  }

  public static AvisosAccountWiper_Factory create(Provider<AvisosRepository> avisosProvider) {
    return new AvisosAccountWiper_Factory(avisosProvider);
  }

  public static AvisosAccountWiper newInstance(AvisosRepository avisos) {
    return new AvisosAccountWiper(avisos);
  }
}
