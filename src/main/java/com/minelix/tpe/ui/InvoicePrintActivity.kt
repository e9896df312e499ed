/*
 * Shows a paid, standardized invoice that the launching screen passes in as intent extras, and
 * fills in missing confirmation fields and items from SecureStorage. onCreate reads the extras and
 * sets up storage and repository before setupUI, because setupUI reads all of them. setupUI
 * renders the items table, MECeF labels and QR bitmap, then starts an asynchronous shop-status
 * request that later fills the merchant header and can overwrite the time label. The print button
 * only logs and shows toasts. The share button builds plain text from the fields and from the
 * header TextViews, so what it shares depends on whether the shop-status request has finished.
 */
package com.minelix.tpe.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.minelix.tpe.MineLixApp
import com.minelix.tpe.R
import com.minelix.tpe.data.local.SecureStorage
import com.minelix.tpe.data.model.InvoiceArticle
import com.minelix.tpe.data.model.InvoiceConfirmationResponse
import com.minelix.tpe.data.repository.InvoiceRepository
import com.minelix.tpe.databinding.ActivityInvoicePrintBinding
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.launch

/**
 * The screen keeps all invoice data in its own fields and reads the intent extras only once, in
 * onCreate.
 */
class InvoicePrintActivity : AppCompatActivity() {
    
    companion object {
        private const val TAG = "InvoicePrintActivity"
        /**
         * Launchers must pass data under these exact keys. EXTRA_ITEMS differs in case from the
         * others, so use the constant rather than retyping the string.
         */
        const val EXTRA_INVOICE_UID = "invoice_uid"
        const val EXTRA_CONFIRMATION_DATA = "confirmation_data"
        const val EXTRA_TOTAL_AMOUNT = "total_amount"
        const val EXTRA_ITEMS = "INVOICE_ITEMS"
    }
    
    private lateinit var binding: ActivityInvoicePrintBinding
    private lateinit var secureStorage: SecureStorage
    private lateinit var invoiceRepository: InvoiceRepository
    
    // Données de la facture
    private var invoiceUid: String? = null
    /**
     * This is null when the extra is absent. Each MECeF label then falls back to SecureStorage,
     * and the refund label keeps its layout text.
     */
    private var confirmation: InvoiceConfirmationResponse? = null
    /**
     * This defaults to 0.0 when the extra is missing, which displays as "0.00".
     */
    private var totalAmount: Double = 0.0
    /**
     * This may be null or empty. setupUI then shows the stored articles, but shareInvoice uses
     * only this list, so a share would show "--".
     */
    private var items: ArrayList<InvoiceArticle>? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInvoicePrintBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        // Both of these must be assigned before setupUI, which queries secureStorage and launches
        // the repository call.
        secureStorage = MineLixApp.instance.secureStorage
        invoiceRepository = InvoiceRepository(secureStorage)
        
        // Récupérer les données de l'intent
        confirmation = intent.getParcelableExtra(EXTRA_CONFIRMATION_DATA)
        // All extras are read before setupUI, so the UI always reflects this intent's data.
        invoiceUid = intent.getStringExtra(EXTRA_INVOICE_UID)
        totalAmount = intent.getDoubleExtra(EXTRA_TOTAL_AMOUNT, 0.0)
        items = intent.getParcelableArrayListExtra(EXTRA_ITEMS)
        
        setupUI()
        setupClickListeners()
    }
    
    private fun setupUI() {
        // Afficher l'UID
        binding.tvInvoiceUid.text = "UID: ${invoiceUid ?: "N/A"}"
        
        // Afficher le total
        binding.tvTotalAmount.text = "%.2f".format(totalAmount)
        
        // Tableau détaillé (Produit, Quantité, Prix)
        val effectiveItems = (items?.takeIf { it.isNotEmpty() } ?: ArrayList(secureStorage.getInvoiceArticles()))
        // The intent list is used when non-empty; otherwise a copy of the stored articles is
        // shown. If neither has anything, the table shows "--".
        populateItemsTable(effectiveItems)
        
        // Informations MECeF - utiliser directement depuis les données de confirmation
        // Priorité: confirmation > données sécurisées
        val dateTime = confirmation?.dateTime 
            ?: secureStorage.getInvoiceConfirmationDateTime()
        
        // Each field falls back on its own. A confirmation with only qrCode null shows that code
        // from storage and the rest from the confirmation.
        val codeMECeFDGI = confirmation?.codeMECeFDGI 
            ?: secureStorage.getInvoiceConfirmationCodeMECeFDGI()
        
        val counters = confirmation?.counters 
            ?: secureStorage.getInvoiceConfirmationCounters()
        
        val nim = confirmation?.nim 
            ?: secureStorage.getInvoiceConfirmationNim()
        
        val qrCode = confirmation?.qrCode 
            ?: secureStorage.getInvoiceConfirmationQrCode()
        
        // loadShopStatusInfo may later replace this label with the server time under a different
        // prefix.
        binding.tvDateTime.text = "MECeF Heure: ${dateTime ?: "N/A"}"
        binding.tvCodeMECeFDGI.text = "SF: ${codeMECeFDGI ?: "N/A"}"
        binding.tvCounters.text = "MECeF Compteurs: ${counters ?: "N/A"}"
        binding.tvNIM.text = "MECeF NIM: ${nim ?: "N/A"}"
        binding.tvQRCode.text = "Code QR: ${qrCode ?: "N/A"}"

        // Charger l'en-tête marchand depuis l'API
        loadShopStatusInfo()

        // Générer et afficher le QR en Bitmap si disponible
        if (qrCode != null) {
            // A failed encoding returns null, so the image view keeps whatever the layout sets.
            generateQrBitmap(qrCode)?.let { bmp ->
                binding.ivQrCode.setImageBitmap(bmp)
            }
        }

        // Statut du remboursement AIB pour facture payée
        confirmation?.let { conf ->
            val refundStatus = if (conf.refundWithAibPayment == true) "Oui" else "Non"
            // refundWithAibPayment is nullable, so both false and null display "Non".
            binding.tvRefundStatus.text = "Remboursement AIB: $refundStatus"
            
            // These logs appear only when a confirmation extra was passed, not when values come
            // from storage.
            Log.d(TAG, "📄 Impression de la facture normalisée PAYÉE:")
            Log.d(TAG, "   - Code QR: ${conf.qrCode}")
            Log.d(TAG, "   - Code MECeFDGI: ${conf.codeMECeFDGI}")
            Log.d(TAG, "   - Date/Heure: ${conf.dateTime}")
        }
        
        // Ajouter une indication que c'est une facture payée normalisée
        binding.tvInvoiceUid.text = "${binding.tvInvoiceUid.text} [PAYÉE]"
    }

    /**
     * Génère une image Bitmap du QR Code à partir d'une chaîne.
     */
    private fun generateQrBitmap(text: String, size: Int = 600): Bitmap? {
        // Any exception from encoding or bitmap creation is logged and turned into a null return.
        return try {
            val writer = QRCodeWriter()
            // The requested size applies to both dimensions. A set cell in the matrix is a dark QR
            // module.
            val bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, size, size)
            val width = bitMatrix.width
            val height = bitMatrix.height
            // RGB_565 uses two bytes per pixel and has no alpha, so a 600×600 image takes 720,000
            // bytes.
            val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            for (x in 0 until width) {
                for (y in 0 until height) {
                    // setPixel is called once per pixel, which is 360,000 calls at the default
                    // size.
                    bmp.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
                }
            }
            bmp
        } catch (e: Exception) {
            Log.e(TAG, "Erreur génération QR bitmap: ${e.message}")
            null
        }
    }
    
    private fun populateItemsTable(items: List<InvoiceArticle>) {
        val container = binding.layoutItemsTable
        // Clearing first keeps a repeated call from stacking duplicate rows.
        container.removeAllViews()
        // An empty list produces a single "--" cell instead of an empty table.
        if (items.isEmpty()) {
            val tv = TextView(this).apply {
                text = "--"
                setTextColor(getColor(R.color.black))
                textSize = 12f
            }
            container.addView(tv)
            return
        }
        items.forEach { article ->
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
            val name = TextView(this).apply {
                // Weights 2:1:1:1 give the name two fifths of the row width and the three numeric
                // columns a fifth each.
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f)
                text = article.name
                setTextColor(getColor(R.color.black))
                textSize = 12f
            }
            val qty = TextView(this).apply {
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                gravity = android.view.Gravity.END
                text = article.quantity.toString()
                setTextColor(getColor(R.color.black))
                textSize = 12f
            }
            val price = TextView(this).apply {
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                gravity = android.view.Gravity.END
                text = "%.2f".format(article.price)
                setTextColor(getColor(R.color.black))
                textSize = 12f
            }
            val total = TextView(this).apply {
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                gravity = android.view.Gravity.END
                // The line total is computed here rather than read from the article. For example,
                // price 1500.0 and quantity 2 give "3000.00". String.format uses the default
                // locale, so the decimal separator can be a comma.
                text = "%.2f".format(article.price * article.quantity)
                setTextColor(getColor(R.color.black))
                textSize = 12f
            }
            row.addView(name)
            row.addView(qty)
            row.addView(price)
            row.addView(total)
            container.addView(row)
        }
    }
    
    /**
     * Produces numbered lines such as "1. Soap  x2  @ 500.00 = 1000.00". The trim drops the final
     * newline.
     */
    private fun buildItemsText(items: List<InvoiceArticle>): String {
        if (items.isEmpty()) return "--"
        val sb = StringBuilder()
        items.forEachIndexed { index, article ->
            val line = "${index + 1}. ${article.name}  x${article.quantity}  @ ${"%.2f".format(article.price)} = ${"%.2f".format(article.price * article.quantity)}"
            sb.append(line).append('\n')
        }
        return sb.toString().trim()
    }

    private fun loadShopStatusInfo() {
        // The coroutine runs on the main thread through lifecycleScope and is cancelled when the
        // activity is destroyed, so the binding updates below are made from the UI thread.
        lifecycleScope.launch {
            try {
                val result = invoiceRepository.getShopStatus()
                if (result.isSuccess) {
                    val status = result.getOrNull()
                    // Only the first EMCF entry supplies name, address and contact. An empty or
                    // null list leaves them to the fallbacks.
                    val firstEmcf = status?.emcfList?.firstOrNull()
                    // The name comes from the API first, then from storage, then from a fixed
                    // default. The IFU on the next line follows the same chain.
                    val shopName = firstEmcf?.shopName ?: secureStorage.getShopName() ?: "MineLix Shop"
                    val ifu = status?.ifu ?: secureStorage.getMerchantIFU() ?: "9999900000001"
                    val address = firstEmcf?.address1
                    val contact = firstEmcf?.contact1
                    val dateTime = status?.serverDateTime
                    // Mettre à jour l'UI
                    binding.tvShopName.text = shopName
                    binding.tvShopIFU.text = "IFU: $ifu"
                    binding.tvShopAddress.text = "Adresse: ${address ?: "N/A"}"
                    binding.tvShopContact.text = "Contact: ${contact ?: "N/A"}"
                    if (!dateTime.isNullOrBlank()) {
                        // A non-blank server time overwrites the MECeF time shown by setupUI.
                        binding.tvDateTime.text = "Date/Heure: $dateTime"
                    }
                } else {
                    // On failure, only a log entry is written, and the header keeps its layout
                    // text.
                    val ex = result.exceptionOrNull()
                    Log.e(TAG, "Erreur chargement shop status: ${ex?.message}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception shop status: ${e.message}")
            }
        }
    }
    
    private fun setupClickListeners() {
        // Back and Finish both simply close the activity.
        binding.btnBack.setOnClickListener {
            finish()
        }
        
        binding.btnPrint.setOnClickListener {
            printInvoice()
        }
        
        binding.btnShare.setOnClickListener {
            shareInvoice()
        }
        
        binding.btnFinish.setOnClickListener {
            finish()
        }
    }
    
    private fun printInvoice() {
        // Nothing in this block suspends. It shows a toast, logs, and shows a success toast.
        lifecycleScope.launch {
            try {
                Toast.makeText(this@InvoicePrintActivity, "Impression de la facture...", Toast.LENGTH_SHORT).show()
                
                // Simuler l'impression
                Log.d(TAG, "🖨️ Impression de la facture:")
                Log.d(TAG, "   - UID: $invoiceUid")
                Log.d(TAG, "   - Total: $totalAmount")
                // These log the confirmation fields only, without the storage fallback, so they
                // can print null even when the screen shows a value.
                Log.d(TAG, "   - Code QR: ${confirmation?.qrCode}")
                Log.d(TAG, "   - Code MECeFDGI: ${confirmation?.codeMECeFDGI}")
                
                Toast.makeText(this@InvoicePrintActivity, "Facture imprimée avec succès!", Toast.LENGTH_LONG).show()
                
            } catch (e: Exception) {
                Log.e(TAG, "Erreur lors de l'impression: ${e.message}")
                Toast.makeText(this@InvoicePrintActivity, "Erreur lors de l'impression: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }
    
    private fun shareInvoice() {
        // Only the intent's items are used here, not the stored fallback that the table may show.
        val itemsText = buildItemsText(items.orEmpty())
        val shareText = buildString {
            appendLine("=== FACTURE NORMALISÉE ===")
            appendLine("UID: ${invoiceUid ?: "N/A"}")
            // Unlike the screen, the shared text takes MECeF fields only from the confirmation
            // extra and writes "N/A" otherwise.
            appendLine("Date/Heure: ${confirmation?.dateTime ?: "N/A"}")
            appendLine("Montant: ${"%.2f".format(totalAmount)} XOF")
            appendLine()
            appendLine("=== MARCHAND ===")
            appendLine("Nom: ${secureStorage.getShopName() ?: "MineLix Shop"}")
            // An absent IFU gives an empty value here, not the default that the header uses.
            appendLine("IFU: ${secureStorage.getMerchantIFU() ?: ""}")
            // The address and contact are read back from the labels by stripping their prefixes.
            // Before shop status loads, these hold the layout's initial text.
            appendLine("Adresse: ${binding.tvShopAddress.text?.toString()?.removePrefix("Adresse: ") ?: "N/A"}")
            appendLine("Contact: ${binding.tvShopContact.text?.toString()?.removePrefix("Contact: ") ?: "N/A"}")
            appendLine()
            appendLine("=== PRODUITS ===")
            appendLine(itemsText)
            appendLine()
            appendLine("=== CODES DE VALIDATION ===")
            appendLine("Code MECeFDGI: ${confirmation?.codeMECeFDGI ?: "N/A"}")
            appendLine("Code QR: ${confirmation?.qrCode ?: "N/A"}")
            appendLine("NIM: ${confirmation?.nim ?: "N/A"}")
            appendLine("Compteurs: ${confirmation?.counters ?: "N/A"}")
            appendLine()
            appendLine("=== STATUT PAIEMENT ===")
            appendLine("Statut: PAYÉ")
            appendLine("Méthode: Paiement mobile USSD")
            appendLine()
            appendLine("📄 FACTURE NORMALISÉE - DIFFÉRENTE D'UN REÇU NORMAL")
            appendLine("Généré par MineLix TPE")
        }
        
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareText)
            putExtra(Intent.EXTRA_SUBJECT, "Facture normalisée - $invoiceUid")
        }
        
        try {
            // Any failure to start the chooser, including no matching activity, is caught and
            // shown as a short toast.
            startActivity(Intent.createChooser(shareIntent, "Partager la facture"))
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors du partage: ${e.message}")
            Toast.makeText(this, "Erreur lors du partage", Toast.LENGTH_SHORT).show()
        }
    }
}
