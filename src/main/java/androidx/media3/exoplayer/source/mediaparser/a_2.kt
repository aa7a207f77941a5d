package androidx.media3.exoplayer.source.mediaparser

import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

/**
 * The app's own callbacks that R8 moved into this package; [kind] picks the body. 9: the result of
 * the installer's confirmation screen (MainActivity's installer launcher), which is logged; the
 * install session's own result comes back to the update engine.
 */
class a_2(private val kind: Int) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (kind) {
            9 -> Log.w("ETV_UPDATE", "confirmacion del instalador: resultado " + result.resultCode)
            else -> throw IllegalArgumentException("a_2: kind $kind")
        }
    }
}
