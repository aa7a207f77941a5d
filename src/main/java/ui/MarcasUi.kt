package ui

import app.ui4.LocalMarcasConfig

object MarcasUi {
    /** The catalogue's marks state, which the activity gives to every poster: app.ui4's LocalMarcasConfig. */
    val LocalMarcas = LocalMarcasConfig
}
