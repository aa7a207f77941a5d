/*
 * Dagger factory exposing the ContinueListDao that UserDataDatabaseModule derives from a
 * UserDataDatabase. get pulls the database from its provider and delegates to the module's
 * INSTANCE.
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
public final class UserDataDatabaseModule_ProvideContinueListDaoFactory implements Factory<ContinueListDao> {
  private final Provider<UserDataDatabase> databaseProvider;

  private UserDataDatabaseModule_ProvideContinueListDaoFactory(
      Provider<UserDataDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ContinueListDao get() {
    return provideContinueListDao(databaseProvider.get());
  }

  public static UserDataDatabaseModule_ProvideContinueListDaoFactory create(
      Provider<UserDataDatabase> databaseProvider) {
    return new UserDataDatabaseModule_ProvideContinueListDaoFactory(databaseProvider);
  }

  public static ContinueListDao provideContinueListDao(UserDataDatabase db) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so
    // callers of get never receive a null dao.
    return Preconditions.checkNotNullFromProvides(UserDataDatabaseModule.INSTANCE.provideContinueListDao(db));
  }
}
