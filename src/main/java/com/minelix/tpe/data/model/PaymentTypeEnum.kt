package com.minelix.tpe.data.model

/**
 * Enum constants are matched by name, so renaming one changes what any stored or sent name refers
 * to.
 */
enum class PaymentTypeEnum {
    ESPECES,          // Cash
    VIREMENT,         // Bank transfer
    CARTEBANCAIRE,    // Credit card
    MOBILEMONEY,      // Mobile Money
    CHEQUES,          // Checks
    CREDIT,           // Credit
    AUTRE             // Other
}
