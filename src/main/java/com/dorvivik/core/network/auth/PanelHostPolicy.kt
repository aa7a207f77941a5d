/*
 * Allows client headers only when both hosts are non-blank and equal, ignoring case.
 */
package com.dorvivik.core.network.auth

object PanelHostPolicy {
    fun shouldAttachClientHeaders(requestHost: String?, panelHost: String?): Boolean {
        if (requestHost.isNullOrBlank() || panelHost.isNullOrBlank()) return false
        return requestHost.equals(panelHost, ignoreCase = true)
    }
}
