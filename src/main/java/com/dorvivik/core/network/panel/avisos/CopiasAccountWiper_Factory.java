/*
 * Produces CopiasAccountWiper objects from a MemoriaDeCopias and a MarcaDelCatalogo, taking each
 * from its own provider on every get(). No scope or qualifier is recorded, so every call
 * constructs a new wiper.
 */
package com.dorvivik.core.network.panel.avisos;

import com.dorvivik.core.network.cache.MarcaDelCatalogo;
import com.dorvivik.core.network.cache.MemoriaDeCopias;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class CopiasAccountWiper_Factory implements Factory<CopiasAccountWiper> {
  private final Provider<MemoriaDeCopias> memoriaProvider;

  private final Provider<MarcaDelCatalogo> marcaProvider;

  private CopiasAccountWiper_Factory(Provider<MemoriaDeCopias> memoriaProvider,
      Provider<MarcaDelCatalogo> marcaProvider) {
    this.memoriaProvider = memoriaProvider;
    this.marcaProvider = marcaProvider;
  }

  @Override
  public CopiasAccountWiper get() {
    // MemoriaDeCopias is fetched before MarcaDelCatalogo, matching the constructor's parameter
    // order in newInstance().
    return newInstance(memoriaProvider.get(), marcaProvider.get());
  }

  public static CopiasAccountWiper_Factory create(Provider<MemoriaDeCopias> memoriaProvider,
      Provider<MarcaDelCatalogo> marcaProvider) {
    // This is the only way to build the factory, because its constructor is private. The providers
    // are stored but not invoked, so nothing is resolved until get() runs.
    return new CopiasAccountWiper_Factory(memoriaProvider, marcaProvider);
  }

  public static CopiasAccountWiper newInstance(MemoriaDeCopias memoria, MarcaDelCatalogo marca) {
    return new CopiasAccountWiper(memoria, marca);
  }
}
