/*
 * One favourite row: the GIF id and its full gif URL.
 */
package windy.gifmaker.data.local.db

data class FavoriteEntity(val id: String, val url: String)
