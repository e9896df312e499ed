/*
 * Robolectric tests of the payment side. They cover the settings that store the shop credentials,
 * MainActivity's payment form, PaymentStatusActivity with its polling, ticket printing, receipt
 * sharing, and the status, reason and country rules. Screens are opened through open so that
 * closeScreens can destroy them after each test and clear the printer directory property. Payments
 * are checked both on screen and through the balances TestServers.payment keeps, each under the
 * full phone number with the country code prefixed.
 */
package com.minelix.tpe

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.minelix.tpe.data.local.SecureStorage
import com.minelix.tpe.data.model.Country
import com.minelix.tpe.data.model.InvoiceArticle
import com.minelix.tpe.data.model.Network
import com.minelix.tpe.data.model.PaymentResult
import com.minelix.tpe.data.model.StatusResponse
import com.minelix.tpe.data.model.TransactionStatus
import com.minelix.tpe.data.repository.MineLixRepository
import com.minelix.tpe.ui.MainActivity
import com.minelix.tpe.ui.PaymentStatusActivity
import com.minelix.tpe.ui.SettingsActivity
import com.obtatec.cloudpos.aidl.printer.AidlPrinter
import com.obtatec.cloudpos.aidl.printer.PrintTemplate
import com.obtatec.cloudpos.service.DeviceServiceManager
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** Settings, payment, status screen, ticket and receipt. */
@RunWith(RobolectricTestRunner::class)
class PaymentPartTest {
    /**
     * Gives the printer a fresh folder for each test, for the ticket images it writes.
     */
    @get:Rule val tmp = TemporaryFolder()

    private val app: MineLixApp get() = RuntimeEnvironment.getApplication() as MineLixApp
    private val storage get() = app.secureStorage
    private val server get() = TestServers.payment

    @Before fun servers() { TestServers.start() }
    /** Screens opened by a test are closed after it, so no late ticket of theirs prints into the next. */
    private val opened = mutableListOf<ActivityController<out Activity>>()

    /**
     * Records each controller before setup, so a screen that fails later in the test is still
     * closed.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).also { opened += it }.setup().get()

    /**
     * runCatching covers screens the test already destroyed. The printer directory property is
     * cleared so it does not carry into other tests.
     */
    @After fun closeScreens() {
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        System.clearProperty(AidlPrinter.DIR_PROPERTY)
    }

    // ------------------------------------------------------------------ helpers

    /** Lets the screen's 10 s delays run, with time for each status request, until cond holds. */
    private fun pollUntil(what: String, cond: () -> Boolean) {
        // Runs up to 40 rounds of 10 s of looper time, 400 s in all. In each round, ten real 30 ms
        // sleeps give the background status request time to answer before cond is checked.
        repeat(40) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10_000))
            repeat(10) { Thread.sleep(30); idle(); if (cond()) return }
        }
        throw AssertionError("never saw $what")
    }

    /**
     * Saves the three credentials that a payment from MainActivity needs.
     */
    private fun saveShop(token: String = "mlx-test-token-bj-0001", shop: String = "shp_bj_7f3a9c21", country: String = "229") {
        storage.saveToken(token); storage.saveShopId(shop); storage.saveCountryCode(country)
    }

    private fun launchMain(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return open(MainActivity::class.java, intent)
    }

    /**
     * Takes the next started intent, checks its target class and opens it, since Robolectric does
     * not start it.
     */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return open(type, intent)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, s: String) = findViewById<TextView>(id).setText(s)
    private fun Activity.click(id: Int) { findViewById<View>(id).performClick(); idle() }
    private fun Activity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

    /** Picks an entry of a dropdown field the way a tap on its list does. */
    private fun Activity.pick(id: Int, position: Int) {
        val field = findViewById<AutoCompleteTextView>(id)
        // listSelection takes effect only while the dropdown shows. performCompletion then sets
        // the text and calls the field's item listener.
        field.showDropDown(); idle()
        field.listSelection = position
        field.performCompletion(); idle()
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * network is the dropdown position, for example 1 for the second network listed for the saved
     * country.
     */
    private fun pay(main: MainActivity, amount: String, phone: String, network: Int): PaymentStatusActivity {
        main.type(R.id.etAmount, amount); main.type(R.id.etPhone, phone)
        main.pick(R.id.actvNetwork, network)
        main.click(R.id.btnPay)
        // The payment request runs off the main thread, so the test waits until the status
        // screen's intent is recorded.
        waitUntil("the status screen") { shadowOf(main).peekNextStartedActivity() != null }
        return next(main, PaymentStatusActivity::class.java)
    }

    /**
     * Opens the status screen directly with a chosen status and reference, and a fixed amount of
     * 2500 and phone, skipping the payment form.
     */
    private fun statusScreen(status: String, reference: String, message: String? = null, normalized: Boolean = false) =
        open(PaymentStatusActivity::class.java,
            Intent(app, PaymentStatusActivity::class.java)
                .putExtra(PaymentStatusActivity.EXTRA_STATUS, status)
                .putExtra(PaymentStatusActivity.EXTRA_AMOUNT, 2500)
                .putExtra(PaymentStatusActivity.EXTRA_PHONE, "97000001")
                .putExtra(PaymentStatusActivity.EXTRA_NETWORK, "MTN")
                .putExtra(PaymentStatusActivity.EXTRA_REFERENCE, reference)
                .putExtra(PaymentStatusActivity.EXTRA_MESSAGE, message)
                .putExtra(PaymentStatusActivity.EXTRA_NORMALIZED_INVOICE, normalized))

    // ------------------------------------------------------------------ Settings

    @Test
    fun firstLaunchSettingsSaveFetchesTheShopNameAndCloses() {
        val settings = next(launchMain(), SettingsActivity::class.java)
        settings.pick(R.id.actvCountry, 1) // Togo
        // The spaces around the token are trimmed before saving, as the stored value below shows.
        settings.type(R.id.etToken, " mlx-test-token-tg-0002 ")
        settings.type(R.id.etShopId, "shp_tg_52e8d0b4")
        settings.click(R.id.btnSave)
        // Saving fetches the shop name in the background and then shows a dialog.
        waitUntil("the saved dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }

        assertEquals("228", storage.getCountryCode())
        assertEquals("mlx-test-token-tg-0002", storage.getToken())
        assertEquals("shp_tg_52e8d0b4", storage.getShopId())
        assertEquals("Épicerie du Grand Marché Lomé", storage.getCurrentShopName())
        // Confirming the dialog closes settings.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertTrue(settings.isFinishing)

        // Saved, then left before the shop's name comes back: no dialog on the closed screen.
        val saved = latestDialog()
        // A save is started and the screen is destroyed at once. After the wait, the latest dialog
        // is still the earlier one.
        val left = Robolectric.buildActivity(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java)).setup()
        left.get().findViewById<View>(R.id.btnSave).performClick()
        left.pause().stop().destroy()
        Thread.sleep(500); idle()
        assertSame(saved, ShadowDialog.getLatestDialog())
    }

    @Test
    fun settingsDeleteClearsStorageAndEachMissingFieldIsRefused() {
        saveShop()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java,
            Intent(app, SettingsActivity::class.java)).setup().get()
        assertEquals("mlx-test-token-bj-0001", settings.text(R.id.etToken))

        // Delete asks for confirmation, then clears the credentials and shows an info dialog.
        settings.click(R.id.btnDeleteData)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertNull(storage.getToken()); assertNull(storage.getShopId()); assertEquals(false, storage.hasCredentials())
        latestDialog().cancel(); idle() // info dialog backed out of: screen stays, fields empty
        assertEquals(false, settings.isFinishing)
        assertEquals("", settings.text(R.id.etToken))

        // Errors appear one field per save, in order: country, then token (blank counts as empty),
        // then shop id. A later save clears the country error once a country is picked.
        settings.click(R.id.btnSave)
        assertEquals("Veuillez sélectionner un pays", settings.error(R.id.tilCountry))
        settings.pick(R.id.actvCountry, 0)
        settings.type(R.id.etToken, "   ")
        settings.click(R.id.btnSave)
        assertNull(settings.error(R.id.tilCountry))
        assertEquals(settings.getString(R.string.error_token_empty), settings.error(R.id.tilToken))
        settings.type(R.id.etToken, "tok")
        settings.click(R.id.btnSave)
        assertEquals(settings.getString(R.string.error_shop_id_empty), settings.error(R.id.tilShopId))
        assertEquals(false, storage.hasCredentials())
    }

    // ------------------------------------------------------------------ payment

    @Test
    fun moovPaymentTheWalletCoversOpensTheStatusScreenAsSuccess() {
        saveShop()
        // The payer's balance under the prefixed number, read before and after to check the debit.
        val before = server.balance("22997000001")
        val main = launchMain()
        assertEquals(listOf("MTN", "MOOV", "Celtiis"),
            (0 until 3).map { (main.findViewById<AutoCompleteTextView>(R.id.actvNetwork).adapter.getItem(it) as Network).displayName })
        // Position 1 pays at once, so the status screen opens as Success.
        val status = pay(main, "1500", "97000001", 1)

        assertEquals("Success", status.intent.getStringExtra(PaymentStatusActivity.EXTRA_STATUS))
        assertEquals("Paiement réussi", status.text(R.id.tvStatusMessage))
        assertTrue(status.text(R.id.tvReference).startsWith("MLX-"))
        assertEquals("+229 97000001", status.text(R.id.tvPhone))
        assertEquals(before - 1500, server.balance("22997000001"))
        assertEquals("", main.text(R.id.etAmount)) // form cleared for the next payment
    }

    @Test
    fun mtnPaymentsArePendingUntilTheStatusScreenPolls() {
        saveShop()
        val before = server.balance("22996000002")
        val main = launchMain()
        // Position 0 answers Pending, and the status screen polls every 10 s until success. Only
        // then is the debit seen and the send button shown.
        var status = pay(main, "2000", "96000002", 0)
        assertEquals("Pending", status.intent.getStringExtra(PaymentStatusActivity.EXTRA_STATUS))
        assertEquals(status.getString(R.string.status_pending), status.text(R.id.tvStatusMessage))
        pollUntil("success") { status.text(R.id.tvStatusMessage) == "Paiement réussi" }
        assertEquals(before - 2000, server.balance("22996000002"))
        assertEquals(View.VISIBLE, status.findViewById<View>(R.id.btnSendEmail).visibility)

        // A payer unknown to the server: accepted as pending, refused when the payer is asked.
        status = pay(main, "2000", "97999999", 0)
        assertEquals("Pending", status.intent.getStringExtra(PaymentStatusActivity.EXTRA_STATUS))
        pollUntil("failure") { status.text(R.id.tvStatusMessage) == "Paiement échoué" }
        assertEquals("Numéro Mobile Money introuvable.", status.text(R.id.tvFailureReason))

        // A collector that takes the first result only stops the flow cleanly.
        val first = runBlocking { MineLixRepository(storage).initiatePayment(100, "97999999", Network.MTN_BJ).first() }
        assertTrue(first.toString(), first is PaymentResult.Pending)
    }

    @Test
    fun payRefusesBadAmountsNoNetworkAndMissingCredentials() {
        storage.saveUserRole(SecureStorage.USER_ROLE_MERCHANT) // not a first launch
        val main = launchMain()
        val amountError = main.getString(R.string.error_amount_required)
        // Empty, zero and decimal amounts each show the amount-required error. The amount is the
        // assertion message.
        for (amount in listOf("", "0", "12.5")) {
            main.type(R.id.etAmount, amount)
            main.click(R.id.btnPay)
            assertEquals(amount, amountError, main.error(R.id.tilAmount))
        }
        main.type(R.id.etAmount, "100"); main.type(R.id.etPhone, "97000001")
        main.click(R.id.btnPay)
        assertNull(main.error(R.id.tilAmount))
        // With a valid amount, the network check comes next as a toast, and nothing starts.
        assertEquals("Veuillez sélectionner un réseau", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)

        main.pick(R.id.actvNetwork, 1)
        main.click(R.id.btnPay)
        // With a network picked but no credentials saved, the form sends the merchant to settings.
        assertEquals(main.getString(R.string.msg_credentials_required), ShadowToast.getTextOfLatestToast())
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    // ------------------------------------------------------------------ status screen

    @Test
    fun successPrintsOneTicketAndSendSharesTheReceipt() {
        saveShop(); storage.saveShopName("Boutique MineLix Cotonou")
        val dir = tmp.newFolder("printer")
        // The printer writes each ticket as a PNG into the folder named by DIR_PROPERTY, so one
        // file means one ticket for this Success screen.
        System.setProperty(AidlPrinter.DIR_PROPERTY, dir.path)
        val status = statusScreen("Success", "MLX-REF-1")
        waitUntil("the ticket") { ShadowToast.getTextOfLatestToast() == "Ticket imprimé" }
        assertEquals(1, dir.listFiles { f -> f.name.endsWith(".png") }!!.size)

        // The receipt shares text plus a PDF through a content URI of the app's provider. The
        // first five bytes are the PDF signature.
        status.click(R.id.btnSendEmail)
        val chooser = shadowOf(status).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("Shop: Boutique MineLix Cotonou") && text.contains("Référence: MLX-REF-1")
            && text.contains("Montant: 2500 XOF"))
        @Suppress("DEPRECATION") val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.minelix.tpe.provider", uri.authority)
        assertTrue(app.contentResolver.openInputStream(uri)!!.use { String(it.readNBytes(5)) } == "%PDF-")

        // The normalized-invoice ticket prints prices of a million and more in full.
        val printed = mutableListOf<String>()
        // Swaps the printer held by DeviceServiceManager for a subclass. It copies the text of
        // each PrintTemplate unit before the template is rendered to an image.
        ReflectionHelpers.setField(DeviceServiceManager.getInstance(), "printer", object : AidlPrinter(app) {
            override fun addRuiImage(bitmap: Bitmap?, offset: Int) {
                ReflectionHelpers.getField<List<Any>>(PrintTemplate.getInstance(), "units")
                    .mapTo(printed) { ReflectionHelpers.getField(it, "text") }
                super.addRuiImage(bitmap, offset)
            }
        })
        // 6,000,000 x 2 = 12,000,000, and both must print as plain digits in the line.
        storage.saveInvoiceArticles(listOf(InvoiceArticle(name = "Moto", price = 6_000_000.0, quantity = 2, taxGroup = "A")))
        statusScreen("Success", "MLX-REF-3", normalized = true)
        waitUntil("the invoice ticket") { ShadowToast.getTextOfLatestToast() == "Facture normalisée imprimée" }
        assertTrue(printed.toString(), "Moto            2 6000000 12000000" in printed)
    }

    @Test
    fun failedShowsTheReasonAndPendingForAnUnknownReferenceTimesOut() {
        // A Failed screen shows the given reason and hides the send button.
        val failed = statusScreen("Failed", "MLX-REF-2", "Solde insuffisant.")
        assertEquals("Paiement échoué", failed.text(R.id.tvStatusMessage))
        assertEquals("Solde insuffisant.", failed.text(R.id.tvFailureReason))
        assertEquals(View.GONE, failed.findViewById<View>(R.id.btnSendEmail).visibility)

        saveShop()
        // The reference is unknown, so it never settles and the screen gives up by itself. At
        // least 120,000 ms of uptime must pass before that, and the failure reason then starts
        // with "Délai dépassé.".
        val start = SystemClock.uptimeMillis()
        val pending = statusScreen("Pending", "MLX-NOT-KNOWN")
        pollUntil("the time-out") { pending.text(R.id.tvStatusMessage) == "Paiement échoué" }
        assertTrue(SystemClock.uptimeMillis() - start >= 120_000)
        assertTrue(pending.text(R.id.tvFailureReason).startsWith("Délai dépassé."))
        assertEquals(View.VISIBLE, pending.findViewById<View>(R.id.btnNewPayment).visibility)
    }

    // ------------------------------------------------------------------ rules

    @Test
    fun statusNamesReasonsAndCountries() {
        // fromString trims and ignores case, and maps several words to one status. It gives
        // UNKNOWN for null, blank or unknown words.
        assertEquals(TransactionStatus.UNKNOWN, TransactionStatus.fromString(null))
        assertEquals(TransactionStatus.UNKNOWN, TransactionStatus.fromString("  "))
        assertEquals(TransactionStatus.SUCCESSFUL, TransactionStatus.fromString(" completed "))
        assertEquals(TransactionStatus.PENDING, TransactionStatus.fromString("initiated"))
        assertEquals(TransactionStatus.FAILED, TransactionStatus.fromString("Rejected"))
        assertEquals(TransactionStatus.UNKNOWN, TransactionStatus.fromString("settled?"))

        // Known codes map to French messages. An unknown code is shown as is, and no code gives
        // the generic failure text.
        assertEquals("Numéro Mobile Money introuvable.", StatusResponse("FAILED", "PAYER_NOT_FOUND").getReadableFailureMessage())
        assertEquals("Solde insuffisant pour effectuer cette opération.",
            StatusResponse("FAILED", "LOW_BALANCE_OR_PAYEE_LIMIT_REACHED_OR_NOT_ALLOWED").getReadableFailureMessage())
        assertEquals("ODD_CODE", StatusResponse("FAILED", "ODD_CODE").getReadableFailureMessage())
        assertEquals("Paiement échoué", StatusResponse("FAILED", null).getReadableFailureMessage())

        // fromCode returns null for an unknown code, and byCountry lists a country's networks in a
        // fixed order.
        assertEquals(Country.TOGO, Country.fromCode("228"))
        assertNull(Country.fromCode("999"))
        assertEquals(listOf(Network.TOGOCOM_TG, Network.MOOV_TG), Network.byCountry(Country.TOGO))
        assertEquals(listOf(Network.ORANGE_SN, Network.FREE_SN), Network.byCountry(Country.SENEGAL))
    }

    @Test
    fun phoneIsSentWithTheCountryCodeOnce() {
        saveShop()
        val repository = MineLixRepository(storage)
        val before = server.balance("22997000001")
        // Pays once with the local number and once with the code already prefixed. Both debit the
        // same account, 2 x 100 = 200, so the code is never added twice.
        for (phone in listOf("97000001", "22997000001")) {
            val results = runBlocking { repository.initiatePayment(100, phone, Network.MOOV_BJ).toList() }
            assertTrue(results.toString(), results.single() is PaymentResult.Success)
        }
        assertEquals(before - 200, server.balance("22997000001"))
    }
}
