/*
 * Category list response; the JSON array named tags fills list.
 */
package windy.gifmaker.data.remote.response

import com.google.gson.annotations.SerializedName

import windy.gifmaker.data.model.tenor.Category

class CategoryResponse(@SerializedName("tags") val list: List<Category>)
