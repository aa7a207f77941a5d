/*
 * Builds AccountInfoRepository instances by taking a Context and a Gson from their providers and
 * passing them to the repository constructor. The annotations record a Singleton scope and the
 * ApplicationContext qualifier, but this factory itself creates a new repository on every get().
 * Any reuse of a single instance is left to whatever wraps the factory.
 */
package com.dorvivik.core.network.panel.accountinfo;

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
public final class AccountInfoRepository_Factory implements Factory<AccountInfoRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private AccountInfoRepository_Factory(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public AccountInfoRepository get() {
    // The providers are queried left to right on each call, Context before Gson, matching the
    // parameter order of newInstance().
    return newInstance(contextProvider.get(), gsonProvider.get());
  }

  public static AccountInfoRepository_Factory create(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    return new AccountInfoRepository_Factory(contextProvider, gsonProvider);
  }

  public static AccountInfoRepository newInstance(Context context, Gson gson) {
    return new AccountInfoRepository(context, gson);
  }
}
