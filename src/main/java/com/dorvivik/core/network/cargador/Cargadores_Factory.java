/*
 * Dagger factory that builds Cargadores from an application Context and an OkHttpClient, each
 * fetched from its own provider on every get() call.
 */
package com.dorvivik.core.network.cargador;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;

/**
 * The metadata records a Singleton scope and the two qualifiers that tell apart which Context and
 * which OkHttpClient feed the constructor.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata({
    "dagger.hilt.android.qualifiers.ApplicationContext",
    "com.dorvivik.core.network.PlayerHttpClient"
})
@DaggerGenerated
public final class Cargadores_Factory implements Factory<Cargadores> {
  private final Provider<Context> contextProvider;

  // Must be the OkHttpClient bound under the PlayerHttpClient qualifier, not an unqualified client.
  private final Provider<OkHttpClient> clienteProvider;

  private Cargadores_Factory(Provider<Context> contextProvider,
      Provider<OkHttpClient> clienteProvider) {
    this.contextProvider = contextProvider;
    this.clienteProvider = clienteProvider;
  }

  @Override
  public Cargadores get() {
    // Nothing is cached here: each call fetches both dependencies and constructs a fresh
    // Cargadores.
    return newInstance(contextProvider.get(), clienteProvider.get());
  }

  public static Cargadores_Factory create(Provider<Context> contextProvider,
      Provider<OkHttpClient> clienteProvider) {
    return new Cargadores_Factory(contextProvider, clienteProvider);
  }

  // Direct construction path for callers that already hold both dependencies.
  public static Cargadores newInstance(Context context, OkHttpClient cliente) {
    return new Cargadores(context, cliente);
  }
}
