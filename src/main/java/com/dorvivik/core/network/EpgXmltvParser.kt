/*
 * Streams an XMLTV document with a pull parser and turns each programme element into an
 * EpgProgramme when it has a channel and a title and overlaps a window from two hours ago to 24
 * hours ahead. The start and stop attributes become epoch seconds at the opening tag. Title, desc
 * and category text are caught while inside a programme, and the record is judged at its closing
 * tag. Kept records go to onBatch in copies of up to 100, and onProgress gets the running kept
 * count after each flush. onResumen then reports every programme seen and the feed's date bounds,
 * whatever the window.
 */
package com.dorvivik.core.network

import java.io.InputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

@Singleton
class EpgXmltvParser @Inject constructor() {

    /**
     * Timestamps are epoch seconds and are 0 when the attribute failed to parse; description and
     * category stay null when the element is absent.
     */
    data class EpgProgramme(
        val channelId: String,
        val title: String,
        val description: String?,
        val category: String?,
        val startTimestamp: Long,
        val endTimestamp: Long
    )

    // Formato XMLTV: "20260603080000 -0300"
    private fun parseXmltvDate(dateStr: String?): Long {
        /**
         * A 0 result fails the window's stop test and is skipped by the primerStart check.
         */
        if (dateStr.isNullOrBlank()) return 0L
        return try {
            // A new formatter is built per call because SimpleDateFormat instances are not
            // thread-safe. Example: "20260603080000 -0300" is 08:00 at UTC-3, which is 11:00 UTC,
            // and the milliseconds are divided by 1000 to give seconds.
            val sdf = java.text.SimpleDateFormat("yyyyMMddHHmmss Z", java.util.Locale.US)
            sdf.parse(dateStr.trim())?.time?.div(1000) ?: 0L
        } catch (e: Exception) {
            try {
                // Sin zona horaria: solo los primeros 14 caracteres
                val sdf = java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US)
                // Without a zone, the first 14 digits are read in the device's default time zone;
                // any failure here yields 0.
                sdf.parse(dateStr.trim().take(14))?.time?.div(1000) ?: 0L
            } catch (e2: Exception) { 0L }
        }
    }

    /**
     * Blocks the calling thread for the whole parse, including each onBatch call, since those run
     * inside runBlocking.
     */
    fun parseStreaming(
        inputStream: InputStream,
        onBatch: suspend (List<EpgProgramme>) -> Unit,
        onProgress: (Int) -> Unit,
        onResumen: (programmeCount: Int, primerStart: Long, maxStop: Long) -> Unit = { _, _, _ -> }
    ) {
        val factory = XmlPullParserFactory.newInstance()
        val parser = factory.newPullParser()
        parser.setInput(inputStream, "UTF-8")

        // Ventana: solo guardamos programas que terminan en las ultimas 2 horas
        // y empiezan en las proximas 24 horas — todo lo demas se descarta
        val nowSeconds = System.currentTimeMillis() / 1000L
        val pastWindow = 2L * 3600L  // 2 horas hacia atras (programas actuales)
        val futureWindow = 24L * 3600L // 24 horas hacia adelante

        val batch = mutableListOf<EpgProgramme>()
        val BATCH_SIZE = 100
        var totalInserted = 0

        // Diagnostico — boundaries de fecha en el feed y cuantos programas se ven.
        var totalProgramasVistos = 0
        // Long.MAX_VALUE is a sentinel so that the first positive start replaces it; onResumen
        // maps it back to 0.
        var primerStart = Long.MAX_VALUE
        var ultimoStop = 0L

        // Per-programme state, refilled at each programme start tag and read at its end tag.
        var inProgramme = false
        var currentTag: String? = null
        var pChannelId: String? = null
        var pTitle: String? = null
        var pDesc: String? = null
        var pCategory: String? = null
        var pStart = 0L
        var pStop = 0L

        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    // Set on every start tag and cleared on every end tag, so whitespace text
                    // between child elements is never stored as a title, desc or category.
                    currentTag = parser.name
                    if (parser.name == "programme") {
                        inProgramme = true
                        pChannelId = parser.getAttributeValue(null, "channel")
                        pStart = parseXmltvDate(parser.getAttributeValue(null, "start"))
                        pStop  = parseXmltvDate(parser.getAttributeValue(null, "stop"))
                        // Clearing these stops a programme without a title or desc from inheriting
                        // the previous programme's text.
                        pTitle = null; pDesc = null; pCategory = null
                    }
                }

                // If a programme has several title, desc or category elements, the last one's text
                // is kept.
                XmlPullParser.TEXT -> {
                    if (inProgramme) {
                        when (currentTag) {
                            "title"    -> pTitle = parser.text
                            "desc"     -> pDesc = parser.text
                            "category" -> pCategory = parser.text
                        }
                    }
                }

                XmlPullParser.END_TAG -> {
                    when (parser.name) {
                        "programme" -> {
                            if (inProgramme) {
                                // Diagnostico al parser bruto
                                totalProgramasVistos++
                                if (pStart in 1..<primerStart) primerStart = pStart
                                if (pStop > ultimoStop) ultimoStop = pStop

                                // Example: with nowSeconds 100000, the bounds are a stop above
                                // 92800 and a start below 186400. A programme from 90000 to 93000
                                // is kept, but one ending at 92800 is dropped.
                                val dentroVentana = pChannelId != null
                                        && pTitle != null
                                        && pStop > nowSeconds - pastWindow        // no terminó hace >2h
                                        && pStart < nowSeconds + futureWindow     // empieza en <24h
                                if (dentroVentana) {
                                    batch.add(EpgProgramme(
                                        channelId = pChannelId!!,
                                        title = pTitle!!,
                                        description = pDesc,
                                        category = pCategory,
                                        startTimestamp = pStart,
                                        endTimestamp = pStop
                                    ))
                                    totalInserted++
                                    if (batch.size >= BATCH_SIZE) {
                                        // A copy is passed because the same list is cleared and
                                        // refilled right after.
                                        runBlocking { onBatch(ArrayList(batch)) }
                                        batch.clear()
                                        onProgress(totalInserted)
                                    }
                                }
                                inProgramme = false
                            }
                        }
                    }
                    currentTag = null
                }
            }
            eventType = parser.next()
        }

        // Batch final
        if (batch.isNotEmpty()) {
            runBlocking { onBatch(ArrayList(batch)) }
            batch.clear()
            onProgress(totalInserted)
        }

        // Counts and bounds cover every programme element, including those outside the window or
        // without a channel or title.
        onResumen(
            totalProgramasVistos,
            if (primerStart == Long.MAX_VALUE) 0L else primerStart,
            ultimoStop
        )
    }
}
