/*
 * Lazily builds and caches a single InvoiceApiService backed by its own OkHttp client, which adds
 * no token by itself, so each caller passes the Authorization header on every call. getApiService
 * builds the Retrofit instance on first use, then creates the service from it and keeps both.
 * reset clears both fields, so the next getApiService call rebuilds them from scratch.
 */
package com.minelix.tpe.data.remote

import android.util.Log
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Client Retrofit pour l'API de Facturation DGI
 *
 * Utilise une instance séparée de OkHttp (sans intercepteur Bearer automatique)
 */
object InvoiceRetrofitClient {

    /**
     * The system property overrides the default base URL, but it is read only once, when the
     * object is initialized, so changing the property later has no effect, even after reset.
     */
    private val BASE_URL = System.getProperty("minelix.invoice.url", "https://developper.impots.bj/sygmef-emcf/")

    private const val TIMEOUT_SECONDS = 30L
    private const val TAG = "InvoiceRetrofitClient"

    private var retrofit: Retrofit? = null
    private var apiService: InvoiceApiService? = null

    /**
     * Obtient le service API de facturation
     */
    fun getApiService(): InvoiceApiService {
        if (apiService == null) {
            if (retrofit == null) {
                retrofit = buildRetrofit()
            }
            // After reset both fields are null, so the Retrofit instance is rebuilt before the
            // service is created.
            apiService = retrofit!!.create(InvoiceApiService::class.java)
        }
        return apiService!!
    }

    /**
     * Construit l'instance Retrofit pour l'API de facturation
     */
    private fun buildRetrofit(): Retrofit {
        val builder = OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)

        // Logging pour debug
        val loggingInterceptor = HttpLoggingInterceptor { message ->
            Log.d(TAG, message)
        }
        // BODY level sends full request and response bodies to Log.d, and redacting Authorization
        // keeps the caller-supplied bearer token out of that output.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        loggingInterceptor.redactHeader("Authorization")
        builder.addInterceptor(loggingInterceptor)

        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(builder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Réinitialise le client
     */
    fun reset() {
        retrofit = null
        apiService = null
    }
}
