package com.dorvivik.core.common.account

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet
import dagger.multibindings.Multibinds
import wipers.AccountWiper
import wipers.SearchHistoryWiper as FileCleaner
import wipers.ParentalPinWiper as ProfileWiper

@Module
@InstallIn(SingletonComponent::class)
abstract class AccountWipersModule {

    /** Declare empty multibindings set so injection works even with 0 wipers */
    @Multibinds
    abstract fun accountDataWipers(): Set<@JvmSuppressWildcards AccountWiper>

    /** Search-history cleaner (implements AccountWiper) */
    @Binds
    @IntoSet
    abstract fun bindSearchHistoryWiper(impl: FileCleaner): AccountWiper

    /** Profile/account wiper (implements AccountWiper) */
    @Binds
    @IntoSet
    abstract fun bindProfileWiper(impl: ProfileWiper): AccountWiper
}
