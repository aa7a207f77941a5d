/*
 * Dagger factory that builds a FichasQueFallan from the application Context alone.
 */
package com.dorvivik.core.network.cache;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class FichasQueFallan_Factory implements Factory<FichasQueFallan> {
  private final Provider<Context> contextProvider;

  private FichasQueFallan_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FichasQueFallan get() {
    // A new object is made on each call. The Singleton scope in the metadata is what lets the
    // component keep just one.
    return newInstance(contextProvider.get());
  }

  public static FichasQueFallan_Factory create(Provider<Context> contextProvider) {
    return new FichasQueFallan_Factory(contextProvider);
  }

  public static FichasQueFallan newInstance(Context context) {
    return new FichasQueFallan(context);
  }
}
