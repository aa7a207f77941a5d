package espacio

import android.os.Build

/** ENOSPC, or a message that says the storage is full, anywhere in an error's causes. */
fun sinEspacio(mensajes: List<String?>, numerosDeError: List<Int>): Boolean =
    numerosDeError.any { it == 28 } || mensajes.any { m ->
        m?.lowercase()?.let {
            "no space left" in it || "not enough space" in it || "enospc" in it ||
                "insufficient_storage" in it || "insufficient storage" in it
        } == true
    }

/** Fire OS devices install through their own installer and need the larger free-space margin. */
fun necesitaMasMargen(): Boolean =
    Build.MANUFACTURER.equals("Amazon", ignoreCase = true) || Build.MODEL.orEmpty().startsWith("AFT", ignoreCase = true)

/** Whether [bytes] fit in the space Android can still allocate; an unknown allocatable space does not block. */
fun cabeEnLoAsignable(bytes: Long, asignable: Long?): Boolean = asignable == null || asignable >= bytes.coerceAtLeast(0L)
