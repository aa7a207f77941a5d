package com.dorvivik.core.network.activation

// Error de activación que el flujo puede tratar de forma genérica.
interface ActivationFlowError {
    /**
     * Members without defaults must be supplied by every implementation; only backoffMs has one.
     */
    val technicalCode: String
    val userMessage: String
    val isRetryable: Boolean
    
    // Espera antes de reintentar; 0 por defecto
    val backoffMs: Long
        get() = 0L
}
