/*
 * Reads, via the owner's catalog DAO, the guide-entry count after the given time and the last
 * guide end, returning both as GuideStats.
 */
package com.dorvivik.app

import epg.GuideStats

suspend fun EpgRangeLoader(owner: EpgSyncer, time: Long): GuideStats {
    val catalogDao = owner.catalogDao
    val future = catalogDao.countFutureEpg(time)
    val lastEnd = catalogDao.ultimoFinDeLaGuia()
    return GuideStats(future, lastEnd)
}
