/*
 * Builds MarcaBlancaAccountWiper objects for Dagger from a single MarcaBlancaDelPanel dependency:
 * create stores its provider, and each get resolves it and hands the result to newInstance.
 */
package com.dorvivik.core.network.panel.marca;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Both metadata annotations are empty. Unlike the other factories here, this binding declares no
 * scope and its dependency carries no qualifier.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MarcaBlancaAccountWiper_Factory implements Factory<MarcaBlancaAccountWiper> {
  private final Provider<MarcaBlancaDelPanel> marcaProvider;

  private MarcaBlancaAccountWiper_Factory(Provider<MarcaBlancaDelPanel> marcaProvider) {
    this.marcaProvider = marcaProvider;
  }

  @Override
  public MarcaBlancaAccountWiper get() {
    return newInstance(marcaProvider.get());
  }

  public static MarcaBlancaAccountWiper_Factory create(Provider<MarcaBlancaDelPanel> marcaProvider) {
    return new MarcaBlancaAccountWiper_Factory(marcaProvider);
  }

  public static MarcaBlancaAccountWiper newInstance(MarcaBlancaDelPanel marca) {
    return new MarcaBlancaAccountWiper(marca);
  }
}
