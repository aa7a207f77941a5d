/*
 * A Hilt module supplying app-wide singletons: Gson, two OkHttpClients, an UpstreamRepository and
 * a BackgroundCatalogCacher. Both clients share the bearer interceptor, the 503 retry, the health
 * detector as event listener and 10-second timeouts. Each client also gets its own
 * DnsConReintento, passed to conPuertaDeRed before build. The unqualified client adds logging and
 * network-error interceptors and feeds UpstreamRepository, which then feeds the cacher. The
 * @PlayerHttpClient client adds AgenteDelProveedor and FrenoDelProveedorInterceptor instead.
 */
package com.dorvivik.core.network

import com.dorvivik.core.network.auth.BearerInterceptor
import com.dorvivik.core.network.cache.BackgroundCatalogCacher
import com.dorvivik.core.network.cache.CatalogCacheDao
import com.dorvivik.core.network.cache.ClasificacionDelCatalogo
import com.dorvivik.core.network.cache.FichasQueFallan
import com.dorvivik.core.network.red.AgenteDelProveedor
import com.dorvivik.core.network.red.FrenoDelProveedorInterceptor
import com.dorvivik.core.network.red.conPuertaDeRed
import com.dorvivik.core.network.telemetry.DnsConReintento
import com.dorvivik.core.network.telemetry.NetErrorInterceptor
import com.dorvivik.core.network.telemetry.Reintento503Interceptor
import com.dorvivik.core.network.telemetry.TelemetriaDeNombres
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import app.vpn.BooleanControl

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * DNS con reintento: cada nombre que se resuelve gracias a un reintento
     * queda registrado en la telemetría de nombres.
     */
    private fun dnsConReintento(): DnsConReintento =
        DnsConReintento(
            alSalvar = { host ->
                TelemetriaDeNombres.salvada(NetErrorInterceptor.clasificar(host))
            }
        )

    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    /**
     * OkHttp runs application interceptors in the order they are added, so the bearer interceptor
     * runs first, and each later interceptor runs inside the chain.proceed of the earlier ones.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        bearerInterceptor: BearerInterceptor,
        healthDetector: com.dorvivik.core.network.health.EtvNetworkHealthDetector
    ): OkHttpClient {
        val dnsConReintento = dnsConReintento()

        // The parentheses make conPuertaDeRed act on the fully configured builder, and build is
        // then called on what it returns.
        return (
            OkHttpClient.Builder()
                .addInterceptor(bearerInterceptor)
                .addInterceptor(HttpLoggingInterceptor())
                .addInterceptor(NetErrorInterceptor())
                // Se chupa el pico 503 del proveedor compartido.
                .addInterceptor(Reintento503Interceptor())
                .eventListenerFactory { healthDetector }
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
            ).conPuertaDeRed(dnsConReintento
        ).build()
    }

    @Provides
    @Singleton
    @PlayerHttpClient
    fun providePlayerOkHttpClient(
        bearerInterceptor: BearerInterceptor,
        healthDetector: com.dorvivik.core.network.health.EtvNetworkHealthDetector
    ): OkHttpClient {
        val dnsConReintento = dnsConReintento()

        return (
            OkHttpClient.Builder()
                .addInterceptor(bearerInterceptor)
                // Se chupa el pico 503 del proveedor compartido.
                .addInterceptor(Reintento503Interceptor())
                .addInterceptor(AgenteDelProveedor())
                .addInterceptor(FrenoDelProveedorInterceptor())
                .eventListenerFactory { healthDetector }
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
            ).conPuertaDeRed(dnsConReintento
        ).build()
    }


    @Provides
    @Singleton
    fun provideUpstreamRepository(okHttpClient: OkHttpClient): UpstreamRepository = UpstreamRepository(okHttpClient)

    @Provides
    @Singleton
    fun provideBackgroundCatalogCacher(
        upstreamRepository: UpstreamRepository,
        dao: CatalogCacheDao,
        gson: Gson,
        playbackActivityStore: BooleanControl,
        clasificacion: ClasificacionDelCatalogo,
        memoria: FichasQueFallan
    ): BackgroundCatalogCacher {
        // Arguments are positional and must follow the constructor's parameter order.
        return BackgroundCatalogCacher(upstreamRepository, dao, gson, playbackActivityStore, clasificacion, memoria)
    }
}
