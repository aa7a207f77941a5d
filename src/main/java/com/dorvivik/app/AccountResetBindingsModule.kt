/*
 * Hilt module binding the AccountResetter interface to AccountCleanupWorker as one singleton, so
 * every injection of AccountResetter receives that worker.
 */
package com.dorvivik.app

import reset.AccountResetter
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Hilt binding: [reset.AccountResetter] → [AccountCleanupWorker].
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class AccountResetBindingsModule {

    @Binds
    @Singleton
    abstract fun bindAccountResetter(
        impl: AccountCleanupWorker
    ): AccountResetter
}
