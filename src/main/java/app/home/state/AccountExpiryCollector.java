/*
 * Turns each incoming account info value into an expiry and a day count, and writes both into the
 * home view model's UI state. The other state fields keep the values they already had.
 */
package app.home.state;

import com.dorvivik.core.network.panel.accountinfo.ClientAccountInfo;
import com.dorvivik.core.network.panel.accountinfo.Expiry;
import com.dorvivik.feature.home.HomeViewModel;

import kotlin.coroutines.Continuation;

/** Copies the account's expiry and the days left until it into the home UI state. */
public final class AccountExpiryCollector implements d9.j_2 {
    public final HomeViewModel viewModel;

    public AccountExpiryCollector(HomeViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        ClientAccountInfo accountInfo = (ClientAccountInfo) value;
        Expiry rawExpiry;
        // A null value and a null expiry both fall back to Expiry.Unknown, so rawExpiry is never
        // null from here on.
        if (accountInfo == null || (rawExpiry = accountInfo.expiry()) == null) {
            rawExpiry = Expiry.Unknown.INSTANCE;
        }
        boolean isDate = rawExpiry instanceof Expiry.Date;
        Integer noDays = null;
        Expiry.Date date;
        if (isDate) {
            date = (Expiry.Date) rawExpiry;
        } else {
            date = null;
        }
        HomeViewModel viewModel = this.viewModel;
        // Only an Expiry.Date gets a day count from daysUntilExpiration; any other expiry leaves
        // the count null.
        Integer normalizedExpiry = date != null ? viewModel.daysUntilExpiration(date.getAtIso()) : noDays;
        d9.m0_2 uiState = viewModel._uiState;
        d9.f1_2 stateFlow;
        Object current;
        HomeUiState currentState;
        int daysUntilExpiry;
        // Retry until the state was swapped without a concurrent update in between
        do {
            stateFlow = (d9.f1_2) uiState;
            current = stateFlow.getValue();
            currentState = (HomeUiState) current;
            // A null count becomes Integer.MAX_VALUE, so an Unknown expiry is stored as MAX_VALUE.
            // The mask 268435263 has only bits 6 and 7 clear, which are the positions of rawExpiry
            // and daysUntilExpiry. Under Kotlin's copy$default convention every other field keeps
            // its value from currentState.
            daysUntilExpiry = normalizedExpiry != null ? normalizedExpiry.intValue() : Integer.MAX_VALUE;
        } while (!stateFlow.h(current,
                HomeUiState.copy$default(currentState, false, null, null, null, false, false, rawExpiry, daysUntilExpiry,
                null, null, null, null, false, null, null,
                null, null, null, null, null, null, null, null, null, null, null, 268435263)));
        return c8.z_2.a;
    }
}
