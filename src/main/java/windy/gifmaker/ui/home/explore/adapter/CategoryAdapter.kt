/*
 * Adapter for the category grid. updateList replaces the whole list and redraws every row. Each
 * bound row shows the category name and loads its image with Glide.
 */
package windy.gifmaker.ui.home.explore.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import windy.gifmaker.R
import windy.gifmaker.data.model.tenor.Category

/** The category grid: each category's image and name. */
class CategoryAdapter(private val activity: Activity) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {
    /**
     * Changing this list directly skips notifyDataSetChanged; updateList does both.
     */
    val list = ArrayList<Category>()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    fun updateList(categories: List<Category>) {
        list.clear()
        list.addAll(categories)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(activity.layoutInflater.inflate(R.layout.item_category, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_category_name).text = list[position].name
        Glide.with(activity).load(list[position].image).into(holder.itemView.findViewById<ImageView>(R.id.imv_category))
    }
}
