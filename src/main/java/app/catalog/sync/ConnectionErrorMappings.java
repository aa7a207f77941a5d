/*
 * Builds lookup arrays, once at class initialization, that turn an enum constant's ordinal into a
 * 1-based case number for a switch. Each array is sized to its enum's constant count, and slots
 * that are never written stay 0, which matches no case label from 1 upward. Each store sits in its
 * own try block catching NoSuchFieldError, so a constant missing at run time leaves only its own
 * slot at 0 instead of failing class initialization. Only the ErrorAction table is kept in a
 * static field; the other two arrays stay local to the initializer.
 */
package app.catalog.sync;

import app.connection.ConnectionState;
import app.errors.ConnectionError;
import app.errors.ErrorAction;

// Ordinal-to-case tables for switches over ErrorAction, ConnectionState and ConnectionError.
public abstract class ConnectionErrorMappings {
    /**
     * Indexed by ErrorAction ordinal: slot 0 holds case 1, slot 1 holds case 2 and slot 2 holds
     * case 3. Any further slots hold 0.
     */
    public static final int[] $SwitchMap$app$errors$ErrorAction;

    static {
        int[] actionMap = new int[ErrorAction.values().length];
        try {
            actionMap[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            // Reading the constant forces that enum field to resolve, so if it is absent at run
            // time the store below is skipped by the catch.
            ErrorAction retry = ErrorAction.REINTENTAR;
            actionMap[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ErrorAction retry = ErrorAction.REINTENTAR;
            actionMap[2] = 3;
        } catch (NoSuchFieldError ignored) {}
        // Slots 1, 4 and 3 receive cases 1, 2 and 3 in that order, while slots 0 and 2 stay 0.
        int[] stateMap = new int[ConnectionState.values().length];
        try {
            stateMap[1] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ConnectionState cut = ConnectionState.CORTADA;
            stateMap[4] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ConnectionState cut = ConnectionState.CORTADA;
            stateMap[3] = 3;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$app$errors$ErrorAction = actionMap;
        // Slots 0 through 6 receive cases 1 through 7, but two pairs are crossed: slot 3 gets 3
        // and slot 2 gets 4, and slot 6 gets 6 and slot 5 gets 7.
        int[] errorMap = new int[ConnectionError.values().length];
        try {
            errorMap[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ConnectionError noSecureConnection = ConnectionError.SIN_CONEXION_SEGURA;
            errorMap[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ConnectionError noSecureConnection = ConnectionError.SIN_CONEXION_SEGURA;
            errorMap[3] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            ConnectionError noSecureConnection = ConnectionError.SIN_CONEXION_SEGURA;
            errorMap[2] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            ConnectionError noSecureConnection = ConnectionError.SIN_CONEXION_SEGURA;
            errorMap[4] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            ConnectionError noSecureConnection = ConnectionError.SIN_CONEXION_SEGURA;
            errorMap[6] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            ConnectionError noSecureConnection = ConnectionError.SIN_CONEXION_SEGURA;
            errorMap[5] = 7;
        } catch (NoSuchFieldError ignored) {}
    }
}
