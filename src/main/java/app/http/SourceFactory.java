/*
 * Builds a ChunkSource from a result, options and a loader.
 */
package app.http;

public interface SourceFactory {
   ChunkSource create(m5.n_2 result, s5.m_2 options, i5.k_2 loader);
}
