package com.dorvivik.feature.update

import androidx.compose.runtime.Composer
import com.dorvivik.app.componer

/** The mandatory update's screen, as the main screen draws it when an update blocks the app. */
object PantallasDeActualizacion {
    /** [UpdateScreen] over [viewModel] (the graph's when null). Called in its compiled form, with the composer. */
    @Suppress("UNUSED_PARAMETER")
    fun Obligatoria(viewModel: UpdateViewModel?, composer: Composer, changed: Int) {
        composer.componer { if (viewModel != null) UpdateScreen(viewModel) else UpdateScreen() }
    }
}

/** The download's dialogs over whatever the main screen shows. */
object AvisosDeActualizacion {
    /**
     * UpdateScreenKt's overlay over [viewModel] (the graph's when null: the overlay resolves it
     * unless bit 0 of its flags is set). Called in its compiled form.
     */
    fun Aviso(viewModel: UpdateViewModel?, composer: Composer, changed: Int) {
        UpdateScreenKt.UpdateScreen(viewModel, composer, if (viewModel != null) changed or 1 else changed)
    }
}
