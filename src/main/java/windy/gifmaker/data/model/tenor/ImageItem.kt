/*
 * Parsed Tenor result that also moves between screens as a Parcelable. Parcelling keeps only id,
 * itemurl and media[0]'s three URLs, so a rebuilt item always has exactly one Media. writeToParcel
 * needs a non-empty media list, and createFromParcel must read the strings in the same order they
 * were written.
 */
package windy.gifmaker.data.model.tenor

import android.os.Parcel
import android.os.Parcelable

/** A Tenor GIF: its id, its page (itemurl) and the renditions of media[0]. */
class ImageItem(val id: String, val itemurl: String, val media: List<Media>) : Parcelable {

    class Media(val gif: Rendition, val tinygif: Rendition, val nanogif: Rendition)

    class Rendition(val url: String)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(itemurl)
        parcel.writeString(media[0].gif.url)
        parcel.writeString(media[0].tinygif.url)
        parcel.writeString(media[0].nanogif.url)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ImageItem> {
        override fun createFromParcel(parcel: Parcel) = ImageItem(parcel.readString()!!, parcel.readString()!!,
                listOf(Media(Rendition(parcel.readString()!!), Rendition(parcel.readString()!!), Rendition(parcel.readString()!!))))

        override fun newArray(size: Int) = arrayOfNulls<ImageItem>(size)
    }
}
