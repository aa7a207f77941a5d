/*
 * Login details for the upstream; serverUrl falls back to its default when the caller omits it.
 */
package com.dorvivik.core.model

data class UpstreamCredentials(val username: String, val password: String, val serverUrl: String = "")
