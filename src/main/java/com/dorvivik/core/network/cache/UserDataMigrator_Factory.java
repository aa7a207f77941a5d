/*
 * Dagger factory constructing UserDataMigrator from an application-qualified Context and a
 * WatchHistoryDao. Both providers are kept until get is called, and each is then read once per
 * call to build a new migrator.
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
public final class UserDataMigrator_Factory implements Factory<UserDataMigrator> {
  private final Provider<Context> contextProvider;

  private final Provider<WatchHistoryDao> watchHistoryDaoProvider;

  private UserDataMigrator_Factory(Provider<Context> contextProvider,
      Provider<WatchHistoryDao> watchHistoryDaoProvider) {
    this.contextProvider = contextProvider;
    this.watchHistoryDaoProvider = watchHistoryDaoProvider;
  }

  @Override
  public UserDataMigrator get() {
    // Each call yields a separate migrator, so reuse as a singleton, as the scope metadata
    // records, must come from outside this class.
    return newInstance(contextProvider.get(), watchHistoryDaoProvider.get());
  }

  public static UserDataMigrator_Factory create(Provider<Context> contextProvider,
      Provider<WatchHistoryDao> watchHistoryDaoProvider) {
    return new UserDataMigrator_Factory(contextProvider, watchHistoryDaoProvider);
  }

  /**
   * Parameter order follows the UserDataMigrator constructor, with the Context first and the dao
   * second.
   */
  public static UserDataMigrator newInstance(Context context, WatchHistoryDao watchHistoryDao) {
    return new UserDataMigrator(context, watchHistoryDao);
  }
}
