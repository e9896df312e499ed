/*
 * Lists four invoice type codes, and each constant's code equals its own name.
 */
package com.minelix.tpe.data.model

enum class InvoiceTypeEnum(val code: String) {
    FV("FV"),
    EV("EV"),
    FA("FA"),
    EA("EA")
}
