/*
 * Closed set of payment states: Idle, Loading, Pending and Success with a reference, Failed with
 * an optional reference, and two message-only errors.
 */
package com.minelix.tpe.ui

sealed class PaymentUiState {
    object Idle : PaymentUiState()
    object Loading : PaymentUiState()
    data class Pending(val reference: String) : PaymentUiState()
    data class Success(val reference: String) : PaymentUiState()
    data class Failed(val reference: String?, val message: String) : PaymentUiState()
    data class Error(val message: String) : PaymentUiState()
    data class ValidationError(val message: String) : PaymentUiState()
}
