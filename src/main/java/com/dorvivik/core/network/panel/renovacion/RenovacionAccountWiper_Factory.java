/*
 * Builds RenovacionAccountWiper instances for the dependency graph: the graph calls create once
 * with a provider of RenovacionRepository, then each get resolves that provider and passes the
 * repository to the constructor through newInstance.
 */
package com.dorvivik.core.network.panel.renovacion;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class RenovacionAccountWiper_Factory implements Factory<RenovacionAccountWiper> {
  /**
   * Resolved again on every get call; this factory keeps no repository instance of its own.
   */
  private final Provider<RenovacionRepository> renovacionProvider;

  private RenovacionAccountWiper_Factory(Provider<RenovacionRepository> renovacionProvider) {
    this.renovacionProvider = renovacionProvider;
  }

  @Override
  public RenovacionAccountWiper get() {
    return newInstance(renovacionProvider.get());
  }

  public static RenovacionAccountWiper_Factory create(
      Provider<RenovacionRepository> renovacionProvider) {
    return new RenovacionAccountWiper_Factory(renovacionProvider);
  }

  public static RenovacionAccountWiper newInstance(RenovacionRepository renovacion) {
    return new RenovacionAccountWiper(renovacion);
  }
}
