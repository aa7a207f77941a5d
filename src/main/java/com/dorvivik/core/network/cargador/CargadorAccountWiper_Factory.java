/*
 * Dagger factory for CargadorAccountWiper. create stores a Provider of Cargadores, and each get()
 * call pulls a Cargadores from it and hands it to newInstance, so every call yields a new wiper.
 */
package com.dorvivik.core.network.cargador;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class CargadorAccountWiper_Factory implements Factory<CargadorAccountWiper> {
  private final Provider<Cargadores> cargadoresProvider;

  private CargadorAccountWiper_Factory(Provider<Cargadores> cargadoresProvider) {
    this.cargadoresProvider = cargadoresProvider;
  }

  @Override
  public CargadorAccountWiper get() {
    return newInstance(cargadoresProvider.get());
  }

  public static CargadorAccountWiper_Factory create(Provider<Cargadores> cargadoresProvider) {
    return new CargadorAccountWiper_Factory(cargadoresProvider);
  }

  /**
   * Builds a wiper straight from a Cargadores the caller already holds, with no provider involved.
   */
  public static CargadorAccountWiper newInstance(Cargadores cargadores) {
    return new CargadorAccountWiper(cargadores);
  }
}
