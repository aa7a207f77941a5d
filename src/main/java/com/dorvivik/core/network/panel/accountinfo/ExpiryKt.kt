/*
 * Maps raw expiry fields to an Expiry state.
 */
package com.dorvivik.core.network.panel.accountinfo

fun expiryFrom(mode: String?, at: String?): Expiry = when {
    mode == "unlimited" -> Expiry.Unlimited
    // A blank date under "date" mode yields Unknown.
    mode == "date" && !at.isNullOrBlank() -> Expiry.Date(at)
    else -> Expiry.Unknown
}
