/*
 * Shows the outcome of a mobile money payment handed over in intent extras. While the payment is
 * still pending, it asks the repository for its status every ten seconds until it succeeds, fails
 * or two minutes pass. Success switches the layout and prints a plain receipt or a normalized
 * invoice on the terminal printer: text units are drawn into bitmaps through the shared print
 * template and queued for the printer service. Invoice data comes from secure storage and the shop
 * name from the repository, with a default name as fallback. After success, the email button
 * shares a plain-text receipt and a one-page PDF written to the cache directory.
 */
package com.minelix.tpe.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope

import com.minelix.tpe.MineLixApp
import com.minelix.tpe.R
import com.minelix.tpe.data.model.TransactionStatus
import com.minelix.tpe.data.repository.MineLixRepository
import com.minelix.tpe.databinding.ActivityPaymentStatusBinding
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.obtatec.cloudpos.aidl.printer.AidlPrinter
import com.obtatec.cloudpos.aidl.printer.AidlPrinterListener
import com.obtatec.cloudpos.aidl.printer.Align
import com.obtatec.cloudpos.aidl.printer.PrintTemplate
import com.obtatec.cloudpos.aidl.printer.TextUnit
import com.obtatec.cloudpos.service.DeviceServiceManager

import java.io.File
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Each method re-reads the payment fields from intent instead of caching them, so the screen, the
 * tickets, the email text and the PDF all show the same extras.
 */
class PaymentStatusActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPaymentStatusBinding
    /**
     * Holds the running status poll so that the success, failure and destroy paths can cancel it.
     * It stays null when the status extra is not Pending or the reference is blank, and the ?.
     * calls on it then do nothing.
     */
    private var pollingJob: Job? = null
    /**
     * Printer handle from the device service. It is null until initializePrinter finds a printer,
     * and printSuccessReceipt skips printing with only a log line while it is null.
     */
    private var printerDev: AidlPrinter? = null
    /**
     * Copied from the intent in displayStatus. The email subject, buildReceiptLines and the
     * polling success path read this field, while showSuccessState and printSuccessReceipt take a
     * parameter of the same name that shadows it.
     */
    private var isNormalizedInvoice: Boolean = false
    /**
     * Starts as the default name and is replaced only by the background lookup in
     * showSuccessState. createReceiptPdfFile reads it, so a PDF made before that lookup finishes
     * shows the default.
     */
    private var currentShopName: String = "MineLix Shop"
    /**
     * Assigned in onCreate before displayStatus, which may start polling or printing that use it
     * at once; reading a lateinit property before assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var repository: MineLixRepository
    
    companion object {
        private const val TAG = "PaymentStatusActivity"
        /**
         * Intent keys read by displayStatus and read again by the printing, receipt and PDF
         * builders. The status value is matched against the exact strings Success, Pending and
         * Failed.
         */
        const val EXTRA_STATUS = "extra_status"
        /**
         * Read with getIntExtra, so the caller must put an Int. A value stored as another type, or
         * no value at all, reads back as 0.
         */
        const val EXTRA_AMOUNT = "extra_amount"
        const val EXTRA_PHONE = "extra_phone"
        const val EXTRA_NETWORK = "extra_network"
        const val EXTRA_REFERENCE = "extra_reference"
        const val EXTRA_MESSAGE = "extra_message"
        /**
         * When true, a successful payment prints the normalized invoice layout built from stored
         * invoice data instead of the plain receipt.
         */
        const val EXTRA_NORMALIZED_INVOICE = "extra_normalized_invoice"
        
        /**
         * Twelve attempts spaced 10000 ms apart give 120000 ms (two minutes) of waiting, plus the
         * time each status request takes, before the timeout message appears.
         */
        private const val POLLING_INTERVAL_MS = 10000L // 10 secondes
        private const val MAX_POLLING_ATTEMPTS = 12    // 2 minutes max
    }
    
    /**
     * Runs binding, repository, printer, then status in that order: displayStatus may call
     * showSuccessState at once, which prints through printerDev and reads the repository, so both
     * must be ready first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPaymentStatusBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        // Initialiser le repository
        repository = MineLixRepository(MineLixApp.instance.secureStorage)
        
        initializePrinter()
        displayStatus()
        setupClickListeners()
    }
    
    /**
     * Cancels the poll loop so it cannot call showSuccessState or showFailedState, which touch
     * binding and start printing, after the activity is gone. lifecycleScope also cancels its own
     * jobs on destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        pollingJob?.cancel()
    }
    
    /**
     * Retries the printer lookup when the activity returns to the foreground and the lookup in
     * onCreate left printerDev null; an existing handle is kept as is.
     */
    override fun onRestart() {
        super.onRestart()
        if (printerDev == null) {
            initializePrinter()
        }
    }
    
    /**
     * Fills the static fields, then picks the layout from the status extra. A missing status
     * counts as Pending and starts polling, while an unrecognized string shows the pending layout
     * without polling.
     */
    private fun displayStatus() {
        val status = intent.getStringExtra(EXTRA_STATUS) ?: "Pending"
        // The NumberFormat with Locale.FRANCE below groups thousands, so 15000 shows as 15 000
        // FCFA. The printed ticket and the PDF use the raw 15000.
        val amount = intent.getIntExtra(EXTRA_AMOUNT, 0)
        val phone = intent.getStringExtra(EXTRA_PHONE) ?: ""
        val reference = intent.getStringExtra(EXTRA_REFERENCE) ?: ""
        val message = intent.getStringExtra(EXTRA_MESSAGE)
        isNormalizedInvoice = intent.getBooleanExtra(EXTRA_NORMALIZED_INVOICE, false)
        
        // Afficher les informations de la transaction
        binding.tvAmount.text = "${NumberFormat.getNumberInstance(Locale.FRANCE).format(amount.toLong())} FCFA"
        binding.tvReference.text = reference
        
        // Construire le numéro de téléphone complet avec format international
        val countryCode = MineLixApp.instance.secureStorage.getCountryCode()
        // A phone that already begins with the country code only gets a plus sign; otherwise the
        // code is put in front, followed by a space. With code 33, 33612345678 becomes
        // +33612345678 and 612345678 becomes +33 612345678. Only this screen formats the number
        // this way; tickets and the PDF show the raw extra.
        val fullPhone = if (phone.startsWith(countryCode)) {
            "+$phone"
        } else {
            "+$countryCode $phone"
        }
        binding.tvPhone.text = fullPhone
        
        val network = intent.getStringExtra(EXTRA_NETWORK) ?: ""
        binding.tvNetwork.text = network
        
        // Afficher le statut approprié
        when (status) {
            "Success" -> {
                // Status success : afficher le message de succès
                showSuccessState(isNormalizedInvoice)
            }
            "Pending" -> {
                // Status pending : afficher le spinner et lancer le polling
                showPendingState()
                // Polling is started only from this branch, so a screen opened as Success or
                // Failed never queries the repository.
                startPolling(reference, amount, phone)
            }
            "Failed" -> {
                // Status failed : afficher le message d'erreur
                showFailedState(message)
            }
            else -> {
                // Status pending par défaut
                showPendingState()
            }
        }
    }
    
    /**
     * Waits first and checks second, so the first request goes out 10 s after the screen opens and
     * the last at about 120 s. A blank reference logs and returns without starting a job, which
     * leaves the pending layout in place.
     */
    private fun startPolling(reference: String, amount: Int, phone: String) {
        if (reference.isBlank()) {
            Log.e(TAG, "Cannot poll: reference is empty")
            return
        }
        
        pollingJob = lifecycleScope.launch {
            var attempt = 0
            
            // attempt counts completed waits. The loop ends early only through return@launch on a
            // final status; otherwise it runs to 12 and falls through to the timeout.
            while (attempt < MAX_POLLING_ATTEMPTS) {
                delay(POLLING_INTERVAL_MS)
                attempt++
                
                Log.d(TAG, "Polling attempt $attempt for reference: $reference")
                
                try {
                    // Any exception from the request is logged and the loop goes on to the next
                    // wait, so one failed request costs one attempt rather than ending the poll.
                    val result = repository.checkTransactionStatus(reference)
                    
                    Log.d(TAG, "Polling result: ${result.status}, reason: ${result.failureReason}")
                    
                    when (result.status) {
                        TransactionStatus.SUCCESSFUL -> {
                            Log.d(TAG, "Payment SUCCESSFUL")
                            // Passes the field read from the intent. showSuccessState cancels
                            // pollingJob, which is this coroutine, and return@launch then leaves
                            // the loop at once.
                            showSuccessState(isNormalizedInvoice)
                            return@launch
                        }
                        TransactionStatus.FAILED -> {
                            Log.d(TAG, "Payment FAILED: ${result.failureReason}")
                            // A null failure reason is replaced by a generic refusal text, so the
                            // reason line is always shown on this path.
                            showFailedState(result.failureReason ?: "Paiement refusé")
                            return@launch
                        }
                        // UNKNOWN is treated like PENDING and keeps the loop going until the
                        // attempt limit.
                        TransactionStatus.PENDING, TransactionStatus.UNKNOWN -> {
                            Log.d(TAG, "Still pending, continuing polling...")
                            // Continuer le polling
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Polling error: ${e.message}")
                    // Continuer le polling malgré l'erreur
                }
            }
            
            // Timeout après 2 minutes
            Log.w(TAG, "Polling timeout after $MAX_POLLING_ATTEMPTS attempts")
            // Reached only when all 12 attempts returned PENDING or UNKNOWN, or threw. The message
            // asks the user to check the status with the aggregator.
            showFailedState("Délai dépassé. Veuillez vérifier le statut manuellement auprès de l'agrégateur.")
        }
    }
    
    /**
     * Wrapped in runOnUiThread so it can be called from any thread; on the main thread the block
     * runs at once. Both action buttons are hidden, so while the payment is pending the screen
     * offers no button to leave.
     */
    private fun showPendingState() {
        runOnUiThread {
            // Afficher le spinner
            binding.ivStatusIcon.visibility = android.view.View.GONE
            binding.progressBar.visibility = android.view.View.VISIBLE
            
            // Message d'attente
            binding.tvStatusMessage.text = getString(R.string.status_pending)
            binding.tvStatusMessage.setTextColor(
                ContextCompat.getColor(this, R.color.minelix_primary)
            )
            
            // Masquer les boutons
            binding.btnNewPayment.visibility = android.view.View.GONE
            binding.btnSendEmail.visibility = android.view.View.GONE
        }
    }
    
    /**
     * Starts two things: a background lookup that refreshes currentShopName for the PDF, and a UI
     * block that cancels polling, switches the layout and prints. Each call prints again, so
     * calling it twice prints two tickets. A blank shop id skips the lookup and keeps the current
     * name.
     */
    internal fun showSuccessState(isNormalizedInvoice: Boolean = false) {
        // Récupérer le nom du shop en arrière-plan
        lifecycleScope.launch {
            val shopId = MineLixApp.instance.secureStorage.getShopId()
            if (shopId.isNullOrBlank()) {
                return@launch
            }
            // Any non-null result replaces currentShopName. A blank result is stored too, which
            // makes createReceiptPdfFile fall back to the shop name in secure storage.
            val name = repository.getShopName(shopId)
            if (name != null) {
                currentShopName = name
            }
        }
        
        runOnUiThread {
            // Arrêter le polling
            pollingJob?.cancel()
            
            // Réinitialiser les vues pour le succès
            binding.progressBar.visibility = android.view.View.GONE
            binding.ivStatusIcon.setImageResource(R.drawable.ic_check_circle)
            binding.ivStatusIcon.setColorFilter(null) // Supprimer le tint
            binding.ivStatusIcon.visibility = android.view.View.VISIBLE
            
            // Message de succès
            binding.tvStatusMessage.text = getString(R.string.status_successful)
            // Only the success state sets the message size, 20 sp through TextView.textSize; the
            // failed state keeps the size from the layout.
            binding.tvStatusMessage.textSize = 20f
            binding.tvStatusMessage.setTextColor(
                ContextCompat.getColor(this, R.color.success)
            )
            
            // Afficher les boutons
            binding.btnNewPayment.visibility = android.view.View.VISIBLE
            // The email button is made visible only here, so the PDF and the receipt text are
            // built only after a successful payment. This is why the PDF prints a fixed SUCCESSFUL
            // status.
            binding.btnSendEmail.visibility = android.view.View.VISIBLE
            
            Log.d(TAG, "🎉 showSuccessState() appelée - isNormalizedInvoice: $isNormalizedInvoice")
            
            // Imprimer le ticket
            printSuccessReceipt(isNormalizedInvoice)
        }
    }
    
    /**
     * internal, so other classes in the module can end the screen in the failed state. It also
     * cancels polling, which matters when it is called from outside the loop. A null or blank
     * reason hides the reason line instead of showing an empty one.
     */
    internal fun showFailedState(reason: String?) {
        runOnUiThread {
            // Arrêter le polling
            pollingJob?.cancel()
            
            // Réinitialiser les vues pour l'échec
            binding.progressBar.visibility = android.view.View.GONE
            binding.ivStatusIcon.setImageResource(R.drawable.ic_error_circle)
            binding.ivStatusIcon.setColorFilter(null) // Supprimer le tint
            binding.ivStatusIcon.visibility = android.view.View.VISIBLE
            
            // Message d'erreur
            binding.tvStatusMessage.text = getString(R.string.status_failed)
            binding.tvStatusMessage.setTextColor(
                ContextCompat.getColor(this, R.color.error)
            )
            
            // Afficher les boutons (Nouveau Paiement uniquement, pas d'email)
            binding.btnNewPayment.visibility = android.view.View.VISIBLE
            // Failed payments get no email button, so no receipt can be shared for them.
            binding.btnSendEmail.visibility = android.view.View.GONE
            
            // Afficher la raison de l'échec si disponible
            if (!reason.isNullOrBlank()) {
                binding.tvFailureReason.text = reason
                binding.tvFailureReason.visibility = android.view.View.VISIBLE
            } else {
                binding.tvFailureReason.visibility = android.view.View.GONE
            }
        }
    }
    
    /**
     * New payment only finishes this activity and sets no result, so the user returns to whatever
     * screen started it.
     */
    private fun setupClickListeners() {
        binding.btnNewPayment.setOnClickListener {
            // Fermer l'écran et revenir à l'activité précédente
            finish()
        }
        
        binding.btnSendEmail.setOnClickListener {
            sendReceiptByEmail()
        }
    }
    
    /**
     * Catches every exception so that a terminal without the printer service still shows the
     * payment status. printerDev then stays null and printing is skipped. PrintTemplate is
     * initialized only when a printer was found.
     */
    private fun initializePrinter() {
        try {
            Log.d(TAG, "🔧 initializePrinter() - Démarrage initialisation...")
            
            // Utiliser DeviceServiceManager.getInstance().getPrintManager()
            printerDev = DeviceServiceManager.getInstance().getPrintManager()
            
            if (printerDev != null) {
                Log.d(TAG, "✅ Imprimante récupérée avec succès via getPrintManager()")
                // Initialiser PrintTemplate avec contexte et typeface null
                PrintTemplate.getInstance().init(this, null)
                Log.d(TAG, "✅ PrintTemplate initialisé (typeface=null)")
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ ERREUR initialisation imprimante: ${e.message}")
            e.printStackTrace()
        }
    }
    
    /**
     * Ajoute une ligne vide au ticket sur les terminaux dont Build.DISPLAY contient "Z3909".
     */
    private fun printAddLineFree(template: PrintTemplate) {
        // Build.DISPLAY is checked on every call; on builds without that marker the template is
        // left unchanged.
        if (Build.DISPLAY.contains("Z3909")) {
            template.add(TextUnit(""))
        }
    }

    /** Génère un Bitmap QR imprimable */
    private fun generateQrBitmap(text: String, size: Int = 420): Bitmap? {
        // ZXing can return a matrix larger than the requested size when the code needs more room,
        // so the loops use the matrix's own width and height. Any encoding failure, for example
        // text too long for a QR code, returns null and the caller skips the image.
        return try {
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
            val w = matrix.width
            val h = matrix.height
            // RGB_565 has no alpha channel, which is enough for a black and white image. setPixel
            // runs once per pixel, 176400 times at the default size of 420.
            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
            for (x in 0 until w) {
                for (y in 0 until h) {
                    bmp.setPixel(x, y, if (matrix.get(x, y)) Color.BLACK else Color.WHITE)
                }
            }
            bmp
        } catch (e: Exception) {
            Log.e(TAG, "Erreur génération QR bitmap: ${e.message}")
            null
        }
    }

    /**
     * Imprime automatiquement un ticket de succès
     */
    private fun printSuccessReceipt(isNormalizedInvoice: Boolean = false) {
        // Only the synchronous setup is inside these catch blocks. Exceptions thrown later in the
        // launched coroutine are not caught here; they are handled by the try blocks in the
        // coroutine and in the two print methods.
        try {
            Log.d(TAG, "📄 printSuccessReceipt() appelée - isNormalizedInvoice: $isNormalizedInvoice")
            
            // Vérifier que l'imprimante est disponible
            val printer = printerDev
            if (printer == null) {
                Log.e(TAG, "❌ ERREUR: Imprimante non initialisée (printerDev = null)")
                return
            }
            
            Log.d(TAG, "✅ Imprimante disponible, vérification de l'état...")
            
            // Vérifier l'état de l'imprimante avant d'imprimer
            try {
                // The state is read only for the log and does not stop printing; a failure to read
                // it is logged and ignored.
                val printerState = printer.printerState
                Log.d(TAG, "✅ Printer state: $printerState")
            } catch (e: Exception) {
                Log.e(TAG, "⚠️ Impossible de lire l'état imprimante: ${e.message}")
            }
            
            // Définir la densité d'impression
            try {
                // Gray level 3 is set before every print. If this call fails, the failure is
                // logged and printing goes on.
                printer.setPrinterGray(3)
                Log.d(TAG, "✅ Densité d'impression définie (Gray level: 3)")
            } catch (e: Exception) {
                Log.e(TAG, "⚠️ Impossible de définir la densité: ${e.message}")
            }
            
            // Récupérer les informations du paiement
            val amount = intent.getIntExtra(EXTRA_AMOUNT, 0)
            val phone = intent.getStringExtra(EXTRA_PHONE) ?: ""
            val network = intent.getStringExtra(EXTRA_NETWORK) ?: ""
            val reference = intent.getStringExtra(EXTRA_REFERENCE) ?: ""
            
            Log.d(TAG, "📋 Données du ticket: Amount=$amount, Phone=$phone, Network=$network, Reference=$reference")
            
            // Fetch shop name asynchrone puis imprimer
            lifecycleScope.launch {
                // Any failure, null result or blank result falls back to "MineLix Shop", so the
                // ticket always has a shop line.
                val shopName = try {
                    // The shop name is fetched again here instead of read from currentShopName,
                    // because the lookup launched in showSuccessState may not have finished; the
                    // ticket waits for its own request before printing.
                    val shopId = MineLixApp.instance.secureStorage.getShopId()
                    if (!shopId.isNullOrBlank()) {
                        val name = repository.getShopName(shopId)
                        if (!name.isNullOrBlank()) {
                            Log.d(TAG, "✅ Shop name récupéré: $name")
                            name
                        } else {
                            "MineLix Shop"
                        }
                    } else {
                        "MineLix Shop"
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "⚠️ Impossible de récupérer le shop name: ${e.message}")
                    "MineLix Shop"
                }
                
                // Uses the parameter forwarded by showSuccessState, not the field.
                if (isNormalizedInvoice) {
                    // Ticket de facture normalisée
                    printNormalizedInvoice(printer, amount, phone, network, reference, shopName)
                } else {
                    // Ticket normal
                    printNormalReceipt(printer, amount, phone, network, reference, shopName)
                }
            }
            
        } catch (e: RemoteException) {
            // The printer calls above have their own try blocks, so these handlers cover only the
            // rest of the synchronous setup.
            Log.e(TAG, "❌ ERREUR RemoteException: ${e.message}")
            e.printStackTrace()
            runOnUiThread {
                Toast.makeText(this, "Erreur d'impression", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ ERREUR GÉNÉRALE: ${e.message}")
            e.printStackTrace()
            runOnUiThread {
                Toast.makeText(this, "Erreur d'impression: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Text version of the tickets, joined into the email body by buildReceiptText. Its shop name
     * comes from secure storage, a different source from the printed tickets and the PDF.
     */
    private fun buildReceiptLines(): List<String> {
        val amount = intent.getIntExtra(EXTRA_AMOUNT, 0)
        val phone = intent.getStringExtra(EXTRA_PHONE) ?: ""
        val network = intent.getStringExtra(EXTRA_NETWORK) ?: ""
        val reference = intent.getStringExtra(EXTRA_REFERENCE) ?: ""
        val shopName = MineLixApp.instance.secureStorage.getShopName() ?: "MineLix Shop"
        val dateTime = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(Date())

        // The branch follows the field isNormalizedInvoice. Null stored values become empty
        // strings, so their lines still appear with an empty value, while IFU, the MECeF fields
        // and AIB are added only when non-blank.
        return if (isNormalizedInvoice) {
            val storage = MineLixApp.instance.secureStorage
            val customerName = storage.getInvoiceCustomerName() ?: ""
            val customerAddress = storage.getInvoiceCustomerAddress() ?: ""
            val invoiceNumber = storage.getInvoiceNumber() ?: ""
            val invoiceType = storage.getInvoiceType() ?: ""
            val invoiceDescription = storage.getInvoiceDescription() ?: ""
            val invoiceAib = storage.getInvoiceAib() ?: ""
            val merchantIfu = storage.getMerchantIFU() ?: ""
            val confirmationNim = storage.getInvoiceConfirmationNim() ?: ""
            val confirmationCounters = storage.getInvoiceConfirmationCounters() ?: ""
            val confirmationDateTime = storage.getInvoiceConfirmationDateTime() ?: ""
            val confirmationCodeMecefSf = storage.getInvoiceConfirmationCodeMECeFDGI() ?: ""
            val confirmationQrCode = storage.getInvoiceConfirmationQrCode() ?: ""
            val invoiceArticles = storage.getInvoiceArticles()

            buildList {
                add("FACTURE NORMALISÉE")
                add("Shop: $shopName")
                add("Numéro facture: $invoiceNumber")
                add("Type facture: $invoiceType")
                add("Client: $customerName")
                add("Adresse client: $customerAddress")
                add("Téléphone: $phone")
                add("Réseau: $network")
                add("Référence: $reference")
                add("Montant: $amount XOF")
                // The date is formatted again here instead of reusing dateTime; both variants use
                // the pattern yyyy/MM/dd HH:mm:ss.
                add("Date/Heure: ${SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(Date())}")
                add("Description: $invoiceDescription")
                if (merchantIfu.isNotBlank()) {
                    add("IFU: $merchantIfu")
                }
                if (confirmationNim.isNotBlank()) add("MECeF NIM: $confirmationNim")
                if (confirmationCounters.isNotBlank()) add("MECeF Compteurs: $confirmationCounters")
                if (confirmationDateTime.isNotBlank()) add("MECeF Heure: $confirmationDateTime")
                if (confirmationCodeMecefSf.isNotBlank()) add("MECeF SF: $confirmationCodeMecefSf")
                if (confirmationQrCode.isNotBlank()) add("MECeF QR: $confirmationQrCode")
                if (invoiceAib.isNotBlank()) {
                    add("AIB: $invoiceAib")
                }
                add("")
                add("ARTICLES :")
                // An empty article list adds a single -- line so the section still has content.
                if (invoiceArticles.isEmpty()) {
                    add("--")
                } else {
                    // Each article line ends with quantity multiplied by price, computed here:
                    // quantity 2 at price 500 ends with their product, 1000, written in the number
                    // type of that product.
                    invoiceArticles.forEach { article ->
                        add("- ${article.name}: ${article.quantity} x ${article.price} = ${article.quantity * article.price}")
                    }
                }
                add("")
                add("Merci pour votre confiance !")
                add("Exemplaire client")
            }
        } else {
            listOf(
                "MINELIX",
                "Mobile Money Payment",
                "Shop: $shopName",
                "Montant: $amount XOF",
                "Téléphone: $phone",
                "Réseau: $network",
                "Référence: $reference",
                "Date/Heure: $dateTime",
                "",
                "Merci pour votre paiement !"
            )
        }
    }

    /**
     * Used as EXTRA_TEXT in the share intent, next to the PDF attachment.
     */
    private fun buildReceiptText(): String = buildReceiptLines().joinToString("\n")

    /**
     * Draws one A4 page, 595 × 842 points at 72 points per inch, and writes it to a new cacheDir
     * file named with the current time in milliseconds. Returns null on any error, and
     * sendReceiptByEmail then shows a toast.
     */
    private fun createReceiptPdfFile(): File? {
        val amount = intent.getIntExtra(EXTRA_AMOUNT, 0)
        val phone = intent.getStringExtra(EXTRA_PHONE) ?: ""
        val network = intent.getStringExtra(EXTRA_NETWORK) ?: ""
        val reference = intent.getStringExtra(EXTRA_REFERENCE) ?: ""
        // currentShopName starts as "MineLix Shop", so stored shop name is used only if
        // currentShopName has been set to a blank string.
        val shopName = if (currentShopName.isNotBlank()) {
            currentShopName
        } else {
            MineLixApp.instance.secureStorage.getShopName() ?: "MineLix Shop"
        }
        val dateTime = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(Date())

        return try {
            val fileName = "minelix_receipt_${System.currentTimeMillis()}.pdf"
            val pdfFile = File(cacheDir, fileName)

            val pdfDocument = PdfDocument()
            val pageInfo = PdfDocument.PageInfo.Builder(595, 842, 1).create()
            val page = pdfDocument.startPage(pageInfo)
            val canvas = page.canvas

            val titlePaint = Paint().apply {
                color = Color.rgb(0, 97, 255)
                textSize = 28f
                isFakeBoldText = true
            }
            val subtitlePaint = Paint().apply {
                color = Color.WHITE
                textSize = 14f
            }
            val bodyPaint = Paint().apply {
                color = Color.BLACK
                textSize = 12f
            }
            val sectionPaint = Paint().apply {
                color = Color.DKGRAY
                textSize = 14f
                isFakeBoldText = true
            }
            val dividerPaint = Paint().apply {
                color = Color.LTGRAY
                strokeWidth = 1.5f
            }

            val headerBgPaint = Paint().apply {
                color = Color.parseColor("#FF112C56")
            }
            // Dark band across the full width, 100 points tall. The title and subtitle baselines
            // at 45 and 74 fall inside it, which is why the subtitle paint is white.
            canvas.drawRect(0f, 0f, pageInfo.pageWidth.toFloat(), 100f, headerBgPaint)

            canvas.drawText("MINELIX", 20f, 45f, titlePaint)
            canvas.drawText("Reçu de paiement", 20f, 74f, subtitlePaint)

            // y is the baseline of the next line, and drawText places text above it, so starting
            // at 130 leaves space under the 100-point header band.
            var y = 130f

            // Local function that captures y and moves it down 20 points per row. Text is not
            // wrapped or clipped, so a long value can run past the 595-point page width. The
            // Montant row gets a larger blue paint by an exact match on the label string.
            fun drawReceiptLine(label: String, value: String) {
                val text = "$label : $value"
                if (label == "Montant") {
                    val amountPaint = Paint().apply {
                        color = Color.rgb(0, 102, 204)
                        textSize = 18f
                        isFakeBoldText = true
                    }
                    canvas.drawText(text, 20f, y, amountPaint)
                } else {
                    canvas.drawText(text, 20f, y, bodyPaint)
                }
                y += 20f
            }

            // Six rows at baselines 130, 150, 170, 190, 210 and 230 leave y at 250.
            drawReceiptLine("Magasin", shopName)
            drawReceiptLine("Référence", reference)
            drawReceiptLine("Réseau", network)
            drawReceiptLine("Numéro client", phone)
            drawReceiptLine("Date/Heure", dateTime)
            drawReceiptLine("Montant", "$amount FCFA")

            // Places the divider at 260, the heading at 284 and the detail lines at 306, 324, 342
            // and 360. The footer lands at 394, inside the 842-point page, so one page holds
            // everything.
            y += 10f
            canvas.drawLine(20f, y, pageInfo.pageWidth - 20f, y, dividerPaint)
            y += 24f

            canvas.drawText("Détails de la transaction", 20f, y, sectionPaint)
            y += 22f
            canvas.drawText("Type : Paiement mobiquitaire", 20f, y, bodyPaint)
            y += 18f
            val statusPaint = Paint().apply {
                color = Color.parseColor("#008000")
                textSize = 12f
                isFakeBoldText = true
            }
            // Fixed text, because the PDF can only be made from the success state's email button.
            canvas.drawText("Statut : SUCCESSFUL", 20f, y, statusPaint)
            y += 18f
            canvas.drawText("Agence : $shopName", 20f, y, bodyPaint)
            y += 18f
            canvas.drawText("Opérateur : MineLix", 20f, y, bodyPaint)
            y += 18f
            y += 16f
            val footerPaint = Paint().apply {
                color = Color.GRAY
                textSize = 11f
            }
            canvas.drawText("Merci pour votre confiance. Ce reçu est généré automatiquement.", 20f, y, footerPaint)

            // finishPage must come before writeTo, and the document is closed after writing. The
            // file is written inside use, which closes the stream even if writeTo throws.
            pdfDocument.finishPage(page)

            pdfFile.outputStream().use { outputStream ->
                pdfDocument.writeTo(outputStream)
            }
            pdfDocument.close()

            pdfFile
        } catch (e: Exception) {
            Log.e(TAG, "Erreur génération PDF: ${e.message}")
            null
        }
    }

    /**
     * Nothing is shared when the PDF cannot be made, not even the text body.
     */
    private fun sendReceiptByEmail() {
        val subject = if (isNormalizedInvoice) {
            "Facture normalisée MineLix"
        } else {
            "Reçu MineLix"
        }

        val receiptText = buildReceiptText()
        val pdfFile = createReceiptPdfFile()

        if (pdfFile == null || !pdfFile.exists()) {
            Toast.makeText(this, "Impossible de générer le PDF", Toast.LENGTH_LONG).show()
            return
        }

        // The authority must match a FileProvider declared in the manifest whose paths cover the
        // cache directory; otherwise getUriForFile throws IllegalArgumentException, which is
        // caught here and shown as a toast.
        val pdfUri = try {
            FileProvider.getUriForFile(
                this,
                "com.minelix.tpe.provider",
                pdfFile
            )
        } catch (e: Exception) {
            Log.e(TAG, "Erreur FileProvider: ${e.message}")
            Toast.makeText(this, "Impossible d'accéder au fichier PDF", Toast.LENGTH_LONG).show()
            return
        }

        // ACTION_SEND with a PDF type is offered to any app that accepts a shared PDF, not only
        // mail clients. The read grant lets the chosen app open the content URI.
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, receiptText)
            putExtra(Intent.EXTRA_STREAM, pdfUri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // createChooser shows the system picker. An ActivityNotFoundException is reported to the
        // user as no email client being available.
        try {
            startActivity(Intent.createChooser(shareIntent, "Partager le reçu ou la facture"))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Aucun client email disponible", Toast.LENGTH_LONG).show()
        }
    }
    
    /**
     * Imprime un ticket de paiement normal
     */
    private fun printNormalReceipt(printer: AidlPrinter, amount: Int, phone: String, network: String, reference: String, shopName: String) {
        try {
            // Préparer les données du ticket
            val printTemplate = PrintTemplate.getInstance()
            printTemplate.init(this, null)
            printTemplate.clear()
            
            // Header
            printTemplate.add(TextUnit("MINELIX", 18, Align.CENTER).setBold(false))
            printTemplate.add(TextUnit("Mobile Money Payment", 20, Align.CENTER).setBold(false))
            // Empty TextUnits act as blank spacer lines between blocks.
            printTemplate.add(TextUnit("", 20, Align.LEFT).setBold(false))
            
            // Shop Name
            printTemplate.add(TextUnit("Shop: $shopName", 20, Align.CENTER).setBold(false))
            printTemplate.add(TextUnit("", 20, Align.LEFT).setBold(false))
            
            // Amount
            printTemplate.add(TextUnit("Amount: $amount XOF", 18, Align.CENTER).setBold(false))
            printTemplate.add(TextUnit("", 20, Align.LEFT).setBold(false))
            
            // Phone & Network
            printTemplate.add(TextUnit("Phone: $phone", 20, Align.LEFT).setBold(false))
            printTemplate.add(TextUnit("Network: $network", 20, Align.LEFT).setBold(false))
            printTemplate.add(TextUnit("Reference: $reference", 20, Align.LEFT).setBold(false))
            
            // Date & Time
            val currentDate = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(Date())
            printTemplate.add(TextUnit("Date/Time: $currentDate", 20, Align.LEFT).setBold(false))
            printTemplate.add(TextUnit("", 20, Align.LEFT).setBold(false))
            
            // Footer
            printTemplate.add(TextUnit("Thank you for your payment!", 20, Align.CENTER).setBold(false))
            // Two newline characters add feed space after the footer text before the bitmap is
            // rendered.
            printTemplate.add(TextUnit("\n\n"))
            printAddLineFree(printTemplate)
            
            // Envoyer à l'imprimante
            printer.addRuiImage(printTemplate.printBitmap, 0)
            // The callbacks come from the printer service and may arrive off the main thread, so
            // each one posts its log line and Toast through runOnUiThread.
            printer.printRuiQueue(object : AidlPrinterListener.Stub() {
                override fun onError(errorCode: Int) {
                    runOnUiThread {
                        Log.e(TAG, "Erreur d'impression: $errorCode")
                        Toast.makeText(this@PaymentStatusActivity, "Erreur d'impression: $errorCode", Toast.LENGTH_SHORT).show()
                    }
                }
                
                override fun onPrintFinish() {
                    runOnUiThread {
                        Log.i(TAG, "Impression terminée avec succès")
                        Toast.makeText(this@PaymentStatusActivity, "Ticket imprimé", Toast.LENGTH_SHORT).show()
                        // Pas de navigation auto
                    }
                }
            })
            
        } catch (e: Exception) {
            // The caller runs in lifecycleScope on the main thread, so the Toast here is shown
            // directly.
            Log.e(TAG, "Erreur impression ticket normal: ${e.message}")
            Toast.makeText(this, "Erreur d'impression: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * Imprime une facture normalisée avec tous les détails clients
     */
    private fun printNormalizedInvoice(printer: AidlPrinter, amount: Int, phone: String, network: String, reference: String, shopName: String) {
        try {
            // Récupérer les données stockées
            val storage = MineLixApp.instance.secureStorage
            val customerName = storage.getInvoiceCustomerName() ?: ""
            val customerAddress = storage.getInvoiceCustomerAddress() ?: ""
            val invoiceNumber = storage.getInvoiceNumber() ?: ""
            val invoiceDescription = storage.getInvoiceDescription() ?: ""
            val invoiceType = storage.getInvoiceType() ?: ""
            // AIB stays nullable and is checked with isNullOrBlank below; the other fields default
            // to empty strings and print with an empty value.
            val invoiceAib = storage.getInvoiceAib()
            val merchantIfu = storage.getMerchantIFU() ?: ""
            val confirmationNim = storage.getInvoiceConfirmationNim() ?: ""
            val confirmationCounters = storage.getInvoiceConfirmationCounters() ?: ""
            val confirmationDateTime = storage.getInvoiceConfirmationDateTime() ?: ""
            val confirmationCodeMecefSf = storage.getInvoiceConfirmationCodeMECeFDGI() ?: ""
            val confirmationQrCode = storage.getInvoiceConfirmationQrCode() ?: ""
            val invoiceArticles = storage.getInvoiceArticles()
            
            // Préparer le ticket de facture normalisée
            val printTemplate = PrintTemplate.getInstance()
            printTemplate.init(this, null)
            printTemplate.clear()
            
            // Header
            printTemplate.add(TextUnit("FACTURE NORMALISÉE", 28, Align.CENTER).setBold(false))
            printTemplate.add(TextUnit("", 20, Align.LEFT).setBold(false))
            
            // IFU du marchand
            if (merchantIfu.isNotBlank()) {
                printTemplate.add(TextUnit("IFU: $merchantIfu", 20, Align.CENTER).setBold(false))
                printTemplate.add(TextUnit("", 20, Align.LEFT).setBold(false))
            }
            
            // Numéro de facture et type
            printTemplate.add(TextUnit("Numéro: $invoiceNumber", 20, Align.LEFT).setBold(false))
            printTemplate.add(TextUnit("Type: $invoiceType", 20, Align.LEFT).setBold(false))
            if (!invoiceAib.isNullOrBlank()) {
                printTemplate.add(TextUnit("AIB: $invoiceAib", 20, Align.LEFT).setBold(false))
            }
            // Date and time go on two separate lines, each formatted from its own Date.
            val currentDate = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date())
            printTemplate.add(TextUnit("Date: $currentDate", 20, Align.LEFT).setBold(false))
            printTemplate.add(TextUnit("", 20, Align.LEFT).setBold(false))
            
            // Section Client
            printTemplate.add(TextUnit("CLIENT", 28, Align.LEFT).setBold(false))
            printTemplate.add(TextUnit("Nom: $customerName", 20, Align.LEFT).setBold(false))
            printTemplate.add(TextUnit("Adresse: $customerAddress", 20, Align.LEFT).setBold(false))
            printTemplate.add(TextUnit("Téléphone: $phone", 20, Align.LEFT).setBold(false))
            printTemplate.add(TextUnit("", 20, Align.LEFT).setBold(false))
            
            // Section Fournisseur (Shop)
            printTemplate.add(TextUnit("FOURNISSEUR", 28, Align.LEFT).setBold(false))
            printTemplate.add(TextUnit("Shop: $shopName", 20, Align.LEFT).setBold(false))
            printTemplate.add(TextUnit("Réseau: $network", 20, Align.LEFT).setBold(false))
            printTemplate.add(TextUnit("", 20, Align.LEFT).setBold(false))
            
            // Infos MECeF / DGI
            printTemplate.add(TextUnit("INFOS MECeF", 28, Align.LEFT).setBold(false))
            // Only the stored, non-blank MECeF fields are printed; the INFOS MECeF heading appears
            // even when all four are empty.
            if (confirmationNim.isNotBlank()) {
                printTemplate.add(TextUnit("MECeF NIM: $confirmationNim", 20, Align.LEFT).setBold(false))
            }
            if (confirmationCounters.isNotBlank()) {
                printTemplate.add(TextUnit("MECeF Compteurs: $confirmationCounters", 20, Align.LEFT).setBold(false))
            }
            if (confirmationDateTime.isNotBlank()) {
                printTemplate.add(TextUnit("MECeF Heure: $confirmationDateTime", 20, Align.LEFT).setBold(false))
            }
            if (confirmationCodeMecefSf.isNotBlank()) {
                printTemplate.add(TextUnit("SF: $confirmationCodeMecefSf", 20, Align.LEFT).setBold(false))
            }
            printTemplate.add(TextUnit("", 20, Align.LEFT).setBold(false))

            // Articles
            printTemplate.add(TextUnit("ARTICLES", 28, Align.LEFT).setBold(false))
            printTemplate.add(TextUnit("Produit      Qte   PU     Total", 20, Align.LEFT).setBold(false))
            printTemplate.add(TextUnit("--------------------------------", 20, Align.LEFT).setBold(false))

            if (invoiceArticles.isEmpty()) {
                printTemplate.add(TextUnit("--", 20, Align.LEFT).setBold(false))
            } else {
                invoiceArticles.forEach { article ->
                    val name = article.name.take(12).padEnd(12, ' ')
                    val qty = article.quantity.toString().take(4).padStart(4, ' ')
                    // Prices are formatted with "%.0f", so they print with no decimals, in full
                    // even when wider than their column.
                    val price = String.format("%.0f", article.price).padStart(6, ' ')
                    val total = String.format("%.0f", (article.price * article.quantity)).padStart(7, ' ')
                    printTemplate.add(
                        TextUnit("$name $qty $price $total", 20, Align.LEFT).setBold(false)
                    )
                }
            }
            printTemplate.add(TextUnit("", 20, Align.LEFT).setBold(false))
            
            // Description/Détails
            printTemplate.add(TextUnit("DÉTAILS", 28, Align.LEFT).setBold(false))
            printTemplate.add(TextUnit(invoiceDescription, 20, Align.LEFT).setBold(false))
            printTemplate.add(TextUnit("", 20, Align.LEFT).setBold(false))
            
            // Montant total
            printTemplate.add(TextUnit("MONTANT: $amount XOF", 28, Align.CENTER).setBold(false))
            printTemplate.add(TextUnit("", 20, Align.LEFT).setBold(false))
            
            // Référence et heure
            printTemplate.add(TextUnit("Référence: $reference", 20, Align.LEFT).setBold(false))
            val currentTime = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
            printTemplate.add(TextUnit("Heure: $currentTime", 20, Align.LEFT).setBold(false))
            printTemplate.add(TextUnit("", 20, Align.LEFT).setBold(false))
            
            // Bloc QR code (si disponible)
            if (confirmationQrCode.isNotBlank()) {
                printTemplate.add(TextUnit("Code QR:", 20, Align.LEFT).setBold(false))
                printTemplate.add(TextUnit(confirmationQrCode, 10, Align.LEFT).setBold(false))
                printTemplate.add(TextUnit("", 20, Align.LEFT).setBold(false))
            }

            // The body bitmap is queued here, before the template is cleared and reused for the
            // footer below.
            printer.addRuiImage(printTemplate.printBitmap, 0)
            if (confirmationQrCode.isNotBlank()) {
                // If QR encoding fails, only the image is dropped; the payload text above still
                // prints.
                generateQrBitmap(confirmationQrCode)?.let { qrBitmap ->
                    printer.addRuiImage(qrBitmap, 0)
                }
            }
            
            // Footer: a bitmap of its own, queued under the QR image
            printTemplate.clear()
            printTemplate.add(TextUnit("Merci pour votre confiance!", 20, Align.CENTER).setBold(false))
            printTemplate.add(TextUnit("Exemplaire client", 20, Align.CENTER).setBold(false))
            printTemplate.add(TextUnit("\n\n"))
            printAddLineFree(printTemplate)
            printer.addRuiImage(printTemplate.printBitmap, 0)
            // printRuiQueue runs once, after every image for this invoice has been queued.
            printer.printRuiQueue(object : AidlPrinterListener.Stub() {
                override fun onError(errorCode: Int) {
                    runOnUiThread {
                        Log.e(TAG, "Erreur d'impression facture: $errorCode")
                        Toast.makeText(this@PaymentStatusActivity, "Erreur d'impression: $errorCode", Toast.LENGTH_SHORT).show()
                    }
                }
                
                override fun onPrintFinish() {
                    runOnUiThread {
                        Log.i(TAG, "Facture normalisée imprimée avec succès")
                        Toast.makeText(this@PaymentStatusActivity, "Facture normalisée imprimée", Toast.LENGTH_SHORT).show()
                        // Pas de navigation auto
                    }
                }
            })
            
        } catch (e: Exception) {
            // Errors reported by the printer itself come through the listener's onError.
            Log.e(TAG, "Erreur impression facture normalisée: ${e.message}")
            Toast.makeText(this, "Erreur d'impression: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
