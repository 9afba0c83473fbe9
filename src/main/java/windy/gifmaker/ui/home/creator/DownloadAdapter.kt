/*
 * Adapter for the saved-GIF grid: each row inflates item_gif, and Glide plays the file at that
 * position as a GIF. The list is fixed when the adapter is built, so CreatorFragment builds a new
 * adapter on each view creation.
 */
package windy.gifmaker.ui.home.creator

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide

import java.io.File

import windy.gifmaker.R

/** The saved GIF files. */
class DownloadAdapter(private val activity: Activity, val list: List<File>) : RecyclerView.Adapter<DownloadAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(activity.layoutInflater.inflate(R.layout.item_gif, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(activity).asGif().load(list[position]).into(holder.itemView.findViewById<ImageView>(R.id.imv_gif))
    }
}
