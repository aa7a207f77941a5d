/*
 * Builds a CacheChunkSource per create call, handing each the same shared pool built from the
 * given parallelism, and the cache policy.
 */
package app.http;

public final class CacheSourceFactory implements SourceFactory {
   public final ApplicationComponent cachePolicy;
   public final j9.i_2 pool;

   public CacheSourceFactory(int parallelism, ApplicationComponent cachePolicy) {
      this.cachePolicy = cachePolicy;
      // read only so that j9.j_2 is initialised before the pool is built
      int ignoredInit = j9.j_2.a;
      this.pool = new j9.i_2(parallelism);
   }

   @Override
   public final ChunkSource create(m5.n_2 result, s5.m_2 options, i5.k_2 loader) {
      return new CacheChunkSource(result.a, options, this.pool, this.cachePolicy);
   }

   /**
    * Any two factories compare equal, whatever their parallelism or policy, and hashCode matches
    * this by hashing the class.
    */
   @Override
   public final boolean equals(Object other) {
      return other instanceof CacheSourceFactory;
   }

   @Override
   public final int hashCode() {
      return CacheSourceFactory.class.hashCode();
   }
}
