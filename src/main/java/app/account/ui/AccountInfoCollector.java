/*
 * Folds each emitted ClientAccountInfo into the MiCuentaViewModel's _ui state, changing only the
 * expiry and maximum-connections fields. emit reads the current MiCuentaUiState and builds a copy
 * holding the two derived values. It repeats while h on the state flow returns false for that read
 * value and copy, so every retry starts from a fresh read and recomputes both values.
 */
package app.account.ui;

import com.dorvivik.core.network.panel.accountinfo.ClientAccountInfo;
import com.dorvivik.core.network.panel.accountinfo.Expiry;
import com.dorvivik.feature.profile.MiCuentaViewModel;

import kotlin.coroutines.Continuation;

public final class AccountInfoCollector implements d9.j_2 {
    public final MiCuentaViewModel viewModel;

    public AccountInfoCollector(MiCuentaViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final Object emit(Object p0, Continuation $completion) {
        ClientAccountInfo info = (ClientAccountInfo) p0;
        d9.m0_2 flow = this.viewModel._ui;
        d9.f1_2 stateFlow;
        Object value;
        MiCuentaUiState current;
        Expiry expiry;
        Integer maxConnections;
        // Mask 958 leaves only bits 0 and 6 clear, so only expiry and maxConnections replace
        // fields and every other field keeps its current value; a limit of 3 is written as 3, a
        // limit of 0 as null.
        do {
            stateFlow = (d9.f1_2) flow;
            value = stateFlow.getValue();
            current = (MiCuentaUiState) value;
            // A null info or a null expiry falls back to Expiry.Unknown.INSTANCE, so this path
            // never writes a null expiry.
            if (info == null || (expiry = info.expiry()) == null) {
                expiry = Expiry.Unknown.INSTANCE;
            }
            // a missing or non-positive limit is shown as no limit
            if (info == null || (maxConnections = info.getMaxConnections()) == null || maxConnections.intValue() <= 0) {
                maxConnections = null;
            }
        } while (!stateFlow.h(value, MiCuentaUiState.copy$default(current, expiry, false, false, null, null, null, maxConnections, false, null, null, 958)));
        return c8.z_2.a;
    }
}
