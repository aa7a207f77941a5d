package com.dorvivik.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Composes [contenido] in the composition that [this] composer is building, and returns its
 * result: the app's compiled composable lambdas, which are handed the composer, call the
 * composables written in Compose through it.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Composer.componer(contenido: @Composable () -> T): T = (contenido as (Composer, Int) -> T)(this, 1)
