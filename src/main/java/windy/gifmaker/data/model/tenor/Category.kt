/*
 * One Tenor category; the JSON key searchterm fills searchTerm.
 */
package windy.gifmaker.data.model.tenor

import com.google.gson.annotations.SerializedName

class Category(@SerializedName("searchterm") val searchTerm: String, val name: String, val image: String)
