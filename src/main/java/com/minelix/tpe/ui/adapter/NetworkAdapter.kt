/*
 * Builds the rows of a dropdown of Network items, showing each network's name and a logo found by
 * resource name. The closed field and each dropdown row go through one shared routine that reuses
 * recycled views. The filter always returns the whole list, so typed text never hides a network,
 * and a chosen item turns into its display name.
 */
package com.minelix.tpe.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import com.minelix.tpe.R
import com.minelix.tpe.data.model.Network

/**
 * Adapter for displaying network items in a dropdown
 */
class NetworkAdapter(
    context: Context,
    private val networks: List<Network>
) : ArrayAdapter<Network>(context, R.layout.item_network_dropdown, networks) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createView(position, convertView, parent)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createView(position, convertView, parent)
    }

    private fun createView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.item_network_dropdown, parent, false)

        // With no item at this position, the view is returned unchanged and may still show a
        // recycled row's content.
        val network = getItem(position) ?: return view

        val logoView = view.findViewById<ImageView>(R.id.ivNetworkLogo)
        val nameView = view.findViewById<TextView>(R.id.tvNetworkName)

        // Try to load the drawable resource by name
        val drawableId = context.resources.getIdentifier(
            network.logoResName, "drawable", context.packageName
        )
        // getIdentifier gives 0 when no drawable has that name; the logo is then left as is, so a
        // recycled row keeps its previous image.
        if (drawableId != 0) {
            logoView.setImageResource(drawableId)
        }

        nameView.text = network.displayName
        return view
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                // No filtering, return all items
                results.values = networks
                results.count = networks.size
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                notifyDataSetChanged()
            }

            override fun convertResultToString(resultValue: Any?): CharSequence {
                // A non-Network result gives an empty string.
                return (resultValue as? Network)?.displayName ?: ""
            }
        }
    }
}
