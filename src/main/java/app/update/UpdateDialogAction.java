/*
 * Composable callback: it casts its first argument to the composer and draws
 * UpdateComposables.CacheEntryRow for the stored kind, then returns z_2.a.
 */
package app.update;

import c8.z_2;

import com.dorvivik.feature.update.UpdateComposables;

import o8.e_2;

public final class UpdateDialogAction implements e_2 {

	public final int kind;

	public UpdateDialogAction(int kind, int unused) {
		this.kind = kind;
	}

	@Override
	public final Object invoke(Object obj, Object obj2) {
		k0.m_2 composer = (k0.m_2) obj;
		int $changed = k0.b_2.r(1);
		UpdateComposables.CacheEntryRow(kind, composer, $changed);
		return z_2.a;
	}
}
