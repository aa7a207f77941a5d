package app.player

import androidx.media3.datasource.DataSource

/**
 * Fábrica que envuelve cada fuente nueva de [upstream] en un
 * [SchemeFilteringDataSource].
 */
class SchemeFilteringDataSourceFactory(
    val upstream: DataSource.Factory,
) : DataSource.Factory {

    /**
     * Each call wraps a freshly created upstream source in a new filter.
     */
    override fun createDataSource(): DataSource =
        SchemeFilteringDataSource(upstream.createDataSource())
}
