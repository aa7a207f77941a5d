package com.dorvivik.core.network.central

import android.util.Log

import java.security.cert.X509Certificate

import okhttp3.CertificatePinner
import okhttp3.Interceptor
import okhttp3.OkHttpClient

import tunnel.TunnelHost

/**
 * Certificate-pin observation for the central backend.
 *
 * [clientFor] adds an observe-only interceptor that logs whether the served
 * certificate chain matches [EXPECTED_PINS]; it never rejects a connection.
 * [enforcedPinner] builds a pinner for [HOST] but is not installed, and
 * [PINNING_ENFORCED] stays false.
 */
object CentralPinning {

    /** This build's central host. */
    val HOST: String get() = TunnelHost.host("")

    /** Pinning is not enforced; only observation is active. */
    private const val PINNING_ENFORCED: Boolean = false

    private const val TAG = ""

    /**
     * Expected certificate pins.
     */
    private val EXPECTED_PINS = listOf(
        "",
        "",
    )

    /**
     * Observe-only interceptor: proceeds with the request, then logs the pins of
     * the connection's certificate chain against [EXPECTED_PINS].
     */
    private val observer = Interceptor { chain ->
        val response = chain.proceed(chain.request())
        try {
            val certificates = chain.connection()?.handshake()?.peerCertificates ?: emptyList()
            if (certificates.isNotEmpty()) {
                val chainPins = certificates
                    .mapNotNull { it as? X509Certificate }
                    .map { CertificatePinner.pin(it) }
                val match = chainPins.any { it in EXPECTED_PINS }
                val leaf = chainPins.firstOrNull() ?: "?"
                Log.w(TAG, "central match=$match leaf=$leaf chainPins=$chainPins expected=$EXPECTED_PINS")
            }
            response
        } catch (e: Throwable) {
            Log.w(TAG, "observer error: ${e.message}")
            response
        }
    }

    private fun enforcedPinner(): CertificatePinner {
        val builder = CertificatePinner.Builder()
        for (pin in EXPECTED_PINS) {
            builder.add(HOST, pin)
        }
        return builder.build()
    }

    fun clientFor(base: OkHttpClient): OkHttpClient = base.newBuilder()
        .addInterceptor(observer)
        .build()
}
