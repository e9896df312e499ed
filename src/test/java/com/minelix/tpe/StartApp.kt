package com.minelix.tpe

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.minelix.tpe.ui.InvoiceEditActivity
import com.obtatec.cloudpos.aidl.printer.AidlPrinter
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The start: runs the app under Robolectric, the Android host here, as the launcher starts it,
 * against the two stand-in servers on 127.0.0.1. Prints the texts each screen shows and saves a
 * screenshot of it under target/screens/. Not part of `mvn test`; run it with
 *
 *   mvn -B test -Dtest=StartApp [-Dtpe.country=229 -Dtpe.token=TOKEN -Dtpe.shop=SHOP_ID]
 *       [-Dtpe.amount=1000 -Dtpe.phone=97000001 -Dtpe.network=MOOV] [-Dtpe.invoiceToken=TOKEN]
 *
 * With tpe.token and tpe.shop the Settings form is filled and saved; with tpe.amount, tpe.phone
 * and tpe.network a payment is made from the main screen and its status screen (and ticket) shown;
 * with tpe.invoiceToken the e-MECeF token is stored, as provisioning would, and the invoice screen
 * opened by its intent.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private val app get() = RuntimeEnvironment.getApplication() as MineLixApp
    /**
     * The path is relative to the working directory the test runs in.
     */
    private val shots = File("target/screens").apply { mkdirs() }

    @Test
    fun start() {
        TestServers.start()
        // The printer's output directory is the screenshot directory, so a ticket lands beside the
        // screens.
        System.setProperty(AidlPrinter.DIR_PROPERTY, shots.absolutePath)
        println("Payment server: ${TestServers.payment.url()}  Invoicing server: ${TestServers.invoice.url()}")

        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var screen: Activity = open(launcher)
        // Settings is filled only when the launcher screen starts it at once.
        shadowOf(screen).nextStartedActivity?.let { settings -> screen = configure(open(settings)) }

        val amount = System.getProperty("tpe.amount")
        if (amount != null) screen = pay(screen, amount)

        System.getProperty("tpe.invoiceToken")?.let {
            app.secureStorage.saveBeninInvoiceToken(it)
            val invoice = open(Intent(app, InvoiceEditActivity::class.java))
            // Scrolls the cbTaxE checkbox into view so the screenshot shows that part of the form.
            invoice.findViewById<View>(R.id.cbTaxE).apply { requestRectangleOnScreen(Rect(0, 0, width, height), true) }
            idle()
            show(invoice, "InvoiceEditActivity-articles")
        }
    }

    /** Fills and saves Settings when the shop is given; shows what follows. */
    private fun configure(settings: Activity): Activity {
        // Without tpe.token, Settings is shown as it is and nothing is saved.
        val token = System.getProperty("tpe.token") ?: return settings
        val country = System.getProperty("tpe.country", "229")
        pick(settings.findViewById(R.id.actvCountry)) { it.toString().contains("+$country") }
        settings.findViewById<EditText>(R.id.etToken).setText(token)
        settings.findViewById<EditText>(R.id.etShopId).setText(System.getProperty("tpe.shop"))
        settings.findViewById<View>(R.id.btnSave).performClick()
        // The answer to saving is an AlertDialog that may come only after network work, so it is
        // polled for up to 10 s.
        val dialog = waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
        show(settings, "settings-saved")
        // After confirming, the main screen is opened with ACTION_MAIN, as the launcher opens it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return open(Intent(app, com.minelix.tpe.ui.MainActivity::class.java).setAction(Intent.ACTION_MAIN))
    }

    /** Pays from the main screen and shows the status screen it opens. */
    private fun pay(main: Activity, amount: String): Activity {
        main.findViewById<EditText>(R.id.etAmount).setText(amount)
        main.findViewById<EditText>(R.id.etPhone).setText(System.getProperty("tpe.phone"))
        val network = System.getProperty("tpe.network", "")
        // The default empty network matches every entry, so the first one is picked; case is
        // ignored.
        pick(main.findViewById(R.id.actvNetwork)) { it.toString().startsWith(network, true) }
        main.findViewById<View>(R.id.btnPay).performClick()
        // A toast instead of a started screen means the payment was refused: the return leaves
        // pay() with the main screen.
        val status = waitFor { idle(); shadowOf(main).nextStartedActivity ?: ShadowToast.getTextOfLatestToast()?.let { println("Toast: $it"); return main } }
        val screen = open(status)
        // Thirteen 10 s steps advance about 130 s of looper time for the status polling; each
        // sleep lets replies from other threads arrive.
        repeat(13) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); Thread.sleep(300); idle() }
        return screen.also { show(it, "status-final") }
    }

    private fun open(intent: Intent): Activity {
        // The activity class is taken from the intent's component, so only explicit intents can be
        // opened.
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // 1.5 s of real time lets work that setup started on other threads answer before the
        // screenshot.
        Thread.sleep(1500)
        idle()
        return activity.also { show(it, type.simpleName) }
    }

    /** Picks the first dropdown entry that matches, as a tap on it does. */
    private fun pick(field: AutoCompleteTextView, matches: (Any) -> Boolean) {
        // first() throws when no entry matches, which ends the run.
        val position = (0 until field.adapter.count).first { matches(field.adapter.getItem(it)) }
        field.setText(field.adapter.getItem(position).toString(), false)
        // setText with filtering off keeps the dropdown closed; the listener is then called as a
        // tap would call it.
        field.onItemClickListener.onItemClick(null, field, position, position.toLong())
    }


    private inline fun <T> waitFor(get: () -> T?): T {
        // 100 tries 100 ms apart is about 10 s; being inline, a return inside get leaves the
        // caller.
        repeat(100) { get()?.let { return it }; Thread.sleep(100); idle() }
        error("Nothing came in 10 s")
    }

    /** Prints the texts the screen shows and saves its screenshot. */
    private fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        println("==== ${activity.javaClass.simpleName} ($name) ====")
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            // An EditText is a TextView, so its hint prints only when its text is blank.
            if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
            else if (view is EditText && !view.hint.isNullOrBlank()) println("  [${view.hint}]")
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { println("  -- dialog --"); walk(it) }
        ShadowToast.getTextOfLatestToast()?.let { println("  Toast: $it") }
        // The decor view has no size before layout, and a bitmap cannot be zero-sized.
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File(shots, "$name.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  screenshot: $file")
        }
    }
}
