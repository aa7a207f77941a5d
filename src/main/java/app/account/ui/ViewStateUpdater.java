/*
 * Writes one field of the MiCuentaViewModel's _ui state from each value a flow emits, with mode
 * choosing the field. Mode 0 stores a renewal state, mode 1 derives connected and connecting flags
 * from a ConnectionInfo, mode 2 stores a parental flag, and any other mode stores a text size.
 * Every branch reads the current MiCuentaUiState and builds a copy that changes only its own
 * field. It repeats while h on the state flow returns false for that read value and copy. Each
 * branch then returns c8.z_2.a.
 */
package app.account.ui;

import com.dorvivik.core.network.panel.renovacion.EstadoDeRenovacion;
import com.dorvivik.feature.profile.MiCuentaViewModel;
import vpn.ConnectionInfo;
import vpn.VpnState;

import kotlin.coroutines.Continuation;

public final class ViewStateUpdater implements d9.j_2 {
    public final int mode;
    public final MiCuentaViewModel viewModel;

    public ViewStateUpdater(MiCuentaViewModel viewModel, int mode) {
        this.mode = mode;
        this.viewModel = viewModel;
    }

    @Override
    public final Object emit(Object p0, Continuation $completion) {
        c8.z_2 unit = c8.z_2.a;
        switch (this.mode) {
            case 0: {
                EstadoDeRenovacion renovacion = (EstadoDeRenovacion) p0;
                // Mask 511 clears only bit 9, so renovacion, the tenth argument, is the only field
                // replaced, and every other field keeps its current value.
                d9.m0_2 flow = this.viewModel._ui;
                d9.f1_2 stateFlow;
                Object value;
                // retry until the compare-and-set wins against concurrent updates
                do {
                    stateFlow = (d9.f1_2) flow;
                } while (!stateFlow.h(value = stateFlow.getValue(),
                        MiCuentaUiState.copy$default((MiCuentaUiState) value, null, false, false, null, null, null, null, false, null, renovacion, 511)));
                return unit;
            }
            case 1: {
                ConnectionInfo connection = (ConnectionInfo) p0;
                d9.m0_2 vpnFlow = this.viewModel._ui;
                d9.f1_2 vpnStateFlow;
                Object ui;
                MiCuentaUiState current;
                boolean connected;
                boolean connecting;
                // Mask 1017 clears only bits 1 and 2, so only the connected and connecting flags
                // are written.
                do {
                    vpnStateFlow = (d9.f1_2) vpnFlow;
                    ui = vpnStateFlow.getValue();
                    current = (MiCuentaUiState) ui;
                    // Connected gives connected true and connecting false, Connecting gives the
                    // reverse, and any other state clears both flags.
                    VpnState state = connection.state;
                    connecting = false;
                    connected = state == VpnState.Connected;
                    if (state == VpnState.Connecting) {
                        connecting = true;
                    }
                } while (!vpnStateFlow.h(ui, MiCuentaUiState.copy$default(current, null, connected, connecting, null, null, null, null, false, null, null, 1017)));
                return unit;
            }
            case 2: {
                boolean parentalActivo = (Boolean) p0;
                d9.m0_2 parentalFlow = this.viewModel._ui;
                d9.f1_2 parentalStateFlow;
                Object value2;
                // Mask 895 clears only bit 7, so parentalActivo is the only field written.
                do {
                    parentalStateFlow = (d9.f1_2) parentalFlow;
                } while (!parentalStateFlow.h(value2 = parentalStateFlow.getValue(),
                        MiCuentaUiState.copy$default((MiCuentaUiState) value2, null, false, false, null, null, null, null, parentalActivo, null, null, 895)));
                return unit;
            }
            default: {
                String textSize = (String) p0;
                d9.m0_2 textSizeFlow = this.viewModel._ui;
                d9.f1_2 textSizeStateFlow;
                Object value3;
                // Mask 767 clears only bit 8, so textSize is the only field written.
                do {
                    textSizeStateFlow = (d9.f1_2) textSizeFlow;
                } while (!textSizeStateFlow.h(value3 = textSizeStateFlow.getValue(),
                        MiCuentaUiState.copy$default((MiCuentaUiState) value3, null, false, false, null, null, null, null, false, textSize, null, 767)));
                return unit;
            }
        }
    }
}
