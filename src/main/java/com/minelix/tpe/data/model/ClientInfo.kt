package com.minelix.tpe.data.model

/**
 * Informations sur le client (acheteur).
 * 
 * Ces champs sont optionnels.
 */
data class ClientInfo(
    /**
     * Numéro de contact du client (optionnel).
     */
    val contact: String? = null,
    
    /**
     * Numéro d'identification fiscale (IFU) du client (optionnel).
     */
    val ifu: String? = null,
    
    /**
     * Nom du client (optionnel).
     */
    val name: String? = null,
    
    /**
     * Adresse du client (optionnel).
     */
    val address: String? = null
)
