/*
 * Fills ordinal-to-case tables for Scope and ErrorReason at class load. Each write has its own try
 * block that swallows NoSuchFieldError, so a constant absent at run time leaves just its slot at
 * 0, which matches no case.
 */
package app.update;

import com.dorvivik.feature.update.ErrorReason;

import states.Scope;

/** Switch tables over enum ordinals. */
public abstract class ErrorReasonMaps {
	/**
	 * Index is a Scope ordinal: 0 gives case 1, 1 gives 2 and 2 gives 3.
	 */
	public static final int[] $SwitchMap$states$Scope;

	static {
		int[] scopeMap = new int[Scope.values().length];
		try {
			scopeMap[0] = 1;
		} catch (NoSuchFieldError e1) {}
		try {
			Scope scope = Scope.SOLA;
			scopeMap[1] = 2;
		} catch (NoSuchFieldError e1) {}
		try {
			Scope scope = Scope.SOLA;
			scopeMap[2] = 3;
		} catch (NoSuchFieldError e1) {}
		int[] reasonMap = new int[ErrorReason.values().length];
		try {
			// Keyed by ordinal() rather than a fixed index, so reordering ErrorReason keeps
			// NETWORK on case 1; the list runs down to UNKNOWN on case 7.
			reasonMap[ErrorReason.NETWORK.ordinal()] = 1;
		} catch (NoSuchFieldError e1) {}
		try {
			reasonMap[ErrorReason.CHECKSUM_MISMATCH.ordinal()] = 2;
		} catch (NoSuchFieldError e1) {}
		try {
			reasonMap[ErrorReason.INSUFFICIENT_STORAGE.ordinal()] = 3;
		} catch (NoSuchFieldError e1) {}
		try {
			reasonMap[ErrorReason.PERMISSION_DENIED.ordinal()] = 4;
		} catch (NoSuchFieldError e1) {}
		try {
			reasonMap[ErrorReason.CANCELLED.ordinal()] = 5;
		} catch (NoSuchFieldError e1) {}
		try {
			reasonMap[ErrorReason.REJECTED_APK.ordinal()] = 6;
		} catch (NoSuchFieldError e1) {}
		try {
			reasonMap[ErrorReason.UNKNOWN.ordinal()] = 7;
		} catch (NoSuchFieldError e1) {}
		$SwitchMap$states$Scope = scopeMap;
	}
}
