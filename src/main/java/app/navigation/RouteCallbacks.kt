package app.navigation

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import app.catalog.CatalogItem
import com.dorvivik.feature.catalog.ContentDetailViewModel
import com.dorvivik.core.navigation.PlayerDest

/**
 * The navigator's callbacks that open the player, by [kind]: 3 plays the catalogue item that a long
 * OK picks (filter, item, the catalogue's state); 14 plays what the detail screen picks (id, type,
 * season, episode id, position; the title is the one the detail's view model shows). Neither screen hands
 * a stream address: the player's route carries the content and the player resolves its address.
 */
class RouteCallback(
    val navController: NavHostController,
    val kind: Int,
) : (Any?, Any?, Any?) -> Unit, (Any?, Any?, Any?, Any?, Any?) -> Unit {

    override fun invoke(filtro: Any?, item: Any?, estado: Any?) {
        val elegido = item as CatalogItem
        navController.navigate(PlayerDest("", elegido.name, elegido.id, elegido.contentType))
    }

    override fun invoke(id: Any?, tipo: Any?, temporada: Any?, episodio: Any?, posicionMs: Any?) {
        navController.navigate(
            PlayerDest(
                "",
                ViewModelProvider(navController.currentBackStackEntry!!)[ContentDetailViewModel::class.java].uiState.value.title,
                contentId = id as Int,
                contentType = tipo as String,
                episodeId = episodio as Int? ?: 0,
                seasonNumber = temporada as Int? ?: 0,
                inicio = if ((posicionMs as Long) > 0L) "continuar" else "principio",
            ),
        )
    }
}
