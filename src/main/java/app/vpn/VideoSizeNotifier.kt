package app.vpn

/**
 * Anuncia el tamaño del vídeo (ancho, alto) cuando es válido y distinto del último anunciado.
 */
class VideoSizeNotifier(
    private val onSizeChanged: (Int, Int) -> Unit
) {
    var width = 0
    var height = 0
    var ready = false
    var lastSize: Pair<Int, Int>? = null

    fun notifyIfChanged() {
        // A zero or negative dimension announces nothing, and a repeated size is not announced
        // again; ready plays no part here.
        val size = if (width > 0 && height > 0)
            width to height
        else null
        if (size == null || lastSize == size) return
        lastSize = size
        onSizeChanged.invoke(size.first, size.second)
    }
}
