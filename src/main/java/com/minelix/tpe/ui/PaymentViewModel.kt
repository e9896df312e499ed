/*
 * Holds the payment screen state in two StateFlows and drives one payment through the repository.
 * initiatePayment checks its input locally, stores the transaction and sets Loading. It then maps
 * each PaymentResult the repository flow emits onto a UI state. resetState puts both flows back to
 * their starting values. The Factory builds the repository from the same SecureStorage that the
 * view model checks for credentials.
 */
package com.minelix.tpe.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.minelix.tpe.data.local.SecureStorage
import com.minelix.tpe.data.model.Network
import com.minelix.tpe.data.model.PaymentResult
import com.minelix.tpe.data.repository.MineLixRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PaymentViewModel(
    private val repository: MineLixRepository,
    private val secureStorage: SecureStorage
) : ViewModel() {

    private val _paymentState = MutableStateFlow<PaymentUiState>(PaymentUiState.Idle)
    val paymentState: StateFlow<PaymentUiState> = _paymentState.asStateFlow()

    private val _currentTransaction = MutableStateFlow<TransactionData?>(null)
    val currentTransaction: StateFlow<TransactionData?> = _currentTransaction.asStateFlow()

    fun hasCredentials(): Boolean = secureStorage.hasCredentials()

    /**
     * The checks run in order and the first failure ends the call with a ValidationError, so an
     * amount of 0 with a blank phone reports only the amount; the repository is not called.
     */
    fun initiatePayment(amount: Int, phone: String, network: Network, email: String? = null) {
        if (amount <= 0) {
            _paymentState.value = PaymentUiState.ValidationError("Montant invalide")
            return
        }
        if (phone.isBlank()) {
            _paymentState.value = PaymentUiState.ValidationError("Numéro requis")
            return
        }
        if (!secureStorage.hasCredentials()) {
            _paymentState.value = PaymentUiState.ValidationError("Credentials non configurés")
            return
        }

        // The reference starts as null and is filled in when the repository reports Pending or
        // Success.
        _currentTransaction.value = TransactionData(amount, phone, network, null)
        _paymentState.value = PaymentUiState.Loading

        // Each call launches a new collection, and a collection that is still running from an
        // earlier call keeps writing to the same two flows.
        viewModelScope.launch {
            repository.initiatePayment(amount, phone, network, email).collect { result ->
                when (result) {
                    is PaymentResult.Pending -> {
                        _currentTransaction.value = _currentTransaction.value?.copy(reference = result.reference)
                        _paymentState.value = PaymentUiState.Pending(result.reference)
                    }
                    is PaymentResult.Success -> {
                        _currentTransaction.value = _currentTransaction.value?.copy(reference = result.reference)
                        _paymentState.value = PaymentUiState.Success(result.reference)
                    }
                    is PaymentResult.Failed -> {
                        // Failed and Error leave the stored transaction, and any reference it
                        // already holds, unchanged.
                        _paymentState.value = PaymentUiState.Failed(result.reference, result.message)
                    }
                    is PaymentResult.Error -> {
                        _paymentState.value = PaymentUiState.Error(result.message)
                    }
                }
            }
        }
    }

    fun resetState() {
        _paymentState.value = PaymentUiState.Idle
        _currentTransaction.value = null
    }

    /**
     * Each create call builds a new repository and returns a PaymentViewModel whatever modelClass
     * is requested.
     */
    class Factory(private val secureStorage: SecureStorage) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val repository = MineLixRepository(secureStorage)
            return PaymentViewModel(repository, secureStorage) as T
        }
    }
}
