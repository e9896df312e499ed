/*
 * Wraps the remote payment API for a payment terminal, reading the token and shop id from
 * SecureStorage and turning HTTP responses into results the caller can act on. initiatePayment
 * returns a cold Flow: nothing is sent until it is collected, and for networks that need polling
 * it emits Pending and then keeps the same collection open while pollTransactionStatus queries the
 * status until it reaches a final state or times out. checkTransactionStatus, getShopName and
 * getCredentialsByShopReference are one-shot suspend calls. None of these three throws on an HTTP
 * error; each returns UNKNOWN, null or a failed Result instead. Every call gets its service
 * through getApiService, so all of them share the same stored credentials.
 */
package com.minelix.tpe.data.repository

import com.minelix.tpe.data.local.SecureStorage
import com.minelix.tpe.data.model.Network
import com.minelix.tpe.data.model.PaymentRequest
import com.minelix.tpe.data.model.PaymentResult
import com.minelix.tpe.data.model.ShopByRefResponse
import com.minelix.tpe.data.model.TransactionStatus
import com.minelix.tpe.data.remote.MineLixApiService
import com.minelix.tpe.data.remote.RetrofitClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Repository pour gérer les transactions MineLix
 */
class MineLixRepository(
    private val secureStorage: SecureStorage
) {

    /**
     * Called again for each request rather than kept in a field, so each call goes through
     * RetrofitClient with the current SecureStorage.
     */
    private fun getApiService(): MineLixApiService =
        RetrofitClient.getApiService(secureStorage)

    companion object {
        private const val TAG = "MineLixRepository"
        // Together with MAX_POLLING_ATTEMPTS this gives 12 × 10 000 ms = 120 s of waiting before
        // the timeout result, plus the time the requests themselves take.
        private const val POLLING_INTERVAL_MS = 10000L // 10 secondes
        private const val MAX_POLLING_ATTEMPTS = 12 // 2 minutes max
    }

    /**
     * Initie un paiement. Pour les réseaux qui exigent un polling, émet d'abord Pending
     * puis interroge le statut toutes les 10 secondes pendant max 2 minutes.
     */
    fun initiatePayment(
        amount: Int,
        phone: String,
        network: Network,
        email: String? = null
    ): Flow<PaymentResult> = flow {
        // Any failure from storage, request building or the network becomes a single Error
        // emission, so the collector always gets a result.
        try {
            val localToken = secureStorage.getToken()
            val localShopId = secureStorage.getShopId()

            // Both values are needed: the shop id goes into the payload, and the token goes into
            // the request header. No request is made when either one is null, empty or blank.
            if (localToken.isNullOrBlank() || localShopId.isNullOrBlank()) {
                emit(PaymentResult.Error("Credentials non configurés"))
                return@flow
            }

            android.util.Log.i(TAG, "====== PAYMENT DEBUG ======")
            android.util.Log.i(TAG, "Token récupéré: ***")
            android.util.Log.i(TAG, "Shop ID récupéré: $localShopId")
            android.util.Log.i(TAG, "==========================")

            // ✅ FORMAT DU NUMÉRO
            val cleanNumber = if (phone.startsWith(network.country.code)) {
                phone
            } else {
                "${network.country.code}$phone"
            }

            // An email made only of whitespace is sent as null instead of as an empty field.
            val paymentRequest = PaymentRequest(
                amount = amount,
                phoneNumber = cleanNumber,
                reseau = network.apiCode,
                country = network.country.code,
                currency = network.country.currency,
                shop = localShopId,
                email = email?.takeIf { it.isNotBlank() }
            )

            android.util.Log.i(TAG, "Payload envoyé à l'API:")
            android.util.Log.i(TAG, "  - Amount: $amount")
            android.util.Log.i(TAG, "  - Phone: $cleanNumber")
            android.util.Log.i(TAG, "  - Réseau: ${network.apiCode}")
            android.util.Log.i(TAG, "  - Pays: ${network.country.code}")
            android.util.Log.i(TAG, "  - Token (header): ***")
            android.util.Log.i(TAG, "  - Shop: $localShopId")
            android.util.Log.i(TAG, "  - Email: ${email ?: "(non fourni)"}")

            val response = getApiService().initiatePayment(paymentRequest)

            // Le corps d'erreur ne peut être lu qu'une seule fois
            val errorBody = response.errorBody()?.string()

            android.util.Log.i(TAG, "====== RESPONSE DEBUG ======")
            android.util.Log.i(TAG, "HTTP Code: ${response.code()}")
            android.util.Log.i(TAG, "Is Successful: ${response.isSuccessful}")
            android.util.Log.i(TAG, "Response Body: ${response.body()}")
            android.util.Log.i(TAG, "Error Body: $errorBody")
            android.util.Log.i(TAG, "===========================")

            // ✅ ACCEPTER TOUTES LES RÉPONSES DU SERVEUR (même erreurs HTTP)
            val body = response.body()
            // A non-success response that still carries a body is not rejected here; it goes on to
            // the reference and status checks below.
            if (!response.isSuccessful && body == null) {
                android.util.Log.e(TAG, "❌ Erreur API - Code: ${response.code()}")
                android.util.Log.e(TAG, "❌ Error Body: $errorBody")
                emit(PaymentResult.Error("Erreur serveur: ${response.code()} - $errorBody"))
                return@flow
            }

            val paymentResponse = body
            // Covers a success code that has no body. After this point the response is treated as
            // a normal payment response.
            if (paymentResponse == null) {
                android.util.Log.e(TAG, "❌ Réponse vide du serveur malgré code ${response.code()}")
                emit(PaymentResult.Error("Réponse vide du serveur"))
                return@flow
            }

            android.util.Log.i(TAG, "✅ Référence obtenue: ${paymentResponse.reference}")
            android.util.Log.i(TAG, "✅ Statut initial: ${paymentResponse.status}")

            val reference = paymentResponse.reference
            // Without a reference, neither the result nor the status polling can point to the
            // transaction, so the flow stops here.
            if (reference.isNullOrBlank()) {
                emit(PaymentResult.Error("Référence de transaction manquante"))
                return@flow
            }

            val status = TransactionStatus.fromString(paymentResponse.status)

            // Without polling, the first status is the final one. PENDING or UNKNOWN on such a
            // network is reported as Failed and includes the raw server status.
            if (!network.requiresPolling) {
                // Réseaux sans polling — traitement direct
                when (status) {
                    // Success and Pending carry the phone number the caller passed in, not the
                    // number with the country code added.
                    TransactionStatus.SUCCESSFUL -> emit(PaymentResult.Success(reference, amount, phone))
                    TransactionStatus.FAILED -> emit(PaymentResult.Failed(reference, paymentResponse.message ?: "Paiement refusé"))
                    else -> emit(PaymentResult.Failed(reference, "Statut inattendu: ${paymentResponse.status}"))
                }
            } else {
                // Réseaux avec polling
                emit(PaymentResult.Pending(reference, amount, phone, network))
                // Runs inside the same flow, so the caller keeps collecting: exactly one terminal
                // Success or Failed follows this Pending, unless the collection stops first.
                pollTransactionStatus(reference, amount, phone)
            }
        } catch (e: CancellationException) {
            // The collector was cancelled or stopped early: nothing more may be emitted.
            throw e
        } catch (e: Exception) {
            // Falls back to a generic connection message when the exception has no message.
            emit(PaymentResult.Error("Erreur réseau: ${e.message ?: "Connexion impossible"}"))
        }
    }

    /**
     * Polling automatique du statut de transaction
     */
    private suspend fun kotlinx.coroutines.flow.FlowCollector<PaymentResult>.pollTransactionStatus(
        reference: String,
        amount: Int,
        phone: String
    ) {
        // The delay comes before each check, so the first status query happens 10 s after Pending.
        // Every path through the loop body uses up one attempt.
        repeat(MAX_POLLING_ATTEMPTS) { attempt ->
            delay(POLLING_INTERVAL_MS)

            try {
                // attempt is zero-based, so the log counts from 1 to 12.
                android.util.Log.d(TAG, "Polling attempt ${attempt + 1} for reference: $reference")
                val response = getApiService().checkStatus(reference)
                if (response.isSuccessful) {
                    val statusResponse = response.body()
                    if (statusResponse == null) {
                        android.util.Log.w(TAG, "Polling response body is null")
                        // This only ends the current iteration. An empty body counts as an attempt
                        // and polling goes on.
                        return@repeat
                    }
                    android.util.Log.d(TAG, "API status: ${statusResponse.status}")
                    when (TransactionStatus.fromString(statusResponse.status)) {
                        TransactionStatus.SUCCESSFUL -> {
                            android.util.Log.d(TAG, "Payment SUCCESSFUL for reference: $reference")
                            emit(PaymentResult.Success(reference, amount, phone))
                            // This leaves the whole function, which skips the timeout emission
                            // below, so only one final result is emitted.
                            return
                        }
                        TransactionStatus.FAILED -> {
                            android.util.Log.d(TAG, "Payment FAILED for reference: $reference")
                            emit(PaymentResult.Failed(reference, "Paiement refusé"))
                            return
                        }
                        // PENDING / UNKNOWN → continue polling
                        TransactionStatus.PENDING -> android.util.Log.d(TAG, "Payment still PENDING, continuing polling...")
                        // Any status that does not map to a final state is treated like PENDING
                        // and does not stop the loop.
                        TransactionStatus.UNKNOWN -> android.util.Log.d(TAG, "Payment status UNKNOWN (${statusResponse.status}), continuing polling...")
                    }
                } else {
                    // An HTTP error during polling also uses up an attempt without ending the
                    // loop.
                    android.util.Log.w(TAG, "Polling failed with code: ${response.code()}")
                }
            } catch (e: CancellationException) {
                // If cancellation were caught by the generic handler below, the loop would keep
                // running after the collector stopped. Rethrowing it ends the loop during delay or
                // the request.
                throw e
            } catch (e: Exception) {
                // Network errors are treated as temporary, so one failed request does not end the
                // payment.
                android.util.Log.e(TAG, "Polling error: ${e.message}")
                // Continue polling en cas d'erreur temporaire
            }
        }

        // Timeout du polling
        android.util.Log.w(TAG, "Polling timeout after $MAX_POLLING_ATTEMPTS attempts")
        // Reached only when all 12 attempts end without SUCCESSFUL or FAILED.
        emit(PaymentResult.Failed(reference, "Délai dépassé. Veuillez vérifier le statut manuellement auprès de l'agrégateur."))
    }

    /**
     * Vérifie le statut d'une transaction
     */
    suspend fun checkTransactionStatus(reference: String): StatusCheckResult {
        // Never throws. Errors and non-success codes both return UNKNOWN, so the caller cannot
        // tell "not found" from "network down".
        return try {
            val response = getApiService().checkStatus(reference)
            if (response.isSuccessful) {
                val body = response.body()
                // The body may be null here, and then the status comes from fromString(null).
                val status = TransactionStatus.fromString(body?.status)
                // The readable failure message is looked up only for FAILED. For every other
                // status, failureReason stays null.
                val failureReason = if (status == TransactionStatus.FAILED) body?.getReadableFailureMessage() else null
                // Propager le statut réel
                StatusCheckResult(status = status, failureReason = failureReason)
            } else {
                StatusCheckResult(TransactionStatus.UNKNOWN)
            }
        } catch (e: Exception) {
            // En cas d'erreur réseau, retourner UNKNOWN
            StatusCheckResult(TransactionStatus.UNKNOWN)
        }
    }

    /**
     * Récupère le nom du shop depuis l'API
     */
    suspend fun getShopName(shopId: String): String? {
        // Returns null for three different cases: an HTTP error, a body with no name, or an
        // exception.
        return try {
            android.util.Log.d(TAG, "Récupération des infos du shop: $shopId")
            val response = getApiService().getShop(shopId)
            if (response.isSuccessful) {
                val shopResponse = response.body()
                android.util.Log.d(TAG, "Shop info récupéré: ${shopResponse?.name}")
                shopResponse?.name
            } else {
                android.util.Log.e(TAG, "Erreur récupération shop info: ${response.code()}")
                null
            }
        } catch (e: CancellationException) {
            // Cancellation is passed on so that a cancelled caller is not given a null that looks
            // like "no name".
            throw e
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Exception récupération shop info: ${e.message}")
            null
        }
    }

    /**
     * Résout les credentials via une référence boutique.
     */
    suspend fun getCredentialsByShopReference(reference: String): Result<ShopByRefResponse> {
        // All errors, including exceptions from the request, come back as Result.failure instead
        // of being thrown.
        return try {
            val cleanRef = reference.trim()
            // Surrounding whitespace is removed first, so "  ABC  " is sent as "ABC" and "   "
            // fails without any request.
            if (cleanRef.isBlank()) return Result.failure(Exception("Référence boutique manquante"))
            val response = getApiService().getShopByReference(cleanRef)
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) Result.success(body)
                else Result.failure(Exception("Réponse vide de l'API"))
            } else {
                // The error body text is added to the message, for example "Erreur 404: " followed
                // by the server's text, or "null" when there is no error body.
                val errorBody = response.errorBody()?.string()
                Result.failure(Exception("Erreur ${response.code()}: $errorBody"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Résultat de la vérification de statut.
     * failureReason est renseigné uniquement quand status == FAILED (message lisible de l'API).
     */
    data class StatusCheckResult(
        val status: TransactionStatus,
        val failureReason: String? = null
    )
}
