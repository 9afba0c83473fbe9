/*
 * init must run before anything else here, and App.onCreate calls it: every other member reads one
 * of the three lateinit fields and would throw UninitializedPropertyAccessException first.
 * Settings go straight through SharedPreferences. Network calls return Retrofit's cold
 * Observables. Favourite calls wrap blocking SQLite work in Completable or Maybe, so the
 * subscriber's scheduler decides the thread.
 */
package windy.gifmaker.data

import android.content.Context
import android.content.SharedPreferences

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import windy.codebase.config.Const
import windy.gifmaker.data.local.db.FavoriteDatabase
import windy.gifmaker.data.local.db.FavoriteEntity
import windy.gifmaker.data.model.tenor.ImageItem
import windy.gifmaker.data.remote.TenorService
import windy.gifmaker.data.remote.response.CategoryResponse
import windy.gifmaker.data.remote.response.GIFSearchResponse

/**
 * The app's one source of data: stored settings (SharedPreferences), the Tenor API and the
 * favourites table. The Tenor address is the system property "tenor.url", else Tenor's own.
 */
object DataManager {
    /**
     * Sent as the limit on every search, so one page holds at most 20 GIFs.
     */
    private const val PAGE_SIZE = 20
    private lateinit var preferences: SharedPreferences
    private lateinit var favoriteDatabase: FavoriteDatabase
    private lateinit var tenorService: TenorService

    fun init(context: Context) {
        preferences = context.getSharedPreferences("gif_maker", Context.MODE_PRIVATE)
        favoriteDatabase = FavoriteDatabase(context)
        // Gson parses the JSON bodies, and the RxJava2 adapter is what lets TenorService methods
        // return Observables.
        tenorService = Retrofit.Builder()
                .baseUrl(System.getProperty("tenor.url", "https://api.tenor.com/v1/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(TenorService::class.java)
    }

    /**
     * The !! holds because getString returns the given non-null default when the key is absent.
     */
    var name: String
        get() = preferences.getString("name", "GIF Maker")!!
        set(value) = preferences.edit().putString("name", value).apply()

    var numberOpenDetail: Int
        get() = preferences.getInt("number_open_detail", 0)
        set(value) = preferences.edit().putInt("number_open_detail", value).apply()

    var isReviewed: Boolean
        get() = preferences.getBoolean("is_reviewed", false)
        set(value) = preferences.edit().putBoolean("is_reviewed", value).apply()

    /**
     * Const.LOW_QUALITY (0) when never set; ImageItemAdapter treats anything but
     * Const.HIGH_QUALITY as low.
     */
    var gifQuality: Int
        get() = preferences.getInt("gif_quality", Const.LOW_QUALITY)
        set(value) = preferences.edit().putInt("gif_quality", value).apply()

    fun getCategories(): Observable<CategoryResponse> = tenorService.getCategories()

    fun searchGif(query: String, pos: Int): Observable<GIFSearchResponse> =
            tenorService.search(query, pos, PAGE_SIZE)

    /**
     * Keeps only the id and media[0]'s full gif URL; an empty media list throws when the action
     * runs, reaching the subscriber's onError.
     */
    fun addFavorite(image: ImageItem): Completable =
            Completable.fromAction { favoriteDatabase.insert(FavoriteEntity(image.id, image.media[0].gif.url)) }

    fun removeFavorite(id: String): Completable = Completable.fromAction { favoriteDatabase.delete(id) }

    /** Emits the row when it is found, else completes empty. */
    fun isFavorite(id: String): Maybe<FavoriteEntity> = Maybe.fromCallable { favoriteDatabase.find(id) }
}
