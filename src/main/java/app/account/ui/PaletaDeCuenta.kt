package app.account.ui

import androidx.compose.ui.graphics.Color
import app.ui4.ColorPalette
import app.ui4.ThemeColors

/*
 * Los nombres con que las pantallas de cuenta leen la paleta del kit (app.ui4.ColorPalette): los
 * tonos del kit donde los hay y, para los textos, los grises de las demás pantallas.
 */
val ColorPalette.Primary: Color get() = primary
val ColorPalette.Background: Color get() = primary
@get:JvmName("getBackgroundDeGuia")
val ColorPalette.background: Color get() = primary
val ColorPalette.Surface: Color get() = ThemeColors.surface
val ColorPalette.cardBackground: Color get() = ThemeColors.surface
val ColorPalette.Accent: Color get() = accent
val ColorPalette.Success: Color get() = success
val ColorPalette.Warning: Color get() = warning
val ColorPalette.Error: Color get() = error
val ColorPalette.DISABLED: Color get() = disabled
val ColorPalette.AccentBlue: Color get() = Color(0xFF6EA8FE)
val ColorPalette.OnSurface: Color get() = Color(0xFFC9D2CD)
val ColorPalette.BodyText: Color get() = Color(0xFFC9D2CD)
@get:JvmName("getBodyTextDeGuia")
val ColorPalette.bodyText: Color get() = Color(0xFFC9D2CD)
val ColorPalette.Label: Color get() = Color(0xFF9FB0A7)
val ColorPalette.TextSecondary: Color get() = Color(0xFF9FB0A7)
val ColorPalette.SecondaryText: Color get() = Color(0xFF9FB0A7)
val ColorPalette.Hint: Color get() = Color(0xFF7E8D85)
@get:JvmName("getHintTextDeGuia")
val ColorPalette.hintText: Color get() = Color(0xFF7E8D85)
val ColorPalette.DateText: Color get() = Color(0xFF7E8D85)
val ColorPalette.footerText: Color get() = Color(0xFF7E8D85)
