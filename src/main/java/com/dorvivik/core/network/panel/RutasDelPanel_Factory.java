/*
 * Creates RutasDelPanel from a Context and a SecureStore. create() keeps a provider for each.
 * get() resolves the context before the secure store and passes both to newInstance(), a direct
 * constructor call that can also be used with values already at hand.
 */
package com.dorvivik.core.network.panel;

import android.content.Context;

import app.devicekey.SecureStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * The Context comes from the application-context qualified binding. Singleton scope is recorded as
 * metadata only.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RutasDelPanel_Factory implements Factory<RutasDelPanel> {
  private final Provider<Context> contextProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private RutasDelPanel_Factory(Provider<Context> contextProvider,
      Provider<SecureStore> secureStoreProvider) {
    this.contextProvider = contextProvider;
    this.secureStoreProvider = secureStoreProvider;
  }

  @Override
  public RutasDelPanel get() {
    // Both values are requested anew on each call, so objects built here share no state beyond
    // what the providers themselves return.
    return newInstance(contextProvider.get(), secureStoreProvider.get());
  }

  public static RutasDelPanel_Factory create(Provider<Context> contextProvider,
      Provider<SecureStore> secureStoreProvider) {
    return new RutasDelPanel_Factory(contextProvider, secureStoreProvider);
  }

  public static RutasDelPanel newInstance(Context context, SecureStore secureStore) {
    return new RutasDelPanel(context, secureStore);
  }
}
