/*
 * Stores cubo and then the min–max saturation range in vm.repo, in that order.
 */
package app.settings

import com.dorvivik.feature.home.settings.ConfiguracionViewModel

internal suspend fun RangePrefCoroutine(vm: ConfiguracionViewModel, cubo: String, min: Double, max: Double) {
    vm.repo.setCuboRango(cubo)
    vm.repo.setSaturationRange(min, max)
}
