package com.dorvivik.core.network.panel

/** Excepción que transporta un [PanelError]. */
class PanelErrorException(val error: PanelError) : Exception(error.userMessage)
