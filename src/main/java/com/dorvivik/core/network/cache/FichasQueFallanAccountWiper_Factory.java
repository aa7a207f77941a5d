/*
 * Dagger factory that wraps the FichasQueFallan dependency in a new FichasQueFallanAccountWiper.
 */
package com.dorvivik.core.network.cache;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * The ScopeMetadata is empty, so this binding is unscoped and every get yields a new wiper, unlike
 * the singleton factories beside it.
 */
@QualifierMetadata
@DaggerGenerated
@ScopeMetadata
public final class FichasQueFallanAccountWiper_Factory implements Factory<FichasQueFallanAccountWiper> {
  private final Provider<FichasQueFallan> memoriaProvider;

  private FichasQueFallanAccountWiper_Factory(Provider<FichasQueFallan> memoriaProvider) {
    this.memoriaProvider = memoriaProvider;
  }

  @Override
  public FichasQueFallanAccountWiper get() {
    return newInstance(memoriaProvider.get());
  }

  public static FichasQueFallanAccountWiper_Factory create(
      Provider<FichasQueFallan> memoriaProvider) {
    return new FichasQueFallanAccountWiper_Factory(memoriaProvider);
  }

  public static FichasQueFallanAccountWiper newInstance(FichasQueFallan memoria) {
    return new FichasQueFallanAccountWiper(memoria);
  }
}
