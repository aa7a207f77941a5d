/*
 * Composable callback over an UpdateViewModel. Kind 0 draws UpdateComposables.UpdateScreen, kind 1
 * draws UpdateScreenKt.UpdateScreen and any other kind draws
 * BroadcastDoWorkContinuation.UpdatePanel. Each branch casts the first argument to the composer,
 * passes the change value from k0.b_2.r(1) and returns z_2.a.
 */
package app.update;

import c8.z_2;

import com.dorvivik.feature.update.UpdateScreenKt;
import com.dorvivik.feature.update.UpdateComposables;
import com.dorvivik.feature.update.UpdateViewModel;

import o8.e_2;

public final class UpdateViewAction implements e_2 {

	public final UpdateViewModel model;
	public final int kind;

	/**
	 * kind is the third argument, not the second.
	 */
	public UpdateViewAction(UpdateViewModel model, int unused, int kind) {
		this.kind = kind;
		this.model = model;
	}

	@Override
	public final Object invoke(Object obj, Object obj2) {
		switch (kind) {
			case 0:
				{
					k0.m_2 composer = (k0.m_2) obj;
					int $changed = k0.b_2.r(1);
					UpdateComposables.UpdateScreen(model, composer, $changed);
				}
				return z_2.a;

			case 1:
				{
					k0.m_2 composer = (k0.m_2) obj;
					int $changed = k0.b_2.r(1);
					UpdateScreenKt.UpdateScreen(model, composer, $changed);
				}
				return z_2.a;

			case 2:
				{
					k0.m_2 composer = (k0.m_2) obj;
					int $changed = k0.b_2.r(1);
					// Kinds 2 and 3 and the default all render the same panel.
					BroadcastDoWorkContinuation.UpdatePanel(model, composer, $changed);
				}
				return z_2.a;

			case 3:
				{
					k0.m_2 composer = (k0.m_2) obj;
					int $changed = k0.b_2.r(1);
					BroadcastDoWorkContinuation.UpdatePanel(model, composer, $changed);
				}
				return z_2.a;

			default:
				{
					k0.m_2 composer = (k0.m_2) obj;
					int $changed = k0.b_2.r(1);
					BroadcastDoWorkContinuation.UpdatePanel(model, composer, $changed);
				}
				return z_2.a;
		}
	}
}
