package app.vpn

/** Codecs AV1 (mimes y nombres). */
internal val AV1_CODECS = setOf("video/av01", "video/av1", "video/x-av1", "av01", "av1", "libaom-av1", "libdav1d")

/** Codecs de video antiguos (VC-1/WMV, MPEG-1/2, MPEG-4 Part 2, DivX/Xvid, MSMPEG-4 v1-v3),
 *  como mime y como nombre de codec. */
internal val MPEG4_CODECS = setOf(
    "video/wvc1", "video/vc1", "video/x-vc1",
    "video/x-ms-wmv", "video/x-ms-wmv9", "video/x-ms-asf", "video/wmv",
    "video/mpeg2", "video/mpeg", "video/x-mpeg2", "video/mp2v", "video/mpeg-2",
    "video/mp4v-es", "video/mp4v", "video/divx", "video/x-divx", "video/xvid", "video/x-xvid",
    "video/msmpeg4", "video/x-msmpeg4",
    "vc1", "vc-1", "wvc1", "wmv1", "wmv2", "wmv3", "wmva", "wmvp",
    "mpeg2", "mpeg2video", "mp2v", "h262", "mpgv", "mpg2", "hdmv",
    "divx", "div3", "div4", "div5", "divx4", "divx5", "dx50", "dx40", "divx3",
    "xvid", "xvix", "mp4v", "mpeg4", "msmpeg4", "msmpeg4v1", "msmpeg4v2", "msmpeg4v3",
    "mp41", "mp42", "mp43", "mpg4", "m4s2"
)

/** Nombres de codec normalizados (mime + sufijo tras '/') de una lista separada por comas, espacios o ';'. */
internal fun parseCodecList(raw: String?): List<String> {
    // Null or blank input yields an empty list.
    val list = raw?.trim()?.lowercase().orEmpty()
    if (list.isEmpty()) return emptyList()
    // Empty pieces from adjacent separators, as in ", ", are dropped by the filter.
    return list.split(',', ' ', ';')
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .flatMap { token ->
            val clean = token.substringBefore('.')  // descarta lo que sigue al primer punto
            // For example "Video/AVC1.64001F, mp4v" gives video/avc1, avc1, mp4v; the list is not
            // deduplicated, so "avc1 video/avc1" holds avc1 twice.
            if (clean.contains('/')) sequenceOf(clean, clean.substringAfter('/'))  // mime y sufijo
            else sequenceOf(clean)
        }
        .toList()
}
