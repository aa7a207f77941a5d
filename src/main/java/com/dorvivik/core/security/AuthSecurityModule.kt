package com.dorvivik.core.security

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import app.devicekey.DeviceIdentity
import app.devicekey.DeviceKeyManager
import app.devicekey.SessionManager
import app.devicekey.SessionTokenProvider
import javax.inject.Singleton

/**
 * Enlaces singleton para:
 *  - [DeviceIdentity] → implementado por [DeviceKeyManager]
 *  - [SessionTokenProvider] → implementado por [SessionManager]
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class AuthSecurityModule {

    /**
     * Provee la implementación principal para identidad del dispositivo.
     */
    @Binds
    @Singleton
    abstract fun bindDeviceIdentityProvider(
        impl: DeviceKeyManager
    ): DeviceIdentity

    /**
     * Provee la implementación principal para gestión de sesiones de autenticación.
     */
    @Binds
    @Singleton
    abstract fun bindSessionTokenProvider(
        impl: SessionManager
    ): SessionTokenProvider
}
