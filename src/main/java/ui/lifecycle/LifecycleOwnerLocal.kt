package ui.lifecycle

import androidx.lifecycle.v_2
import functions.ArrayFactory11
import k0.t1_2
import k0.w2_2

object LifecycleOwnerLocal {

    // Reuses the local exposed by Compose UI unless its getter carries the marker annotation;
    // otherwise a new local is created.
    val lifecycleOwnerLocal: t1_2<*> = runCatching {
        // A missing class or method, a failed call, or a result of another type all fall back to
        // the new local below.
        val classLoader = v_2::class.java.classLoader!!
        val method = classLoader
            .loadClass("androidx.compose.ui.platform.AndroidCompositionLocals_androidKt")
            .getMethod("getLocalLifecycleOwner")
        if (method.annotations.any { it is c8.a_2 }) {
            null
        } else {
            method.invoke(null) as? t1_2<*>
        }
    }.getOrNull() ?: w2_2(ArrayFactory11(3))
}
