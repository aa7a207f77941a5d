package com.dorvivik.core.network.update

import java.io.IOException

/** Fallo al escribir los bytes en el destino, con la causa original. */
class FalloAlEscribir(causa: Throwable) : IOException(causa.message, causa)
