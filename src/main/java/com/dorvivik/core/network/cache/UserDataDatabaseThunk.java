/*
 * Wraps a UserDataDatabase_Impl so that one of two static methods taking that database runs only
 * when invoke() is called, and returns that method's result.
 */
package com.dorvivik.core.network.cache;

import kotlin.jvm.functions.Function0;

public final class UserDataDatabaseThunk implements Function0 {
    // Selects which DAO invoke() creates.
    public final int kind;
    public final UserDataDatabase_Impl database;

    /**
     * Kind 0 calls watchHistoryDao$lambda$3; any other value calls continueListDao$lambda$4.
     */
    public UserDataDatabaseThunk(UserDataDatabase_Impl database, int i) {
        this.kind = i;
        this.database = database;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return UserDataDatabase_Impl.watchHistoryDao$lambda$3(this.database);
            default:
                return UserDataDatabase_Impl.continueListDao$lambda$4(this.database);
        }
    }
}
