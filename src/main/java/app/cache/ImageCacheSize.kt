package app.cache

/** The image-cache limits offered in settings; [UNLIMITED] (0 bytes) means the largest the device allows. */
enum class ImageCacheSize(val label: String, val bytes: Long) {
    MB_100("100 MB", 100L * 1024 * 1024),
    MB_300("300 MB", 300L * 1024 * 1024),
    MB_500("500 MB", 500L * 1024 * 1024),
    GB_1("1 GB", 1024L * 1024 * 1024),
    UNLIMITED("Máximo", 0L),
}
