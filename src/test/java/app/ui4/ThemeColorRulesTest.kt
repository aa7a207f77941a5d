/*
 * Checks ColorUtils' colour parsing, accent and lerp, and styleForRole's text rules; the @After
 * clears the brand that tests put in the shared themeState.
 */
package app.ui4

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ThemeColorRulesTest {
    @After fun sinMarca() {
        ColorUtils.themeState.value = null
    }

    @Test fun onlyHashAndSixHexDigitsParseAsAnOpaqueColour() {
        // Surrounding spaces and lower-case digits are accepted and alpha is set to FF; eight
        // digits, three digits or no hash give null.
        assertEquals(Color(0xFF1A2B3C), ColorUtils.parseHexColor(" #1a2B3c "))
        assertNull(ColorUtils.parseHexColor("#FF1A2B3C"))
        assertNull(ColorUtils.parseHexColor("#123"))
        assertNull(ColorUtils.parseHexColor("1A2B3C"))
    }

    @Test fun accentIsTheBrandsOrTheAppsOwn() {
        assertEquals(ThemeColors.primary, ColorUtils.accent())
        ColorUtils.themeState.value = Brand("Marca", Color(0xFF3366FF), null, null)
        assertEquals(Color(0xFF3366FF), ColorUtils.accent())
        assertEquals("Marca", ColorUtils.currentThemeName())
    }

    @Test fun lerpTowardWhiteIsClampedAndNeedsABrand() {
        // Without a brand lerpColor returns the colour unchanged; with one, the fraction is
        // clamped to 0..1, so 1.5 gives white and -0.2 equals 0.
        assertEquals(Color.Red, ColorUtils.lerpColor(Color.Red, 0.5f))
        ColorUtils.themeState.value = Brand("Marca", Color(0xFF3366FF), null, null)
        assertEquals(Color.White.toString(), ColorUtils.lerpColor(Color.Red, 1.5f).toString())
        assertEquals(ColorUtils.lerpColor(Color.Red, 0f), ColorUtils.lerpColor(Color.Red, -0.2f))
    }

    @Test fun smallTextIsEnlargedAndRowTitlesAreFixed() {
        // At 8 sp a NORMAL style grows to 10.5 sp with line height 12.5 sp, both 2.5 sp more,
        // turns Medium and has its colour replaced; 14 sp comes back untouched, and a row title
        // gets 13.5 sp.
        val grande = styleForRole(TextStyle(fontSize = 8.sp, lineHeight = 10.sp, color = Color(0xFF6E7B74)), TextRole.NORMAL)
        assertEquals(10.5.sp, grande.fontSize)
        assertEquals(12.5.sp, grande.lineHeight)
        assertEquals(FontWeight.Medium, grande.fontWeight)
        assertEquals(Color(0xFFA3B1AA), grande.color)
        assertEquals(TextStyle(fontSize = 14.sp), styleForRole(TextStyle(fontSize = 14.sp), TextRole.NORMAL))
        assertEquals(13.5.sp, styleForRole(TextStyle(fontSize = 8.sp), TextRole.TITULO_DE_FILA).fontSize)
    }
}
