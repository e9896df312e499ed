package com.minelix.tpe.data.model

object InvoiceRequestBuilder {

    /**
     * Construit une facture de type FV avec un seul article payé en
     * Mobile Money.
     *
     * @param amount      prix unitaire utilisé par défaut si `price` est omis.
     * @param price       prix unitaire envoyé dans l'article.
     * @param quantity    quantité de l'article ; le montant du paiement vaut
     *                    `price × quantity` (tronqué à l'entier).
     */
    fun buildInvoiceRequest(
        ifu: String,
        amount: Int,
        operatorName: String,
        customerName: String? = null,
        customerEmail: String? = null,
        customerPhone: String? = null,
        customerAddress: String? = null,
        productDescription: String? = null,
        quantity: Double = 1.0,
        price: Int = amount,
        taxGroup: String = "A"
    ): InvoiceRequestDataDto {
        // Truncates toward zero, not rounding: price 1000 × quantity 2.5 gives 2500, but price 333
        // × quantity 1.5 gives 499 (499.5 cut).
        val total = (price * quantity).toInt()

        // Always exactly one item; with no description it falls back to the Mobile Money label.
        val items = listOf(
            ItemDto(
                name = productDescription ?: "Paiement Mobile Money",
                price = price,
                quantity = quantity,
                taxGroup = normalizeTaxGroup(taxGroup)
            )
        )

        val operator = OperatorDto(
            name = operatorName
        )

        val client = ClientDto(
            name = customerName,
            contact = buildContact(customerEmail, customerPhone),
            address = customerAddress
        )

        // A single Mobile Money payment whose amount is the truncated total, so it can fall below
        // price × qty when quantity is fractional.
        val payments = listOf(
            PaymentDto(
                name = PaymentTypeEnum.MOBILEMONEY,
                amount = total
            )
        )

        return InvoiceRequestDataDto(
            ifu = ifu,
            type = "FV",
            items = items,
            client = client,
            operator = operator,
            payment = payments
        )
    }

    /** Normalise le groupe TVA vers A/B/C/D (A par défaut). */
    private fun normalizeTaxGroup(taxGroup: String): String = when {
        // Checked in A, B, C, D order, so any input containing "A" maps to A; "ab" gives A, and
        // blank or unmatched input also gives A.
        taxGroup.contains("A", ignoreCase = true) -> "A"
        taxGroup.contains("B", ignoreCase = true) -> "B"
        taxGroup.contains("C", ignoreCase = true) -> "C"
        taxGroup.contains("D", ignoreCase = true) -> "D"
        else -> "A"
    }

    /** Construit le champ `client.contact` (email, téléphone, ou les deux). */
    private fun buildContact(email: String?, phone: String?): String? = when {
        // With both present, phone comes first and the two are joined by a comma with no space;
        // blank values count as absent.
        !email.isNullOrBlank() && !phone.isNullOrBlank() -> "$phone,$email"
        !email.isNullOrBlank() -> email
        !phone.isNullOrBlank() -> phone
        else -> null
    }
}
