package cuenta

import account.status.checkStateSaver

object CuentaUi {
    /** The account checker that the activity gives to the screens: account.status's checkStateSaver. */
    val LocalComprobador = checkStateSaver
}
