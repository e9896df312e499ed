package com.minelix.tpe

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.minelix.tpe.data.repository.MineLixRepository
import com.minelix.tpe.ui.MainActivity
import com.minelix.tpe.ui.ShopReferenceDialogHelper
import com.minelix.tpe.ui.ShopReferenceDialogHelper.QrShopData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** Shop reference dialog, QR content and the shop lookup by reference. */
@RunWith(RobolectricTestRunner::class)
class ShopReferenceTest {

    private val app: MineLixApp get() = RuntimeEnvironment.getApplication() as MineLixApp

    /**
     * The servers must be running before any client or activity is built, since TestServers
     * publishes their URLs as system properties only when it is first touched.
     */
    @Before
    fun servers() {
        TestServers.start()
    }

    /**
     * Saves token, shop id and country code first, so MainActivity is launched through the
     * launcher intent with credentials already stored.
     */
    private fun host(): MainActivity {
        app.secureStorage.saveToken("mlx-test-token-bj-0001")
        app.secureStorage.saveShopId("shp_bj_7f3a9c21")
        app.secureStorage.saveCountryCode("229")
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun open(activity: MainActivity, callback: (() -> Unit)?): android.app.Dialog {
        ShopReferenceDialogHelper.show(activity, callback)
        // Without idling, the dialog would not yet be showing when fetched as the latest dialog.
        shadowOf(getMainLooper()).idle()
        return ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
    }

    private fun android.app.Dialog.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun dialogShowsHistoryChipsAndScanOrChipOrCancelCloseIt() {
        val activity = host()
        var scans = 0

        // No history: label and chip row hidden; back does nothing, cancel closes without callback.
        var dialog = open(activity) { scans++ }
        assertEquals("Scanner le QR code", dialog.findViewById<TextView>(R.id.btnScanQr).text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tvHistoryLabel).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.layoutHistoryChips).visibility)
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        dialog.click(R.id.btnCancel)
        assertFalse(dialog.isShowing)
        assertEquals(0, scans)

        // History from SecureStorage, most recent first: a chip closes and calls back.
        app.secureStorage.addShopReferenceToHistory("SHOP-BJ-0001")
        app.secureStorage.addShopReferenceToHistory("SHOP-TG-0002")
        dialog = open(activity) { scans++ }
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.tvHistoryLabel).visibility)
        val chips = dialog.findViewById<LinearLayout>(R.id.layoutHistoryChips)
        assertEquals(View.VISIBLE, chips.visibility)
        val texts = (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("SHOP-TG-0002", "SHOP-BJ-0001"), texts)
        // Child 1 is the older reference, SHOP-BJ-0001; a chip other than the first still closes
        // the dialog and fires the callback.
        chips.getChildAt(1).performClick()
        shadowOf(getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        // The counter moves from 0 to 1 here and to 2 after the scan below.
        assertEquals(1, scans)

        // Scan closes and calls back; without a callback it still closes.
        dialog = open(activity) { scans++ }
        dialog.click(R.id.btnScanQr)
        assertFalse(dialog.isShowing)
        assertEquals(2, scans)
        // A null callback must not prevent the scan button from closing the dialog.
        dialog = open(activity, null)
        dialog.click(R.id.btnScanQr)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun parseQrContentReadsEachFormat() {
        // Each call returns a QrShopData, or null for blank input.
        val p = ShopReferenceDialogHelper::parseQrContent
        // JSON: "reference" or "ref"; amount only when > 0; JSON without a reference is plain text.
        assertEquals(QrShopData("REF123456", 500), p("""{"reference":"REF123456","amount":500}"""))
        assertEquals(QrShopData("R2", null), p("""{"ref":"R2"}"""))
        assertEquals(QrShopData("R3", null), p("""{"reference":"R3","amount":0}"""))
        assertEquals(QrShopData("""{"x":1}""", null), p("""{"x":1}"""))
        // Key-value: colons kept in the value, bad amounts dropped.
        assertEquals(QrShopData("REF1", 500), p("reference:REF1,amount:500"))
        // The value around "A:B" is trimmed, and -3 is not positive, so the amount is null.
        assertEquals(QrShopData("A:B", null), p("reference: A:B ,amount:-3"))
        // "REF|amount": a non-numeric amount is dropped; a blank reference falls back to the text.
        assertEquals(QrShopData("REF9", 750), p("REF9|750|x"))
        assertEquals(QrShopData("REF9", null), p("REF9|abc"))
        // The reference before the pipe is empty, so the whole text "|500" becomes the reference
        // and the 500 is dropped.
        assertEquals(QrShopData("|500", null), p("|500"))
        // Plain text is the reference, trimmed; blank input gives null.
        assertEquals(QrShopData("SHOP-BJ-0001", null), p("  SHOP-BJ-0001\n"))
        assertNull(p(""))
        assertNull(p(" \t "))
    }

    @Test
    fun credentialsByShopReferenceFromThePaymentServer() = runBlocking {
        val repository = MineLixRepository(app.secureStorage)
        // The padded reference still resolves, so surrounding spaces are expected to be trimmed
        // before the lookup.
        val found = repository.getCredentialsByShopReference(" SHOP-TG-0002 ").getOrThrow()
        assertEquals("mlx-test-token-tg-0002", found.token)
        assertEquals("shp_tg_52e8d0b4", found.shopId)
        assertEquals("Épicerie du Grand Marché Lomé", found.name)

        val unknown = repository.getCredentialsByShopReference("SHOP-XX-9999").exceptionOrNull()!!
        // An unknown reference gives a failed Result whose message starts with the HTTP status and
        // carries the server's SHOP_NOT_FOUND code.
        assertTrue(unknown.message, unknown.message!!.startsWith("Erreur 404: ") && "SHOP_NOT_FOUND" in unknown.message!!)

        // Clearing the log limits the check below to the blank lookup alone.
        ShadowLog.reset()
        val blank = repository.getCredentialsByShopReference("   ").exceptionOrNull()!!
        assertEquals("Référence boutique manquante", blank.message)
        // No RetrofitClient log entry is taken to mean the blank reference was rejected before any
        // request went out.
        assertTrue(ShadowLog.getLogsForTag("RetrofitClient").isEmpty())
    }
}
