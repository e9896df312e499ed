package com.minelix.tpe.ui

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.minelix.tpe.MineLixApp
import com.minelix.tpe.R
import com.minelix.tpe.data.local.SecureStorage
import com.minelix.tpe.data.model.Country
import com.minelix.tpe.data.model.InvoiceConfirmationResponse
import com.minelix.tpe.data.model.Network
import com.minelix.tpe.data.repository.MineLixRepository
import com.minelix.tpe.databinding.ActivityMainBinding
import com.minelix.tpe.ui.adapter.NetworkAdapter
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.obtatec.cloudpos.aidl.printer.AidlPrinter
import com.obtatec.cloudpos.aidl.printer.AidlPrinterListener
import com.obtatec.cloudpos.aidl.printer.Align
import com.obtatec.cloudpos.aidl.printer.PrintTemplate
import com.obtatec.cloudpos.aidl.printer.TextUnit
import com.obtatec.cloudpos.service.DeviceServiceManager
import kotlinx.coroutines.launch

/**
 * MainActivity — Écran principal du TPE MineLix.
 *
 * Le montant encodé dans un QR code marchand scanné est pré-rempli dans le champ Montant.
 */
class MainActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "MainActivity"
        private const val REQUEST_INVOICE_EDIT = 1001
        private const val REQUEST_CHECKOUT = 1002
    }

    private lateinit var binding: ActivityMainBinding
    private val viewModel: PaymentViewModel by viewModels {
        PaymentViewModel.Factory(MineLixApp.instance.secureStorage)
    }

    // Imprimante Obtatec
    private var printerDev: AidlPrinter? = null

    private var selectedNetwork: Network? = null

    // Pays courant du marchand (détermine les réseaux disponibles)
    private var currentCountry: Country? = null
    private var availableNetworks: List<Network> = emptyList()

    // Flag : positionné après un scan QR, empêche le prompt de premier lancement
    // jusqu'au prochain onResume
    internal var justScannedQr = false

    // Montant encodé dans le QR (pré-rempli après validation de la boutique)
    private var qrScannedAmount: Int? = null


    // Factures normalisées
    private var isNormalizedInvoice = false
    private var isInNormalizedInvoiceMode = false
    private var invoiceConfirmation: InvoiceConfirmationResponse? = null
    private var invoiceUid: String? = null
    private var invoiceItems: java.util.ArrayList<com.minelix.tpe.data.model.InvoiceArticle>? = null

    // Positionné après chaque paiement, réinitialisé au prochain onResume
    private var paymentJustDone = false

    // Scanner de QR code
    private val barcodeLauncher = registerForActivityResult(ScanContract()) { result ->
        result.contents?.let { contents ->
            val data = ShopReferenceDialogHelper.parseQrContent(contents)
            if (data != null) {
                qrScannedAmount = data.amount
                validateScannedShopReference(data.reference)
            } else {
                Toast.makeText(this, "QR code invalide", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Setup order matters: the binding must be inflated and set before any listener, observer or
     * printer toast touches views. The Idle state hides the loading overlay on first collection.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        // Initialiser l'imprimante
        initializePrinter()

        setupClickListeners()
        binding.btnNormalizedInvoice.visibility = View.GONE
        observePaymentState()

        // Sur un terminal Obtatec : activer le mode kiosque
        if (com.minelix.tpe.MineLixApp.instance.obtatecManager.isObtatecDevice()) {
            com.minelix.tpe.MineLixApp.instance.obtatecManager.enableKioskMode()
        }
    }

    // ------------------------------------------------------------------------
    // onResume — gère first-launch + changement de boutique
    // ------------------------------------------------------------------------

    override fun onResume() {
        // The network list, phone prefix and shop label are rebuilt on every resume, so a country
        // or shop changed in Settings shows up on return. Rebuilding the list also clears any
        // network picked before leaving.
        super.onResume()
        // Rafraîchir les réseaux disponibles selon le pays courant
        setupNetworkDropdown()

        // Pré-remplir le préfixe téléphone selon le pays du marchand
        updatePhonePrefix()

                // Mettre à jour l'affichage de la boutique actuelle
        updateCurrentShopDisplay()

        // Sécurité : si le rôle persisté est CLIENT, le rétablir en MARCHAND
        val secureStorage = MineLixApp.instance.secureStorage
        // Only the exact value "CLIENT" is rewritten. A null or blank role is left as is so the
        // first-launch check below can still see it as unset.
        if (secureStorage.getUserRole() == SecureStorage.USER_ROLE_CLIENT) {
            secureStorage.saveUserRole(SecureStorage.USER_ROLE_MERCHANT)
        }

        // Réinitialiser le flag de paiement terminé
        if (paymentJustDone) {
            paymentJustDone = false
        }

        // Vérifier si le prompt de premier lancement doit s'afficher
        if (shouldShowRoleSelection()) {
            promptFirstConnectionIfNeeded()
        }


        // Réinitialiser le flag scan QR après que le prompt a pu s'afficher
        if (justScannedQr) {
            // The scan flag lasts for exactly one resume. The next resume can prompt again if
            // nothing has been configured by then.
            justScannedQr = false
        }
    }

    // ------------------------------------------------------------------------
    // Premier lancement / Changement de boutique
    // ------------------------------------------------------------------------

    /**
     * Détermine si le prompt doit s'afficher automatiquement au premier lancement.
     * Conditions : rôle pas encore défini ET pas de token marchand
     */
    private fun shouldShowRoleSelection(): Boolean {
        // The checks run from cheapest to most specific. Any one of a recent scan, saved
        // credentials, a saved shop reference or a non-blank role suppresses the prompt. It shows
        // only when all four are absent.
        val secureStorage = MineLixApp.instance.secureStorage
        // Après un scan QR validé : pas de prompt marchand
        if (justScannedQr) return false
        // Si des credentials MineLix sont déjà saisis : pas de prompt
        if (secureStorage.hasCredentials()) return false
        // Si une boutique a déjà été configurée : pas de prompt
        if (!secureStorage.getCurrentShopReference().isNullOrBlank()) return false
        // Rôle déjà défini (sélection manuelle antérieure) : pas de prompt
        if (!secureStorage.getUserRole().isNullOrBlank()) return false
        return true
    }

    /**
     * Sur première utilisation (aucun credential saisi) :
     * sauvegarde directement le rôle MARCHAND et ouvre les paramètres.
     */
    private fun promptFirstConnectionIfNeeded() {
        val secureStorage = MineLixApp.instance.secureStorage
        // The credentials are checked again here, so calling this directly never overwrites the
        // role or reopens Settings once credentials exist.
        if (secureStorage.hasCredentials()) return
        // The role is saved before Settings opens. That way the next resume finds a non-blank role
        // and does not prompt again, even if the user backs out of Settings.
        secureStorage.saveUserRole(SecureStorage.USER_ROLE_MERCHANT)
        startActivity(Intent(this, SettingsActivity::class.java))
    }



    /**
     * Dialog de confirmation avant de changer de boutique.
     */
    private fun showChangeShopDialog() {
        val secureStorage = MineLixApp.instance.secureStorage
        // A null reference becomes "" so the fallback chain below can use isNotBlank. If both name
        // and reference are blank, "—" is shown.
        val currentRef = secureStorage.getCurrentShopReference() ?: ""
        val currentName = secureStorage.getCurrentShopName()

        // Création manuelle du dialog
        val dialog = Dialog(this, R.style.MineLixDialog)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_change_shop, null)
        dialog.setContentView(view)
        // With cancel disabled, the dialog closes only through one of its two buttons.
        dialog.setCancelable(false) // Empêcher la fermeture accidentelle
        
        // Configurer la largeur du dialog pour qu'il soit plus large
        dialog.window?.let { window ->
            val displayMetrics = resources.displayMetrics
            // 88% of the screen width, truncated. For example, a 720 px wide screen gives a 633 px
            // dialog. The transparent window background lets the layout draw its own shape.
            val width = (displayMetrics.widthPixels * 0.88).toInt() // 88% de la largeur
            window.setLayout(
                width,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Définir un fond transparent
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }

        // Afficher le nom lisible, pas le référent brut
        view.findViewById<TextView>(R.id.tvCurrentShopRef).text =
            currentName.takeIf { !it.isNullOrBlank() }
                ?: currentRef.takeIf { it.isNotBlank() }
                ?: "—"
        
        // Bouton "CHANGER DE BOUTIQUE"
        view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btnChangeShop).setOnClickListener {
            // Both buttons only dismiss the dialog. No stored shop data is changed here.
            dialog.dismiss()
        }

        // Bouton "CONTINUER SANS MODIFIER"
        view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btnContinueSameShop).setOnClickListener {
            // L'utilisateur annule : rien ne change, les credentials restent
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Dialog de confirmation de la boutique avant paiement.
     */
    private fun showShopConfirmationDialog() {
        val secureStorage = MineLixApp.instance.secureStorage
        // Unlike the change dialog, a null reference falls back to "—" right away. A blank name
        // therefore shows the reference, or "—".
        val currentRef = secureStorage.getCurrentShopReference() ?: "—"
        val currentName = secureStorage.getCurrentShopName()

        // Création du dialog
        val dialog = Dialog(this)
        // This reuses the change-shop layout and relabels its two buttons in code, so the button
        // IDs must stay the same in that layout.
        val view = layoutInflater.inflate(R.layout.dialog_change_shop, null)
        dialog.setContentView(view)
        dialog.setCancelable(false)

        // Configurer la largeur du dialog
        dialog.window?.let { window ->
            val displayMetrics = resources.displayMetrics
            val width = (displayMetrics.widthPixels * 0.88).toInt()
            window.setLayout(
                width,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            )
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }

        // Afficher le nom lisible de la boutique
        view.findViewById<TextView>(R.id.tvCurrentShopRef).text =
            currentName.takeIf { !it.isNullOrBlank() }
                ?: currentRef
        
        // Bouton "OUI, CONTINUER"
        view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btnContinueSameShop).apply {
            text = "Oui, continuer"
            setOnClickListener {
                dialog.dismiss()
            }
        }

        // Bouton "CHANGER DE BOUTIQUE"
        view.findViewById<com.google.android.material.button.MaterialButton>(R.id.btnChangeShop).apply {
            text = "Changer de boutique"
            setOnClickListener {
                dialog.dismiss()
            }
        }

        dialog.show()
    }

    // ------------------------------------------------------------------------
    // Setup
    // ------------------------------------------------------------------------
    /**
     * Met à jour le dropdown avec les réseaux du pays courant.
     * Filtre automatiquement selon le pays du marchand connecté.
     */
    internal fun setupNetworkDropdown() {
        val secureStorage = MineLixApp.instance.secureStorage
        // If the stored country code matches no known Country, every network is offered instead of
        // a filtered list.
        val countryCode = secureStorage.getCountryCode()
        
        // Trouver le pays du marchand
        currentCountry = Country.fromCode(countryCode)
        
        // Récupérer les réseaux disponibles pour ce pays
        availableNetworks = if (currentCountry != null) {
            Network.byCountry(currentCountry!!)
        } else {
            Network.all()
        }

        val adapter = NetworkAdapter(this, availableNetworks)
        binding.actvNetwork.setAdapter(adapter)

        // The click handler reads availableNetworks when the click happens. That matches the
        // adapter only while both are built from the same list here.
        binding.actvNetwork.setOnItemClickListener { _, _, position, _ ->
            selectedNetwork = availableNetworks[position]
        }

        // Réinitialiser la sélection
        selectedNetwork = null
        // Passing false to setText keeps the dropdown from filtering or opening while it is
        // cleared.
        binding.actvNetwork.setText("", false)
    }

    /**
     * Met à jour le préfixe téléphone et le drapeau selon le pays du marchand.
     */
    internal fun updatePhonePrefix() {
        // With no resolved country, the prefix and flag default to "229" and the Benin flag. Any
        // code not listed here also shows the Benin flag.
        val prefix = currentCountry?.code ?: "229"
        binding.tvPhonePrefix.text = "+$prefix"

        // Mettre à jour le drapeau
        val flagResId = when (currentCountry?.code) {
            "229" -> R.drawable.flag_benin
            "221" -> R.drawable.flag_senegal
            "228" -> R.drawable.flag_togo
            "225" -> R.drawable.flag_ivory_coast
            "242" -> R.drawable.flag_congo
            else -> R.drawable.flag_benin
        }
        binding.ivCountryFlag.setImageResource(flagResId)
    }

    /**
     * Met à jour l'affichage de la boutique actuelle.
     * Format: "Boutique : [Nom de la boutique]" ou "Boutique : non configurée"
     */
    internal fun updateCurrentShopDisplay() {
        val secureStorage = MineLixApp.instance.secureStorage
        val shopName = secureStorage.getCurrentShopName()
        val shopRef = secureStorage.getCurrentShopReference()
        val shopId = secureStorage.getShopId()
        
        // Precedence is readable name, then shop reference, then shop ID, and the first non-blank
        // one wins.
        binding.tvCurrentShop.text = when {
            // Afficher le nom lisible si disponible, sinon la référence
            !shopName.isNullOrBlank() -> "Boutique : $shopName"
            !shopRef.isNullOrBlank() -> "Boutique : $shopRef"
            !shopId.isNullOrBlank() -> "Boutique : $shopId"
            else -> "Boutique : non configurée"
        }
    }

    private fun setupClickListeners() {
        // Paramètres
        binding.btnSettings.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        

        // PAYER
        binding.btnPay.setOnClickListener {
            initiatePayment()
        }
    }

    // ------------------------------------------------------------------------
    // Paiement
    // ------------------------------------------------------------------------

    private fun initiatePayment() {
        // Validation stops at the first failing field and only sets that field's error. Errors on
        // fields after it are left as they were.
        val amountText = binding.etAmount.text?.toString()
        val phoneText = binding.etPhone.text?.toString()

        if (amountText.isNullOrBlank()) {
            binding.tilAmount.error = getString(R.string.error_amount_required)
            return
        }
        binding.tilAmount.error = null

        // Non-integer input such as "12.5", or a value past Int.MAX_VALUE, parses to null and is
        // rejected the same way as zero or a negative amount.
        val amount = amountText.toIntOrNull()
        if (amount == null || amount <= 0) {
            binding.tilAmount.error = getString(R.string.error_amount_required)
            return
        }

        if (phoneText.isNullOrBlank()) {
            binding.tilPhone.error = getString(R.string.error_phone_required)
            return
        }
        binding.tilPhone.error = null

        val network = selectedNetwork
        if (network == null) {
            Toast.makeText(this, "Veuillez sélectionner un réseau", Toast.LENGTH_SHORT).show()
            return
        }

        // The credentials check comes after the form checks, so the user fixes the form before
        // being sent to Settings.
        if (!viewModel.hasCredentials()) {
            Toast.makeText(this, R.string.msg_credentials_required, Toast.LENGTH_LONG).show()
            startActivity(Intent(this, SettingsActivity::class.java))
            return
        }

        // Récupérer email si renseigné
        val email = binding.etEmail.text?.toString()?.trim()?.takeIf { it.isNotBlank() }
        viewModel.initiatePayment(amount, phoneText, network, email)
    }

    // ------------------------------------------------------------------------
    // QR Scanner
    // ------------------------------------------------------------------------

    private fun launchQrScanner() {
        // Marquer le scan QR pour ne pas afficher le prompt de premier lancement au retour
        justScannedQr = true
        val options = ScanOptions().apply {
            setDesiredBarcodeFormats(ScanOptions.QR_CODE)
            setPrompt("Scannez le code QR du marchand")
            setBeepEnabled(true)
            setOrientationLocked(true)
            // Camera 0 is used, which is usually the back camera. Orientation is locked while
            // scanning.
            setCameraId(0)
        }
        barcodeLauncher.launch(options)
    }

    /**
     * Valide la référence scannée auprès du backend.
     * Si le backend répond OK : sauvegarde token + shopId.
     * Le montant pré-rempli dans le QR est conservé.
     */
    private fun validateScannedShopReference(reference: String) {
        val secureStorage = MineLixApp.instance.secureStorage
        val repository = MineLixRepository(secureStorage)

        binding.loadingOverlay.visibility = View.VISIBLE
        // lifecycleScope ties this request to the activity and cancels it when the activity is
        // destroyed.
        lifecycleScope.launch {
            try {
                val result = repository.getCredentialsByShopReference(reference)
                // The overlay is hidden on every path, both on a returned result and in the catch
                // block.
                binding.loadingOverlay.visibility = View.GONE
                if (result.isSuccess) {
                    val response = result.getOrNull()
                    if (response != null) {
                        // The token and shop ID are saved before the UI refresh, so the dropdown,
                        // prefix and label read the new merchant's data.
                        secureStorage.saveToken(response.token)
                        secureStorage.saveShopId(response.shopId)
                        onShopValidatedFromQr()
                        // The flag is set again after validation in case an onResume already
                        // cleared it while the request was running.
                        justScannedQr = true
                        Toast.makeText(this@MainActivity,
                            "Boutique configur\u00e9e: ${response.name ?: reference}",
                            Toast.LENGTH_SHORT).show()
                        runOnUiThread {
                            // Invalider le menu
                            invalidateOptionsMenu()
                            // Mettre a jour le dropdown des reseaux selon le pays du marchand
                            setupNetworkDropdown()
                            // Mettre a jour le prefixe telephone
                            updatePhonePrefix()
                            // Mettre a jour l'affichage de la boutique
                            updateCurrentShopDisplay()
                        }
                    } else {
                        Toast.makeText(this@MainActivity,
                            "R\u00e9ponse invalide du serveur",
                            Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@MainActivity,
                        result.exceptionOrNull()?.message ?: "R\u00e9f\u00e9rence introuvable",
                        Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                binding.loadingOverlay.visibility = View.GONE
                Toast.makeText(this@MainActivity,
                    "Erreur: ${e.message}",
                    Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Appelé après validation reussie QR.
     * Pré-remplit le montant si un montant QR a été scanné.
     */
    internal fun onShopValidatedFromQr() {
        // The scanned amount is used once. Zero or negative amounts are not filled in, and the
        // value is always cleared afterwards so a later scan without an amount cannot reuse it.
        qrScannedAmount?.let { amount ->
            if (amount > 0) {
                binding.etAmount.setText(amount.toString())
            }
        }
        qrScannedAmount = null
    }

    // ------------------------------------------------------------------------
    // Observation état paiement
    // ------------------------------------------------------------------------

    private fun observePaymentState() {
        lifecycleScope.launch {
            // Collection runs only while the activity is at least STARTED. It stops in the
            // background and starts again on return, and then receives the current state again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.paymentState.collect { state ->
                    when (state) {
                        is PaymentUiState.Idle -> {
                            binding.loadingOverlay.visibility = View.GONE
                        }
                        is PaymentUiState.Loading -> {
                            binding.loadingOverlay.visibility = View.VISIBLE
                        }
                        is PaymentUiState.ValidationError -> {
                            binding.loadingOverlay.visibility = View.GONE
                            Toast.makeText(this@MainActivity, state.message, Toast.LENGTH_SHORT).show()
                            viewModel.resetState() // shown once, not again when collection restarts
                        }
                        is PaymentUiState.Pending,
                        is PaymentUiState.Success,
                        is PaymentUiState.Failed -> {
                            binding.loadingOverlay.visibility = View.GONE
                            navigateToStatusScreen(state)
                        }
                        is PaymentUiState.Error -> {
                            binding.loadingOverlay.visibility = View.GONE
                            Toast.makeText(this@MainActivity, state.message, Toast.LENGTH_LONG).show()
                            viewModel.resetState() // shown once, not again when collection restarts
                        }
                    }
                }
            }
        }
    }

    private fun navigateToStatusScreen(state: PaymentUiState) {
        // Without a current transaction there is nothing to show, and the state is left untouched.
        val transaction = viewModel.currentTransaction.value ?: return

        // Si c'est un paiement de facture normalisée réussi, ouvrir directement l'impression
        if (isInNormalizedInvoiceMode && state is PaymentUiState.Success) {
            Log.d(TAG, "✅ Paiement facture normalisée réussi - Impression directe")

            // Items kept in memory take precedence. Otherwise the stored invoice articles are
            // copied into an ArrayList for the parcelable extra.
            val items = invoiceItems ?: ArrayList(MineLixApp.instance.secureStorage.getInvoiceArticles())
            val intent = Intent(this, InvoicePrintActivity::class.java).apply {
                putExtra(InvoicePrintActivity.EXTRA_CONFIRMATION_DATA, invoiceConfirmation)
                putExtra(InvoicePrintActivity.EXTRA_INVOICE_UID, invoiceUid)
                // The invoice print screen receives the amount as a Double, while the status
                // screen receives the original type.
                putExtra(InvoicePrintActivity.EXTRA_TOTAL_AMOUNT, transaction.amount.toDouble())
                putParcelableArrayListExtra(InvoicePrintActivity.EXTRA_ITEMS, items)
            }
            startActivity(intent)

            // Reset mode facture normalisée
            isInNormalizedInvoiceMode = false
            isNormalizedInvoice = false
            invoiceUid = null
            invoiceConfirmation = null
            invoiceItems = null

            clearForm()
            return
        }

        // Paiement classique (non-facture)
        val intent = Intent(this, PaymentStatusActivity::class.java).apply {
            // The status is passed as the state's class simple name, for example "Success" or
            // "Failed", so the receiving screen must compare against those names.
            putExtra(PaymentStatusActivity.EXTRA_STATUS, state.javaClass.simpleName)
            putExtra(PaymentStatusActivity.EXTRA_AMOUNT, transaction.amount)
            putExtra(PaymentStatusActivity.EXTRA_PHONE, transaction.phone)
            putExtra(PaymentStatusActivity.EXTRA_NETWORK, transaction.network.displayName)
            putExtra(PaymentStatusActivity.EXTRA_REFERENCE, transaction.reference)
            putExtra(PaymentStatusActivity.EXTRA_NORMALIZED_INVOICE, isNormalizedInvoice)
            if (state is PaymentUiState.Failed) {
                putExtra(PaymentStatusActivity.EXTRA_MESSAGE, state.message)
            }
        }
        // This is set before navigating so that the following onResume sees a payment was just
        // completed, and it is cleared there. The state is reset so the same terminal state does
        // not navigate again when collection restarts.
        paymentJustDone = true
        startActivity(intent)
        viewModel.resetState()
        clearForm()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun clearForm() {
        binding.etAmount.text?.clear()
        // This undoes any lock or recolouring of the amount field and resets every invoice-mode
        // field, along with the network.
        binding.etAmount.isEnabled = true
        binding.etAmount.setTextColor(getColor(R.color.black))
        binding.etPhone.setText("")
        binding.etEmail.text?.clear()
        binding.actvNetwork.setText("", false)
        selectedNetwork = null
        isInNormalizedInvoiceMode = false
        isNormalizedInvoice = false
        invoiceUid = null
        invoiceConfirmation = null
        invoiceItems = null
    }

    // ------------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------------

    private fun initializePrinter() {
        try {
            Log.d(TAG, "Initialisation imprimante...")
            // A null print manager means no printer service on this device. printReceipt then
            // refuses to print.
            printerDev = DeviceServiceManager.getInstance().printManager
            if (printerDev == null) {
                Toast.makeText(this, "Imprimante non disponible", Toast.LENGTH_LONG).show()
            } else {
                // A null typeface is passed, so the template uses its default font.
                PrintTemplate.getInstance().init(this, null)
                Log.d(TAG, "PrintTemplate initialisé (typeface=null)")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erreur initialisation imprimante: ${e.message}")
            Toast.makeText(this, "Erreur initialisation imprimante", Toast.LENGTH_LONG).show()
        }
    }

    private fun printReceipt(text: String) {
        try {
            // Vérifier si l'imprimante est initialisée
            if (printerDev == null) {
                Log.e(TAG, "Imprimante non initialisée")
                Toast.makeText(this, "Imprimante non disponible", Toast.LENGTH_SHORT).show()
                return
            }

            // Vérifier l'état de l'imprimante
            try {
                val printerState = printerDev!!.printerState
                Log.d(TAG, "Printer state: $printerState")
            } catch (e: Exception) {
                Log.e(TAG, "Impossible de lire l'état imprimante: ${e.message}")
            }

            val printTemplate = PrintTemplate.getInstance()
            printTemplate.clear()

            // The text is laid out at size 36 and left-aligned. The two trailing newlines feed
            // blank paper after it.
            val textUnit = TextUnit(
                text,
                36,
                Align.LEFT
            )

            printTemplate.add(textUnit)
            printTemplate.add(TextUnit("\n\n"))
            // The template is rendered to a single bitmap and queued at offset 0.
            printerDev!!.addRuiImage(printTemplate.printBitmap, 0)

            printerDev!!.printRuiQueue(object : AidlPrinterListener.Stub() {
                override fun onError(code: Int) {
                    // Printer callbacks come through the Binder stub, which may run off the main
                    // thread, so the toasts are posted to the UI thread.
                    runOnUiThread {
                        Toast.makeText(
                            this@MainActivity,
                            "Erreur d'impression: $code",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onPrintFinish() {
                    runOnUiThread {
                        Toast.makeText(
                            this@MainActivity,
                            "Impression réussie",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
        } catch (e: RemoteException) {
            e.printStackTrace()
            Toast.makeText(this, "Erreur d'impression", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Erreur d'impression", Toast.LENGTH_SHORT).show()
        }
    }
}
