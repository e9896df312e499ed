package com.minelix.tpe.data.model

import com.google.gson.annotations.SerializedName

/**
 * Informations EMCF.
 */
data class EmcfInfo(
    /**
     * NIM du dispositif EMCF.
     */
    @SerializedName("nim")
    val nim: String?,
    
    /**
     * Statut.
     */
    @SerializedName("status")
    val status: String?,
    
    /**
     * Nom de la boutique/commerce.
     */
    @SerializedName("shopName")
    val shopName: String?,
    
    /**
     * Première ligne d'adresse de la boutique.
     */
    @SerializedName("address1")
    val address1: String?,
    
    /**
     * Deuxième ligne d'adresse de la boutique.
     */
    @SerializedName("address2")
    val address2: String?,
    
    /**
     * Troisième ligne d'adresse de la boutique.
     */
    @SerializedName("address3")
    val address3: String?,
    
    /**
     * Premier numéro de contact de la boutique.
     */
    @SerializedName("contact1")
    val contact1: String?,
    
    /**
     * Deuxième numéro de contact de la boutique.
     */
    @SerializedName("contact2")
    val contact2: String?,
    
    /**
     * Troisième numéro de contact de la boutique.
     */
    @SerializedName("contact3")
    val contact3: String?
)
