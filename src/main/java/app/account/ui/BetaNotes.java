/*
 * Keeps a constant list of three Spanish notes about test versions: automatic delivery, possible
 * faults, and staying on the current version after leaving.
 */
package app.account.ui;

import kotlin.collections.CollectionsKt;

import java.util.List;

public abstract class BetaNotes {
    public static final List betaNotes = CollectionsKt.listOf(new String[]{"Recibirás automáticamente las versiones de prueba.", "Pueden tener algún fallo.", "Si sales del programa, te quedas en la versión que tengas hasta que la normal la alcance: Android no deja volver atrás sin desinstalar."});
}
