package com.minelix.tpe

import com.minelix.tpe.stubs.InvoiceServer
import com.minelix.tpe.stubs.PaymentServer

/**
 * Starts the two stand-in servers once per test class loader and points the app's base URLs at
 * them (the settings RetrofitClient and InvoiceRetrofitClient read), before the app's clients are
 * first built.
 */
object TestServers {
    val payment: PaymentServer = PaymentServer.start(0)
    val invoice: InvoiceServer = InvoiceServer.start(0)

    init {
        System.setProperty("minelix.api.url", payment.url())
        System.setProperty("minelix.invoice.url", invoice.url())
    }

    /** Touching this starts the servers. */
    fun start() = this
}
