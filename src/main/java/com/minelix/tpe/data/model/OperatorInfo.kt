/*
 * Holds an operator name and optional id, with no Gson field mapping.
 */
package com.minelix.tpe.data.model

data class OperatorInfo(
    val id: String? = null,
    val name: String
)
