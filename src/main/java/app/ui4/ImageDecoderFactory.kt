package app.ui4

// Fábrica que crea un PlaceholderDrawableLoader para cada resultado cargado.
class ImageDecoderFactory : coil.decode.Decoder.Factory {
    /**
     * Ignores options and imageLoader; each call wraps only result.
     */
    override fun create(
        result: coil.fetch.SourceResult, options: coil.request.Options, imageLoader: coil.ImageLoader
    ): coil.decode.Decoder {
        return PlaceholderDrawableLoader(result)
    }
}
