/*
 * Screen action on an UpdateViewModel: kind 0 calls reintentar, and any other kind calls
 * instalar(true); both paths return z_2.a.
 */
package app.update;

import c8.z_2;

import com.dorvivik.feature.update.UpdateViewModel;

import o8.a_2;

/**
 * Retry and install actions of the update screen.
 */
public final class UpdateViewCommand implements a_2 {

	public final int kind;
	public final UpdateViewModel model;

	public UpdateViewCommand(UpdateViewModel model, int kind) {
		this.kind = kind;
		this.model = model;
	}

	@Override
	public final Object invoke() {
		switch (kind) {
			case 0:
				this.model.reintentar();
				return z_2.a;

			case 1:
				this.model.instalar(true);
				return z_2.a;

			default:
				this.model.instalar(true);
				return z_2.a;
		}
	}
}
