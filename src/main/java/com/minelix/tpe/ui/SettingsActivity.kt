package com.minelix.tpe.ui

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.minelix.tpe.MineLixApp
import com.minelix.tpe.R
import com.minelix.tpe.data.local.SecureStorage
import com.minelix.tpe.data.model.Country
import com.minelix.tpe.data.model.ShopByRefResponse
import com.minelix.tpe.data.remote.RetrofitClient
import com.minelix.tpe.data.repository.MineLixRepository
import com.minelix.tpe.databinding.ActivitySettingsBinding
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Écran de configuration du système TPE
 * Permet de:
 * - Sélectionner le pays d'origine
 * - Modifier le token API et l'ID boutique
 * - Effacer les données stockées
 */
class SettingsActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySettingsBinding
    lateinit var secureStorage: SecureStorage
    private var selectedCountry: Country? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Initialize SecureStorage
        secureStorage = MineLixApp.instance.secureStorage

        // Migrate old "CLIENT" role to "MARCHAND"
        if (secureStorage.getUserRole() == SecureStorage.USER_ROLE_CLIENT) {
            secureStorage.saveUserRole(SecureStorage.USER_ROLE_MERCHANT)
        }

        setupCountryDropdown()
        loadCurrentCredentials()
        showMerchantConfig()
        setupClickListeners()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Always shows the merchant configuration section
     */
    private fun showMerchantConfig() {
        binding.layoutMerchantConfig.visibility = View.VISIBLE
    }

    /**
     * Configure le dropdown de sélection du pays
     */
    private fun setupCountryDropdown() {
        val countries = Country.all()
        // Labels are built as "name (+code)"; loadCurrentCredentials writes the same pattern back,
        // so both must change together.
        val countryNames = countries.map { "${it.displayName} (+${it.code})" }

        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_dropdown_item_1line,
            countryNames
        )
        binding.actvCountry.setAdapter(adapter)

        // The position indexes the same list the labels were built from, so label order and
        // country order must stay in step.
        binding.actvCountry.setOnItemClickListener { _, _, position, _ ->
            selectedCountry = countries[position]
        }
    }

    /**
     * Charge les credentials actuels depuis le stockage sécurisé
     */
    private fun loadCurrentCredentials() {
        // Charger le pays
        val savedCountryCode = secureStorage.getCountryCode()
        // An unknown or missing saved code leaves the dropdown empty and selectedCountry null, so
        // saving is refused until a country is picked.
        val country = Country.fromCode(savedCountryCode)
        if (country != null) {
            selectedCountry = country
            binding.actvCountry.setText("${country.displayName} (+${country.code})", false)
        }

        // Charger le token et l'ID boutique
        val token = secureStorage.getToken()
        val shopId = secureStorage.getShopId()

        if (!token.isNullOrBlank()) {
            binding.etToken.setText(token)
        }

        if (!shopId.isNullOrBlank()) {
            binding.etShopId.setText(shopId)
        }
    }

    /**
     * Configure les listeners pour les boutons
     */
    private fun setupClickListeners() {
        binding.btnBack.setOnClickListener {
            finish()
        }

        binding.btnSave.setOnClickListener {
            saveCredentials()
        }

        binding.btnDeleteData.setOnClickListener {
            showDataDeletionDialog()
        }
    }

    /**
     * Vide les champs du formulaire
     */
    private fun clearFormFields() {
        binding.etToken.text?.clear()
        binding.etShopId.text?.clear()
        // Passing false sets the text without filtering, so the dropdown does not open while the
        // form is cleared.
        binding.actvCountry.setText("", false)
        selectedCountry = null
    }

    /**
     * Shows an informational dialog on top of the current screen
     */
    fun showInfoDialog(message: String, onDismiss: (() -> Unit)? = null) {
        AlertDialog.Builder(this)
            .setTitle("Information")
            .setMessage(message)
            .setPositiveButton("OK") { _, _ ->
                onDismiss?.invoke()
            }
            .setCancelable(true)
            .show()
    }

    /**
     * Show dialog asking about data deletion
     */
    private fun showDataDeletionDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.dialog_title_delete_data))
            .setMessage(getString(R.string.dialog_message_delete_data))
            .setPositiveButton(getString(R.string.dialog_delete_confirm)) { _, _ ->
                deleteStoredData()
            }
            .setNegativeButton(getString(R.string.dialog_cancel), null)
            .show()
    }

    /**
     * Delete the stored credentials and close the screen
     */
    private fun deleteStoredData() {
        // Efface les données
        secureStorage.clearCredentials()
        // Reset after clearing, so no client keeps the removed credentials.
        RetrofitClient.reset()

        // Vider les champs
        clearFormFields()

        // Show confirmation message
        val message = getString(R.string.msg_data_deleted)
        // The screen closes only when OK is pressed; dismissing the cancelable dialog another way
        // leaves it open with empty fields.
        showInfoDialog(message) {
            // Close the screen
            finish()
        }
    }

    /**
     * Show dialog to confirm paying at this shop
     */
    private fun showShopConfirmationDialog(shopName: String, reference: String, credentials: ShopByRefResponse) {
        AlertDialog.Builder(this)
            .setTitle("Payer chez cette boutique ?")
            .setMessage(
                "Boutique: $shopName\n" +
                "Référence: $reference\n\n" +
                "Voulez-vous utiliser cette boutique pour vos paiements ?"
            )
            .setPositiveButton("Oui, continuer") { _, _ ->
                // Activate shop: save credentials and shop reference
                secureStorage.saveToken(credentials.token)
                secureStorage.saveShopId(credentials.shopId)
                secureStorage.saveCurrentShopReference(reference)
                credentials.name?.let { secureStorage.saveCurrentShopName(it) }
                secureStorage.addShopReferenceToHistory(reference)
                RetrofitClient.reset()

                // Refresh UI
                loadCurrentCredentials()
                showInfoDialog("Boutique configurée: $shopName")
            }
            .setNegativeButton("Annuler", null)
            .show()
    }

    /**
     * Sauvegarde les credentials dans le stockage sécurisé
     */
    private fun saveCredentials() {
        // Check if client user - prevent modification
        if (secureStorage.isClientUser()) {
            showInfoDialog("Compte client: modification désactivée")
            return
        }

        // Values are trimmed only when saved; the blank checks below already treat whitespace-only
        // input as empty.
        val token = binding.etToken.text?.toString()
        val shopId = binding.etShopId.text?.toString()

        // Validation du pays
        if (selectedCountry == null) {
            binding.tilCountry.error = "Veuillez sélectionner un pays"
            return
        }
        binding.tilCountry.error = null

        // Validation du token
        if (token.isNullOrBlank()) {
            binding.tilToken.error = getString(R.string.error_token_empty)
            return
        }
        binding.tilToken.error = null

        // Validation de l'ID boutique
        if (shopId.isNullOrBlank()) {
            binding.tilShopId.error = getString(R.string.error_shop_id_empty)
            return
        }
        binding.tilShopId.error = null

        // Save credentials only
        secureStorage.saveCountryCode(selectedCountry!!.code)
        secureStorage.saveToken(token.trim())
        secureStorage.saveShopId(shopId.trim())
        // The shop id entered by hand also serves as the current shop reference, keeping both keys
        // pointing at the same shop.
        secureStorage.saveCurrentShopReference(shopId.trim())
        // Reset after writing the new token and shop id, so later requests are built from the
        // saved values rather than the previous credentials.
        RetrofitClient.reset()

        // Fetch shop name in background
        val repository = MineLixRepository(secureStorage)
        lifecycleScope.launch {
            try {
                // The shop name lookup is best-effort: a failure or blank result leaves any
                // previously stored name in place, and the confirmation dialog is shown either
                // way.
                val shopName = repository.getShopName(shopId.trim())
                if (!shopName.isNullOrBlank()) {
                    secureStorage.saveCurrentShopName(shopName)
                }
            } catch (e: CancellationException) {
                // The screen was left: no dialog on a destroyed activity.
                throw e
            } catch (e: Exception) {
                // Ignore - name is optional
            }

            // Show confirmation message and close page when user clicks OK
            showInfoDialog(getString(R.string.msg_credentials_saved)) {
                finish()
            }
        }
    }
}
