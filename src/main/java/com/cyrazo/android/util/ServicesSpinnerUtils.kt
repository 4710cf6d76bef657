/*
 * Lets the user pick the server domain from a spinner. It makes the spinner visible and lists
 * every domain type's label. It preselects the entry whose domain equals the resolver's current
 * base URL. Each later selection points the resolver at the chosen domain and can recolor the
 * selected text. A null spinner is left untouched, and the call then returns null.
 */
@file:JvmName("ServicesSpinnerUtils")

package com.cyrazo.android.util

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.data.rest.RestCaller
import com.cyrazo.data.util.domain.DomainType
import com.cyrazo.data.util.domain.asString

/** The spinner position a screen saves and restores across its recreation. */
var servicesPosition: Int = 0

fun Spinner?.populateSpinner(useConfigColor: Boolean) = this?.let {
    it.visibility = View.VISIBLE
    val options: List<String> = DomainType.entries.map(DomainType::asString)
    val adapter = ArrayAdapter(it.context, android.R.layout.simple_spinner_item, options)
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    val appDomainResolver = RestCaller.getAppDomainResolver(it.context)
    it.adapter = adapter
    // indexOfFirst gives -1 when no domain type matches the base URL, so the spinner then keeps
    // the adapter's default selection.
    val pos = appDomainResolver.baseUrl.let { domain ->
        DomainType.entries.indexOfFirst { domainType ->
            domainType.domain == domain
        }
    }
    if (pos >= 0) {
        it.setSelection(pos)
    }
    it.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
        override fun onItemSelected(
            adapterView: AdapterView<*>?,
            itemView: View?,
            itemPosition: Int,
            id: Long
        ) {
            //change color of text
            val txt = itemView as? TextView
            if (txt != null) {
                if (useConfigColor) {
                    txt.setTextColor(ClientConfigurationProvider.getInstance(txt.context).navTextPassiveColor)
                }
                // getOrNull keeps an out-of-range position from throwing. The URL changes only
                // when the selected view is a TextView, whether or not it is recolored.
                DomainType.entries.getOrNull(itemPosition)?.let(appDomainResolver::updateUrl)
            }
        }
        override fun onNothingSelected(adapterView: AdapterView<*>?) {}
    }
}
