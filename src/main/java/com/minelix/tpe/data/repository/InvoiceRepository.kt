/*
 * Wraps a remote invoicing API behind suspend methods that hand back a Kotlin Result instead of
 * throwing. Each public call first reads the invoice token from SecureStorage and stops with a
 * failure when it is null or blank. Otherwise it sends the token as a Bearer Authorization header
 * through the shared API service. A successful HTTP status with a non-null body becomes success,
 * while a null body, a non-2xx status or a caught exception becomes failure. createInvoice submits
 * a new invoice, confirmInvoice and cancelInvoice act on one by its uid, and checkTokenValidity
 * reduces validateInvoiceToken plus the private expiry parser to a simple pair.
 */
package com.minelix.tpe.data.repository

import android.util.Log
import com.minelix.tpe.data.local.SecureStorage
import com.minelix.tpe.data.model.ClientInfo
import com.minelix.tpe.data.model.InvoiceConfirmationResponse
import com.minelix.tpe.data.model.InvoiceItem
import com.minelix.tpe.data.model.InvoiceRequest
import com.minelix.tpe.data.model.InvoiceResponseDataDto
import com.minelix.tpe.data.model.InvoiceType
import com.minelix.tpe.data.model.InvoiceValidationResponse
import com.minelix.tpe.data.model.OperatorInfo
import com.minelix.tpe.data.model.PaymentInfo
import com.minelix.tpe.data.model.PaymentType
import com.minelix.tpe.data.model.ShopStatusResponse
import com.minelix.tpe.data.model.TaxGroupsResponse
import com.minelix.tpe.data.remote.RetrofitClient
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Repository pour la gestion des factures Bénin
 */
class InvoiceRepository(private val secureStorage: SecureStorage) {
    
    /**
     * Built once when the repository is constructed and reused by every method, so all calls go
     * through the same service instance from RetrofitClient.
     */
    private val apiService = RetrofitClient.getInvoiceApiService()
    
    companion object {
        private const val TAG = "InvoiceRepository"
    }
    
    /**
     * Valide le token de facturation
     */
    suspend fun validateInvoiceToken(): Result<InvoiceValidationResponse> {
        // The try wraps both the token read and the network call, so I/O or parsing exceptions
        // from either end up as Result.failure in the catch below rather than reaching the caller.
        return try {
            val token = secureStorage.getBeninInvoiceToken()
            if (token.isNullOrBlank()) {
                Log.e(TAG, "Token facture Bénin non configuré")
                // Returning from inside the try exits the whole function with this failure, so no
                // request is sent without a token.
                return Result.failure(Exception("Token non configuré"))
            }
            
            // The raw stored token is prefixed with "Bearer ", and every other method builds the
            // header the same way.
            val authHeader = "Bearer $token"
            
            Log.d(TAG, "Validation du token facture Bénin...")
            val response = apiService.validateInvoiceToken(authHeader)
            
            if (response.isSuccessful) {
                val validationResponse = response.body()
                if (validationResponse != null) {
                    Log.d(TAG, "✅ Token validé avec succès - IFU: ${validationResponse.ifu}")
                    
                    // Vérifier l'expiration du token
                    checkTokenExpiry(validationResponse.tokenValid)
                    
                    // The success Result carries the server's response object unchanged; the
                    // expiry check just before it only writes log lines on this path.
                    Result.success(validationResponse)
                } else {
                    Log.e(TAG, "❌ Réponse vide du serveur")
                    Result.failure(Exception("Réponse vide du serveur"))
                }
            } else {
                // The error body is read only for the log; the failure message keeps just the HTTP
                // status code.
                val errorBody = response.errorBody()?.string()
                Log.e(TAG, "❌ Erreur validation token: ${response.code()} - $errorBody")
                Result.failure(Exception("Erreur validation: ${response.code()}"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Exception lors de la validation: ${e.message}")
            Result.failure(e)
        }
    }
    
    /**
     * Vérifie l'expiration du token
     */
    private fun checkTokenExpiry(tokenValidStr: String?): Int? {
        // Yields the whole number of days until the token's validity date, or null when the value
        // is missing or blank, cannot be parsed, or parsing throws.
        return try {
            if (tokenValidStr.isNullOrBlank()) {
                Log.w(TAG, "Date de validité du token non fournie")
                return null
            }
            
            // The pattern has no zone or fraction part, so the text is read as local time in the
            // device's default time zone.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            // DateFormat.parse throws ParseException when the start of the text does not match the
            // pattern; that lands in the catch below and yields null.
            val expiryDate = sdf.parse(tokenValidStr)
            val currentDate = Date()
            
            if (expiryDate != null) {
                val diffInMillis = expiryDate.time - currentDate.time
                // Integer division truncates toward zero: 2.9 days left gives 2, and a token that
                // expired 12 hours ago gives 0, not -1. The divisor 1000*60*60*24 = 86,400,000
                // fits in an Int.
                val diffInDays = (diffInMillis / (1000 * 60 * 60 * 24)).toInt()
                
                Log.d(TAG, "Token expire dans $diffInDays jours")
                
                // The warning also fires for zero and negative values, so an already expired token
                // is logged here too.
                if (diffInDays <= 3) {
                    Log.w(TAG, "⚠️ Attention: Token expire dans $diffInDays jours!")
                }
                
                diffInDays
            } else {
                Log.e(TAG, "Impossible de parser la date de validité: $tokenValidStr")
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors de la vérification d'expiration: ${e.message}")
            null
        }
    }
    
    /**
     * Récupère les types de facture
     */
    suspend fun getInvoiceTypes(): Result<List<InvoiceType>> {
        // Same token check, header and response handling as validateInvoiceToken; the result is
        // the list exactly as the server sent it.
        return try {
            val token = secureStorage.getBeninInvoiceToken()
            if (token.isNullOrBlank()) {
                Log.e(TAG, "Token facture Bénin non configuré")
                return Result.failure(Exception("Token non configuré"))
            }
            
            val authHeader = "Bearer $token"
            
            Log.d(TAG, "Récupération des types de facture...")
            val response = apiService.getInvoiceTypes(authHeader)
            
            if (response.isSuccessful) {
                val invoiceTypes = response.body()
                if (invoiceTypes != null) {
                    Log.d(TAG, "✅ ${invoiceTypes.size} types de facture récupérés")
                    Result.success(invoiceTypes)
                } else {
                    Log.e(TAG, "❌ Réponse vide du serveur")
                    Result.failure(Exception("Réponse vide du serveur"))
                }
            } else {
                val errorBody = response.errorBody()?.string()
                Log.e(TAG, "❌ Erreur récupération types: ${response.code()} - $errorBody")
                // Only the status code goes into the failure message; the error body is logged,
                // not returned.
                Result.failure(Exception("Erreur récupération types: ${response.code()}"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Exception lors de la récupération des types: ${e.message}")
            Result.failure(e)
        }
    }
    
    /**
     * Récupère les groupes de taxe
     */
    suspend fun getTaxGroups(): Result<TaxGroupsResponse> {
        return try {
            val token = secureStorage.getBeninInvoiceToken()
            if (token.isNullOrBlank()) {
                Log.e(TAG, "Token facture Bénin non configuré")
                return Result.failure(Exception("Token non configuré"))
            }
            
            val authHeader = "Bearer $token"
            
            Log.d(TAG, "Récupération des groupes de taxe...")
            val response = apiService.getTaxGroups(authHeader)
            
            if (response.isSuccessful) {
                val taxGroups = response.body()
                if (taxGroups != null) {
                    // Logs each of the five rates with a percent sign appended to the raw values.
                    Log.d(TAG, "✅ Groupes de taxe récupérés: A=${taxGroups.a}%, B=${taxGroups.b}%, C=${taxGroups.c}%, D=${taxGroups.d}%, E=${taxGroups.e}%")
                    Result.success(taxGroups)
                } else {
                    Log.e(TAG, "❌ Réponse vide du serveur")
                    Result.failure(Exception("Réponse vide du serveur"))
                }
            } else {
                val errorBody = response.errorBody()?.string()
                Log.e(TAG, "❌ Erreur récupération groupes de taxe: ${response.code()} - $errorBody")
                Result.failure(Exception("Erreur récupération groupes: ${response.code()}"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Exception lors de la récupération des groupes de taxe: ${e.message}")
            Result.failure(e)
        }
    }
    
    /**
     * Récupère les types de paiement
     */
    suspend fun getPaymentTypes(): Result<List<PaymentType>> {
        // Unlike the methods above, a missing token is not logged here, and a failed response puts
        // the error body into the failure message.
        return try {
            val token = secureStorage.getBeninInvoiceToken()
            if (token.isNullOrBlank()) {
                return Result.failure(Exception("Token de facture non trouvé"))
            }
            
            val authHeader = "Bearer $token"
            val response = apiService.getPaymentTypes(authHeader)
            
            if (response.isSuccessful) {
                val paymentTypes = response.body()
                if (paymentTypes != null) {
                    Log.d(TAG, "✅ Types de paiement chargés: ${paymentTypes.size} types")
                    Result.success(paymentTypes)
                } else {
                    Result.failure(Exception("Réponse vide de l'API"))
                }
            } else {
                val errorBody = response.errorBody()?.string()
                Log.e(TAG, "Erreur API types de paiement: ${response.code()} - $errorBody")
                // If the server sent no error body, errorBody is null and the message ends with
                // the text "null".
                Result.failure(Exception("Erreur ${response.code()}: $errorBody"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception lors du chargement des types de paiement: ${e.message}")
            Result.failure(e)
        }
    }
    
    /**
     * Récupère le statut de la boutique
     */
    suspend fun getShopStatus(): Result<ShopStatusResponse> {
        // Follows the same flow as getPaymentTypes but writes no log line on success.
        return try {
            val token = secureStorage.getBeninInvoiceToken()
            if (token.isNullOrBlank()) {
                return Result.failure(Exception("Token de facture non trouvé"))
            }
            
            val authHeader = "Bearer $token"
            val response = apiService.getShopStatus(authHeader)
            
            if (response.isSuccessful) {
                val shopStatus = response.body()
                if (shopStatus != null) {
                    Result.success(shopStatus)
                } else {
                    Result.failure(Exception("Réponse vide de l'API"))
                }
            } else {
                val errorBody = response.errorBody()?.string()
                Log.e(TAG, "Erreur API shop status: ${response.code()} - $errorBody")
                Result.failure(Exception("Erreur ${response.code()}: $errorBody"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception lors du chargement du shop status: ${e.message}")
            Result.failure(e)
        }
    }
    
    /**
     * Crée une facture
     */
    suspend fun createInvoice(
        ifu: String,
        type: String,
        items: List<InvoiceItem>,
        client: ClientInfo,
        operator: OperatorInfo,
        payment: List<PaymentInfo>,
        reference: String? = null
    ): Result<InvoiceResponseDataDto> {
        // The token is checked before the request object is built, so a missing token costs
        // neither allocation nor network.
        return try {
            val token = secureStorage.getBeninInvoiceToken()
            if (token.isNullOrBlank()) {
                return Result.failure(Exception("Token de facture non trouvé"))
            }
            
            // Every field comes straight from the parameters with no validation or transformation;
            // reference defaults to null when the caller omits it.
            val invoiceRequest = InvoiceRequest(
                ifu = ifu,
                type = type,
                items = items,
                client = client,
                operator = operator,
                payment = payment,
                reference = reference
            )
            
            val authHeader = "Bearer $token"
            // The assembled request goes to the service together with the header, and the decoded
            // body becomes the success value.
            val response = apiService.createInvoice(authHeader, invoiceRequest)
            
            if (response.isSuccessful) {
                val invoiceData = response.body()
                if (invoiceData != null) {
                    Log.d(TAG, "✅ Facture créée avec succès")
                    Result.success(invoiceData)
                } else {
                    Result.failure(Exception("Réponse vide de l'API"))
                }
            } else {
                val errorBody = response.errorBody()?.string()
                Log.e(TAG, "Erreur API création facture: ${response.code()} - $errorBody")
                Result.failure(Exception("Erreur ${response.code()}: $errorBody"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception lors de la création de la facture: ${e.message}")
            Result.failure(e)
        }
    }
    
    /**
     * Confirme une facture
     */
    suspend fun confirmInvoice(uid: String): Result<InvoiceConfirmationResponse> {
        // Acts on an existing invoice identified by uid; the uid is passed to the service as-is,
        // without a blank check.
        return try {
            val token = secureStorage.getBeninInvoiceToken()
            if (token.isNullOrBlank()) {
                return Result.failure(Exception("Token de facture non trouvé"))
            }
            
            // These two lines only trace the call in the log; the address actually requested is
            // decided by the API service, not by this string.
            Log.d(TAG, "🔄 Confirmation de la facture: $uid")
            Log.d(TAG, "🌐 URL complète: https://developper.impots.bj/sygmef-emcf/api/invoice/$uid/confirm")
            
            val authHeader = "Bearer $token"
            // A successful status with a non-null body is treated as confirmed; any error detail
            // sent by the server appears only in the failure message.
            val response = apiService.confirmInvoice(authHeader, uid)
            
            if (response.isSuccessful) {
                val confirmationResponse = response.body()
                if (confirmationResponse != null) {
                    Log.d(TAG, "✅ Facture confirmée avec succès: $uid")
                    Result.success(confirmationResponse)
                } else {
                    Result.failure(Exception("Réponse vide de l'API"))
                }
            } else {
                val errorBody = response.errorBody()?.string()
                Log.e(TAG, "Erreur API confirmation facture: ${response.code()} - $errorBody")
                Result.failure(Exception("Erreur ${response.code()}: $errorBody"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception lors de la confirmation de la facture: ${e.message}")
            Result.failure(e)
        }
    }
    
    /**
     * Annule une facture
     */
    suspend fun cancelInvoice(uid: String): Result<InvoiceConfirmationResponse> {
        // Mirrors confirmInvoice step for step, including the response type, and differs only in
        // the service call and log texts.
        return try {
            val token = secureStorage.getBeninInvoiceToken()
            if (token.isNullOrBlank()) {
                return Result.failure(Exception("Token de facture non trouvé"))
            }
            
            val authHeader = "Bearer $token"
            // The uid is passed unchanged, so the same identifier used to confirm an invoice can
            // be passed here.
            val response = apiService.cancelInvoice(authHeader, uid)
            
            if (response.isSuccessful) {
                val cancelResponse = response.body()
                if (cancelResponse != null) {
                    Log.d(TAG, "✅ Facture annulée avec succès: $uid")
                    Result.success(cancelResponse)
                } else {
                    Result.failure(Exception("Réponse vide de l'API"))
                }
            } else {
                val errorBody = response.errorBody()?.string()
                Log.e(TAG, "Erreur API annulation facture: ${response.code()} - $errorBody")
                Result.failure(Exception("Erreur ${response.code()}: $errorBody"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception lors de l'annulation de la facture: ${e.message}")
            Result.failure(e)
        }
    }
    
    /**
     * Vérifie si le token est valide
     */
    suspend fun checkTokenValidity(): Pair<Boolean, Int?> {
        // Collapses validation into a pair: whether validateInvoiceToken succeeded, and the days
        // left to expiry. For example, a failed validation gives (false, null), a success without
        // a validity date gives (true, null), and a validity ten and a half days ahead gives
        // (true, 10).
        return try {
            val result = validateInvoiceToken()
            if (result.isSuccess) {
                val validationResponse = result.getOrNull()
                // The validity date is parsed again here, since validateInvoiceToken returns only
                // the response object and not the computed day count.
                val expiryDays = checkTokenExpiry(validationResponse?.tokenValid)
                Pair(true, expiryDays)
            } else {
                // Every failure from validation, whether missing token, HTTP error or exception,
                // maps to the same (false, null), so callers cannot tell the causes apart from
                // this pair.
                Pair(false, null)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erreur vérification validité token: ${e.message}")
            Pair(false, null)
        }
    }
}
