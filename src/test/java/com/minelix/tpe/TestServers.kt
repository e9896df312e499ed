package com.minelix.tpe

import android.os.Looper
import com.minelix.tpe.stubs.InvoiceServer
import com.minelix.tpe.stubs.PaymentServer
import org.robolectric.Shadows.shadowOf

/**
 * Starts the two stand-in servers once per test class loader and points the app's base URLs at
 * them (the settings RetrofitClient and InvoiceRetrofitClient read), before the app's clients are
 * first built.
 */
object TestServers {
    val payment: PaymentServer = PaymentServer.start(0)
    val invoice: InvoiceServer = InvoiceServer.start(0)

    /**
     * Runs once, when the object is first touched, which must come before the app's clients read
     * these properties.
     */
    init {
        System.setProperty("minelix.api.url", payment.url())
        System.setProperty("minelix.invoice.url", invoice.url())
    }

    /** Touching this starts the servers. */
    fun start() = this
}

/** Runs what is due on the paused main looper. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Network answers arrive on other threads: waits (at most 15 s) for [what], idling the main looper. */
fun waitUntil(what: String, done: () -> Boolean) {
    // The deadline is on wall time because answers come on other threads; when it passes, check
    // throws IllegalStateException.
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}
