/*
 * Provides MantenimientosAccountWiper instances, each built around a MantenimientosRepository
 * taken from the stored provider when get() runs. The static create() gives provider-based
 * construction, and newInstance() gives direct construction.
 */
package com.dorvivik.core.network.panel.avisos;

import com.dorvivik.core.network.panel.mantenimiento.MantenimientosRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MantenimientosAccountWiper_Factory implements Factory<MantenimientosAccountWiper> {
  private final Provider<MantenimientosRepository> mantenimientosProvider;

  private MantenimientosAccountWiper_Factory(
      Provider<MantenimientosRepository> mantenimientosProvider) {
    this.mantenimientosProvider = mantenimientosProvider;
  }

  @Override
  public MantenimientosAccountWiper get() {
    // Unscoped: each call creates a new wiper. The repository handed in is whatever the provider
    // returns, which may be a shared instance if that binding is scoped.
    return newInstance(mantenimientosProvider.get());
  }

  public static MantenimientosAccountWiper_Factory create(
      Provider<MantenimientosRepository> mantenimientosProvider) {
    return new MantenimientosAccountWiper_Factory(mantenimientosProvider);
  }

  public static MantenimientosAccountWiper newInstance(MantenimientosRepository mantenimientos) {
    return new MantenimientosAccountWiper(mantenimientos);
  }
}
