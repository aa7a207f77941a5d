/*
 * Tracks startup progress for the whole process: setStep stores the current step and appends each
 * new non-NADA step once to an ordered list, and mirrors the label to the session tracker and the
 * log. resetIfCurrent clears the step only when it matches.
 */
package app.layout

import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import session.AppSessionTracker

object StartupTracker {

    val _CurrentStep = MutableStateFlow(StartupStep.NADA)

    val _CompletedSteps = MutableStateFlow(emptyList<StartupStep>())

    val stepsFlow: StateFlow<List<StartupStep>> = _CompletedSteps.asStateFlow()

    fun setStep(step: StartupStep) {
        val label = step.label
        _CurrentStep.value = step
        // Repeats are skipped, so A, B, A yields [A, B], and NADA is never listed.
        if (step != StartupStep.NADA && step !in _CompletedSteps.value) {
            _CompletedSteps.value = _CompletedSteps.value + step
        }
        // Los fallos de la sesión y del log no cortan el cambio de paso.
        runCatching {
            AppSessionTracker.setCurrentStep(label)
        }
        runCatching {
            Log.w("PasoDelArranque", "paso: $label")
        }
    }

    fun resetIfCurrent(paso: StartupStep) {
        if (_CurrentStep.value == paso) {
            setStep(StartupStep.NADA)
        }
    }
}
