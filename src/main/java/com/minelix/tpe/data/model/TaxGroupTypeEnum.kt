/*
 * Lists six tax group letters, A through F, as enum constants.
 */
package com.minelix.tpe.data.model

enum class TaxGroupTypeEnum {
    A, B, C, D, E, F
}
