/*
 * Binds two settings interfaces to their implementations as app-wide singletons, so every
 * injection of UserSettings or HistoryRepository gets one shared instance.
 */
package com.dorvivik.core.common.settings

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import app.searchhistory.HistoryRepository
import app.searchhistory.SearchHistoryRepository
import app.settings2.UserSettings
import app.settings2.UserSettingsRepository

@Module
@InstallIn(SingletonComponent::class)
abstract class SettingsBindingsModule {

    /**
     * Requests for UserSettings receive the single UserSettingsRepository instance.
     */
    @Binds
    @Singleton
    abstract fun bindUserSettingsRepository(impl: UserSettingsRepository): UserSettings

    @Binds
    @Singleton
    abstract fun bindSearchHistoryRepository(impl: SearchHistoryRepository): HistoryRepository
}
