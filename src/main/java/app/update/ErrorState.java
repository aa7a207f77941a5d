/*
 * Failure result for a PageRequest: any two ErrorState objects are equal and share one fixed hash
 * code, and toString gives a fixed Spanish message.
 */
package app.update;

/** Verification failed; the user can try again. */
public final class ErrorState implements PageRequest {
	@Override public final boolean equals(Object o) {
		return this == o || o instanceof ErrorState;
	}

	@Override public final int hashCode() {
		return 1772807006;
	}

	@Override public final String toString() {
		return "Error(message=No se pudo verificar. Int\u00e9ntalo de nuevo.)";
	}
}
