/*
 * An activation step that carries the failing step name, the flow error and the
 * isInvalidConfMalformed flag, and prints itself under the label Error.
 */
package activation

import com.dorvivik.core.network.activation.ActivationFlowError

data class ActivationErrorState(val step: String, val error: ActivationFlowError, val isInvalidConfMalformed: Boolean) :
    ActivationStep() {
    override fun toString(): String =
        "Error(step=$step, error=$error, isInvalidConfMalformed=$isInvalidConfMalformed)"
}
