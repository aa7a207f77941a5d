/*
 * Hands the player data sources: each one the default factory creates is wrapped in a
 * LiveHlsDataSource along with the stateProvider held here.
 */
package app.livetv

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.ui.compose.state.a_2

/** Envuelve cada DataSource del DefaultDataSource.Factory en un LiveHlsDataSource. */
class CustomDataSourceFactory internal constructor(private val defaultFactory: DefaultDataSource.Factory, private val stateProvider: a_2) : DataSource.Factory {
    /**
     * Each call asks the default factory for a source and wraps it, and every wrapper receives the
     * same stateProvider instance.
     */
    override fun createDataSource(): DataSource = LiveHlsDataSource(defaultFactory.createDataSource(), stateProvider)
}
