package com.dorvivik.app

import coil.intercept.Interceptor
import coil.request.ErrorResult
import coil.request.ImageResult
import coil.size.Dimension
import app.dranebex.TmdbImageSizes
import tunnel.NoEncryptedConnectionException
import tunnel.TunnelMonitor

/**
 * kind 0 retries images lost to a tunnel drop; any other value resizes TMDB URLs.
 */
class FilterDefinition(val kind: Int) : Interceptor {
    override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
        when(kind){
            0 -> {
                val primer = chain.proceed(chain.request)
                if (primer !is ErrorResult) return primer
                // Walks the whole cause chain, so a wrapped NoEncryptedConnectionException still
                // counts.
                val esVpnCaida = generateSequence(primer.throwable) { it.cause }
                    .any { it is NoEncryptedConnectionException }
                if (!esVpnCaida) return primer
                // Give the tunnel up to 20 s; if it then reports usable, retry once.
                return if (TunnelMonitor.delayThenCheck(20_000L)) {
                    // Single retry; its result is returned even if it fails again.
                    chain.proceed(chain.request)
                } else {
                    primer
                }
            }
            else -> {
                // For TMDB image URLs, request a size variant chosen from the target width.
                val pedida = chain.request
                val url = pedida.data as? String
                    ?: return chain.proceed(pedida)

                // A non-pixel width gives null, which falls to w1280.
                val target = (chain.size.width as? Dimension.Pixels)?.px
                val sized = if (TmdbImageSizes.IMAGE_URL_PATTERN.containsMatchIn(url)) {
                    // Ignore the query string when checking the file extension.
                    val path = url.substringBefore('?').lowercase()
                    // .png and .svg always use w500.
                    if (path.endsWith(".png") || path.endsWith(".svg")) {
                        TmdbImageSizes.replaceImageSize(url, "w500")
                    } else {
                        // Smallest valid width reaching 95% of the target (else the largest); w1280 without a usable target.
                        val chosen = if (target != null && target in 1..780) {
                            // Integer math: target 300 needs a width of at least 300 - 15 = 285.
                            TmdbImageSizes.WIDTHS.firstOrNull { it >= (target - target / 20) }
                                ?: TmdbImageSizes.WIDTHS.last()
                        } else {
                            // Targets above 780 also land here.
                            1280
                        }
                        TmdbImageSizes.replaceImageSize(url, "w$chosen")
                    }
                } else {
                    // Not a TMDB image URL: leave unchanged.
                    url
                }

                // An unchanged URL reuses the original request without rebuilding it.
                return if (sized == url) chain.proceed(pedida)
                else chain.proceed(pedida.newBuilder().data(sized).build())
            }
        }
    }

}
