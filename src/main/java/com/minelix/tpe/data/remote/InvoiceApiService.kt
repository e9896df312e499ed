package com.minelix.tpe.data.remote

import com.minelix.tpe.data.model.InvoiceConfirmationResponse
import com.minelix.tpe.data.model.InvoiceRequest
import com.minelix.tpe.data.model.InvoiceRequestDataDto
import com.minelix.tpe.data.model.InvoiceResponseDataDto
import com.minelix.tpe.data.model.InvoiceType
import com.minelix.tpe.data.model.InvoiceValidationResponse
import com.minelix.tpe.data.model.PaymentType
import com.minelix.tpe.data.model.ShopStatusResponse
import com.minelix.tpe.data.model.TaxGroupsResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Interface Retrofit pour l'API de Facturation DGI
 *
 * Base URL : https://developper.impots.bj/sygmef-emcf/
 */
interface InvoiceApiService {

    /**
     * Informations sur la boutique
     */
    @GET("api/info/status")
    suspend fun getShopStatus(
        @Header("Authorization") bearerToken: String
    ): Response<ShopStatusResponse>

    /**
     * Types de factures disponibles
     */
    @GET("api/info/invoiceTypes")
    suspend fun getInvoiceTypes(
        @Header("Authorization") bearerToken: String
    ): Response<List<InvoiceType>>

    /**
     * Types de paiement disponibles
     */
    @GET("api/info/paymentTypes")
    suspend fun getPaymentTypes(
        @Header("Authorization") bearerToken: String
    ): Response<List<PaymentType>>

    /**
     * Groupes de taxes disponibles
     */
    @GET("api/info/taxGroups")
    suspend fun getTaxGroups(
        @Header("Authorization") bearerToken: String
    ): Response<TaxGroupsResponse>

    /**
     * Crée une nouvelle facture
     */
    @POST("api/invoice")
    suspend fun createInvoice(
        @Header("Authorization") bearerToken: String,
        @Body request: InvoiceRequest
    ): Response<InvoiceResponseDataDto>

    /**
     * Crée une nouvelle facture à partir d'un InvoiceRequestDataDto
     */
    @POST("api/invoice")
    suspend fun createInvoice(
        @Header("Authorization") bearerToken: String,
        @Body request: InvoiceRequestDataDto
    ): Response<InvoiceResponseDataDto>

    /**
     * Confirme une facture créée
     */
    @PUT("api/invoice/{uid}/confirm")
    suspend fun confirmInvoice(
        @Header("Authorization") bearerToken: String,
        @Path("uid") uid: String
    ): Response<InvoiceConfirmationResponse>

    /**
     * Annule une facture
     */
    @PUT("api/invoice/{uid}/cancel")
    suspend fun cancelInvoice(
        @Header("Authorization") bearerToken: String,
        @Path("uid") uid: String
    ): Response<InvoiceConfirmationResponse>

    /**
     * Valide le token Bearer
     */
    @GET("api/invoice")
    suspend fun validateInvoiceToken(
        @Header("Authorization") bearerToken: String
    ): Response<InvoiceValidationResponse>
}
