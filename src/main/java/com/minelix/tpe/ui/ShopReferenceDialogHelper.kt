package com.minelix.tpe.ui

import android.app.Dialog
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.minelix.tpe.MineLixApp
import com.minelix.tpe.R
import com.google.android.material.button.MaterialButton
import org.json.JSONObject

/**
 * ShopReferenceDialogHelper
 *
 * Affiche le dialog de référençage de la boutique :
 *  - Bouton "Scanner QR Code" → délègue à l'activité hôte via un callback
 *  - Historique des références enregistrées en chips cliquables
 *
 * Usage :
 *  ```kotlin
 *  ShopReferenceDialogHelper.show(activity) {
 *      // Optionnel : callback appelé si l'utilisateur veut passer au scanner
 *  }
 *  ```
 *
 * Le callback [onScanQrRequested] est uniquement invoqué pour que l'activité
 * hôte puisse lancer le scanner.
 */
object ShopReferenceDialogHelper {

    /**
     * Reference is never blank when built by parseQrContent; amount stays null when absent or not
     * usable.
     */
    data class QrShopData(
        val reference: String,
        val amount: Int? = null
    )

    // ─── API publique ─────────────────────────────────────────────────────────

    /**
     * Affiche le dialog de référence boutique avec l'historique.
     *
     * @param onScanQrRequested  Callback déclenché si l'utilisateur appuie
     *                            sur "Scanner le QR Code" ou sur un chip
     *                            de l'historique.
     */
    fun show(activity: AppCompatActivity, onScanQrRequested: (() -> Unit)? = null) {
        val dialog = Dialog(activity, R.style.MineLixDialog)
        val view   = LayoutInflater.from(activity).inflate(R.layout.dialog_shop_reference, null)
        dialog.setContentView(view)
        /**
         * Not cancelable, so back and outside taps do nothing; only the two buttons close the
         * dialog.
         */
        dialog.setCancelable(false)

        dialog.window?.apply {
            // The dialog takes 88% of screen width, e.g. 1080 px gives 950 px, and its height
            // follows content.
            val width = (activity.resources.displayMetrics.widthPixels * 0.88).toInt()
            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            // A transparent window background lets the layout's own background be the only visible
            // frame.
            setBackgroundDrawableResource(android.R.color.transparent)
        }

        val btnScanQr   = view.findViewById<MaterialButton>(R.id.btnScanQr)
        val btnCancel   = view.findViewById<MaterialButton>(R.id.btnCancel)
        val chipsLayout = view.findViewById<LinearLayout>(R.id.layoutHistoryChips)
        val tvHistory   = view.findViewById<android.view.View>(R.id.tvHistoryLabel)

        // ── Historique ────────────────────────────────────────────────────────
        val history = MineLixApp.instance.secureStorage.getShopReferenceHistory()
        /**
         * With no history, the label and chip row are hidden rather than left empty.
         */
        if (history.isEmpty()) {
            tvHistory.visibility = android.view.View.GONE
            chipsLayout.visibility = android.view.View.GONE
        } else {
            tvHistory.visibility = android.view.View.VISIBLE
            chipsLayout.visibility = android.view.View.VISIBLE
            // Clears any chips already in the layout so each reference appears once.
            chipsLayout.removeAllViews()
            history.forEach { ref ->
                val chip = TextView(activity).apply {
                    text     = ref
                    textSize = 12f
                    setTextColor(Color.parseColor("#FF112C56"))
                    setPadding(24, 10, 24, 10)
                    background = buildChipBackground()
                    val lp = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply { marginEnd = 8 }
                    layoutParams = lp
                    setOnClickListener {
                        // Un clic sur un chip ferme le dialog et relance le scanner via le callback
                        onScanQrRequested?.let {
                            dialog.dismiss()
                            it()
                        }
                    }
                }
                chipsLayout.addView(chip)
            }
        }

        // ── Scanner QR ────────────────────────────────────────────────────────
        btnScanQr.setOnClickListener {
            // Dismisses even when no callback is given, so the button always closes the dialog.
            dialog.dismiss()
            onScanQrRequested?.invoke()
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    // ─── Chip background drawable ─────────────────────────────────────────────
    private fun buildChipBackground(): android.graphics.drawable.GradientDrawable =
        android.graphics.drawable.GradientDrawable().apply {
            shape        = android.graphics.drawable.GradientDrawable.RECTANGLE
            cornerRadius = 50f
            setColor(Color.parseColor("#F0F4FF"))
            setStroke(1, Color.parseColor("#BBCCE8"))
        }

    // ─── Helpers de parsing ───────────────────────────────────────────────────

    /**
     * Tente de parser le contenu d'un QR Code TPE.
     *
     * Formats supportés :
     * 1. JSON : {"reference":"REF123456","amount":500}  ou  {"ref":"REF123456"}
     * 2. Format clé-valeur : "reference:REF123456,amount:500"
     * 3. Format "REFERENCE|MONTANT"
     * 4. Fallback : contenu brut = référence
     *
     * @return [QrShopData] ou null si le contenu est vide.
     */
    fun parseQrContent(content: String): QrShopData? {
        val trimmed = content.trim()
        // Empty or whitespace-only content is the only case that returns null.
        if (trimmed.isBlank()) return null

        // ── JSON ──────────────────────────────────────────────────────────────
        try {
            // Non-JSON text throws here and falls through to the next format. Valid JSON without a
            // usable reference also falls through.
            val json = JSONObject(trimmed)
            val ref    = json.optString("reference", "")
                .ifBlank { json.optString("ref", "") }
                .ifBlank { null }
            // A missing, non-numeric, zero or negative amount becomes null.
            val amount = if (json.has("amount")) json.optInt("amount", 0).takeIf { it > 0 } else null
            if (ref != null) return QrShopData(ref, amount)
        } catch (_: Exception) { /* pas du JSON */ }

        // ── Format clé-valeur "reference:XXX,amount:YYY" ──────────────────────
        if (trimmed.contains("reference")) {
            val pairs = trimmed.split(",").associate {
                // limit = 2 keeps colons inside the value, e.g. "reference:A:B" gives "A:B".
                // Segments without a colon map to an empty key. Repeated keys keep the last value.
                val parts = it.split(":", limit = 2)
                if (parts.size == 2) parts[0].trim().lowercase() to parts[1].trim()
                else "" to ""
            }
            val ref = pairs["reference"]
            if (!ref.isNullOrBlank()) {
                // Zero, negative or non-numeric amounts become null.
                val amount = pairs["amount"]?.toIntOrNull()?.takeIf { it > 0 }
                return QrShopData(ref, amount)
            }
        }

        // ── Format "REFERENCE|MONTANT" (ex: REF123456|500) ───────────────────
        if (trimmed.contains("|")) {
            // Only the first two segments are read, e.g. "REF1|500|x" gives REF1 and 500. A
            // non-numeric amount becomes null.
            val parts  = trimmed.split("|")
            val ref    = parts[0].trim()
            val amount = parts.getOrNull(1)?.trim()?.toIntOrNull()
            if (ref.isNotBlank()) return QrShopData(ref, amount)
        }

        // ── Fallback : le contenu entier est la référence ─────────────────────
        return QrShopData(trimmed, null)
    }
}
