/*
 * Wraps a data source to report redirects of live HLS playlists to a callback, passing the
 * requested URL and the URL the upstream actually reached.
 */
package app.livetv

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.ui.compose.state.a_2

class LiveHlsDataSource(
    private val upstream: DataSource,
    private val resolvedUrlCallback: a_2
) : DataSource by upstream {
    // Keeps the interface's default (empty) headers instead of the upstream's
    override fun getResponseHeaders(): Map<String, List<String>> = super.getResponseHeaders()

    override fun open(dataSpec: DataSpec): Long {
        val bytes = upstream.open(dataSpec)
        val originalUrl = dataSpec.uri.toString()
        // Both checks are case-sensitive. For example, "h/live/a.m3u8?t=1" is cut to
        // "h/live/a.m3u8" before the suffix check, so it matches.
        if (originalUrl.contains("/live/", ignoreCase = false) &&
                originalUrl.substringBefore('?', originalUrl).endsWith(".m3u8", ignoreCase = false)) {
            // This is read after open so it reflects any redirect. Any exception counts as no
            // resolved URL.
            val resolved = runCatching { upstream.uri?.toString() }.getOrNull()
            if (!resolved.isNullOrBlank() && resolved != originalUrl) {
                resolvedUrlCallback.invoke(originalUrl, resolved)
            }
        }
        return bytes
    }
}
