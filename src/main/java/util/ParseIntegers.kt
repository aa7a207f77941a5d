package util

/** Los números enteros de [textos], en orden; lo que no es un número se salta. */
fun parseIntegers(textos: List<String>?): List<Int> = textos.orEmpty().mapNotNull { it.trim().toIntOrNull() }
