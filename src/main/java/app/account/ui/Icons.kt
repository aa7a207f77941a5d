package app.account.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

object Icons {
    /**
     * Builds a 24 by 24 icon. Outline paths share one brush at width 1.8; the optional badge puts
     * the brush in the other slot with no width, so it draws differently from the outlines.
     */
    private fun buildIcon(nombre: String, badge: String?, paths: Array<String>): ImageVector {
        val b = ImageVector.Builder(nombre, 24.0f.dp, 24.0f.dp, 24.0f, 24.0f)
        // Paths are added in array order, so later ones draw over earlier ones.
        for (s in paths) {
            b.addPath(addPathNodes(s), fill = null, stroke = SolidColor(Color.White), strokeLineWidth = 1.8f, strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round)
        }
        // A null badge adds nothing, and most icons pass null.
        if (badge != null) {
            b.addPath(addPathNodes(badge), fill = SolidColor(Color.White), stroke = null, strokeLineWidth = 0.0f)
        }
        return b.build()
    }

    /**
     * Path data uses the 24-unit box: this rectangle runs from x 3 to 21 and y 5 to 17, with
     * corners of radius 2.
     */
    @JvmField
    val screenIcon: ImageVector = buildIcon("pantalla", null, arrayOf("M5 5H19A2 2 0 0 1 21 7V15A2 2 0 0 1 19 17H5A2 2 0 0 1 3 15V7A2 2 0 0 1 5 5Z", "M8 20H16"))
    /**
     * An SVG arc cannot close a full circle, so two half arcs from (21,12) to (3,12) and back draw
     * a radius-9 circle around (12,12).
     */
    @JvmField
    val clockIcon: ImageVector = buildIcon("reloj", null, arrayOf("M21 12A9 9 0 1 1 3 12A9 9 0 1 1 21 12Z", "M12 7V12L15.5 14"))
    @JvmField
    val linkIcon: ImageVector = buildIcon("enlace", null, arrayOf("M10 14L14 10M8.5 11.5L6.8 13.2A3.2 3.2 0 0 0 11.3 17.7L13 16M15.5 12.5L17.2 10.8A3.2 3.2 0 0 0 12.7 6.3L11 8"))
    /**
     * The badge is a filled dot of radius 1 at (12,14.3), just below the stroke that ends at y 12.
     */
    @JvmField
    val screenAlertIcon: ImageVector = buildIcon("pantalla-aviso", "M13 14.3A1 1 0 1 1 11 14.3A1 1 0 1 1 13 14.3Z", arrayOf("M5 5H19A2 2 0 0 1 21 7V15A2 2 0 0 1 19 17H5A2 2 0 0 1 3 15V7A2 2 0 0 1 5 5Z", "M8 20H16", "M12 8.5V12"))
    @JvmField
    val lockIcon: ImageVector = buildIcon("candado", "M13.4 15.5A1.4 1.4 0 1 1 10.6 15.5A1.4 1.4 0 1 1 13.4 15.5Z", arrayOf("M7.2 10.5H16.8A2.2 2.2 0 0 1 19 12.7V18.3A2.2 2.2 0 0 1 16.8 20.5H7.2A2.2 2.2 0 0 1 5 18.3V12.7A2.2 2.2 0 0 1 7.2 10.5Z", "M8.5 10.5V7.5A3.5 3.5 0 0 1 15.5 7.5V10.5"))
    @JvmField
    val dualScreenIcon: ImageVector = buildIcon("dos-pantallas", null, arrayOf("M9.5 15H4A1.5 1.5 0 0 1 2.5 13.5V7.5A1.5 1.5 0 0 1 4 6H13A1.5 1.5 0 0 1 14.5 7.5V9", "M11 9H20A1.5 1.5 0 0 1 21.5 10.5V16.5A1.5 1.5 0 0 1 20 18H11A1.5 1.5 0 0 1 9.5 16.5V10.5A1.5 1.5 0 0 1 11 9Z"))
    @JvmField
    val downloadIcon: ImageVector = buildIcon("descarga", null, arrayOf("M12 4V15M7.5 10.5L12 15L16.5 10.5", "M5 19H19"))
    @JvmField
    val shieldIcon: ImageVector = buildIcon("escudo", null, arrayOf("M12 3L20 6V12C20 16.5 16.6 19.8 12 21C7.4 19.8 4 16.5 4 12V6Z"))
    @JvmField
    val lettersIcon: ImageVector = buildIcon("letras", null, arrayOf("M5 18L10 6L15 18M7 14H13", "M16 18L18.5 12L21 18"))
    @JvmField
    val arrowIcon: ImageVector = buildIcon("flecha", null, arrayOf("M9 5L16 12L9 19"))
    @JvmField
    val flaskIcon: ImageVector = buildIcon("matraz", null, arrayOf("M9 3H15", "M10 3V9L5 18.5A1.7 1.7 0 0 0 6.5 21H17.5A1.7 1.7 0 0 0 19 18.5L14 9V3", "M7.2 15H16.8"))
    @JvmField
    val speedometerIcon: ImageVector = buildIcon("velocimetro", null, arrayOf("M4 15A8 8 0 0 1 20 15", "M12 15L16 10"))
    @JvmField
    val pulseIcon: ImageVector = buildIcon("pulso", null, arrayOf("M3 12H7L9 7L13 17L15 12H21"))
    @JvmField
    val wifiIcon: ImageVector = buildIcon("wifi", "M13.3 18.5A1.3 1.3 0 1 1 10.7 18.5A1.3 1.3 0 1 1 13.3 18.5Z", arrayOf("M3.5 9.5A12 12 0 0 1 20.5 9.5M6.5 12.5A7.5 7.5 0 0 1 17.5 12.5M9.5 15.5A3.2 3.2 0 0 1 14.5 15.5"))
    @JvmField
    val serversIcon: ImageVector = buildIcon("servidores", null, arrayOf("M5.8 4H18.2A1.8 1.8 0 0 1 20 5.8V9.2A1.8 1.8 0 0 1 18.2 11H5.8A1.8 1.8 0 0 1 4 9.2V5.8A1.8 1.8 0 0 1 5.8 4Z", "M5.8 13H18.2A1.8 1.8 0 0 1 20 14.8V18.2A1.8 1.8 0 0 1 18.2 20H5.8A1.8 1.8 0 0 1 4 18.2V14.8A1.8 1.8 0 0 1 5.8 13Z"))
    @JvmField
    val memoryIcon: ImageVector = buildIcon("memoria", null, arrayOf("M5.6 7H18.4A1.6 1.6 0 0 1 20 8.6V15.4A1.6 1.6 0 0 1 18.4 17H5.6A1.6 1.6 0 0 1 4 15.4V8.6A1.6 1.6 0 0 1 5.6 7Z", "M8 7V4M12 7V4M16 7V4M8 17V20M12 17V20M16 17V20"))
    @JvmField
    val discIcon: ImageVector = buildIcon("disco", null, arrayOf("M5 6.5A7 2.5 0 1 1 19 6.5A7 2.5 0 1 1 5 6.5Z", "M5 6.5V17.5C5 18.9 8.1 20 12 20S19 18.9 19 17.5V6.5"))
    @JvmField
    val phoneIcon: ImageVector = buildIcon("movil", null, arrayOf("M8.2 3H15.8A2.2 2.2 0 0 1 18 5.2V18.8A2.2 2.2 0 0 1 15.8 21H8.2A2.2 2.2 0 0 1 6 18.8V5.2A2.2 2.2 0 0 1 8.2 3Z", "M10.5 18H13.5"))
}
