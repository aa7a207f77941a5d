package com.dorvivik.app

import app.ui4.ColorUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Applies the saved white label as the app's brand ([ColorUtils.themeState], on the main thread); with none, or
 * one without a valid accent, the app's own brand.
 */
internal class AppColors(private val owner: BrandingRepository) : suspend () -> Unit {
    override suspend fun invoke() {
        val brand = BrandingRepository.buildBrandInfo(owner, owner.marca.guardada.value)
        withContext(Dispatchers.Main) { ColorUtils.themeState.value = brand }
    }
}
