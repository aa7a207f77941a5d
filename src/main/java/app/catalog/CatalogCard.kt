package app.catalog

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// The catalogue rows' colours and card, as CatalogScreensKt and CatalogComposablesKt name them.

/** The synopsis and counts of the catalogue header. */
val colorNeutral = Color(0xFFC9D2CD)

/** The header's hint line ("OK VER TODOS"). */
val colorCoolMuted = Color(0xFF7E8D85)

/** A card's name while it is not focused. */
val colorCool = Color(0xFF9FB0A7)

/** The total under "Ver todos". */
val colorWarm = Color(0xFFE8C58A)

/** A tab's label while it is neither selected nor focused. */
val TabTextColor = Color(0xFF9FB0A7)

/** A card of a catalogue row (drawItemCard); the Top 10 row draws its cards larger. */
@Composable
fun CatalogCard(item: CatalogItem, large: Boolean, focused: Boolean, active: Boolean) =
    if (large) {
        drawItemCard(item, focused, focused, cardWidth * 1.3f, cardHeight * 1.3f, showProgress = active)
    } else {
        drawItemCard(item, focused, focused, showProgress = active)
    }
