/*
 * ImageItemAdapter with the item_related row layout, plus clearList to empty it before another set
 * loads.
 */
package windy.gifmaker.ui.home.gifdetail

import android.content.Context

import windy.gifmaker.R
import windy.gifmaker.ui.home.explore.adapter.ImageItemAdapter

/** The horizontal list of related GIFs. */
class RelatedGIFAdapter(context: Context, quality: Int) : ImageItemAdapter(context, quality, R.layout.item_related) {

    fun clearList() {
        list.clear()
        notifyDataSetChanged()
    }
}
