/*
 * Dagger factory that builds NovedadesAccountWiper from a Context whose provider carries the
 * application-context qualifier. The scope metadata names no scope, and get constructs a new
 * object on each call.
 */
package com.dorvivik.core.network.cache;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class NovedadesAccountWiper_Factory implements Factory<NovedadesAccountWiper> {
  private final Provider<Context> contextProvider;

  private NovedadesAccountWiper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NovedadesAccountWiper get() {
    return newInstance(contextProvider.get());
  }

  public static NovedadesAccountWiper_Factory create(Provider<Context> contextProvider) {
    return new NovedadesAccountWiper_Factory(contextProvider);
  }

  /**
   * Static entry that builds the object from a Context the caller already holds, without going
   * through any provider.
   */
  public static NovedadesAccountWiper newInstance(Context appContext) {
    return new NovedadesAccountWiper(appContext);
  }
}
