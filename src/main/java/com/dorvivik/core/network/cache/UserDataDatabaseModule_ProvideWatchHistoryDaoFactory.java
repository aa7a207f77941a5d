/*
 * Dagger factory exposing the WatchHistoryDao that UserDataDatabaseModule obtains from a
 * UserDataDatabase. The database is read from its provider on each get call and handed to the
 * module's INSTANCE.
 */
package com.dorvivik.core.network.cache;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class UserDataDatabaseModule_ProvideWatchHistoryDaoFactory implements Factory<WatchHistoryDao> {
  private final Provider<UserDataDatabase> databaseProvider;

  private UserDataDatabaseModule_ProvideWatchHistoryDaoFactory(
      Provider<UserDataDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public WatchHistoryDao get() {
    return provideWatchHistoryDao(databaseProvider.get());
  }

  public static UserDataDatabaseModule_ProvideWatchHistoryDaoFactory create(
      Provider<UserDataDatabase> databaseProvider) {
    return new UserDataDatabaseModule_ProvideWatchHistoryDaoFactory(databaseProvider);
  }

  public static WatchHistoryDao provideWatchHistoryDao(UserDataDatabase db) {
    // The module's result is null-checked here, so a null dao surfaces as a NullPointerException
    // at this point.
    return Preconditions.checkNotNullFromProvides(UserDataDatabaseModule.INSTANCE.provideWatchHistoryDao(db));
  }
}
