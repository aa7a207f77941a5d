/*
 * Builds ComprobacionPorElPanel instances that depend only on a SecureStore. create() captures the
 * SecureStore provider, and get() resolves it and forwards the value through newInstance() to the
 * constructor.
 */
package com.dorvivik.core.network.health;

import app.devicekey.SecureStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ComprobacionPorElPanel_Factory implements Factory<ComprobacionPorElPanel> {
  private final Provider<SecureStore> secureStoreProvider;

  private ComprobacionPorElPanel_Factory(Provider<SecureStore> secureStoreProvider) {
    this.secureStoreProvider = secureStoreProvider;
  }

  @Override
  public ComprobacionPorElPanel get() {
    // The SecureStore is resolved on each call rather than captured once, so whatever the provider
    // returns at that moment is used.
    return newInstance(secureStoreProvider.get());
  }

  public static ComprobacionPorElPanel_Factory create(Provider<SecureStore> secureStoreProvider) {
    return new ComprobacionPorElPanel_Factory(secureStoreProvider);
  }

  public static ComprobacionPorElPanel newInstance(SecureStore secureStore) {
    return new ComprobacionPorElPanel(secureStore);
  }
}
