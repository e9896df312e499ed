package com.minelix.tpe.data.local

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.minelix.tpe.data.model.InvoiceArticle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlin.DeprecationLevel

class SecureStorage(context: Context) {

    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    /**
     * Built eagerly in the constructor, with both keys and values encrypted. Any keystore or file
     * error is thrown to whoever constructs SecureStorage, and MineLixApp.onCreate does not catch
     * it.
     */
    private val sharedPreferences: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        PREFS_NAME,
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    private val gson = Gson()

    companion object {
        private const val PREFS_NAME = "minelix_secure_prefs"
        private const val KEY_TOKEN = "token"
        private const val KEY_SHOP_ID = "shop_id"
        private const val KEY_SHOP_NAME = "shop_name"
        private const val KEY_CURRENT_SHOP_NAME = "current_shop_name"  // Nom de la boutique active
        private const val KEY_CURRENT_SHOP_REFERENCE = "current_shop_reference"  // Référence de la boutique active
        private const val KEY_SHOP_REFERENCE_HISTORY = "shop_reference_history"  // Historique des références
        private const val KEY_SHOP_IFU = "shop_ifu" // IFU de la boutique du marchand
        private const val KEY_MERCHANT_IFU = "merchant_ifu" // IFU du marchand
        private const val KEY_COUNTRY_CODE = "country_code"
        private const val KEY_BENIN_INVOICE_TOKEN = "benin_invoice_token" // Token spécifique pour e-MECeF
        private const val KEY_USER_ROLE = "user_role" // "MARCHAND" ou "CLIENT"

        // Constantes de rôle
        const val USER_ROLE_MERCHANT = "MARCHAND"
        const val USER_ROLE_CLIENT = "CLIENT"

        // Clés pour les données de facture
        private const val KEY_INVOICE_CUSTOMER_NAME = "invoice_customer_name"
        private const val KEY_INVOICE_CUSTOMER_ADDRESS = "invoice_customer_address"
        private const val KEY_INVOICE_AIB = "invoice_aib"
        private const val KEY_INVOICE_TYPE = "invoice_type"
        private const val KEY_INVOICE_ARTICLES = "invoice_articles"

        // Clés pour les données de confirmation
        private const val KEY_INVOICE_CUSTOMER_IFU = "invoice_customer_ifu"
        private const val KEY_INVOICE_CUSTOMER_CONTACT = "invoice_customer_contact"
        private const val KEY_INVOICE_OPERATOR_ID = "invoice_operator_id"
        private const val KEY_INVOICE_OPERATOR_NAME = "invoice_operator_name"
        private const val KEY_INVOICE_PAYMENT_TYPE = "invoice_payment_type"
        private const val KEY_INVOICE_PAYMENT_AMOUNT = "invoice_payment_amount"
        private const val KEY_INVOICE_REFERENCE = "invoice_reference"
        // Champs retournés après confirmation
        private const val KEY_INVOICE_CONFIRM_DATE_TIME = "invoice_confirm_date_time"
        private const val KEY_INVOICE_CONFIRM_QR_CODE = "invoice_confirm_qr_code"
        private const val KEY_INVOICE_CONFIRM_CODE_MECEFDGI = "invoice_confirm_code_mecefdgi"
        private const val KEY_INVOICE_CONFIRM_COUNTERS = "invoice_confirm_counters"
        private const val KEY_INVOICE_CONFIRM_NIM = "invoice_confirm_nim"
    }

    // ========== AUTHENTICATION ==========

    fun saveToken(token: String) {
        // apply() writes to disk in the background. A getToken() right after it already sees the
        // new value in memory.
        sharedPreferences.edit().putString(KEY_TOKEN, token).apply()
    }

    fun getToken(): String? {
        return sharedPreferences.getString(KEY_TOKEN, null)
    }

    fun saveShopId(shopId: String) {
        sharedPreferences.edit().putString(KEY_SHOP_ID, shopId).apply()
    }

    fun getShopId(): String? {
        return sharedPreferences.getString(KEY_SHOP_ID, null)
    }

    fun saveShopName(shopName: String) {
        // Writes both shop_name and current_shop_name so getShopName and getCurrentShopName agree
        // after either save method is called.
        sharedPreferences.edit()
            .putString(KEY_SHOP_NAME, shopName)
            .putString(KEY_CURRENT_SHOP_NAME, shopName)
            .apply()
    }

    fun getShopName(): String? {
        return sharedPreferences.getString(KEY_SHOP_NAME, null)
    }

    fun saveMerchantIFU(ifu: String) {
        sharedPreferences.edit().putString(KEY_MERCHANT_IFU, ifu).apply()
    }

    fun getMerchantIFU(): String? {
        return sharedPreferences.getString(KEY_MERCHANT_IFU, null)
    }

    fun hasCredentials(): Boolean {
        // True only when both the token and the shop id are non-null and not blank. A stored empty
        // string counts as missing.
        return !getToken().isNullOrBlank() && !getShopId().isNullOrBlank()
    }

    // ========== USER ROLE ==========

    /**
     * Sauvegarde le rôle de l'utilisateur
     * @param role "MARCHAND" ou "CLIENT"
     */
    fun saveUserRole(role: String) {
        sharedPreferences.edit().putString(KEY_USER_ROLE, role).apply()
    }

    /**
     * Récupère le rôle de l'utilisateur
     * @return "MARCHAND", "CLIENT" ou null si non défini
     */
    fun getUserRole(): String? {
        return sharedPreferences.getString(KEY_USER_ROLE, null)
    }

    /**
     * Vérifie si l'utilisateur est un client
     */
    fun isClientUser(): Boolean {
        // A null or unknown role is treated as not a client.
        return getUserRole() == USER_ROLE_CLIENT
    }

    // ========== CURRENT SHOP ==========

    /**
     * Sauvegarde la référence de la boutique actuellement active
     */
    fun saveCurrentShopReference(ref: String) {
        sharedPreferences.edit().putString(KEY_CURRENT_SHOP_REFERENCE, ref).apply()
    }

    /**
     * Récupère la référence de la boutique actuellement active
     */
    fun getCurrentShopReference(): String? {
        return sharedPreferences.getString(KEY_CURRENT_SHOP_REFERENCE, null)
    }

    /**
     * Sauvegarde le nom de la boutique actuellement active
     */
    fun saveCurrentShopName(name: String) {
        // Mirrors the write in saveShopName so the two keys stay equal.
        sharedPreferences.edit()
            .putString(KEY_CURRENT_SHOP_NAME, name)
            .putString(KEY_SHOP_NAME, name)  // Garder aussi dans shop_name
            .apply()
    }

    /**
     * Récupère le nom de la boutique actuellement active
     * Utilise shop_name en fallback
     */
    fun getCurrentShopName(): String? {
        // Falls back to shop_name when current_shop_name was never set.
        return sharedPreferences.getString(KEY_CURRENT_SHOP_NAME, null)
            ?: sharedPreferences.getString(KEY_SHOP_NAME, null)
    }

    // ========== SHOP REFERENCE HISTORY ==========

    /**
     * Ajoute une référence de boutique à l'historique (sans doublons)
     * L'historique garde les 10 dernières références utilisées
     */
    fun addShopReferenceToHistory(ref: String) {
        // Moves ref to the front and drops any earlier copy, so each reference appears at most
        // once. Example: with ["B","A","C"] and ref "A", the result is ["A","B","C"]. With 10
        // entries and a new ref, the oldest entry is dropped.
        val history = getShopReferenceHistory().toMutableList()

        // Supprimer si déjà présent (pour remettre en haut)
        history.remove(ref)

        // Ajouter en premier
        history.add(0, ref)

        // Garder seulement les 10 dernières
        val trimmedHistory = if (history.size > 10) history.take(10) else history

        // Sauvegarder en JSON
        val jsonArray = trimmedHistory.joinToString(",", prefix = "[", postfix = "]") { "\"$it\"" }
        sharedPreferences.edit().putString(KEY_SHOP_REFERENCE_HISTORY, jsonArray).apply()
    }

    /**
     * Récupère l'historique des références de boutiques
     * @return Liste des références (les plus récentes en premier)
     */
    fun getShopReferenceHistory(): List<String> {
        // Hand-parsed rather than read through Gson. For "[]", the split gives one empty string,
        // which the blank filter removes, so the result is an empty list.
        val json = sharedPreferences.getString(KEY_SHOP_REFERENCE_HISTORY, "[]") ?: "[]"
        return try {
            json.trim().removePrefix("[").removeSuffix("]")
                .split(",")
                .map { it.trim().removeSurrounding("\"") }
                .filter { it.isNotBlank() }
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun saveCountryCode(countryCode: String) {
        sharedPreferences.edit().putString(KEY_COUNTRY_CODE, countryCode).apply()
    }

    fun getCountryCode(): String {
        // Returns "229" when no country code has been saved, including after clearCredentials.
        return sharedPreferences.getString(KEY_COUNTRY_CODE, "229") ?: "229"
    }

    /**
     * Sauvegarde le token spécifique pour l'API e-MECeF Bénin
     * ⚠️ Distinct du token d'authentification MineLix !
     */
    fun saveBeninInvoiceToken(token: String) {
        sharedPreferences.edit().putString(KEY_BENIN_INVOICE_TOKEN, token).apply()
    }

    /**
     * Récupère le token spécifique pour l'API e-MECeF Bénin
     * @return Token ou null si non configuré
     */
    fun getBeninInvoiceToken(): String? {
        return sharedPreferences.getString(KEY_BENIN_INVOICE_TOKEN, null)
    }

    // ========== INVOICE DATA ==========

    /**
     * Sauvegarde le nom de l'assujetti
     */
    fun saveInvoiceCustomerName(name: String) {
        sharedPreferences.edit().putString(KEY_INVOICE_CUSTOMER_NAME, name).apply()
    }

    fun getInvoiceCustomerName(): String? {
        return sharedPreferences.getString(KEY_INVOICE_CUSTOMER_NAME, null)
    }

    /**
     * Sauvegarde l'adresse de l'assujetti
     */
    fun saveInvoiceCustomerAddress(address: String) {
        sharedPreferences.edit().putString(KEY_INVOICE_CUSTOMER_ADDRESS, address).apply()
    }

    fun getInvoiceCustomerAddress(): String? {
        return sharedPreferences.getString(KEY_INVOICE_CUSTOMER_ADDRESS, null)
    }

    /**
     * Sauvegarde le numéro AIB
     */
    fun saveInvoiceAib(aib: String?) {
        // Passing null to putString removes the key, so a later getInvoiceAib() returns null.
        sharedPreferences.edit().putString(KEY_INVOICE_AIB, aib).apply()
    }

    fun getInvoiceAib(): String? {
        return sharedPreferences.getString(KEY_INVOICE_AIB, null)
    }

    /**
     * Sauvegarde le type de facture
     */
    fun saveInvoiceType(invoiceType: String) {
        sharedPreferences.edit().putString(KEY_INVOICE_TYPE, invoiceType).apply()
    }

    fun getInvoiceType(): String? {
        return sharedPreferences.getString(KEY_INVOICE_TYPE, null)
    }

    /**
     * Sauvegarde les articles de la facture (JSON)
     */
    fun saveInvoiceArticles(articles: List<com.minelix.tpe.data.model.InvoiceArticle>) {
        // Articles are stored as a Gson JSON string, so field names in InvoiceArticle must stay
        // stable for saved data to read back.
        val json = gson.toJson(articles)
        sharedPreferences.edit().putString(KEY_INVOICE_ARTICLES, json).apply()
    }

    /**
     * Récupère les articles sauvegardés
     * @return Liste d'articles ou liste vide
     */
    fun getInvoiceArticles(): List<com.minelix.tpe.data.model.InvoiceArticle> {
        val json = sharedPreferences.getString(KEY_INVOICE_ARTICLES, null)
        // Missing or blank JSON gives an empty list instead of an error.
        return if (json.isNullOrBlank()) {
            emptyList()
        } else {
            try {
                val type = object : TypeToken<List<com.minelix.tpe.data.model.InvoiceArticle>>() {}.type
                // fromJson returns null for the literal "null", which also falls back to an empty
                // list. Malformed JSON is caught below and gives an empty list too.
                gson.fromJson(json, type) ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        }
    }

    // ========== CONFIRMATION DATA ==========

    fun saveInvoiceCustomerIFU(ifu: String) {
        sharedPreferences.edit().putString(KEY_INVOICE_CUSTOMER_IFU, ifu).apply()
    }

    fun getInvoiceCustomerIfu(): String? {
        return sharedPreferences.getString(KEY_INVOICE_CUSTOMER_IFU, null)
    }

    fun saveInvoiceCustomerContact(contact: String) {
        sharedPreferences.edit().putString(KEY_INVOICE_CUSTOMER_CONTACT, contact).apply()
    }

    fun getInvoiceCustomerContact(): String? {
        return sharedPreferences.getString(KEY_INVOICE_CUSTOMER_CONTACT, null)
    }

    fun saveInvoiceOperatorId(id: String) {
        sharedPreferences.edit().putString(KEY_INVOICE_OPERATOR_ID, id).apply()
    }

    fun getInvoiceOperatorId(): String? {
        return sharedPreferences.getString(KEY_INVOICE_OPERATOR_ID, null)
    }

    fun saveInvoiceOperatorName(name: String) {
        sharedPreferences.edit().putString(KEY_INVOICE_OPERATOR_NAME, name).apply()
    }

    fun getInvoiceOperatorName(): String? {
        return sharedPreferences.getString(KEY_INVOICE_OPERATOR_NAME, null)
    }

    /** Sauvegarde le dateTime de confirmation */
    fun saveInvoiceConfirmationDateTime(value: String?) {
        // As with the other confirmation fields, null clears the stored value.
        sharedPreferences.edit().putString(KEY_INVOICE_CONFIRM_DATE_TIME, value).apply()
    }
    fun getInvoiceConfirmationDateTime(): String? =
        sharedPreferences.getString(KEY_INVOICE_CONFIRM_DATE_TIME, null)

    /** Sauvegarde le qrCode de confirmation */
    fun saveInvoiceConfirmationQrCode(value: String?) {
        sharedPreferences.edit().putString(KEY_INVOICE_CONFIRM_QR_CODE, value).apply()
    }
    fun getInvoiceConfirmationQrCode(): String? =
        sharedPreferences.getString(KEY_INVOICE_CONFIRM_QR_CODE, null)

    /** Sauvegarde le codeMECeFDGI de confirmation */
    fun saveInvoiceConfirmationCodeMECeFDGI(value: String?) {
        sharedPreferences.edit().putString(KEY_INVOICE_CONFIRM_CODE_MECEFDGI, value).apply()
    }
    fun getInvoiceConfirmationCodeMECeFDGI(): String? =
        sharedPreferences.getString(KEY_INVOICE_CONFIRM_CODE_MECEFDGI, null)

    /** Sauvegarde les compteurs de confirmation */
    fun saveInvoiceConfirmationCounters(value: String?) {
        sharedPreferences.edit().putString(KEY_INVOICE_CONFIRM_COUNTERS, value).apply()
    }
    fun getInvoiceConfirmationCounters(): String? =
        sharedPreferences.getString(KEY_INVOICE_CONFIRM_COUNTERS, null)

    /** Sauvegarde le NIM de confirmation */
    fun saveInvoiceConfirmationNim(value: String?) {
        sharedPreferences.edit().putString(KEY_INVOICE_CONFIRM_NIM, value).apply()
    }
    fun getInvoiceConfirmationNim(): String? =
        sharedPreferences.getString(KEY_INVOICE_CONFIRM_NIM, null)

    /**
     * Efface uniquement les données de dernière facture, pas les credentials
     */
    fun clearInvoiceData() {
        // Removes only invoice and confirmation keys in a single edit. The token, shop, role and
        // country keys are left in place.
        sharedPreferences.edit()
            .remove(KEY_INVOICE_CUSTOMER_NAME)
            .remove(KEY_INVOICE_CUSTOMER_ADDRESS)
            .remove(KEY_INVOICE_AIB)
            .remove(KEY_INVOICE_TYPE)
            .remove(KEY_INVOICE_ARTICLES)
            .remove(KEY_INVOICE_CUSTOMER_IFU)
            .remove(KEY_INVOICE_CUSTOMER_CONTACT)
            .remove(KEY_INVOICE_OPERATOR_ID)
            .remove(KEY_INVOICE_OPERATOR_NAME)
            .remove(KEY_INVOICE_PAYMENT_TYPE)
            .remove(KEY_INVOICE_PAYMENT_AMOUNT)
            .remove(KEY_INVOICE_REFERENCE)
            .remove(KEY_INVOICE_CONFIRM_DATE_TIME)
            .remove(KEY_INVOICE_CONFIRM_QR_CODE)
            .remove(KEY_INVOICE_CONFIRM_CODE_MECEFDGI)
            .remove(KEY_INVOICE_CONFIRM_COUNTERS)
            .remove(KEY_INVOICE_CONFIRM_NIM)
            .apply()
    }

    // ========== DEPRECATED ==========

    @Deprecated("Champ supprimé du formulaire", level = DeprecationLevel.WARNING)
    fun saveInvoiceNumber(number: String) { }

    /**
     * Always returns null, whatever was passed to saveInvoiceNumber, which stores nothing.
     */
    @Deprecated("Champ supprimé du formulaire", level = DeprecationLevel.WARNING)
    fun getInvoiceNumber(): String? = null

    /**
     * Stores nothing. getInvoiceDescription always returns null.
     */
    @Deprecated("Champ supprimé du formulaire", level = DeprecationLevel.WARNING)
    fun saveInvoiceDescription(description: String) { }

    @Deprecated("Champ supprimé du formulaire", level = DeprecationLevel.WARNING)
    fun getInvoiceDescription(): String? = null

    // ========== CLEAR ALL ==========

    /**
     * Efface toutes les credentials et données de facture
     * À utiliser pour la déconnexion complète
     */
    fun clearCredentials() {
        // Removes every credential and shop key, including the e-MECeF token and the reference
        // history. After this, hasCredentials() is false and getCountryCode() returns the default
        // again.
        sharedPreferences.edit()
            .remove(KEY_TOKEN)
            .remove(KEY_SHOP_ID)
            .remove(KEY_SHOP_NAME)
            .remove(KEY_CURRENT_SHOP_NAME)
            .remove(KEY_CURRENT_SHOP_REFERENCE)
            .remove(KEY_SHOP_REFERENCE_HISTORY)
            .remove(KEY_SHOP_IFU)
            .remove(KEY_MERCHANT_IFU)
            .remove(KEY_COUNTRY_CODE)
            .remove(KEY_BENIN_INVOICE_TOKEN)
            .remove(KEY_USER_ROLE)
            .apply()

        // Effacer aussi les données de facture lors de la déconnexion complète
        clearInvoiceData()
    }
}
