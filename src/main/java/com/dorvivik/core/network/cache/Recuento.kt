/*
 * Pairs a string key with an integer, with value equality and copying from the data class.
 */
package com.dorvivik.core.network.cache

data class Recuento(val clave: String, val n: Int)
