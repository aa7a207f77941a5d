package content

import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import app.account.ui.UpdateScreen
import app.account.ui.UpdateInfo
import com.dorvivik.app.AppVersions
import com.dorvivik.app.componer
import com.dorvivik.feature.update.UpdateCheckViewModel
import com.dorvivik.feature.update.UpdateViewModel
import config.DefaultManifestUrl

/**
 * A route's content as the navigation graph composes it; [kind] picks it. Kind 5 is the version
 * history (HistorialDeVersionesDest): the installed build's versions, the offered one and the
 * manual check, over the graph's [model] and its check view model. [pending] (the pill) and [state]
 * (the update card) are the route's own effects' reads.
 */
class UpdateScreenContent(
    val model: UpdateViewModel,
    val nav: NavHostController,
    val pending: State<*>,
    val state: State<*>,
    val kind: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        composer.componer {
            val context = LocalContext.current
            val info = UpdateInfo(AppVersions.getVersionCode(context), DefaultManifestUrl.URL, AppVersions.getVersionName(context))
            UpdateScreen(info, hiltViewModel<UpdateCheckViewModel>(), model)
        }
    }
}
