/*
 * IOException that carries a detail message, so handlers that catch IOException also catch it.
 */
package app.update;

import java.io.IOException;

public final class UpdateException extends IOException {
	public UpdateException(String detalle) {
		super(detalle);
	}
}
