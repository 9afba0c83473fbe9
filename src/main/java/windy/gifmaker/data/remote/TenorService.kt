/*
 * Retrofit endpoints, resolved against DataManager's base URL; search sends its three arguments as
 * the q, pos and limit query parameters.
 */
package windy.gifmaker.data.remote

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

import windy.gifmaker.data.remote.response.CategoryResponse
import windy.gifmaker.data.remote.response.GIFSearchResponse

/** Tenor API v1. */
interface TenorService {
    @GET("categories")
    fun getCategories(): Observable<CategoryResponse>

    @GET("search")
    fun search(@Query("q") query: String, @Query("pos") pos: Int, @Query("limit") limit: Int): Observable<GIFSearchResponse>
}
