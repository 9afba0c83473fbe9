package windy.gifmaker.data.service

import android.content.Context
import android.util.Log

import com.bumptech.glide.Glide

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

/** Downloads a file off the main thread (through Glide's cache) and calls back on the main thread. */
class DownloadHelper(private val context: Context) {
    var downloadListener: DownloadListener? = null

    interface DownloadListener {
        fun onDownloadDone()
    }

    /** Writes url's bytes to path; the listener is told when notifyDone is set. */
    fun downloadImage(url: String, path: String, notifyDone: Boolean) {
        Completable.fromAction {
            Glide.with(context).downloadOnly().load(url).submit().get().copyTo(File(path), true)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ if (notifyDone) downloadListener?.onDownloadDone() },
                        { Log.d("windy.f", "download failed: ${it.message}") })
    }
}
