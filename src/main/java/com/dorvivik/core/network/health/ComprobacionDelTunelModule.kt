package com.dorvivik.core.network.health

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Cableado Hilt: liga la impl real, sobre el panel, al puerto de salud del túnel.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class ComprobacionDelTunelModule {

    /**
     * Every injection of ComprobacionDelTunel in the singleton component gets the one
     * ComprobacionPorElPanel instance.
     */
    @Binds
    abstract fun bind(comprobacion: ComprobacionPorElPanel): ComprobacionDelTunel
}
