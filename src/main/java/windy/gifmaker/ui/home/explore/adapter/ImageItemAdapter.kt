/*
 * Adapter for GIF lists that grow page by page: addToList appends items and redraws every row. The
 * row layout can be swapped through itemLayout, as RelatedGIFAdapter does. Each row loads the
 * media[0] rendition that quality selects.
 */
package windy.gifmaker.ui.home.explore.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide

import windy.codebase.config.Const
import windy.gifmaker.R
import windy.gifmaker.data.model.tenor.ImageItem

/** A list of GIFs: nanogif at low quality, tinygif at high. */
open class ImageItemAdapter(private val context: Context, private val quality: Int,
                            private val itemLayout: Int = R.layout.item_gif) : RecyclerView.Adapter<ImageItemAdapter.ViewHolder>() {
    val list = ArrayList<ImageItem>()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    fun addToList(items: List<ImageItem>) {
        list.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val media = list[position].media[0]
        // Any quality other than Const.HIGH_QUALITY, for example 0 or an unexpected 5, falls back
        // to nanogif.
        val url = if (quality == Const.HIGH_QUALITY) media.tinygif.url else media.nanogif.url
        Glide.with(context).asGif().load(url).into(holder.itemView.findViewById<ImageView>(R.id.imv_gif))
    }
}
