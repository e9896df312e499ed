/*
 * Shows a confirmed invoice with its shop and confirmation details, collects a mobile-money
 * network and phone number, and opens the invoice print screen once the payment step succeeds.
 * onCreate reads three intent extras into fields, setupUI renders them, and the click listeners
 * route the proceed button through validation in proceedToPayment. startPaymentProcess runs a
 * coroutine that locks the buttons, waits, and calls onPaymentSuccessful, which forwards the same
 * three values to InvoicePrintActivity and closes this screen.
 */
package com.minelix.tpe.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.minelix.tpe.MineLixApp
import com.minelix.tpe.R
import com.minelix.tpe.data.local.SecureStorage
import com.minelix.tpe.data.model.InvoiceConfirmationResponse
import com.minelix.tpe.databinding.ActivityInvoicePaymentBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InvoicePaymentActivity : AppCompatActivity() {
    private lateinit var binding: ActivityInvoicePaymentBinding
    private lateinit var secureStorage: SecureStorage
    
    /**
     * Set once in onCreate and never changed, these three values are passed unchanged to the print
     * screen.
     */
    private var confirmation: InvoiceConfirmationResponse? = null
    private var invoiceUid: String? = null
    private var totalAmount: Double = 0.0
    
    companion object {
        private const val TAG = "InvoicePaymentActivity"
        const val EXTRA_CONFIRMATION_DATA = "confirmation_data"
        const val EXTRA_INVOICE_UID = "invoice_uid"
        const val EXTRA_TOTAL_AMOUNT = "total_amount"
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInvoicePaymentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        secureStorage = MineLixApp.instance.secureStorage
        
        // Récupérer les données depuis l'intent
        confirmation = intent.getParcelableExtra(EXTRA_CONFIRMATION_DATA)
        invoiceUid = intent.getStringExtra(EXTRA_INVOICE_UID)
        // A missing amount extra falls back to 0.0, which setupUI shows as 0.00.
        totalAmount = intent.getDoubleExtra(EXTRA_TOTAL_AMOUNT, 0.0)
        
        setupUI()
        setupClickListeners()
    }
    
    private fun setupUI() {
        // Afficher les informations de la facture
        binding.tvInvoiceUid.text = "UID: ${invoiceUid ?: "N/A"}"
        // String.format uses the default locale, so 1500.0 shows as 1500.00, or as 1500,00 under a
        // French locale.
        binding.tvTotalAmount.text = String.format("%.2f", totalAmount)
        
        // Afficher les informations du magasin
        val shopName = secureStorage.getShopName() ?: "MineLix Shop"
        val merchantIFU = secureStorage.getMerchantIFU() ?: "9999900000001"
        binding.tvShopName.text = shopName
        binding.tvShopIFU.text = "IFU: $merchantIFU"
        
        // Afficher les données de confirmation si disponibles
        confirmation?.let { conf ->
            binding.tvDateTime.text = "Date/Heure: ${conf.dateTime ?: "N/A"}"
            binding.tvCodeMECeFDGI.text = "Code MECeFDGI: ${conf.codeMECeFDGI ?: "N/A"}"
            binding.tvCounters.text = "Compteurs: ${conf.counters ?: "N/A"}"
            binding.tvNIM.text = "NIM: ${conf.nim ?: "N/A"}"
            
            Log.d(TAG, "📄 Paiement de la facture confirmée:")
            Log.d(TAG, "   - Code QR: ${conf.qrCode}")
            Log.d(TAG, "   - Code MECeFDGI: ${conf.codeMECeFDGI}")
            Log.d(TAG, "   - Date/Heure: ${conf.dateTime}")
        }
    }
    
    private fun setupClickListeners() {
        binding.btnBack.setOnClickListener {
            finish()
        }
        
        binding.btnProceedPayment.setOnClickListener {
            proceedToPayment()
        }
        
        binding.btnCancel.setOnClickListener {
            finish()
        }
    }
    
    private fun proceedToPayment() {
        val selectedNetwork = getSelectedNetwork()
        val phoneNumber = binding.etPhoneNumber.text?.toString()?.trim()
        
        // The network is checked before the phone, so only the first missing input gets a toast.
        if (selectedNetwork.isNullOrBlank()) {
            Toast.makeText(this, "Veuillez sélectionner un réseau", Toast.LENGTH_SHORT).show()
            return
        }
        
        // The length is measured after trimming, so " 1234567 " counts as 7 characters and is
        // rejected, while 8 characters pass.
        if (phoneNumber.isNullOrBlank() || phoneNumber.length < 8) {
            Toast.makeText(this, "Veuillez entrer un numéro de téléphone valide", Toast.LENGTH_SHORT).show()
            return
        }
        
        Log.d(TAG, "🔄 Démarrage du processus de paiement:")
        Log.d(TAG, "   - Réseau: $selectedNetwork")
        Log.d(TAG, "   - Téléphone: $phoneNumber")
        Log.d(TAG, "   - Montant: $totalAmount XOF")
        Log.d(TAG, "   - UID Facture: $invoiceUid")
        
        startPaymentProcess(selectedNetwork, phoneNumber)
    }
    
    private fun startPaymentProcess(network: String, phoneNumber: String) {
        // The coroutine is tied to the activity lifecycle, so it stops if the activity is
        // destroyed during the wait.
        lifecycleScope.launch {
            try {
                // Afficher l'overlay de chargement
                binding.loadingOverlay.visibility = View.VISIBLE
                // Disabling proceed stops a second tap from launching another payment coroutine;
                // the back button stays enabled.
                binding.btnProceedPayment.isEnabled = false
                binding.btnCancel.isEnabled = false
                
                // Simuler l'envoi du push USSD
                Toast.makeText(this@InvoicePaymentActivity, "Envoi du push USSD vers $phoneNumber...", Toast.LENGTH_LONG).show()
                
                Log.d(TAG, "📱 Envoi push USSD pour paiement facture normalisée")
                
                // No request is made in this method: after three seconds the payment is treated as
                // successful.
                delay(3000) // Simuler le délai de paiement
                
                // Simuler un succès
                onPaymentSuccessful()
                
            } catch (e: Exception) {
                Log.e(TAG, "Erreur lors du paiement: ${e.message}")
                Toast.makeText(this@InvoicePaymentActivity, "Erreur lors du paiement: ${e.message}", Toast.LENGTH_LONG).show()
            } finally {
                // This block also runs after the success path, when finish has already been
                // requested, so the buttons are re-enabled either way.
                binding.loadingOverlay.visibility = View.GONE
                binding.btnProceedPayment.isEnabled = true
                binding.btnCancel.isEnabled = true
            }
        }
    }
    
    private fun getSelectedNetwork(): String? {
        // When no radio button is checked the id is -1, which falls to else and returns null.
        return when (binding.rgNetwork.checkedRadioButtonId) {
            R.id.rbMoov -> "MOOV"
            R.id.rbMtn -> "MTN"
            R.id.rbOrange -> "ORANGE"
            else -> null
        }
    }
    
    private fun onPaymentSuccessful() {
        Log.d(TAG, "✅ Paiement SUCCESSFUL - Impression de la facture normalisée")
        Toast.makeText(this, "Paiement réussi! Impression de la facture...", Toast.LENGTH_LONG).show()
        
        // Naviguer vers l'activité d'impression de facture
        navigateToInvoicePrint()
    }
    
    private fun navigateToInvoicePrint() {
        val intent = Intent(this, InvoicePrintActivity::class.java).apply {
            // The print screen is sent the same extra keys this activity reads, so both screens
            // must agree on them.
            putExtra(EXTRA_CONFIRMATION_DATA, confirmation)
            putExtra(EXTRA_INVOICE_UID, invoiceUid)
            putExtra(EXTRA_TOTAL_AMOUNT, totalAmount)
        }
        startActivity(intent)
        // Finishing here removes the payment screen from the back stack, so pressing back on the
        // print screen does not return to it.
        finish()
    }
}
