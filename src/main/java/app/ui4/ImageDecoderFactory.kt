package app.ui4

// Fábrica que crea un PlaceholderDrawableLoader para cada resultado cargado.
class ImageDecoderFactory : k5.h_2 {
    /**
     * Ignores options and diskCache; each call wraps only result.
     */
    override fun a(
        result: m5.n_2, options: s5.m_2, diskCache: i5.k_2?
    ): k5.i_2 {
        return PlaceholderDrawableLoader(result)
    }
}
