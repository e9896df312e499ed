/*
 * Holds lazily built, cached Retrofit clients for two back ends. The MineLix API client gets an
 * OkHttp interceptor that adds a bearer token from the app's secure storage to each request. The
 * invoicing API client adds no token, so callers pass it themselves. Each getter builds its
 * Retrofit instance on first call and keeps it in a private field, and reset clears all four
 * fields so the next calls rebuild them. The token is read inside the interceptor on every request
 * rather than when the client is built, so a token saved after the client exists is still sent.
 */
package com.minelix.tpe.data.remote

import android.util.Log
import com.minelix.tpe.MineLixApp
import com.minelix.tpe.data.local.SecureStorage
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Client Retrofit singleton pour l'API MineLix
 */
object RetrofitClient {

    /**
     * The property is read once, at object initialization, so reset does not pick up a later
     * change to it.
     */
    private val BASE_URL = System.getProperty("minelix.api.url", "https://api-v2.minelix.me/")

    // URL de base pour l'API de facturation DGI
    private val INVOICE_BASE_URL = System.getProperty("minelix.invoice.url", "https://developper.impots.bj/sygmef-emcf/")

    private const val TIMEOUT_SECONDS = 30L

    /**
     * All four fields start null and stay null until their getter is first called; reset puts them
     * back into this state.
     */
    private var retrofit: Retrofit? = null
    private var apiService: MineLixApiService? = null
    private var invoiceRetrofit: Retrofit? = null
    private var invoiceApiService: InvoiceApiService? = null

    /**
     * Obtient le service API configuré avec l'intercepteur d'authentification
     */
    fun getApiService(secureStorage: SecureStorage): MineLixApiService {
        if (apiService == null) {
            // getRetrofit reuses the Retrofit instance if it already exists, so after the first
            // call only the service creation runs.
            apiService = getRetrofit().create(MineLixApiService::class.java)
        }
        return apiService!!
    }

    private fun getRetrofit(): Retrofit {
            if (retrofit == null) {
                retrofit = Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(createOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
        return retrofit!!
    }

    /**
     * Crée le client OkHttp
     */
    private fun createOkHttpClient(): OkHttpClient {

        val httpLoggingInterceptor = HttpLoggingInterceptor()
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        httpLoggingInterceptor.redactHeader("Authorization")

        // Intercepteur pour ajouter le header Authorization
        val authInterceptor = Interceptor { chain ->
            val originalRequest = chain.request()
            
            // Any exception thrown while reading the token is treated as no token, so the request
            // still goes out without auth instead of failing in the interceptor.
            val token = try { MineLixApp.instance.secureStorage.getToken() } catch (e: Exception) { null }
            val requestWithAuth = when {
                // null, "" and "   " all take this branch, and the original request is sent
                // unchanged.
                token.isNullOrBlank() -> {   // tout ce qui est null, vide ou juste des espaces
                    Log.w("RetrofitClient", "⚠️ Pas de token disponible, requête sans auth")
                    originalRequest
                }
                else -> {
                    Log.i("RetrofitClient", "🔑 Authorization header: Bearer ***")
                    // header() replaces any Authorization header already on the request instead of
                    // adding a second one.
                    originalRequest.newBuilder()
                        .header("Authorization", "Bearer $token")
                        .build()
                }
            }
            Log.i("RetrofitClient", "📡 URL: ${requestWithAuth.url}")
            // Only header names are logged here, so the token value itself is not printed by this
            // line.
            Log.i("RetrofitClient", "📡 Headers: ${requestWithAuth.headers.names()}")
            chain.proceed(requestWithAuth)
        }

        // The auth interceptor runs before the logging interceptor, so the logged request already
        // includes the Authorization header, shown redacted.
        return OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .addInterceptor(httpLoggingInterceptor)
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Réinitialise le client
     */
    fun reset() {
        retrofit = null
        apiService = null
        invoiceRetrofit = null
        invoiceApiService = null
    }

    /**
     * Obtient le service API de facturation DGI
     */
    fun getInvoiceApiService(): InvoiceApiService {
        if (invoiceApiService == null) {
            invoiceApiService = getInvoiceRetrofit().create(InvoiceApiService::class.java)
        }
        return invoiceApiService!!
    }

    /**
     * Construit une instance Retrofit pour l'API de facturation (sans token automatique)
     */
    private fun getInvoiceRetrofit(): Retrofit {
        // This client has no auth interceptor, which is why every InvoiceApiService method takes
        // the Authorization header as a parameter.
        if (invoiceRetrofit == null) {
            val httpLoggingInterceptor = HttpLoggingInterceptor()
            httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            httpLoggingInterceptor.redactHeader("Authorization")

            val okHttpClient = OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build()

            invoiceRetrofit = Retrofit.Builder()
                .baseUrl(INVOICE_BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
        return invoiceRetrofit!!
    }
}
