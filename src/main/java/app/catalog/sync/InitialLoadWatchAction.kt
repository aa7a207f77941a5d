package app.catalog.sync

import app.flow.ClearProfileEditor
import app.layout.StartupTracker
import app.vpn2.TunnelController
import com.dorvivik.feature.splash.InitialLoadViewModel
import kotlinx.coroutines.flow.first

/**
 * Esperas de la carga inicial: 0 y 2 esperan un estado del tunel,
 * 1 sigue el progreso del arranque y 3 sigue al vigilante.
 */
class InitialLoadWatchAction(
	private val variant: Int,
	private val viewModel: InitialLoadViewModel,
) {
	/**
	 * Variants 0 and 2 return true on the first tunnel state the predicate accepts. Any variant
	 * other than 0–2 takes the vigilante branch.
	 */
	suspend fun run(): Any = when (variant) {
		0 -> {
			(viewModel.vpnRepository as TunnelController).stateFlow
				.first(ClearProfileEditor(2, 7, null))
			true
		}
		1 -> StartupTracker.stepsFlow.collect(LoadPhase(viewModel, 0))
		2 -> {
			(viewModel.vpnRepository as TunnelController).stateFlow
				.first(ClearProfileEditor(2, 8, null))
			true
		}
		else -> viewModel.vigilante.state.collect(LoadPhase(viewModel, 2))
	}
}
