/*
 * Detail-screen view model over DataManager: quality, open counter, favourites, tags and related
 * GIFs. Favourite changes are fire-and-forget on the io scheduler and give no completion or error
 * signal. For tags, an itemurl ending in /happy-dance-cat-gif-17 becomes happy-dance-cat, then
 * happy, dance and cat.
 */
package windy.gifmaker.ui.home.gifdetail

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import windy.codebase.ui.base.BaseViewModel
import windy.gifmaker.data.model.tenor.ImageItem

class GIFDetailViewModel : BaseViewModel() {

    fun getGifQuality() = dataManager.gifQuality

    fun getNumberOpenDetail() = dataManager.numberOpenDetail

    fun setNumberOpenDetail(number: Int) {
        dataManager.numberOpenDetail = number
    }

    /** The tags of a Tenor itemurl: its last path part before "-gif-<id>", split at "-". */
    fun getListTag(itemurl: String): List<String> =
            itemurl.substringAfterLast("/").substringBeforeLast("-gif-").split("-").filter { it.isNotEmpty() }

    fun isFavorite(id: String) = dataManager.isFavorite(id)

    fun addGIFToFavorite(image: ImageItem) {
        dataManager.addFavorite(image).subscribeOn(Schedulers.io()).subscribe()
    }

    fun removeFavorite(id: String) {
        dataManager.removeFavorite(id).subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * Searches all tags as one space-joined query from position 0, so only the first page comes
     * back; happy and dance become the query happy dance.
     */
    fun getRelatedGif(tags: List<String>): Observable<List<ImageItem>> =
            dataManager.searchGif(tags.joinToString(" "), 0).map { it.results }
}
