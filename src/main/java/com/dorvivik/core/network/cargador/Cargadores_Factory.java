package com.dorvivik.core.network.cargador;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import s9.i0_2;

/**
 * Marked Singleton, yet get() builds a new Cargadores every call; only the component's wrapping
 * keeps one instance.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata({
    "dagger.hilt.android.qualifiers.ApplicationContext",
    "com.dorvivik.core.network.PlayerHttpClient"
})
@DaggerGenerated
public final class Cargadores_Factory implements Factory<Cargadores> {
  private final Provider<Context> contextProvider;

  // Must be the i0_2 bound under the PlayerHttpClient qualifier, not an unqualified client.
  private final Provider<i0_2> clienteProvider;

  private Cargadores_Factory(Provider<Context> contextProvider,
      Provider<i0_2> clienteProvider) {
    this.contextProvider = contextProvider;
    this.clienteProvider = clienteProvider;
  }

  @Override
  public Cargadores get() {
    return newInstance(contextProvider.get(), clienteProvider.get());
  }

  public static Cargadores_Factory create(Provider<Context> contextProvider,
      Provider<i0_2> clienteProvider) {
    return new Cargadores_Factory(contextProvider, clienteProvider);
  }

  public static Cargadores newInstance(Context context, i0_2 cliente) {
    return new Cargadores(context, cliente);
  }
}
