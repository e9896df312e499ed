/*
 * Shows an invoice UID and a read-only total taken from the launching intent, then asks
 * InvoiceRepository to confirm that UID inside lifecycleScope. onCreate must run first, because it
 * sets up the binding and the repository that the click listeners and confirmInvoice rely on. On
 * success, the response fields go into the app's secureStorage and back to the caller through
 * setResult before finish. On failure, a toast shows the message and the screen stays open.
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
import com.minelix.tpe.data.repository.InvoiceRepository
import com.minelix.tpe.databinding.ActivityCheckoutBinding
import kotlinx.coroutines.launch

class CheckoutActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCheckoutBinding
    private lateinit var invoiceRepository: InvoiceRepository
    /**
     * Null when the intent carries no EXTRA_INVOICE_UID; confirmInvoice then shows a toast and
     * never calls the repository.
     */
    private var invoiceUid: String? = null
    /**
     * Defaults to 0.0 when the extra is absent, so the field then shows "0.00".
     */
    private var totalAmount: Double = 0.0

    companion object {
        const val EXTRA_INVOICE_UID = "invoice_uid"
        const val EXTRA_TOTAL_AMOUNT = "total_amount"
        private const val TAG = "CheckoutActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityCheckoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Uses the same secureStorage instance that confirmInvoice later writes the confirmation
        // fields into.
        invoiceRepository = InvoiceRepository(MineLixApp.instance.secureStorage)

        // Récupérer les données depuis l'intent
        invoiceUid = intent.getStringExtra(EXTRA_INVOICE_UID)
        totalAmount = intent.getDoubleExtra(EXTRA_TOTAL_AMOUNT, 0.0)

        setupUI()
        setupClickListeners()
    }

    private fun setupUI() {
        // Initialiser le montant total (non modifiable)
        binding.etTotalAmount.apply {
            // Formats with two decimals and the default locale, e.g. 1500.0 becomes "1500.00", or
            // "1500,00" under a French locale.
            setText("%.2f".format(totalAmount))
            isEnabled = false
            setTextColor(getColor(R.color.gray))
        }

        // Afficher l'UID de la facture
        binding.tvInvoiceUid.text = "UID: ${invoiceUid ?: "N/A"}"

        Log.d(TAG, "📄 Checkout initialisé - UID: $invoiceUid, Total: $totalAmount")
    }

    private fun showPaymentFields() {
        binding.apply {
            // Afficher les champs de paiement
            tvNetworkLabel.visibility = View.VISIBLE
            rgNetwork.visibility = View.VISIBLE

            tvPhoneLabel.visibility = View.VISIBLE
            tilPhoneNumber.visibility = View.VISIBLE
            etPhoneNumber.visibility = View.VISIBLE

            tvPaymentInstructions.visibility = View.VISIBLE
        }
        Log.d(TAG, "📱 Champs de paiement rendus visibles")
    }

    private fun setupClickListeners() {
        // Bouton retour
        binding.btnBack.setOnClickListener {
            finish()
        }

        // Bouton confirmer
        binding.btnConfirm.setOnClickListener {
            Log.d(TAG, "🔄 Démarrage du processus de paiement:")
            Log.d(TAG, "   - UID: $invoiceUid")
            Log.d(TAG, "   - Montant: $totalAmount XOF")
            confirmInvoice()
        }

        // Bouton annuler
        binding.btnCancel.setOnClickListener {
            Log.d(TAG, "❌ Annulation du paiement")
            finish()
        }
    }

    private fun confirmInvoice() {
        // Copied to a local so the null check smart-casts and the coroutine keeps that value.
        val uid = invoiceUid
        // Blank strings are rejected as well as null, so an empty extra never reaches the
        // repository.
        if (uid.isNullOrBlank()) {
            Toast.makeText(this, "Erreur: UID de facture manquant", Toast.LENGTH_SHORT).show()
            return
        }

        // The coroutine is bound to the activity's lifecycle and is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            try {
                // Désactiver les boutons et montrer le loading overlay
                binding.loadingOverlay.visibility = View.VISIBLE
                // Disabling both buttons during the request keeps a second tap from launching
                // another confirmation of the same UID.
                binding.btnConfirm.isEnabled = false
                binding.btnCancel.isEnabled = false

                Log.d(TAG, "🔄 Confirmation de la facture: $uid")

                // Failures reported inside the Result take the else branch, while thrown
                // exceptions go to the catch block.
                val result = invoiceRepository.confirmInvoice(uid)

                if (result.isSuccess) {
                    val response = result.getOrNull()
                    Log.d(TAG, "✅ Facture confirmée avec succès")
                    val secureStorage = MineLixApp.instance.secureStorage
                    // Each field is read with ?., so a null response stores nulls instead of
                    // throwing.
                    secureStorage.saveInvoiceConfirmationDateTime(response?.dateTime)
                    secureStorage.saveInvoiceConfirmationQrCode(response?.qrCode)
                    secureStorage.saveInvoiceConfirmationCodeMECeFDGI(response?.codeMECeFDGI)
                    secureStorage.saveInvoiceConfirmationCounters(response?.counters)
                    secureStorage.saveInvoiceConfirmationNim(response?.nim)

                    // Retourner les données de confirmation
                    val resultIntent = Intent().apply {
                        putExtra("INVOICE_CONFIRMED", true)
                        putExtra("INVOICE_UID", uid)
                        putExtra("INVOICE_TOTAL", totalAmount)
                        // The caller gets the whole response object alongside the flag, UID and
                        // total, under these literal keys.
                        putExtra("INVOICE_CONFIRMATION_DATA", response)
                    }
                    setResult(RESULT_OK, resultIntent)

                    finish()
                } else {
                    val errorMessage = result.exceptionOrNull()?.message ?: "Erreur inconnue"
                    Log.e(TAG, "❌ Erreur confirmation facture: $errorMessage")
                    Toast.makeText(this@CheckoutActivity, "Erreur confirmation facture: $errorMessage", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Exception lors de la confirmation de la facture: ${e.message}")
                Toast.makeText(this@CheckoutActivity, "Erreur: ${e.message}", Toast.LENGTH_LONG).show()
            } finally {
                // Réactiver les boutons et cacher le loading overlay
                binding.loadingOverlay.visibility = View.GONE
                binding.btnConfirm.isEnabled = true
                binding.btnCancel.isEnabled = true
            }
        }
    }

}
