/*
 * Hilt module that adds DiagnosticoAccountWiper to the singleton-wide set of AccountWiper, so that
 * wiping the account also clears the diagnostic data through Diagnostico.olvidar.
 */
package com.dorvivik.core.network.diagnostico

import wipers.AccountWiper
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet

/** Añade [DiagnosticoAccountWiper] al conjunto de wipers. */
@Module
@InstallIn(SingletonComponent::class)
abstract class DiagnosticoAccountWiperModule {
    @Binds @IntoSet
    abstract fun bindDiagnostico(impl: DiagnosticoAccountWiper): AccountWiper
}
