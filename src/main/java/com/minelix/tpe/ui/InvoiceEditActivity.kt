/*
 * Runs an invoice entry screen. It checks the invoice token, loads invoice types, payment types
 * and tax groups from InvoiceRepository, and lets the user edit a list of articles whose sum fills
 * the payment amount field. On submit it validates the form, saves the customer fields and
 * articles to SecureStorage, and sends the invoice through InvoiceRepository.createInvoice. It
 * then opens CheckoutActivity for the returned uid. A confirmed checkout result is passed back to
 * the caller together with the articles, and this screen closes.
 */
package com.minelix.tpe.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.minelix.tpe.MineLixApp
import com.minelix.tpe.data.local.SecureStorage
import com.minelix.tpe.data.model.ClientInfo
import com.minelix.tpe.data.model.InvoiceArticle
import com.minelix.tpe.data.model.InvoiceConfirmationResponse
import com.minelix.tpe.data.model.InvoiceItem
import com.minelix.tpe.data.model.InvoiceType
import com.minelix.tpe.data.model.InvoiceValidationResponse
import com.minelix.tpe.data.model.OperatorInfo
import com.minelix.tpe.data.model.PaymentInfo
import com.minelix.tpe.data.model.PaymentType
import com.minelix.tpe.data.model.TaxGroupsResponse
import com.minelix.tpe.data.repository.InvoiceRepository
import com.minelix.tpe.databinding.ActivityInvoiceEditBinding
import com.minelix.tpe.ui.adapter.InvoiceArticlesAdapter
import kotlinx.coroutines.launch
import java.util.Date
import java.util.Locale

/**
 * Every network call runs in lifecycleScope on the main thread's coroutine context. Because of
 * that, the lateinit lists and taxGroups are filled by whichever loader coroutine finishes, in no
 * fixed order.
 */
class InvoiceEditActivity : AppCompatActivity() {
    
    private lateinit var binding: ActivityInvoiceEditBinding
    private lateinit var secureStorage: SecureStorage
    private lateinit var invoiceRepository: InvoiceRepository
    private lateinit var invoiceTypes: List<InvoiceType>
    private lateinit var paymentTypes: List<PaymentType>
    
    // Variables pour la gestion des articles
    private val invoiceArticles = mutableListOf<InvoiceArticle>()
    /**
     * Assigned in setupArticlesList before the first addNewArticle call, which touches it.
     * onCreate therefore must call setupArticlesList before anything that adds articles.
     */
    private lateinit var articlesAdapter: InvoiceArticlesAdapter
    /**
     * Stays null until loadTaxGroups succeeds. The adapter built in onCreate therefore starts with
     * an empty tax map, and the map is filled later by updateTaxGroupsInAdapter.
     */
    private var taxGroups: TaxGroupsResponse? = null
    
    companion object {
        private const val TAG = "InvoiceEditActivity"
        /**
         * Links startActivityForResult in navigateToCheckout with the check in onActivityResult.
         */
        private const val CHECKOUT_REQUEST_CODE = 1
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        binding = ActivityInvoiceEditBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        secureStorage = MineLixApp.instance.secureStorage
        // The repository gets the same SecureStorage instance the activity uses to save the
        // merchant IFU and the invoice fields.
        invoiceRepository = InvoiceRepository(secureStorage)
        
        // The order matters: listeners first, then the adapter and its first empty article, then
        // the token check. The token check resets the form and recomputes the total from that
        // article.
        setupClickListeners()
        
        // Toujours initialiser l'adaptateur (même vide)
        setupArticlesList()
        
        // Valider le token et charger les données
        validateTokenAndLoadData()
    }
    
    /**
     * Configurer les listeners de clics
     */
    private fun setupClickListeners() {
        binding.btnBack.setOnClickListener {
            finish()
        }
        
        binding.btnContinue.setOnClickListener {
            if (validateInvoiceData()) {
                createInvoice()
            }
        }
        
        // Listener pour ajouter un article
        binding.btnAddArticle.setOnClickListener {
            addNewArticle()
        }
    }
    
    /**
     * Configurer la liste des articles
     */
    private fun setupArticlesList() {
        // Builds a map from group letter to rate for the adapter. Group E is added only when the
        // response carries it. In onCreate, taxGroups is still null, so the map is empty.
        val taxGroupsMap = mutableMapOf<String, Int>()
        taxGroups?.let { taxGroupsResponse ->
            taxGroupsMap["A"] = taxGroupsResponse.a
            taxGroupsMap["B"] = taxGroupsResponse.b
            taxGroupsMap["C"] = taxGroupsResponse.c
            taxGroupsMap["D"] = taxGroupsResponse.d
            taxGroupsResponse.e?.let { taxGroupsMap["E"] = it }
        }
        
        // invoiceArticles is passed as the adapter's articles. Edits write the new article back at
        // its position and refresh the total. Deletes go through removeArticle.
        articlesAdapter = InvoiceArticlesAdapter(
            articles = invoiceArticles,
            onArticleUpdated = { position, article ->
                invoiceArticles[position] = article
                updateTotalAmount()
            },
            onArticleDeleted = { position ->
                removeArticle(position)
            },
            taxGroups = taxGroupsMap
        )
        
        binding.lvArticles.adapter = articlesAdapter
        
        // Ajouter automatiquement un nouvel article vide
        addNewArticle()
    }
    
    /**
     * Ajouter un nouvel article
     */
    private fun addNewArticle() {
        // A blank article starts with quantity 1 and tax group A. Its price of 0.0 adds nothing to
        // the total, but validateInvoiceData rejects it until a name and a positive price are
        // entered.
        val newArticle = InvoiceArticle(
            name = "",
            price = 0.0,
            quantity = 1,
            taxGroup = "A"
        )
        invoiceArticles.add(newArticle)
        // The full refresh is followed by a recomputed total, so the amount field always matches
        // the list.
        articlesAdapter.notifyDataSetChanged()
        updateTotalAmount()
    }
    
    /**
     * Supprimer un article
     */
    private fun removeArticle(position: Int) {
        // Out-of-range positions are ignored. The row is removed from both the activity's list and
        // the adapter.
        if (position in 0 until invoiceArticles.size) {
            invoiceArticles.removeAt(position)
            articlesAdapter.removeArticle(position)
            updateTotalAmount()
            
            // S'il ne reste plus d'articles, ajouter un nouveau vide
            if (invoiceArticles.isEmpty()) {
                // Keeps at least one row on screen, so deleting the last article leaves one blank
                // article instead of an empty list.
                addNewArticle()
            }
        }
    }
    
    /**
     * Mettre à jour le montant total basé sur les articles
     */
    private fun updateTotalAmount() {
        val total = invoiceArticles.sumOf { it.price * it.quantity }
        // Format avec point décimal pour pouvoir relire le montant avec toDoubleOrNull
        binding.etPaymentAmount.setText(String.format(Locale.US, "%.2f", total))
    }
    
    /**
     * Charger les types de facture depuis l'API
     */
    private fun loadInvoiceTypes() {
        // A failed or throwing load closes the screen, since an invoice cannot be typed without
        // these codes.
        lifecycleScope.launch {
            try {
                val result = invoiceRepository.getInvoiceTypes()
                
                if (result.isSuccess) {
                    // A successful result with no value becomes an empty list.
                    // setupInvoiceTypeDropdown then reports it and closes the screen.
                    invoiceTypes = result.getOrNull() ?: emptyList()
                    setupInvoiceTypeDropdown()
                } else {
                    Toast.makeText(
                        this@InvoiceEditActivity,
                        "Erreur chargement types de facture: ${result.exceptionOrNull()?.message}",
                        Toast.LENGTH_LONG
                    ).show()
                    finish()
                }
            } catch (e: Exception) {
                Toast.makeText(
                    this@InvoiceEditActivity,
                    "Erreur: ${e.message}",
                    Toast.LENGTH_LONG
                ).show()
                finish()
            }
        }
    }
    
    /**
     * Configurer le dropdown des types de facture
     */
    private fun setupInvoiceTypeDropdown() {
        // Each entry reads "description (type)". getSelectedInvoiceType recovers the code from the
        // last parentheses, so this format and that parser must change together.
        val typeDescriptions = invoiceTypes.map { "${it.description} (${it.type})" }
        val adapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, typeDescriptions)
        binding.actvInvoiceType.setAdapter(adapter)
        
        // Listener pour détecter les changements
        binding.actvInvoiceType.setOnItemClickListener { _, _, _, _ ->
            updateReferenceVisibility()
        }
        
        // Si aucun type de facture n'est disponible, afficher un message
        if (invoiceTypes.isEmpty()) {
            // The adapter is set before this check, but the screen closes anyway when there is
            // nothing to choose.
            Toast.makeText(this, "Aucun type de facture disponible", Toast.LENGTH_LONG).show()
            finish()
        }
    }
    
    /**
     * Mettre à jour la visibilité du champ de référence selon le type sélectionné
     */
    private fun updateReferenceVisibility() {
        // The reference section is shown only for FA and EA. Otherwise the reference is cleared,
        // so a value typed for one of those types is not sent with another type.
        val selectedType = getSelectedInvoiceType()
        if (selectedType == "FA" || selectedType == "EA") {
            binding.llReferenceSection.visibility = android.view.View.VISIBLE
        } else {
            binding.llReferenceSection.visibility = android.view.View.GONE
            binding.etReference.setText("")
        }
    }
    
    /**
     * Obtenir le type de facture sélectionné par l'utilisateur
     */
    private fun getSelectedInvoiceType(): String? {
        val selectedText = binding.actvInvoiceType.text?.toString()
        
        // Empty or blank text means no selection, and the method returns null.
        if (selectedText.isNullOrBlank()) return null
        
        // Extraire le type entre parenthèses
        val startIndex = selectedText.lastIndexOf("(")
        // Uses the last pair of parentheses, so parentheses inside the description do not matter.
        // For example, "Avoir (x) (FA)" gives "FA". Missing or reversed parentheses give null.
        val endIndex = selectedText.lastIndexOf(")")
        
        return if (startIndex != -1 && endIndex != -1 && endIndex > startIndex) {
            selectedText.substring(startIndex + 1, endIndex)
        } else {
            null
        }
    }
    
    /**
     * Configurer le dropdown des types de paiement
     */
    private fun setupPaymentTypeDropdown() {
        // Entries show only the description. createInvoice maps the chosen description back to its
        // type code through paymentTypes.
        val typeDescriptions = paymentTypes.map { it.description }
        val adapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, typeDescriptions)
        binding.actvPaymentType.setAdapter(adapter)
        
        // Sélectionner par défaut le type ESPECES
        paymentTypes.find { it.type == "ESPECES" }?.let { defaultPayment ->
            binding.actvPaymentType.setText(defaultPayment.description, false)
        }
    }
    
    /**
     * Valider le token et charger les données nécessaires
     */
    private fun validateTokenAndLoadData() {
        // The overlay stays visible while the token is checked. The finally block hides it on
        // every exit path.
        binding.loadingOverlay.visibility = View.VISIBLE
        
        lifecycleScope.launch {
            try {
                // A validation with status true unlocks the form. A false status, a failed Result
                // or an exception each show a message and close the screen.
                val result = invoiceRepository.validateInvoiceToken()
                
                if (result.isSuccess) {
                    val validation = result.getOrNull()
                    
                    if (validation != null && validation.status) {
                        // Sauvegarder l'IFU du marchand s'il est fourni
                        validation.ifu?.let { ifu ->
                            secureStorage.saveMerchantIFU(ifu)
                            android.util.Log.d(TAG, "🏪 IFU du marchand sauvegardé: $ifu")
                        }
                        
                        // The reset runs before the loaders, so the default payment type that
                        // setupPaymentTypeDropdown sets later is not erased.
                        resetInvoiceFormFields()
                        // Charger les données en parallèle après validation
                        loadInvoiceTypes()
                        // The three loaders are launched as separate coroutines and do not wait
                        // for each other. The code past them runs before any of their data
                        // arrives.
                        loadPaymentTypes()
                        loadTaxGroups()
                        // No invoice type is selected yet at this point, so this call hides and
                        // clears the reference section.
                        updateReferenceVisibility()
                        
                        // Afficher les infos du marchand si disponibles
                        showMerchantInfo(validation)
                        
                        // Vérifier l'expiration du token
                        checkTokenExpiryWarning(validation.tokenValid)
                        
                        binding.loadingOverlay.visibility = View.GONE
                    } else {
                        Toast.makeText(
                            this@InvoiceEditActivity,
                            "Token de facture invalide. Veuillez vérifier vos paramètres.",
                            Toast.LENGTH_LONG
                        ).show()
                        finish()
                    }
                } else {
                    Toast.makeText(
                        this@InvoiceEditActivity,
                        "Erreur de validation du token: ${result.exceptionOrNull()?.message}",
                        Toast.LENGTH_LONG
                    ).show()
                    finish()
                }
            } catch (e: Exception) {
                Toast.makeText(
                    this@InvoiceEditActivity,
                    "Erreur lors de la validation: ${e.message}",
                    Toast.LENGTH_LONG
                ).show()
                finish()
            } finally {
                binding.loadingOverlay.visibility = View.GONE
            }
        }
    }
    
    /**
     * Afficher les informations du marchand
     */
    private fun showMerchantInfo(validation: InvoiceValidationResponse) {
        // Builds "IFU: …" and "NIM: …" on separate lines, skipping blank values. When both are
        // blank, the view is left unchanged.
        val infoText = StringBuilder()
        
        if (!validation.ifu.isNullOrBlank()) {
            infoText.append("IFU: ${validation.ifu}")
        }
        if (!validation.nim.isNullOrBlank()) {
            if (infoText.isNotEmpty()) infoText.append("\n")
            infoText.append("NIM: ${validation.nim}")
        }
        
        if (infoText.isNotEmpty()) {
            binding.tvMerchantInfo.text = infoText.toString()
            binding.tvMerchantInfo.visibility = View.VISIBLE
        }
    }
    
    /**
     * Vérifier si le token va bientôt expirer
     */
    private fun checkTokenExpiryWarning(tokenValid: String?) {
        try {
            if (!tokenValid.isNullOrBlank()) {
                // The expiry time is read with this pattern in the device time zone. A parse
                // failure is swallowed by the catch below, and no warning is shown.
                val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                val expiryDate = dateFormat.parse(tokenValid)
                val currentDate = Date()
                
                if (expiryDate != null) {
                    // Integer division of milliseconds truncates toward zero. For example, 2.5
                    // days left gives 2, and under 24 hours left gives 0, which shows no warning.
                    val diffInDays = ((expiryDate.time - currentDate.time) / (1000 * 60 * 60 * 24)).toInt()
                    
                    // A warning is shown only for 1 to 3 whole days remaining.
                    if (diffInDays in 1..3) {
                        val warningText = when (diffInDays) {
                            1 -> "⚠️ Attention: Votre token expire demain!"
                            2 -> "⚠️ Attention: Votre token expire dans 2 jours!"
                            3 -> "⚠️ Attention: Votre token expire dans 3 jours!"
                            else -> "⚠️ Attention: Votre token expire dans $diffInDays jours!"
                        }
                        binding.tvTokenWarning.text = warningText
                        binding.tvTokenWarning.visibility = View.VISIBLE
                    }
                }
            }
        } catch (e: Exception) {
            // Ignorer les erreurs de parsing de date
        }
    }
    
    /**
     * Charger les types de paiement
     */
    private fun loadPaymentTypes() {
        // Unlike loadInvoiceTypes, a failure here does not close the screen. It only shows a toast
        // or writes a log entry.
        lifecycleScope.launch {
            try {
                val result = invoiceRepository.getPaymentTypes()
                
                if (result.isSuccess) {
                    // The field is set before the dropdown is built, because createInvoice later
                    // reads paymentTypes to resolve the selected description.
                    paymentTypes = result.getOrNull() ?: emptyList()
                    setupPaymentTypeDropdown()
                    android.util.Log.d(TAG, "✅ Types de paiement chargés")
                } else {
                    Toast.makeText(
                        this@InvoiceEditActivity,
                        "Erreur chargement types de paiement: ${result.exceptionOrNull()?.message}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            } catch (e: Exception) {
                android.util.Log.e(TAG, "Erreur chargement types de paiement: ${e.message}")
            }
        }
    }
    
    /**
     * Charger les groupes de taxes
     */
    private fun loadTaxGroups() {
        lifecycleScope.launch {
            try {
                // A failed Result is silently dropped, and the article rows keep their current tax
                // map.
                val result = invoiceRepository.getTaxGroups()
                
                if (result.isSuccess) {
                    // Saved to the field first, because updateTaxGroupsInAdapter rebuilds its map
                    // from taxGroups.
                    taxGroups = result.getOrNull()
                    android.util.Log.d(TAG, "✅ Groupes de taxe chargés")
                    
                    // Mettre à jour l'adaptateur avec les groupes de taxe
                    updateTaxGroupsInAdapter()
                }
            } catch (e: Exception) {
                android.util.Log.e(TAG, "Erreur chargement taxes: ${e.message}")
            }
        }
    }
    
    /**
     * Mettre à jour les groupes de taxe dans l'adaptateur
     */
    private fun updateTaxGroupsInAdapter() {
        // Builds the same letter-to-rate map as setupArticlesList, but sends it to the existing
        // adapter instead of creating one.
        taxGroups?.let { taxGroupsResponse ->
            val taxGroupsMap = mutableMapOf<String, Int>()
            taxGroupsMap["A"] = taxGroupsResponse.a
            taxGroupsMap["B"] = taxGroupsResponse.b
            taxGroupsMap["C"] = taxGroupsResponse.c
            taxGroupsMap["D"] = taxGroupsResponse.d
            taxGroupsResponse.e?.let { taxGroupsMap["E"] = it }
            
            // Mettre à jour l'adaptateur si il existe
            if (::articlesAdapter.isInitialized) {
                // The isInitialized check lets this run even if the adapter has not been created
                // yet.
                articlesAdapter.updateTaxGroups(taxGroupsMap)
            }
        }
    }
    
    /**
     * Réinitialiser les champs de l'opérateur, du paiement et de la référence
     */
    private fun resetInvoiceFormFields() {
        // Vider les champs, sans toucher aux articles
        binding.etOperatorId.setText("")
        binding.etOperatorName.setText("")
        binding.etPaymentAmount.setText("")
        binding.actvPaymentType.setText("")
        // Emptying the amount field and then recomputing it means the field reflects the articles
        // already in the list, such as the initial blank row.
        updateTotalAmount() // Recalculer le total basé sur les articles
        binding.etReference.setText("")
    }
    
    /**
     * Valider les données de la facture
     */
    private fun validateInvoiceData(): Boolean {
        // Nom de l'opérateur obligatoire
        val operatorName = binding.etOperatorName.text?.toString()?.trim()
        // Checks run in a fixed order: operator name, payment type, amount, reference, articles,
        // invoice type. Only the first failure is reported.
        if (operatorName.isNullOrBlank()) {
            Toast.makeText(this, "Le nom de l'opérateur est requis", Toast.LENGTH_SHORT).show()
            return false
        }
        
        // Type de paiement obligatoire
        val paymentType = binding.actvPaymentType.text?.toString()?.trim()
        if (paymentType.isNullOrBlank()) {
            Toast.makeText(this, "Le type de paiement est requis", Toast.LENGTH_SHORT).show()
            return false
        }
        
        // Montant total obligatoire (calculé automatiquement depuis les articles)
        val totalAmount = binding.etPaymentAmount.text?.toString()?.trim()
        if (totalAmount.isNullOrBlank()) {
            Toast.makeText(this, "Le montant total ne peut être calculé (ajoutez des articles)", Toast.LENGTH_SHORT).show()
            return false
        }
        
        // The amount is read back from the formatted total. For example, "0.00" parses to 0.0 and
        // is rejected, so at least one article needs a positive price.
        val amount = totalAmount.toDoubleOrNull()
        if (amount == null || amount <= 0) {
            Toast.makeText(this, "Le montant total doit être supérieur à 0", Toast.LENGTH_SHORT).show()
            return false
        }
        
        // Validation de la référence pour FA et EA
        val selectedType = getSelectedInvoiceType()
        if (selectedType == "FA" || selectedType == "EA") {
            val reference = binding.etReference.text?.toString()?.trim()
            if (reference.isNullOrBlank()) {
                Toast.makeText(this, "La référence de la facture originale est requise pour les factures FA/EA", Toast.LENGTH_SHORT).show()
                return false
            }
            // For FA and EA the reference must be non-blank and exactly 24 characters after
            // trimming.
            if (reference.length != 24) {
                Toast.makeText(this, "La référence doit contenir exactement 24 caractères", Toast.LENGTH_SHORT).show()
                return false
            }
        }
        
        // Validation des articles
        if (invoiceArticles.isEmpty()) {
            Toast.makeText(this, "Veuillez ajouter au moins un article", Toast.LENGTH_SHORT).show()
            return false
        }
        
        // The index in the message is 1-based. An article with quantity 2 and price 0.0 fails on
        // price before quantity is checked.
        for ((index, article) in invoiceArticles.withIndex()) {
            if (article.name.isBlank()) {
                Toast.makeText(this, "Veuillez saisir le nom de l'article ${index + 1}", Toast.LENGTH_SHORT).show()
                return false
            }
            if (article.price <= 0) {
                Toast.makeText(this, "Le prix de l'article '${article.name}' doit être supérieur à 0", Toast.LENGTH_SHORT).show()
                return false
            }
            if (article.quantity <= 0) {
                Toast.makeText(this, "La quantité de l'article '${article.name}' doit être supérieure à 0", Toast.LENGTH_SHORT).show()
                return false
            }
        }
        
        // Type de facture sélectionné
        val selectedInvoiceType = getSelectedInvoiceType()
        // Without a selected type, the reference check above is skipped, and the form is rejected
        // here.
        if (selectedInvoiceType == null) {
            Toast.makeText(this, "Veuillez sélectionner un type de facture", Toast.LENGTH_SHORT).show()
            return false
        }
        
        return true
    }
    
    /**
     * Créer la facture
     */
    private fun createInvoice() {
        // The overlay is shown inside the coroutine and hidden in finally, whether creation
        // succeeds, fails or throws.
        lifecycleScope.launch {
            try {
                binding.loadingOverlay.visibility = View.VISIBLE
                
                // Récupérer les données nécessaires
                val merchantIFU = secureStorage.getMerchantIFU() ?: "9999900000001"
                val invoiceTypeCode = getSelectedInvoiceType() ?: "FV"
                
                // Sauvegarder les infos du client et le type de facture
                val customerName = binding.etCustomerName.text?.toString()?.trim()
                // Name and address are always saved, even when empty. Contact and IFU below are
                // saved only when non-blank, so blank input leaves any earlier stored value
                // untouched.
                secureStorage.saveInvoiceCustomerName(customerName ?: "")
                
                val customerAddress = binding.etCustomerAddress.text?.toString()?.trim()
                secureStorage.saveInvoiceCustomerAddress(customerAddress ?: "")
                
                val customerContact = binding.etCustomerContact.text?.toString()?.trim()
                if (!customerContact.isNullOrBlank()) {
                    secureStorage.saveInvoiceCustomerContact(customerContact)
                }
                
                val customerIFU = binding.etCustomerIFU.text?.toString()?.trim()
                if (!customerIFU.isNullOrBlank()) {
                    secureStorage.saveInvoiceCustomerIFU(customerIFU)
                }
                
                secureStorage.saveInvoiceType(invoiceTypeCode)
                
                // Sauvegarder les articles
                secureStorage.saveInvoiceArticles(invoiceArticles)
                
                // Préparer les articles de la facture
                val itemsList = invoiceArticles.map { article ->
                    InvoiceItem(
                        name = article.name,
                        price = article.price,
                        quantity = article.quantity,
                        taxGroup = article.taxGroup
                    )
                }
                
                val clientInfo = ClientInfo(
                    contact = binding.etCustomerContact.text?.toString()?.trim()?.takeIf { it.isNotBlank() },
                    ifu = binding.etCustomerIFU.text?.toString()?.trim()?.takeIf { it.isNotBlank() },
                    name = binding.etCustomerName.text?.toString()?.trim()?.takeIf { it.isNotBlank() },
                    address = binding.etCustomerAddress.text?.toString()?.trim()?.takeIf { it.isNotBlank() }
                )
                
                val operatorInfo = OperatorInfo(
                    id = binding.etOperatorId.text?.toString()?.trim()?.takeIf { it.isNotBlank() },
                    name = binding.etOperatorName.text?.toString()?.trim() ?: ""
                )
                
                // The amount sent is the displayed total. An unparsable value becomes 0.0.
                val amount = binding.etPaymentAmount.text?.toString()?.trim()?.toDoubleOrNull() ?: 0.0
                val paymentTypeText = binding.actvPaymentType.text?.toString()?.trim() ?: "ESPECES"
                // The displayed description is matched back to its code. No match, such as free
                // text, falls back to "ESPECES".
                val paymentType = paymentTypes.find { it.description == paymentTypeText }?.type ?: "ESPECES"
                // A single payment entry carries the whole total. Split payments are not built
                // here.
                val paymentInfo = listOf(
                    PaymentInfo(name = paymentType, amount = amount)
                )
                
                val reference = binding.etReference.text?.toString()?.trim()?.takeIf { it.isNotBlank() }
                
                // The customer fields and articles were already written to SecureStorage above, so
                // they stay stored even if this call fails.
                val result = invoiceRepository.createInvoice(
                    ifu = merchantIFU,
                    type = invoiceTypeCode,
                    items = itemsList,
                    client = clientInfo,
                    operator = operatorInfo,
                    payment = paymentInfo,
                    reference = reference
                )
                
                // On success the screen moves straight to checkout. A missing uid or total is
                // passed on as null and 0.0.
                if (result.isSuccess) {
                    val invoiceResponse = result.getOrNull()
                    
                    Toast.makeText(
                        this@InvoiceEditActivity,
                        "Facture créée avec succès: ${invoiceResponse?.uid}",
                        Toast.LENGTH_LONG
                    ).show()
                    
                    // Navigation directe vers le checkout
                    navigateToCheckout(invoiceResponse?.uid, invoiceResponse?.total ?: 0.0)
                    
                } else {
                    Toast.makeText(
                        this@InvoiceEditActivity,
                        "Erreur création facture: ${result.exceptionOrNull()?.message}",
                        Toast.LENGTH_LONG
                    ).show()
                }
                
            } catch (e: Exception) {
                android.util.Log.e(TAG, "Exception lors de la création de la facture: ${e.message}")
                Toast.makeText(
                    this@InvoiceEditActivity,
                    "Erreur: ${e.message}",
                    Toast.LENGTH_LONG
                ).show()
            } finally {
                binding.loadingOverlay.visibility = View.GONE
            }
        }
    }
    
    /**
     * Naviguer directement vers le checkout
     */
    private fun navigateToCheckout(uid: String?, total: Double) {
        // CheckoutActivity reads the invoice uid and the total from these extras.
        val intent = Intent(this, CheckoutActivity::class.java).apply {
            putExtra(CheckoutActivity.EXTRA_INVOICE_UID, uid)
            putExtra(CheckoutActivity.EXTRA_TOTAL_AMOUNT, total)
        }
        // The result comes back in onActivityResult under CHECKOUT_REQUEST_CODE.
        startActivityForResult(intent, CHECKOUT_REQUEST_CODE)
    }
    
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        
        // Gérer le retour depuis le checkout
        if (requestCode == CHECKOUT_REQUEST_CODE) {
            // Any other result code, or a result without the confirmed flag and a non-blank uid,
            // leaves this screen open with its data intact.
            if (resultCode == RESULT_OK) {
                val invoiceConfirmed = data?.getBooleanExtra("INVOICE_CONFIRMED", false) ?: false
                val invoiceUid = data?.getStringExtra("INVOICE_UID")
                val invoiceTotal = data?.getDoubleExtra("INVOICE_TOTAL", 0.0) ?: 0.0
                val invoiceConfirmation = data?.getParcelableExtra<InvoiceConfirmationResponse>("INVOICE_CONFIRMATION_DATA")
                
                // A missing data Intent gives false and null here, so it never counts as a
                // confirmation.
                if (invoiceConfirmed && !invoiceUid.isNullOrBlank()) {
                    android.util.Log.d(TAG, "✅ Facture confirmée depuis checkout - Retour au MainActivity")
                    
                    // Préparer les données pour MainActivity
                    val resultIntent = Intent().apply {
                        putExtra("INVOICE_CONFIRMED", true)
                        putExtra("INVOICE_UID", invoiceUid)
                        putExtra("INVOICE_TOTAL", invoiceTotal)
                        putExtra("INVOICE_CONFIRMATION_DATA", invoiceConfirmation)
                                    // The articles are copied into a new ArrayList and sent as
                                    // Parcelable extras, alongside the confirmation data passed
                                    // through unchanged from checkout.
                                    putParcelableArrayListExtra("INVOICE_ITEMS", ArrayList(invoiceArticles))
                    }
                    
                    // Retourner les données au MainActivity
                    setResult(RESULT_OK, resultIntent)
                    // Closing here sends resultIntent to whichever activity started this one.
                    finish()
                }
            }
        }
    }
}
