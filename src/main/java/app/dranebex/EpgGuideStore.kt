package app.dranebex

/** Keeps the images that the guide and the recent rows show ready on disk. */
interface EpgGuideStore {
    /** Fetches the images into the disk cache; returns how many are there afterwards. */
    suspend fun precargar(sitios: List<DraneBexRequest>): Int
}
