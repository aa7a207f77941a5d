/*
 * Runs one ApkUpdateManager task picked by kind. Kind 0 moves the download status to SHA-256
 * verification, kinds 1 to 4 open private shared preference files and kind 5 reads the app's last
 * update time. Kind 6 builds a StorageSpace estimate from a stored or pending APK size and a
 * storage snapshot, and any other kind copies lanzada_vc into entregada_vc.
 */
package app.update;

import android.content.Context;
import android.content.SharedPreferences;

import app.compose.util.ComposeUtils;

import c8.z_2;

import com.dorvivik.core.network.update.ApkInfo;
import com.dorvivik.core.network.update.CuentaDelEspacio;
import com.dorvivik.core.network.update.ModoDeActualizacion;
import com.dorvivik.core.network.update.UpdateState;
import com.dorvivik.feature.update.ApkUpdateManager;
import com.dorvivik.feature.update.DownloadState;

import o8.a_2;

/**
 * Deferred actions of {@link ApkUpdateManager}, selected by {@link #kind}.
 */
public final class UpdateStateCallable implements a_2 {

	public final int kind;
	public final ApkUpdateManager model;

	public UpdateStateCallable(ApkUpdateManager model, int kind) {
		this.kind = kind;
		this.model = model;
	}

	@Override
	public final Object invoke() {
		switch (kind) {
			case 0: {
				ApkUpdateManager model = this.model;
				// When the current mode is OBLIGATORIA the status is left unchanged.
				if (model.modoState.d.getValue() != ModoDeActualizacion.Modo.OBLIGATORIA) {
					model.downloadStatus.update(DownloadState.VerifyingSha256.INSTANCE);
				}
				return z_2.a;
			}

			case 1:
				return this.model.context.getSharedPreferences("etv_descargas_automaticas", Context.MODE_PRIVATE);

			case 2:
				return this.model.context.getSharedPreferences("etv_apk_rechazada", Context.MODE_PRIVATE);

			case 3:
				return this.model.context.getSharedPreferences("etv_instalador", Context.MODE_PRIVATE);

			case 4:
				return this.model.context.getSharedPreferences("etv_actualizacion_en_curso", Context.MODE_PRIVATE);

			case 5: {
				Context context = this.model.context;
				try {
					// Any failure while looking up the package yields 0 instead of an exception.
					return Long.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime);
				} catch (Throwable t) {
					return 0L;
				}
			}

			case 6: {
				ApkUpdateManager model = this.model;
				// -1 stands for a missing key, and any size of zero or below is treated as
				// unknown.
				long size = model.updatePrefs().getLong("lanzada_tamano", -1L);

				Long l = size <= 0L ? null : Long.valueOf(size);
				long needed;
				if (l != null) {
					needed = l.longValue();
				} else {
					// Without a recorded size, fall back to the size of the pending APK
					ApkInfo apk = ModoDeActualizacion.INSTANCE.apk((UpdateState) model.updateState.d.getValue());
					l = apk != null ? apk.getSizeBytes() : null;
					// With neither a stored size nor a pending APK size there is nothing to
					// measure against, so the result is null.
					if (l == null) return null;
					needed = l.longValue();
				}

				CuentaDelEspacio.Foto foto = model.downloader.medirEspacio();
				l = foto.getLibres();
				// A snapshot without a free-byte count also ends the estimate with null.
				if (l == null) return null;
				long free = l.longValue();
				// A true result raises the floor of the required margin from 500 MiB to 800 MiB.
				boolean mobile = ComposeUtils.needsLargerMargin();

				Long assignable = foto.getAsignables();
				// Margin is the larger of the floor and 1.5 times needed. For example, with needed
				// 100 MiB and a 500 MiB floor, 150 MiB loses to 500 MiB, so 700 MiB free gives 700
				// − 100 = 600 ≥ 500 and passes if fitsAllocatable also agrees; a negative APK size
				// counts as 0 in the subtraction.
				boolean soft = free - (needed < 0 ? 0L : needed) >= Math.max((mobile ? 800L : 500L) * 1048576L, needed > 0 ? (long) (needed * 1.5) : 0L)
						&& ComposeUtils.fitsAllocatable(needed, assignable);
				// Continuing the example, the fourth value is 500 + 100 = 600 MiB and the fifth is
				// 120 MiB; the last flag is true when the check above failed.
				return new StorageSpace(free, foto.getAsignables(), needed, Math.max((mobile ? 800L : 500L) * 1048576L, needed > 0 ? (long) (needed * 1.5) : 0L) + needed, (long) (needed * 1.2), !soft);
			}

			default: {
				ApkUpdateManager model = this.model;
				long versionCode = model.updatePrefs().getLong("lanzada_vc", -1L);
				// Only a positive stored version code is copied, and commit writes it
				// synchronously before returning.
				if (versionCode > 0L) {
					SharedPreferences.Editor editor = model.updatePrefs().edit();
					editor.putLong("entregada_vc", versionCode);
					editor.commit();
				}
				return z_2.a;
			}
		}
	}
}
