/*
 * Robolectric tests of the normalized-invoice flow: entry on InvoiceEditActivity, confirmation on
 * CheckoutActivity, the payment push on InvoicePaymentActivity and the printed invoice on
 * InvoicePrintActivity, plus InvoiceRepository and RetrofitClient calls made without a screen. The
 * helpers drive screens as a user would, typing and clicking and then idling the main looper, and
 * they use waitUntil for work that finishes later. Each flow first saves the invoice token in
 * SecureStorage. The assertions then read back what the screens stored, the intents they started,
 * and the state TestServers.invoice keeps per invoice uid.
 */
package com.minelix.tpe

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.minelix.tpe.data.model.ClientInfo
import com.minelix.tpe.data.model.InvoiceArticle
import com.minelix.tpe.data.model.InvoiceConfirmationResponse
import com.minelix.tpe.data.model.InvoiceItem
import com.minelix.tpe.data.model.InvoiceRequestBuilder
import com.minelix.tpe.data.model.OperatorInfo
import com.minelix.tpe.data.model.PaymentInfo
import com.minelix.tpe.data.remote.RetrofitClient
import com.minelix.tpe.data.repository.InvoiceRepository
import com.minelix.tpe.ui.CheckoutActivity
import com.minelix.tpe.ui.InvoiceEditActivity
import com.minelix.tpe.ui.InvoicePaymentActivity
import com.minelix.tpe.ui.InvoicePrintActivity
import java.time.Duration
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The normalized invoice screens and calls against the e-MECeF stand-in. */
@RunWith(RobolectricTestRunner::class)
class InvoiceTest {

    companion object {
        /**
         * Saved as the invoice token, and checkTokenValidity reports it valid. The last test swaps
         * it for another value that is reported invalid.
         */
        const val TOKEN = "emcf-test-token-valid-0001"
        /**
         * The merchant IFU that the entry screen must store and show, and that the requests built
         * off screen send.
         */
        const val IFU = "3201900123456"

        /**
         * Runs once for the whole class, while the other test classes call TestServers.start
         * before each test.
         */
        @BeforeClass @JvmStatic
        fun servers() { TestServers.start() }
    }

    private val app get() = RuntimeEnvironment.getApplication() as MineLixApp
    private val storage get() = app.secureStorage

    /**
     * Takes the activity through create, start and resume. The intent defaults to a plain one for
     * the given type.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * Idles after each click so that work posted by the click runs before the next assertion.
     */
    private fun View.click(id: Int) { findViewById<View>(id).performClick(); idle() }
    private fun Activity.click(id: Int) = window.decorView.click(id)
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The article row at [position], laid out. */
    private fun Activity.row(position: Int): View {
        // Rows exist only after layout, which happens when the looper idles. Children are counted
        // from the first visible row, so the position is made relative to firstVisiblePosition.
        val list = findViewById<ListView>(R.id.lvArticles)
        idle()
        return list.getChildAt(position - list.firstVisiblePosition)
    }

    /** Picks a type in the dropdown as a tap on its line does: the text, then the item listener. */
    private fun Activity.pickType(code: String) {
        val field = findViewById<AutoCompleteTextView>(R.id.actvInvoiceType)
        // Finds the label that ends with the code in parentheses, for example one ending in
        // "(FV)".
        val i = (0 until field.adapter.count).first { (field.adapter.getItem(it) as String).endsWith("($code)") }
        // With the filter flag false, setText neither filters nor opens the dropdown. The listener
        // is then called directly with null views and the index as both position and id.
        field.setText(field.adapter.getItem(i) as String, false)
        field.onItemClickListener.onItemClick(null, null, i, i.toLong())
    }

    private fun openEntry(): InvoiceEditActivity {
        storage.saveBeninInvoiceToken(TOKEN)
        val edit = start(InvoiceEditActivity::class.java)
        // Waits for data that loads after start: the type adapter, a default payment type, and the
        // tax rates, which show when the first row's B box reads "B (18%)".
        waitUntil("the entry data") {
            edit.findViewById<AutoCompleteTextView>(R.id.actvInvoiceType).adapter != null &&
                edit.text(R.id.actvPaymentType).isNotEmpty() && edit.row(0).let { it.findViewById<TextView>(R.id.cbTaxB).text == "B (18%)" }
        }
        return edit
    }

    /** Fills an FV invoice: a first article removed, then two articles; continues. */
    private fun enterInvoice(): Pair<InvoiceEditActivity, Intent> {
        // The total follows each edit. Sucre at 700 with the default quantity 1, plus Riz at 1500
        // x 2, gives 700 + 3000 = 3700.00.
        val edit = openEntry()
        edit.findViewById<EditText>(R.id.etOperatorName).setText("Awa")
        edit.pickType("FV")
        edit.row(0).apply { type(R.id.etName, "Sucre"); type(R.id.etPrice, "700") }
        edit.click(R.id.btnAddArticle)
        edit.row(1).apply { type(R.id.etName, "Riz"); type(R.id.etPrice, "1500"); type(R.id.etQuantity, "2") }
        assertEquals("3700.00", edit.text(R.id.etPaymentAmount))
        // Removing row 0 shifts Riz up into row 0, so the rows follow the updated list.
        edit.row(0).click(R.id.btnRemove)
        assertEquals("Riz", edit.row(0).findViewById<EditText>(R.id.etName).text.toString())
        edit.click(R.id.btnAddArticle)
        // "250,5" is read with a decimal comma. Clicking cbTaxE moves Huile to group E, and the
        // total becomes 3000 + 250.5 = 3250.50.
        edit.row(1).apply { type(R.id.etName, "Huile"); type(R.id.etPrice, "250,5"); click(R.id.cbTaxE) }
        assertEquals(2, edit.findViewById<ListView>(R.id.lvArticles).adapter.count)
        assertEquals("3250.50", edit.text(R.id.etPaymentAmount))
        edit.click(R.id.btnContinue)
        // Continue creates the invoice in the background and then starts checkout for a result.
        // peek leaves that intent for the next line to take.
        waitUntil("checkout") { shadowOf(edit).peekNextStartedActivityForResult() != null }
        return edit to shadowOf(edit).nextStartedActivityForResult.intent
    }

    /** An invoice created and confirmed on the server through the repository. */
    private fun confirmedInvoice(): Pair<String, InvoiceConfirmationResponse> = runBlocking {
        storage.saveBeninInvoiceToken(TOKEN)
        val repo = InvoiceRepository(storage)
        val uid = repo.createInvoice(
            IFU, "FV", listOf(InvoiceItem("Riz", 1500.0, 2, "A")), ClientInfo(), OperatorInfo(name = "Awa"),
            listOf(PaymentInfo("ESPECES", 3000.0))
        ).getOrThrow().uid!!
        uid to repo.confirmInvoice(uid).getOrThrow()
    }

    // On a 360dp-wide screen, each tax box of a row must show whole and be tappable.
    @Test
    @Config(qualifiers = "w360dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun invoiceEntryCreatesTheInvoiceOnTheServerAndOpensCheckout() {
        val (edit, checkout) = enterInvoice()
        // Box positions and widths need the native graphics mode. Each box must start at or after
        // 0, end within the screen width, and keep its label on one line.
        val screen = edit.resources.displayMetrics.widthPixels
        val row = edit.row(1)
        for (id in listOf(R.id.cbTaxA, R.id.cbTaxB, R.id.cbTaxC, R.id.cbTaxD, R.id.cbTaxE)) {
            val box = row.findViewById<CheckBox>(id)
            val at = IntArray(2).also { box.getLocationOnScreen(it) }
            assertTrue("${box.text} at ${at[0]}+${box.width} of $screen", box.width > 0 && at[0] >= 0 && at[0] + box.width <= screen)
            assertEquals("${box.text} on one line", 1, box.lineCount)
        }
        assertEquals(IFU, storage.getMerchantIFU())
        // The merchant info shows the IFU and the NIM on two lines.
        assertEquals("IFU: $IFU\nNIM: TS01000123", edit.text(R.id.tvMerchantInfo))
        assertEquals(CheckoutActivity::class.java.name, checkout.component!!.className)
        val uid = checkout.getStringExtra(CheckoutActivity.EXTRA_INVOICE_UID)!!
        // Checkout has only created the invoice, so it is still waiting for confirmation.
        assertEquals("PENDING", TestServers.invoice.status(uid))
        // Group A: 3000; group E: 250.5 rounded by the server to 251.
        assertEquals(3251.0, checkout.getDoubleExtra(CheckoutActivity.EXTRA_TOTAL_AMOUNT, 0.0), 0.0)
        // Per-group totals match the 3251 total: 1500 x 2 = 3000 for A, and 251 for E.
        assertEquals(listOf(3000L, 251L), listOf('A', 'E').map { TestServers.invoice.groupTotal(uid, it) })
        // The entry screen saved the articles in order with their tax groups.
        assertEquals(listOf("Riz", "Huile"), storage.getInvoiceArticles().map { it.name })
        assertEquals(listOf("A", "E"), storage.getInvoiceArticles().map { it.taxGroup })
    }

    @Test
    fun invoiceEntryClosesWithoutTokenAndRefusesIncompleteInvoices() {
        // Without a saved invoice token, the screen finishes at once and shows a toast.
        val closed = start(InvoiceEditActivity::class.java)
        waitUntil("closing") { closed.isFinishing }
        assertTrue(toast()!!.contains("Token non configuré"))

        val edit = openEntry()
        // Validation runs in order and reports one problem per tap: operator name, then the FA/EA
        // reference, then the article names.
        edit.click(R.id.btnContinue)
        assertEquals("Le nom de l'opérateur est requis", toast())
        edit.findViewById<EditText>(R.id.etOperatorName).setText("Awa")
        edit.row(0).apply { type(R.id.etPrice, "100") }
        // Picking FA shows the reference section. Its reference is required and must be exactly 24
        // characters.
        edit.pickType("FA")
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.llReferenceSection).visibility)
        edit.click(R.id.btnContinue)
        assertEquals("La référence de la facture originale est requise pour les factures FA/EA", toast())
        edit.findViewById<EditText>(R.id.etReference).setText("ABC")
        edit.click(R.id.btnContinue)
        assertEquals("La référence doit contenir exactement 24 caractères", toast())
        // Back to FV, the reference is no longer checked. Row 0 has a price but no name, so the
        // article-name message comes next.
        edit.pickType("FV")
        edit.click(R.id.btnContinue)
        assertEquals("Veuillez saisir le nom de l'article 1", toast())
        // No refusal started checkout.
        assertNull(shadowOf(edit).peekNextStartedActivityForResult())
    }

    @Test
    fun checkoutConfirmsAndTheEntryScreenReturnsTheConfirmedInvoice() {
        val (edit, request) = enterInvoice()
        val uid = request.getStringExtra(CheckoutActivity.EXTRA_INVOICE_UID)!!
        // Robolectric does not launch started activities, so checkout is built from the very
        // intent the entry screen sent.
        val checkout = start(CheckoutActivity::class.java, request)
        assertEquals("UID: $uid", checkout.text(R.id.tvInvoiceUid))
        checkout.click(R.id.btnConfirm)
        // Confirming finishes checkout with RESULT_OK and the confirmation parcelable. The same
        // values are also written to storage.
        waitUntil("confirmation") { checkout.isFinishing }
        assertEquals("CONFIRMED", TestServers.invoice.status(uid))
        val result = shadowOf(checkout)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val conf = result.resultIntent.getParcelableExtra<InvoiceConfirmationResponse>("INVOICE_CONFIRMATION_DATA")!!
        assertEquals(conf.codeMECeFDGI, storage.getInvoiceConfirmationCodeMECeFDGI())
        assertEquals(conf.qrCode, storage.getInvoiceConfirmationQrCode())
        assertEquals(listOf(conf.dateTime, conf.counters, "TS01000123"),
            listOf(storage.getInvoiceConfirmationDateTime(), storage.getInvoiceConfirmationCounters(), storage.getInvoiceConfirmationNim()))

        // Feeds the checkout result back to the entry screen. That screen then finishes and passes
        // on the uid, the confirmation and the articles.
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, result.resultIntent)
        assertTrue(edit.isFinishing)
        val back = shadowOf(edit)
        assertEquals(Activity.RESULT_OK, back.resultCode)
        assertEquals(uid, back.resultIntent.getStringExtra("INVOICE_UID"))
        assertEquals(conf, back.resultIntent.getParcelableExtra<InvoiceConfirmationResponse>("INVOICE_CONFIRMATION_DATA"))
        val items = back.resultIntent.getParcelableArrayListExtra<InvoiceArticle>("INVOICE_ITEMS")!!
        // The articles keep the price as entered, 250.5, not the 251 the server counted.
        assertEquals(listOf("Riz" to 1500.0, "Huile" to 250.5), items.map { it.name to it.price })
    }

    @Test
    fun checkoutStaysOnScreenWithTheServersError() {
        storage.saveBeninInvoiceToken(TOKEN)
        // A uid the server does not know, so confirming gets a 404.
        val intent = Intent(app, CheckoutActivity::class.java)
            .putExtra(CheckoutActivity.EXTRA_INVOICE_UID, "NOSUCHINVOICE00000000000")
            .putExtra(CheckoutActivity.EXTRA_TOTAL_AMOUNT, 1000.0)
        val checkout = start(CheckoutActivity::class.java, intent)
        checkout.click(R.id.btnConfirm)
        waitUntil("the error") { toast() != null }
        // The server's 404 and its message reach the toast. The screen stays open with the button
        // enabled, so the user can tap again.
        assertTrue(toast()!!, toast()!!.startsWith("Erreur confirmation facture: Erreur 404"))
        assertTrue(toast()!!, toast()!!.contains("Unknown invoice"))
        assertFalse(checkout.isFinishing)
        assertTrue(checkout.findViewById<View>(R.id.btnConfirm).isEnabled)
    }

    /**
     * The total of 3000 matches the 1500 x 2 invoice that confirmedInvoice creates.
     */
    private fun paymentIntent(uid: String, conf: InvoiceConfirmationResponse) =
        Intent(app, InvoicePaymentActivity::class.java)
            .putExtra(InvoicePaymentActivity.EXTRA_CONFIRMATION_DATA, conf)
            .putExtra(InvoicePaymentActivity.EXTRA_INVOICE_UID, uid)
            .putExtra(InvoicePaymentActivity.EXTRA_TOTAL_AMOUNT, 3000.0)

    @Test
    fun invoicePaymentOpensThePrintScreenAfterThePush() {
        val (uid, conf) = confirmedInvoice()
        val pay = start(InvoicePaymentActivity::class.java, paymentIntent(uid, conf))
        assertEquals("Code MECeFDGI: ${conf.codeMECeFDGI}", pay.text(R.id.tvCodeMECeFDGI))
        pay.click(R.id.rbMtn)
        pay.findViewById<EditText>(R.id.etPhoneNumber).setText("97000001")
        pay.click(R.id.btnProceedPayment)
        assertEquals("Envoi du push USSD vers 97000001...", toast())
        assertNull(shadowOf(pay).peekNextStartedActivity())
        // The print screen opens only after a delayed task on the main looper. Advancing the clock
        // 3 s lets it run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000))
        val print = shadowOf(pay).nextStartedActivity
        assertEquals(InvoicePrintActivity::class.java.name, print.component!!.className)
        assertEquals(uid, print.getStringExtra(InvoicePrintActivity.EXTRA_INVOICE_UID))
        assertEquals(conf, print.getParcelableExtra<InvoiceConfirmationResponse>(InvoicePrintActivity.EXTRA_CONFIRMATION_DATA))
        assertTrue(pay.isFinishing)
    }

    @Test
    fun invoicePaymentNeedsANetworkAndAPhoneOfEightCharacters() {
        // Only the form checks run here, so the uid and the confirmation fields are placeholders
        // and nulls.
        val pay = start(InvoicePaymentActivity::class.java, paymentIntent("U", InvoiceConfirmationResponse(null, null, null, null, null)))
        pay.findViewById<EditText>(R.id.etPhoneNumber).setText("97000001")
        pay.click(R.id.btnProceedPayment)
        assertEquals("Veuillez sélectionner un réseau", toast())
        pay.click(R.id.rbMoov)
        // Seven digits are refused, while the push test above accepts eight.
        pay.findViewById<EditText>(R.id.etPhoneNumber).setText("9700000")
        pay.click(R.id.btnProceedPayment)
        assertEquals("Veuillez entrer un numéro de téléphone valide", toast())
        // Advancing past the delay proves that the refused attempts scheduled no print screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertNull(shadowOf(pay).nextStartedActivity)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun invoicePrintShowsTheInvoiceQrAndShopAndShares() {
        val (uid, conf) = confirmedInvoice()
        val intent = Intent(app, InvoicePrintActivity::class.java)
            .putExtra(InvoicePrintActivity.EXTRA_CONFIRMATION_DATA, conf)
            .putExtra(InvoicePrintActivity.EXTRA_INVOICE_UID, uid)
            .putExtra(InvoicePrintActivity.EXTRA_TOTAL_AMOUNT, 3000.0)
            .putParcelableArrayListExtra(InvoicePrintActivity.EXTRA_ITEMS, arrayListOf(InvoiceArticle(name = "Riz", price = 1500.0, quantity = 2, taxGroup = "A")))
        val print = start(InvoicePrintActivity::class.java, intent)
        // The shop header loads after start, so the test waits for the shop name before reading
        // the rest.
        waitUntil("the shop header") { print.text(R.id.tvShopName) == "Boutique MineLix Cotonou" }
        assertEquals("UID: $uid [PAYÉE]", print.text(R.id.tvInvoiceUid))
        assertEquals("3000.00", print.text(R.id.tvTotalAmount))
        // The first row of the items table holds name, quantity, unit price and line total: 2 x
        // 1500.00 = 3000.00.
        val row = print.findViewById<LinearLayout>(R.id.layoutItemsTable).getChildAt(0) as LinearLayout
        assertEquals(listOf("Riz", "2", "1500.00", "3000.00"), (0 until 4).map { (row.getChildAt(it) as TextView).text.toString() })
        assertEquals("SF: ${conf.codeMECeFDGI}", print.text(R.id.tvCodeMECeFDGI))
        assertEquals("MECeF Compteurs: ${conf.counters}", print.text(R.id.tvCounters))
        assertEquals("MECeF NIM: TS01000123", print.text(R.id.tvNIM))
        assertEquals("IFU: $IFU", print.text(R.id.tvShopIFU))
        assertEquals("Adresse: Rue 123, Ganhi", print.text(R.id.tvShopAddress))
        assertEquals("Contact: +229 97 00 00 01", print.text(R.id.tvShopContact))
        assertTrue(print.text(R.id.tvDateTime), print.text(R.id.tvDateTime).startsWith("Date/Heure: "))
        // Reads the rendered QR bitmap's pixels, which the native graphics mode makes real. ZXing
        // decodes them, and the text must equal the confirmation's qrCode.
        val qr = (print.findViewById<android.widget.ImageView>(R.id.ivQrCode).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val decoded = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels))))
        assertEquals(conf.qrCode, decoded.text)

        // Share wraps a text intent in a chooser. Each item is written as index, name, quantity,
        // unit price and line total.
        print.click(R.id.btnShare)
        val chooser = shadowOf(print).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        for (part in listOf("UID: $uid", "1. Riz  x2  @ 1500.00 = 3000.00", "Code MECeFDGI: ${conf.codeMECeFDGI}", "Adresse: Rue 123, Ganhi"))
            assertTrue(text, text.contains(part))
    }

    @Test
    fun invoiceCallsOffScreen() = runBlocking {
        storage.saveBeninInvoiceToken(TOKEN)
        val repo = InvoiceRepository(storage)
        // checkTokenValidity returns the validity and the days left. The days are compared with a
        // count from today to a fixed day, with a tolerance of one day.
        val (valid, days) = repo.checkTokenValidity()
        assertTrue(valid)
        assertEquals(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2099, 12, 31)).toDouble(), days!!.toDouble(), 1.0)

        // Amount 333 and quantity 1.5 give a payment of 499, matching 333 x 1.5 = 499.5 with the
        // fraction dropped. The server's total for the same request is 500.
        val request = InvoiceRequestBuilder.buildInvoiceRequest(ifu = IFU, amount = 333, operatorName = "Awa", quantity = 1.5)
        assertEquals(499, request.payment.single().amount)
        // Calls the API service directly with a Bearer header, skipping the repository. The error
        // body becomes the failure message.
        val created = RetrofitClient.getInvoiceApiService().createInvoice("Bearer $TOKEN", request)
        assertTrue(created.errorBody()?.string(), created.isSuccessful)
        val uid = created.body()!!.uid!!
        assertEquals(500.0, created.body()!!.total!!, 0.0)

        // Cancelling works once. A second cancel of the same uid returns a failure result.
        assertTrue(repo.cancelInvoice(uid).isSuccess)
        assertEquals("CANCELLED", TestServers.invoice.status(uid))
        assertTrue(repo.cancelInvoice(uid).isFailure)

        // An unknown token gives false and no day count.
        storage.saveBeninInvoiceToken("emcf-unknown-token")
        assertEquals(false to null, repo.checkTokenValidity())
    }
}
