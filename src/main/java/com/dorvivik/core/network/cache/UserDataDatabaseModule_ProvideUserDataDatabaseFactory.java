/*
 * Dagger factory that turns the application-qualified Context into a UserDataDatabase by
 * delegating to UserDataDatabaseModule.INSTANCE. get resolves the Context on every call and asks
 * the module for the database. The factory keeps no reference to what it returns.
 */
package com.dorvivik.core.network.cache;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class UserDataDatabaseModule_ProvideUserDataDatabaseFactory implements Factory<UserDataDatabase> {
  private final Provider<Context> contextProvider;

  private UserDataDatabaseModule_ProvideUserDataDatabaseFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UserDataDatabase get() {
    return provideUserDataDatabase(contextProvider.get());
  }

  public static UserDataDatabaseModule_ProvideUserDataDatabaseFactory create(
      Provider<Context> contextProvider) {
    return new UserDataDatabaseModule_ProvideUserDataDatabaseFactory(contextProvider);
  }

  public static UserDataDatabase provideUserDataDatabase(Context context) {
    // A null result from the module becomes a NullPointerException here rather than being handed
    // on to dependants.
    return Preconditions.checkNotNullFromProvides(UserDataDatabaseModule.INSTANCE.provideUserDataDatabase(context));
  }
}
