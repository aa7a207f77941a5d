/*
 * Hilt module binding the DeviceIdentitySource interface to VpnStatusLoader in the singleton
 * component, so every injection of DeviceIdentitySource shares one VpnStatusLoader instance.
 */
package com.dorvivik.app

import app.devicekey.DeviceIdentitySource
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Hilt binding: [app.devicekey.DeviceIdentitySource] → [VpnStatusLoader].
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class DeviceIdentityBindingsModule {

    @Binds
    @Singleton
    abstract fun bindDeviceIdentitySource(
        impl: VpnStatusLoader
    ): DeviceIdentitySource
}
