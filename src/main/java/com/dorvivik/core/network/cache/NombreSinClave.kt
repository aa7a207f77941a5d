/*
 * Holds an id and a name together as one value with structural equality.
 */
package com.dorvivik.core.network.cache

data class NombreSinClave(val id: Int, val name: String)
