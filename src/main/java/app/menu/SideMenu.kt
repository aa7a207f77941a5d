/*
 * Shows the home's side menu as a near-black full-height panel while `open` is true, with one
 * entry for each optional action that was given and a profile entry that is always present. Each
 * entry is paired with its action, and the panel only sees the entries. When an entry is picked,
 * its id is reported through onSelectionChange, the menu is closed, and then the paired action is
 * looked up by id and run. Back closes the menu through onClose only while it is open, and focus
 * moves into the panel each time it appears.
 */
package app.menu

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import app.ui4.MenuPanelContent
import app.ui4.SideMenuItem

/**
 * The home's side menu (Menu key): favourites, search, settings, account and profile, each shown
 * when its action is given, on app.ui4's MenuPanelContent. Choosing one records it as [selection],
 * closes the menu and runs it; Back closes it.
 */
@Composable
fun SideMenu(
    open: Boolean,
    onClose: () -> Unit,
    onFavorites: (() -> Unit)?,
    onSettings: (() -> Unit)?,
    onAccount: (() -> Unit)?,
    onProfile: () -> Unit,
    onSearch: (() -> Unit)?,
    selection: String,
    onSelectionChange: (String) -> Unit,
    profileName: String,
    accountLine: String?,
    versionName: String?,
) {
    // listOfNotNull drops every entry whose callback is null, in the order favoritos, buscar,
    // ajustes, cuenta, perfil. Because perfil is never null the list is never empty, so
    // actions.first() below cannot fail. For example, with only onSearch and onProfile given, the
    // list is [buscar, perfil].
    val actions = listOfNotNull(
        onFavorites?.let { SideMenuItem("favoritos", "Favoritos", Icons.Filled.Favorite, "") to it },
        onSearch?.let { SideMenuItem("buscar", "Buscar", Icons.Filled.Search, "") to it },
        onSettings?.let { SideMenuItem("ajustes", "Ajustes", Icons.Filled.Settings, "") to it },
        onAccount?.let { SideMenuItem("cuenta", "Mi cuenta", Icons.Filled.AccountCircle, accountLine ?: "") to it },
        SideMenuItem("perfil", "Perfil", Icons.Filled.Person, profileName) to onProfile,
    )
    // Both are remembered so the same requester survives recomposition: MenuPanelContent attaches
    // it and the LaunchedEffect below requests it.
    val focus = remember { FocusRequester() }
    val hasFocus = remember { mutableStateOf(false) }
    // Enabled only while open, so Back presses reach other handlers once the menu is closed.
    BackHandler(open) { onClose() }
    AnimatedVisibility(open) {
        Box(Modifier.fillMaxHeight().background(Color.Black.copy(alpha = 0.92f))) {
            // An empty selection falls back to the first entry's id. For example, it highlights
            // "buscar" when onFavorites is null but onSearch is given.
            MenuPanelContent(
                onClose,
                hasFocus,
                actions.map { it.first },
                selection.ifEmpty { actions.first().first.itemId },
                focus,
                { item ->
                    onSelectionChange(item.itemId)
                    // The entry's action runs last, after the selection is recorded and the menu
                    // has been asked to close.
                    onClose()
                    // The action is found by itemId; firstOrNull means an id that matches no entry
                    // runs nothing.
                    actions.firstOrNull { it.first.itemId == item.itemId }?.second?.invoke()
                },
                versionName,
            )
        }
        // Runs each time the panel's content enters composition, that is, on each opening.
        // runCatching absorbs the exception requestFocus throws if the requester isn't attached
        // yet.
        LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    }
}
