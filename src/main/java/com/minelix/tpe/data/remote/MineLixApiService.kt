package com.minelix.tpe.data.remote

import com.minelix.tpe.data.model.PaymentRequest
import com.minelix.tpe.data.model.PaymentResponse
import com.minelix.tpe.data.model.ShopByRefResponse
import com.minelix.tpe.data.model.ShopResponse
import com.minelix.tpe.data.model.StatusResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Interface Retrofit pour l'API MineLix
 */
interface MineLixApiService {

    /**
     * Récupère les informations d'une boutique par son identifiant public
     */
    @GET("api/shops/{shopPublicId}")
    suspend fun getShop(
        @Path("shopPublicId") shopPublicId: String
    ): Response<ShopResponse> 
    
    /**
     * Initie un paiement
     */
    @POST("api/transactions/requesttopay/integration")
    suspend fun initiatePayment( 
        @Body request: PaymentRequest
    ): Response<PaymentResponse>

    /**
     * Vérifie le statut d'une transaction
     */
    @GET("api/transactions/public/single/status/{reference}")
    suspend fun checkStatus(

        @Path("reference") reference: String
    ): Response<StatusResponse>

    /**
     * Récupère une boutique par sa référence
     */

    @GET("api/shops/ref/{reference}")
    suspend fun getShopByReference(
        @Path("reference") reference: String
    ): Response<ShopByRefResponse>

}
