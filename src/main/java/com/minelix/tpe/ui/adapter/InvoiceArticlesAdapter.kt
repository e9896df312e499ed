package com.minelix.tpe.ui.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.EditText
import com.minelix.tpe.R
import com.minelix.tpe.data.model.InvoiceArticle

/**
 * Adaptateur des lignes d'articles de la facture (ListView de InvoiceEditActivity).
 *
 * La liste est celle de l'activité, partagée : l'adaptateur ne la modifie jamais. Chaque saisie
 * est remontée par [onArticleUpdated] avec une copie de l'article, la suppression par
 * [onArticleDeleted] ; l'activité met la liste à jour elle-même.
 *
 * @param taxGroups taux par groupe de taxe ("A" -> 18, ...) ; vide tant que les groupes ne sont
 *                  pas chargés, puis fourni par [updateTaxGroups].
 */
class InvoiceArticlesAdapter(
    private val articles: List<InvoiceArticle>,
    private val onArticleUpdated: (position: Int, article: InvoiceArticle) -> Unit,
    private val onArticleDeleted: (position: Int) -> Unit,
    taxGroups: Map<String, Int> = emptyMap()
) : BaseAdapter() {

    /**
     * Copied so that later changes to the caller's map leave the labels alone until
     * updateTaxGroups is called.
     */
    private var taxGroups: Map<String, Int> = taxGroups.toMap()

    /** Vues d'une ligne ; `position` suit la ligne recyclée, `isBinding` coupe les watchers. */
    private class ViewHolder(view: View) {
        // Stays -1 until the first bind, so a listener that fires before then finds no article and
        // does nothing.
        var position = -1
        // Set while bind writes texts and checks, so those writes are not reported back as user
        // edits.
        var isBinding = false
        // Index-aligned with FIELDS: createHolder and bind pair editTexts[i] with FIELDS[i].
        val editTexts: List<EditText> = FIELDS.map { view.findViewById<EditText>(it.id) }
        val taxBoxes: List<Pair<String, CheckBox>> =
            TAX_GROUP_IDS.map { (group, id) -> group to view.findViewById<CheckBox>(id) }
        val btnRemove: View = view.findViewById(R.id.btnRemove)
    }

    /** Champ saisi : son texte affiché et la copie de l'article qu'une saisie produit. */
    private class Field(
        val id: Int,
        val show: (InvoiceArticle) -> String,
        val edit: (InvoiceArticle, String) -> InvoiceArticle
    )

    override fun getCount(): Int = articles.size

    override fun getItem(position: Int): InvoiceArticle = articles[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * L'activité a déjà retiré l'article de la liste partagée : il ne reste qu'à rafraîchir.
     */
    @Suppress("UNUSED_PARAMETER")
    fun removeArticle(position: Int) {
        notifyDataSetChanged()
    }

    /** Remplace les taux des groupes de taxe et rafraîchit les libellés des cases. */
    fun updateTaxGroups(newTaxGroups: Map<String, Int>) {
        taxGroups = newTaxGroups.toMap()
        notifyDataSetChanged()
    }

    /**
     * Listeners are attached only to a freshly inflated view. A recycled view keeps its holder and
     * listeners and is only rebound.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.item_invoice_article, parent, false)
            .also { it.tag = createHolder(it) }
        bind(view.tag as ViewHolder, position)
        return view
    }

    /** Crée les vues d'une ligne et leurs listeners, une seule fois par vue recyclée. */
    private fun createHolder(view: View): ViewHolder {
        val holder = ViewHolder(view)
        FIELDS.forEachIndexed { index, field ->
            holder.editTexts[index].addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    if (holder.isBinding) return
                    // Read when the event fires rather than captured, because the recycled view
                    // may now show another row. A position past the end, after the list shrank, is
                    // ignored.
                    val position = holder.position
                    if (position !in articles.indices) return
                    val article = articles[position]
                    val updated = field.edit(article, s?.toString().orEmpty())
                    // An equal copy means nothing changed, for example "1500.0" where 1500 is
                    // stored. Then no callback is sent, so the activity's refresh cannot loop back
                    // here.
                    if (updated != article) onArticleUpdated(position, updated)
                }
            })
        }
        holder.taxBoxes.forEach { (group, box) ->
            box.setOnClickListener { selectTaxGroup(holder, group) }
        }
        holder.btnRemove.setOnClickListener {
            // Checked at click time, since the row may have been removed before the click arrives.
            if (holder.position in articles.indices) onArticleDeleted(holder.position)
        }
        return holder
    }

    private fun bind(holder: ViewHolder, position: Int) {
        val article = articles[position]
        holder.position = position
        holder.isBinding = true
        FIELDS.forEachIndexed { index, field ->
            val editText = holder.editTexts[index]
            // Un texte qui donne déjà la même valeur (ex. "12.50" pour 12.5) est laissé tel quel.
            if (field.edit(article, editText.text?.toString().orEmpty()) != article) {
                editText.setText(field.show(article))
            }
        }
        bindTaxGroups(holder, article.taxGroup)
        holder.isBinding = false
    }

    /** Coche le seul groupe sélectionné ; libellé "A (18%)" quand le taux est connu. */
    private fun bindTaxGroups(holder: ViewHolder, selected: String) {
        holder.taxBoxes.forEach { (group, box) ->
            val rate = taxGroups[group]
            box.text = if (rate != null) "$group ($rate%)" else group
            // Case is ignored, so a stored "a" still checks box A.
            box.isChecked = group.equals(selected, ignoreCase = true)
        }
    }

    /** Un clic choisit le groupe ; recliquer la case cochée la laisse cochée. */
    private fun selectTaxGroup(holder: ViewHolder, group: String) {
        val position = holder.position
        if (position !in articles.indices) return
        // By the time this listener runs, the CheckBox has already toggled itself, which unchecks
        // a box that was checked. Redrawing all boxes leaves exactly `group` checked.
        bindTaxGroups(holder, group)
        val article = articles[position]
        // No callback when the group is unchanged.
        if (article.taxGroup != group) onArticleUpdated(position, article.copy(taxGroup = group))
    }

    /**
     * A price of 0 shows as an empty field, so a new row starts blank. A quantity always shows its
     * number, 0 included.
     */
    companion object {
        private val TAX_GROUP_IDS = listOf(
            "A" to R.id.cbTaxA,
            "B" to R.id.cbTaxB,
            "C" to R.id.cbTaxC,
            "D" to R.id.cbTaxD,
            "E" to R.id.cbTaxE
        )

        // Un prix ou une quantité vide ou illisible vaut 0, que la validation de l'activité refuse.
        private val FIELDS = listOf(
            Field(R.id.etName, { it.name }) { article, text -> article.copy(name = text.trim()) },
            Field(R.id.etCode, { it.code.orEmpty() }) { article, text ->
                article.copy(code = text.trim().ifEmpty { null })
            },
            Field(R.id.etPrice, { formatAmount(it.price.takeIf { p -> p != 0.0 }) }) { article, text ->
                article.copy(price = parseAmount(text) ?: 0.0)
            },
            Field(R.id.etQuantity, { it.quantity.toString() }) { article, text ->
                article.copy(quantity = text.trim().toIntOrNull() ?: 0)
            },
            Field(R.id.etTaxSpecific, { formatAmount(it.taxSpecific) }) { article, text ->
                article.copy(taxSpecific = parseAmount(text))
            },
            Field(R.id.etOriginalPrice, { formatAmount(it.originalPrice) }) { article, text ->
                article.copy(originalPrice = parseAmount(text))
            },
            Field(R.id.etPriceModification, { it.priceModification.orEmpty() }) { article, text ->
                article.copy(priceModification = text.trim().ifEmpty { null })
            }
        )

        /** Lit un montant ; la virgule décimale est acceptée. */
        private fun parseAmount(text: String): Double? = text.trim().replace(',', '.').toDoubleOrNull()

        /** Affiche 1500.0 comme "1500", 12.5 comme "12.5", null comme "". */
        private fun formatAmount(value: Double?): String = when {
            // Optional amounts that are absent show as an empty field.
            value == null -> ""
            // Below 1e15 a whole double converts to Long exactly and prints without an exponent:
            // 1500.0 gives "1500" and -3.0 gives "-3". Larger values and NaN fall through to
            // toString.
            value % 1.0 == 0.0 && kotlin.math.abs(value) < 1e15 -> value.toLong().toString()
            else -> value.toString()
        }
    }
}
