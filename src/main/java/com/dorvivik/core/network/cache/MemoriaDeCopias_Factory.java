/*
 * Dagger factory for MemoriaDeCopias, built from the application Context and a Gson instance.
 */
package com.dorvivik.core.network.cache;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MemoriaDeCopias_Factory implements Factory<MemoriaDeCopias> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private MemoriaDeCopias_Factory(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public MemoriaDeCopias get() {
    // Both providers are read on each call, and the Context is passed first and the Gson second,
    // matching the constructor.
    return newInstance(contextProvider.get(), gsonProvider.get());
  }

  public static MemoriaDeCopias_Factory create(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    return new MemoriaDeCopias_Factory(contextProvider, gsonProvider);
  }

  /**
   * Takes plain values, so callers outside the component can build it directly.
   */
  public static MemoriaDeCopias newInstance(Context context, Gson gson) {
    return new MemoriaDeCopias(context, gson);
  }
}
