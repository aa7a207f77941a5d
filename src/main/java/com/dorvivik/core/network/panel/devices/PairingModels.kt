package com.dorvivik.core.network.panel.devices

/** El código vigente solo vale si trae un `code` no vacío; si no, `null`. */
internal fun CodigoVivo?.siVale(): CodigoVivo? = this?.takeIf { !it.code.isNullOrBlank() }
